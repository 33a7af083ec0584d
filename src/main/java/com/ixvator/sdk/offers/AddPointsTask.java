/*
 * Runs a points change off the main thread: onPreExecute calls the listener's onStart,
 * doInBackground sends the delta through PointsApi.sendChangePoints, and onPostExecute passes the
 * raw response to PointsApi.notifyResult.
 */
package com.ixvator.sdk.offers;

import android.os.AsyncTask;

final class AddPointsTask extends AsyncTask<String, Void, String> {

	final OnPointsChangeListener listener;
	final int delta;
	AddPointsTask(OnPointsChangeListener listener, int delta){
		this.listener = listener;
		this.delta = delta;
	}

	@Override
	protected void onPreExecute() {
		if (this.listener != null) {
			this.listener.onStart();
		}
	}

	/**
	 * The execute arguments are ignored; only the delta given to the constructor is sent.
	 */
	protected String sendAddPoints(String... params) {
		String content = PointsApi.sendChangePoints(null, this.delta);
		return content;
	}

	protected void handleResult(String result) {
		PointsApi.notifyResult(result, this.listener);
	}

	@Override
	protected void onPostExecute(String result) {
		handleResult(result);
	}

	@Override
	protected String doInBackground(String... params) {
		return sendAddPoints(params);
	}
}
