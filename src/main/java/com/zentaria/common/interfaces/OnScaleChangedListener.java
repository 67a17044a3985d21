/*
 * Callback that receives a scale factor and the focus point it applies around.
 */
package com.zentaria.common.interfaces;

public interface OnScaleChangedListener {

    void onScaleChanged(float scaleFactor, float focusX, float focusY);
}
