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

	public void onAdCached(AdInfo paramAdInfo2) {
		if (paramAdInfo2 == null) {
			return;
		}
		// Locks on the class, so adding and displaying are serialized across every ads view.
		synchronized (SsjjAdsView.class) {
			adsView.adItems.add(paramAdInfo2);
			boolean bool = adsView.addAdView(paramAdInfo2);
			Logger.debugWithTag(SsjjAdsView.TAG, "new ,item id="
					+ paramAdInfo2.index + ", add= " + bool + ", show ="
					+ adsView.showRequested);
			// Displays only when a show was requested and the item was accepted.
			if (adsView.showRequested && bool) {
				adsView.display();
			}
		}
	}
}
