/*
 * Shows the user's apps in an expandable list whose first group is a generated list of favourites,
 * built from app codes stored as a semicolon-separated string under "handleAddItem_" plus the
 * upper-cased username. The presenter loads the groups and calls showAppList, which caches them as
 * JSON and puts the favourites group first. A long press enters edit mode and copies the saved
 * codes into a "handleAddItem_cache" working copy. Taps edit that copy and showCommonApps redraws
 * it; the left toolbar discards it, the right one submits it, and onSubmitResult persists it on
 * success. Tapped apps open either as a web page with a rebuilt query string or through native
 * routing.
 */
package com.zentaria.ipebg.meet.pluginfragment.group;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.baselib.SPUtils;
import com.zentaria.baselib.bean.AppInfo;
import com.zentaria.baselib.config.Constants;
import com.zentaria.baselib.permission.ZentariaAlertDialog;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.baselib.utils.json.JsonUtils;
import com.zentaria.business.listener.OnItemLoadListener;
import com.zentaria.business.mvp.ZentariaFragment;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.common.utils.TimeUtil;
import com.zentaria.common.utils.ToastUtil;
import com.zentaria.common.utils.algoithm.EncodeUtils;
import com.zentaria.http.ZentariaHttpClient;
import com.zentaria.ipebg.meet.R;
import com.zentaria.ipebg.meet.pluginfragment.ExpandPresenter;
import com.zentaria.ipebg.meet.pluginfragment.ExpandView;
import com.zentaria.ipebg.meet.pluginfragment.group.adapter.ExpandableAdapter;
import com.zentaria.ipebg.meet.pluginfragment.group.bean.ChildEntity;
import com.zentaria.ipebg.meet.pluginfragment.group.bean.ExpandableGroupEntity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * @describe 页面分组
 */

public class GroupFragment extends ZentariaFragment<ExpandView, ExpandPresenter> implements ExpandView {


    public RecyclerView recyclerView;
    public ExpandableAdapter adapter;
    public ProgressDialog progressDialog;
    public View leftToolbarView;
    public View rightToolbarView;
    /**
     * Upper-cased login name set in initData; every per-user preference key in this class ends
     * with it, so it must be set before any list or edit callback builds a key.
     */
    public String username;

    public static GroupFragment newInstance() {
        return new GroupFragment();
    }

    @Override
    public int getLayoutID() {
        return R.layout.expand_layout;
    }

    @Override
    public void initData() {
        // username is assigned before loading because showAppList and getCommonApps build their
        // preference keys from it.
        username = PreferencesUtils.getStringPref(getContext(), "username").toUpperCase();
        presenter.loadAppList(username);
    }

