/*
 * When run, makes the popup's close button visible; PopupAdsView posts it after a delay.
 */
package com.ixvator.sdk;

class ButtonShowRunnable implements Runnable {
	final PopupAdsView adsView;

	ButtonShowRunnable(PopupAdsView v) {
		adsView = v;
	}

	@Override
	public void run() {
		adsView.popup.setCloseButtonVisible(true);
	}
}
