/*
 * Returns true on every call, so UserNameUtil always takes its first branch.
 */
package com.zentaria.business.utils;

public class JHConfigUtil {
    public static boolean isEnabled() {
        return true;
    }
}
