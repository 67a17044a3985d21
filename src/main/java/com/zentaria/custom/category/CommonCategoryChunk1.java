package com.zentaria.custom.category;

import com.zentaria.custom.R;
import com.zentaria.emoji.emoji.Emoji;

/**
 * Faces 30 to 49, 20 entries, carrying on directly from the end of CommonCategoryChunk0.
 */
public class CommonCategoryChunk1 {
  /**
   * Returns a new array on each call, with the same entry layout as the other chunks.
   */
  public static Emoji[] createEmojis() {
    return new Emoji[] {
        new Emoji(1, new String[] { "general_face_30.gif" }, R.drawable.general_face_30,false),
        new Emoji(1, new String[] { "general_face_31.gif" }, R.drawable.general_face_31,false),
        new Emoji(1, new String[] { "general_face_32.gif" }, R.drawable.general_face_32,false),
        new Emoji(1, new String[] { "general_face_33.gif" }, R.drawable.general_face_33,false),
        new Emoji(1, new String[] { "general_face_34.gif" }, R.drawable.general_face_34,false),
        new Emoji(1, new String[] { "general_face_35.gif" }, R.drawable.general_face_35,false),
        new Emoji(1, new String[] { "general_face_36.gif" }, R.drawable.general_face_36,false),
        new Emoji(1, new String[] { "general_face_37.gif" }, R.drawable.general_face_37,false),
        new Emoji(1, new String[] { "general_face_38.gif" }, R.drawable.general_face_38,false),
        new Emoji(1, new String[] { "general_face_39.gif" }, R.drawable.general_face_39,false),
        new Emoji(1, new String[] { "general_face_40.gif" }, R.drawable.general_face_40,false),
        new Emoji(1, new String[] { "general_face_41.gif" }, R.drawable.general_face_41,false),
        new Emoji(1, new String[] { "general_face_42.gif" }, R.drawable.general_face_42,false),
        new Emoji(1, new String[] { "general_face_43.gif" }, R.drawable.general_face_43,false),
        new Emoji(1, new String[] { "general_face_44.gif" }, R.drawable.general_face_44,false),
        new Emoji(1, new String[] { "general_face_45.gif" }, R.drawable.general_face_45,false),
        new Emoji(1, new String[] { "general_face_46.gif" }, R.drawable.general_face_46,false),
        new Emoji(1, new String[] { "general_face_47.gif" }, R.drawable.general_face_47,false),
        new Emoji(1, new String[] { "general_face_48.gif" }, R.drawable.general_face_48,false),
        new Emoji(1, new String[] { "general_face_49.gif" }, R.drawable.general_face_49,false),
    };
  }
}
