/*
 * Holds the data for a remark-name or group change in public fields. It carries data only.
 */
package com.zentaria.business.bean;

/**
 * 修改备注名或分组
 */
public class ChangeUserName {

    public String groupName;
    public String nickNameId;
    public String nickName;
    public String beforeGroupName;
    public boolean isChangeSelf;

    public ChangeUserName() {
    }
}
