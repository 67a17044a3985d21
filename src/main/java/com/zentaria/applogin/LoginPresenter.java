/*
 * Presenter for the login screen: it checks the server's app version, tells the server this device
 * logged out, signs in and saves the credentials, and uploads a log file after five quick taps.
 * Server calls go through the app's HTTP client and answer on OnAppResultListener callbacks, which
 * reach LoginActivity through LoginView. The update path runs downloadUpdate, which shows a
 * notification, feeds progress to an OnUpdateListener, checks the downloaded package's signers
 * against the installed app, and only then starts the installer.
 */
package com.zentaria.applogin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.zentaria.baselib.AppUtils;
import com.zentaria.baselib.CLogUtil;
import com.zentaria.baselib.SPUtils;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.business.listener.OnUpdateListener;
import com.zentaria.business.mvp.ZentariaPresenter;
import com.zentaria.common.utils.CommonUtil;
import com.zentaria.common.utils.DeviceUuidFactory;
import com.zentaria.common.utils.InternetUtils;
import com.zentaria.common.utils.TimeUtil;
import com.zentaria.common.utils.ToastUtil;
import com.zentaria.common.utils.algoithm.AESOperatorUtil;
import com.zentaria.http.ZentariaHttpClient;
import com.zentaria.http.bean.HttpResult;
import com.zentaria.http.bean.PolicyBean;
import com.zentaria.http.bean.VersionBean;
import com.zentaria.http.interfaces.OnAppResultListener;
import com.zentaria.http.utils.ErrorHandler;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class LoginPresenter extends ZentariaPresenter<LoginView> {

    /**
     * Counts consecutive rapid taps for countTick; a tap that isn't a rapid repeat resets it to 0.
     */
    public int tapCount = 0;

    public void checkAppVersion() {
        ZentariaHttpClient.getInstance()
                .getAppClient()
                .getVersion(new OnAppResultListener<VersionBean>() {
                    @Override
                    public void onSuccess(VersionBean versionBean) {
                        // An empty or missing server version means no prompt.
                        if (TextUtils.isEmpty(versionBean.getVersion())) {
                            return;
                        }

                        // Any difference from the installed version name prompts, not only a
                        // higher one; e.g. server 1.2 against installed 1.3 still shows the
                        // dialog.
                        if (!versionBean.getVersion()
                                .equals(CommonUtil.getVersionName(AppUtils.getContext()))) {
                            if (getView() != null && isViewAttached()) {
                                getView().showUpdateDialog(versionBean);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (getView() != null) {
                            String error = ErrorHandler.describeError(throwable);
                            // The described cause is shown to the user after a fixed prefix.
                            getView().onError("獲取apk版本:" + error);
                        }
                    }
                });
    }

    public void logout() {
        // Without a stored device token no request is sent; success and failure are only logged.
        String deviceToken = SPUtils.getInstance(mContext)
                .getString("DEVICETOKEN", "");
        if (TextUtils.isEmpty(deviceToken)) {
            return;
        }

        String username = PreferencesUtils.getStringPref(mContext, "username");
        String device = CommonUtil.getDeviceName();
        ZentariaHttpClient.getInstance()
                .getAppClient()
                .deviceAction(username, "logout", deviceToken, device,
                        new OnAppResultListener<HttpResult>() {
                            @Override
                            public void onSuccess(HttpResult httpResult) {

                                CLogUtil.log("deviceAction","=====logout==httpResult===="+httpResult.getResult());

                            }

                            @Override
                            public void onError(Throwable throwable) {
                                CLogUtil.log("deviceAction","=====logout==throwable===="+throwable.getLocalizedMessage());

                            }
                        });
    }


    public final void uploadRecordLogs() {

        // toLowerCase runs after the empty check, so a missing saved username uses the fallback.
        String ownerAccount = PreferencesUtils.getStringPref(AppUtils.getContext(), "username");

        if (TextUtils.isEmpty(ownerAccount)) {
            ownerAccount = "tets";
        }
        ownerAccount = ownerAccount.toLowerCase();


        // The file at this path is sent with the lowercased account and the stored device token,
        // which may be empty.
        final String recordFilePath = loadRecordFilePath();
        String deviceToken = SPUtils.getInstance(AppUtils.getContext()).getString("DEVICETOKEN", "");

        CLogUtil.log("postRecordLogs", "==postRecordLogs====");
        ZentariaHttpClient.getInstance()
                .getOuterClient()
                .uploadLogFile(ownerAccount, deviceToken, recordFilePath,
                        new OnAppResultListener<Object>() {
                            @Override
                            public void onError(Throwable throwable) {
                                CLogUtil.log("postRecordLogs","==postRecordLogs==throwable=="+throwable.getLocalizedMessage());
                            }

                            @Override
                            public void onSuccess(Object response) {
                                try {
                                    CLogUtil.log("postRecordLogs", "==onSuccess====");
                                    // Only on success is the local file deleted; a failed upload
                                    // leaves it in place and is just logged.
                                    File file = new File(recordFilePath);
                                    if (file.exists()) {
                                        file.delete();
                                    }

                                   ToastUtil.showShortToast("上傳成功!");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
    }



    public void login(final String userName, final String password) {
        // An empty account or password stops here with a centered toast, before any dialog or
        // request.
        if (TextUtils.isEmpty(userName)) {
            ToastUtil.showCenterToast(mContext.getString(R.string.login_input_account));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showCenterToast(mContext.getString(R.string.login_input_pwd));
            return;
        }
        String deviceToken = SPUtils.getInstance(mContext)
                .getString("DEVICETOKEN", "");
        // The device value sent to the server is the stored device token when present, otherwise a
        // generated device UUID.
        String deviceName = !TextUtils.isEmpty(deviceToken) ? deviceToken : new DeviceUuidFactory(mContext).getDeviceUuid().toString();

        if (getView() != null) {
            getView().showDialog();
        }

        String internetProtocolAddress = InternetUtils.getIpAddress(mContext);
        CLogUtil.log("InternetUtils", "----登录ip----" + internetProtocolAddress);

        // The account is sent in upper case, while the name saved after success stays as typed;
        // e.g. typing abc sends ABC and stores abc.
        ZentariaHttpClient.getInstance()
                .getAppClient()
                .login(userName.toUpperCase(), password, deviceName,internetProtocolAddress,
                        new OnAppResultListener<HttpResult>() {

                            @Override
                            public void onSuccess(HttpResult httpResult) {
                                try {
                                    // Only a result of exactly true counts as success; any other
                                    // value shows the server's message. Exceptions thrown inside
                                    // this handler are caught and printed.
                                    if (httpResult.getResult()
                                            .equals("true")) {
                                        if (getView() != null) {
                                            getView().dismissDialog();
                                        }
                                        PolicyBean policy = httpResult.getPolicy();

                                        // The policy's MEETING_APPLY flag, the username, the
                                        // encrypted password and an isLogin marker are all stored
                                        // before onLoginSuccess runs.
                                        PreferencesUtils.putStringPref(mContext, "MEETING_APPLY", policy.getMEETING_APPLY());
                                        PreferencesUtils.putStringPref(mContext, "username", userName);
                                        // 密码加密后保存
                                        String encryptedPassword = AESOperatorUtil.getInstance().encryptString(password);
                                        CLogUtil.log("AESOperatorUtil", "===AESOperatorUtil===");
                                        PreferencesUtils.putStringPref(mContext, "pwd", encryptedPassword);
                                        PreferencesUtils.putStringPref(mContext, "isLogin", "true");
                                        getView().onLoginSuccess(policy, userName, password);
                                    } else {
                                        if (getView() != null) {
                                            getView().dismissDialog();
                                            getView().onError(httpResult.getMsg());
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                // A network failure reaches the view only while it is attached,
                                // with the dialog dismissed first.
                                if (isViewAttached() && getView() != null) {
                                    getView().dismissDialog();
                                    String error = ErrorHandler.describeError(throwable);
                                    getView().onError("登錄:" + error);
                                }

                            }
                        });
    }

    public void downloadUpdate(String url, OnUpdateListener updateListener) {

        if (getView() != null && isViewAttached()) {
            getView().showUpdateNotification();
        }

        // The file name is everything after the last slash; with no slash lastIndexOf gives -1 and
        // the whole URL becomes the name.
        int index = url.lastIndexOf("/");
        String fileName = url.substring(index + 1);

        // Files go to an apk folder under the external Downloads directory, created with any
        // missing parents; setPath with false treats the path as a file, not a directory.
        String downloadPath = Environment.getExternalStorageDirectory() + File.separator
                + Environment.DIRECTORY_DOWNLOADS + "/apk";
        File dir = new File(downloadPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        final String saveFileName = downloadPath + File.separator + fileName;
        BaseDownloadTask task = FileDownloader.getImpl()
                .create(url);
        task.setPath(saveFileName, false);

        // Progress is reported up to 300 times over the download, with speed measured at least 400
        // ms apart.
        task.setCallbackProgressTimes(300);
        task.setMinIntervalUpdateSpeed(400);

        task.setListener(new FileDownloadSampleListener() {
            @Override
            public void error(BaseDownloadTask task, Throwable e) {
                super.error(task, e);
                // The listener is told on error just as on completion, so it can clear its
                // notification either way.
                if (updateListener != null) {
                    updateListener.onUpdateStatus(saveFileName);
                }
                ToastUtil.showShortToast(AppUtils.getContext()
                        .getString(R.string.download_error));
            }

            @Override
            public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.pending(task, soFarBytes, totalBytes);
            }

            @Override
            public void warn(BaseDownloadTask task) {
                super.warn(task);
            }

            @Override
            public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.progress(task, soFarBytes, totalBytes);
                // A total of -1 is passed on as progress -1 instead of being divided.
                if (totalBytes == -1) {
                    if (updateListener != null) {
                        updateListener.onUpdateProgress("", -1);
                    }
                    return;
                }
                // The product is taken as a long so large files don't overflow: 30,000,000 bytes
                // done times 100 is 3,000,000,000, above the int limit, and over a 60,000,000
                // total it gives 50.
                int percent = (int) (soFarBytes * 100L / totalBytes);
                if (updateListener != null) {
                    updateListener.onUpdateProgress("", percent);
                }
            }

            @Override
            public void connected(BaseDownloadTask task, String etag, boolean isContinue,
                             int soFarBytes, int totalBytes) {
                super.connected(task, etag, isContinue, soFarBytes, totalBytes);
            }

            @Override
            public void completed(BaseDownloadTask task) {
                super.completed(task);
                if (updateListener != null) {
                    updateListener.onUpdateStatus(saveFileName);
                }
                // The status callback runs before the signer check, so the notification clears
                // even when the file is rejected; a file whose signers differ from the installed
                // app is deleted and never installed.
                if (!hasSameSigner(saveFileName)) {
                    File apkFile = new File(saveFileName);
                    if (apkFile.exists()) {
                        apkFile.delete();
                    }
                    ToastUtil.showShortToast(AppUtils.getContext()
                            .getString(R.string.download_error));
                    return;
                }
                startInstall(saveFileName);
            }

            @Override
            public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.paused(task, soFarBytes, totalBytes);
            }
        });
        task.start();

    }

    /**
     * True only when both the downloaded archive and the installed app report signatures and the
     * two sets are equal; order doesn't matter and duplicates collapse. Missing signature data or
     * a missing installed package gives false.
     */
    private boolean hasSameSigner(String apkPath) {
        Context context = AppUtils.getContext();
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 安装apk
     */
    public final void startInstall(String saveFileName) {
        // From API 24 a file URI can't be handed to another app, so a FileProvider content URI
        // with a read grant is used, and its authority must match a provider declared for the app.
        // The activity starts from the application context, which is why the new task flag is
        // needed.
        File file = new File(saveFileName);
        Intent install = new Intent(Intent.ACTION_VIEW);
        // 开启新的任务栈
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 判断手机系统版本号
        if (Build.VERSION.SDK_INT >= 24) {
            // 临时授权
            Uri apkUri = FileProvider.getUriForFile(AppUtils.getContext(), "com.zentaria.ipebg.meet.fileProvider", file);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        AppUtils.getContext()
                .startActivity(install);
    }

    public void countTick() {
        // Counts only consecutive rapid taps: a slow tap resets to 0, then five quick taps trigger
        // one upload at exactly 5, and further quick taps go to 6, 7 and on without uploading
        // again until a reset.
        if (TimeUtil.isRapidRepeat()) {
            tapCount++;

            if (tapCount == 5) {
                uploadRecordLogs();
            }
        } else {
            tapCount = 0;
        }
    }

}
