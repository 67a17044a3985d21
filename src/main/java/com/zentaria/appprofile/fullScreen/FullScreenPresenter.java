/*
 * Downloads a friend's transferred file into FileUtils.cachePath and reports to FullScreenView.
 * Progress goes to showProgress. A success counts only if the returned file exists, and then its
 * absolute path goes to onFileDownloaded. Any other outcome sends the download_fail string to
 * onError.
 */
package com.zentaria.appprofile.fullScreen;

import com.zentaria.appprofile.R;
import com.zentaria.baselib.AppUtils;
import com.zentaria.baselib.CLogUtil;
import com.zentaria.business.mvp.ZentariaPresenter;
import com.zentaria.common.utils.files.FileUtils;
import com.zentaria.http.ZentariaHttpClient;
import com.zentaria.http.interfaces.OnFileProgressListener;

import java.io.File;

public class FullScreenPresenter extends ZentariaPresenter<FullScreenView> {

    //下载接收文件
    public void downloadFriendFile(final String transferID, final String sender, final String receiver, final String DevNo, final String fileName) {
        // Calls the acceptFileFromFriend endpoint with the transfer id, both user names and the
        // DevNo value, saving under fileName in the cache directory.
        ZentariaHttpClient.getInstance().getDownloadUtil().downloadFile(
                "fileTransfer/acceptFileFromFriend", transferID, sender, receiver, DevNo, FileUtils.cachePath, fileName, new OnFileProgressListener<File>() {
                    @Override
                    public void onSuccess(File f) {
                        CLogUtil.log("OkHttp", "onDownLoadSuccess===" + f.getAbsolutePath());
                        // A success callback whose file is not on disk is reported as a failure.
                        if (f.exists()) {
                            getView().onFileDownloaded(f.getAbsolutePath());
                        } else {
                            getView().onError(AppUtils.getContext().getString(R.string.download_fail));
                        }
                    }

                    @Override
                    public void onProgress(int p) {
                        // Exceptions thrown while updating the view are caught and printed, so
                        // they don't escape into the download listener.
                        try {
                            getView().showProgress(p);
                            CLogUtil.log("OkHttp", "onProgress===" + p);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        getView().onError(AppUtils.getContext().getString(R.string.download_fail));
                        CLogUtil.log("OkHttp", "onDownLoadFail===" + e.getLocalizedMessage());
                    }
                });
    }
}
