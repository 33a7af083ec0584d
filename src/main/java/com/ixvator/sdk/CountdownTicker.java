/*
 * Each run decrements the ads view's countdown, shows the new value and then calls
 * updateCountdown.
 */
package com.ixvator.sdk;

import android.view.View;

class CountdownTicker implements Runnable {
	final SsjjAdsView adsView;

	CountdownTicker(SsjjAdsView v) {
		adsView = v;
	}

	public void run() {
		adsView.countdownView.setText(--adsView.countdown + "");
		adsView.countdownView.setVisibility(View.VISIBLE);
		adsView.countdownView.invalidate();
		adsView.updateCountdown();
	}
}
