/*
 * Background task that sends an ad click report with HttpUtils.httpGet and logs the response, or 0
 * when the request throws.
 */
package com.ixvator.sdk;

import android.os.AsyncTask;

import com.ixvator.sdk.util.HttpUtils;
import com.ixvator.sdk.util.Logger;

/*
 * Reports an ad click in the background.
 */
class ClickReportTask extends AsyncTask {
	final SsjjAdsView adsView;

	ClickReportTask(SsjjAdsView view) {
		adsView = view;
	}

	protected String postClickReport(String... params) {
		String ret = "0";
		try {
			ret = HttpUtils.httpGet(params[0], params[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.logIncident("click ads ret = " + ret);
		return null;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return postClickReport((String[]) params);
	}
}
