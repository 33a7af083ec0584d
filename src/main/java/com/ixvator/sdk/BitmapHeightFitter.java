/*
 * Raises a bitmap's height to the screen height minus scaleDp(120) and scales the width in
 * proportion. A bitmap at least that tall passes through unchanged.
 */
package com.ixvator.sdk;

import android.graphics.Bitmap;

import com.ixvator.sdk.util.ScreenSize;
import com.ixvator.sdk.util.ResourceUtils;

final class BitmapHeightFitter implements BitmapTransformer
{

    final ScreenSize screenSize;

    BitmapHeightFitter(ScreenSize screenSize)
    {
        super();
        this.screenSize = screenSize;
    }

    public Bitmap transformBitmap(SsjjAdsView view, Bitmap bitmap)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // With a screen height of 1000 and scaleDp(120) returning 180, minHeight is 820, so a
        // 500x400 bitmap becomes 1025x820.
        int minHeight = this.screenSize.height - ResourceUtils.scaleDp(120);
        if (height < minHeight)
        {
            return ResourceUtils.cropScaleBitmap(bitmap, (int) ((double) width * minHeight / height),
                    minHeight, false);
        }
        return bitmap;
    }
}
