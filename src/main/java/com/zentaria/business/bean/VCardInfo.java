/*
 * Holds a contact card's nickname and raw avatar bytes. It has no logic.
 */
package com.zentaria.business.bean;

/**
 * 名片
 */
public class VCardInfo {

    public String nickName;
    public byte[] avatar;

    public VCardInfo() {
    }
}
