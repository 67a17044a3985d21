/*
 * Shows one contact's detail screen inside a ContentActivity. initData reads the UserEntityInfo
 * from the activity's intent, shows its group name and asks the presenter to look the account up.
 * The presenter answers through showUserEntity when a stored contact exists, showVCardInfo when
 * none does, and showUserInfo with phone, mail and department. Click handlers open the chat,
 * remarks and group screens, send a friend request or delete the friend. Local broadcasts with the
 * action "FriendDetailFragmentRequestAction", received only between onResume and onPause, update
 * userEntity, groupName and the matching text views, which later clicks then read.
 */
package com.zentaria.appprofile.detail;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zentaria.appprofile.ContentActivity;
import com.zentaria.appprofile.R;
import com.zentaria.baselib.GlobalesAppUtil;
import com.zentaria.baselib.permission.ZentariaAlertDialog;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.business.bean.UserEntityInfo;
import com.zentaria.business.bean.VCardInfo;
import com.zentaria.business.config.ActivityResultConfig;
import com.zentaria.business.listener.OnDataResultListener;
import com.zentaria.business.mvp.ZentariaFragment;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.common.utils.TextUtil;
import com.zentaria.common.utils.ToastUtil;
import com.zentaria.common.utils.image.ImageUtils;
import com.zentaria.http.bean.UserInfo;

/**
 * Serves as the FriendDetailView that the presenter calls back. initData writes to groupNameView
 * and reads currentUsername-dependent state later, so it relies on initView having already looked
 * up the views.
 */
public class FriendDetailFragment extends ZentariaFragment<FriendDetailView, FriendDetailPresenter> implements FriendDetailView {

    /**
     * Set only when the context is a ContentActivity; the click handlers and onDeleteSuccess use
     * it to navigate and finish.
     */
    public ContentActivity activity = null;
    public View sendView;
    public TextView remarksView;
    public LinearLayout remarksLayout;
    public LinearLayout recommendLayout;
    public TextView groupNameView;
    public LinearLayout groupLayout;
    public ImageView headImageView;
    public TextView usernameView;
    public TextView accountView;//虚拟号
    public TextView phoneView;//电话
    public TextView mailView;//邮箱
    public TextView departView;//部门
    /**
     * Starts as the parcelable from the intent and is replaced by showUserEntity; the receiver
     * edits it in place so later clicks send the new remarks or group.
     */
    public UserEntityInfo userEntity;
    /**
     * Kept in step with groupNameView and sent to the group screen when that row is clicked.
     */
    public String groupName;
    public Button addFriendButton;
    public View deleteView;
    /**
     * Signed-in username from preferences, lowercased in initView and compared with contact
     * accounts to detect the user's own profile.
     */
    public String currentUsername;


    /**
     * Takes no arguments because initData reads the contact from the hosting activity's intent
     * extras, not from fragment arguments.
     */
    public static FriendDetailFragment newInstance() {
        FriendDetailFragment fragment = new FriendDetailFragment();
        return fragment;
    }

    @Override
    public int getLayoutID() {
        return R.layout.me_fragment_frienddetail;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the receiver is held only while the
        // fragment is visible and is never registered twice.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("FriendDetailFragmentRequestAction");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
    }

    @Override
    public void initData() {
        Context context = getContext();
        if (context instanceof ContentActivity) {
            activity = (ContentActivity) context;
        }
        // Precondition: the intent extras must carry a "userEntity" parcelable, or this line
        // throws; its group name is shown before any lookup returns.
        userEntity = activity.getIntent().getExtras().getParcelable("userEntity");
        groupName = userEntity.getGroupName();
        groupNameView.setText(groupName);
        String account = userEntity.getUserNO();
        // Results arrive later through showUserEntity or showVCardInfo, plus showUserInfo, not
        // through a return value.
        presenter.loadUserData(account);
    }

