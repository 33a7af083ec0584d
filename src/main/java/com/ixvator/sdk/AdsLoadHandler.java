/*
 * Runs download results and the load timeout on the loader's handler thread: code 1 marks a normal
 * load, 2 a preload, and MSG_LOAD_TIMEOUT cancels the loader and tells an SsjjAdsView target that
 * its show failed. A result counts as success when the AdInfo's cache file exists, and success
 * fires the preload listener at most once by nulling it after use.
 */
package com.ixvator.sdk;

import android.os.Handler;
import android.os.Message;

import com.ixvator.sdk.util.Logger;

import java.io.File;

class AdsLoadHandler extends Handler {
	final AdsLoader adsLoader;

	AdsLoadHandler(AdsLoader adsLoader) {
		this.adsLoader = adsLoader;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg == null)
			return;

		AdInfo adInfo = (AdInfo) msg.obj;
		// Load or preload messages without an AdInfo are ignored, and clearTimeout at the end is
		// skipped for them.
		if (adInfo == null && (msg.what == 2 || msg.what == 1)) {
			return;
		}

		switch (msg.what) {
		// download finished (normal load)
		case 1:
			File cacheFile = new File(adInfo.cachePath);
			if (cacheFile.exists()) {
				if (adsLoader.pendingJson != null
						&& adsLoader.pendingJson.trim().length() > 0) {
					adsLoader.saveToPrefs(adsLoader.context, adsLoader.pendingJson);
					adsLoader.pendingJson = null;
				}

				if (adsLoader.preLoadListener != null) {
					Logger.logIncident("preload succeed");
					adsLoader.preLoadListener.onPreLoadSucceed();
					adsLoader.preLoadListener = null;
				}

				if (adsLoader.listener != null) {
					adsLoader.listener.onAdCached(adInfo);
				}
			} else {
				// Failures are counted against the whole ad list: with three items, the third
				// missing file raises onNoAds and fails any pending preload.
				adsLoader.failCount++;
				if (adsLoader.adList != null) {
					if (adsLoader.failCount >= adsLoader.adList.size()) {
						if (adsLoader.preLoadListener != null) {
							Logger.logIncident("preload failed");
							adsLoader.preLoadListener.onPreLoadFailed();
							adsLoader.preLoadListener = null;
						}

						if (adsLoader.listener != null) {
							adsLoader.listener.onNoAds();
						}
					}
				}
			}
			break;
		// download finished (preload)
		case 2:
			File preloadFile = new File(adInfo.cachePath);
			if (preloadFile.exists()) {
				if (adsLoader.preLoadListener != null) {
					Logger.logIncident("preload succeed");
					adsLoader.preLoadListener.onPreLoadSucceed();
					adsLoader.preLoadListener = null;
				}
			} else {
				if (adsLoader.preLoadListener != null) {
					adsLoader.preLoadListener.onPreLoadFailed();
					Logger.logIncident("preload failed");
					adsLoader.preLoadListener = null;
				}
			}
			break;
		case AdsLoader.MSG_LOAD_TIMEOUT:
			Logger.info("ads load timeout");
			adsLoader.cancel();
			if (adsLoader.adsTarget != null
					&& adsLoader.adsTarget instanceof SsjjAdsView) {
				((SsjjAdsView) adsLoader.adsTarget).notifyShowFailed();
			}
			break;
		}

		// Every message handled past the early returns, success, failure or timeout, removes the
		// pending timeout.
		adsLoader.clearTimeout();
	}
}
