/*
 * Load events from AdsLoader: no ads, ads listed, or one image cached on disk.
 */
package com.ixvator.sdk;

public interface AdsLoadCallback {
	void onNoAds();
	void onAdsFound();
	void onAdCached(AdInfo adInfo);
}
