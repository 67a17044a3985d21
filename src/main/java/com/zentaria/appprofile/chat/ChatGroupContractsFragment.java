/*
 * Lets the user pick contacts and then does one of three things, chosen by the groupId argument:
 * "new" creates a group chat, any other non-empty id adds the picks to that existing group, and an
 * empty or null id forwards the held messages to them. Child tab fragments report check changes
 * through a local broadcast, and the receiver turns these into additions and removals on the
 * horizontal strip of selected people. Removing a chip from that strip broadcasts back which user
 * was dropped. Search text is broadcast with the current tab index. The add button hands work to
 * ChatGroupContractsPresenter, whose results return through the ChatGroupContractsView callbacks;
 * creating a group chains onGroupCreated, addAccountToGroup and onAddFinished before the activity
 * closes.
 */
package com.zentaria.appprofile.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zentaria.appprofile.ContentActivity;
import com.zentaria.appprofile.R;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.business.adapter.BusinessSearchAdapter;
import com.zentaria.business.adapter.TabViewPageAdapter;
import com.zentaria.business.bean.MsgBean;
import com.zentaria.business.config.ActivityResultConfig;
import com.zentaria.business.mvp.ZentariaFragment;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.business.view.MyLayoutDialog;
import com.zentaria.common.utils.KeyBoardUtils;
import com.zentaria.common.utils.ToastUtil;
import com.zentaria.common.views.sortlistview.ClearEditText;
import com.zentaria.common.views.sortlistview.SortModel;
import com.zentaria.http.bean.BaseResultBean;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊加人页面控制类
 */
public class ChatGroupContractsFragment extends ZentariaFragment<ChatGroupContractsView, ChatGroupContractsPresenter> implements ChatGroupContractsView {
    /**
     * Messages passed in under the "msg" argument. Only the invite dialog path reads them: it uses
     * the first entry to build the dialog and sends every entry to each selected person.
     */
    public ArrayList<MsgBean> msgList;
    /**
     * Read from the arguments in onCreate, and its value picks the mode. After a group is created,
     * it is overwritten with the id returned by the server, so later steps see a real id instead
     * of "new".
     */
    public String groupId;
    /**
     * Captured from the name field when the add button is pressed, then reused when saving group
     * info and when opening the new chat.
     */
    public String groupName;
    public LinearLayoutManager layoutManager;
    public TextView selectTextView;
    public ViewPager viewPager;
    /**
     * Holds the people currently selected. Its data list is the only source for the count label,
     * the member id string and the invite targets.
     */
    public BusinessSearchAdapter adapter;
    /**
     * Must be decided in initView before initTabs runs, because initTabs reads it to choose
     * between one tab and two.
     */
    public boolean isCreatingGroup = false;

