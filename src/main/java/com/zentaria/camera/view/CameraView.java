/*
 * Camera screen contract: set flash mode and zoom level, focus at a point, show a preview bitmap,
 * and save a bitmap to a path.
 */
package com.zentaria.camera.view;

import android.graphics.Bitmap;

public interface CameraView {

    void setFlashMode(int flashMode);

    void setZoomLevel(int zoomLevel);

    boolean focusAt(float x, float y);

    void showPreview(Bitmap bmp, boolean isCameraFront);

    void saveBitmap(Bitmap bmp, String filePath);

}
