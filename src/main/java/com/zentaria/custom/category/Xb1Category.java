package com.zentaria.custom.category;

import com.zentaria.custom.CategoryUtils;
import com.zentaria.custom.R;
import com.zentaria.emoji.emoji.Emoji;
import com.zentaria.emoji.emoji.EmojiCategory;

/**
 * Returns the same static array on every call, so every caller shares one instance.
 */
public class Xb1Category implements EmojiCategory {

    /**
     * Built once, when the class is first initialised, from Xb1CategoryChunk0.
     */
    public static final Emoji[] xb1Emojis = CategoryUtils.a(Xb1CategoryChunk0.createEmojis());


    @Override
    public Emoji[] a() {
        return xb1Emojis;
    }

    @Override
    public int b() {
        // This category is labelled by the emoji_category_xb1 string resource.
        return R.string.emoji_category_xb1;
    }

    @Override
    public int c() {
        return 0;
    }


}
