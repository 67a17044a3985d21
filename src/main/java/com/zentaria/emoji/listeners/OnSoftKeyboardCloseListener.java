/*
 * Callback run when the visible frame shows that the soft keyboard has closed.
 */
package com.zentaria.emoji.listeners;

public interface OnSoftKeyboardCloseListener {
    void onKeyboardClose();
}
