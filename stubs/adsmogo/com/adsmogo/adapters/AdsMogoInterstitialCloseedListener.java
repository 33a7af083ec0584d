/*
 * Stand-in for the AdsMogo mediation host: told when an interstitial closes.
 */
package com.adsmogo.adapters;

public interface AdsMogoInterstitialCloseedListener {
	void onInterstitialCloseed(boolean success);
}
