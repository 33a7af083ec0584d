/*
 * WebView with a thin horizontal progress bar laid over its top edge, shown or hidden by
 * updateProgress. The bar is a child in the WebView's absolute layout, so onScrollChanged moves it
 * to the scroll offset to keep it pinned at the visible top. setProgressEnabled turns the bar off
 * entirely, and updateProgress then only hides it.
 */
package com.ixvator.sdk.offers;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.ixvator.sdk.util.ResourceUtils;

public class ProgressWebView extends WebView {

	private ProgressBar progressBar;
	private boolean progressEnabled = true;

	public ProgressWebView(Context context) {
		super(context, null);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtils.scaleDp(2), 0, 0);
		progressBar.setLayoutParams(lp);
		addView(progressBar);
		setWebChromeClient(new ProgressChromeClient(this));
	}

	public void setProgressEnabled(boolean enabled) {
		progressEnabled = enabled;
	}

	public void updateProgress(int progress) {
		if (!progressEnabled) {
			if (progressBar.getVisibility() == View.VISIBLE)
				progressBar.setVisibility(View.GONE);
			return;
		}

		// A value of 100 means loading finished, so the bar is hidden rather than left full.
		if (progress == 100)
			progressBar.setVisibility(View.GONE);
		else {
			if (progressBar.getVisibility() == View.GONE)
				progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(progress);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
		lp.x = l;
		lp.y = t;
		progressBar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
