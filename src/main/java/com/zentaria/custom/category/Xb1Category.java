/*
 * Supplies the xb1 emoji category: its static field is filled once, at class initialisation, from
 * the array createEmojis returns, passed through CategoryUtils.concat, and getEmojis hands that
 * same array to every caller.
 */
package com.zentaria.custom.category;

import com.zentaria.custom.CategoryUtils;
import com.zentaria.custom.R;
import com.zentaria.emoji.emoji.Emoji;
import com.zentaria.emoji.emoji.EmojiCategory;

/**
 * Matches AlCategory, NpzCategory and PddCategory in structure, differing only in the gif prefix,
 * the field name and the string resource.
 */
public class Xb1Category implements EmojiCategory {

    /**
     * Built once, when the class is first initialised, from createEmojis below.
     */
    public static final Emoji[] xb1Emojis = CategoryUtils.concat(createEmojis());


    @Override
    public Emoji[] getEmojis() {
        // Returns the shared array without copying it, so a write into it is seen by every later
        // caller.
        return xb1Emojis;
    }

    @Override
    public int getCategoryName() {
        return R.string.emoji_category_xb1;
    }

    @Override
    public int getEmojiType() {
        // Returns 0, as the other lettered categories do, while CommonCategory returns 1.
        return 0;
    }

    /**
     * Builds a new array on each call, with 18 entries whose suffixes run 11 to 16, 21 to 26 and
     * 31 to 36; each gif name must keep matching its drawable's base name.
     */
    public static Emoji[] createEmojis() {
        return new Emoji[] {
            new Emoji(1, new String[] { "xb1_11.gif" }, R.drawable.xb1_11,false),
            new Emoji(1, new String[] { "xb1_12.gif" }, R.drawable.xb1_12,false),
            new Emoji(1, new String[] { "xb1_13.gif" }, R.drawable.xb1_13,false),
            new Emoji(1, new String[] { "xb1_14.gif" }, R.drawable.xb1_14,false),
            new Emoji(1, new String[] { "xb1_15.gif" }, R.drawable.xb1_15,false),
            new Emoji(1, new String[] { "xb1_16.gif" }, R.drawable.xb1_16,false),
            new Emoji(1, new String[] { "xb1_21.gif" }, R.drawable.xb1_21,false),
            new Emoji(1, new String[] { "xb1_22.gif" }, R.drawable.xb1_22,false),
            new Emoji(1, new String[] { "xb1_23.gif" }, R.drawable.xb1_23,false),
            new Emoji(1, new String[] { "xb1_24.gif" }, R.drawable.xb1_24,false),
            new Emoji(1, new String[] { "xb1_25.gif" }, R.drawable.xb1_25,false),
            new Emoji(1, new String[] { "xb1_26.gif" }, R.drawable.xb1_26,false),
            new Emoji(1, new String[] { "xb1_31.gif" }, R.drawable.xb1_31,false),
            new Emoji(1, new String[] { "xb1_32.gif" }, R.drawable.xb1_32,false),
            new Emoji(1, new String[] { "xb1_33.gif" }, R.drawable.xb1_33,false),
            new Emoji(1, new String[] { "xb1_34.gif" }, R.drawable.xb1_34,false),
            new Emoji(1, new String[] { "xb1_35.gif" }, R.drawable.xb1_35,false),
            new Emoji(1, new String[] { "xb1_36.gif" }, R.drawable.xb1_36,false),
        };
    }
}
