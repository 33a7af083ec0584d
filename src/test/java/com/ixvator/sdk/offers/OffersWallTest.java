/*
 * Robolectric tests of the SDK's offers wall and its points calls, run against the local server
 * that SdkTestBase starts. Events turns every callback into text or a count, so a test can wait on
 * it with runUntil and then compare the exact order of callbacks. One test opens the wall before
 * the app key is known and then drives the WebView client and the dialogs. One follows a wall page
 * link through the download listener and SsjjAdService to a credited balance. One drives query,
 * spend and award, their Sync forms on a worker thread, and getErrorString.
 */
package com.ixvator.sdk.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ixvator.sdk.AdPopupDialog;
import com.ixvator.sdk.DownloadItem;
import com.ixvator.sdk.SdkTestBase;
import com.ixvator.sdk.SsjjAdService;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class OffersWallTest extends SdkTestBase {

	/**
	 * It extends the points callback and also implements the ads listener, so the same object can
	 * be passed to openOffer, show and the points calls; shown and dismissed are atomics because
	 * runUntil reads them from the test thread.
	 */
	static class Events extends OnPointsCallback implements com.ixvator.sdk.OnSsjjAdsListener {
		final List<String> seen = new ArrayList<String>();
		final AtomicInteger shown = new AtomicInteger(), dismissed = new AtomicInteger();

		/**
		 * The text format is what the assertions compare; for example, spending 10 of 30 gives
		 * "change -10 20".
		 */
		public void onSuccess(int delta, int balance) { seen.add("change " + delta + " " + balance); }
		public void onFail(int error) { seen.add("fail " + error); }
		public void onStart() { seen.add("start"); }
		public void onShow() { shown.incrementAndGet(); }
		public void onShowFailed() { }
		public void onDismiss() { dismissed.incrementAndGet(); }
	}

	private static SsjjOffersView wallView(AdPopupDialog dialog) {
		// The cast assumes the dialog's content view is the wall's SsjjOffersView and throws
		// ClassCastException otherwise.
		return (SsjjOffersView) dialog.getContentView();
	}

	private static String fetch(String url) throws Exception {
		// A real HTTP GET to the local server, which returns the page the WebView would load from
		// that URL.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void wallOpensInEachModeOnceTheKeyArrives() throws Exception {
		// called while the app key is still being transformed, the wall opens once it arrives
		Activity activity = appActivity(null, 5678);
		grantPermissions();
		com.ixvator.sdk.SsjjAdsManager.init(activity);
		Events events = new Events();
		SsjjOffersManager.openOffer(activity, events);
		// The test waits on the show callback, not on the key, so it passes only once the deferred
		// open has really happened.
		runUntil(() -> events.shown.get() == 1);
		AdPopupDialog wall = (AdPopupDialog) ShadowDialog.getLatestDialog();
		SsjjOffersView view = wallView(wall);
		ShadowWebView web = shadowOf(view.webView);
		String page = web.getLastLoadedUrl();
		// getAppKey() is read after the wall has shown, so the expected prefix uses the key the
		// SDK ended up with, not the 5678 from the manifest.
		assertTrue(page, page.startsWith(server.url() + "?idKey=310&appKey=" + SsjjOffersManager.getAppKey()
				+ "&title=0&type=1&p=&"));
		assertTrue(page, page.contains("did="));
		// wall mode: the title bar with its art, no close button on the dialog
		assertEquals(View.VISIBLE, ((View) view.closeButton.getParent()).getVisibility());
		assertTrue(view.closeButton.getBackground() != null);
		assertEquals(View.GONE, wall.getCloseButton().getVisibility());

		// the page asks to close: the wall closes, and the WebView does not load that link
		web.getWebViewClient().shouldOverrideUrlLoading(view.webView, "ssjjsy://close");
		// Runs anything the close posted to the main looper before the dialog state is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(wall.isShowing());
		assertEquals(1, events.dismissed.get());
		// An unchanged last URL shows that shouldOverrideUrlLoading took the close link itself.
		assertEquals(page, web.getLastLoadedUrl());

		// the same wall again reuses its dialog and reports to the new listener; "ssjjsy://reload"
		// reloads the page
		Events again = new Events();
		SsjjOffersManager.openOffer(activity, again);
		assertSame(wall, ShadowDialog.getLatestDialog());
		assertTrue(wall.isShowing());
		// No wait is needed here: reopening the same dialog reports onShow before openOffer
		// returns.
		assertEquals(1, again.shown.get());
		web.getWebViewClient().shouldOverrideUrlLoading(view.webView, "ssjjsy://reload");
		// The shadow counts calls to reload(), so 1 means the reload link caused exactly one
		// reload.
		assertEquals(1, web.getReloadInvocations());

		// dialog mode of the recommend wall: another dialog, no title bar, the dialog's close button
		SsjjOffersManager.openRecommendDialog(activity, events);
		AdPopupDialog dialog = (AdPopupDialog) ShadowDialog.getLatestDialog();
		assertNotSame(wall, dialog);
		// Opening the recommend dialog has hidden the wall, so only one offers dialog shows at a
		// time.
		assertFalse(wall.isShowing());
		SsjjOffersView dialogView = wallView(dialog);
		// Dialog mode sends title=1 and type=2, where the wall above sent title=0 and type=1.
		assertTrue(shadowOf(dialogView.webView).getLastLoadedUrl().contains("&title=1&type=2&"));
		assertEquals(View.GONE, ((View) dialogView.closeButton.getParent()).getVisibility());
		assertEquals(View.VISIBLE, dialog.getCloseButton().getVisibility());
		// the page that the stand-in serves for it lists the recommended game
		String html = fetch(shadowOf(dialogView.webView).getLastLoadedUrl());
		assertTrue(html, html.contains("Recommended Game"));
		dialog.getCloseButton().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		SsjjOffersManager.hide();
	}

	@Test
	public void anOfferDownloadedFromTheWallCreditsItsPoints() throws Exception {
		Activity activity = startedSdk();
		// Cleared so that getNextStartedService returns the intent the download starts and not one
		// started during init.
		shadowOf(app).clearStartedServices();
		Events events = new Events();
		SsjjOffersManager.show(activity, events);
		AdPopupDialog wall = (AdPopupDialog) ShadowDialog.getLatestDialog();
		SsjjOffersView view = wallView(wall);
		String html = fetch(shadowOf(view.webView).getLastLoadedUrl());
		// The dot in the pattern matches any character, and only the first matching link is used.
		Matcher link = Pattern.compile("href=\"([^\"]*offer.one[^\"]*)\"").matcher(html);
		assertTrue(html, link.find());
		// the page's link reaches the WebView's download listener, which hands it to the service
		shadowOf(view.webView).getDownloadListener().onDownloadStart(link.group(1).replace("&amp;", "&"),
				"", "", "application/vnd.android.package-archive", 0);
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(2, intent.getIntExtra("key_action", 0));
		// Robolectric does not run started services by itself, so the test builds SsjjAdService
		// with that intent and calls onStartCommand by hand.
		Robolectric.buildService(SsjjAdService.class, intent).create().startCommand(0, 1);
		// A first credit of 50 points to a device with no balance reports a change of 50 and a
		// balance of 50.
		runUntil(() -> events.seen.contains("change 50 50"));
		assertEquals(1, server.count("stat:download"));
		// The download stat carries the offer's game id, and the server credits an offer at most
		// once per device and ad.
		assertEquals("7011", server.lastParams("stat:download").get("gid"));
		assertEquals(50, server.points("0000000000000"));
	}

	@Test
	public void pointsCallsReportTheServersBalance() throws Exception {
		Activity activity = startedSdk();
		// A hand-built adType 0 offer for game 7012 goes straight to the points post, which brings
		// the balance to 30 before the calls below run.
		DownloadItem offer = new DownloadItem();
		offer.offer = new DownApp();
		offer.offer.adType = 0;
		offer.offer.gameId = "7012";
		PointsApi.startPointsPost(offer);
		runUntil(() -> server.points("0000000000000") == 30);

		Events events = new Events();
		// The cast picks the OnPointsCallback overload of queryPoints; later the
		// OnPointsChangeListener cast picks the other one.
		SsjjOffersManager.queryPoints((OnPointsCallback) events);
		// Two entries are expected, "start" and then the result.
		runUntil(() -> events.seen.size() == 2);
		assertEquals("[start, change 0 30]", events.seen.toString());
		events.seen.clear();
		SsjjOffersManager.spendPoints(10, events);
		runUntil(() -> events.seen.size() == 2);
		assertEquals("change -10 20", events.seen.get(1));
		events.seen.clear();
		// Spending 100 when the balance is 20 is refused with error 4, and the balance stays at
		// 20.
		SsjjOffersManager.spendPoints(100, events);
		runUntil(() -> events.seen.size() == 2);
		assertEquals("fail 4", events.seen.get(1));
		events.seen.clear();
		SsjjOffersManager.awardPoints(5, events);
		// The failure is already recorded when awardPoints returns, so no wait comes first.
		assertEquals("[fail 5]", events.seen.toString());
		events.seen.clear();
		SsjjOffersManager.queryPoints((OnPointsChangeListener) events);
		runUntil(() -> events.seen.size() == 2);
		assertEquals("change 0 20", events.seen.get(1));

		// the sync calls, from a thread of the app's own
		int[] results = new int[3];
		List<String> sync = new ArrayList<String>();
		Thread worker = new Thread(() -> {
			results[0] = SsjjOffersManager.queryPointsSync();
			results[1] = SsjjOffersManager.spendPointsSync(5);
			results[2] = SsjjOffersManager.spendPointsSync(500);
			Events reported = new Events();
			SsjjOffersManager.changePointsSync(-5, reported);
			SsjjOffersManager.changePointsSync(9, reported);
			sync.addAll(reported.seen);
		});
		worker.start();
		worker.join(20000);
		// Traced: 20 at the start, spending 5 leaves 15, and spending 500 returns -4 with the
		// balance left at 15.
		assertEquals(20, results[0]);
		assertEquals(15, results[1]);
		assertEquals(-4, results[2]);
		// changePointsSync(-5) takes 15 to 10; the +9 reports a change of 0 with the balance still
		// 10.
		assertEquals("[change -5 10, change 0 10]", sync.toString());

		// Codes -4 and 5 give fixed messages, code 1 gives a message with the code added, and code
		// 3 falls to the generic message.
		assertEquals("积分不足", SsjjOffersManager.getErrorString(-4));
		assertEquals("积分增加操作已失效，由后台自动增加", SsjjOffersManager.getErrorString(5));
		assertEquals("获取数据失败 1", SsjjOffersManager.getErrorString(1));
		assertEquals("未知错误", SsjjOffersManager.getErrorString(3));
	}
}
