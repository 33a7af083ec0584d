/*
 * Callback run by AdsLoader.clearCache after the cache directory and stored ad data are wiped.
 */
package com.ixvator.sdk;

public interface CacheCleanListener {
	void onCacheCleared();
}
