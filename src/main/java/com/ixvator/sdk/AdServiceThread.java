package com.ixvator.sdk;

import com.ixvator.sdk.util.HttpUtils;

class AdServiceThread extends Thread
{
	final SsjjAdService service;
	ItemDownloadListener task;
	
	AdServiceThread(SsjjAdService service, DownloadItem item)
	{
		this.service = service;
		task = new ItemDownloadListener(service, item);
	}

	@Override
	public void run()
	{
		HttpUtils.downloadFile(task.item.offer.downloadUrl, task.item.offer.savePath, task);
	}
	
	/**
	 * Marks the download listener as cancelled and also interrupts this thread.
	 */
	public void cancel()
	{
		if (task != null)
			task.cancel();
		this.interrupt();
	}

}
