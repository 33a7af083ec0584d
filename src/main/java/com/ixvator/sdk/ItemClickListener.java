package com.ixvator.sdk;

import android.view.View;

import com.ixvator.sdk.util.Logger;

class ItemClickListener implements View.OnClickListener {
	final SsjjAdsView adsView;

	ItemClickListener(SsjjAdsView view) {
		adsView = view;
	}

	/**
	 * Expects the clicked view's tag to hold its AdInfo. The host listener runs after the ad
	 * service starts.
	 */
	public void onClick(View paramView) {
		AdInfo adinfo = (AdInfo) paramView.getTag();
		Logger.debug("onClick, itemid=" + adinfo.index);
		adsView.startAdService(adsView, adinfo.adsItem);

		if (adsView.clickListener != null)
			adsView.clickListener.onClick();
	}
}
