/*
 * Login screen in the fragment/presenter pattern. initView binds the views and wires the login
 * button to the presenter, the saved-login link to the host activity, and the eye icon to the
 * password masking. initData shows the saved-login link only when a "username" preference exists.
 * On success the presenter calls onLoginSuccess, which blanks two cached profile values and opens
 * the chat main route.
 */
package com.zentaria.applogin.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaria.applogin.LoginActivity;
import com.zentaria.applogin.LoginPresenter;
import com.zentaria.applogin.LoginView;
import com.zentaria.applogin.R;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.business.mvp.ZentariaFragment;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.common.utils.KeyBoardUtils;
import com.zentaria.http.bean.PolicyBean;
import com.zentaria.http.bean.VersionBean;

/**
 * Login form for any account: account and password are both typed.
 */
public class LoginFragment extends ZentariaFragment<LoginView, LoginPresenter> implements LoginView {

    /**
     * Assigned in initView and null before it; hideKeyboard and the click handlers rely on that
     * order.
     */
    public EditText accountEditText;
    public EditText passwordEditText;
    public Button loginButton;
    public TextView savedLoginTextView;

    @Override
    public int getLayoutID() {
        return R.layout.login_fragment;
    }

    @Override
    public void onDestroyView() {
        // Runs before the base teardown, while both edit texts still exist.
        hideKeyboard();
        super.onDestroyView();
    }

    @Override
    public void initData() {
        // the way back to the saved account exists only when one is saved
        String account = PreferencesUtils.getStringPref(getContext(), "username");
        // getStringPref returns "" for a missing key, so a never-saved account hides the link just
        // as an empty one does.
        savedLoginTextView.setVisibility(TextUtils.isEmpty(account) ? View.GONE : View.VISIBLE);
    }

    public void hideKeyboard() {
        // Both fields are cleared because focus may be on either one.
        KeyBoardUtils.hideKeyboard(accountEditText, getContext());
        KeyBoardUtils.hideKeyboard(passwordEditText, getContext());
    }

    @Override
    public void initView(View rootView) {
        // Captured once here and reused by the later click lambdas.
        Context context = getContext();
        accountEditText = rootView.findViewById(R.id.loginAccount);
        passwordEditText = rootView.findViewById(R.id.loginPassword);
        loginButton = rootView.findViewById(R.id.loginButtonLogin);
        savedLoginTextView = rootView.findViewById(R.id.loginSavedLogin);
        // The account is trimmed but the password is sent exactly as typed, so spaces around the
        // password are kept.
        loginButton.setOnClickListener(v -> getPresenter().login(accountEditText.getText().toString().trim(), passwordEditText.getText().toString()));
        savedLoginTextView.setOnClickListener(v -> {
            // Only a LoginActivity host can switch forms; under any other host the click does
            // nothing.
            if (context instanceof LoginActivity) {
                ((LoginActivity) context).switchFragment(false);
            }
        });
        ImageView passwordImageView = rootView.findViewById(R.id.loginPasswordImageView);
        // The tag stores the toggle: "0" means masked, "1" means shown, and each click flips it
        // and swaps the icon.
        passwordImageView.setTag("0");
        passwordImageView.setOnClickListener(view -> {
            if ("0".equals(passwordImageView.getTag().toString())) {
                passwordImageView.setTag("1");
                passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                passwordImageView.setBackgroundResource(R.mipmap.pass_show);
            } else {
                passwordImageView.setTag("0");
                passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordImageView.setBackgroundResource(R.mipmap.pass_close);
            }
            // Puts the cursor back at the end of the password after the masking method is swapped.
            passwordEditText.setSelection(passwordEditText.getText().length());
        });
    }

    @Override
    public LoginPresenter createPresenter() {
        return new LoginPresenter();
    }

    @Override
    public void onLoginSuccess(PolicyBean policyBean, String account, String password) {
        Context context = getContext();
        // Both cached profile values are set to "" rather than removed, so later reads see an
        // empty value.
        PreferencesUtils.putString(context, "headImg", "");
        PreferencesUtils.putString(context, "userName", "");
        ARouterUtils.navigateWithListener(context, "/chat/main", postcard -> {
            // The activity is finished from inside the navigation listener, and only when it is a
            // LoginActivity.
            if (context instanceof LoginActivity) {
                ((LoginActivity) context).finish();
            }
        });
    }

    @Override
    public void showUpdateNotification() {

    }

    @Override
    public void showUpdateDialog(VersionBean versionBean) {

    }
}
