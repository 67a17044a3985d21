/*
 * Lists the user's group chats, read from a JSON string saved in preferences under groupRawData,
 * and filters them on search broadcasts. initData parses the saved data on ZentariaThreadExecutor,
 * turns each group into a MsgSessionBean, and hands the full list to the adapter on the UI thread.
 * The receiver answers only broadcasts whose currentItem is 1. A keyword search goes to
 * ChatGroupListPresenter, which reports matches back through showGroups, and a selection change
 * clears the check for one user number in the adapter.
 */
package com.zentaria.appprofile.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.appprofile.R;
import com.zentaria.appprofile.search.SearchGroupAdapter;
import com.zentaria.baselib.utils.ZentariaThreadExecutor;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.baselib.utils.json.JsonUtils;
import com.zentaria.business.bean.MsgSessionBean;
import com.zentaria.business.mvp.ZentariaFragment;
import com.zentaria.http.bean.CharGroupBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ChatGroupListFragment extends ZentariaFragment<ChatGroupListView, ChatGroupListPresenter> implements ChatGroupListView {
    /**
     * Holds every saved group as a session; searches filter from this list rather than from the
     * rows the adapter shows.
     */
    public List<MsgSessionBean> groupSessions;
    public SearchGroupAdapter adapter;

    public BroadcastReceiver searchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            // A missing currentItem reads as 0, so only broadcasts that explicitly name page 1
            // reach this fragment.
            int currentItem = bundle.getInt("currentItem");
            if (currentItem != 1) {
                return;
            }
            if ("com.android.qq.profile.search.all".equals(action)) {
                String keyWord = bundle.getString("keyWord");
                // groupSessions is filled on a worker thread in initData; a search before that
                // finishes sees an empty or partial list.
                presenter.searchGroups(keyWord, groupSessions != null ? groupSessions : new ArrayList<>());
            } else if ("com.android.qq.profile.search.all.select.change".equals(action)) {
                String userNo = bundle.getString("userNo");
                adapter.clearCheck(userNo);
            }
        }
    };

    public static Fragment newInstance() {
        return new ChatGroupListFragment();
    }

    @Override
    public int getLayoutID() {
        return R.layout.me_fragment_allfriends_group;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(searchReceiver);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.qq.profile.search.all");
        // Unlike the friend page, this filter does not register the plain select action.
        filter.addAction("com.android.qq.profile.search.all.select.change");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(searchReceiver, filter);
    }

    @Override
    public void initData() {
        ZentariaThreadExecutor.getExecutor().execute(() -> {
            // Parsing and session building run on the executor so that reading and decoding the
            // saved JSON stays off the main thread.
            List<CharGroupBean> groupBeans = JsonUtils.fromJsonArray(PreferencesUtils.getStringPref(getContext(), "groupRawData"), CharGroupBean[].class);
            // On a reload the existing list is cleared rather than replaced, so searches keep
            // reading the same instance.
            if (groupSessions == null) {
                groupSessions = new ArrayList<>();
            } else {
                groupSessions.clear();
            }
            for (CharGroupBean bean : groupBeans) {
                MsgSessionBean sessionBean = new MsgSessionBean();
                sessionBean.setFromUser(bean.getRoomId() + "@conference.openfire.main.server");
                sessionBean.setFromName(bean.getNaturalName());
                groupSessions.add(sessionBean);
            }
            // The adapter may only be touched on the UI thread; the update is skipped once the
            // fragment is no longer attached to an activity.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> adapter.a((Collection<MsgSessionBean>) groupSessions));
            }
        });
    }

    @Override
    public void initView(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.meChatGroupRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        // The adapter starts with an empty list; initData fills it once the saved groups are
        // parsed.
        adapter = new SearchGroupAdapter(new ArrayList<>(), true);
        recyclerView.setAdapter(adapter);
    }

    @NotNull
    @Override
    public ChatGroupListPresenter createPresenter() {
        return new ChatGroupListPresenter();
    }

    @Override
    public void showGroups(List<MsgSessionBean> groupSessions) {
        // The presenter calls this from its worker thread, so the adapter update is posted to the
        // UI thread, and it is dropped if the fragment is no longer attached.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> adapter.b(groupSessions));
        }
    }
}
