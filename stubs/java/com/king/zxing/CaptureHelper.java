// Stand-in for ZXingLite 1.x's CaptureHelper (com.king.zxing, JCenter only, not served): camera preview frames decoded with ZXing core.
package com.king.zxing;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class CaptureHelper implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface OnCaptureCallback {
        boolean onResultCallback(String result);
    }

    public final Activity activity;
    public final SurfaceView surfaceView;
    public final ViewfinderView viewfinderView;
    public final View ivTorch;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final MultiFormatReader reader = new MultiFormatReader();
    public boolean playBeep;
    public boolean vibrate;
    public boolean hasSurface;
    public boolean torchOn;
    public Camera camera;
    public OnCaptureCallback onCaptureCallback;

    public CaptureHelper(Activity activity, SurfaceView surfaceView, ViewfinderView viewfinderView, View ivTorch) {
        this.activity = activity;
        this.surfaceView = surfaceView;
        this.viewfinderView = viewfinderView;
        this.ivTorch = ivTorch;
    }

    public CaptureHelper playBeep(boolean playBeep) {
        this.playBeep = playBeep;
        return this;
    }

    public CaptureHelper vibrate(boolean vibrate) {
        this.vibrate = vibrate;
        return this;
    }

    public CaptureHelper setOnCaptureCallback(OnCaptureCallback callback) {
        this.onCaptureCallback = callback;
        return this;
    }

    public void onCreate() {
        if (ivTorch != null) {
            ivTorch.setOnClickListener(v -> setTorch(!torchOn));
        }
    }

    public void onResume() {
        if (hasSurface) {
            openCamera(surfaceView.getHolder());
        } else {
            surfaceView.getHolder().addCallback(this);
        }
    }

    public void onPause() {
        closeCamera();
        if (!hasSurface) {
            surfaceView.getHolder().removeCallback(this);
        }
    }

    public void onDestroy() {
        closeCamera();
    }

    /**
     * Always false: ZXingLite zooms the camera on pinch here.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public final void openCamera(SurfaceHolder holder) {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                return;
            }
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            closeCamera();
        }
    }

    public final void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public final void setTorch(boolean on) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        torchOn = on;
        if (ivTorch != null) {
            ivTorch.setSelected(on);
        }
    }

    /**
     * Frames come on the thread that opened the camera, here the main thread; ZXingLite decodes on
     * a worker thread.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        Camera.Size size = cam.getParameters().getPreviewSize();
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    0, 0, size.width, size.height, false);
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            cam.setPreviewCallback(null);
            mainHandler.post(() -> onResult(result.getText()));
        } catch (Exception e) {
            // no code in this frame
        } finally {
            reader.reset();
        }
    }

    public final void onResult(String text) {
        if (playBeep) {
            new ToneGenerator(AudioManager.STREAM_MUSIC, 80).startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(200);
            }
        }
        boolean handled = onCaptureCallback != null && onCaptureCallback.onResultCallback(text);
        // No result intent is set before finishing; ZXingLite returns the text to the caller as
        // RESULT_OK.
        if (!handled) {
            activity.finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}
