package com.zentaria.custom.category;

import com.zentaria.custom.R;
import com.zentaria.emoji.emoji.Emoji;

/**
 * Faces 50 to 69, 20 entries, carrying on from the end of CommonCategoryChunk1.
 */
public class CommonCategoryChunk2 {
  /**
   * Returns a new array on each call, with the same entry layout as the other chunks.
   */
  public static Emoji[] createEmojis() {
    return new Emoji[] {
        new Emoji(1, new String[] { "general_face_50.gif" }, R.drawable.general_face_50,false),
        new Emoji(1, new String[] { "general_face_51.gif" }, R.drawable.general_face_51,false),
        new Emoji(1, new String[] { "general_face_52.gif" }, R.drawable.general_face_52,false),
        new Emoji(1, new String[] { "general_face_53.gif" }, R.drawable.general_face_53,false),
        new Emoji(1, new String[] { "general_face_54.gif" }, R.drawable.general_face_54,false),
        new Emoji(1, new String[] { "general_face_55.gif" }, R.drawable.general_face_55,false),
        new Emoji(1, new String[] { "general_face_56.gif" }, R.drawable.general_face_56,false),
        new Emoji(1, new String[] { "general_face_57.gif" }, R.drawable.general_face_57,false),
        new Emoji(1, new String[] { "general_face_58.gif" }, R.drawable.general_face_58,false),
        new Emoji(1, new String[] { "general_face_59.gif" }, R.drawable.general_face_59,false),
        new Emoji(1, new String[] { "general_face_60.gif" }, R.drawable.general_face_60,false),
        new Emoji(1, new String[] { "general_face_61.gif" }, R.drawable.general_face_61,false),
        new Emoji(1, new String[] { "general_face_62.gif" }, R.drawable.general_face_62,false),
        new Emoji(1, new String[] { "general_face_63.gif" }, R.drawable.general_face_63,false),
        new Emoji(1, new String[] { "general_face_64.gif" }, R.drawable.general_face_64,false),
        new Emoji(1, new String[] { "general_face_65.gif" }, R.drawable.general_face_65,false),
        new Emoji(1, new String[] { "general_face_66.gif" }, R.drawable.general_face_66,false),
        new Emoji(1, new String[] { "general_face_67.gif" }, R.drawable.general_face_67,false),
        new Emoji(1, new String[] { "general_face_68.gif" }, R.drawable.general_face_68,false),
        new Emoji(1, new String[] { "general_face_69.gif" }, R.drawable.general_face_69,false),
    };
  }
}
