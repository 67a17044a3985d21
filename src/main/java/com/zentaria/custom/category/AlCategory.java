package com.zentaria.custom.category;

import com.zentaria.custom.CategoryUtils;
import com.zentaria.custom.R;
import com.zentaria.emoji.emoji.Emoji;
import com.zentaria.emoji.emoji.EmojiCategory;

/**
 * Returns the same static array on every call, so every caller shares one instance.
 */
public class AlCategory implements EmojiCategory {

    /**
     * Built once, when the class is first initialised, from the single chunk below.
     */
    public static final Emoji[] aliEmojis = CategoryUtils.concat(AlCategoryChunk0.createEmojis());


    @Override
    public Emoji[] getEmojis() {
        return aliEmojis;
    }

    @Override
    public int getCategoryName() {
        // This category is labelled by the emoji_category_ali string resource.
        return R.string.emoji_category_ali;
    }

    @Override
    public int getEmojiType() {
        // Returns 0, as NpzCategory, PddCategory, TbsCategory and Xb1Category do; CommonCategory
        // alone returns 1.
        return 0;
    }


}
