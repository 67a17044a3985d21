/*
 * Callback for the emoji panel's backspace tab; it receives the clicked view.
 */
package com.zentaria.emoji.listeners;

import android.view.View;

public interface OnEmojiBackspaceClickListener {
    void onEmojiBackspaceClick(View view);
}
