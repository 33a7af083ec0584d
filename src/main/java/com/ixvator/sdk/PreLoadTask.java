/*
 * Dispatcher task that, on success, loads the given page of ads into the view and reports to the
 * preload listener.
 */
package com.ixvator.sdk;

class PreLoadTask extends SdkMessageDispatcher {
	final SsjjAdsView adsView;
	final int pageIndex;
	final OnSsjjAdsPreLoadListener preLoadListener;

	PreLoadTask(SsjjAdsView view, int index, OnSsjjAdsPreLoadListener listener) {
		adsView = view;
		pageIndex = index;
		preLoadListener = listener;
	}

	@Override
	protected void onSucceed() {
		adsView.loadAds(pageIndex, preLoadListener);
	}
}
