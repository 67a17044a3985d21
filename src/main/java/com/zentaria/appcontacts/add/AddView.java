/*
 * Callback AddPresenter uses to hand the loaded friend-request history list to the screen.
 */
package com.zentaria.appcontacts.add;

import com.zentaria.business.bean.AddFriendEntityInfo;
import com.zentaria.business.mvp.ZentariaView;

import java.util.List;

public interface AddView extends ZentariaView {

    /**
     * 显示数据
     * @param data
     */
    void showFriendHistory(List<AddFriendEntityInfo> data);
}
