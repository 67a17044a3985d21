// Stand-in for the camera library's JCameraView (CJT CameraView, renamed; not served, and no camera device on this host): frames come from CameraDevice.
package com.zentaria.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zentaria.camera.listener.ClickListener;
import com.zentaria.camera.listener.ErrorListener;
import com.zentaria.camera.listener.JCameraListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Capture screen: a preview of the current frame, a back button and a shutter button (tap: photo,
 * long press: video, as the features allow).
 */
public class JCameraView extends FrameLayout {

    public static final int BUTTON_STATE_ONLY_CAPTURE = 0x101;
    public static final int BUTTON_STATE_ONLY_RECORDER = 0x102;
    public static final int BUTTON_STATE_BOTH = 0x103;

    /**
     * The camera device this view reads: the scene it sees (a still frame) and, for recordings,
     * the clip it produces. Whatever sets up the device (a run, a test) hands them in.
     */
    public static final class CameraDevice {
        private static Bitmap frame;
        private static File clip;

        public static synchronized void show(Bitmap scene, File recording) {
            frame = scene;
            clip = recording;
        }

        static synchronized Bitmap frame() {
            return frame;
        }

        static synchronized File clip() {
            return clip;
        }
    }

    private final ImageView preview;
    private final Button shutter;
    private final Button back;
    private int features = BUTTON_STATE_BOTH;
    private String saveVideoPath;
    private ErrorListener errorListener;
    private JCameraListener cameraListener;
    private ClickListener leftClickListener;
    private boolean open;

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        preview = new ImageView(context);
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER);
        back = new Button(context);
        back.setText("返回");
        back.setOnClickListener(v -> {
            if (leftClickListener != null) {
                leftClickListener.onClick();
            }
        });
        shutter = new Button(context);
        shutter.setText("拍攝");
        shutter.setBackgroundColor(Color.WHITE);
        shutter.setTextColor(Color.BLACK);
        shutter.setOnClickListener(v -> {
            if (features != BUTTON_STATE_ONLY_RECORDER) {
                capture();
            }
        });
        shutter.setOnLongClickListener(v -> {
            if (features == BUTTON_STATE_ONLY_CAPTURE) {
                return false;
            }
            // A long press copies the clip handed to CameraDevice into the save folder at once,
            // whereas the library records while the button is held and stops on release.
            record();
            return true;
        });
        bar.addView(back);
        bar.addView(shutter);
        LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        barParams.bottomMargin = (int) (32 * context.getResources().getDisplayMetrics().density);
        addView(bar, barParams);
    }

    public void setSaveVideoPath(String path) {
        saveVideoPath = path;
    }

    public void setFeatures(int state) {
        features = state;
    }

    public void setErrorLisenter(ErrorListener listener) {
        errorListener = listener;
    }

    public void setJCameraLisenter(JCameraListener listener) {
        cameraListener = listener;
    }

    public void setLeftClickListener(ClickListener listener) {
        leftClickListener = listener;
    }

    /**
     * The preview is set once from CameraDevice and is not refreshed if show() is called later,
     * unlike the library's live camera preview.
     */
    public void onResume() {
        open = true;
        Bitmap frame = CameraDevice.frame();
        preview.setImageBitmap(frame);
    }

    public void onPause() {
        open = false;
    }

    private void capture() {
        Bitmap frame = open ? CameraDevice.frame() : null;
        if (frame == null) {
            fail();
            return;
        }
        if (cameraListener != null) {
            // The frame goes to the listener at once; the library first shows the photo with
            // cancel and confirm buttons and reports it only on confirm.
            cameraListener.captureSuccess(frame.copy(Bitmap.Config.ARGB_8888, false));
        }
    }

    private void record() {
        File clip = open ? CameraDevice.clip() : null;
        if (clip == null || !clip.exists() || saveVideoPath == null) {
            fail();
            return;
        }
        File dir = new File(saveVideoPath);
        dir.mkdirs();
        String name = clip.getName();
        String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : ".mp4";
        File out = new File(dir, "video_" + System.currentTimeMillis() + ext);
        try (InputStream in = new FileInputStream(clip); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
        } catch (Exception e) {
            fail();
            return;
        }
        if (cameraListener != null) {
            Bitmap frame = CameraDevice.frame();
            // The second argument is the device's current still frame, not a frame taken from the
            // copied video as in the library.
            cameraListener.recordSuccess(out.getAbsolutePath(), frame == null ? null : frame.copy(Bitmap.Config.ARGB_8888, false));
        }
    }

    private void fail() {
        // Every failure here goes to onError; this stub never calls onAudioPermissionError.
        if (errorListener != null) {
            errorListener.onError();
        }
    }
}
