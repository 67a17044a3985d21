/*
 * Shows the friend list as a letter-sorted, checkable contact list and keeps it in step with
 * search broadcasts sent through LocalBroadcastManager. initData starts the presenter's friend
 * load, and showFriendList later refills sortModels on the activity's UI thread. The receiver is
 * registered in onViewCreated and unregistered in onDestroyView, and it reacts only to broadcasts
 * whose currentItem is 0. A keyword search asks the presenter to filter sortModels, and a
 * selection change unchecks the matching user in the adapter. Touching a letter on the side bar
 * scrolls the list to the first row for that letter.
 */
package com.zentaria.appprofile.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.appprofile.ContentActivity;
import com.zentaria.appprofile.R;
import com.zentaria.business.mvp.ZentariaFragment;
import com.zentaria.common.views.sortlistview.SideBar;
import com.zentaria.common.views.sortlistview.SortModel;
import com.zentaria.http.bean.BaseResultBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ChatGroupFriendFragment extends ZentariaFragment<ChatGroupContractsView, ChatGroupContractsPresenter> implements ChatGroupContractsView {
    public GroupChatSortAdapter adapter;
    /**
     * Holds the full loaded friend list that searches filter from; it is the list the adapter is
     * constructed with, and showFriendList refills it in place instead of replacing it.
     */
    public List<SortModel> sortModels;

    public LinearLayoutManager layoutManager;

    public BroadcastReceiver searchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            // Broadcasts carry the index of the page they target and this fragment answers only
            // index 0; because getInt returns 0 for a missing extra, a broadcast without
            // currentItem is also handled here.
            int currentItem = bundle.getInt("currentItem");
            if (currentItem != 0) {
                return;
            }
            if ("com.android.qq.profile.search.all".equals(action)) {
                // getString yields null when the sender put no keyword.
                String keyWord = bundle.getString("keyWord");
                presenter.filterContacts(keyWord, sortModels);
            } else if ("com.android.qq.profile.search.all.select.change".equals(action)) {
                String userNo = bundle.getString("userNo");
                adapter.uncheckByUserNo(userNo);
            }
        }
    };

    public static Fragment newInstance() {
        return new ChatGroupFriendFragment();
    }

    @NotNull
    @Override
    public ChatGroupContractsPresenter createPresenter() {
        return new ChatGroupContractsPresenter();
    }


    @Override
    public int getLayoutID() {
        return R.layout.me_fragment_allfriends;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated, so a recreated view never leaves an
        // earlier receiver registered next to the new one.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(searchReceiver);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.qq.profile.search.all");
        filter.addAction("com.android.qq.profile.search.all.select");
        filter.addAction("com.android.qq.profile.search.all.select.change");
        // Registration is tied to the view's lifetime, so broadcasts sent while no view exists are
        // not delivered here.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(searchReceiver, filter);
    }

    @Override
    public void initData() {
        // The dialog opened here is closed by showFriendList or showSearchResult, but only when
        // the host is a ContentActivity.
        showDialog();
        presenter.loadFriendList();
    }

    @Override
    public void initView(View view) {

        RecyclerView contactListView = view.findViewById(R.id.manageActivityRenterList_lvcountry);
        layoutManager = new LinearLayoutManager(getContext());
        contactListView.setLayoutManager(layoutManager);
        contactListView.setHasFixedSize(true);
        contactListView.setNestedScrollingEnabled(false);
        contactListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // sortModels starts empty and is filled only after the friend load reports back.
        sortModels = new ArrayList<>();
        adapter = new GroupChatSortAdapter(sortModels);

        contactListView.setAdapter(adapter);

        SideBar mSideBar = view.findViewById(R.id.manageActivityRenterList_sidrbar);
        TextView mDialog = view.findViewById(R.id.manageActivityRenterList_dialog);
        mSideBar.setTextView(mDialog);
        // The side bar passes the touched letter as a string, and its first char is compared with
        // each row's uppercased sort letter, so touching B scrolls to the first row whose letters
        // begin with b or B.
        mSideBar.setOnTouchingLetterChangedListener(s -> {
            if (adapter == null || adapter.f().size() <= 0) {
                return;
            }
            int position = adapter.getPositionForSection(s.charAt(0));
            // -1 means no row starts with that letter, so the list stays where it is.
            if (position != -1) {
                //滚动到指定的位置
                layoutManager.scrollToPositionWithOffset(position, 0);
            }
        });
    }


    @Override
    public void onAddFinished(boolean success) {
    }

    @Override
    public void showFriendList(List<SortModel> friends) {
        Context context = getContext();
        // runOnUiThread lets this be called from any thread; under any other host the results are
        // dropped and the dialog stays open.
        if (context instanceof ContentActivity) {
            ((ContentActivity) context).runOnUiThread(() -> {
                dismissDialog();
                // Clearing and refilling in place keeps sortModels as the same list that later
                // searches filter.
                sortModels.clear();
                sortModels.addAll(friends);
                adapter.a((Collection<SortModel>) friends);
            });

        }
    }

    @Override
    public void showSearchResult(List<SortModel> result) {
        Context context = getContext();
        if (context instanceof ContentActivity) {
            ((ContentActivity) context).runOnUiThread(() -> {
                dismissDialog();
                adapter.b(result);
            });
        }
    }

    @Override
    public void showSendFailure() {
    }

    @Override
    public void onGroupCreated(BaseResultBean<String> resultBean) {
    }

    @Override
    public void closeWithResult() {
    }
}
