/*
 * Fetches the ad list for one AdsLoader: the signed query is built in the constructor on the
 * calling thread, the GET runs in the background, and onJsonLoaded hands a code 200 content array
 * to handleJson or otherwise clears stored JSON and fails any pending preload.
 */
package com.ixvator.sdk;

import android.os.AsyncTask;
import android.os.Bundle;

import com.ixvator.sdk.offers.NetworkUtils;
import com.ixvator.sdk.util.HttpUtils;
import com.ixvator.sdk.util.Logger;

class LoadJsonTask extends AsyncTask{
	final AdsLoader owner;
	private String url = "";
	private String content = "";
	private boolean preload = true;

	LoadJsonTask(AdsLoader owner, boolean preload){
		this.owner = owner;
		url = NetworkUtils.base64Decode(NetworkUtils.base64Decode(""));
		this.preload = preload;

		Bundle params = owner.buildRequestParams(owner.adsType);
		// The key is sent spelled notUseHorizonal; reqSize is added only when non-blank.
		params.putString("notUseHorizonal", owner.notUseHorizontal ? "1" : "0");

		if(owner.reqSize != null && owner.reqSize.trim().length() > 0){
			params.putString("reqSize", "" + owner.reqSize);
		}

		this.content = HttpUtils.buildQuery(params);
	}


	protected String requestJson(String... params){
		Logger.debug("start Load json");
		String result = HttpUtils.httpGet(url, content);
		Logger.debug("load json complete");
		return result;
	}

	protected void onJsonLoaded(String json){
		// Cleared first so cancelLoadTask no longer reaches this finished task.
		owner.loadTask = null;

		String error = null;
		if(json == null || json.trim().length() == 0 || json.equalsIgnoreCase("null")){
			error="can not get ads data: "+json+"\n";
		} else{
			AdsResponse response = new AdsResponse(owner, json);
			if(response.code == 200){
				error = null;
				// Only the content array is passed on, serialized back to text, with this task's
				// preload flag.
				owner.handleJson(response.content.toString(), preload);
			} else{
				error = "无ad数据！" + response.code + "\n";
				owner.saveToPrefs(owner.context, "");
			}
		}

		if(error != null){
			Logger.errorWithTag("ads", error + "请联系sdk相关人员 (" +SsjjAdsManager.getIdKey()
					+ ", " + SsjjAdsManager.getAppKey() + ")");
			if (owner.preLoadListener != null) {
				owner.preLoadListener.onPreLoadFailed();
				owner.preLoadListener = null;
			}
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		onJsonLoaded((String)result);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return requestJson((String[])params);
	}
}
