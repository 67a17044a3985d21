/*
 * Shows a grouped catalog of apps and gets the chosen app running. loadAppList shows a cached list
 * first and then fetches the list from the server, turning the reply into groups of rows through
 * parseGroups and parseAppList. Opening starts at openApp, which launches by explicit component
 * and on failure falls back to updateOrLaunch. updateOrLaunch compares the MD5 of an APK under
 * external Download/apk with the expected one, and either installs or launches it or asks the view
 * to offer a download, which downloadApk then performs. One hard-coded package is handled as a
 * RePlugin plugin, while every other package goes through an Intent or the system installer; each
 * view call first checks that the view is still attached.
 */
package com.zentaria.ipebg.meet.pluginfragment;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.zentaria.baselib.AppUtils;
import com.zentaria.baselib.CLogUtil;
import com.zentaria.baselib.SPUtils;
import com.zentaria.baselib.bean.AppInfo;
import com.zentaria.baselib.utils.MD5Utils;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.baselib.utils.json.JsonUtils;
import com.zentaria.business.mvp.ZentariaPresenter;
import com.zentaria.common.utils.TextUtil;
import com.zentaria.common.utils.TimeUtil;
import com.zentaria.common.utils.ToastUtil;
import com.zentaria.common.utils.algoithm.AESOperatorUtil;
import com.zentaria.http.ZentariaHttpClient;
import com.zentaria.http.bean.HttpResult;
import com.zentaria.http.interfaces.OnAppResultListener;
import com.zentaria.http.utils.ErrorHandler;
import com.zentaria.ipebg.meet.R;
import com.zentaria.ipebg.meet.pluginfragment.group.bean.ChildEntity;
import com.zentaria.ipebg.meet.pluginfragment.group.bean.ExpandableGroupEntity;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpandPresenter extends ZentariaPresenter<ExpandView>{

    /**
     * Counts consecutive rapid calls to countAndUpload and is reset to 0 by any slower call. The
     * upload fires only when the count equals exactly 5, so a sixth or later rapid call uploads
     * nothing more until the count is reset.
     */
    public int pollCount = 0;

    /*
    本地安裝包的md5與應用一致則安裝或打開，否則重新下載
     */
    public void checkAndInstall(AppInfo appInfo) {
                    String downloadUrl = appInfo.getLink();
                    // The file name is everything after the last '/', so "a/b/app.apk" gives
                    // "app.apk"; with no slash, lastIndexOf returns -1 and the whole link is used.
                    int index = downloadUrl.lastIndexOf("/");
                    String fileName = downloadUrl.substring(index + 1);
                    // This is the same path that downloadApk writes to, so an earlier download is
                    // reused instead of fetched again.
                    String check = Environment.getExternalStorageDirectory() + File.separator
                            + "Download/apk" + File.separator + fileName;

                    File checkFile = new File(check);
                    if (checkFile.exists()) {
                        String checkmd5 = MD5Utils.getFileMd5(check);
                        String md5 = appInfo.getMd5();
                        // Only an exact hash match is trusted for install; any other value leads
                        // to a fresh download.
                        if (checkmd5.equals(md5)) {
                            // For the plugin package, the existing plugin is uninstalled under
                            // both its package name and its short alias before installOrLaunch
                            // installs the file again.
                            if ("com.zentaria.ipebg.gpsclock".equals(appInfo.getPeckage())){
                                RePlugin.uninstall(appInfo.getPeckage());
                                RePlugin.uninstall("gpsclock");
                            }
                            installOrLaunch(checkFile,appInfo);
                            } else {
                            downloadApk(appInfo);
                        }
                    } else {
                        downloadApk(appInfo);
                    }


    }

    /**
     * Starts the app's entry activity with the user's credentials in the extras. A failed start
     * surfaces as a thrown exception, which openApp and installOrLaunch use to choose their
     * fallback.
     */
    public final void launchApp(AppInfo appInfo) throws Exception{
        Bundle bundle = new Bundle();
        String strEncPwd = PreferencesUtils.getStringPref(mContext, "pwd");
        // If decryption yields an empty string, the stored value is passed as it is. The plugin
        // package receives the keys userName/pwd and every other package receives
        // userNO/userToken.
        String deCodePwd = AESOperatorUtil.getInstance().decryptString(strEncPwd);
        if ("com.zentaria.ipebg.gpsclock".equals(appInfo.getPeckage())){
            bundle.putString("userName", getUserName());
            CLogUtil.log("AESOperatorUtil",  "====deCodePwd===");
            if (TextUtils.isEmpty(deCodePwd)){
                bundle.putString("pwd", strEncPwd);
            }else {
                bundle.putString("pwd", deCodePwd);
            }
        }else {
            bundle.putString("userNO", getUserName());
            if (TextUtils.isEmpty(deCodePwd)){
                bundle.putString("userToken", strEncPwd);
            }else {
                bundle.putString("userToken", deCodePwd);
            }
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(appInfo.getPeckage(), appInfo.getEntry()));
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Used when a direct launch fails: it decides between installing a local APK, launching an
     * already installed plugin and asking the user to download.
     */
    public final void updateOrLaunch(AppInfo appInfo){
        String downloadUrl = appInfo.getLink();
        int index = downloadUrl.lastIndexOf("/");
        String fileName = downloadUrl.substring(index + 1);
        String check = Environment.getExternalStorageDirectory() + File.separator
                + "Download/apk" + File.separator + fileName;
        File checkFile = new File(check);
        if (checkFile.exists()){
            String checkmd5 = MD5Utils.getFileMd5(check);
            // An empty hash, for example from an unreadable file, ends the method without
            // prompting the user at all.
            if (TextUtil.isEmpty(checkmd5)){
                return;
            }
            String md5 = appInfo.getMd5();
            if (checkmd5.equals(md5)) {
                if ("com.zentaria.ipebg.gpsclock".equals(appInfo.getPeckage())) {
                    if (RePlugin.uninstall(appInfo.getPeckage())) {
                        CLogUtil.log("downloadUrl", "uninstall success");
                    } else {
                        CLogUtil.log("downloadUrl", "uninstall fail");
                    }
                }
                installOrLaunch(checkFile, appInfo);
                } else {
                notifyNeedDownload(appInfo);
            }
        }else if ("com.zentaria.ipebg.gpsclock".equals(appInfo.getPeckage())){
            if (RePlugin.isPluginInstalled(appInfo.getPeckage())) {
                String check_md5 = SPUtils.getInstance(mContext).getString(appInfo.getPeckage(), "");
                if (TextUtil.isEmpty(check_md5)) {
                    notifyNeedDownload(appInfo);
                }else {
                    if (appInfo.getMd5().equals(check_md5)) {
                        launchPlugin(appInfo);
                    }else {
                        notifyNeedDownload(appInfo);
                    }
                }
            }else {
                notifyNeedDownload(appInfo);
            }
        }else {
            // Any other package with no local APK always leads to a download prompt.
            notifyNeedDownload(appInfo);
        }

    }

    /**
     * Any exception from launchApp, such as the app not being installed, moves on to the
     * local-file check in updateOrLaunch.
     */
    public void openApp(AppInfo appInfo){
        try {
            launchApp(appInfo);
        }catch (Exception e){
            updateOrLaunch(appInfo);
        }
    }

    public final void notifyNeedDownload(AppInfo appInfo){
        if (getView() != null && isViewAttached()){
            getView().showNeedDownload(appInfo);
        }
    }

	/*
	下載應用
	 */

    public final void downloadApk(final AppInfo appInfo) {

        // The dialog opens before the task starts, and it is closed in the error or completed
        // callback.
        if (getView() != null && isViewAttached()) {
            getView().showDownloadDialog();
        }

        String downloadUrl = appInfo.getLink();
        int index = downloadUrl.lastIndexOf("/");
        String fileName = downloadUrl.substring(index + 1);
        CLogUtil.log("fileMd5", downloadUrl+"=====downloadUrl====" + appInfo.getMd5());
        final String check = Environment.getExternalStorageDirectory() + File.separator
                + "Download/apk" + File.separator + fileName;
        CLogUtil.log("fileMd5", fileName + "===startDownloadApk=check=" + check);

        BaseDownloadTask task = com.liulishuo.filedownloader.FileDownloader.getImpl()
                .create(appInfo.getLink());
        // false marks the path as the target file rather than a directory, so the APK lands at
        // exactly the path the MD5 checks read.
        task.setPath(check, false);
        // Progress is reported at most 300 times per download, and the speed estimate is refreshed
        // no more often than every 400 ms.
        task.setCallbackProgressTimes(300);
        task.setMinIntervalUpdateSpeed(400);
        task.setListener(new FileDownloadSampleListener() {
            @Override
            public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                super.connected(task, etag, isContinue, soFarBytes, totalBytes);
            }

            @Override
            public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.pending(task, soFarBytes, totalBytes);
            }

            @Override
            public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.paused(task, soFarBytes, totalBytes);
            }

            @Override
            public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.progress(task, soFarBytes, totalBytes);

                // A total of -1 means the size is unknown, so no progress ratio can be shown.
                if (-1 == totalBytes) {
                    return;
                }
                if (getView() != null && isViewAttached()) {
                    getView().updateDownloadProgress(soFarBytes, totalBytes);
                }
            }

            @Override
            public void warn(BaseDownloadTask task) {
                super.warn(task);
            }

            @Override
            public void error(BaseDownloadTask task, Throwable e) {
                super.error(task, e);
                if (getView() != null && isViewAttached()) {
                    getView().dismissDownloadDialog();
                }
                // The toast is shown even when the view is gone, because it only needs the
                // context.
                ToastUtil.show(mContext.getString(R.string.download_error));
            }

            @Override
            public void completed(BaseDownloadTask task) {
                super.completed(task);
                if (getView() != null && isViewAttached()) {
                    getView().dismissDownloadDialog();
                }
                String fileMd5 = MD5Utils.getFileMd5(check);
                CLogUtil.log("fileMd5", fileMd5 + "==BaseDownloadTask====appInfo.getMd5()=====" + appInfo.getMd5());
                // Once the hash matches, the flow continues as it would for a file that was
                // already present.
                if (fileMd5.equals(appInfo.getMd5())) {//md5檢測一致，安裝或打開app
                    CLogUtil.log("fileMd5", "======installlllll=====================");
                    installOrLaunch(new File(check),appInfo);
                } else {
                    // On a mismatch, the plugin package falls back to launching the plugin
                    // RePlugin already has; any other package stops here with the dialog closed.
                    if ("com.zentaria.ipebg.gpsclock".equals(appInfo.getPeckage())) {
                        launchPlugin(appInfo);
                    }
                }
            }
        });
        task.start();
    }

    /**
     * Shows the list cached under "AppInfo_List_" + code with the flag true, then always requests
     * a fresh list, which is shown with the flag false. An empty cache skips only the first step.
     */
    public void loadAppList(String code) {

        //優先使用緩存
        String cacheAppList = PreferencesUtils.getStringPref(mContext, "AppInfo_List_" + code);
        if (!TextUtils.isEmpty(cacheAppList) && getView() != null && isViewAttached()) {
            List<ExpandableGroupEntity> cacheListInfos = JsonUtils.fromJsonArray(cacheAppList, ExpandableGroupEntity[].class);
            getView().showAppList(cacheListInfos, true); //true表示從緩存獲得

        }
        if (getView() != null && isViewAttached()) {
            getView().showDialog();
        }

        ZentariaHttpClient.getInstance().getAppClient().getAppList(code, new OnAppResultListener<Object>() {
            @Override
            public void onError(Throwable e) {
                if (!isViewAttached()) {
                    return;
                }
                if (getView() != null) {
                    getView().dismissDialog();
                    String err = ErrorHandler.describeError(e);
                    getView().onError("獲取應用列表:" + err);
                }
            }

            @Override
            public void onSuccess(Object obj) {
                // The loading dialog is closed before parsing, so if parsing throws, the dialog is
                // gone and the list shown earlier (if any) stays on screen.
                try{
                    if (!isViewAttached()) {
                        return;
                    }
                    if (getView() != null) {
                        getView().dismissDialog();
                        List<ExpandableGroupEntity> childListInfos = parseGroups(obj);
                        getView().showAppList(childListInfos, false); //false表示從接口獲得

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Expects the reply as a Map holding data[] of {text, children[]}; each child holds appList[]
     * and children[], and each grandchild holds appList[]. Only the first group starts expanded. A
     * missing key makes org.json throw, which aborts the whole parse.
     */
    public final List<ExpandableGroupEntity> parseGroups(Object obj) throws Exception{
        JSONObject jsonObject = new JSONObject((Map<?, ?>) obj);

        JSONArray jsonApplist = jsonObject.getJSONArray("data");
        List<ExpandableGroupEntity> groups = new ArrayList<ExpandableGroupEntity>();
        int groupSize = jsonApplist.length();
        for (int i = 0; i < groupSize; i++) {
            ExpandableGroupEntity group = new ExpandableGroupEntity();
            JSONObject jsonObjectChild = jsonApplist.getJSONObject(i);
            String groupName = jsonObjectChild.getString("text");
            group.setTitle(groupName);
            if (i == 0) {
                group.setExpanded(true);
            } else {
                group.setExpanded(false);
            }
            JSONArray allChild = jsonObjectChild.getJSONArray("children");
            ArrayList<ChildEntity> childs = new ArrayList<ChildEntity>();
            for (int j = 0; j < allChild.length(); j++) {
                JSONObject jsonObjecte = allChild.getJSONObject(j);
                ChildEntity child = new ChildEntity();
                List<AppInfo> appList = parseAppList(jsonObjecte.getJSONArray("appList"));
                // A child's own apps become one row, and the row is skipped when the list is
                // empty.
                if (appList.size() > 0) {
                    child.setAppInfoList(appList);
                    childs.add(child);
                }
                JSONArray jsonObjecteChild = jsonObjecte.getJSONArray("children");
                // Each grandchild becomes its own row. The first row is prefixed with a TITLE_TYPE
                // entry named after the child's text; for example, grandchildren with 3 and 1 apps
                // give the rows [title + 3 apps] and [1 app].
                if (jsonObjecteChild.length() != 0) {
                    String text = jsonObjecte.getString("text");
                    for (int k = 0; k < jsonObjecteChild.length(); k++) {
                        List<AppInfo> appInfoList = new ArrayList<AppInfo>();
                        if (k == 0) {
                            AppInfo dayInfo = new AppInfo();
                            dayInfo.setName(text);
                            dayInfo.setAppType("TITLE_TYPE");
                            appInfoList.add(dayInfo);
                        }
                        List<AppInfo> appList1 = parseAppList(
                                jsonObjecteChild.getJSONObject(k).getJSONArray("appList"));
                        appInfoList.addAll(appList1);
                        ChildEntity child1 = new ChildEntity();
                        child1.setAppInfoList(appInfoList);
                        childs.add(child1);
                    }
                }
            }
            group.setChildren(childs);
            groups.add(group);
        }
        return groups;
    }

    /**
     * Every key is read with getString, so an entry missing any one of them throws and fails the
     * whole list. The key "peckage" is read exactly as spelled.
     */
    public final List<AppInfo> parseAppList(JSONArray jArray) throws Exception {

        List<AppInfo> appInfoList = new ArrayList<>();
        for (int k = 0; k < jArray.length(); k++) {
            JSONObject jsonObjectelc = jArray.getJSONObject(k);
            AppInfo appInfo = new AppInfo();
            appInfo.setLink(jsonObjectelc.getString("link"));
            appInfo.setAppType(jsonObjectelc.getString("appType"));
            appInfo.setMd5(jsonObjectelc.getString("md5"));
            appInfo.setSpoon(jsonObjectelc.getString("spoon"));
            appInfo.setEntry(jsonObjectelc.getString("entry"));
            appInfo.setPeckage(jsonObjectelc.getString("peckage"));
            String appCode = jsonObjectelc.getString("appCode");
            appInfo.setAppCode(appCode);
            appInfo.setDevice(jsonObjectelc.getString("device"));
            appInfo.setName(jsonObjectelc.getString("name"));
            appInfo.setIcon(jsonObjectelc.getString("icon"));
            appInfoList.add(appInfo);
        }
        return appInfoList;
    }

    /**
     * 獲取當前用戶名
     */
    public final String getUserName() {
        // Upper-cased because it is sent as the user id in launch extras, while uploadRecord uses
        // the same stored name in lower case.
        return PreferencesUtils.getStringPref(mContext, "username").toUpperCase();
    }

    /**
     * Installs the APK as a RePlugin plugin and launches it. A null PluginInfo means the install
     * failed, and a missing file does nothing at all.
     */
    public final void installPlugin(File file, final AppInfo appInfo) {
        if (file.exists()) {
            PluginInfo info = RePlugin.install(file.getAbsolutePath());
            if (info != null) {
                launchPlugin(appInfo);
            } else {
                ToastUtil.show("install external plugin failed");
            }
        }
    }
    /**
     * Uploads the file at loadRecordFilePath together with the account and the stored device
     * token. The local file is deleted only after a successful reply, so a failed upload leaves it
     * in place.
     */
    public final void uploadRecord(){
        String account = PreferencesUtils.getStringPref(AppUtils.getApp(), "username").toLowerCase();
        final String recordPath = loadRecordFilePath();
        String deviceToken = SPUtils.getInstance(AppUtils.getApp()).getString("DEVICETOKEN", "");
        ZentariaHttpClient.getInstance().getOuterClient().uploadLogFile(account,deviceToken,recordPath,new OnAppResultListener<Object>(){

            @Override
            public void onSuccess(Object obj) {
                try{
                    File record = new File(recordPath);
                    if (record.exists()){
                        record.delete();
                    }
                    ToastUtil.show("上傳成功!");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    public void countAndUpload(){
        // For example, five rapid calls in a row raise the count to 1 through 5, and the fifth
        // call triggers uploadRecord.
        if (TimeUtil.isRapidRepeat()){
            pollCount = pollCount + 1;
            if (pollCount == 5){
                uploadRecord();
            }
        }else {
            pollCount = 0;
        }
    }
    /**
     * The plugin package is installed from the file through RePlugin. Any other package is
     * launched by component, and if that throws because it isn't installed, the system installer
     * is opened on the APK.
     */
    public final void installOrLaunch(File apk,AppInfo appInfo){
        try {
            if ("com.zentaria.ipebg.gpsclock".equals(appInfo.getPeckage())) {
                //插件形式啟動
                installPlugin(apk, appInfo);
            } else {
                //使用Intent方式呼起應用
                launchApp(appInfo);
            }
        }catch (Exception e){
            e.printStackTrace();
            if (!"com.zentaria.ipebg.gpsclock".equals(appInfo.getPeckage())) {
                openApkInstaller(apk);
            }
        }
    }

    public final void launchPlugin(AppInfo data) {
        ToastUtil.showTip(mContext.getString(R.string.open_app_tip));
        // Saves the expected MD5 under the package name so that updateOrLaunch can later launch
        // the plugin without a local APK.
        SPUtils.getInstance(mContext).putString(data.getPeckage(), data.getMd5());
        Intent launch = RePlugin.createIntent(data.getPeckage(), data.getEntry());

        launch.putExtra("userName", getUserName());
        String strEncPwd = PreferencesUtils.getStringPref(mContext, "pwd");
        String deCodePwd = AESOperatorUtil.getInstance().decryptString(strEncPwd);
        CLogUtil.log("AESOperatorUtil",  "====deCodePwd==");
        // Same rule as in launchApp: the stored value is passed when decryption yields an empty
        // string.
        if (TextUtils.isEmpty(deCodePwd)){
            launch.putExtra("pwd",strEncPwd);
        }else {
            launch.putExtra("pwd",deCodePwd);
        }
        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        RePlugin.startActivity(mContext, launch);
    }

    public final void openApkInstaller(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(AppUtils.getApp(),
                    "com.zentaria.ipebg.meet.fileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        AppUtils.getApp().startActivity(intent);
    }

    /**
     * A result code of "0" reports success. Any other code, and any network error, reports failure
     * for the same list position.
     */
    public void submitForm(final int position,String formId, String name){
        ZentariaHttpClient.getInstance().getAppClient().submitForm(name, formId, new OnAppResultListener<HttpResult>() {
            @Override
            public void onSuccess(HttpResult data) {
                if ("0".equals(data.getCode())){
                    if (getView() != null && isViewAttached()) {
                        getView().onSubmitResult(true,position);
                    }
                }else {
                    if (getView() != null && isViewAttached()) {
                        getView().onSubmitResult(false,position);
                    }
                }

            }

            @Override
            public void onError(Throwable e) {
                if (getView() != null && isViewAttached()) {
                    getView().onSubmitResult(false,position);
                }
            }
        });
    }

}
