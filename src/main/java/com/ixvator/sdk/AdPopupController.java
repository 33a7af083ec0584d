/*
 * Manages one ad popup: showPopup builds an AdPopupDialog, reuses or creates a PopupAdsView sized
 * to the screen, optionally shows a spinner while ads load, then starts the view with the stored
 * timeout. Style, layout mode, click listener and timeout are read when the view or dialog is
 * built, so they must be set before showPopup or preLoad. The dialog, timer, listener and adView
 * fields are shared with package helpers that call closePopup, scheduleClose and
 * setCloseButtonVisible. closePopup cancels loading and the timer and dismisses the dialog but
 * keeps adView for reuse.
 */
package com.ixvator.sdk;

import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixvator.sdk.util.Logger;
import com.ixvator.sdk.util.ResourceUtils;

import java.util.Timer;

class AdPopupController {
	private static final String TAG = AdPopupController.class.getSimpleName();
	AdPopupDialog dialog = null;
	private Context context = null;
	private int style = SsjjAdsManager.ADS_TYPE_PAUSE_SCREEN;
	Timer timer = null;
	/**
	 * Milliseconds since the epoch of the last show, written by PopupAdsView when it shows.
	 */
	long lastShowTime = 0;
	/**
	 * -1 disables the auto dismiss process; the close button is shown one
	 * second after the ads view instead.
	 */
	int displayDuration = -1;
	/**
	 * Passed to the dialog in showPopup; 0 keeps the ads view's own size.
	 */
	private int layoutMode = 0;
	private OnSsjjAdsClickListener clickListener = null;
	OnSsjjAdsListener listener = null;
	private long timeout = 0;
	SsjjAdsView adView = null;

	protected AdPopupController() {
	}

	final void closePopup() {
		Logger.debug("close pop");
		if (adView != null) {
			adView.cancelLoading();
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (dialog != null) {
			dialog.clearContent();
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			dialog = null;
		}
	}

	final void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Negative input keeps auto dismiss off (-1); 0 to 2999 is raised to 3000 ms, so 1500 becomes
	 * 3000 while 5000 stays 5000.
	 */
	protected void setDisplayDuration(final int duration) {
		displayDuration = -1;
		if (duration < 0) {
			return;
		}
		if (duration < 3000) {
			displayDuration = 3000;
		} else {
			displayDuration = duration;
		}
	}

	protected void setLayoutMode(int mode) {
		layoutMode = mode;
	}

	/**
	 * Replaces any pending timer with a daemon timer that closes the popup after delay ms, and
	 * starts the view's countdown in whole seconds, e.g. 3500 ms gives 3. adView must be non-null.
	 */
	void scheduleClose(final long delay) {
		cancelTimer();
		timer = new Timer(true);
		timer.schedule(new DismissTimerTask(this), delay);
		adView.startCountdown((int) (delay / 1000));
	}

	final void showDialog() {
		if (dialog == null)
			return;
		dialog.showPopup();
	}

	protected void dismissPopup() {
		closePopup();
	}

	protected void setClickListener(OnSsjjAdsClickListener l) {
		clickListener = l;
	}

	protected void showPopup(final Context context,
			final OnSsjjAdsListener adsListener, boolean showLoading,
			final DialogInterface.OnDismissListener dismissListener) {
		Logger.info("show pop");
		this.context = context;
		// A popup already on screen is left as is, and the new listener is not stored.
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		listener = adsListener;

		// Dismisses any leftover dialog and timer before building the new dialog.
		closePopup();

		dialog = new AdPopupDialog(this.context);
		dialog.setOnKeyListener(new BackKeyBlocker(this));
		dialog.setLayoutMode(layoutMode);
		dialog.setOnDismissListener(new ChainedDismissListener(this, dismissListener));

		// Creates and starts loading a new ads view only when adView is null; a no-ads result then
		// closes the popup and reports a show failure.
		createAdView(this.context, false, new PreLoadCallback(this));

		// With showLoading the dialog appears at once, holding the spinner unless the ads view is
		// already shown; otherwise it stays hidden until PopupAdsView.onShowing shows it.
		if (showLoading) {
			final FrameLayout lay = new FrameLayout(this.context);
			lay.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
			int verticalSpace = ResourceUtils.scaleDp(40);
			int horizontalSpace = ResourceUtils.scaleDp(60);
			lay.setPadding(horizontalSpace, verticalSpace, horizontalSpace,
					verticalSpace);
			final ProgressBar pb = new ProgressBar(this.context);
			pb.setIndeterminate(true);

			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			flp.width = ResourceUtils.scaleDp(70);
			flp.height = ResourceUtils.scaleDp(70);
			pb.setLayoutParams(flp);
			lay.addView(pb);

			if (adView != null) {
				if (adView.isShown()) {
					dialog.setContentView(adView);
				} else {
					dialog.setContentView(lay);
				}
			} else {
				dialog.setContentView(lay);
			}
			showDialog();
		} else {
			dialog.setContentView(adView);
		}
		adView.setTimeout(timeout);
		adView.show();
	}

	protected void setTimeout(final long timeout) {
		this.timeout = timeout;
	}

	protected void setStyle(int style) {
		this.style = style;
	}

	/**
	 * Always builds a fresh ads view and starts loading, replacing adView, so a later showPopup
	 * reuses this preloaded view.
	 */
	@SuppressWarnings("deprecation")
	protected void preLoad(final Context context,
			final OnSsjjAdsPreLoadListener l) {
		createAdView(context, true, l);
	}

	@SuppressWarnings("deprecation")
	private void createAdView(final Context context, final boolean create,
			final OnSsjjAdsPreLoadListener l) {
		if (!create) {
			if (adView != null)
				return;
		}
		this.context = context;
		SsjjAdsView v = new PopupAdsView(this, this.context);
		v.enableCloseButton(false);
		DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		// Width comes from the shorter screen side: in landscape, height minus 20dp capped at
		// 340dp; in portrait, width minus 50dp capped at 320dp.
		if (dm.widthPixels > dm.heightPixels) {
			lp.width = dm.heightPixels - ResourceUtils.scaleDp(10) * 2;
			if (lp.width > ResourceUtils.scaleDp(340)) {
				lp.width = ResourceUtils.scaleDp(340);
			}
		} else {
			lp.width = dm.widthPixels - ResourceUtils.scaleDp(25) * 2;
			if (lp.width > ResourceUtils.scaleDp(320)) {
				lp.width = ResourceUtils.scaleDp(320);
			}
		}
		lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
		v.setLayoutParams(lp);
		v.setOnSsjjAdsListener(listener);
		// Full screen style crops images to fill the view on a grey background.
		if (style == SsjjAdsManager.ADS_TYPE_FULL_SCREEN) {
			v.applyScaleType(ImageView.ScaleType.CENTER_CROP);
			v.setBackgroundColor(0xFF666666);
		}
		v.setOnAdsClickListener(clickListener);
		v.preLoadAds(style, l);
		v.setFlipInterval(3000);
		adView = v;
	}

	/**
	 * Does nothing before the dialog has built its button; INVISIBLE keeps the button's space in
	 * the layout.
	 */
	void setCloseButtonVisible(final boolean visible) {
		if (dialog == null || dialog.getCloseButton() == null) {
			return;
		}
		dialog.getCloseButton().setVisibility(
				visible ? View.VISIBLE : View.INVISIBLE);
	}
}
