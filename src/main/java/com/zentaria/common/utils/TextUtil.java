package com.zentaria.common.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class TextUtil {

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /**
     * True when one of the ";"-separated entries of list equals name, ignoring case.
     */
    public static boolean hasEntry(String list, String name) {
        // list must not be null. split drops trailing empty entries, so "a;b;" holds only "a" and
        // "b".
        for (String entry : list.split(";")) {
            if (entry.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when text holds name as a whole name, not as part of a longer one.
     */
    public static boolean containsName(String text, String name) {
        // Pattern.quote makes name literal. Letters, digits, '.', '_' and '-' next to it count as
        // part of a longer name, so "bob" is found in "hi bob!" but not in "bob_x".
        return Pattern.compile("(^|[^A-Za-z0-9._-])" + Pattern.quote(name) + "([^A-Za-z0-9._-]|$)").matcher(text).find();
    }

    /**
     * 是否為漢字，只看第一個字
     */
    public static boolean isChinese(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // A character outside the BMP starts with a high surrogate, which is in none of these
        // blocks, so it gives false.
        Character.UnicodeBlock block = Character.UnicodeBlock.of(text.charAt(0));
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS;
    }

    public static boolean containsChinese(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            // Each single character goes through isChinese, which only looks at the first
            // character.
            if (isChinese(text.substring(i, i + 1))) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the text holds simplified characters, i.e. converting it to Traditional changes it.
     */
    public static boolean isSimplifiedChinese(String text) {
        // Text with no Chinese character is never converted.
        if (!containsChinese(text)) {
            return false;
        }
        return !text.equals(JanToFanUtils.toTraditional(text));
    }

    /**
     * A name fit to show as is: not empty and written in Chinese characters.
     */
    public static boolean isDisplayable(String name) {
        // A name in Latin letters only is not displayable.
        return !isEmpty(name) && containsChinese(name);
    }
}
