/*
 * Click handler for the dialog's close button that dismisses the dialog.
 */
package com.ixvator.sdk;

import android.view.View;

class DismissOnClickListener implements View.OnClickListener {
	final AdPopupDialog dialog;

	DismissOnClickListener(AdPopupDialog d) {
		dialog = d;
	}

	public void onClick(View v) {
		dialog.dismiss();
	}
}
