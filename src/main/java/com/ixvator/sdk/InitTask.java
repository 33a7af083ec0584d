/*
 * Sends the init report built by AdsLoader.reportInit as a GET to the static init URL and reads
 * the integer code from the JSON reply.
 */
package com.ixvator.sdk;

import android.os.AsyncTask;
import android.util.Log;

import com.ixvator.sdk.util.HttpUtils;
import com.ixvator.sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

final class InitTask extends AsyncTask {
	protected String sendInit(String... params) {
		String params1 = params[0];
		Logger.debug("ads init");
		String result = HttpUtils.httpGet(AdsLoader.initUrl, params1);
		Logger.debug("ads init ret = " + result);
		return result;
	}

	protected void onInitResult(String ret) {
		// Stays 0 when the reply is blank or cannot be parsed as JSON with an integer code, so it
		// then never equals 200.
		int code = 0;

		if (ret != null && ret.trim().length() > 0) {
			try {
				JSONObject json = new JSONObject(ret);
				code = json.getInt("code");
			} catch (JSONException e1) {
				e1.printStackTrace();
				Logger.error("postInit时获取的信息转化Json失败");
			}
		}

		if ("" != null
				&& "".trim().length() > 0) {
			if (code == 200) {
				Log.w("ads", " ok");
				Logger.infoWithTag("ads", " ok");
			} else {
				Logger.errorWithTag("ads", " not ok, code = " + code);
			}
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		onInitResult((String) result);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// The cast requires execute to be called with a String array, as reportInit does.
		return sendInit((String[]) params);
	}

}
