/*
 * Adapter over OnPointsChangeListener that sends every points change to onSuccess and gives empty
 * defaults for onFail and onStart.
 */
package com.ixvator.sdk.offers;

public abstract class OnPointsCallback implements OnPointsChangeListener {

	@Override
	public final void onPointsChange(int remainPoints, int code) {
		onSuccess(remainPoints, code);
	}

	public abstract void onSuccess(int remainPoints, int code);

	public void onFail(int error) {

	}

	@Override
	public void onStart() {
	}

}
