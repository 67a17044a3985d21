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
     * Built once, when the class is first initialised, from createEmojis below.
     */
    public static final Emoji[] npzEmojis = CategoryUtils.concat(createEmojis());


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

    /**
     * Holds 18 entries with suffixes 11 to 16, 21 to 26 and 31 to 36, the same layout as
     * AlCategory.
     *
     * Returns a new array on each call. Each gif name matches the drawable of the same base name, so
     * the two must change together.
     */
    public static Emoji[] createEmojis() {
        return new Emoji[] {
            new Emoji(1, new String[] { "npz_11.gif" }, R.drawable.npz_11,false),
            new Emoji(1, new String[] { "npz_12.gif" }, R.drawable.npz_12,false),
            new Emoji(1, new String[] { "npz_13.gif" }, R.drawable.npz_13,false),
            new Emoji(1, new String[] { "npz_14.gif" }, R.drawable.npz_14,false),
            new Emoji(1, new String[] { "npz_15.gif" }, R.drawable.npz_15,false),
            new Emoji(1, new String[] { "npz_16.gif" }, R.drawable.npz_16,false),
            new Emoji(1, new String[] { "npz_21.gif" }, R.drawable.npz_21,false),
            new Emoji(1, new String[] { "npz_22.gif" }, R.drawable.npz_22,false),
            new Emoji(1, new String[] { "npz_23.gif" }, R.drawable.npz_23,false),
            new Emoji(1, new String[] { "npz_24.gif" }, R.drawable.npz_24,false),
            new Emoji(1, new String[] { "npz_25.gif" }, R.drawable.npz_25,false),
            new Emoji(1, new String[] { "npz_26.gif" }, R.drawable.npz_26,false),
            new Emoji(1, new String[] { "npz_31.gif" }, R.drawable.npz_31,false),
            new Emoji(1, new String[] { "npz_32.gif" }, R.drawable.npz_32,false),
            new Emoji(1, new String[] { "npz_33.gif" }, R.drawable.npz_33,false),
            new Emoji(1, new String[] { "npz_34.gif" }, R.drawable.npz_34,false),
            new Emoji(1, new String[] { "npz_35.gif" }, R.drawable.npz_35,false),
            new Emoji(1, new String[] { "npz_36.gif" }, R.drawable.npz_36,false),
        };
    }
}
