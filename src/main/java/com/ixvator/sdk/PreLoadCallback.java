/*
 * Preload callback used by showPopup: success does nothing, while failure closes the popup and
 * reports a show failure to the listener.
 */
package com.ixvator.sdk;

import android.util.Log;

class PreLoadCallback implements OnSsjjAdsPreLoadListener {
	final AdPopupController popup;

	PreLoadCallback(AdPopupController ph) {
		popup = ph;
	}

	@Override
	public void onPreLoadSucceed() {
		// do nothing
	}

	@Override
	public void onPreLoadFailed() {
		popup.closePopup();
		Log.d("", "no ad..");
		if (popup.listener != null) {
			popup.listener.onShowFailed();
		}
	}
}
