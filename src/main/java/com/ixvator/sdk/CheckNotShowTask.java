/*
 * Background GET whose JSON reply sets the manager's static CSNT flag and then persists that value
 * through ConfigPrefs.
 */
package com.ixvator.sdk;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvator.sdk.util.HttpUtils;
import com.ixvator.sdk.util.Logger;

import org.json.JSONObject;

final class CheckNotShowTask extends AsyncTask {
	final Context context;


	CheckNotShowTask(Context c) {
		this.context = c;
	}

	protected String requestCheck(String... params) {
		return HttpUtils.httpGet(params[0], params[1]);
	}

	protected void onCheckResult(String ret) {
		Logger.debug("CSNT,check not show network, ret=" + ret);
		// A blank reply leaves both the flag and the stored value unchanged; a reply that fails to
		// parse or lacks CSNT stores 0.
		if (ret == null || ret.trim().length() == 0) {
			return;
		}

		try {
			JSONObject json = new JSONObject(ret);
			SsjjAdsManager.notShowNetworkFlag = json.getInt("CSNT");
		} catch (Exception e1) {
			e1.printStackTrace();

			SsjjAdsManager.notShowNetworkFlag = 0;
		}

		ConfigPrefs.putConfigInt(context, "CSNT",
				SsjjAdsManager.notShowNetworkFlag);
	}

	@Override
	protected void onPostExecute(Object result) {
		onCheckResult((String) result);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// execute must be given a String array of URL and query, or this cast fails.
		return requestCheck((String[]) params);
	}
}
