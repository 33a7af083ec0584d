/*
 * Reads and writes single int settings in the "ssjjadsconfig" shared preferences file. commit
 * writes synchronously, so putConfigInt blocks until the value is stored.
 */
package com.ixvator.sdk;

import android.content.Context;

public final class ConfigPrefs {
    public static void putConfigInt(Context context, String key, int value) {
        context.getSharedPreferences("ssjjadsconfig", Context.MODE_APPEND).edit().putInt(key, value).commit();
    }

    public static int getConfigInt(Context context, String key, int defaultValue) {
        return context.getSharedPreferences("ssjjadsconfig", Context.MODE_APPEND).getInt(key, defaultValue);
    }

    public ConfigPrefs() {
        super();
    }
}
