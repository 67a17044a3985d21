/*
 * Searches friends in every group by display name or user number. It then tells the attached view
 * to show either the grouped list or the flat results.
 */
package com.zentaria.appcontacts.group;

import android.text.TextUtils;

import com.zentaria.business.bean.GroupBean;
import com.zentaria.business.bean.UserEntityInfo;
import com.zentaria.business.mvp.ZentariaPresenter;
import com.zentaria.common.utils.JanToFanUtils;
import com.zentaria.common.utils.TextUtil;
import com.zentaria.common.views.sortlistview.SortModel;

import java.util.ArrayList;
import java.util.List;

public class GroupPresenter extends ZentariaPresenter<GroupView> {

    public void searchContacts(List<GroupBean> list, String key) {
        List<SortModel> filterList = new ArrayList<>();
        // An empty or null key means no search, so the view goes back to the grouped list.
        if (TextUtils.isEmpty(key)){// 显示分组列表
            if (getView() != null && isViewAttached()) {
                getView().showGroupList();
            }
        } else {
            for(GroupBean gb : list){
                for(UserEntityInfo friend : gb.getChildList()){
                    String userNickOrigin = friend.getUserNick();
                    // The display name is the nick, or the username when the nick is empty. Names
                    // containing Chinese pass through JanToFanUtils.toTraditional before matching.
                    String userNick = TextUtil.isEmpty(userNickOrigin) ? friend.getUsername() : userNickOrigin;
                    if (TextUtil.containsChinese(userNick)) {
                        userNick = JanToFanUtils.toTraditional(userNick);
                    }
                    String userNo = friend.getUserNO();
                    // Matching is a case-sensitive substring test, so key "23" matches user number
                    // "1234@host". The SortModel keeps the converted display name as name and the
                    // raw nick as nick.
                    if(userNick.contains(key) || userNo.contains(key)){
                        SortModel sortModel = new SortModel();
                        sortModel.setUserNo(userNo);
                        sortModel.setName(userNick);
                        sortModel.setUsername(friend.getUsername());
                        sortModel.setNick(friend.getUserNick());
                        sortModel.setGroupName(friend.getGroupName());
                        sortModel.setUserId(friend.getUserId());
                        sortModel.setHeadImg(friend.getHeadimgStr());
                        filterList.add(sortModel);
                    }
                }
            }
            // Results, including an empty list, are delivered only while a view is attached.
            if (getView() != null && isViewAttached()) {
                getView().showSearchResults(filterList);
            }
        }
    }
}
