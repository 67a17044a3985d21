/*
 * Loads an emoji drawable resource into an ImageView through Glide, tied to the given context.
 */
package com.zentaria.emoji.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class EmojiImageUtils {

    public static void loadEmoji(Context context, int resId, ImageView imageView) {
        Glide.with(context).load(resId).into(imageView);
    }
}
