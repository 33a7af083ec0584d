/*
 * Robolectric tests that drive the banner view against the stub ad server inherited from
 * SdkTestBase, from the list request through image download and caching, flipping, counting,
 * closing, clicks and failures. Each test starts the SDK, builds a banner inside a FrameLayout
 * with banner(), then calls show() or preLoad(). It waits with runUntil until the flipper's
 * children and the server's request counters reach the expected values. It advances the main
 * looper clock with idleFor to step the flip interval, GIF frames and timeouts. Server counters
 * are keyed by request kind and id, such as "list:3", "img:banner1.png", "show:<aid>" and
 * "click:<aid>".
 */
package com.ixvator.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import com.ixvator.sdk.gif.GifView;
import com.ixvator.sdk.util.HttpUtils;
import com.ixvator.sdk.util.ResourceUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerAdsTest extends SdkTestBase {

	/**
	 * Each callback bumps its own atomic counter, so that runUntil conditions can poll the
	 * counters whatever thread the SDK calls back on. PopupAdsTest extends this class, so one
	 * object can also serve as preload listener.
	 */
	static class Listener implements OnSsjjAdsListener, OnSsjjAdsPreLoadListener {
		final AtomicInteger shown = new AtomicInteger(), failed = new AtomicInteger(), dismissed = new AtomicInteger();
		final AtomicInteger preloaded = new AtomicInteger(), preloadFailed = new AtomicInteger();

		public void onShow() { shown.incrementAndGet(); }
		public void onShowFailed() { failed.incrementAndGet(); }
		public void onDismiss() { dismissed.incrementAndGet(); }
		public void onPreLoadSucceed() { preloaded.incrementAndGet(); }
		public void onPreLoadFailed() { preloadFailed.incrementAndGet(); }
	}

	/**
	 * The listener is set before any show() or preLoad(), so no callback is missed. The
	 * wrap-content height lets the banner take the height of its ad, and setSsjjAdsSize later
	 * replaces the width.
	 */
	private SsjjAdsView banner(Activity activity, Listener listener) {
		FrameLayout layout = new FrameLayout(activity);
		activity.setContentView(layout);
		SsjjAdsView banner = new SsjjAdsView(activity);
		layout.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		banner.setOnSsjjAdsListener(listener);
		// Robolectric leaves the window's visibility GONE: tell the views that it shows, as the
		// system does, so that the flipper runs.
		activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
		return banner;
	}

	/**
	 * Child 0 of the banner is the flipper holding one view per ad; child 1 is the close button
	 * clicked in the first test.
	 */
	private static ViewFlipper flipper(SsjjAdsView banner) {
		return (ViewFlipper) banner.getChildAt(0);
	}

	/**
	 * Each ad view carries its AdInfo as its tag, and its ad id builds the "show:" and "click:"
	 * keys the server counts under.
	 */
	private static String shownAid(ViewFlipper flipper, int index) {
		return ((AdInfo) flipper.getChildAt(index).getTag()).adsItem.adId;
	}

	/**
	 * The first show downloads and caches the images; a second show after closing must serve them
	 * from the cache without new downloads or duplicate children.
	 */
	@Test
	public void showFetchesCachesFlipsCountsAndCloses() {
		Activity activity = startedSdk();
		Listener listener = new Listener();
		SsjjAdsView banner = banner(activity, listener);
		banner.setSsjjAdsSize(SsjjAdsSize.SIZE_320x50_DP);
		assertEquals(320, banner.getLayoutParams().width);
		banner.show();
		ViewFlipper flipper = flipper(banner);
		// The stub list holds three ads, and only the first one visible must have been counted,
		// exactly once, before the flips start.
		runUntil(() -> flipper.getChildCount() == 3 && server.count("show:" + shownAid(flipper, 0)) == 1);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(1, listener.shown.get());
		// Kept to prove at the end that the second show downloads nothing.
		int downloads = server.count("img:banner1.png");
		assertTrue(downloads > 0);
		// the GIF plays its frames as bitmaps
		GifView gif = null;
		// The GIF ad is found by the ".gif" in its cache path; the loop leaves gif null, and the
		// next line fails, if no ad is a GIF.
		for (int i = 0; i < 3; i++) {
			if (((AdInfo) flipper.getChildAt(i).getTag()).cachePath.contains(".gif")) {
				gif = (GifView) flipper.getChildAt(i);
			}
		}
		// The current frame is scaled to the banner's 320 width; after 500 ms of looper time the
		// GIF must have set a different drawable, so its frames advance on the main looper.
		BitmapDrawable frame = (BitmapDrawable) gif.getDrawable();
		assertEquals(320, frame.getBitmap().getWidth());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(frame != gif.getDrawable());

		// after the flip interval the next ad shows with the registry's animations; each ad is
		// counted when it flips in
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		// Each 5000 ms step moves the displayed child by one, 0 to 1 and then 1 to 2, so a flip
		// falls due within each step.
		assertEquals(1, flipper.getDisplayedChild());
		assertNotNull(flipper.getInAnimation());
		runUntil(() -> server.count("show:" + shownAid(flipper, 1)) == 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(2, flipper.getDisplayedChild());
		runUntil(() -> server.count("show:" + shownAid(flipper, 2)) == 1);

		// the close button hides the view, once, then runs the app's listener
		AtomicInteger visibilityAtListener = new AtomicInteger(-1);
		// The listener reads the visibility at the moment it runs; GONE there proves the banner
		// hides itself before calling the app's listener.
		banner.setOnCloseButtonClickListener(v -> visibilityAtListener.set(banner.getVisibility()));
		banner.getChildAt(1).performClick();
		assertEquals(View.GONE, visibilityAtListener.get());
		// hide() after the close button must not report a second dismissal.
		banner.hide();
		assertEquals(1, listener.dismissed.get());

		// shown again from the cache: no new download, the size of the ad is reported, each ad once
		int[] size = new int[2];
		// The size listener receives the ad's width and height, which must be 320 and 50 for the
		// 320x50 ads of the stub.
		banner.setOnGetAdsSizeListener((view, w, h) -> { size[0] = w; size[1] = h; });
		banner.show();
		runUntil(() -> size[0] == 320 && listener.shown.get() == 2);
		assertEquals(50, size[1]);
		// An unchanged download count and still three children show that the ads came from the
		// cache and were not appended to the ones already there.
		assertEquals(downloads, server.count("img:banner1.png"));
		assertEquals(3, flipper.getChildCount());

		// release() empties the flipper, and clearCache must then leave the cache directory with
		// no files at all.
		banner.release();
		assertEquals(0, flipper.getChildCount());
		SsjjAdsManager.clearCache(activity);
		assertEquals(0, new File(AdsLoader.getCacheDir(activity)).list().length);
	}

	/**
	 * Checks that a custom flip interval holds exactly and that a disabled animation leaves the
	 * flipper without one.
	 */
	@Test
	public void flippingWithoutAnimationAndPreload() {
		Activity activity = startedSdk();
		Listener listener = new Listener();
		SsjjAdsView banner = banner(activity, listener);
		banner.enableFlippingAnimation(false);
		// With 12000 ms the child stays at 0 after 11000 ms and moves to 1 at the 12000th, as the
		// two idles below trace.
		banner.setFlipInterval(12000);
		// A preload fills the flipper but must leave the banner GONE until show() is called.
		banner.preLoad(listener);
		runUntil(() -> listener.preloaded.get() == 1 && flipper(banner).getChildCount() == 3);
		assertEquals(View.GONE, banner.getVisibility());
		// the list that show() reloads replaces the preloaded ads: each ad once
		boolean[] reloaded = new boolean[1];
		// The flag is set when the list reloaded by show() has produced a size, which is the
		// moment to check that the flipper still holds three ads, not six.
		banner.setOnGetAdsSizeListener((view, w, h) -> reloaded[0] = true);
		banner.show();
		runUntil(() -> reloaded[0]);
		assertEquals(3, flipper(banner).getChildCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(11000));
		assertEquals(0, flipper(banner).getDisplayedChild());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(1, flipper(banner).getDisplayedChild());
		// A null in-animation proves enableFlippingAnimation(false) took effect.
		assertNull(flipper(banner).getInAnimation());
	}

	@Test
	public void imageDownloadsEndWithTheWholeFile() throws Exception {
		Activity activity = startedSdk();
		String url = server.url() + "img/banner1.png";
		byte[] image = Files.readAllBytes(Paths.get("stubs/adserver-data/banner1.png"));
		// a temporary file left longer than the image is started over
		String cachePath = AdsLoader.getCacheDir(activity) + "1700000000000" + ResourceUtils.cacheFileName(url);
		Files.write(Paths.get(cachePath + ".tmp"), new byte[image.length + 100]);
		SsjjAdsView banner = banner(activity, new Listener());
		banner.show();
		runUntil(() -> flipper(banner).getChildCount() == 3);
		// A byte-for-byte match shows the oversized temporary file was dropped and the download
		// restarted, not appended to.
		assertArrayEquals(image, Files.readAllBytes(Paths.get(cachePath)));

		// with no listener the download ends at the end of the data
		File plain = new File(app.getCacheDir(), "plain.png");
		// A plain thread runs the download so the test can bound it with join(2000); a null
		// listener must still produce the whole file.
		Thread download = new Thread(() -> HttpUtils.downloadFile(url, plain.getPath(), null));
		download.start();
		download.join(2000);
		assertArrayEquals(image, Files.readAllBytes(plain.toPath()));
	}

	/**
	 * Covers an undecodable image, malformed size strings, an empty list, a "stop" answer, a
	 * timeout and a stopped server.
	 */
	@Test
	public void failuresShowNothing() throws Exception {
		Activity activity = startedSdk();
		// an image that does not decode is left out, the others show
		org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
		server.setFile("img/banner2.png", "not an image".getBytes());
		Listener listener = new Listener();
		SsjjAdsView banner = banner(activity, listener);
		banner.show();
		// The wait ends only once both other images were requested and two ads are in place; the
		// sleep and idle then let late work finish, and a count still at two proves the bad image
		// was never added.
		runUntil(() -> server.count("img:banner3.gif") > 0 && server.count("img:banner2.png") > 0
				&& flipper(banner).getChildCount() == 2);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, flipper(banner).getChildCount());
		// a size with no separator, or one side only, is unknown
		for (String size : new String[] {"320", "320x"}) {
			banner.parseAdsSize(size);
			assertEquals(0, banner.getImageWidth());
		}

		// an empty list and a "stop": nothing shows, preloads fail
		for (String answer : new String[] {"{\"code\":200,\"msg\":\"ok\",\"content\":[]}", "stop"}) {
			server.setListAnswer(3, answer);
			Listener empty = new Listener();
			SsjjAdsView other = banner(activity, empty);
			other.preLoad(empty);
			runUntil(() -> empty.preloadFailed.get() == 1);
			// The count is taken after the preload's request, so the wait below sees the list
			// request made by show() itself.
			int requests = server.count("list:3");
			other.show();
			runUntil(() -> server.count("list:3") > requests);
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(View.GONE, other.getVisibility());
			assertEquals(0, empty.shown.get());
		}

		// ads that do not arrive within setTimeout: onShowFailed
		server.setDelay(3000);
		// The server answers after 3000 ms while the timeout is 500 ms, so 600 ms of looper time
		// must produce exactly one onShowFailed.
		Listener late = new Listener();
		SsjjAdsView slow = banner(activity, late);
		slow.setTimeout(500);
		slow.show();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(1, late.failed.get());

		// no answer from the server: nothing shows and nothing crashes
		server.setDelay(0);
		// The delay is cleared first, and with the server stopped the banner must neither show nor
		// throw; the check accepts any state other than VISIBLE.
		server.stop();
		Listener none = new Listener();
		SsjjAdsView offline = banner(activity, none);
		offline.show();
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(offline.getVisibility() == View.VISIBLE);
	}

	/**
	 * A click on a banner ad is counted at the server and starts the ad service, which downloads
	 * the package and opens the installer.
	 */
	@Test
	public void clickCountsAndHandsTheDownloadToTheService() {
		Activity activity = startedSdk();
		// Services started by the SDK's own start-up are cleared, so the next started service is
		// the one the click starts.
		shadowOf(app).clearStartedServices();
		SsjjAdsView banner = banner(activity, new Listener());
		banner.show();
		ViewFlipper flipper = flipper(banner);
		runUntil(() -> flipper.getChildCount() == 3);
		AdsItem ad = ((AdInfo) flipper.getCurrentView().getTag()).adsItem;
		flipper.getCurrentView().performClick();
		runUntil(() -> server.count("click:" + ad.adId) == 1);
		Intent intent = shadowOf(app).getNextStartedService();
		// Action 2 and a URL carrying the ad's game id, ad id, adType 3, token and package name;
		// adType 3 is the same number the banner's list requests are counted under.
		assertEquals(2, intent.getIntExtra("key_action", 0));
		String url = intent.getStringExtra("key_url");
		assertTrue(url, url.startsWith(ad.downloadUrl + "?gameid=" + ad.gameId));
		assertTrue(url, url.contains("&aid=" + ad.adId + "&adType=3&token=" + ad.token + "&packagename=" + ad.packageName));

		// the service, as Android runs it, downloads the .apk and starts the installer on it
		SsjjAdService service = Robolectric.buildService(SsjjAdService.class, intent).create().startCommand(0, 1).get();
		int aid = Integer.parseInt(ad.adId);
		AdsDatabase db = new AdsDatabase(app);
		// The service posts its notification under the ad id, so the notification id is the parsed
		// adId.
		assertNotNull(shadowOf(service.getSystemService(NotificationManager.class)).getNotification(aid));
		// Once the database holds status 4 for the ad, the installer activity must have been
		// started on the downloaded file, which matches the stub's 48 KiB package.
		runUntil(() -> db.getStatus(aid) == 4);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(48 * 1024, new File(install.getData().getPath()).length());
	}
}
