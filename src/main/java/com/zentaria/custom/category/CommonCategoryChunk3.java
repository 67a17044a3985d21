package com.zentaria.custom.category;

import com.zentaria.custom.R;
import com.zentaria.emoji.emoji.Emoji;

/**
 * Faces 70 to 89, 20 entries, carrying on from the end of CommonCategoryChunk2.
 */
public class CommonCategoryChunk3 {
  /**
   * Returns a new array on each call, with the same entry layout as the other chunks.
   */
  public static Emoji[] createEmojis() {
    return new Emoji[] {
        new Emoji(1, new String[] { "general_face_70.gif" }, R.drawable.general_face_70,false),
        new Emoji(1, new String[] { "general_face_71.gif" }, R.drawable.general_face_71,false),
        new Emoji(1, new String[] { "general_face_72.gif" }, R.drawable.general_face_72,false),
        new Emoji(1, new String[] { "general_face_73.gif" }, R.drawable.general_face_73,false),
        new Emoji(1, new String[] { "general_face_74.gif" }, R.drawable.general_face_74,false),
        new Emoji(1, new String[] { "general_face_75.gif" }, R.drawable.general_face_75,false),
        new Emoji(1, new String[] { "general_face_76.gif" }, R.drawable.general_face_76,false),
        new Emoji(1, new String[] { "general_face_77.gif" }, R.drawable.general_face_77,false),
        new Emoji(1, new String[] { "general_face_78.gif" }, R.drawable.general_face_78,false),
        new Emoji(1, new String[] { "general_face_79.gif" }, R.drawable.general_face_79,false),
        new Emoji(1, new String[] { "general_face_80.gif" }, R.drawable.general_face_80,false),
        new Emoji(1, new String[] { "general_face_81.gif" }, R.drawable.general_face_81,false),
        new Emoji(1, new String[] { "general_face_82.gif" }, R.drawable.general_face_82,false),
        new Emoji(1, new String[] { "general_face_83.gif" }, R.drawable.general_face_83,false),
        new Emoji(1, new String[] { "general_face_84.gif" }, R.drawable.general_face_84,false),
        new Emoji(1, new String[] { "general_face_85.gif" }, R.drawable.general_face_85,false),
        new Emoji(1, new String[] { "general_face_86.gif" }, R.drawable.general_face_86,false),
        new Emoji(1, new String[] { "general_face_87.gif" }, R.drawable.general_face_87,false),
        new Emoji(1, new String[] { "general_face_88.gif" }, R.drawable.general_face_88,false),
        new Emoji(1, new String[] { "general_face_89.gif" }, R.drawable.general_face_89,false),
    };
  }
}
