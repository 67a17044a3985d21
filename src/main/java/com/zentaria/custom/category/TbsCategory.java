package com.zentaria.custom.category;

import com.zentaria.custom.CategoryUtils;
import com.zentaria.custom.R;
import com.zentaria.emoji.emoji.Emoji;
import com.zentaria.emoji.emoji.EmojiCategory;

/**
 * Returns the same static array on every call, so every caller shares one instance.
 */
public class TbsCategory implements EmojiCategory {

    /**
     * Built once, when the class is first initialised, from createEmojis below.
     */
    public static final Emoji[] tbsEmojis = CategoryUtils.concat(createEmojis());


    @Override
    public Emoji[] getEmojis() {
        return tbsEmojis;
    }

    @Override
    public int getCategoryName() {
        // This category is labelled by the emoji_category_tbs string resource.
        return R.string.emoji_category_tbs;
    }

    @Override
    public int getEmojiType() {
        return 0;
    }

    /**
     * Holds 16 entries, two fewer than the other lettered categories, because the third group stops at 34.
     *
     * Returns a new array on each call. Each gif name matches the drawable of the same base name, so
     * the two must change together.
     */
    public static Emoji[] createEmojis() {
        return new Emoji[] {
            new Emoji(1, new String[] { "tbs_11.gif" }, R.drawable.tbs_11,false),
            new Emoji(1, new String[] { "tbs_12.gif" }, R.drawable.tbs_12,false),
            new Emoji(1, new String[] { "tbs_13.gif" }, R.drawable.tbs_13,false),
            new Emoji(1, new String[] { "tbs_14.gif" }, R.drawable.tbs_14,false),
            new Emoji(1, new String[] { "tbs_15.gif" }, R.drawable.tbs_15,false),
            new Emoji(1, new String[] { "tbs_16.gif" }, R.drawable.tbs_16,false),
            new Emoji(1, new String[] { "tbs_21.gif" }, R.drawable.tbs_21,false),
            new Emoji(1, new String[] { "tbs_22.gif" }, R.drawable.tbs_22,false),
            new Emoji(1, new String[] { "tbs_23.gif" }, R.drawable.tbs_23,false),
            new Emoji(1, new String[] { "tbs_24.gif" }, R.drawable.tbs_24,false),
            new Emoji(1, new String[] { "tbs_25.gif" }, R.drawable.tbs_25,false),
            new Emoji(1, new String[] { "tbs_26.gif" }, R.drawable.tbs_26,false),
            new Emoji(1, new String[] { "tbs_31.gif" }, R.drawable.tbs_31,false),
            new Emoji(1, new String[] { "tbs_32.gif" }, R.drawable.tbs_32,false),
            new Emoji(1, new String[] { "tbs_33.gif" }, R.drawable.tbs_33,false),
            new Emoji(1, new String[] { "tbs_34.gif" }, R.drawable.tbs_34,false),
        };
    }
}
