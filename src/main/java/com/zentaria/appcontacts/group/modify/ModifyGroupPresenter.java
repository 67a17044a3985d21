/*
 * Presenter for the group-change screen: it fetches the user's groups and asks for a contact's
 * group to change, both through ARouterUtils.requestData with a named action, and passes results
 * to ModifyGroupView.
 */
package com.zentaria.appcontacts.group.modify;

import android.text.TextUtils;

import com.zentaria.appcontacts.R;
import com.zentaria.baselib.AppUtils;
import com.zentaria.business.bean.ChangeUserName;
import com.zentaria.business.bean.GroupBean;
import com.zentaria.business.listener.OnDataResultListener;
import com.zentaria.business.mvp.ZentariaPresenter;
import com.zentaria.business.router.ARouterUtils;

import java.util.ArrayList;
import java.util.List;

public
class ModifyGroupPresenter extends ZentariaPresenter<ModifyGroupView> {


    public
    void loadGroups() {
        // The fetched list passes through filterGroups before the view sees it.
        ARouterUtils.requestData("LoadUserGroupAction", null,
                (OnDataResultListener<List<GroupBean>>) data -> getView().showGroups(filterGroups(data)));
    }

    public
    void changeGroup(String nickNameId, String nickName, String groupName, String beforeGroupName) {
        // Carries the new group, the contact's id and nickname, and the group being left.
        ChangeUserName userName1 = new ChangeUserName();
        userName1.groupName = groupName;
        userName1.nickNameId = nickNameId;
        userName1.nickName = nickName;
        userName1.beforeGroupName = beforeGroupName;

        // Any result counts as success, also the empty name of a friend without a nickname; null
        // counts as failure.
        ARouterUtils.requestData("ChangeUserNameAction", userName1,
                (OnDataResultListener<String>) result -> {
                    if (result == null) {
                        getView().onGroupChanged(false);
                    } else {
                        getView().onGroupChanged(true);
                    }
                });
    }

    public final
    List<GroupBean> filterGroups(List<GroupBean> data) {
        // Keeps, in order, every entry whose name differs from the localized helpAndFeedback
        // string; e.g. Friends, that entry, Work gives Friends, Work. A null name is kept and an
        // empty input gives an empty list.
        List<GroupBean> groupBeans = new ArrayList<>();
        for (GroupBean bean : data) {
            String groupName = bean.getGroupName();
            if (!AppUtils.getContext().getString(R.string.helpAndFeedback).equals(groupName)) {
                groupBeans.add(bean);
            }
        }
        return groupBeans;
    }
}
