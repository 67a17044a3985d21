/*
 * Chooses which name to display for a user from an id and a name, guided by the JHConfigUtil
 * switch.
 */
package com.zentaria.business.utils;

import android.text.TextUtils;

import com.zentaria.baselib.AppUtils;
import com.zentaria.business.R;
import com.zentaria.common.utils.TextUtil;

public class UserNameUtil {
    /**
     * With the switch on: a displayable userName wins, an empty one falls back to userId, and a
     * name containing jui_config becomes jui_config_name. With the switch off: a displayable
     * userId wins, otherwise userName is used unless it is empty.
     */
    public static String resolveUserName(String userId, String userName){
        String showName;
        if(JHConfigUtil.isEnabled()){
            if(TextUtil.isDisplayable(userName)){
                showName = userName;
            }else if(TextUtils.isEmpty(userName)){
                showName = userId;
            }else if(userName.contains(AppUtils.getContext().getString(R.string.jui_config))){
                showName = AppUtils.getContext().getString(R.string.jui_config_name);
            }else {
                showName = userName;
            }
        }else {
            if(TextUtil.isDisplayable(userId)){
                showName = userId;
            }else if(TextUtils.isEmpty(userName)){
                showName = userId;
            }else {
                showName = userName;
            }
        }
        return showName;
    }

}
