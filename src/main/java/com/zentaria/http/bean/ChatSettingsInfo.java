/*
 * Mute and chat-top settings as text, received as getChatSettings' data.
 */
package com.zentaria.http.bean;

public class ChatSettingsInfo {

    /**
     * muteInfo : 20200522
     */

    public String muteInfo;
    public String chatTopInfo;
}
