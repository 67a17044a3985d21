/*
 * Callback that receives the clicked grid cell view and the Emoji it shows.
 */
package com.zentaria.emoji.listeners;

import android.view.View;

import com.zentaria.emoji.emoji.Emoji;

public interface OnEmojiClickListener {
    void onEmojiClick(View view, Emoji emoji);
}
