/*
 * Callbacks the group settings screen implements so its presenter can report group info, members,
 * removal and quit results.
 */
package com.zentaria.appnews.chat.group;

import com.zentaria.business.mvp.ZentariaView;
import com.zentaria.http.bean.CharGroupBean;
import com.zentaria.http.bean.MembersBean;

import java.util.List;

/**
 * onMembersLoaded receives the owner string used to tag and reorder the owner's cell.
 */
public interface ChatGroupView extends ZentariaView {
    /**
     * 群组信息加载完成
     */
    void onGroupInfoLoaded(CharGroupBean groupBean);

    /**
     * 群成员列表加载完成
     */
    void onMembersLoaded(List<MembersBean> memberList, String owner);

    /**
     * 无数据
     */
    void onNoData();

    /**
     * 移除群成员完成
     */
    void onMemberRemoved(boolean success, int position);

    /**
     * 退出群组完成
     */
    void onQuitResult(boolean success);
}
