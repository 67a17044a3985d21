/*
 * Profile tab that shows the stored account's avatar, name and account line, and opens the
 * settings, about and user-info screens. Each button sends ContentActivity a different tag on the
 * /profile/settings route. refreshUserInfo first fills the header from preferences, then from the
 * result of the LoadUserInfoAction request. It caches the returned nickname as the fallback for
 * later requests that return no data.
 */
package com.zentaria.appprofile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.business.bean.UserEntityInfo;
import com.zentaria.business.listener.OnDataResultListener;
import com.zentaria.business.mvp.ZentariaFragment;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.common.utils.image.ImageUtils;

public class MeFragment extends ZentariaFragment<MeView, MePresenter> implements MeView {
    public static MeFragment newInstance() {
        MeFragment fragment = new MeFragment();
        return fragment;
    }

    /**
     * Assigned in initView; refreshUserInfo treats a null accountView as a sign that the views are
     * not bound yet.
     */
    public ImageView avatarView;
    public TextView nameView;
    public TextView accountView;

    @Override
    public void initView(View root) {
        avatarView = root.findViewById(R.id.pic);
        nameView = root.findViewById(R.id.name);
        accountView = root.findViewById(R.id.tv_juhuiacount);
        root.findViewById(R.id.fragment_me_set).setOnClickListener(jumpToSettings);
        root.findViewById(R.id.fragment_me_about).setOnClickListener(aboutMeListener);
        root.findViewById(R.id.fragment_me_user).setOnClickListener(userInfoListener);
    }

    /**
     * The three listeners differ only in their tag: set, aboutMe and userInfo. ContentActivity
     * maps these to SettingsFragment, AboutMeFragment and UserInfoFragment.
     */
    private View.OnClickListener jumpToSettings = v -> {
        final Bundle bundle = new Bundle();
        bundle.putString("tag", "set");
        ARouterUtils.navigateWithBundle(getContext(),
                "/profile/settings", bundle);
    };

    private View.OnClickListener aboutMeListener = v -> {
        final Bundle bundle = new Bundle();
        bundle.putString("tag", "aboutMe");
        ARouterUtils.navigateWithBundle(getContext(),
                "/profile/settings", bundle);
    };

    private View.OnClickListener userInfoListener = v -> {
        final Bundle bundle = new Bundle();
        bundle.putString("tag", "userInfo");
        ARouterUtils.navigateWithBundle(getContext(),
                "/profile/settings", bundle);
    };

    @Override
    public int getLayoutID() {
        return R.layout.me_layout;
    }

    @Override
    public void initData() {
        refreshUserInfo();
    }

    public void refreshUserInfo() {
        try {
            // Returns early when called before initView has bound the views.
            if (accountView == null) {
                return;
            }
            // The stored account is lower-cased once and reused for the avatar key and the account
            // line; for example, "Abc" becomes "abc".
            final String accountFinal = PreferencesUtils.getStringPref(getContext(), "username")
                    .toLowerCase();
            ImageUtils.loadUserAvatar(getContext(), accountFinal, avatarView, R.mipmap.head_default);
            ARouterUtils.requestData("LoadUserInfoAction", null,(OnDataResultListener<UserEntityInfo>) data -> {
                Context context = getContext();
                // The result may arrive off the main thread; it is dropped if the fragment is no
                // longer attached to an activity, then or when it reaches the UI thread.
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(() -> {
                        if (!isAdded()) return;
                        // With no data, the account line stays lower case and the name falls back
                        // to the cached nickname or, if there is none, the upper-cased account,
                        // such as "ABC". With data, the account is upper-cased and the nickname is
                        // both shown and cached.
                        if (data == null) {
                            final String userName = PreferencesUtils.getStringPref(context, "userName");
                            accountView.setText(getString(R.string.account_template
                                    , accountFinal));
                            if (TextUtils.isEmpty(userName)) {
                                nameView.setText(accountFinal.toUpperCase());
                            } else {
                                nameView.setText(userName);
                            }
                        } else {
                            accountView.setText(getString(R.string.account_template
                                    , accountFinal.toUpperCase()));
                            nameView.setText(data.getUserNick());
                            PreferencesUtils.putStringPref(context, "userName",
                                    data.getUserNick());
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Any exception while starting the refresh is printed, and the views keep what they
            // showed before.
            e.printStackTrace();
        }
    }

    @Override
    public MePresenter createPresenter() {
        return new MePresenter();
    }
}
