/*
 * Callback for a fling between two motion events; the boolean result goes back to the caller.
 */
package com.zentaria.common.interfaces;

import android.view.MotionEvent;

public interface OnSingleFlingListener {

    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                    float velocityY);
}
