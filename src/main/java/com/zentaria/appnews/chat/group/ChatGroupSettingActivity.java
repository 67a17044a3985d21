/*
 * Shows a chat group's settings screen: its name, a five-column member grid, mute and pin
 * switches, and buttons to clear history or to disband or leave the group. On each resume,
 * loadGroupInfo asks the presenter for the group. The answer comes to onGroupInfoLoaded, which
 * sets owner state and requests members, and onMembersLoaded then fills the grid with the owner
 * moved first and an extra trailing cell. Mute and pin changes go to the server, and on success a
 * per-user ';'-separated list of group jids in preferences is updated. Leaving hands the displayed
 * group name back to the caller.
 */
package com.zentaria.appnews.chat.group;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentaria.appnews.R;
import com.zentaria.baselib.CLogUtil;
import com.zentaria.baselib.permission.ZentariaAlertDialog;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.business.bean.UserEntityInfo;
import com.zentaria.business.config.ActivityResultConfig;
import com.zentaria.business.mvp.ZentariaActivity;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.common.utils.TextUtil;
import com.zentaria.common.utils.ToastUtil;
import com.zentaria.common.views.CommonItemDecoration;
import com.zentaria.http.ZentariaHttpClient;
import com.zentaria.http.bean.CharGroupBean;
import com.zentaria.http.bean.HttpResult;
import com.zentaria.http.bean.MembersBean;
import com.zentaria.http.interfaces.OnAppResultListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Route(path = "/news/chat_settings")
public class ChatGroupSettingActivity extends ZentariaActivity<ChatGroupView, ChatGroupPresenter> implements ChatGroupView {

    public TextView groupNameView; //群组名称

    /**
     * Lowercased login name read from preferences; it also ends the mute and pin preference keys.
     */
    public String userName;
    /**
     * Read from the launching intent's "from" extra; group jids are formed by appending the
     * conference domain to it.
     */
    public String groupId;
    /**
     * Null until group info loads or the rename screen returns; passed to that screen as the
     * current name.
     */
    public String groupName;
    //是否为owner
    public boolean isOwner = false;
    /**
     * Its label and its confirm message both switch between disbanding and quitting according to
     * isOwner.
     */
    public Button disperseButton;

    public ChatGroupSetMemAdapter memberAdapter;
    /**
     * Same list object that onMembersLoaded passes to the adapter, trailing extra cell included,
     * so click positions index it directly.
     */
    public List<MembersBean> members;

    @Override
    public ChatGroupPresenter createPresenter() {
        return new ChatGroupPresenter();
    }

    @Override
    public int getLayoutID() {
        return R.layout.news_activity_chatgroupsetting;
    }

