package com.zentaria.custom.category;

import com.zentaria.custom.R;
import com.zentaria.emoji.emoji.Emoji;

/**
 * Faces 90 to 100, 11 entries, which is the last and shortest chunk.
 */
public class CommonCategoryChunk4 {
  /**
   * Returns a new array on each call. New faces that follow 100 can be added here, or in a new
   * chunk passed to CommonCategory.
   */
  public static Emoji[] createEmojis() {
    return new Emoji[] {
        new Emoji(1, new String[] { "general_face_90.gif" }, R.drawable.general_face_90,false),
        new Emoji(1, new String[] { "general_face_91.gif" }, R.drawable.general_face_91,false),
        new Emoji(1, new String[] { "general_face_92.gif" }, R.drawable.general_face_92,false),
        new Emoji(1, new String[] { "general_face_93.gif" }, R.drawable.general_face_93,false),
        new Emoji(1, new String[] { "general_face_94.gif" }, R.drawable.general_face_94,false),
        new Emoji(1, new String[] { "general_face_95.gif" }, R.drawable.general_face_95,false),
        new Emoji(1, new String[] { "general_face_96.gif" }, R.drawable.general_face_96,false),
        new Emoji(1, new String[] { "general_face_97.gif" }, R.drawable.general_face_97,false),
        new Emoji(1, new String[] { "general_face_98.gif" }, R.drawable.general_face_98,false),
        new Emoji(1, new String[] { "general_face_99.gif" }, R.drawable.general_face_99,false),
        new Emoji(1, new String[] { "general_face_100.gif" }, R.drawable.general_face_100,false),
    };
  }
}
