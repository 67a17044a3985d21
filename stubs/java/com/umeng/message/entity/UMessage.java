// Stand-in for Umeng push (com.umeng.umsdk:push), not served by Maven Central: one push message.
package com.umeng.message.entity;

public class UMessage {
    public String title;
    public String text;
    public String custom;
    public String url;
    public String activity;
}