    /**
     * Handles selection broadcasts from the child tabs. It is registered in onViewCreated and
     * unregistered in onDestroyView, so it only acts while the view exists.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle data = intent.getExtras();
            if (data == null) {
                return;
            }
            if ("com.android.qq.profile.search.all.select".contains(intent.getAction())) {
                // The index of the sending tab decides how the change is applied: 0 is the friend
                // tab, and 1 is the chat tab, which exists only when not creating a group.
                int currentItem = data.getInt("currentItem");
                if (currentItem == 0) {
                    SortModel current = data.getParcelable("data");
                    toggleSelection(current);
                } else if (currentItem == 1) {
                    // The chat tab matches by id, so a checked item already in the strip is not
                    // added twice, and an unchecked one is removed only if present. For example,
                    // with ids [a, b] in the strip, an unchecked b removes index 1, while an
                    // unchecked c changes nothing.
                    int selectChildPosition = -1;
                    SortModel current = data.getParcelable("data");
                    List<SortModel> currentList = adapter.getData();
                    for (int i = 0; i < currentList.size(); i++) {
                        SortModel data1 = currentList.get(i);
                        if (current.getId().equals(data1.getId())) {
                            selectChildPosition = i;
                            break;
                        }
                    }
                    if (selectChildPosition == -1) {
                        if (current.isChecked()) {
                            adapter.addItem(current);
                        }
                    } else {
                        if (!current.isChecked()) {
                            adapter.removeAt(selectChildPosition);
                        }
                    }
                    // Refreshes the count label even when the strip did not change.
                    updateSelectedCount(getContext());
                }
            }
        }
    };

    /**
     * Packs the arguments that onCreate reads back; pass "new" as groupId to open the screen in
     * create mode.
     */
    public static ChatGroupContractsFragment newInstance(String groupId, ArrayList<String> memberInfo, ArrayList<Parcelable> msgList) {

        Bundle args = new Bundle();
        args.putString("groupId", groupId);
        args.putStringArrayList("memberInfo", memberInfo);
        args.putParcelableArrayList("msg", msgList);
        ChatGroupContractsFragment fragment = new ChatGroupContractsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void initView(View view) {

        Context context = getContext();
        // The back arrow finishes the screen only when it is hosted by ContentActivity.
        view.findViewById(R.id.toolbar_left).setOnClickListener(v -> {
            if (context instanceof ContentActivity) {
                ContentActivity activity = (ContentActivity) context;
                activity.finish();
            }
        });
        TextView title = view.findViewById(R.id.toolbar_title);
        ClearEditText groupNameView = view.findViewById(R.id.fragment_friend_groupName);
        View add = view.findViewById(R.id.me_but_add);
        add.setOnClickListener(v -> {
            String tpName = groupNameView.getText().toString();
            // A name is required only while the field is visible, which happens in create mode; in
            // the other modes an empty name is accepted.
            if (groupNameView.getVisibility() == View.VISIBLE && TextUtils.isEmpty(tpName)) {
                ToastUtil.showShortToast(getString(R.string.business_input_group_chat_name));
                return;
            }
            groupName = tpName;
            // Builds the member id string from the first eight characters of each selected userNo,
            // joined by ';'. For example, "ABCDEFGH123" and "IJKLMNOP456" give
            // "ABCDEFGH;IJKLMNOP". On the create path this string is not used here; onGroupCreated
            // rebuilds it once the group exists.
            StringBuilder builder = new StringBuilder();
            List<SortModel> data = adapter.getData();
            for (int i = 0; i < data.size(); i++) {
                if (i == data.size() - 1) {
                    builder.append(data.get(i).getUserNo().substring(0, 8));
                } else {
                    builder.append(data.get(i).getUserNo().substring(0, 8))
                            .append(";");
                }
            }
            if (data.size() > 0) {
                if (!TextUtils.isEmpty(groupId) && "new".equals(groupId)) {
                    // Create path: the group is made under the stored username in upper case, and
                    // members are added only after onGroupCreated supplies the new id.
                    presenter.createGroup("createGroup", PreferencesUtils.getStringPref(context, "username").toUpperCase(), groupName);
                } else if (!TextUtils.isEmpty(groupId)) {
                    presenter.addAccountToGroup("addAccount", groupId, builder.toString());
                } else {
                    // No group id: after the user confirms the dialog, the selected people receive
                    // the held messages instead.
                    showInviteDialog(context, data);
                }
            } else {
                ToastUtil.showShortToast(context.getString(R.string.me_please_choose_invite_people));
            }
        });
        selectTextView = view.findViewById(R.id.fragment_friend_selectTv);
        RecyclerView recyclerView = view.findViewById(R.id.fragment_friend_rl);
        // Horizontal layout for the selected-people strip. updateSelectedCount keeps its scroll
        // position at the newest entry.
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        List<SortModel> adapterData = new ArrayList<>();
        // Starts empty; entries arrive only through the receiver and leave through taps on the
        // strip.
        adapter = new BusinessSearchAdapter<>(adapterData, "user", 1);
        recyclerView.setAdapter(adapter);
        // Tapping a chip removes it here and broadcasts its userNo on the change action, so the
        // listeners on that action learn which user was deselected.
        adapter.setOnItemClickListener(position -> {
            SortModel current = (SortModel) adapter.getData().get(position);
            adapter.removeAt(position);
            Intent intent = new Intent("com.android.qq.profile.search.all.select.change");
            intent.putExtra("userNo", current.getUserNo());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            updateSelectedCount(context);
        });
        updateSelectedCount(context);

        ClearEditText search = view.findViewById(R.id.fragment_friend_edit);

        // The search key hides the keyboard and sends the current text. Returning true consumes
        // that action; other actions fall through.
        search.setOnEditorActionListener((v, actionId, event1) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyBoardUtils.closeKeyboard(search, getContext());
                broadcastSearch(search.getText().toString());
                return true;
            }
            return false;
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit is broadcast too, so results follow typing without pressing search.
                broadcastSearch(s.toString());
            }
        });
        // With an empty groupId neither branch runs: the name field and title keep their layout
        // defaults, and isCreatingGroup stays false.
        if (!TextUtils.isEmpty(groupId)) {
            if ("new".equals(groupId)) {
                isCreatingGroup = true;
                groupNameView.setVisibility(View.VISIBLE);
                title.setText(getString(R.string.popu_creategroup));
            } else {
                isCreatingGroup = false;
                groupNameView.setVisibility(View.GONE);
                title.setText(getString(R.string.me_please_choose_invite_title));
            }
        }

        initTabs(view);
    }

    /**
     * Builds the pages from isCreatingGroup. Create mode shows only the friend page and hides the
     * tab bar; otherwise a chat page is added at index 1. These page indexes are the currentItem
     * values that broadcastSearch sends and the receiver reads.
     */
    public final void initTabs(View view) {
        TabLayout tabLayout = view.findViewById(R.id.fragmentFriendTitle);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        viewPager = view.findViewById(R.id.fragmentFriendPager);
        tabLayout.setupWithViewPager(viewPager);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(ChatGroupFriendFragment.newInstance());
        List<String> titles = new ArrayList<>();
        titles.add(getContext().getString(R.string.contact_friend));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
        if (isCreatingGroup) {
            tabLayout.setVisibility(View.GONE);
            // The offscreen limit equals the page count, so every page stays alive while switching
            // tabs.
            viewPager.setOffscreenPageLimit(1);
        } else {
            fragments.add(ChatGroupListFragment.newInstance());
            titles.add(getContext().getString(R.string.contact_chat));
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));
            viewPager.setOffscreenPageLimit(2);
        }
        viewPager.setAdapter(new TabViewPageAdapter(getChildFragmentManager(), fragments, titles));
    }

    @Override
    public void onAddFinished(boolean isFinished) {
        if (isFinished && !TextUtils.isEmpty(groupId)) {
            // For an existing group, groupName is whatever the hidden name field held when the add
            // button was pressed.
            presenter.fetchGroupInfo(groupId, groupName);
            if (isCreatingGroup) {
                ToastUtil.showShortToast(getContext().getString(R.string.create_success));
                Bundle bundle = new Bundle();
                bundle.putString("fromName", groupName);
                // The chat is addressed by the group id plus a fixed conference domain suffix, and
                // the id is also passed on its own.
                bundle.putString("from", groupId + "@conference.openfire.main.server");
                bundle.putString("groupId", "".concat(groupId));
                ARouterUtils.navigateWithBundle(getContext(), "/news/chat",
                        bundle);
            } else {
                ToastUtil.showShortToast(getContext().getString(R.string.add_friends_success));
            }
            Context context = getContext();
            // The host is finished in both modes, after navigation to the chat has been started.
            if (context instanceof ContentActivity) {
                ContentActivity activity = (ContentActivity) context;
                activity.finish();
            }
        }
    }

    @Override
    public void onGroupCreated(BaseResultBean<String> result) {
        // Second step of creation: the server's message is the new group id, which replaces "new".
        // isCreatingGroup stays true, so onAddFinished will open the chat.
        groupId = "" + result.getMsg();
        StringBuilder builder = new StringBuilder();
        List<SortModel> data = adapter.getData();
        for (int i = 0; i < data.size(); i++) {
            if (i == data.size() - 1) {
                builder.append(data.get(i).getUserNo().substring(0, 8));
            } else {
                builder.append(data.get(i).getUserNo().substring(0, 8))
                        .append(";");
            }
        }
        // Sends the same ';'-joined eight-character id string that the add button builds.
        presenter.addAccountToGroup("addAccount", groupId, builder.toString());
    }

    /**
     * Used for broadcasts from the friend tab: the model's checked flag decides whether it is
     * added or removed.
     */
    public void toggleSelection(SortModel sortModel) {
        if (sortModel.isChecked()) {
            adapter.addItem(sortModel);
        } else {
            adapter.removeItem(sortModel);
        }
        updateSelectedCount(getContext());
    }

    public final void updateSelectedCount(Context context) {
        // Shows the count through a string template, then scrolls so the newest chip at the end of
        // the strip is visible.
        selectTextView.setText(context.getString(R.string.choose_people_template, adapter.getData().size()));
        layoutManager.scrollToPositionWithOffset(adapter.getItemCount() - 1, 0);
    }

    @Override
    public void showFriendList(List<SortModel> sortModels) {
    }

    @Override
    public void showSearchResult(List<SortModel> sortModelList) {
    }

    @Override
    public void initData() {
    }

    @Override
    public void closeWithResult() {
        // Ends the forward flow by setting the DEL_FRIEND_ACTION result code and finishing, but
        // only when hosted by ContentActivity.
        Context context = getContext();
        if (context instanceof ContentActivity) {
            ContentActivity activity = (ContentActivity) context;
            activity.setResult(ActivityResultConfig.DEL_FRIEND_ACTION.index);
            activity.finish();
        }

    }

    @Override
    public void showSendFailure() {
        ToastUtil.showShortToast(getContext().getString(R.string.send_fail_tip));
    }

    public final void broadcastSearch(String input) {
        // Trims and lower-cases the query, so "  Ann " becomes "ann", then tags it with the
        // visible tab index so receivers know which page was showing.
        String name = input.trim().toLowerCase();
        int selectedFragmentIndex = viewPager.getCurrentItem();
        String action = "com.android.qq.profile.search.all";
        Intent searchIntent = new Intent(action);
        searchIntent.putExtra("keyWord", name);
        searchIntent.putExtra("currentItem", selectedFragmentIndex);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(searchIntent);
    }

    @Override
    public ChatGroupContractsPresenter createPresenter() {
        return new ChatGroupContractsPresenter();
    }

    @Override
    public int getLayoutID() {
        return R.layout.me_fragment_chatgroup_friend;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before initView, so groupId is already known when the view decides its mode.
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getString("groupId");
            msgList = args.getParcelableArrayList("msg");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the registration in onViewCreated, so the receiver lives exactly as long as
        // the view.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.android.qq.profile.search.all.select");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, intentFilter);
    }

    public final void showInviteDialog(Context context, List<SortModel> data) {
        // The dialog is built from the first held message. On confirm, the presenter sends every
        // held message to every selected person and then closes the screen.
        MyLayoutDialog.createResendDialog((Activity) context, msgList.get(0), data, (isSure, name) -> {
            if (isSure) {
                presenter.sendMessages(data, msgList);
            }
        }).show();
    }
}
