/*
 * Timer task that posts closePopup to the dialog's view from the timer thread and clears the
 * controller's timer reference.
 */
package com.ixvator.sdk;

import java.util.TimerTask;

class DismissTimerTask extends TimerTask {
	final AdPopupController popup;

	DismissTimerTask(AdPopupController ph) {
		popup = ph;
	}

	@Override
	public void run() {
		if (popup.dialog != null) {
			popup.dialog.getWindow().getDecorView().post(new PopupCloseThread(this));
		}
		popup.timer = null;
	}
}
