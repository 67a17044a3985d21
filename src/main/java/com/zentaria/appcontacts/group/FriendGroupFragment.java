/*
 * Shows the friend groups as an expandable list and switches to a flat search-result list on
 * request. Groups arrive through the newInstance arguments. They are cut down to non-empty groups,
 * the help-and-feedback group is moved to the front, and that same list object is handed to
 * GroupAdapter. A local broadcast receiver, registered in onViewCreated and unregistered in
 * onDestroyView, either sends a search keyword to GroupPresenter or replaces the groups with a
 * list carried by the broadcast. GroupPresenter answers a search through showGroupList or
 * showSearchResults.
 */
package com.zentaria.appcontacts.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.appcontacts.R;
import com.zentaria.business.bean.GroupBean;
import com.zentaria.business.bean.UserEntityInfo;
import com.zentaria.business.config.ActivityResultConfig;
import com.zentaria.business.mvp.ZentariaFragment;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.common.views.sortlistview.SortModel;

import java.util.ArrayList;
import java.util.List;

public class FriendGroupFragment extends ZentariaFragment<GroupView, GroupPresenter> implements GroupView {

    public List<GroupBean> groupList;
    public GroupAdapter groupAdapter;
    public ExpandableListView expandableListView;
    public RecyclerView filterRecyclerView;
    public GroupFilterAdapter filterAdapter;
    /**
     * Handles the two registered actions: the search action carries a page index and a keyword,
     * and the plain update action carries a replacement group list under "data".
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            //刷新好友列表
            if ("com.android.qq.userchange.update.search".equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }
                int index = bundle.getInt("currentItem");
                // Only page index 1 triggers a search, and other pages' keywords are ignored here.
                // The presenter searches the current groupList, so it sees the latest filtered
                // groups.
                if (index == 1) {
                    String query = bundle.getString("keyWord");
                    presenter.searchContacts(groupList, query);
                }
            } else {
                groupList = intent.getExtras().getParcelableArrayList("data");
                // The incoming list is filtered like the initial one, so empty groups drop out and
                // the help-and-feedback group comes first before the adapter copies it in.
                groupList = filterGroups(groupList);
                groupAdapter.replaceGroups(groupList);
            }
        }

    };

    public FriendGroupFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the groups under "list", which is the key onCreate reads them back from. A fragment
     * built without these arguments gets null from getArguments() there.
     */
    public static FriendGroupFragment  newInstance(List<GroupBean> friendGroup) {

        Bundle args = new Bundle();
        args.putParcelableArrayList("list", (ArrayList<? extends Parcelable>) friendGroup);
        FriendGroupFragment fragment = new FriendGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void showGroupList() {
        // Posting to the list view runs the switch on the UI thread, whichever thread the
        // presenter calls from.
        expandableListView.post(()->{
            expandableListView.setVisibility(View.VISIBLE);
            filterRecyclerView.setVisibility(View.GONE);
            filterAdapter.a(new ArrayList<>());
        });
    }

    @Override
    public void showSearchResults(List<SortModel> filterList) {
        expandableListView.post(()->{
            expandableListView.setVisibility(View.GONE);
            filterRecyclerView.setVisibility(View.VISIBLE);
            filterAdapter.a(filterList);
        });
    }

    @Override
    public int getLayoutID() {
        return R.layout.contracts_group;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupList = getArguments().getParcelableArrayList("list");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated, so broadcasts stop reaching the receiver
        // once the view is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IntentFilter updateFilter = new IntentFilter("com.android.qq.userchange.update");
        updateFilter.addAction("com.android.qq.userchange.update.search");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, updateFilter);
    }

    /**
     * Returns a new list holding only groups with at least one child, then swaps the group named
     * by the helpAndFeedback string into slot 0. Example: [A(2), B(0), Help(1), C(3)] becomes [A,
     * Help, C], Help sits at index 1, and the swap gives [Help, A, C]. It is a swap, not a shift,
     * so [A, C, Help] gives [Help, C, A]. If several groups match, the last one wins.
     */
    public final List<GroupBean> filterGroups(List<GroupBean> originGroupList) {
        // A null input yields an empty list rather than null, so the result can go straight to the
        // adapter.
        if (originGroupList == null){
            return new ArrayList<>();
        }
        List<GroupBean> resultList = new ArrayList<>();
        for(int i = 0; i < originGroupList.size(); i++) {
            GroupBean groupBean = originGroupList.get(i);
            if (groupBean.getChildList().size() > 0) {
                resultList.add(groupBean);
            }
        }
        // 将分组名为helpAndFeedback的分组放在最前面
        int position = 0;
        for (int i = 0; i < resultList.size(); i++) {
            String groupName = resultList.get(i).getGroupName();
            if (!TextUtils.isEmpty(groupName) && groupName.equals(getString(R.string.helpAndFeedback))){
                position = i;
            }
        }

        if (position != 0) {
            GroupBean topGroup = resultList.get(position);
            GroupBean butGroup = resultList.get(0);
            resultList.set(0, topGroup);
            resultList.set(position, butGroup);
        }
        return resultList;
    }

    @Override
    public GroupPresenter createPresenter() {
        return new GroupPresenter();
    }

    @Override
    public void initView(View view) {
        expandableListView = (ExpandableListView) view.findViewById(R.id.iphone_tree_view);
        expandableListView.setGroupIndicator(null);
        // The adapter keeps this exact list object, and replaceGroups later clears and refills it.
        groupList = filterGroups(groupList);
        groupAdapter = new GroupAdapter(getContext(), groupList, expandableListView);
        expandableListView.setAdapter(groupAdapter);

        filterRecyclerView = view.findViewById(R.id.mGroupFilterRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        filterRecyclerView.setNestedScrollingEnabled(false);
        filterRecyclerView.setHasFixedSize(true);
        filterRecyclerView.setLayoutManager(layoutManager);
        // The search adapter starts empty. Its click handler rebuilds a UserEntityInfo from the
        // tapped SortModel and opens the same route, tag and request code as a tap on a group row.
        filterAdapter = new GroupFilterAdapter(new ArrayList<>(), position-> {
            Bundle bundle = new Bundle();
            UserEntityInfo u = new UserEntityInfo();
            SortModel filterUser = filterAdapter.f().get(position);
            u.setUserNO(filterUser.getUserNo());
            u.setUsername(filterUser.getUsername());
            u.setUserNick(filterUser.getNick());
            u.setGroupName(filterUser.getGroupName());
            u.setUserId(filterUser.getUserId());
            bundle.putParcelable("userEntity", u);
            bundle.putString("tag", "friendDetail");
            ARouterUtils.navigateForResultWithBundle(getContext(), "/profile/settings", bundle, ActivityResultConfig.DEL_FRIEND_ACTION.index);
        });
        filterRecyclerView.setAdapter(filterAdapter);
    }

    @Override
    public void initData() {
    }
}
