/*
 * Holds one emoji's image file names, kept as a fixed-size list view over the given array, and the
 * drawable resource id used to display it.
 */
package com.zentaria.emoji.emoji;

import java.util.Arrays;
import java.util.List;

public class Emoji {
    public final List<String> imageNames;
    public final int resource;

    public Emoji(int codePoint, String[] imageNames, int resource, boolean isDuplicate) {
        this.imageNames = Arrays.asList(imageNames);
        this.resource = resource;
    }

    public List<String> getImageNames() {
        return imageNames;
    }

    public int getResource() {
        return resource;
    }
}
