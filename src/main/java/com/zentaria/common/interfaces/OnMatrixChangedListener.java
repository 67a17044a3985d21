/*
 * Callback that receives a RectF through onMatrixChanged.
 */
package com.zentaria.common.interfaces;

import android.graphics.RectF;

public interface OnMatrixChangedListener {
    void onMatrixChanged(RectF rect);
}
