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
     * Built once, when the class is first initialised, from createEmojis below.
     */
    public static final Emoji[] aliEmojis = CategoryUtils.concat(createEmojis());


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

    /**
     * Holds 18 entries. Suffixes run 11 to 16, 21 to 26 and 31 to 36, so the second digit only ever
     * goes from 1 to 6.
     *
     * Builds a new array on each call. Each entry pairs a file name with the drawable of the same
     * base name, so the two must be renamed together.
     */
    public static Emoji[] createEmojis() {
        return new Emoji[] {
            new Emoji(1, new String[] { "al_11.gif" }, R.drawable.al_11,false),
            new Emoji(1, new String[] { "al_12.gif" }, R.drawable.al_12,false),
            new Emoji(1, new String[] { "al_13.gif" }, R.drawable.al_13,false),
            new Emoji(1, new String[] { "al_14.gif" }, R.drawable.al_14,false),
            new Emoji(1, new String[] { "al_15.gif" }, R.drawable.al_15,false),
            new Emoji(1, new String[] { "al_16.gif" }, R.drawable.al_16,false),
            new Emoji(1, new String[] { "al_21.gif" }, R.drawable.al_21,false),
            new Emoji(1, new String[] { "al_22.gif" }, R.drawable.al_22,false),
            new Emoji(1, new String[] { "al_23.gif" }, R.drawable.al_23,false),
            new Emoji(1, new String[] { "al_24.gif" }, R.drawable.al_24,false),
            new Emoji(1, new String[] { "al_25.gif" }, R.drawable.al_25,false),
            new Emoji(1, new String[] { "al_26.gif" }, R.drawable.al_26,false),
            new Emoji(1, new String[] { "al_31.gif" }, R.drawable.al_31,false),
            new Emoji(1, new String[] { "al_32.gif" }, R.drawable.al_32,false),
            new Emoji(1, new String[] { "al_33.gif" }, R.drawable.al_33,false),
            new Emoji(1, new String[] { "al_34.gif" }, R.drawable.al_34,false),
            new Emoji(1, new String[] { "al_35.gif" }, R.drawable.al_35,false),
            new Emoji(1, new String[] { "al_36.gif" }, R.drawable.al_36,false),
        };
    }
}
