/*
 * Carries out the settings actions for SettingsView. Cache deletion runs on a background executor,
 * chat clearing goes through a router request, and logout sends a broadcast and sets a preference
 * flag. checkVersion compares the server version with the installed one and calls either
 * showLatestVersion or showNewVersion. downloadApk saves the package under the external
 * Download/apk folder, reports progress and status to an OnUpdateListener, and on completion
 * passes the file to installApk, which starts the system installer.
 */
package com.zentaria.appprofile.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.zentaria.appprofile.R;
import com.zentaria.baselib.AppUtils;
import com.zentaria.baselib.utils.ZentariaThreadExecutor;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.business.listener.OnUpdateListener;
import com.zentaria.business.mvp.ZentariaPresenter;
import com.zentaria.business.router.ARouterUtils;
import com.zentaria.common.utils.CommonUtil;
import com.zentaria.common.utils.ToastUtil;
import com.zentaria.common.utils.files.FileUtils;
import com.zentaria.http.ZentariaHttpClient;
import com.zentaria.http.bean.VersionBean;
import com.zentaria.http.interfaces.OnAppResultListener;
import com.zentaria.http.utils.ErrorHandler;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

public class SettingsPresenter extends ZentariaPresenter<SettingsView> {

    /**
     * 清空缓存
     */
    public void clearCache(){
        // Deletion runs on the shared executor so clearing a large directory does not block the UI
        // thread; the method returns before deletion finishes.
        ZentariaThreadExecutor.getExecutor().execute(()->{
            FileUtils.clearDirectory(FileUtils.juhuiPath);
        });
    }

    /**
     * 清空聊天记录
     */
    public void clearChatCache(){
        // Sends only the action name to the router, with both other arguments null, so the caller
        // gets no result back.
        ARouterUtils.requestData("ClearChatCacheAction", null, null);
    }

    /**
     * 退出登录
     */
    public void logout(){
        //退出登录---发送广播
        Intent intentLogout = new Intent("LogoutAction");
        intentLogout.putExtra("conflict", "conflict");
        mContext.sendBroadcast(intentLogout);
        PreferencesUtils.putStringPref(mContext, "isLogin", "false");
    }

    /**
     * 获取版本号
     */
    public void checkVersion(){
        ZentariaHttpClient.getInstance().getAppClient().getVersion(new OnAppResultListener<VersionBean>(){
            @Override
            public void onSuccess(VersionBean versionBean) {
                // A blank version from the server ends the check quietly, and neither view
                // callback is called.
                if (TextUtils.isEmpty(versionBean.getVersion())){
                    return;
                }
                String currentVersionName = CommonUtil.getVersionName(AppUtils.getApp());
                // This is an exact string match. A server "2.1.0" against an installed "2.1.0"
                // counts as latest, but any difference, even an older server "2.0.9", goes to
                // showNewVersion.
                if (versionBean.getVersion().equals(currentVersionName)){
                    if (getView() != null && isViewAttached()){
                        getView().showLatestVersion();
                    }
                }else {
                    if (getView() != null && isViewAttached()){
                        getView().showNewVersion(versionBean);
                    }
                }
            }
            
            @Override
            public void onError(Throwable e) {
                // Unlike onSuccess, this checks only for a non-null view, and a fixed label is put
                // in front of the error text before onError.
                if(getView() != null){
                    String msg = ErrorHandler.describeError(e);
                    getView().onError("\u7372\u53d6apk\u7248\u672c:" + msg);
                }
            }
        });
    }


    /**
     * 下载apk
     */
    public void downloadApk(String url, OnUpdateListener updateListener){

        if (getView() != null && isViewAttached()){
            getView().showDownloading();
        }
        // The file name is everything after the last slash, so ".../files/app.apk" gives
        // "app.apk". A URL with no slash makes lastIndexOf return -1, and the whole URL becomes
        // the name.
        String apkName = url.substring(url.lastIndexOf("/") + 1);
        String apkPath = Environment.getExternalStorageDirectory() + File.separator + "Download/apk";
        File apkFile = new File(apkPath);
        if(!apkFile.exists()){
            apkFile.mkdirs();
        }
        String apkPathName = apkPath + File.separator + apkName;

        BaseDownloadTask baseDownloadTask = FileDownloader.getImpl().create(url);
        // false means apkPathName is the target file itself, not a directory to put it in.
        baseDownloadTask.setPath(apkPathName, false);
        // Limits the task to 300 progress callbacks and sets a minimum of 400 ms between speed
        // updates.
        baseDownloadTask.setCallbackProgressTimes(300);
        baseDownloadTask.setMinIntervalUpdateSpeed(400);

        baseDownloadTask.setListener(new FileDownloadSampleListener() {
            @Override
            public void error(BaseDownloadTask task, Throwable e) {
                // A failure passes the same path to onUpdateStatus as a completion does. Only the
                // error toast and the missing install set it apart.
                super.error(task, e);
                if(updateListener != null){
                    updateListener.onUpdateStatus(apkPathName);
                }
                ToastUtil.showShortToast(AppUtils.getApp().getString(R.string.download_error));
            }

            @Override
            public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.paused(task, soFarBytes, totalBytes);
            }

            @Override
            public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.progress(task, soFarBytes, totalBytes);
                // -1 means the total size is unknown, and it is passed on as a progress value of
                // -1 rather than a percentage.
                if(totalBytes == -1){//total size unknown
                    if(updateListener != null){
                        updateListener.onUpdateProgress("",-1);
                    }
                }
                else{
                    // The long multiply avoids int overflow. For 30,000,000 of 60,000,000 bytes,
                    // 3,000,000,000L / 60,000,000 gives 50, but 3,000,000,000 is larger than
                    // Integer.MAX_VALUE and would overflow as an int.
                    int percent = (int) (soFarBytes*100L/totalBytes);
                    if(updateListener != null){
                        updateListener.onUpdateProgress("",percent);
                    }
                }
            }

            @Override
            public void warn(BaseDownloadTask task) {
                super.warn(task);
            }

            @Override
            public void completed(BaseDownloadTask task) {
                super.completed(task);
                if(updateListener != null){
                    updateListener.onUpdateStatus(apkPathName);
                }
                installApk(apkPathName);
            }

            @Override
            public void connected(BaseDownloadTask task, String etag, boolean fromBeginning, int soFarBytes, int totalBytes) {
                super.connected(task, etag, fromBeginning, soFarBytes, totalBytes);
            }

            @Override
            public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.pending(task, soFarBytes, totalBytes);
            }
        });
        baseDownloadTask.start();
    }
    /**
     * 安装APK
     */
    public final void installApk(String apkPathName) {
        File apkFile = new File(apkPathName);
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the installer is started from the application context, not
        // from an activity.
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //7.0 以上版本
            Uri uriFromFile = FileProvider.getUriForFile(AppUtils.getApp(), "com.zentaria.ipebg.meet.fileProvider", apkFile);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installIntent.setDataAndType(uriFromFile, "application/vnd.android.package-archive");
        }else{
            installIntent.setDataAndType(Uri.fromFile(apkFile),
                    "application/vnd.android.package-archive");
        }
        AppUtils.getApp().startActivity(installIntent);
    }
}
