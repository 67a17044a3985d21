/*
 * Callback run after the emoji popup window has been dismissed.
 */
package com.zentaria.emoji.listeners;

public interface OnEmojiPopupDismissListener {
    void onEmojiPopupDismiss();
}
