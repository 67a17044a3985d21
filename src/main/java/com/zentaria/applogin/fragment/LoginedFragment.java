/*
 * Signs in again an account whose username is kept in preferences under "username". initData shows
 * that name in upper case with its avatar and opens the keyboard on the password field. The login
 * button passes the displayed account text and the typed password to LoginPresenter. On success
 * the presenter calls onLoginSuccess, which blanks two preference keys, routes to the chat main
 * screen and finishes the host LoginActivity from the navigation callback.
 */
package com.zentaria.applogin.fragment;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.zentaria.common.utils.CommonUtil;
import com.zentaria.common.utils.KeyBoardUtils;
import com.zentaria.common.utils.image.ImageUtils;
import com.zentaria.http.bean.PolicyBean;
import com.zentaria.http.bean.VersionBean;

public class LoginedFragment extends ZentariaFragment<LoginView, LoginPresenter> implements LoginView {

    public ImageView headImageView;
    public TextView accountTextView;
    public EditText passwordEditText;
    public Button loginButton;

    @Override
    public int getLayoutID() {
        return R.layout.login_fragment_logined;
    }

    @Override
    public void onDestroyView() {
        // Closes the keyboard before super.onDestroyView(), while the password field is still part
        // of the view tree.
        KeyBoardUtils.closeKeyboard(passwordEditText, getContext());
        super.onDestroyView();
    }

    @Override
    public void initData() {
        String account = PreferencesUtils.getString(getContext(), "username");
        if (!TextUtils.isEmpty(account)) {
            // An empty or missing stored name leaves the text view as the layout set it.
            accountTextView.setText(account.toUpperCase());
        }
        // Runs even when the account is empty, so the avatar loader also gets the empty value and
        // the default head image.
        ImageUtils.loadHeadImage(getContext(), account, headImageView, R.mipmap.head_default);
        KeyBoardUtils.openKeyboard(passwordEditText, getContext());
    }

    public void hideKeyboard() {
        KeyBoardUtils.closeKeyboard(passwordEditText, getContext());
    }

    @Override
    public void initView(View rootView) {

        Context context = getContext();
        headImageView = rootView.findViewById(R.id.loginHeadImageView);

        accountTextView = rootView.findViewById(R.id.loginAccountTextView);
        passwordEditText = rootView.findViewById(R.id.login2Password);
        loginButton = rootView.findViewById(R.id.login2ButtonLogin);
        // The account sent is the on-screen text, which initData upper-cased, not the raw stored
        // value. No emptiness check happens here.
        loginButton.setOnClickListener(v -> getPresenter().login(accountTextView.getText().toString(), passwordEditText.getText().toString()));
        rootView.findViewById(R.id.login2OtherLogin).setOnClickListener(v -> {
            // Switching screens only works when the hosting context is LoginActivity. Otherwise
            // the tap does nothing.
            if (context instanceof LoginActivity) {
                ((LoginActivity) context).switchFragment(true);
            }
        });
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only the button's alpha changes, to 1 with text and 0.5 without. Clicks still
                // reach the listener at either alpha.
                if (!TextUtils.isEmpty(passwordEditText.getText().toString())) {
                    loginButton.setAlpha(1f);
                } else {
                    loginButton.setAlpha(0.5f);
                }
            }
        });
        ImageView passwordImageView = rootView.findViewById(R.id.login2PasswordImageView);
        // The tag records the visibility state: "0" means the password is masked, "1" means it is
        // shown. Each tap flips it along with the transformation and icon.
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
            // Changing the transformation method moves the cursor, so it is put back at the end of
            // the current text.
            passwordEditText.setSelection(passwordEditText.getText().length());
        });
        headImageView.setOnClickListener(view -> presenter.countTick());
        // 版本號
        TextView versionedTextView = rootView.findViewById(R.id.versionedTextView);
        // The label is "V" plus the app's version name, so a version name of 2.3.1 shows as
        // "V2.3.1".
        versionedTextView.setText("V" + CommonUtil.getVersionName(context));
    }

    @Override
    public LoginPresenter createPresenter() {
        return new LoginPresenter();
    }

    @Override
    public void onLoginSuccess(PolicyBean policyBean, String account, String password) {
        Context context = getContext();
        // Both keys are overwritten with empty strings before leaving. These keys are "headImg"
        // and "userName", not the "username" key read in initData.
        PreferencesUtils.putString(context, "headImg", "");
        PreferencesUtils.putString(context, "userName", "");
        // The login activity is finished only from the navigation callback, and only when the
        // context is a LoginActivity.
        ARouterUtils.navigateWithListener(context, "/chat/main", postcard -> {
            if (context instanceof LoginActivity) {
                ((LoginActivity) context).finish();
            }
        });
    }

    /**
     * Update prompts are not handled on this screen; both update callbacks are empty.
     */
    @Override
    public void showUpdateNotification() {

    }

    @Override
    public void showUpdateDialog(VersionBean versionBean) {

    }

}