    @Override
    public void initView(View rootView) {
        // Lowercased here; isCurrentUser also ignores case, and the add-friend handler compares
        // against this lowercase form.
        currentUsername = PreferencesUtils.getStringPref(GlobalesAppUtil.appContext, "username").toLowerCase();
        remarksView = rootView.findViewById(R.id.fragment_frienddetail_remarks_content);
        recommendLayout = rootView.findViewById(R.id.fragment_frienddetail_recommend);
        // The recommend row only shows the function_develop_tip message in a cancelable dialog
        // with one confirm button.
        recommendLayout.setOnClickListener(v -> new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.function_develop_tip))
                .setCancelable(true)
                .setNeutralButton(getString(R.string.confirm), (dialog, which) -> {
                    dialog.dismiss();
                }).show());
        groupNameView = rootView.findViewById(R.id.fragment_frienddetail_groupName);
        groupLayout = rootView.findViewById(R.id.fragment_frienddetail_group);
        groupLayout.setOnClickListener(v -> {
            Bundle bundleRequest = new Bundle();
            bundleRequest.putString("userName", userEntity.getUserNick());
            bundleRequest.putString("groupName", groupName);
            bundleRequest.putString("userNo", userEntity.getUserNO());
            // Opens the group editor with request code 1001, passing the nick, the current group
            // and the account.
            ARouterUtils.navigateForResultWithBundle(activity, "/contact/modifyGroup", bundleRequest, 1001);
        });
        headImageView = rootView.findViewById(R.id.fragment_frienddetail_headimg);
        usernameView = rootView.findViewById(R.id.fragment_frienddetail_username);
        accountView = rootView.findViewById(R.id.fragment_frienddetail_account);

        addFriendButton = rootView.findViewById(R.id.fragment_frienddetail_addFriend);
        addFriendButton.setOnClickListener(v -> {
            String userNO = userEntity.getUserNO();
            if (TextUtils.isEmpty(userNO)) return;
            // Strips the fixed server suffix, so "alice" followed by that suffix becomes "alice";
            // the second empty check catches an account that was only the suffix and spaces.
            userNO = userNO.replace("@openfire.main.server", "").trim();
            if (TextUtils.isEmpty(userNO)) return;
            // A request to oneself is refused with a toast before anything is routed.
            if (userNO.equals(currentUsername)){
                ToastUtil.showShortToast(getString(R.string.cannot_add_self));
                return;
            }
            // The "AddUserAction" handler reports a Boolean: true shows the invitation-sent toast,
            // false the failure toast.
            ARouterUtils.requestData("AddUserAction", userNO, (OnDataResultListener<Boolean>) value -> {
                if (value) {
                    ToastUtil.showShortToast(getString(R.string.send_invitation));
                } else {
                    ToastUtil.showShortToast(getString(R.string.send_invitation_fail));
                }
            });
        });
        sendView = rootView.findViewById(R.id.fragment_frienddetail_send);
        sendView.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("from", userEntity.getUserNO());
            bundle.putString("fromName", userEntity.getUserNick());
            // Opens the chat with the contact's account and nick; the navigation listener finishes
            // the hosting activity.
            ARouterUtils.navigateWithBundleAndListener(getContext(), "/news/chat", bundle,postcard->activity.finish());
        });

        remarksLayout = rootView.findViewById(R.id.fragment_frienddetail_remarks);
        remarksLayout.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("tag", "changeRemarks");
            bundle.putString("type", "friend");
            bundle.putString("nickName", userEntity.getUsername());
            bundle.putString("groupName", userEntity.getGroupName());
            bundle.putString("user", userEntity.getUserNO());
            // Opens the settings screen with request code 1000 in "changeRemarks" mode; the
            // current remark (getUsername) travels as "nickName".
            ARouterUtils.navigateForResultWithBundle(activity, "/profile/settings", bundle, 1000);
        });
        deleteView = rootView.findViewById(R.id.fragment_frienddetail_delete);
        deleteView.setOnClickListener(v -> new ZentariaAlertDialog().showAlert(activity, getString(R.string.tip), getString(R.string.confirm_del_friend), (isPositive, t) -> {
            if (isPositive) {
                // Deletion runs only on a positive answer; the result comes back through
                // onDeleteSuccess.
                presenter.deleteFriend(userEntity.getUserNO());
            }
        }));


        phoneView = rootView.findViewById(R.id.fragment_frienddetail_phone);
        mailView = rootView.findViewById(R.id.fragment_frienddetail_mail);
        departView = rootView.findViewById(R.id.fragment_frienddetail_depart);
    }

    @Override
    public FriendDetailPresenter createPresenter() {
        return new FriendDetailPresenter();
    }

    @Override
    public void showUserEntity(UserEntityInfo userEntity) {
        // The presenter may call this off the main thread, so the update is posted to the
        // activity's UI thread; if the context is not a ContentActivity, nothing is shown.
        Context context = getContext();
        if (context instanceof ContentActivity){
            ((ContentActivity) context).runOnUiThread(()->{
                // The loaded entity replaces the one from the intent, so the isFromChatAdapter
                // flag from the intent is copied across first.
                int isFromChatAdapter = this.userEntity.getIsFromChatAdapter();
                this.userEntity = userEntity;
                this.userEntity.setIsFromChatAdapter(isFromChatAdapter);
                String userNo = this.userEntity.getUserNO();
                // The avatar is keyed by the part before "@", so "bob@host" loads the avatar for
                // "bob".
                String[] temps=userNo.split("@");
                ImageUtils.loadAvatar(getContext(), temps[0], headImageView, R.mipmap.head_default);
                usernameView.setText(this.userEntity.getUserNick());
                String name = usernameView.getText().toString();
                // A nickname containing the jui_config text is shown as the jui_config_name label
                // instead.
                if (name.contains(getString(R.string.jui_config))) {
                    usernameView.setText(getString(R.string.jui_config_name));
                }
                userNo = this.userEntity.getUserNO();
                String realNo = presenter.formatAccount(userNo);
                accountView.setText(getString(R.string.account_template, realNo));

                // On the user's own profile every action row and button is hidden.
                if (isCurrentUser(userNo)) {//自己
                    sendView.setVisibility(View.GONE);
                    deleteView.setVisibility(View.GONE);
                    groupLayout.setVisibility(View.GONE);
                    recommendLayout.setVisibility(View.GONE);
                    remarksLayout.setVisibility(View.GONE);
                    addFriendButton.setVisibility(View.GONE);
                } else {
                    sendView.setVisibility(View.VISIBLE);
                    deleteView.setVisibility(View.VISIBLE);
                    // Accounts containing the jui_config text keep chat and delete but lose the
                    // group, remarks and recommend rows.
                    if (!userNo.contains(getString(R.string.jui_config))) {
                        recommendLayout.setVisibility(View.VISIBLE);
                        remarksView.setText(this.userEntity.getUsername());
                        groupLayout.setVisibility(View.VISIBLE);
                        remarksLayout.setVisibility(View.VISIBLE);
                        groupName = this.userEntity.getGroupName();
                        groupNameView.setText(groupName);
                    } else {
                        groupLayout.setVisibility(View.GONE);
                        recommendLayout.setVisibility(View.GONE);
                        remarksLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void showVCardInfo(VCardInfo vCardInfo) {
        Context context = getContext();
        if (context instanceof ContentActivity){
            ((ContentActivity) context).runOnUiThread(()->{
                addFriendButton.setVisibility(View.VISIBLE);
                usernameView.setText(userEntity.getUserNick());
                String name = usernameView.getText().toString();
                if (name.contains(getString(R.string.jui_config))) {
                    usernameView.setText(getString(R.string.jui_config_name));
                }
                String userNo =  userEntity.getUserNO();
                String realNo = presenter.formatAccount(userNo);
                accountView.setText(getString(R.string.account_template, realNo));
                // The add-friend button is hidden again for the user's own account.
                if (isCurrentUser(userNo)) {//自己
                    addFriendButton.setVisibility(View.GONE);
                }
                String[] temps = userNo.split("@");
                ImageUtils.loadAvatar(getContext(), temps[0], headImageView, R.mipmap.head_default);
            });
        }
    }

    @Override
    public void showUserInfo(UserInfo userInfo) {
        String contacts = userInfo.contacts;
        if (TextUtil.isEmpty(contacts)) {
            contacts = getString(R.string.temp_no_result);
        }
        phoneView.setText(getString(R.string.me_phone_template, contacts));

        String mail = userInfo.email;
        if (TextUtil.isEmpty(mail)) {
            mail = getString(R.string.temp_no_result);
        }
        mailView.setText(getString(R.string.me_mail_template, mail));

        String depart = userInfo.department;
        if (TextUtil.isEmpty(depart)) {
            depart = getString(R.string.temp_no_result);
        }
        departView.setText(getString(R.string.me_depart_template, depart));
    }

    @Override
    public void onDeleteSuccess() {
        // Posted through sendView so it runs on the UI thread; the result code is set before
        // finishing so the caller receives DEL_FRIEND_ACTION.
        sendView.post(()->{
            activity.setResult(ActivityResultConfig.DEL_FRIEND_ACTION.index);
            ToastUtil.showShortToast(getString(R.string.del_success));
            activity.finish();
        });
    }

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle == null) return;
            // "userName" is checked first, so a bundle with both keys updates only the remarks; a
            // bundle with neither key changes nothing.
            if(bundle.containsKey("userName")){
                String remarks = bundle.getString("userName");
                userEntity.setUsername(remarks);
                remarksView.setText(remarks);
            }else if (bundle.containsKey("groupName")) {
                groupName = bundle.getString("groupName");
                userEntity.setGroupName(groupName);
                groupNameView.setText(groupName);
            }
        }
    };

    /**
     * Compares the id parts before "@", so a full "id@server" account matches the bare stored
     * username and the reverse.
     */
    public final boolean isCurrentUser(String account){
        // For example "Bob@host" and a stored "bob" both reduce to "bob" and match.
        return account.split("@")[0].trim().equalsIgnoreCase(currentUsername.split("@")[0].trim());
    }

}
