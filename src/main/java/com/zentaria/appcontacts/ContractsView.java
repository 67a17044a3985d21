/*
 * Callbacks the presenter uses to deliver the friend list: showGroups after a direct load, and
 * showGroupsFromReceiver after a broadcast-triggered refresh.
 */
package com.zentaria.appcontacts;

import com.zentaria.business.bean.GroupBean;
import com.zentaria.business.mvp.ZentariaView;

import java.util.List;

public interface ContractsView extends ZentariaView {
    /**
     * 显示群组信息的方法
     * @param groupBeans
     */
    void showGroups(List<GroupBean> groupBeans);

    /**
     * 显示好友数据的方法
     * @param groupBeans
     */
    void showGroupsFromReceiver(List<GroupBean> groupBeans);
}
