package com.ixvator.sdk;

import android.graphics.Bitmap;

import com.ixvator.sdk.util.AdsHelper;
import com.ixvator.sdk.util.ResourceUtils;

final class BitmapHeightFitter implements BitmapTransformer
{

    final AdsHelper screenInfo;

    BitmapHeightFitter(AdsHelper screenInfo)
    {
        super();
        this.screenInfo = screenInfo;
    }

    public Bitmap transformBitmap(SsjjAdsView view, Bitmap bitmap)
    {
        Bitmap result;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int minHeight = this.screenInfo.height - ResourceUtils.scaleDp(120);
        if (height < minHeight)
        {
            result = ResourceUtils.cropScaleBitmap(bitmap, ((int) ((((double) width)
                    * (((double) minHeight))) / (((double) height)))), minHeight, false);
        }
        else
        {
            result = bitmap;
        }
        return result;
    }
}
