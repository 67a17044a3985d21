/*
 * Supplies the emoji provider's categories: each call builds a new array of seven fresh category
 * objects in a fixed order, with CommonCategory first.
 */
package com.zentaria.custom;

import com.zentaria.custom.category.AlCategory;
import com.zentaria.custom.category.CommonCategory;
import com.zentaria.custom.category.NpzCategory;
import com.zentaria.custom.category.PddCategory;
import com.zentaria.custom.category.TbsCategory;
import com.zentaria.custom.category.Xb1Category;
import com.zentaria.custom.category.Xb2Category;
import com.zentaria.emoji.EmojiProvider;
import com.zentaria.emoji.emoji.EmojiCategory;

public class ZentariaEmojiProvider implements EmojiProvider {

    @Override
    public EmojiCategory[] getCategories() {
        // New instances are created on every call, so callers that compare categories by identity
        // across calls get different objects.
        return new EmojiCategory[]{
                new CommonCategory(),
                new AlCategory(),
                new NpzCategory(),
                new PddCategory(),
                new TbsCategory(),
                new Xb1Category(),
                new Xb2Category(),
        };
    }

}
