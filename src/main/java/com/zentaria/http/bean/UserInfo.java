package com.zentaria.http.bean;

/**
 * A plain field holder with no accessors; fields are read and written directly.
 */
public class UserInfo {
    public String username;     // 用户帐号
    public String accountType;  // 用户账号类型
    public String name;         // 用户名
    public String department;   // 用户部门
    public String email;        // 用户邮箱
    public String contacts;     // 用户电话
}
