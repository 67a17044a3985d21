/*
 * Callbacks the group-change presenter makes: the filtered group list, and whether the change
 * succeeded.
 */
package com.zentaria.appcontacts.group.modify;

import com.zentaria.business.bean.GroupBean;
import com.zentaria.business.mvp.ZentariaView;

import java.util.List;

public
interface ModifyGroupView extends ZentariaView {

    void showGroups(List<GroupBean> groups);

    void onGroupChanged(boolean b);
}
