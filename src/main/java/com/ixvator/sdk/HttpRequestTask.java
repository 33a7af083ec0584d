/*
 * Base for one-shot HTTP GET requests run as an AsyncTask. The constructor starts the task at
 * once. The worker thread turns the Bundle into a query string and fetches the URL. onPostExecute
 * then passes the body to the subclass's parseResponse and, by its verdict, to the callback's
 * onSuccess or onFailure.
 */
package com.ixvator.sdk;

import android.os.AsyncTask;
import android.os.Bundle;

import com.ixvator.sdk.util.HttpUtils;
import com.ixvator.sdk.util.Logger;

public abstract class HttpRequestTask extends AsyncTask {
    private ResultCallback callback;
    private String url;

    public HttpRequestTask(String url, Bundle params, ResultCallback callback) {
        super();
        this.url = url;
        this.callback = callback;
        // An AsyncTask runs once, so each request needs a new instance.
        this.execute(new Bundle[]{params});
    }

    protected String doRequest(Bundle[] bundles) {
        Bundle params = bundles[0];
        // Only the first bundle is used; any others are ignored.
        String query = HttpUtils.buildQuery(params);
        Logger.debug(this.url + "?" + query);
        return HttpUtils.httpGet(this.url, query);
    }

    protected void dispatchResult(String response) {
        if(this.parseResponse(response)) {
            if(this.callback != null) {
                this.callback.onSuccess(response);
            }
        }
        else if(this.callback != null) {
            // The callback gets the raw body in both branches, and AppKeyCallback reads a null
            // body here as no response.
            this.callback.onFailure(response);
        }
    }

    protected abstract boolean parseResponse(String response);

    protected void onPostExecute(Object result) {
        this.dispatchResult(((String)result));
    }

    protected Object doInBackground(Object[] params) {
        return this.doRequest(((Bundle[])params));
    }
}
