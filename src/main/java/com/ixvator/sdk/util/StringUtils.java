/*
 * Treats null, blank text and exactly "0" as empty; " 0" is not.
 */
package com.ixvator.sdk.util;

public class StringUtils {

    public static boolean isEmptyOrZero(String str) {
        return str == null
                || str.trim().length() == 0
                || "0".equals(str);
    }
}
