/*
 * Shows the user's contacts as a lettered list with a side-bar index, search, and a detail screen
 * per contact. initData hands the groups passed to newInstance to FriendsPresenter, which flattens
 * and sorts them off the main thread. showContacts posts the result and also keeps it in
 * sortModels, the list that searches run against. One local receiver, active from onViewCreated to
 * onDestroyView, handles two actions. The search broadcast is handled when currentItem is 0, and
 * the other action replaces groups from its "data" extra and reloads.
 */
package com.zentaria.appcontacts.friends;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.appcontacts.R;
import com.zentaria.business.bean.GroupBean;
import com.zentaria.business.bean.UserEntityInfo;
import com.zentaria.business.config.ActivityResultConfig;
import com.zentaria.business.mvp.ZentariaFragment;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.common.views.sortlistview.SideBar;
import com.zentaria.common.views.sortlistview.SortModel;

import java.util.ArrayList;
import java.util.List;

public class FriendsFragment extends ZentariaFragment<FriendsView, FriendsPresenter>
        implements FriendsView {

    public RecyclerView recyclerView;
    public FriendAdapter adapter;
    /**
     * The full sorted list last given to showContacts. It is null until then, and search results
     * never replace it.
     */
    public List<SortModel>  sortModels;

    public List<GroupBean> groups;

    public static FriendsFragment newInstance(List<GroupBean> groups) {
        Bundle data = new Bundle();
        // Callers must pass an ArrayList of Parcelable GroupBean items, since the list is cast and
        // stored as a parcelable list.
        data.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) groups);
        FriendsFragment fragment = new FriendsFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void showSearchResult(List<SortModel> results) {
        // Called from the presenter's executor thread, so the adapter update is posted to the main
        // thread.
        recyclerView.post(() -> adapter.a(results));
    }

    @Override
    public int getLayoutID() {
        return R.layout.contracts_friends;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments set by newInstance.
        groups = getArguments().getParcelableArrayList("list");
    }

    public BroadcastReceiver groupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.android.qq.userchange.update.search".equals(action)){
                Bundle data = intent.getExtras();
                if (data == null) return;
                int currentItem = data.getInt("currentItem");
                // A missing currentItem reads as 0, so a search broadcast without it is handled by
                // this tab.
                if(currentItem == 0){
                    String keyWord = data.getString("keyWord");
                    presenter.filterContacts(keyWord, sortModels);
                }
            }else {
                // Only the other registered action reaches this branch; its groups replace the
                // current ones and the list is rebuilt from scratch.
                groups = intent.getExtras().getParcelableArrayList("data");
                initData();
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(groupReceiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IntentFilter filter =  new IntentFilter();
        filter.addAction("com.android.qq.userchange.update");
        filter.addAction("com.android.qq.userchange.update.search");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(groupReceiver,filter);
    }

    @Override
    public void initData() {
        presenter.loadContacts(groups);
    }

    @Override
    public FriendsPresenter createPresenter() {
        return new FriendsPresenter();
    }

    @Override
    public void showContacts(List<SortModel> sortModels) {
        recyclerView.post(() -> {
            // Assigned inside the posted task, so the field and the adapter change together on the
            // main thread. An empty-keyword search also calls this, which restores the full list.
            this.sortModels = sortModels;
            adapter.a(sortModels);
        });
    }

    @Override
    public void initView(View contract) {
        recyclerView = contract.findViewById(R.id.manageActivityRenterList_lvcountry);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new FriendAdapter(new ArrayList<>(), position->{
            Bundle data = new Bundle();
            UserEntityInfo etUser = new UserEntityInfo();
            SortModel model = adapter.f().get(position);
            etUser.setUserNO(model.getUserNo());
            etUser.setUsername(model.getUsername());
            etUser.setUserNick(model.getUserNick());
            etUser.setGroupName(model.getGroupName());
            etUser.setUserId(model.getUserId());
            data.putParcelable("userEntity", etUser);
            data.putString("tag", "friendDetail");
            // The contact's fields are copied into a new UserEntityInfo, and the detail screen is
            // opened for a result with the DEL_FRIEND_ACTION request code.
            ARouterUtils.navigateForResultWithBundle(getContext(), "/profile/settings", data,
                    ActivityResultConfig.DEL_FRIEND_ACTION.index);
        });
        recyclerView.setAdapter(adapter);

        SideBar sideBar = contract.findViewById(R.id.manageActivityRenterList_sidrbar);
        TextView tvDialog = contract.findViewById(R.id.manageActivityRenterList_dialog);
        sideBar.setTextView(tvDialog);
        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(s -> {
            // Touches do nothing on an empty list, or when positionOfCatalog finds no row for the
            // letter and returns -1; otherwise that row scrolls to the top.
            if (adapter.f().size() > 0) {
                int position = adapter.positionOfCatalog(s);
                if (position != -1) {
                    // 切换
                    linearLayoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });
    }
}
