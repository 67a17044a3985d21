/*
 * Shows the contacts screen as three swipeable tabs: friends, friend groups and chat groups. It
 * links the presenter and those child pages, and it reaches the pages only through local
 * broadcasts. Typed search text goes out with the index of the visible tab, and each friend list
 * the presenter delivers is cached in groups and broadcast to the pages. A receiver registered in
 * onViewCreated and removed in onDestroyView asks the presenter for fresh data. initData loads
 * once after one second if no list has arrived by then.
 */
package com.zentaria.appcontacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.zentaria.appcontacts.chat.ChatGroupFragment;
import com.zentaria.appcontacts.friends.FriendsFragment;
import com.zentaria.appcontacts.group.FriendGroupFragment;
import com.zentaria.baselib.CLogUtil;
import com.zentaria.business.adapter.TabViewPageAdapter;
import com.zentaria.business.bean.GroupBean;
import com.zentaria.business.mvp.ZentariaFragment;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.common.utils.JanToFanUtils;
import com.zentaria.common.utils.TextUtil;
import com.zentaria.common.views.sortlistview.ClearEditText;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class ContractsFragment extends ZentariaFragment<ContractsView, ContractsPresenter> implements ContractsView {
    /**
     * Assigned in initView, and sendSearchBroadcast and the posted broadcasts use it, so they must
     * not run before initView.
     */
    public ViewPager viewPager;

    /**
     * Fires only for the exact action registered in onViewCreated, not for the longer ".update"
     * actions this fragment sends, so its own broadcasts never loop back here.
     */
    public BroadcastReceiver userChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            presenter.refreshFriends();
        }
    };

    /**
     * Holds the last list delivered by either show method, and initData only checks whether it is
     * still empty.
     */
    public List<GroupBean> groups = new ArrayList<>();

    public static ContractsFragment newInstance() {
        return new ContractsFragment();
    }

    @Override
    public int getLayoutID() {
        return R.layout.contracts_layout;
    }

    @Override
    public void initView(View view) {
        TabLayout tabLayout = view.findViewById(R.id.fragment_friend_title);
        viewPager = view.findViewById(R.id.fragment_friend_pager);

        ClearEditText contactSearch = view.findViewById(R.id.fragment_friend_edit);
        //新朋友
        view.findViewById(R.id.fragment_newfriend).setOnClickListener(view1 -> {
            ARouterUtils.navigate(getContext(), "/contact/addFriendsHistory");
        });
        // Every edit, including clearing the box, sends a search broadcast, so the pages filter as
        // the user types.
        contactSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                sendSearchBroadcast(s.toString());
            }
        });

        //绑定键盘搜索事件
        contactSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                sendSearchBroadcast(contactSearch.getText().toString());
                return true;
            }
            return false;
        });
        // Each tap on the toolbar title is passed to the presenter, which counts rapid repeats.
        view.findViewById(R.id.toolbar_title).setOnClickListener(v -> {
            presenter.handleTimeCheck();
        });
        // This order must match titles and the added tabs, because the adapter pairs fragments and
        // titles by position.
        FriendsFragment friendsFragment = FriendsFragment.newInstance(new ArrayList<>());
        FriendGroupFragment friendGroupFragment = FriendGroupFragment.newInstance(new ArrayList());
        ChatGroupFragment chatGroupFragment = ChatGroupFragment.newInstance();
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(friendsFragment);
        fragments.add(friendGroupFragment);
        fragments.add(chatGroupFragment);
        List<String> titles = new ArrayList<>();
        titles.add(getContext().getString(R.string.contact_friend));
        titles.add(getContext().getString(R.string.contact_group));
        titles.add(getContext().getString(R.string.contact_chat));
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(2)));
        tabLayout.setupWithViewPager(viewPager);
        // A limit of three keeps all three pages alive instead of destroying and recreating them
        // on swipe.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new TabViewPageAdapter(getChildFragmentManager(), fragments, titles));
    }

    /**
     * 处理关键字
     *
     * @param keyWord
     */
    public final void sendSearchBroadcast(String keyWord) {
        // The tab index goes into the intent so receivers can tell which page the keyword is for.
        // keyWord must not be null, since its length is read.
        int currentItem = viewPager.getCurrentItem();
        Intent mIntent = new Intent("com.android.qq.userchange.update.search");
        // An empty box sends "" so pages can reset their filter. Text containing Chinese goes
        // through JanToFanUtils.convert, while text such as "abc" goes out unchanged.
        if (keyWord.length() > 0) {
            if (TextUtil.containsChinese(keyWord)) {
                mIntent.putExtra("keyWord", JanToFanUtils.convert(keyWord));
            } else {
                mIntent.putExtra("keyWord", keyWord);
            }
        } else {
            mIntent.putExtra("keyWord", "");
        }
        //当前位置
        mIntent.putExtra("currentItem", currentItem);
        //发送广播
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(mIntent);
    }

    /**
     * 群组刷新的代码
     *
     * @param data
     */
    @Override
    public void showGroupsFromReceiver(List<GroupBean> data) {
        // Same as showGroups apart from the log tag, and used for lists fetched after a userchange
        // broadcast.
        CLogUtil.log("TestLogin", "====updateViewAsReceiver=====" + data.size());
        groups.clear();
        groups.addAll(data);
        // Posting to the pager's queue sends the broadcast on the main thread after the current
        // work. The cast requires the presenter to deliver an ArrayList.
        viewPager.post(() -> {
            //发送广播
            Intent broadcast = new Intent("com.android.qq.userchange.update");
            broadcast.putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) data);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadcast);
        });
    }

    /**
     * 解注册广播
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the receiver added in onViewCreated so that it does not outlive the view.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(userChangeReceiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //注册代码
        IntentFilter intentFilter = new IntentFilter("com.android.qq.userchange");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(userChangeReceiver, intentFilter);
    }

    @Override
    public void initData() {
        CLogUtil.log("TestLogin", "=====loginXMPP initData=======");
        // Waits 1000 ms and loads only if groups is still empty, so a list already delivered is
        // not fetched again.
        viewPager.postDelayed(() -> {
            CLogUtil.log("TestLogin", "=====loginXMPP initData=======" + groups.size());
            if (groups.size() == 0) {
                //第一进入界面的时候就先加载好友群信息
                presenter.loadFriends();
            }
        }, 1000);

    }

    @Override
    public ContractsPresenter createPresenter() {
        return new ContractsPresenter();
    }

    @Override
    public void showGroups(List<GroupBean> data) {
        CLogUtil.log("TestLogin", "====updateView=====" + data.size());
        groups.clear();
        groups.addAll(data);
        viewPager.post(() -> {
            //发送广播
            Intent broadcast = new Intent("com.android.qq.userchange.update");
            broadcast.putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) data);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadcast);
        });
    }

    /**
     * 备注名称变更之后的相关数据刷新
     */
    public void reloadAfterRemarkChange() {
        // Reloads through the presenter when one exists, then sends the rename broadcast even if
        // the presenter is null.
        CLogUtil.log("loadDataAsInCaseOfRemarkDataChanged", "====loadDataAsInCaseOfRemarkDataChanged===");
        if (presenter != null) {
            presenter.loadFriends();
        }
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("ACTION_UPDATE_NAME_BY_RELOGIN"));
    }
}
