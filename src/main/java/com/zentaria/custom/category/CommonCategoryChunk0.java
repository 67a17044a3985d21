package com.zentaria.custom.category;

import com.zentaria.custom.R;
import com.zentaria.emoji.emoji.Emoji;

/**
 * Faces 0 to 29, 30 entries, which is more than any later chunk holds. Numbers carry no zero
 * padding, so the name is general_face_5 and never general_face_05.
 */
public class CommonCategoryChunk0 {
  /**
   * Returns a new array on each call. Every entry uses the same first argument and false, and only
   * the name and the drawable change.
   */
  public static Emoji[] createEmojis() {
    return new Emoji[] {
        new Emoji(1, new String[] { "general_face_0.gif" }, R.drawable.general_face_0,false),
        new Emoji(1, new String[] { "general_face_1.gif" }, R.drawable.general_face_1,false),
        new Emoji(1, new String[] { "general_face_2.gif" }, R.drawable.general_face_2,false),
        new Emoji(1, new String[] { "general_face_3.gif" }, R.drawable.general_face_3,false),
        new Emoji(1, new String[] { "general_face_4.gif" }, R.drawable.general_face_4,false),
        new Emoji(1, new String[] { "general_face_5.gif" }, R.drawable.general_face_5,false),
        new Emoji(1, new String[] { "general_face_6.gif" }, R.drawable.general_face_6,false),
        new Emoji(1, new String[] { "general_face_7.gif" }, R.drawable.general_face_7,false),
        new Emoji(1, new String[] { "general_face_8.gif" }, R.drawable.general_face_8,false),
        new Emoji(1, new String[] { "general_face_9.gif" }, R.drawable.general_face_9,false),
        new Emoji(1, new String[] { "general_face_10.gif" }, R.drawable.general_face_10,false),
        new Emoji(1, new String[] { "general_face_11.gif" }, R.drawable.general_face_11,false),
        new Emoji(1, new String[] { "general_face_12.gif" }, R.drawable.general_face_12,false),
        new Emoji(1, new String[] { "general_face_13.gif" }, R.drawable.general_face_13,false),
        new Emoji(1, new String[] { "general_face_14.gif" }, R.drawable.general_face_14,false),
        new Emoji(1, new String[] { "general_face_15.gif" }, R.drawable.general_face_15,false),
        new Emoji(1, new String[] { "general_face_16.gif" }, R.drawable.general_face_16,false),
        new Emoji(1, new String[] { "general_face_17.gif" }, R.drawable.general_face_17,false),
        new Emoji(1, new String[] { "general_face_18.gif" }, R.drawable.general_face_18,false),
        new Emoji(1, new String[] { "general_face_19.gif" }, R.drawable.general_face_19,false),
        new Emoji(1, new String[] { "general_face_20.gif" }, R.drawable.general_face_20,false),
        new Emoji(1, new String[] { "general_face_21.gif" }, R.drawable.general_face_21,false),
        new Emoji(1, new String[] { "general_face_22.gif" }, R.drawable.general_face_22,false),
        new Emoji(1, new String[] { "general_face_23.gif" }, R.drawable.general_face_23,false),
        new Emoji(1, new String[] { "general_face_24.gif" }, R.drawable.general_face_24,false),
        new Emoji(1, new String[] { "general_face_25.gif" }, R.drawable.general_face_25,false),
        new Emoji(1, new String[] { "general_face_26.gif" }, R.drawable.general_face_26,false),
        new Emoji(1, new String[] { "general_face_27.gif" }, R.drawable.general_face_27,false),
        new Emoji(1, new String[] { "general_face_28.gif" }, R.drawable.general_face_28,false),
        new Emoji(1, new String[] { "general_face_29.gif" }, R.drawable.general_face_29,false),
    };
  }
}
