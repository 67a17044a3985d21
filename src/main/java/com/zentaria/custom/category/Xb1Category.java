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
    public static final Emoji[] xb1Emojis = CategoryUtils.concat(Xb1CategoryChunk0.createEmojis());


    @Override
    public Emoji[] getEmojis() {
        return xb1Emojis;
    }

    @Override
    public int getCategoryName() {
        // This category is labelled by the emoji_category_xb1 string resource.
        return R.string.emoji_category_xb1;
    }

    @Override
    public int getEmojiType() {
        return 0;
    }


}
