/*
 * Defines an emoji category of eighteen GIF images, each pairing one image file name with its
 * drawable resource. createEmojis builds the array, and it is passed through CategoryUtils.concat
 * once, when the class is initialized. getEmojis then serves that stored result, and the category
 * title comes from a string resource.
 */
package com.zentaria.custom.category;

import com.zentaria.custom.CategoryUtils;
import com.zentaria.custom.R;
import com.zentaria.emoji.emoji.Emoji;
import com.zentaria.emoji.emoji.EmojiCategory;

public class Xb2Category implements EmojiCategory {

    /**
     * Built once when the class initializes; getEmojis returns this same array on every call, so
     * all callers share it.
     */
    public static final Emoji[] xb2Emojis = CategoryUtils.concat(createEmojis());


    @Override
    public Emoji[] getEmojis() {
        return xb2Emojis;
    }

    @Override
    public int getCategoryName() {
        return R.string.emoji_category_xb2;
    }

    @Override
    public int getEmojiType() {
        // EmojiPopup treats any type other than 1 as the large-sticker layout, so 0 gives 4
        // columns of 80dp cells.
        return 0;
    }

    /**
     * Returns a new array on each call, while the static field keeps the array built at class
     * load; each entry passes code point 1 and isDuplicate false.
     */
    public static Emoji[] createEmojis() {
        return new Emoji[] {
            new Emoji(1, new String[] { "xb2_11.gif" }, R.drawable.xb2_11,false),
            new Emoji(1, new String[] { "xb2_12.gif" }, R.drawable.xb2_12,false),
            new Emoji(1, new String[] { "xb2_13.gif" }, R.drawable.xb2_13,false),
            new Emoji(1, new String[] { "xb2_14.gif" }, R.drawable.xb2_14,false),
            new Emoji(1, new String[] { "xb2_15.gif" }, R.drawable.xb2_15,false),
            new Emoji(1, new String[] { "xb2_16.gif" }, R.drawable.xb2_16,false),
            new Emoji(1, new String[] { "xb2_21.gif" }, R.drawable.xb2_21,false),
            new Emoji(1, new String[] { "xb2_22.gif" }, R.drawable.xb2_22,false),
            new Emoji(1, new String[] { "xb2_23.gif" }, R.drawable.xb2_23,false),
            new Emoji(1, new String[] { "xb2_24.gif" }, R.drawable.xb2_24,false),
            new Emoji(1, new String[] { "xb2_25.gif" }, R.drawable.xb2_25,false),
            new Emoji(1, new String[] { "xb2_26.gif" }, R.drawable.xb2_26,false),
            new Emoji(1, new String[] { "xb2_31.gif" }, R.drawable.xb2_31,false),
            new Emoji(1, new String[] { "xb2_32.gif" }, R.drawable.xb2_32,false),
            new Emoji(1, new String[] { "xb2_33.gif" }, R.drawable.xb2_33,false),
            new Emoji(1, new String[] { "xb2_34.gif" }, R.drawable.xb2_34,false),
            new Emoji(1, new String[] { "xb2_35.gif" }, R.drawable.xb2_35,false),
            new Emoji(1, new String[] { "xb2_36.gif" }, R.drawable.xb2_36,false),
        };
    }
}
