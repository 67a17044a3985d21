/*
 * Callback that reports a click by an int identifier rather than a View.
 */
package com.zentaria.common.interfaces;

public interface OnCommonViewClickListener {
    void onClick(int id);
}
