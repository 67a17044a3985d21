/*
 * Callback that is given the tapped ImageView and the tap's x and y values.
 */
package com.zentaria.common.interfaces;

import android.widget.ImageView;

public interface OnPhotoTapListener {

    void onPhotoTap(ImageView view, float x, float y);

}
