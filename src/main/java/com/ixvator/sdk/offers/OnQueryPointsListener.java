/*
 * Receives a points query result: the point count, or an error code.
 */
package com.ixvator.sdk.offers;

public interface OnQueryPointsListener {
	void onSuccess(int points);
	void onFail(int errorCode);
}
