// Stand-in for the camera library's button callback (CJT CameraView, renamed; not served on Maven Central).
package com.zentaria.camera.listener;

public interface ClickListener {
    void onClick();
}
