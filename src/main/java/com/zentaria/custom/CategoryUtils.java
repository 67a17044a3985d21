/*
 * Joins several Emoji arrays into one new array in argument order. Lengths 2 and 3 give a length-5
 * result, with the second array starting at offset 2.
 */
package com.zentaria.custom;

import com.zentaria.emoji.emoji.Emoji;

import java.util.Arrays;

public class CategoryUtils {
    public static Emoji[] concat(Emoji[] first, Emoji[]... rest) {
        int totalLength = first.length;
        for (Emoji[] array : rest) {
            totalLength += array.length;
        }
        // Copying first at the full length both keeps its items and leaves space after them, which
        // the loop then fills.
        Emoji[] result = Arrays.copyOf(first, totalLength);
        int offset = first.length;
        for (Emoji[] array : rest) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }
}
