/*
 * Callback that is given the ImageView when a tap is reported outside its photo.
 */
package com.zentaria.common.interfaces;

import android.widget.ImageView;

public interface OnOutsidePhotoTapListener {

    void onOutsidePhotoTap(ImageView imageView);
}
