/*
 * Scales a bitmap up to a fixed height and keeps its aspect ratio; a bitmap that is already at
 * least that tall is returned unchanged.
 */
package com.ixvator.sdk;

import android.graphics.Bitmap;

import com.ixvator.sdk.util.ResourceUtils;

final class BitmapFixedHeightScaler implements BitmapTransformer
{

    final int targetHeight;

    BitmapFixedHeightScaler(int targetHeight)
    {
        super();
        this.targetHeight = targetHeight;
    }

    public Bitmap transformBitmap(SsjjAdsView view, Bitmap bitmap)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (height < this.targetHeight)
        {
            // The width is scaled by the same ratio in double math and then truncated: a 200x50
            // bitmap with a target of 100 becomes 400x100.
            return ResourceUtils.cropScaleBitmap(bitmap,
                    (int) ((double) width * this.targetHeight / height), this.targetHeight, false);
        }
        return bitmap;
    }
}
