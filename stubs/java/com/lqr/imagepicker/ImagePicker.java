// Stand-in for the image picker library (a fork of LQRImagePicker, not published on any registry): builds the pick intent for ImageGridActivity.
package com.lqr.imagepicker;

import android.content.Context;
import android.content.Intent;

import com.lqr.imagepicker.ui.ImageGridActivity;

public class ImagePicker {

    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    public static final String EXTRA_SHOW_CAMERA = "extra_show_camera";
    public static final String EXTRA_SELECT_LIMIT = "extra_select_limit";

    private boolean showCamera;
    private int selectLimit = 1;

    public static ImagePicker picker() {
        return new ImagePicker();
    }

    public ImagePicker showCamera(boolean show) {
        showCamera = show;
        return this;
    }

    public ImagePicker enableMultiMode(int limit) {
        selectLimit = Math.max(1, limit);
        return this;
    }

    public Intent buildPickIntent(Context context) {
        Intent intent = new Intent(context, ImageGridActivity.class);
        intent.putExtra(EXTRA_SHOW_CAMERA, showCamera);
        intent.putExtra(EXTRA_SELECT_LIMIT, selectLimit);
        return intent;
    }
}
