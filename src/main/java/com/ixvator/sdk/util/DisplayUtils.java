/*
 * Returns a new ScreenSize on each call, filled from the context's display metrics in pixels.
 */
package com.ixvator.sdk.util;

import android.content.Context;
import android.util.DisplayMetrics;

public final class DisplayUtils {

    /**
     * Reads the current display size of the context.
     */
    public static ScreenSize getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        ScreenSize size = new ScreenSize();
        size.width = metrics.widthPixels;
        size.height = metrics.heightPixels;
        return size;
    }
}
