/*
 * Process-wide holder for emoji categories. install stores a provider's categories on the single
 * eagerly created instance, and getCategories throws IllegalStateException until install has run.
 */
package com.zentaria.emoji;

import com.zentaria.emoji.emoji.EmojiCategory;

public class EmojiManager {
    public static EmojiManager instance = new EmojiManager();
    public EmojiCategory[] categories;

    public static EmojiManager getInstance() {
        return instance;
    }

    public static void install(EmojiProvider provider) {
        instance.categories = provider.getCategories();
    }

    public EmojiCategory[] getCategories() {
        if (categories == null) {
            throw new IllegalStateException("Please install an EmojiProvider through the EmojiManager.install() method first.");
        }
        return categories;
    }
}
