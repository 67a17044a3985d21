/*
 * Shows the signed-in user's profile and sends each editable row to another page. initData reads
 * the account name, lowercases it and requests that user's info. It caches the first result in
 * preferences under keys built from the account and also writes it to the views. onResume reloads
 * the avatar, the display name and the cached fields from the same keys, so values can appear from
 * the cache before or without a network reply. The phone and mail rows send their current text to
 * the settings page as the starting value.
 */
package com.zentaria.appprofile.userInfo;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaria.appprofile.R;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.business.mvp.ZentariaFragment;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.common.utils.TextUtil;
import com.zentaria.common.utils.image.ImageUtils;
import com.zentaria.http.ZentariaHttpClient;
import com.zentaria.http.bean.UserInfo;
import com.zentaria.http.interfaces.OnAppResultListener;

import java.util.List;

public class UserInfoFragment extends ZentariaFragment<UserInfoView, UserInfoPresenter> implements UserInfoView {

    //头像
    public ImageView headImage;
    //用户名
    public TextView nickNameText;
    //部门
    public TextView departText;
    //电话
    public TextView phoneText;
    //邮箱

    public TextView mailText;
    //昵称
    public String userName;
    //账号
    public String userAccount;


    @Override
    public UserInfoPresenter createPresenter() {
        return new UserInfoPresenter();
    }


    public static UserInfoFragment newInstance() {
        return new UserInfoFragment();
    }

    @Override
    public void initView(View view) {
        headImage = view.findViewById(R.id.fragmentUserInfoHeadImageView);

        nickNameText = view.findViewById(R.id.fragmentUserInfoNickNameTextView);

        departText = view.findViewById(R.id.fragmentUserDepartTextView);

        phoneText = view.findViewById(R.id.fragmentUserPhoneTextView);

        mailText = view.findViewById(R.id.fragmentUserMailTextView);

        //二维码名片
        View llCode = view.findViewById(R.id.fragmentUserInfoQRCodeLayout);
        llCode.setOnClickListener(v -> {
            //二维码名片
            Bundle bundle = new Bundle();
            // Uses the same route as the phone and mail rows below; the three are told apart by
            // the "tag" value and, for those two, by a "type" extra.
            bundle.putString("tag", "qrCode");
            ARouterUtils.navigateWithBundle(getContext(), "/profile/settings", bundle);
        });

        //昵称
        View llNickName = view.findViewById(R.id.fragmentUserInfoNickNameLayout);
        llNickName.setOnClickListener(v -> {
            //目前不可更改昵称
        });
        //头像
        View llHead = view.findViewById(R.id.fragmentUserInfoHeadLayout);
        llHead.setOnClickListener(v -> {
            //头像
            ARouterUtils.navigate(getContext(), "/profile/changeHead");
        });
        //电话
        View llPhone = view.findViewById(R.id.fragmentUserInfoPhoneLayout);
        llPhone.setOnClickListener(v -> {
            //电话
            Bundle bundle = new Bundle();
            bundle.putString("tag", "changeRemarks");
            bundle.putString("type", "phone");
            // Sends whatever the field shows now, cached or fetched, as the value to edit; the
            // extra's key matches the "type" value.
            bundle.putString("phone", phoneText.getText().toString());
            ARouterUtils.navigateWithBundle(getContext(), "/profile/settings", bundle);
        });
        //邮件
        View llMail = view.findViewById(R.id.fragmentUserInfoMailLayout);
        llMail.setOnClickListener(v -> {
            //邮件
            Bundle bundle = new Bundle();
            bundle.putString("tag", "changeRemarks");
            bundle.putString("type", "mail");
            bundle.putString("mail", mailText.getText().toString());
            ARouterUtils.navigateWithBundle(getContext(), "/profile/settings", bundle);
        });
    }

    @Override
    public int getLayoutID() {
        return R.layout.me_fragment_userinfo;
    }

    @Override
    public void onResume() {
        super.onResume();
        Context context = getContext();
        // The avatar is reloaded on every resume, keyed by userAccount, with head_default as the
        // default image.
        ImageUtils.loadUserProfile(context, userAccount, headImage, R.mipmap.head_default);
        // "userName" is a separate key from the "username" account key read in initData, because
        // preference keys are case-sensitive; this one holds the display name.
        userName = PreferencesUtils.getStringPref(context, "userName");
        nickNameText.setText(userName);
        //根据userAccount 获取信息
        String email = PreferencesUtils.getStringPref(context, "userName:" + userAccount + ":email");
        if(!TextUtil.isEmpty(email))
            mailText.setText(email);
        String department = PreferencesUtils.getStringPref(context, "userName:" + userAccount + ":department");
        if(!TextUtil.isEmpty(department))
            departText.setText(department);
        String contactNumber = PreferencesUtils.getStringPref(context, "userName:" + userAccount + ":contacts");
        if(!TextUtil.isEmpty(contactNumber))
            phoneText.setText(contactNumber);
    }

    @Override
    public void initData() {

        Context context = getContext();
        // Lowercasing makes "AB12" and "ab12" share one set of cache keys and one request.
        userAccount = PreferencesUtils.getStringPref(context, "username").toLowerCase();

        //根据用户账号查询用户信息
        ZentariaHttpClient.getInstance().getAppClient().getUserInfo(userAccount, new OnAppResultListener<List<UserInfo>>() {
            @Override
            public void onSuccess(List<UserInfo> data) {
                // Only the first user in the list is used; a null or empty list leaves both the
                // cache and the views unchanged.
                if(data != null && data.size() > 0){
                    UserInfo userInfo = data.get(0);
                    // Results are cached first so the next onResume shows them without waiting;
                    // unlike onResume, empty values here also overwrite the fields.
                    PreferencesUtils.putStringPref(context, "userName:"+userAccount+":email", userInfo.email);
                    PreferencesUtils.putStringPref(context, "userName:"+userAccount+":department", userInfo.department);
                    PreferencesUtils.putStringPref(context, "userName:"+userAccount+":contacts", userInfo.contacts);
                    mailText.setText(userInfo.email);
                    departText.setText(userInfo.department);
                    phoneText.setText(userInfo.contacts);
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }
}
