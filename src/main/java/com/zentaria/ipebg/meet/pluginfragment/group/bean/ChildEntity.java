/*
 * Wraps a list of AppInfo items, the unit that ExpandableGroupEntity keeps as its children.
 */
package com.zentaria.ipebg.meet.pluginfragment.group.bean;

import com.zentaria.baselib.bean.AppInfo;

import java.util.List;

public class ChildEntity {

    public List<AppInfo> appInfoList ;

    public List<AppInfo> getAppInfoList() {
        return appInfoList;
    }

    public void setAppInfoList(List<AppInfo> appInfoList) {
        this.appInfoList = appInfoList;
    }
}
