/*
 * Shows the groups the current user belongs to and lets the user search and open them. Each
 * onResume asks ChatPresenter for the group list, which comes back through updateChatGroup. That
 * method caches the list as JSON in preferences, keeps it in groupList and hands it to the
 * adapter. Search keywords arrive as local broadcasts, received from onViewCreated until
 * onDestroyView; the presenter filters groupList off the main thread, and showSearchResult posts
 * the result back to the list. Tapping a row routes to the chat screen for that room.
 */
package com.zentaria.appcontacts.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.appcontacts.R;
import com.zentaria.baselib.CLogUtil;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.baselib.utils.json.JsonUtils;
import com.zentaria.business.mvp.ZentariaFragment;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.common.utils.TimeUtil;
import com.zentaria.common.utils.image.ImageUtils;
import com.zentaria.http.bean.CharGroupBean;
import com.zentaria.nineavatar.WeChatGroupAvatarHelper;

import java.util.ArrayList;
import java.util.List;

public class ChatGroupFragment extends ZentariaFragment<ChatView, ChatPresenter> implements ChatView {

    public RecyclerView groupRecyclerView;
    public ChatGroupAdapter adapter;
    /**
     * Source list for keyword filtering; it stays empty until the first updateChatGroup replaces
     * it, so a search before loading finds nothing.
     */
    public List<CharGroupBean> groupList;

    public static ChatGroupFragment newInstance(){
        return new ChatGroupFragment();
    }

    @Override
    public void updateChatGroup(List<CharGroupBean> sortModels) {
        String groups = JsonUtils.toJson2(sortModels);
        CLogUtil.log("updateChatGroup", "=====updateChatGroup====" + groups);
        // The serialized list is stored under "groupRawData" every time, including the empty list
        // the presenter sends when a request fails.
        PreferencesUtils.putStringPref(getContext(), "groupRawData", groups);
        groupList = sortModels;
        adapter.a(sortModels);
    }

    @Override
    public void showSearchResult(List<CharGroupBean> sortModels) {
        // ChatPresenter.filterGroups calls this from an executor thread, so the adapter update is
        // posted to run on the main thread.
        groupRecyclerView.post(() -> adapter.a(sortModels));
    }

    @Override
    public int getLayoutID() {
        return R.layout.contracts_chat;
    }

    public BroadcastReceiver groupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle data = intent.getExtras();
            if (data == null) return;
            // The same search action reaches other tabs, and this one reacts only when currentItem
            // is 2. A missing extra reads as 0, so such broadcasts are ignored here.
            int index = data.getInt("currentItem");
            if(index == 2){
                String keyWord = data.getString("keyWord");
                presenter.filterGroups(groupList, keyWord);
            }

        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(groupReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        String currentUserNo = PreferencesUtils.getStringPref(getContext(), "username").toUpperCase();
        // Reloads on every resume, so the list is refreshed each time the fragment comes back to
        // the foreground.
        presenter.loadUserGroups("getGroupInfo", currentUserNo);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.qq.userchange.update.search");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(groupReceiver, filter);
    }

    @Override
    public void initData() {
        // Sets the loader the shared avatar helper uses for each member entry that
        // ChatGroupAdapter passes; each entry goes through ImageUtils.getAvatar.
        WeChatGroupAvatarHelper.getInstance().init(getContext(), imgPath -> ImageUtils.getAvatar(getContext(), imgPath));
    }

    @Override
    public ChatPresenter createPresenter() {
        return new ChatPresenter();
    }

    @Override
    public void initView(View contract) {

        groupList = new ArrayList<>();
        groupRecyclerView = contract.findViewById(R.id.lv_group);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        groupRecyclerView.setLayoutManager(linearLayoutManager);
        groupRecyclerView.setNestedScrollingEnabled(false);
        groupRecyclerView.setHasFixedSize(true);
        adapter = new ChatGroupAdapter(new ArrayList<>(), position -> {
            // A tap is ignored whenever TimeUtil.isRapidTap returns true, before the row is looked
            // up.
            if (TimeUtil.isRapidTap()) return;
            CharGroupBean model = adapter.f().get(position);
            Bundle data = new Bundle();
            data.putString("fromName", model.getNaturalName());
            // The chat address is the room id followed by the fixed "@conference..." suffix, so
            // room r1 becomes r1 plus that suffix, while groupId carries the bare id.
            data.putString("from", model.getRoomId() + "@conference.openfire.main.server");
            data.putString("groupId", model.getRoomId());
            ARouterUtils.navigateWithBundle(getContext(), "/news/chat", data);
        });
        groupRecyclerView.setAdapter(adapter);

        // Tapping the title opens the settings route with tag "chatGroupFriends" and groupId
        // "new", whereas a row tap carries a real room id.
        contract.findViewById(R.id.title).setOnClickListener(v->{
            Bundle data = new Bundle();
            data.putString("tag", "chatGroupFriends");
            data.putString("groupId", "new");
            ARouterUtils.navigateWithBundle(getContext(), "/profile/settings", data);
        });

    }

}
