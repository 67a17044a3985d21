package com.zentaria.custom.category;

import com.zentaria.custom.CategoryUtils;
import com.zentaria.custom.R;
import com.zentaria.emoji.emoji.Emoji;
import com.zentaria.emoji.emoji.EmojiCategory;

public class Xb2Category implements EmojiCategory {

    public static final Emoji[] xb2Emojis = CategoryUtils.concat(Xb2CategoryChunk0.createEmojis());


    @Override
    public Emoji[] getEmojis() {
        return xb2Emojis;
    }

    @Override
    public int getCategoryName() {
        return R.string.emoji_category_xb2;
    }

    @Override
    public int getEmojiType() {
        return 0;
    }


}
