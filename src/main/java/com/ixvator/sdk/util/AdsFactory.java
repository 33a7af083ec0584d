package com.ixvator.sdk.util;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdsFactory {

    /**
     * Reads the current display size of the context.
     */
    public static AdsHelper createHelper(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        AdsHelper helper = new AdsHelper();
        helper.width = metrics.widthPixels;
        helper.height = metrics.heightPixels;
        return helper;
    }
}
