/*
 * Key listener for the popup dialog that consumes back key presses so they cannot dismiss it;
 * every other key is passed on.
 */
package com.ixvator.sdk;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyBlocker implements DialogInterface.OnKeyListener {
	final AdPopupController popup;

	BackKeyBlocker(AdPopupController ph) {
		popup = ph;
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return false;
		}
	}
}
