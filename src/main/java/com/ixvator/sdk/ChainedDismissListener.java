/*
 * On dialog dismissal, dismisses the popup's ads view first and then forwards the event to the
 * caller's listener, passing the controller's current dialog field.
 */
package com.ixvator.sdk;

import android.content.DialogInterface;

class ChainedDismissListener implements DialogInterface.OnDismissListener {
	final DialogInterface.OnDismissListener dismissListener;
	final AdPopupController popup;

	ChainedDismissListener(AdPopupController popup, DialogInterface.OnDismissListener l) {
		this.popup = popup;
		dismissListener = l;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		popup.adView.dismiss();
		if (dismissListener != null) {
			dismissListener.onDismiss(popup.dialog);
		}
	}
}
