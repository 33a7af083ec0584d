/*
 * Ads view with no extra behaviour; onShowing only defers to the base class.
 */
package com.ixvator.sdk;

import android.content.Context;

final class PlainAdsView extends SsjjAdsView {
	PlainAdsView(Context context) {
		super(context);
	}

	@Override
	protected void onShowing(SsjjAdsView adsView) {
		super.onShowing(adsView);
	}
}
