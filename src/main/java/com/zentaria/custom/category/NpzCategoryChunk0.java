package com.zentaria.custom.category;

import com.zentaria.custom.R;
import com.zentaria.emoji.emoji.Emoji;

/**
 * Holds 18 entries with suffixes 11 to 16, 21 to 26 and 31 to 36, the same layout as
 * AlCategoryChunk0.
 */
public class NpzCategoryChunk0 {
  /**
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
