/*
 * Receives ad loading callbacks for one ads view: no ads reports a show failure, found ads reset
 * its items and child views, and each cached ad is appended to the items and added as a view.
 */
package com.ixvator.sdk;

import com.ixvator.sdk.util.Logger;

class AdItemListener implements AdsLoadCallback {
	final SsjjAdsView adsView;

	AdItemListener(SsjjAdsView view) {
		adsView = view;
	}

	public void onNoAds() {
		if (adsView.adsListener != null) {
			adsView.adsListener.onShowFailed();
		}
	}

	public void onAdsFound() {
		// A new result set replaces earlier items, so the list and the flipper are emptied first.
		adsView.adItems.clear();
		adsView.clearViews();
	}

	public void onAdCached(AdInfo adInfo) {
		if (adInfo == null) {
			return;
		}
		synchronized (SsjjAdsView.class) {
			adsView.adItems.add(adInfo);
			boolean added = adsView.addAdView(adInfo);
			Logger.debugWithTag(SsjjAdsView.TAG, "new ,item id="
					+ adInfo.index + ", add= " + added + ", show ="
					+ adsView.showRequested);
			// Displays only when a show was already requested and this ad's view was actually
			// added.
			if (adsView.showRequested && added) {
				adsView.display();
			}
		}
	}
}
