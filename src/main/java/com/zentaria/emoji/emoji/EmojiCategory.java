package com.zentaria.emoji.emoji;

/**
 * Each category supplies one tab and one page of the emoji panel.
 */
public interface EmojiCategory {
    //表情列表
    Emoji[] getEmojis();

    //分类名称的字符串资源
    int getCategoryName();

    //1 为小表情，0 为大贴图
    int getEmojiType();
}
