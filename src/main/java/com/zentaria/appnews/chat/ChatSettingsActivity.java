/*
 * Shows the per-conversation settings screen for one chat partner, named by the "from" intent
 * extra, with two switches: mute notifications and pin the chat to the top. Each switch starts
 * from a ";"-separated list of partner names kept in preferences under a key that ends with the
 * current user's lowercased name. Toggling a switch sends the new flag to the server. Only when
 * the reply code is "0" does updateItem add the partner to, or remove it from, that stored list
 * through updateItemList.
 */
package com.zentaria.appnews.chat;

import android.widget.Switch;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentaria.appnews.R;
import com.zentaria.appnews.chat.group.ChatGroupPresenter;
import com.zentaria.appnews.chat.group.ChatGroupView;
import com.zentaria.baselib.CLogUtil;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.business.mvp.ZentariaActivity;
import com.zentaria.common.utils.TextUtil;
import com.zentaria.http.ZentariaHttpClient;
import com.zentaria.http.bean.CharGroupBean;
import com.zentaria.http.bean.HttpResult;
import com.zentaria.http.bean.MembersBean;
import com.zentaria.http.interfaces.OnAppResultListener;

import java.util.List;

@Route(path = "/news/chat_personal_settings")
public class ChatSettingsActivity extends ZentariaActivity<ChatGroupView, ChatGroupPresenter> implements ChatGroupView {

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutID() {
        return R.layout.news_activity_chatpersonalsetting;
    }