    @Override
    public void initView(View view) {
        View toolbarTitle = view.findViewById(R.id.toolbarTitle);
        toolbarTitle.setOnClickListener(v -> presenter.countAndUpload());
        recyclerView = view.findViewById(R.id.expandRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        leftToolbarView = view.findViewById(R.id.groupToolbarLeftView);
        // Discarding clears the working copy and redraws favourites from the last saved string,
        // which may be the "-1" marker that onSubmitResult writes for an empty save.
        leftToolbarView.setOnClickListener(v -> {
            // 恢复
            setToolbarVisible(false);
            adapter.setEditMode(false);
            PreferencesUtils.putStringPref(getContext(), "handleAddItem_cache" + username, "");
            String local = PreferencesUtils.getStringPref(getContext(), "handleAddItem_" + username);
            showCommonApps(local, false);
        });
        rightToolbarView = view.findViewById(R.id.groupToolbarRightView);
        // Saving submits the working copy; the dialog opened here is closed in onSubmitResult,
        // which leaves edit mode only on success.
        rightToolbarView.setOnClickListener(v -> {
            // 保存
            showDialog();
            String local = PreferencesUtils.getStringPref(getContext(), "handleAddItem_cache" + username);
            presenter.submitForm(0, local, username);
        });
        adapter = new ExpandableAdapter(getContext(), new ArrayList<>(), new OnItemLoadListener<AppInfo>() {
            @Override
            public void onLoadError(AppInfo bean) {
                // 添加删除到常用功能
                toggleCommonApp(bean);
            }

            @Override
            public void onLoadStart(AppInfo bean) {
                // 进入编辑状态
                if (rightToolbarView.getVisibility() == View.VISIBLE) return;
                setToolbarVisible(true);
                adapter.setEditMode(true);
                String local = PreferencesUtils.getStringPref(getContext(), "handleAddItem_" + username);
                // The saved "-1" marker for an empty list becomes an empty working copy, so new
                // codes are not appended after it.
                if ("-1".equals(local)) local = "";
                PreferencesUtils.putStringPref(getContext(), "handleAddItem_cache" + username, local);
            }

            @Override
            public void onLoadSuccess(AppInfo bean) {
                // Opening apps is suppressed while in edit mode.
                if (rightToolbarView.getVisibility() == View.VISIBLE) return;
                // 打开分组子项
                openApp(bean);
            }
        });
        // Header taps flip the tapped group between expanded and collapsed, using the adapter's
        // own per-position state.
        adapter.setOnHeaderClickListener((groupedAdapter, holder, position) -> {
            ExpandableAdapter adt = (ExpandableAdapter) groupedAdapter;
            if (adt.isExpand(position)) {
                adt.collapseGroup(position);
            } else {
                adt.expandGroup(position);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    // 添加/删除常用功能
    public final void toggleCommonApp(AppInfo bean) {
        // Rebuilds the working copy without appCode, then appends it again only when the tapped
        // bean is not a favourites entry (isCommon 0). Tapping a plain entry that is already a
        // favourite therefore moves it to the end, which the sort shows first. Example: with cache
        // "A;B;", plain B gives "A;B;", plain C gives "A;B;C;" and favourite B gives "A;". An
        // empty cache splits into one empty token, so the result then starts with ";".
        boolean click = true;
        String local = PreferencesUtils.getStringPref(getContext(), "handleAddItem_cache" + username);
        String appCode = bean.getAppCode();
        List<String> localList = Arrays.asList(local.split(";"));
        StringBuilder builder = new StringBuilder();
        // 存在就删除
        Iterator<String> iterator = localList.iterator();
        while (iterator.hasNext()) {
            String local2 = iterator.next();
            if (local2.equals(appCode)) {
                continue;
            }
            builder.append(local2).append(";");
        }
        // 删除操作则不添加
        if (bean.getIsCommon() == 0) builder.append(appCode).append(";");
        // 回显保存
        PreferencesUtils.putStringPref(getContext(), "handleAddItem_cache" + username, builder.toString());
        // Passing true marks every app with isAdd 1 while editing; the discard and save paths pass
        // false.
        showCommonApps(builder.toString(), click);
    }

    // 组装常用功能按顺序与分组
    public final void showCommonApps(String commons, boolean append) {
        // Groups are re-read from the JSON cached by showAppList rather than taken from the
        // adapter, so fresh objects get the isAdd flag and the favourites are copies made by
        // toNewAppInfo.
        List<ExpandableGroupEntity> entities2 = JsonUtils.fromJsonArray(PreferencesUtils.getStringPref(getContext(), "AppInfo_List_" + username), ExpandableGroupEntity[].class);
        List<AppInfo> commonList = new ArrayList<>();
        for (ExpandableGroupEntity entity : entities2) {
            List<ChildEntity> childEntities = entity.getChildren();
            for (ChildEntity ce : childEntities) {
                List<AppInfo> list = ce.getAppInfoList();
                for (AppInfo bean : list) {
                    if (append) {
                        bean.setIsAdd(1);
                    } else {
                        bean.setIsAdd(0);
                    }
                    String appCode = bean.getAppCode();
                    if (!TextUtils.isEmpty(appCode)) {
                        // Each code's position in the semicolon list becomes its size, which is
                        // the sort key below.
                        List<String> ZList = Arrays.asList(commons.split(";"));
                        int index = ZList.indexOf(appCode);
                        if (index != -1) {
                            AppInfo newBean = bean.toNewAppInfo();
                            newBean.setIsCommon(1);
                            newBean.setSize(index + "");
                            if (append) {
                                newBean.setIsAdd(1);
                            } else {
                                newBean.setIsAdd(0);
                            }
                            commonList.add(newBean);
                        }
                    }
                }
            }
        }
        // Sorts by descending position, so the code saved last is shown first: "A;B;C" displays C,
        // B, A. A blank size counts as -1 and goes last.
        Collections.sort(commonList, (left, right) -> {
            String all = left.getSize();
            String all2 = right.getSize();
            if (TextUtils.isEmpty(all)) all = "-1";
            if (TextUtils.isEmpty(all2)) all2 = "-1";
            int first = (int) Double.parseDouble(all);
            int second = (int) Double.parseDouble(all2);
            return second - first;
        });
        // The favourites group goes first, always expanded, holding one child with the sorted
        // list; the cached groups follow it unchanged.
        List<ExpandableGroupEntity> entities3 = new ArrayList<>();
        ExpandableGroupEntity entity = new ExpandableGroupEntity();
        entity.setTitle(getString(R.string.common_apps));
        entity.setExpanded(true);
        ArrayList<ChildEntity> entities = new ArrayList<>();
        ChildEntity childEntity = new ChildEntity();
        childEntity.setAppInfoList(commonList);
        entities.add(childEntity);
        entity.setChildren(entities);
        entities3.add(entity);
        entities3.addAll(entities2);
        adapter.setGroups(entities3);
    }

    /**
     * 显示/隐藏编辑工具栏
     */
    public final void setToolbarVisible(boolean visible) {
        // Both toolbar views change together; the right one's visibility is what the item
        // callbacks read as edit mode.
        if (visible) {
            rightToolbarView.setVisibility(View.VISIBLE);
            leftToolbarView.setVisibility(View.VISIBLE);
        } else {
            rightToolbarView.setVisibility(View.GONE);
            leftToolbarView.setVisibility(View.GONE);
        }
    }


    // 判断原生、H5
    public final void openApp(AppInfo bean) {
        String type = bean.getAppType();
        // Only the "webapp" and "native" types are handled; any other type does nothing.
        if (type.equals("webapp")) {
            String userId = username;
            // Usernames shorter than six characters get a single leading zero, so "12345" becomes
            // "012345" but "1234" only becomes "01234".
            if (userId.length() < 6) {
                userId = "0" + userId;
            }
            String key = bean.getSpoon();
            Bundle bundle2 = new Bundle();
            String url = bean.getLink().trim();
            Uri uri = Uri.parse(url);
            // prefix keeps the link up to and including "?", adding one when the link has none;
            // the query after it is rebuilt below.
            String prefix = url.contains("?") ? url.substring(0, url.indexOf("?")) + "?" : url + "?";
            Set<String> keys = uri.getQueryParameterNames();
            StringBuilder builder = new StringBuilder();
            // The rebuilt query puts UserNO, any non-empty Token from the link, the current time
            // as yyyyMMddHHmmss and userId first. It then re-appends the link's other parameters
            // URI-encoded, skipping UserNO, Time and Token so the fresh values replace them.
            builder.append("UserNO=").append(userId).append("&");
            if (keys.contains("Token")) {
                String tokenUri = uri.getQueryParameter("Token");
                if (!TextUtils.isEmpty(tokenUri)) {
                    builder.append("Token=").append(tokenUri).append("&");
                }
            }
            builder.append("Time=").append(TimeUtil.formatCurrentTime("yyyyMMddHHmmss")).append("&").append("userId=").append(userId);
            if (keys.size() > 0) {
                for (String key_uri : keys) {
                    if (!"UserNO".equals(key_uri) && !"Time".equals(key_uri) && !"Token".equals(key_uri) && !TextUtils.isEmpty(key_uri)) {
                        builder.append("&").append(key_uri).append("=").append(Uri.encode(uri.getQueryParameter(key_uri)));
                    }
                }
            }
            String all = builder.toString();
            // With a non-empty spoon key, the whole query is AES-encrypted with that key and then
            // URL-encoded, and the result replaces the plain query after the "?". If encryption
            // throws, the query becomes null.
            if (!TextUtils.isEmpty(key)) {
                try {
                    all = EncodeUtils.encryptAes(key, all);
                    // 编码失败时保留加密结果
                    try {
                        all = URLEncoder.encode(all);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    all = null;
                    e.printStackTrace();
                }
            }
            // innerNet holds a stored network type ordinal; its -1 default never equals
            // INNER_NET's ordinal, because ordinals start at zero.
            boolean neiNet = SPUtils.getInstance(getContext()).getInt("innerNet", -1) == ZentariaHttpClient.NetWorkType.INNER_NET.ordinal();
            if (prefix.contains(Constants.host("http://203.0.113.10:7070/api/"))) {
                bundle2.putString("url", prefix + all);
            } else {
                if (neiNet) {
                    if (prefix.contains(Constants.host("http://203.0.113.10:7070/api/"))) {
                        prefix = prefix.replace(Constants.host("http://203.0.113.10:7070/api/"), Constants.host("http://203.0.113.10:7070/api/"));
                    }
                } else {
                    if (prefix.contains(Constants.host("http://203.0.113.10:7070/api/"))) {
                        prefix = prefix.replace(Constants.host("http://203.0.113.10:7070/api/"), Constants.host("http://203.0.113.10:7070/api/"));
                    }
                }
                bundle2.putString("url", prefix + all);
            }
            // The web route receives the final URL and the app's name.
            bundle2.putString("name", bean.getName());
            ARouterUtils.navigateWithBundle(getContext(), "/chat/web", bundle2);

        } else if (type.equals("native")) {
            openNativeApp(bean);
        }
    }

    /**
     * Two package names open in-app routes, the first adding a roomMeeting tag to the settings
     * route; every other package is handed to the presenter.
     */
    public final void openNativeApp(AppInfo bean) {
        String packageName = bean.getPeckage();
        if (packageName.equals("com.zentaria.meeting")) {
            Bundle bundle = new Bundle();
            bundle.putString("tag", "roomMeeting");
            ARouterUtils.navigateWithBundle(getContext(), "/profile/settings", bundle);
        } else if (packageName.equals("com.ipebg.location")) {
            ARouterUtils.navigate(getContext(), "/chat/location");
        } else {
            presenter.openApp(bean);
        }
    }

    @NotNull
    @Override
    public ExpandPresenter createPresenter() {
        return new ExpandPresenter();
    }

    @Override
    public void showAppList(List<ExpandableGroupEntity> entities, boolean isLocal) {
        // Only server results are cached: the whole list as JSON for showCommonApps and
        // getCommonApps, and each app's JSON under its package name. Local results skip these
        // writes.
        if (!isLocal) {
            String data = JsonUtils.toJson2(entities);
            PreferencesUtils.putStringPref(getContext(), "AppInfo_List_" + username, data);
            for (ExpandableGroupEntity entity : entities) {
                List<ChildEntity> childEntities = entity.getChildren();
                for (ChildEntity childEntity : childEntities) {
                    List<AppInfo> list = childEntity.getAppInfoList();
                    for (AppInfo app : list) {
                        PreferencesUtils.putStringPref(getContext(), "AppInfo_" + app.getPeckage(), app.toJson());
                    }
                }
            }
        }
        // The favourites group is built from the saved list, not the working copy, so a reload
        // during editing shows the saved state.
        List<ExpandableGroupEntity> entities3 = new ArrayList<>();
        ExpandableGroupEntity entity = new ExpandableGroupEntity();
        entity.setTitle(getString(R.string.common_apps));
        entity.setExpanded(true);
        ArrayList<ChildEntity> entities2 = new ArrayList<>();
        ChildEntity childEntity = new ChildEntity();
        childEntity.setAppInfoList(getCommonApps());
        entities2.add(childEntity);
        entity.setChildren(entities2);
        entities3.add(entity);
        entities3.addAll(entities);
        adapter.setGroups(entities3);
    }

    /**
     * Matches the saved codes against a fresh parse of the cached JSON and marks each match with
     * its position as size, isAdd 0 and isCommon 1. Unlike showCommonApps, it changes the parsed
     * objects instead of copying them and skips groups with no children. The ordering is the same
     * descending position.
     */
    public final List<AppInfo> getCommonApps() {
        String local = PreferencesUtils.getStringPref(getContext(), "handleAddItem_" + username);
        List<ExpandableGroupEntity> entities2 = JsonUtils.fromJsonArray(PreferencesUtils.getStringPref(getContext(), "AppInfo_List_" + username), ExpandableGroupEntity[].class);
        List<AppInfo> commonList = new ArrayList<>();
        for (ExpandableGroupEntity entity : entities2) {
            List<ChildEntity> childEntities = entity.getChildren();
            if (childEntities == null) continue;
            for (ChildEntity ce : childEntities) {
                List<AppInfo> list = ce.getAppInfoList();
                for (AppInfo bean : list) {
                    String appCode = bean.getAppCode();
                    if (!TextUtils.isEmpty(appCode)) {
                        List<String> ZList = Arrays.asList(local.split(";"));
                        int index = ZList.indexOf(appCode);
                        if (index != -1) {
                            bean.setSize(index + "");
                            bean.setIsAdd(0);
                            bean.setIsCommon(1);
                            commonList.add(bean);
                        }
                    }
                }
            }
        }
        // -1 顺序 0 相等 1 逆序
        Collections.sort(commonList, (left, right) -> {
            String all = left.getSize();
            String all2 = right.getSize();
            if (TextUtils.isEmpty(all)) all = "-1";
            if (TextUtils.isEmpty(all2)) all2 = "-1";
            int first = (int) Double.parseDouble(all);
            int second = (int) Double.parseDouble(all2);
            return second - first;
        });
        return commonList;
    }

    @Override
    public void dismissDownloadDialog() {
        // Nulling the field makes repeated calls harmless and lets showDownloadDialog start from a
        // clean state.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void showDownloadDialog() {
        // Any earlier dialog is closed first, so only one is open and the field always points to
        // it.
        dismissDownloadDialog();
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(getString(R.string.downloading));
        progressDialog.setMessage(getString(R.string.waiting));
        progressDialog.setProgress(0);
        progressDialog.show();
    }

    @Override
    public void showNeedDownload(AppInfo bean) {
        // 提示应用未安装
        new ZentariaAlertDialog()
                .showAlert(getContext(), getString(R.string.tip), getString(R.string.not_app_install),
                        (isPostive, editText) -> {
                            // Only the positive button continues, by asking the presenter to check
                            // and install the same bean.
                            if (isPostive)
                                presenter.checkAndInstall(bean);
                        });
    }

    @Override
    public void updateDownloadProgress(int progress, int max) {
        // Requires showDownloadDialog to have run, since progressDialog is null before it and
        // after dismissal.
        progressDialog.setMax(max);
        progressDialog.setProgress(progress);
    }

    @Override
    public void onSubmitResult(boolean success, int reasonCode) {
        // Closes the dialog opened by the save button, whatever the outcome.
        dismissDialog();
        if (success) {
            ToastUtil.showShortToast(getString(R.string.save_success));
            // 重置编辑状态
            setToolbarVisible(false);
            adapter.setEditMode(false);
            String local = PreferencesUtils.getStringPref(getContext(), "handleAddItem_cache" + username);
            // An empty result is stored as "-1", which onLoadStart turns back into an empty
            // working copy.
            if (TextUtils.isEmpty(local)) local = "-1";
            PreferencesUtils.putStringPref(getContext(), "handleAddItem_" + username, local);
            showCommonApps(local, false);
        } else {
            // On failure, edit mode and the working copy are kept, so the user can save again.
            ToastUtil.showShortToast(getString(R.string.save_fail));
        }
    }
}
