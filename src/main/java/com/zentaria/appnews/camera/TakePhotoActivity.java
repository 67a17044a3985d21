/*
 * Shows a full-screen camera view that can take a photo or record a video and returns the captured
 * file's path to the calling screen. Photos come in as a bitmap through captureSuccess and are
 * handed to savePhoto. savePhoto writes the PNG on ZentariaThreadExecutor, then posts the result
 * intent and finish() back to the UI thread. Videos come in through recordSuccess as a path and
 * are returned at once. The result intent sets take_photo and take_video to opposite booleans and
 * puts the file in path. The QrView callbacks are empty, so the QrPresenter the base activity
 * needs can be supplied.
 */
package com.zentaria.appnews.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.view.WindowManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentaria.appnews.R;
import com.zentaria.appnews.qr.QrPresenter;
import com.zentaria.appnews.qr.QrView;
import com.zentaria.baselib.CLogUtil;
import com.zentaria.baselib.utils.ZentariaThreadExecutor;
import com.zentaria.business.mvp.ZentariaActivity;
import com.zentaria.camera.JCameraView;
import com.zentaria.camera.listener.ErrorListener;
import com.zentaria.camera.listener.JCameraListener;
import com.zentaria.common.utils.ToastUtil;
import com.zentaria.common.utils.files.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

@Route(path = "/news/camera")
public class TakePhotoActivity extends ZentariaActivity<QrView, QrPresenter> implements QrView {

    /**
     * Assigned in initView; the lifecycle methods below check it for null.
     */
    public JCameraView cameraView;

    @Override
    public int getLayoutID() {
        return R.layout.news_activity_take_photo;
    }

    @Override
    public void initView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        cameraView = (JCameraView) findViewById(R.id.cameraView);
        //设置视频保存路径
        cameraView.setSaveVideoPath(Environment.getExternalStorageDirectory().getPath());
        String videoPath = FileUtils.videoPath;
        // The recording folder is created before it is handed to the camera view, so the later
        // setSaveVideoPath call gets a directory that exists.
        File videoFile = new File(videoPath);
        if (!videoFile.exists()) {
            videoFile.mkdirs();
        }

        cameraView.setFeatures(259);
        cameraView.setSaveVideoPath(videoPath);
        cameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {
                //错误监听
                CLogUtil.log("mJCameraView", "====onError====");
            }

            @Override
            public void onAudioPermissionError() {
                //错误监听
                CLogUtil.log("mJCameraView", "====AudioPermissionError====");
            }
        });
        //JCameraView监听
        cameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
                //获取图片bitmap
                CLogUtil.log("mJCameraView", "====captureSuccess====");
                // A null bitmap is ignored, so the screen stays open and no result is set.
                if (bitmap != null) {
                    savePhoto(bitmap, FileUtils.photoPath);
                }

            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {
                //获取视频路径
                CLogUtil.log("mJCameraView", "====recordSuccess====" + url);

                // The caller tells a video from a photo by the take_video and take_photo flags and
                // reads the file from path.
                Intent intent = new Intent();
                intent.putExtra("take_video", true);
                intent.putExtra("take_photo", false);
                intent.putExtra("path", url);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        //左边按钮点击事件
        cameraView.setLeftClickListener(() -> finish());
    }

    /**
     * 保存图片
     */
    public void savePhoto(Bitmap bitmap, String path) {
        // Compression and file writing run off the UI thread; anything that touches the activity
        // is posted back through runOnUiThread.
        Runnable runnable = () -> {
            ToastUtil.showShortToast(getString(R.string.news_handle_pic));
            File dirFile = new File(path);
            if (!dirFile.exists()) { //如果不存在
                // mkdir creates only the last folder level, so the parent folders of path must
                // already exist.
                dirFile.mkdir();
            }
            // The name uses wall clock milliseconds; if a file with that name already exists,
            // the delete below overwrites it.
            String filename = "wfc" + "_" + System.currentTimeMillis();

            File mediaFile = new File(path, filename + ".png");

            if (mediaFile.exists()) {
                mediaFile.delete();
            }
            try {
                FileOutputStream fos = new FileOutputStream(mediaFile);
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                String path1 = mediaFile.getAbsolutePath();
                // The result is set only after the stream has been flushed and closed, so the
                // caller receives a complete file.
                runOnUiThread(() -> {
                    CLogUtil.log("mJCameraView", "====captureSuccess==take_photo==" + path1);
                    Intent intent = new Intent();
                    intent.putExtra("take_photo", true);
                    intent.putExtra("take_video", false);
                    intent.putExtra("path", path1);
                    setResult(RESULT_OK, intent);
                    finish();
                });
            } catch (FileNotFoundException e) {
                ToastUtil.showShortToast("FileNotFoundException");
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtil.showShortToast(e.getMessage());
            }
        };

        ZentariaThreadExecutor.getExecutor().execute(runnable);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume are forwarded so the camera view can release and reacquire the camera
        // with the activity's lifecycle.
        if (cameraView != null) cameraView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cameraView != null) cameraView.onResume();
    }

    @Override
    public QrPresenter createPresenter() {
        // Supplies the presenter type the base activity is declared with; no code on this screen
        // calls it.
        return new QrPresenter();
    }

    @Override
    public void initData() {

    }

    /**
     * The QR callbacks below do nothing, because this screen only needs the camera.
     */
    @Override
    public void showQrExpired() {

    }

    @Override
    public void showInvalidQr() {

    }

    @Override
    public void openWebPage(String url) {

    }

    @Override
    public void showScanResult(String message) {

    }

    @Override
    public boolean isAddWatermark() {
        return false;
    }

    @Override
    public void openUserProfile(JSONObject userObj) {

    }

    @Override
    public void openScanConfirm(String qrData) {

    }

}
