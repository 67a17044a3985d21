/*
 * Callback given the measured soft keyboard height, in pixels, when the keyboard opens.
 */
package com.zentaria.emoji.listeners;

public interface OnSoftKeyboardOpenListener {
    void onKeyboardOpen(int keyboardHeight);
}
