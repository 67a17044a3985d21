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
     * Built once, when the class is first initialised, from createEmojis below.
     */
    public static final Emoji[] pddEmojis = CategoryUtils.concat(createEmojis());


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

    /**
     * Holds 18 entries with suffixes 11 to 16, 21 to 26 and 31 to 36, the same layout as
     * AlCategory.
     *
     * Returns a new array on each call. Each gif name matches the drawable of the same base name, so
     * the two must change together.
     */
    public static Emoji[] createEmojis() {
        return new Emoji[] {
            new Emoji(1, new String[] { "pdd_11.gif" }, R.drawable.pdd_11,false),
            new Emoji(1, new String[] { "pdd_12.gif" }, R.drawable.pdd_12,false),
            new Emoji(1, new String[] { "pdd_13.gif" }, R.drawable.pdd_13,false),
            new Emoji(1, new String[] { "pdd_14.gif" }, R.drawable.pdd_14,false),
            new Emoji(1, new String[] { "pdd_15.gif" }, R.drawable.pdd_15,false),
            new Emoji(1, new String[] { "pdd_16.gif" }, R.drawable.pdd_16,false),
            new Emoji(1, new String[] { "pdd_21.gif" }, R.drawable.pdd_21,false),
            new Emoji(1, new String[] { "pdd_22.gif" }, R.drawable.pdd_22,false),
            new Emoji(1, new String[] { "pdd_23.gif" }, R.drawable.pdd_23,false),
            new Emoji(1, new String[] { "pdd_24.gif" }, R.drawable.pdd_24,false),
            new Emoji(1, new String[] { "pdd_25.gif" }, R.drawable.pdd_25,false),
            new Emoji(1, new String[] { "pdd_26.gif" }, R.drawable.pdd_26,false),
            new Emoji(1, new String[] { "pdd_31.gif" }, R.drawable.pdd_31,false),
            new Emoji(1, new String[] { "pdd_32.gif" }, R.drawable.pdd_32,false),
            new Emoji(1, new String[] { "pdd_33.gif" }, R.drawable.pdd_33,false),
            new Emoji(1, new String[] { "pdd_34.gif" }, R.drawable.pdd_34,false),
            new Emoji(1, new String[] { "pdd_35.gif" }, R.drawable.pdd_35,false),
            new Emoji(1, new String[] { "pdd_36.gif" }, R.drawable.pdd_36,false),
        };
    }
}
