/*
 * Three chat row kinds, each holding a fixed index from 0 to 2.
 */
package com.zentaria.appnews.chat;

public enum ChatAdapterViewItem {
    FROM_USER(0), FROM_SELF(1), FROM_SYS_OR_RECALL(2);
    public int index;

    ChatAdapterViewItem(int index) {
        this.index = index;
    }
}
