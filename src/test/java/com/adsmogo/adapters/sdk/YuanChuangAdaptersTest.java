/*
 * Drives YuanChuangAdapter and YuanChuangInterstitialAdapter through the AdsMogoExample Host
 * against SdkTestBase's server, checking exactly which callbacks each host hears and in what
 * order. idleFor advances the paused main looper's clock past timeouts to prove that nothing more
 * is reported. resetHost puts back the static banner timeout and interstitial kind after each
 * test, because both would otherwise carry into later tests.
 */
package com.adsmogo.adapters.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.ixvator.example.AdsMogoExample.Host;
import com.ixvator.sdk.SdkTestBase;
import com.ixvator.sdk.SsjjAdsManager;
import com.ixvator.sdk.SsjjAdsView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class YuanChuangAdaptersTest extends SdkTestBase {

	private Host host(int adType, int adSize) {
		// Permissions are granted before each Host, so every adapter built on it starts with them.
		grantPermissions();
		return new Host(Robolectric.buildActivity(Activity.class).setup().get(), adType, adSize);
	}

	@After
	public void resetHost() {
		// Restores the value that the no-ads part of failuresAreReportedOnce lowers to 1000 ms.
		AdsMogoAdapter.bannerTimeout = 30000L;
		YuanChuangInterstitialAdapter.setYuanChuangTYPE(YuanChuangInterstitialAdapter.YuanChuangTYPE.YC_INTERSTITIAL);
	}

	@Test
	public void bannerAdapterShowsTheBannerAndReportsSuccessOnce() {
		Host host = host(2, 1);
		host.attach(new YuanChuangAdapter(host, Host.ration("1001", "2002", 27))).handle();
		runUntil(() -> host.reports.size() == 1);
		// The 27 is the ration type given in, echoed back by the success callback.
		assertEquals("[requestAdSuccess 27]", host.reports.toString());
		// The banner adapter passes the ration's IdKey on to SsjjAdsManager.
		assertEquals("1001", SsjjAdsManager.getIdKey());
		SsjjAdsView banner = (SsjjAdsView) host.layout.getChildAt(0);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// With adSize 1, the banner view is laid out 480 pixels wide.
		assertEquals(480, banner.getLayoutParams().width);
		// the timeout was stopped: nothing more is reported
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals(1, host.reports.size());
	}

	@Test
	public void interstitialAdapterPreloadsShowsAndReportsClicksAndCloses() {
		Host host = host(128, 0);
		YuanChuangInterstitialAdapter adapter = host.attach(
				new YuanChuangInterstitialAdapter(host, Host.ration("1001", "2002", 27)));
		adapter.handle();
		runUntil(() -> host.reports.size() == 1);
		// The preload reached the server as a list request counted under list:6.
		assertTrue(server.count("list:6") > 0);
		adapter.showInterstitialAd();
		runUntil(() -> host.reports.size() == 2);
		ViewGroup popup = (ViewGroup) ((com.ixvator.sdk.AdPopupDialog) ShadowDialog.getLatestDialog()).getContentView();
		((ViewFlipper) popup.getChildAt(0)).getCurrentView().performClick();
		runUntil(() -> host.reports.size() == 4);
		assertEquals("[sendInterstitialRequestResult true, sendInterstitialShowSucceed, "
				+ "sendInterstitialClickCount, sendInterstitialCloseed false]", host.reports.toString());

		// the full-screen kind preloads and shows the full-screen ad
		YuanChuangInterstitialAdapter.setYuanChuangTYPE(YuanChuangInterstitialAdapter.YuanChuangTYPE.YC_FULL);
		// A fresh host after the static kind was switched to YC_FULL, so this adapter's preload is
		// counted under list:4 instead.
		Host full = host(128, 0);
		YuanChuangInterstitialAdapter fullAdapter = full.attach(
				new YuanChuangInterstitialAdapter(full, Host.ration("1001", "2002", 27)));
		fullAdapter.handle();
		runUntil(() -> full.reports.size() == 1);
		assertTrue(server.count("list:4") > 0);
		fullAdapter.showInterstitialAd();
		runUntil(() -> full.reports.size() == 2);
		com.ixvator.sdk.AdPopupDialog dialog = (com.ixvator.sdk.AdPopupDialog) ShadowDialog.getLatestDialog();
		// One second of posted main-looper work runs before the close button is pressed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		dialog.getCloseButton().performClick();
		runUntil(() -> full.reports.size() == 3);
		assertEquals("[sendInterstitialRequestResult true, sendInterstitialShowSucceed, sendInterstitialCloseed false]",
				full.reports.toString());
	}

	@Test
	public void failuresAreReportedOnce() {
		String[][] keys = {{"1001", ""}, {"", "2002"}};
		for (String[] pair : keys) {
			Host host = host(2, 0);
			host.attach(new YuanChuangAdapter(host, Host.ration(pair[0], pair[1], 27))).handle();
			// Checked right after handle() with no waiting, so a missing key fails synchronously
			// and reports exactly once.
			assertEquals("[requestAdFail]", host.reports.toString());
			Host interstitial = host(128, 0);
			interstitial.attach(new YuanChuangInterstitialAdapter(interstitial, Host.ration(pair[0], pair[1], 27))).handle();
			assertEquals("[sendInterstitialRequestResult false]", interstitial.reports.toString());
		}
		// A key with no AppKey entry at all, unlike the empty AppKey above.
		com.adsmogo.model.obj.Ration noAppKey = new com.adsmogo.model.obj.Ration();
		noAppKey.key = "{\"IdKey\":\"1001\"}";
		Host[] hosts = {host(2, 4), host(3, 0), host(2, 0)};
		hosts[0].attach(new YuanChuangAdapter(hosts[0], Host.ration("1001", "2002", 27))).handle();
		hosts[1].attach(new YuanChuangAdapter(hosts[1], Host.ration("1001", "2002", 27))).handle();
		hosts[2].attach(new YuanChuangAdapter(hosts[2], noAppKey)).handle();
		Host otherType = host(2, 0);
		// The interstitial adapter given ad type 2 reports a failed preload.
		otherType.attach(new YuanChuangInterstitialAdapter(otherType, Host.ration("1001", "2002", 27))).handle();
		for (Host host : hosts) {
			assertEquals("[requestAdFail]", host.reports.toString());
		}
		assertEquals("[sendInterstitialRequestResult false]", otherType.reports.toString());

		// no ads: the interstitial preload fails, the banner times out, once
		server.setListAnswer(3, "{\"code\":200,\"msg\":\"ok\",\"content\":[]}");
		server.setListAnswer(6, "{\"code\":200,\"msg\":\"ok\",\"content\":[]}");
		AdsMogoAdapter.bannerTimeout = 1000L;
		Host banner = host(2, 0);
		banner.attach(new YuanChuangAdapter(banner, Host.ration("1001", "2002", 27))).handle();
		Host interstitial = host(128, 0);
		interstitial.attach(new YuanChuangInterstitialAdapter(interstitial, Host.ration("1001", "2002", 27))).handle();
		// Also waits for the banner's list request, so its 1000 ms timeout is already running when
		// the clock moves.
		runUntil(() -> interstitial.reports.size() == 1 && server.count("list:3") > 0);
		assertEquals("[sendInterstitialRequestResult false]", interstitial.reports.toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("[requestAdFail]", banner.reports.toString());
		// Five more seconds bring no second failure, so the timeout reports only once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, banner.reports.size());
	}
}
