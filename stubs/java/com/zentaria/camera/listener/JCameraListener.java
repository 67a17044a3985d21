// Stand-in for the camera library's result callback (CJT CameraView, renamed; not served on Maven Central).
package com.zentaria.camera.listener;

import android.graphics.Bitmap;

public interface JCameraListener {
    void captureSuccess(Bitmap bitmap);

    void recordSuccess(String url, Bitmap firstFrame);
}
