/*
 * Callback that receives a drag's horizontal and vertical deltas.
 */
package com.zentaria.common.interfaces;

public interface OnViewDragListener {

    void onDrag(float dx, float dy);

}
