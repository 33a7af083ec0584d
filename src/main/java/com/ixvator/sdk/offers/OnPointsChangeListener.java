/*
 * Receives points updates with remaining points and a code, failures, and a start signal.
 */
package com.ixvator.sdk.offers;

public interface OnPointsChangeListener {
	void onPointsChange(int remainPoints, int code);

	void onFail(int error);

	void onStart();
}
