package com.ixvator.sdk;

import android.graphics.Bitmap;

/**
 * Lets the host replace an ad image before it is shown in an ads view.
 *
 */
public interface BitmapTransformer
{
	/**
	 * Returns the bitmap to show in the given ads view in place of the
	 * given one.
	 */
	Bitmap transformBitmap(SsjjAdsView adsView, Bitmap paramBitmap);
}
