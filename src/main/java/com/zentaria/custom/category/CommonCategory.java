package com.zentaria.custom.category;

import com.zentaria.custom.CategoryUtils;
import com.zentaria.custom.R;
import com.zentaria.emoji.emoji.Emoji;
import com.zentaria.emoji.emoji.EmojiCategory;

/**
 * Gathers faces 0 to 100, 101 entries in all, spread over five chunk classes.
 */
public class CommonCategory implements EmojiCategory {

    /**
     * The chunks are passed in numeric order, 0 to 4, which matches the rising file numbers.
     */
    public static final Emoji[] commonEmojis = CategoryUtils.concat(
            CommonCategoryChunk0.createEmojis(),
            CommonCategoryChunk1.createEmojis(),
            CommonCategoryChunk2.createEmojis(),
            CommonCategoryChunk3.createEmojis(),
            CommonCategoryChunk4.createEmojis()
    );

    @Override
    public Emoji[] getEmojis() {
        return commonEmojis;
    }

    @Override
    public int getCategoryName() {
        return R.string.emoji_category_common;
    }

    @Override
    public int getEmojiType() {
        // This is the only category here that returns 1; the others return 0.
        return 1;
    }

}
