/*
 * Holds one pinyin4j output format in a lazily created shared instance and applies it in toPinyin
 * to each character in turn.
 */
package com.zentaria.common.views.sortlistview;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 漢字轉拼音：每個漢字換成它的第一個讀音（小寫、無聲調），其他字符照舊
 */
public class CharacterParser {

    public static CharacterParser instance;
    public HanyuPinyinOutputFormat format;

    public static CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    public CharacterParser() {
        format = new HanyuPinyinOutputFormat();
        // Lowercase, no tone marks and ü written as v, so 綠 gives "lv".
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public String toPinyin(String text) {
        // Null text gives an empty string rather than an error.
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            String[] readings = null;
            try {
                // Characters with no reading, such as digits or Latin letters, return null. The
                // library's format exception is printed and treated the same way, so "張3" becomes
                // "zhang3".
                readings = PinyinHelper.toHanyuPinyinStringArray(ch, format);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (readings != null && readings.length > 0) {
                sb.append(readings[0]);
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }
}
