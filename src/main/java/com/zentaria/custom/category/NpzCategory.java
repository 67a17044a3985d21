package com.zentaria.custom.category;

import com.zentaria.custom.CategoryUtils;
import com.zentaria.custom.R;
import com.zentaria.emoji.emoji.Emoji;
import com.zentaria.emoji.emoji.EmojiCategory;

/**
 * Returns the same static array on every call, so every caller shares one instance.
 */
public class NpzCategory implements EmojiCategory {

    /**
     * Built once, when the class is first initialised, from the single chunk below.
     */
    public static final Emoji[] npzEmojis = CategoryUtils.concat(NpzCategoryChunk0.createEmojis());


    @Override
    public Emoji[] getEmojis() {
        return npzEmojis;
    }

    @Override
    public int getCategoryName() {
        // This category is labelled by the emoji_category_npz string resource.
        return R.string.emoji_category_npz;
    }

    @Override
    public int getEmojiType() {
        return 0;
    }


}
