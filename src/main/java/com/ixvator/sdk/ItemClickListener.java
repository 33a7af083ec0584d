/*
 * Click handler for an ad item view: reads the AdInfo stored in the view's tag, starts the ad's
 * service, then notifies the click listener.
 */
package com.ixvator.sdk;

import android.view.View;

import com.ixvator.sdk.util.Logger;

class ItemClickListener implements View.OnClickListener {
	final SsjjAdsView adsView;

	ItemClickListener(SsjjAdsView view) {
		adsView = view;
	}

	public void onClick(View view) {
		AdInfo adInfo = (AdInfo) view.getTag();
		Logger.debug("onClick, itemid=" + adInfo.index);
		adsView.startAdService(adsView, adInfo.adsItem);

		if (adsView.clickListener != null)
			adsView.clickListener.onClick();
	}
}
