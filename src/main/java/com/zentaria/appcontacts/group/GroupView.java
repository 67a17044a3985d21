/*
 * Callbacks the presenter uses to switch the contacts page between grouped friends and search
 * results.
 */
package com.zentaria.appcontacts.group;

import com.zentaria.business.mvp.ZentariaView;
import com.zentaria.common.views.sortlistview.SortModel;

import java.util.List;

public interface GroupView extends ZentariaView {
    void showGroupList();
    void showSearchResults(List<SortModel> filterList);
}