    /**
     * Uses memberAdapter, so initView must already have created it. Long-press removal is offered
     * only to the owner; a plain tap opens the add screen on the last cell or a profile on any
     * other cell.
     */
    @Override
    public void initData() {
        memberAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            if (isOwner) {
                final String jid = members.get(position).getJid();
                // The owner cannot remove themselves: long-pressing the jid whose id is the
                // lowercased user name does nothing.
                if (!jid.split("@")[0].equalsIgnoreCase(userName)) {
                    new ZentariaAlertDialog().showAlert(ChatGroupSettingActivity.this, getString(R.string.tip),
                            getResources().getString(R.string.group_removeaccount),
                            (isConfirm, permissions) -> {
                                if (isConfirm) {
                                    // Strips the server domain so the presenter gets a bare
                                    // account name; position lets onMemberRemoved drop the same
                                    // cell.
                                    String friendName = jid.replace("@openfire.main.server", "");
                                    presenter.removeGroupMember("deleteAccount", groupId, friendName, position);
                                }
                            });
                }
            }
            return false;
        });
        memberAdapter.setOnItemClickListener((adapter, view, position) -> {
            // The last cell is the entry appended in onMembersLoaded. With three real members the
            // list holds four entries, so position 3 opens the add screen with the three existing
            // jids.
            if (position == members.size() - 1) {
                Bundle bundle = new Bundle();
                bundle.putString("tag", "chatGroupFriends");
                bundle.putString("groupId", groupId);

                ArrayList<String> listMem = new ArrayList<>();
                for (int i = 0; i < members.size() - 1; i++) {
                    listMem.add(members.get(i).getJid());
                }
                bundle.putStringArrayList("memberInfo", listMem);
                ARouterUtils.navigateWithBundle(ChatGroupSettingActivity.this, "/profile/settings", bundle);
            } else {
                // Any other cell opens that member's profile, with the jid used as both user
                // number and id; an empty jid does nothing.
                String jid = memberAdapter.getData().get(position).getJid();
                if (TextUtil.isEmpty(jid)) {
                    return;
                }
                Bundle bundle = new Bundle();
                UserEntityInfo userEntityInfo = new UserEntityInfo();
                userEntityInfo.setUserNO(jid);
                userEntityInfo.setUserId(jid);
                bundle.putParcelable("userEntity", userEntityInfo);
                bundle.putString("tag", "friendDetail");
                ARouterUtils.navigateWithBundle(ChatGroupSettingActivity.this, "/profile/settings", bundle);
            }
        });
    }

    @Override
    public void initView() {
        // Lowercased once here; onGroupInfoLoaded compares the owner string to it exactly, while
        // the long-press check ignores case.
        userName = PreferencesUtils.getString(this, "username").toLowerCase();
        groupName = null;
        groupId = getIntent().getStringExtra("from");

        // The toolbar arrow and the back key both return the displayed group name with RESULT_OK
        // before finishing.
        findViewById(R.id.toolbar_left).setOnClickListener(v -> {
//            返回更改群组名称
            Intent intent = new Intent();
            intent.putExtra("modifyGroupName", groupNameView.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        });
        groupNameView = findViewById(R.id.tv_groupnam);

        RecyclerView rv_member = findViewById(R.id.group_peo);
        // Five members per row, with 8 given to the decoration as each cell's bottom spacing.
        rv_member.setLayoutManager(new GridLayoutManager(this, 5));
        Map<String, Integer> spaceMap = new HashMap<>();
        spaceMap.put("bottom_space", 8);
        rv_member.addItemDecoration(new CommonItemDecoration(spaceMap));
        // Starts empty; onMembersLoaded later supplies the real list.
        memberAdapter = new ChatGroupSetMemAdapter((new ArrayList<MembersBean>()));
        rv_member.setAdapter(memberAdapter);

        disperseButton = findViewById(R.id.but_disperser);

        findViewById(R.id.act_chatgroupset_groupName_rl).setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("tag", "chatGroupName");
            bundle.putString("groupId", groupId);
            bundle.putString("groupName", groupName);
            // Request code 444 is the one onActivityResult checks to pick up the new name.
            ARouterUtils.navigateForResultWithBundle(ChatGroupSettingActivity.this, "/profile/settings", bundle, 444);
        });

        disperseButton.setOnClickListener(v -> {
            String tip = isOwner ? getResources().getString(R.string.group_break) : getResources().getString(R.string.group_out);

            AlertDialog.Builder dialog = new AlertDialog.Builder(ChatGroupSettingActivity.this);
            dialog.setTitle(getString(R.string.tip));
            dialog.setMessage(tip);
            dialog.setPositiveButton(getString(R.string.confirm), (dialog1, which) -> {
                //解散或退出群组
                presenter.deleteChatOrGroup(isOwner, groupId, 0);
            });
            dialog.setNegativeButton(getString(R.string.cancel), null);
            dialog.show();
        });

        // Passes 1 to the presenter for clearing history, where the disperse button passes 0.
        findViewById(R.id.but_clear).setOnClickListener(v -> new ZentariaAlertDialog().showAlert(ChatGroupSettingActivity.this, getString(R.string.tip),
                getResources().getString(R.string.group_clear),
                (isConfirm, permissions) -> {
                    if (isConfirm) {
                        //清空聊天记录
                        presenter.deleteChatOrGroup(isOwner, groupId, 1);
                    }
                }));

        final Switch isMuteNotification = findViewById(R.id.fragmentMuteNotification);
        // The key includes the user name, so each account keeps its own mute list.
        final String muteKey = "isMuteMsg:" + userName;
        String isMuteMsg = PreferencesUtils.getString(this, muteKey);
        // The switch state comes from a ';'-separated list of group jids stored per user; only
        // this group's own entry turns the switch on.
        isMuteNotification.setChecked(!TextUtil.isEmpty(isMuteMsg) && TextUtil.hasEntry(isMuteMsg, groupId + "@conference.openfire.main.server"));
        isMuteNotification.setOnCheckedChangeListener((buttonView, muteNotification) -> {
            // Turning the switch on sends 0 and off sends 1. The local list gains the group jid
            // only for 0 and changes only when the server returns code "0"; on error only a log
            // line is written.
            final int muteStatus = muteNotification ? 0 : 1;
            ZentariaHttpClient.getInstance().getAppClient().updateMuteInfo(userName, groupId + "@conference.openfire.main.server", muteStatus, new OnAppResultListener<HttpResult>() {
                @Override
                public void onSuccess(HttpResult result) {
                    CLogUtil.log("updateMuteInfo", "========" + result);
                    if ("0".equals(result.getCode())) {
                        //更新静音数据
                        updateSetting(ChatGroupSettingActivity.this, muteKey, getGroupId(ChatGroupSettingActivity.this) + "@conference.openfire.main.server", muteStatus == 0);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    CLogUtil.log("updateMuteInfo", "========" + e.toString());
                }
            });
        });

        final Switch fragmentTopNotification = findViewById(R.id.fragmentTopNotification);
        final String chatTopKey = "isChatTopMsg:" + userName;
        String isChatTop = PreferencesUtils.getString(this, chatTopKey);
        // Pin state is read the same way as mute, from the per-user pin list.
        fragmentTopNotification.setChecked(!TextUtil.isEmpty(isChatTop) && TextUtil.hasEntry(isChatTop, groupId + "@conference.openfire.main.server"));
        fragmentTopNotification.setOnCheckedChangeListener((buttonView, muteNotification) -> {
            // Same mapping as mute: 0 when switched on, 1 when off.
            final int chatTopStatus = muteNotification ? 0 : 1;
            ZentariaHttpClient.getInstance().getAppClient().updateChatTop(userName, groupId + "@conference.openfire.main.server", chatTopStatus, new OnAppResultListener<HttpResult>() {
                @Override
                public void onSuccess(HttpResult result) {
                    CLogUtil.log("updateChatTop", "========" + result);

                    if ("0".equals(result.getCode())) {
                        //更新会话置顶数据
                        updateSetting(ChatGroupSettingActivity.this, chatTopKey, getGroupId(ChatGroupSettingActivity.this) + "@conference.openfire.main.server", chatTopStatus == 0);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    CLogUtil.log("updateChatTop", "========" + e.toString());
                }
            });
        });
    }

    /**
     * Shows the progress dialog that onMembersLoaded dismisses; the presenter answers through
     * onGroupInfoLoaded.
     */
    public final void loadGroupInfo() {
        showDialog();
        presenter.loadGroupInfo("getGroupInfo", userName, groupId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the rename screen's result is handled; the returned name becomes both the field and
        // the label.
        if (resultCode == RESULT_OK && requestCode == 444) {
            if (data != null) {
                groupName = data.getExtras().getString("modifyGroupName");
                groupNameView.setText(groupName);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("modifyGroupName", groupNameView.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean isAddWatermark() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes name and members whenever this screen comes back to
        // the front.
        loadGroupInfo();
    }

    /**
     * 获取群组ID
     */
    public static String getGroupId(ChatGroupSettingActivity activity) {
        // Static accessor used by the switch callbacks to rebuild the group jid.
        return activity.groupId;
    }

    /**
     * 更新会话置顶和消息免扰状态
     */
    public static void updateSetting(ChatGroupSettingActivity activity, String key, String groupId,
                                     boolean status) {
        // Delegates to the instance method on the given activity.
        activity.updateSettingList(key, groupId, status);
    }

    /**
     * 更新会话置顶和消息免扰状态列表
     */
    public final void updateSettingList(String key, String friendName, boolean status) {
        // An empty name leaves preferences untouched.
        if (TextUtil.isEmpty(friendName)) {
            return;
        }
        final String preMsgList = PreferencesUtils.getString(this, key);
        // With no stored list, only status true writes anything: the name followed by ';'. A false
        // status on an empty list stores nothing.
        if (TextUtil.isEmpty(preMsgList)) {
            StringBuilder stringBuilder = new StringBuilder();
            if (status) {
                stringBuilder.append(friendName).append(";");
                PreferencesUtils.putString(this, key, stringBuilder.toString());
            }
        } else {
            if (status) {
                StringBuilder stringBuilder = new StringBuilder(preMsgList);

                // friendName may hold several ';'-separated names; each is appended unless the
                // stored text already contains it, ignoring case. Example: stored "a@x;" plus name
                // "b@x" gives "a@x;b@x;".
                String[] listName = friendName.split(";");
                for (String name : listName) {
                    if (!TextUtil.isEmpty(name)) {
                        if (!preMsgList.toLowerCase().contains(name.toLowerCase())) {
                            stringBuilder.append(name);
                            stringBuilder.append(";");
                        }
                    }
                }
                PreferencesUtils.putString(this, key, stringBuilder.toString());
            } else {
                // Removal rebuilds the list, keeping each stored entry that friendName does not
                // contain, ignoring case. Example: stored "a@x;b@x;" with name "a@x" gives "b@x;".
                StringBuilder stringBuilder = new StringBuilder();
                String[] listName = preMsgList.split(";");
                for (String name2 : listName) {
                    if (!TextUtil.isEmpty(name2)) {
                        if (!friendName.toLowerCase().contains(name2.toLowerCase())) {
                            stringBuilder.append(name2);
                            stringBuilder.append(";");
                        }
                    }
                }
                PreferencesUtils.putString(this, key, stringBuilder.toString());
            }
        }
    }

    @Override
    public void onNoData() {

    }

    @Override
    public void onGroupInfoLoaded(CharGroupBean groupBean) {
        // Exact match against the lowercased user name; isOwner is only ever set to true here.
        if (groupBean.getOwner().equals(userName)) {
            isOwner = true;
            disperseButton.setText(getString(R.string.dis_group));
        } else {
            disperseButton.setText(getString(R.string.dis_group_quit));
        }
        groupName = groupBean.getNaturalName();
        groupNameView.setText(groupName);
        // Members are requested only after group info arrives, with the owner passed on so
        // onMembersLoaded can mark that member.
        presenter.loadGroupUsers(groupBean, groupBean.getOwner());
    }

    @Override
    public void onMembersLoaded(List<MembersBean> memberList, final String owner) {
        // members and memberList are one object, so the cell appended below is also seen by the
        // click handlers.
        members = memberList;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                // Placeholder cell with jid "Test"; the click handler treats the last position as
                // the add entry.
                MembersBean membersBean = new MembersBean();
                membersBean.setJid("Test");
                memberList.add(membersBean);
                // Runs only when at least one real member exists. Every jid containing owner is
                // tagged "owner" and the last match's index is kept, then swapped to position 0;
                // index stays -1 with no match, and 0 needs no swap.
                if (memberList.size() > 1) {
                    int index = -1;
                    for (int i = 0; i < memberList.size(); i++) {
                        if (memberList.get(i).getJid().contains(owner)) {
                            memberList.get(i).setFaqentry("owner");
                            index = i;
                        }
                    }
                    if (index > 0) {
                        Collections.swap(memberList, 0, index);
                    }
                }
                memberAdapter.setList(memberList);
            }
        });
    }

    @Override
    public void onMemberRemoved(boolean success, final int position) {
        // Adapter changes must run on the UI thread because the presenter may call back from
        // another thread. The position is the index the user long-pressed; members, which the
        // click handlers index, drops the same cell as the adapter.
        runOnUiThread(() -> {
            if (success) {
                ToastUtil.showToast(getString(R.string.remove_success));
                members.remove(position);
                memberAdapter.remove(position);
            }
        });
    }

    @Override
    public void onQuitResult(boolean success) {
        // On success the caller gets DEL_FRIEND_ACTION.index rather than RESULT_OK, then the
        // screen closes.
        if (success) {
            ToastUtil.showToast(getString(R.string.quit_success));
            Intent intent = new Intent();
            setResult(ActivityResultConfig.DEL_FRIEND_ACTION.index, intent);
            finish();
        }
    }
}
