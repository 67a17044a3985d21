/*
 * Callback receiving an integer code for the chosen attachment action.
 */
package com.zentaria.appnews.chat.pop;

public interface OnSendFileActionListener {
    void onSendFileAction(int type);
}
