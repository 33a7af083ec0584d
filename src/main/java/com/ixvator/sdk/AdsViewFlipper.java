/*
 * Flipper that notifies its owning SsjjAdsView before each page change and has it update the
 * loader tag after the child has switched.
 */
package com.ixvator.sdk;

import android.content.Context;
import android.widget.ViewFlipper;

class AdsViewFlipper extends ViewFlipper {
	final SsjjAdsView owner;


	AdsViewFlipper(SsjjAdsView owner, Context context) {
		super(context);
		this.owner = owner;
	}

	@Override
	public void showNext() {
		owner.showNext();
		super.showNext();
		owner.updateLoaderTag();
	}

	@Override
	public void showPrevious() {
		owner.showPrevious();
		super.showPrevious();
		owner.updateLoaderTag();
	}
}
