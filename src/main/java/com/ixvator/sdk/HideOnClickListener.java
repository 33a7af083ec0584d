package com.ixvator.sdk;

import android.view.View;

/*
 * Hides the ads view when the clicked view is pressed.
 */
class HideOnClickListener implements View.OnClickListener {
	final SsjjAdsView adsView;

	HideOnClickListener(SsjjAdsView view) {
		adsView = view;
	}

	/**
	 * The clicked view is ignored; only the ads view is hidden.
	 */
	public void onClick(View v) {
		adsView.hide();
	}
}
