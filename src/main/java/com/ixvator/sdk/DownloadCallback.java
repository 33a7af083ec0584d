/*
 * Download listener for one DownloadThread; the progress, completion, error, cancel and URL
 * callbacks do nothing, and isCancelled mirrors the thread's cancelled flag.
 */
package com.ixvator.sdk;

import com.ixvator.sdk.util.DownloadListener;

class DownloadCallback implements DownloadListener {
	final DownloadThread owner;

	DownloadCallback(DownloadThread owner) {
		this.owner = owner;
	}

	@Override
	public void onProgress(int downloaded, int length) {

	}

	@Override
	public void onComplete(String url) {

	}

	@Override
	public void onError(int errorCode) {

	}

	@Override
	public boolean isCancelled() {
		return owner.cancelled;
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onUrlResolved(String url) {

	}

}
