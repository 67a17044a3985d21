/*
 * Startup task that prepares file-related services on a background thread, without making the main
 * thread wait. It creates the root directory and configures FileDownloader with 15-second connect
 * and read timeouts. It then installs the emoji provider and registers a crash handler that
 * uploads each crash log and deletes it after a successful upload. Finally it copies three
 * face-detection model assets to external storage on an executor.
 */
package com.zentaria.ipebg.meet.startup;

import android.content.Context;

import com.zentaria.baselib.CLogUtil;
import com.zentaria.baselib.SPUtils;
import com.zentaria.baselib.utils.ZentariaThreadExecutor;
import com.zentaria.baselib.utils.PreferencesUtils;
import com.zentaria.common.utils.CrashHandler;
import com.zentaria.common.utils.files.FileUtils;
import com.zentaria.custom.ZentariaEmojiProvider;
import com.zentaria.emoji.EmojiManager;
import com.zentaria.http.ZentariaHttpClient;
import com.zentaria.http.interfaces.OnAppResultListener;
import com.zentaria.ipebg.meet.ZentariaApplication;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.services.DownloadMgrInitialParams;
import com.rousetime.android_startup.AndroidStartup;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileStartUp extends AndroidStartup<Boolean> {
    @Nullable
    @Override
    public Boolean create(@NotNull Context context) {
        String path = FileUtils.rootPath;
        File file = new File(path);
        // The mkdirs result is ignored, so a failure to create the directory passes silently here.
        if (!file.exists()) {
            file.mkdirs();
        }

        // The cast requires the application object. The connection settings below take effect only
        // once commit is called.
        DownloadMgrInitialParams.InitCustomMaker maker = FileDownloader.setupOnApplicationOnCreate((ZentariaApplication) context);
        FileDownloadUrlConnection.Configuration configuration = new FileDownloadUrlConnection.Configuration();
        configuration.connectTimeout(15000);
        configuration.readTimeout(15000);
        maker.connectionCreator(new FileDownloadUrlConnection.Creator(configuration));
        maker.commit();
        EmojiManager.install(new ZentariaEmojiProvider());
        // The crash handler passes the path of the saved log. The username and device token are
        // read under the same keys that SplashPresenter.verifyLogin uses.
        CrashHandler.getInstance().init(context, filePath -> {
            //添加异常上传服务：
            String username = PreferencesUtils.getStringPref(context, "username");
            String token = SPUtils.getInstance(context).getString("DEVICETOKEN", "");
            ZentariaHttpClient.getInstance().getOuterClient().uploadLogFile(username, token, filePath, new OnAppResultListener<Object>() {
                        @Override
                        public void onSuccess(Object pageCount) {
                            CLogUtil.log("SSSSS", filePath + "======pageCount=======" + pageCount);
                            // The log file is deleted only after a successful upload. On error the
                            // file stays on disk.
                            try {
                                File file = new File(filePath);
                                if (file.exists()) {
                                    file.delete();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }
                    }
            );
        });
        initFaceDetect(context);
        return true;
    }

    /**
     * Resolves the face-detection directory on the calling thread, then copies each model asset on
     * the executor when no file of that name exists there. copyAssetToFile writes through a
     * temporary file, so a failed copy leaves no model file and is tried again on the next start.
     */
    private void initFaceDetect(Context context) {
        File file = FoxAppFaceDetectUtils.getFaceDetectDir();
        String cacheDir = file.getAbsolutePath();
        CLogUtil.log("cacheDir", "" + cacheDir);
        ZentariaThreadExecutor.getExecutor().execute(() -> {

            if (!FoxAppFaceDetectUtils.hasFile(cacheDir, "face_detector.csta")) {
                // File's string form plus "/" yields the same path that hasFile checks.
                File file1 = new File(file + "/face_detector.csta");
                FoxAppFaceDetectUtils.copyAssetToFile(context, "face_detector.csta", file1, false);
            }

            if (!FoxAppFaceDetectUtils.hasFile(cacheDir, "face_landmarker_pts5.csta")) {
                File file2 = new File(file + "/face_landmarker_pts5.csta");
                FoxAppFaceDetectUtils.copyAssetToFile(context, "face_landmarker_pts5.csta", file2, false);
            }

            if (!FoxAppFaceDetectUtils.hasFile(cacheDir, "face_recognizer.csta")) {
                File file3 = new File(file + "/face_recognizer.csta");
                FoxAppFaceDetectUtils.copyAssetToFile(context, "face_recognizer.csta", file3, false);
            }
        });
    }

    @Override
    public boolean waitOnMainThread() {
        return false;
    }

    @Override
    public boolean callCreateOnMainThread() {
        // Both flags false: create runs on a background thread, and startup does not block on it.
        return false;
    }
}
