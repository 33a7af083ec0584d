/*
 * Sends a show count GET to the URL and query given as a String array; the reply is only logged,
 * with no callback to the owner.
 */
package com.ixvator.sdk;

import android.os.AsyncTask;

import com.ixvator.sdk.util.HttpUtils;
import com.ixvator.sdk.util.Logger;

class CountShowTask extends AsyncTask{
	final AdsLoader owner;

	CountShowTask(AdsLoader owner){
		this.owner = owner;
	}

	protected String requestCountShow(String... params){
		String ret = HttpUtils.httpGet(params[0], params[1]);
		Logger.debug("count show ret = "+ret);
		return ret;
	}

	protected Object doInBackground(Object[] params) {
		return requestCountShow((String[])params);
	}
}
