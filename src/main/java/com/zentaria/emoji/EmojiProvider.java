/*
 * Supplies the emoji categories that EmojiManager.install stores for the popup.
 */
package com.zentaria.emoji;

import com.zentaria.emoji.emoji.EmojiCategory;

public interface EmojiProvider {
    EmojiCategory[] getCategories();
}
