/*
 * DismissTimerTask posts it to the dialog's view, so closePopup runs on the main thread.
 */
package com.ixvator.sdk;

class PopupCloseThread extends Thread {
	final DismissTimerTask timerTask;

	PopupCloseThread(DismissTimerTask tt) {
		timerTask = tt;
	}

	@Override
	public void run() {
		timerTask.popup.closePopup();
	}
}
