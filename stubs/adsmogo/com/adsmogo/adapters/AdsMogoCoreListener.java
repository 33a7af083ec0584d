/*
 * Stand-in for the AdsMogo mediation host: what the host hears from an adapter.
 */
package com.adsmogo.adapters;

import android.view.ViewGroup;

public interface AdsMogoCoreListener {
	void requestAdSuccess(ViewGroup view, int rationType);

	void requestAdFail(ViewGroup view);

	void onInterstitialRequestResult(boolean success);

	void onInterstitialShowSucceed();

	void onInterstitialClickCount();
}
