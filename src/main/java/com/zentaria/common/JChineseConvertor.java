/*
 * Converts between simplified and traditional Chinese one character at a time, using two maps
 * built from the "ts.tab" asset. The asset is read as a flat run of characters taken in pairs,
 * simplified first and traditional second. Each pair fills both directions, so one table serves
 * both conversions. The single shared instance is created, and the asset loaded, on the first
 * getInstance call.
 */
package com.zentaria.common;

import android.content.res.AssetManager;

import com.zentaria.baselib.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JChineseConvertor {

    public Map<Character, Character> simplifiedToTraditional;
    public Map<Character, Character> traditionalToSimplified;
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    public static JChineseConvertor instance;

    public JChineseConvertor() throws IOException {
        List<Character> conversionTable = loadConversionTable();

        simplifiedToTraditional = new HashMap<>();
        traditionalToSimplified = new HashMap<Character, Character>();
        // Every character read, including any line breaks in the asset, counts toward a pair. If a
        // key repeats, the later pair overwrites the earlier one in that map.
        for (int i = 0; i < conversionTable.size(); i += 2) {
            simplifiedToTraditional.put(conversionTable.get(i), conversionTable.get(i + 1));
            traditionalToSimplified.put(conversionTable.get(i + 1), conversionTable.get(i));
        }
    }

    public static JChineseConvertor getInstance() throws IOException {
        if (instance == null) {
            instance = new JChineseConvertor();
        }
        return instance;
    }

    public String toSimplified(String word) {
        // The output has the same length as the input because each char maps to exactly one char.
        char[] chars = new char[word.length()];
        for (int i = 0; i < word.length(); i++) {
            chars[i] = toSimplifiedChar(word.charAt(i));
        }
        return new String(chars);
    }

    public String toTraditional(String word) {
        char[] chars = new char[word.length()];
        for (int i = 0; i < word.length(); i++) {
            chars[i] = toTraditionalChar(word.charAt(i));
        }
        return new String(chars);
    }

    public final Character toSimplifiedChar(char ch) {
        // Characters without a mapping, such as Latin letters or digits, are returned unchanged.
        return (traditionalToSimplified.get(ch) == null) ? ch : traditionalToSimplified.get(ch);
    }

    public final List<Character> loadConversionTable() throws IOException {
        List<Character> chars = readCharsFromAsset("ts.tab", "UTF-8");
        // An odd count means the last character has no partner, so construction fails with an
        // unchecked exception instead of an IOException.
        if (chars.size() % 2 != 0) {
            throw new RuntimeException("The conversion table may be damaged or not exists");
        }
        return chars;
    }

    public final Character toTraditionalChar(char ch) {
        return (simplifiedToTraditional.get(ch) == null) ? ch : simplifiedToTraditional.get(ch);
    }

    public final List<Character> readCharsFromAsset(String absolutePath, String encoding) throws IOException {
        List<Character> list = new ArrayList<>();
        AssetManager am = AppUtils.getAssets();
        // Throws IOException if the asset cannot be opened, which stops construction and
        // getInstance.
        InputStream in = am.open(absolutePath);
        BufferedReader bf = new BufferedReader(new InputStreamReader(in, encoding));
        int ch;
        while ((ch = bf.read()) != -1) {
            list.add((char) ch);
        }
        bf.close();
        return list;
    }
}
