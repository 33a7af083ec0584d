/*
 * Runs one offer download on its own thread by passing the offer's URL and save path to HttpUtils
 * with a service-bound listener; cancel notifies the listener, then interrupts the thread.
 */
package com.ixvator.sdk;

import com.ixvator.sdk.util.HttpUtils;

class AdServiceThread extends Thread
{
	final SsjjAdService service;
	ItemDownloadListener listener;
	
	AdServiceThread(SsjjAdService service, DownloadItem item)
	{
		this.service = service;
		listener = new ItemDownloadListener(service, item);
	}

	@Override
	public void run()
	{
		HttpUtils.downloadFile(listener.item.offer.downloadUrl, listener.item.offer.savePath, listener);
	}
	
	public void cancel()
	{
		if (listener != null)
			listener.cancel();
		this.interrupt();
	}

}
