/*
 * Callbacks FriendsPresenter calls from its executor thread: showContacts for the full sorted
 * list, and showSearchResult for filtered matches.
 */
package com.zentaria.appcontacts.friends;

import com.zentaria.business.mvp.ZentariaView;
import com.zentaria.common.views.sortlistview.SortModel;

import java.util.List;

public interface FriendsView extends ZentariaView {

    void showContacts(List<SortModel> contacts);

    void showSearchResult(List<SortModel> results);
}
