package com.zentaria.custom.category;

import com.zentaria.custom.CategoryUtils;
import com.zentaria.custom.R;
import com.zentaria.emoji.emoji.Emoji;
import com.zentaria.emoji.emoji.EmojiCategory;

/**
 * Returns the same static array on every call, so every caller shares one instance.
 */
public class PddCategory implements EmojiCategory {

    /**
     * Built once, when the class is first initialised, from the single chunk below.
     */
    public static final Emoji[] pddEmojis = CategoryUtils.concat(PddCategoryChunk0.createEmojis());


    @Override
    public Emoji[] getEmojis() {
        return pddEmojis;
    }

    @Override
    public int getCategoryName() {
        // The resource name ends in pll while the class and its files use pdd; the code links them
        // only here.
        return R.string.emoji_category_pll;
    }

    @Override
    public int getEmojiType() {
        return 0;
    }


}
