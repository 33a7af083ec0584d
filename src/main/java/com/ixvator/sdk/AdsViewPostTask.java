/*
 * Dispatcher task whose success callback runs the ads view's doShow.
 */
package com.ixvator.sdk;

class AdsViewPostTask extends SdkMessageDispatcher {
	final SsjjAdsView adsView;

	AdsViewPostTask(SsjjAdsView v) {
		adsView = v;
	}

	@Override
	protected void onSucceed() {
		adsView.doShow();
	}
}
