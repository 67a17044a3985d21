/*
 * Enum of numeric codes; DEL_FRIEND_ACTION carries 1000 in its public index field.
 */
package com.zentaria.business.config;

public enum ActivityResultConfig {
    DEL_FRIEND_ACTION(1000);
    //在这里定义不同的枚举

    public int index;

    //枚举中的构造方法
    ActivityResultConfig(int index) {
        this.index = index;
    }
}
