/*
 * Callback that loads data of type T into imageView and into the isnear view.
 */
package com.zentaria.business.listener;

import android.widget.ImageView;

public interface OnImageViewLoadListener<T> {
    void loadImage(ImageView imageView, ImageView isnear, T t);
}
