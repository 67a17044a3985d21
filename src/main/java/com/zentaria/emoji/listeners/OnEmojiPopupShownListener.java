/*
 * Callback run after EmojiPopup.toggle has shown the emoji popup.
 */
package com.zentaria.emoji.listeners;

public interface OnEmojiPopupShownListener {
    void onEmojiPopupShown();
}
