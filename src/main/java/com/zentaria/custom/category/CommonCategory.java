/*
 * Assembles the general face category once, at class initialisation, by passing the arrays from
 * the five part builders to CategoryUtils.concat and keeping the result in a static field. Every
 * getEmojis call, from any instance, returns that one array reference, so a caller that writes
 * into it changes what all later callers see. The part builders are public and return a fresh
 * array per call, so calling them directly leaves the shared table untouched. The name and type
 * methods return fixed values, and the type here is 1 where the other categories return 0.
 */
package com.zentaria.custom.category;

import com.zentaria.custom.CategoryUtils;
import com.zentaria.custom.R;
import com.zentaria.emoji.emoji.Emoji;
import com.zentaria.emoji.emoji.EmojiCategory;

/**
 * Gathers faces 0 to 100, 101 entries in all, spread over five methods.
 */
public class CommonCategory implements EmojiCategory {

    /**
     * The parts are passed in the order of their face numbers.
     */
    public static final Emoji[] commonEmojis = CategoryUtils.concat(
            createFaces0To29(),
            createFaces30To49(),
            createFaces50To69(),
            createFaces70To89(),
            createFaces90To100()
    );

    /**
     * Returns the shared array itself and not a copy, so every instance and every call sees the
     * same 101 entries, and the builders below are never run again after class initialisation.
     */
    @Override
    public Emoji[] getEmojis() {
        // By the time any instance method runs, class initialisation has finished, so this read
        // only fetches the finished table and does no further work.
        return commonEmojis;
    }

    /**
     * Gives the id of a string resource rather than the text, so turning it into a label needs
     * Android's Resources, for example through getString.
     */
    @Override
    public int getCategoryName() {
        // The id comes from the generated R class, so renaming emoji_category_common in the string
        // resources without updating this reference stops the build.
        return R.string.emoji_category_common;
    }

    /**
     * Reports 1, while AlCategory, NpzCategory, PddCategory, TbsCategory and Xb1Category all
     * report 0, so among these categories only this one gives type 1; what the number selects is
     * up to the code that reads it.
     */
    @Override
    public int getEmojiType() {
        return 1;
    }

    /**
     * Faces 0 to 29, 30 entries, which is more than any later part holds. Numbers carry no zero
     * padding, so the name is general_face_5 and never general_face_05.
     *
     * Returns a new array on each call. Every entry uses the same first argument and false, and only
     * the name and the drawable change.
     */
    public static Emoji[] createFaces0To29() {
        // This builder runs while commonEmojis is still being initialised, so it must not read
        // commonEmojis, which is still null at that point; it reads only R constants, which belong
        // to another class. Array position equals face number here, so index 0 holds
        // general_face_0 and index 29 holds general_face_29.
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

    /**
     * Faces 30 to 49, 20 entries, carrying on directly from the end of createFaces0To29.
     *
     * Returns a new array on each call, with the same entry layout as the other parts.
     */
    public static Emoji[] createFaces30To49() {
        // Index i holds face 30 + i, so index 0 is general_face_30 and index 19 is
        // general_face_49. A face inserted in the middle would shift every later entry in this
        // part by one position, and the method name's range would no longer match its contents.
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

    /**
     * Faces 50 to 69, 20 entries, carrying on from the end of createFaces30To49.
     *
     * Returns a new array on each call, with the same entry layout as the other parts.
     */
    public static Emoji[] createFaces50To69() {
        // Index i holds face 50 + i, for example index 7 is general_face_57. The gif string and
        // the drawable are written separately, so a typo in the string alone still compiles, while
        // a drawable name with no matching resource does not.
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

    /**
     * Faces 70 to 89, 20 entries, carrying on from the end of createFaces50To69.
     *
     * Returns a new array on each call, with the same entry layout as the other parts.
     */
    public static Emoji[] createFaces70To89() {
        // Index i holds face 70 + i, for example index 12 is general_face_82. Part sizes 30, 20,
        // 20, 20 and 11 add up to 101, one entry for each face from 0 to 100 with no gap and no
        // repeat.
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

    /**
     * Faces 90 to 100, 11 entries, which is the last and shortest part.
     *
     * Returns a new array on each call. New faces that follow 100 can be added here, or in a new
     * part passed to concat above.
     */
    public static Emoji[] createFaces90To100() {
        // Index i holds face 90 + i, so the last index, 10, holds general_face_100, the only name
        // with three digits. A face 101 would need both a general_face_101 gif name and an
        // R.drawable.general_face_101 resource, and the range in this method's name and in the
        // class comment would then need updating too.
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
