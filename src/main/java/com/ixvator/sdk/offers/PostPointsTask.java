/*
 * Sends one statistics post for an offer off the main thread and applies the reply on the main
 * thread. The type picks the request and the slot it occupies in the download item's task array; a
 * successful reply moves the offer to nextStatus and may report a points change to the manager's
 * listener.
 */
package com.ixvator.sdk.offers;

import android.os.AsyncTask;

import com.ixvator.sdk.DownloadItem;
import com.ixvator.sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

final class PostPointsTask extends AsyncTask<String, Void, String> {

	final DownApp offer;
	final int type;
	final DownloadItem item;
	final int nextStatus;

	PostPointsTask(DownApp offer, int type, DownloadItem item, int nextStatus){
		this.offer = offer;
		this.type = type;
		this.item = item;
		this.nextStatus = nextStatus;
	}

	protected String requestPost(String... params) {
		return PointsApi.sendStat(offer, this.type);
	}

	/**
	 * A reply of exactly "1" returns before the task slot is cleared, so the same post is not
	 * started again for this item; for type 3 it also sets the offer's status to 6.
	 */
	protected void handleResult(String result) {
		if ("1".equals(result)) {
			if(this.type == 3){
				this.offer.status = 6;
			}
			return;
		}
		// Every other reply clears the slot first, so even a blank or malformed reply leaves the
		// post free to be retried.
		this.item.tasks[this.type] = null;
		Logger.debug("postStat, type = " + this.type + " ,ret = " + result);
		if (result == null || result.trim().length() == 0) {
			return;
		} else {
			try {
				JSONObject jObj = new JSONObject(result);
				int error = jObj.getInt("error");
				if(error == 0){
					// The status moves on only when error is 0; if delta_points or remain_points
					// is then missing, the status change stays and the JSONException skips the
					// callback.
					this.offer.status = this.nextStatus;
					int delta = jObj.getInt("delta_points");
					int point = jObj.getInt("remain_points");
					// A zero delta changes the status but fires no points callback.
					if(delta != 0){
						OnPointsChangeListener pointsListener = SsjjOffersManager.getPointsListener();
						if (pointsListener != null) {
							pointsListener.onPointsChange(delta, point);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		handleResult(result);
	}

	@Override
	protected String doInBackground(String... params) {
		return requestPost(params);
	}
}