    @Override
    public void initView() {
        // Lowercasing makes the preference keys built below the same whatever case the stored
        // username has.
        String username = PreferencesUtils.getStringPref(ChatSettingsActivity.this, "username").toLowerCase();
        String targetname = getIntent().getStringExtra("from");
        findViewById(R.id.toolbar_left).setOnClickListener(v -> finish());
        final Switch notificationSwitch = findViewById(R.id.personalMuteNotification);
        // This key holds the muted partners of the current user, for example "alice;bob;" under
        // "isMuteMsg:carol" for user "carol".
        final String muteKey = "isMuteMsg:" + username;
        final String isMuteMsgValues = PreferencesUtils.getStringPref(this, muteKey);
        // Each stored entry is compared case-insensitively with the whole target name.
        notificationSwitch.setChecked(!TextUtil.isEmpty(isMuteMsgValues) && TextUtil.hasEntry(isMuteMsgValues, targetname));
        // The listener is attached after setChecked, so restoring the saved state above does not
        // send a request to the server.
        notificationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // 0 when the switch is turned on, 1 when it is turned off
            final int flag = (isChecked == false ? 1 : 0);
            ZentariaHttpClient.getInstance().getAppClient().updateMuteInfo(username, targetname, flag, new OnAppResultListener<HttpResult>() {

                @Override
                public void onSuccess(HttpResult hs) {
                    CLogUtil.log("updateMuteInfo", "========" + hs);
                    // The stored list changes only on code "0". On any other code, or on an error,
                    // only a log line is written: the switch keeps its new position while the list
                    // keeps the old state, which is what the next visit to this screen shows.
                    if ("0".equals(hs.getCode())) {
                        // A flag of 0 means the switch was turned on, so the partner is added; a
                        // flag of 1 removes it.
                        updateItem(ChatSettingsActivity.this, muteKey, targetname, (flag == 0));
                    }
                }

                @Override
                public void onError(Throwable e) {
                    CLogUtil.log("updateMuteInfo", "========" + e.toString());
                }
            });
        });
        // The pin-to-top switch follows the same steps as the mute switch, with its own list under
        // "isChatTopMsg:" plus the username and the updateChatTop request.
        final Switch switch_TopMag = findViewById(R.id.personalTopNotification);
        final String topChatKey = "isChatTopMsg:" + username;
        String chatTopValues = PreferencesUtils.getStringPref(this, topChatKey);
        switch_TopMag.setChecked(!TextUtil.isEmpty(chatTopValues) && TextUtil.hasEntry(chatTopValues, targetname));
        switch_TopMag.setOnCheckedChangeListener((buttonView, isChecked) -> {
            final int flag = (isChecked == false ? 1 : 0);
            ZentariaHttpClient.getInstance().getAppClient().updateChatTop(username, targetname, flag, new OnAppResultListener<HttpResult>() {
                @Override
                public void onSuccess(HttpResult hs) {
                    CLogUtil.log("updateChatTop", "========" + hs);
                    if ("0".equals(hs.getCode())) {
                        updateItem(ChatSettingsActivity.this, topChatKey, targetname, (flag == 0));
                    }
                }

                @Override
                public void onError(Throwable e) {
                    CLogUtil.log("updateChatTop", "========" + e.toString());
                }
            });
        });
    }

    @Override
    public boolean isAddWatermark() {
        return false;
    }

    @Override
    public ChatGroupPresenter createPresenter() {
        return new ChatGroupPresenter();
    }


    @Override
    public void onNoData() {

    }

    /**
     * The request callbacks use this static entry, which only forwards to updateItemList on the
     * given activity.
     */
    public static void updateItem(ChatSettingsActivity mActivity, String key, String value, boolean isAdd) {
        mActivity.updateItemList(key, value, isAdd);
    }

    // Adds the ";"-separated entries of value to, or removes them from, the list stored under key
    public final void updateItemList(String key, String value, boolean isAdd) {
        // An empty value leaves the stored list untouched, whether adding or removing.
        if (TextUtil.isEmpty(value)) {
            return;
        }
        String oldValuesStr = PreferencesUtils.getStringPref(this, key);
        // With no stored list, adding writes value plus ";" without splitting it, so "bob" becomes
        // "bob;" and "a;b" becomes "a;b;". Removing has nothing to remove and writes nothing.
        if (TextUtil.isEmpty(oldValuesStr)) {
            StringBuilder sb = new StringBuilder();
            if (isAdd) {
                sb.append(value).append(";");
                PreferencesUtils.putStringPref(this, key, sb.toString());
            }
        } else {
            if (isAdd) {
                StringBuilder valb = new StringBuilder(oldValuesStr);
                String[] values = value.split(";");
                for (String cchar : values) {
                    if (!TextUtil.isEmpty(cchar)) {
                        // The duplicate check compares each stored entry case-insensitively with
                        // the new one: with "annabel;" stored, adding "anna" still appends it.
                        // Entries that pass are appended with their original case, each followed
                        // by ";".
                        if (!TextUtil.hasEntry(oldValuesStr, cchar)) {
                            valb.append(cchar);
                            valb.append(";");
                        }
                    }
                }
                // The list is written back even when every entry was already present, which leaves
                // it unchanged.
                PreferencesUtils.putStringPref(this, key, valb.toString());
            } else {
                StringBuilder valb = new StringBuilder();
                // Removal rebuilds the list, dropping every stored entry that equals,
                // case-insensitively, one of the entries of value; with value "bob", a stored "b"
                // is kept.
                String[] values = oldValuesStr.split(";");
                for (String cchar : values) {
                    if (!TextUtil.isEmpty(cchar)) {
                        if (!TextUtil.hasEntry(value, cchar)) {
                            valb.append(cchar);
                            valb.append(";");
                        }
                    }
                }
                // When every entry is removed, an empty string is stored, which the isEmpty checks
                // in initView read as no list.
                PreferencesUtils.putStringPref(this, key, valb.toString());
            }
        }
    }

    @Override
    public void onGroupInfoLoaded(CharGroupBean reslut) {

    }

    @Override
    public void onMembersLoaded(List<MembersBean> reslut, String groupName) {

    }

    @Override
    public void onQuitResult(boolean isQuit) {

    }

    @Override
    public void onMemberRemoved(boolean isRemove, int position) {

    }
}
