/*
 * Receives the outcome of a points award: the points, or an error code.
 */
package com.ixvator.sdk.offers;

public interface OnAwardPointsListener {
	void onSuccess(int points);
	void onFail(int errorCode);
}
