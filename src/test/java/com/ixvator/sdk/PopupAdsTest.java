/*
 * Robolectric tests for the full-screen, pause and exit popups. Each manager keeps its current
 * controller or ad view in a static field (adsHelper, exitAdsView), which the tests read to reach
 * the dialog, the ad view and its flipper. The extended Listener adds counters for exit, cancel
 * and click, so one object can be every listener a popup takes. Timers such as the delayed close
 * button and the display duration run on the main looper and are advanced with idle(); server list
 * answers for types 4, 6 and 8 are replaced to produce the failure cases.
 */
package com.ixvator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixvator.sdk.util.ResourceUtils;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PopupAdsTest extends SdkTestBase {

	/**
	 * Extending the banner test's Listener keeps its show, dismiss and preload counters and adds
	 * the three popup-specific ones.
	 */
	static class Listener extends BannerAdsTest.Listener implements OnExitScreenListener, OnSsjjAdsClickListener {
		final AtomicInteger exits = new AtomicInteger(), cancels = new AtomicInteger(), clicks = new AtomicInteger();

		public void onExit() { exits.incrementAndGet(); }
		public void onCancel() { cancels.incrementAndGet(); }
		public void onClick() { clicks.incrementAndGet(); }
	}

	/**
	 * Runs every main-looper task that falls due within the given span of looper time.
	 */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Sends back down and, only if that was consumed, back up; true means the dialog swallowed the
	 * whole key press instead of being cancelled.
	 */
	private static boolean backKeyConsumed(android.app.Dialog dialog) {
		return dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
				&& dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void fullScreenShowsColouredSizedAndClosesByButtonTimerAndHide() throws Exception {
		Activity activity = startedSdk();
		// Both colours are set before the popup is built; the background and border checks below
		// read them back.
		SsjjAdsManager.setPopScreenBorderColor(0xFF112233);
		SsjjAdsManager.setPopScreenBackgroundColor(0x40FFFFFF);
		Listener listener = new Listener();
		SsjjFullScreenManager.preLoad(activity, listener);
		runUntil(() -> listener.preloaded.get() == 1);

		SsjjFullScreenManager.show(activity, listener);
		runUntil(() -> listener.shown.get() == 1);
		// The static controller is the live one until the popup closes, when the manager sets it
		// back to null.
		AdPopupController popup = SsjjFullScreenManager.adsHelper;
		AdPopupDialog dialog = popup.dialog;
		assertTrue(dialog.isShowing());
		// layout mode 1: the ad fills the screen's width
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, popup.adView.getLayoutParams().width);
		assertEquals(0x40FFFFFF, ((ColorDrawable) shadowOf(dialog.getWindow()).getBackgroundDrawable()).getColor());
		// The border frame is the first sibling of the close button, and the first colour of its
		// GradientDrawable is the border colour set above.
		View frame = ((ViewGroup) dialog.getCloseButton().getParent()).getChildAt(0);
		assertEquals(0xFF112233, ((GradientDrawable) frame.getBackground()).getColors()[0]);
		// the back key does not close it; the close button appears after a second and closes it
		assertTrue(backKeyConsumed(dialog));
		assertTrue(dialog.isShowing());
		// Right after showing, the close button exists but is invisible; 1000 ms of looper time
		// makes it visible.
		assertEquals(View.INVISIBLE, dialog.getCloseButton().getVisibility());
		idle(1000);
		assertEquals(View.VISIBLE, dialog.getCloseButton().getVisibility());
		dialog.getCloseButton().performClick();
		// Idling lets the dismissal work run, after which exactly one onDismiss has been reported
		// and the manager no longer holds a controller.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(1, listener.dismissed.get());
		assertNull(SsjjFullScreenManager.adsHelper);

		// a display duration under 3000 ms counts down from 3 and closes the popup itself
		SsjjFullScreenManager.show(activity, listener, 1000);
		// The second show is the one given a 1000 ms duration, and the countdown label starts at
		// "3" regardless.
		runUntil(() -> listener.shown.get() == 2);
		AdPopupDialog timed = SsjjFullScreenManager.adsHelper.dialog;
		assertEquals("3", SsjjFullScreenManager.adsHelper.adView.countdownView.getText().toString());
		// Real time passes just over the three seconds of the countdown before waiting for the
		// dialog to close itself.
		Thread.sleep(3300);
		runUntil(() -> !timed.isShowing());

		// hide() closes it, and a call from another thread is posted to the main thread
		Thread caller = new Thread(() -> SsjjFullScreenManager.show(activity, listener));
		caller.start();
		// Joining first means show() has returned on the other thread; the shown count only
		// reaches 3 once the posted work runs on the main thread.
		caller.join();
		runUntil(() -> listener.shown.get() == 3);
		AdPopupDialog hidden = SsjjFullScreenManager.adsHelper.dialog;
		// hide() closes the dialog at once, since it is checked without idling the looper.
		SsjjFullScreenManager.hide();
		assertFalse(hidden.isShowing());
	}

	@Test
	public void pauseScreenShowsInItsOwnLayoutAndCloses() {
		Activity activity = startedSdk();
		Listener listener = new Listener();
		SsjjPauseScreenManager.show(activity, listener);
		runUntil(() -> listener.shown.get() == 1);
		AdPopupController popup = SsjjPauseScreenManager.adsHelper;
		assertTrue(server.count("list:6") > 0);
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		// The width is the screen width less 50 dp, capped at 320 dp; on a screen 360 dp wide that
		// gives min(310, 320) = 310 dp.
		assertEquals(Math.min(width - ResourceUtils.scaleDp(50), ResourceUtils.scaleDp(320)),
				popup.adView.getLayoutParams().width);
		assertTrue(backKeyConsumed(popup.dialog));
		idle(1000);
		popup.dialog.getCloseButton().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After closing, the controller may have dropped its dialog, so a null dialog also counts
		// as closed.
		assertFalse(popup.dialog != null && popup.dialog.isShowing());
		assertEquals(1, listener.dismissed.get());
	}

	@Test
	public void exitScreenShowsTheAdInEitherOrientationOrThePlainConfirmation() {
		Activity activity = startedSdk();
		Listener listener = new Listener();
		SsjjExitScreenManager.preLoad(activity, listener);
		runUntil(() -> listener.preloaded.get() == 1);
		// Kept to check that the dialog shows this same preloaded view, and that a new one
		// replaces it afterwards.
		SsjjAdsView preloaded = SsjjExitScreenManager.exitAdsView;

		// portrait: the system dialog with the ad; its exit button calls onExit
		SsjjExitScreenManager.show(activity, listener);
		// In portrait the exit screen is a system AlertDialog whose custom view holds the ad view
		// as child 0, and its positive button calls onExit.
		AlertDialog portrait = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(portrait.isShowing());
		assertTrue(backKeyConsumed(portrait));
		assertSame(preloaded, ((ViewGroup) shadowOf(portrait).getView()).getChildAt(0));
		portrait.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, listener.exits.get());
		assertFalse(portrait.isShowing());
		// the ad view is dropped and preloaded again
		assertNotSame(preloaded, SsjjExitScreenManager.exitAdsView);
		SsjjAdsView again = SsjjExitScreenManager.exitAdsView;
		runUntil(() -> again.hasAds());

		// landscape: message, ad and the two buttons side by side; cancel calls onCancel
		RuntimeEnvironment.setQualifiers("+land");
		// In landscape the exit screen is an AdPopupDialog with a row of message, ad container and
		// button container; the message is compared without its line breaks.
		SsjjExitScreenManager.show(activity, listener, "Leave?", "Yes", "No");
		AdPopupDialog side = (AdPopupDialog) ShadowDialog.getLatestDialog();
		assertTrue(side.isShowing());
		LinearLayout row = (LinearLayout) side.getContentView();
		assertEquals("Leave?", ((TextView) row.getChildAt(0)).getText().toString().replace("\n", ""));
		assertSame(again, ((ViewGroup) row.getChildAt(1)).getChildAt(0));
		assertTrue(backKeyConsumed(side));
		((ViewGroup) row.getChildAt(2)).getChildAt(0).performClick();
		// The first child of the button container is the cancel button, and it must close the
		// dialog as well as call onCancel.
		assertEquals(1, listener.cancels.get());
		assertFalse(side.isShowing());
		// a crop to another shape keeps the middle of the image, at the size asked for
		Bitmap cropped = ResourceUtils.cropScaleBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), 200, 100, true);
		assertEquals(200, cropped.getWidth());
		assertEquals(100, cropped.getHeight());

		// without ads: the plain confirmation
		RuntimeEnvironment.setQualifiers("+port");
		// With an empty list for type 8 and no preloaded view, show() falls back to a plain
		// confirmation whose message is wrapped in line breaks and whose negative button calls
		// onCancel.
		server.setListAnswer(8, "{\"code\":200,\"msg\":\"ok\",\"content\":[]}");
		SsjjExitScreenManager.exitAdsView = null;
		SsjjExitScreenManager.show(activity, listener, "Quit?", "Quit", "Stay");
		AlertDialog plain = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("\nQuit?\n", shadowOf(plain).getMessage().toString());
		assertTrue(backKeyConsumed(plain));
		plain.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, listener.cancels.get());
	}

	@Test
	public void withoutAdsPopupsReportShowFailedAndShowNoDialog() {
		Activity activity = startedSdk();
		server.setListAnswer(4, "{\"code\":200,\"msg\":\"ok\",\"content\":[]}");
		server.setListAnswer(6, "stop");
		Listener listener = new Listener();
		SsjjFullScreenManager.preLoad(activity, listener);
		// The full-screen list is empty, so the preload fails and the later show() fails as well.
		runUntil(() -> listener.preloadFailed.get() == 1);
		SsjjFullScreenManager.show(activity, listener);
		runUntil(() -> listener.failed.get() == 1);
		SsjjPauseScreenManager.show(activity, listener);
		runUntil(() -> listener.failed.get() == 2);
		assertNull(ShadowDialog.getLatestDialog());

		// ads that come later than the timeout: onShowFailed
		server.setDelay(3000);
		// A 500 ms timeout against a 3000 ms server delay yields the third onShowFailed after 600
		// ms of looper time.
		SsjjPauseScreenManager.setTimeout(500);
		SsjjPauseScreenManager.show(activity, listener);
		idle(600);
		assertEquals(3, listener.failed.get());
	}

	@Test
	public void clickListenersRouteByTypeAndClicksGoToTheService() {
		Activity activity = startedSdk();
		shadowOf(app).clearStartedServices();
		Listener full = new Listener(), pause = new Listener(), exit = new Listener(), other = new Listener();
		SsjjInitManager.setOnSsjjAdsClickListener(4, full);
		SsjjInitManager.setOnSsjjAdsClickListener(6, pause);
		SsjjInitManager.setOnSsjjAdsClickListener(8, exit);
		SsjjInitManager.setOnSsjjAdsClickListener(5, other);

		SsjjFullScreenManager.show(activity, full);
		runUntil(() -> full.shown.get() == 1);
		AdPopupController popup = SsjjFullScreenManager.adsHelper;
		((ViewFlipper) popup.adView.getChildAt(0)).getCurrentView().performClick();
		// The click is reported at once, and the popup's dialog is dropped as part of handling it.
		assertEquals(1, full.clicks.get());
		assertNull(popup.dialog);
		runUntil(() -> server.count("click:401") == 1);
		// The full-screen click starts the service with action 2 and a URL carrying the ad's id
		// and adType 4.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(2, intent.getIntExtra("key_action", 0));
		assertTrue(intent.getStringExtra("key_url").contains("aid=401&adType=4"));

		SsjjPauseScreenManager.show(activity, pause);
		runUntil(() -> pause.shown.get() == 1);
		((ViewFlipper) SsjjPauseScreenManager.adsHelper.adView.getChildAt(0)).getCurrentView().performClick();
		assertEquals(1, pause.clicks.get());
		runUntil(() -> server.count("click:601") == 1);

		SsjjExitScreenManager.preLoad(activity, exit);
		runUntil(() -> exit.preloaded.get() == 1);
		SsjjExitScreenManager.show(activity, exit);
		((ViewFlipper) SsjjExitScreenManager.exitAdsView.getChildAt(0)).getCurrentView().performClick();
		// The exit ad is clicked inside the view the exit screen shows, and its click is counted
		// at the server under its own id.
		assertEquals(1, exit.clicks.get());
		runUntil(() -> server.count("click:801") == 1);
		assertEquals(0, other.clicks.get());
	}
}
