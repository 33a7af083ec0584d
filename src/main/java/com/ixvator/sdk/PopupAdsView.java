/*
 * Ads view tied to a popup controller: showing it places it in the dialog and shows the dialog,
 * hiding it closes the popup, and opening an ad closes the popup first.
 */
package com.ixvator.sdk;

import android.content.Context;

import com.ixvator.sdk.util.Logger;

class PopupAdsView extends SsjjAdsView {
	final AdPopupController popup;

	PopupAdsView(AdPopupController c, Context context) {
		super(context);
		popup = c;
	}

	@Override
	protected void onShowing(final SsjjAdsView adsView) {
		Logger.debug("onShow");
		if (popup.dialog != null) {
			if (popup.dialog.getContentView() == adsView) {
				popup.showDialog();
			} else {
				popup.dialog.clearContent();
				popup.dialog.setContentView(adsView);
				if (!popup.dialog.isShowing()) {
					popup.showDialog();
				}
			}
		} else {
			popup.showDialog();
		}
		// A positive duration closes the popup after that delay with the close button hidden; -1
		// shows the close button one second later. setDisplayDuration only yields -1 or at least
		// 3000.
		if (popup.displayDuration > 0) {
			popup.scheduleClose(popup.displayDuration);
			popup.setCloseButtonVisible(false);
		} else if (popup.displayDuration == -1) {
			postDelayed(new ButtonShowRunnable(this), 1000);
		}
		popup.lastShowTime = System.currentTimeMillis();
	}

	@Override
	protected void onHidden(SsjjAdsView adsView) {
		Logger.debug("onHide");
		if (popup.dialog != null && popup.dialog.isShowing()) {
			popup.closePopup();
		}
	}

	@Override
	protected void startAdService(SsjjAdsView adView, AdsItem adsItem) {
		Logger.debug("onGotoAds");
		popup.cancelTimer();
		popup.closePopup();
		super.startAdService(adView, adsItem);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
}
