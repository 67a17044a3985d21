/*
 * Builds the settings screen. Each row's click handler either opens another page or hands the work
 * to SettingsPresenter through logout, clearCache or clearChatCache. Two switches read their
 * starting state from string preferences and write "true" or "false" back on every toggle. The
 * version label shows the installed version name. The SettingsView version and download callbacks
 * have empty bodies here, so the screen shows nothing when the presenter calls them.
 */
package com.zentaria.appprofile.settings;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zentaria.appprofile.R;
import com.zentaria.baselib.AppUtils;
import com.zentaria.baselib.SPUtils;
import com.zentaria.baselib.permission.ZentariaAlertDialog;
import com.zentaria.business.mvp.ZentariaFragment;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.common.utils.CommonUtil;
import com.zentaria.common.utils.ToastUtil;
import com.zentaria.common.views.pop.PopupWindowUtils;
import com.zentaria.http.bean.VersionBean;

public class SettingsFragment extends ZentariaFragment<SettingsView, SettingsPresenter> implements SettingsView {


    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void initView(View view) {
        Context mContext = getContext();
        View clParent = view.findViewById(R.id.fragment_set_parent);
        // The presenter runs first, so the logout broadcast and the isLogin flag are written
        // before the login page opens in a new task.
        view.findViewById(R.id.fragment_set_logout).setOnClickListener(v -> {
            //清除 登录状态

            presenter.logout();
            ARouterUtils.navigateInNewTask(mContext, "/login/index");
        });
        view.findViewById(R.id.fragment_set3).setOnClickListener(v -> {
            ZentariaAlertDialog alertDialog = new ZentariaAlertDialog();
            // The cache is cleared only when the dialog reports confirm as true; cancelling does
            // nothing.
            alertDialog.showAlert(mContext, getString(R.string.del_all_files), getString(R.string.del_cache_tip), (confirm, edit) -> {
                if (confirm) {
                    //删除缓存
                    presenter.clearCache();
                    // clearCache only queues the deletion on a background executor, so this toast
                    // appears before the files are actually gone.
                    ToastUtil.showShortToast(getString(R.string.already_del));
                }
            });
        });

        // Opens a popup with three choices: cancel, open the news page, or clear all chat records
        // at once.
        view.findViewById(R.id.fragment_set2).setOnClickListener(v -> {
            //清空记录
            PopupWindowUtils pop = new PopupWindowUtils(mContext);
            View clContent = View.inflate(mContext, R.layout.common_pop_clear, null);
            //清空聊天记录
            LinearLayout llClearRecord = clContent.findViewById(R.id.pop_clear_record);
            //清空选中事务
            TextView clearSelect = clContent.findViewById(R.id.pop_clear_select);
            clContent.findViewById(R.id.pop_clear_cancle).setOnClickListener(v1 -> pop.dismiss());
            clearSelect.setOnClickListener(v12 -> {
                pop.dismiss();
                ARouterUtils.navigate(mContext, "/profile/news");
            });
            // Chat clearing goes to the presenter; the popup closes and the toast shows as soon as
            // the request is sent.
            llClearRecord.setOnClickListener(v13 -> {
                    //清空聊天记录
                    presenter.clearChatCache();
                    pop.dismiss();
                    ToastUtil.showShortToast(getString(R.string.already_clear));
            });
            pop.setContentView(clContent);
            // The popup is anchored to the screen root clParent and pinned to the bottom centre
            // with no offset.
            pop.showAtLocation(clParent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        });
        view.findViewById(R.id.fragment_set4).setOnClickListener(v -> {//字体大小
            ARouterUtils.navigate(mContext, "/profile/textSize");
        });
        TextView clVersion = view.findViewById(R.id.fragment_set_version);
        clVersion.setText(CommonUtil.getVersionName(mContext));

        Switch tbEmoji = view.findViewById(R.id.fragment_set_xiaohui);
        // This switch is the inverse of its key: a stored "true", which is also the default when
        // the key is unset, leaves it unchecked, and checking it stores "false".
        if (SPUtils.getInstance(AppUtils.getApp()).getString("XIAOHUISHOW", "true").equals("true")) {
            tbEmoji.setChecked(false);
        } else {
            tbEmoji.setChecked(true);
        }
        // The listener is attached after setChecked, so setting the starting state above does not
        // write back to preferences.
        tbEmoji.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                SPUtils.getInstance(AppUtils.getApp()).putString("XIAOHUISHOW", "false");
            } else {
                SPUtils.getInstance(AppUtils.getApp()).putString("XIAOHUISHOW", "true");
            }
        });

        Switch tbNotify = view.findViewById(R.id.fragmentNotification);
        // Unlike the switch above, this one maps directly: "true" or unset means checked, and each
        // toggle stores the new checked state as a string.
        if(SPUtils.getInstance(AppUtils.getApp()).getString("XIAOHUINOTIFYSHOW", "true").equals("true")){
            tbNotify.setChecked(true);
        }
        else{
            tbNotify.setChecked(false);
        }

        tbNotify.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if(isChecked){
                    SPUtils.getInstance(AppUtils.getApp()).putString("XIAOHUINOTIFYSHOW", "true");
                }
                else{
                    SPUtils.getInstance(AppUtils.getApp()).putString("XIAOHUINOTIFYSHOW", "false");
                }
        });
    }

    @Override
    public void initData() {

    }


    @Override
    public int getLayoutID() {
        return R.layout.me_fragment_set;
    }

    @Override
    public String getTitleName() {
        return getString(R.string.setting);
    }


    @Override
    public void showNewVersion(VersionBean versionBean) {

    }

    @Override
    public void showLatestVersion() {

    }

    @Override
    public void showDownloading() {

    }

    @Override
    public SettingsPresenter createPresenter() {
        return new SettingsPresenter();
    }


}
