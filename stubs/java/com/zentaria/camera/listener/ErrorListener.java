// Stand-in for the camera library's error callback (CJT CameraView, renamed; not served on Maven Central).
package com.zentaria.camera.listener;

public interface ErrorListener {
    void onError();

    void onAudioPermissionError();
}
