/*
 * Image view for ad GIFs that sizes itself from its bitmap's aspect ratio. In FIT_CENTER mode the
 * height follows the measured width, unless the ads view has MATCH_PARENT or WRAP_CONTENT width
 * with a fixed positive height, where the width follows the height. For banners without a set
 * size, the first derived height is stored on the ads view and reused, and the fitted size is
 * applied to this view's layout params only once.
 */
package com.ixvator.sdk;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvator.sdk.gif.GifView;

class GifAdImageView extends GifView {
	boolean sizeApplied = false;
	final SsjjAdsView adsView;

	GifAdImageView(SsjjAdsView v, Context ctx) {
		super(ctx);
		adsView = v;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getDrawable() != null) {
			ViewGroup.LayoutParams lp = adsView.getLayoutParams();
			int measuredWidth = getMeasuredWidth();
			int measuredHeight = getMeasuredHeight();
			if (adsView.scaleType == ImageView.ScaleType.FIT_CENTER) {
				measuredHeight = heightForWidth(measuredWidth);
				if (lp != null) {
					if (lp.width >= 0 || lp.height <= 0) {
						measuredHeight = heightForWidth(measuredWidth);
					} else {
						measuredWidth = widthForHeight(measuredHeight);
					}
				}
			}

			// For a banner without a fixed size, the first computed height is cached in fittedHeight
			// and reused. Layout params are fitted only once per view.
			if (adsView.adType == SsjjAdsManager.ADS_TYPE_BANNER
					&& adsView.adsSize == null) {
				if (adsView.fittedHeight == 0) {
					adsView.fittedHeight = heightForWidth(measuredWidth);
				}
				measuredHeight = adsView.fittedHeight;
				if (!sizeApplied) {
					sizeApplied = true;
					SsjjAdsSize newSize = adsView.fitLayoutSize(new SsjjAdsSize(
							measuredWidth, adsView.fittedHeight, SsjjAdsSize.UNIT_PX));
					if (newSize != null) {
						getLayoutParams().width = newSize.getWidth();
						getLayoutParams().height = newSize.getHeight();
					}
				}
			}
			setMeasuredDimension(measuredWidth, measuredHeight);
		}
	}

	/**
	 * Example: a 400x100 bitmap at height 80 gives 400/100*80 = 320.
	 */
	int widthForHeight(int height) {
		BitmapDrawable drawable = (BitmapDrawable) getDrawable();
		return (int) ((float) drawable.getBitmap().getWidth()
				/ drawable.getBitmap().getHeight() * height);
	}

	/**
	 * Example: a 400x100 bitmap at width 320 gives 100/400*320 = 80. The drawable must be a
	 * BitmapDrawable.
	 */
	int heightForWidth(int width) {
		BitmapDrawable drawable = (BitmapDrawable) getDrawable();
		return (int) ((float) drawable.getBitmap().getHeight()
				/ drawable.getBitmap().getWidth() * width);
	}
}
