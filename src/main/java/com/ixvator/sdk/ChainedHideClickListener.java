/*
 * Click handler that hides the ads view and then calls the wrapped listener, passing null instead
 * of the clicked view.
 */
package com.ixvator.sdk;

import android.view.View;

class ChainedHideClickListener implements View.OnClickListener {
	final SsjjAdsView adsView;
	final View.OnClickListener clickListener;

	ChainedHideClickListener(SsjjAdsView view, View.OnClickListener listener) {
		adsView = view;
		clickListener = listener;
	}

	public void onClick(View v) {
		adsView.hide();
		if (clickListener != null) {
			clickListener.onClick(null);
		}
	}
}
