/*
 * Work item that downloads one ad image to its cache path and then posts the AdInfo back to the
 * loader as a loaded or preloaded message.
 */
package com.ixvator.sdk;

import com.ixvator.sdk.util.DownloadListener;
import com.ixvator.sdk.util.HttpUtils;
import com.ixvator.sdk.util.Logger;
import com.ixvator.sdk.util.ResourceUtils;

class DownloadThread extends Thread {
	final AdsLoader owner;
	AdInfo item;
	boolean preload = false;

	volatile boolean cancelled = false;

	DownloadListener progressListener = new DownloadCallback(this);

	DownloadThread(AdsLoader owner, AdInfo item, boolean preload) {
		this.owner = owner;
		this.item = item;
		this.preload = preload;
	}

	public void run() {
		// A message is posted even after a failed or skipped download; the handler decides by
		// whether the cache file exists.
		if (!ResourceUtils.isBlank(item.cachePath)) {
			Logger.debug("start_ads_load");
			boolean success = HttpUtils.downloadFile(item.adsItem.imageUrl,
					item.cachePath, progressListener);
			Logger.debug("end_ads_load," + success + ","
					+ item.cachePath);
		}
		if (!preload) {
			owner.postLoaded(item);
		} else {
			owner.postPreloaded(item);
		}
	}

	@Override
	public void interrupt() {
		// cancelled is volatile so the downloader, reading it through DownloadCallback, sees a
		// change made by the interrupting thread.
		this.cancelled = true;
		super.interrupt();
	}

}
