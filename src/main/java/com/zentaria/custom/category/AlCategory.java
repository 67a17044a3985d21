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
    public static final Emoji[] aliEmojis = CategoryUtils.a(AlCategoryChunk0.createEmojis());


    @Override
    public Emoji[] a() {
        return aliEmojis;
    }

    @Override
    public int b() {
        // This category is labelled by the emoji_category_ali string resource.
        return R.string.emoji_category_ali;
    }

    @Override
    public int c() {
        // Returns 0, as NpzCategory, PddCategory, TbsCategory and Xb1Category do; CommonCategory
        // alone returns 1.
        return 0;
    }


}
