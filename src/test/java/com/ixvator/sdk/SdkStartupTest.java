/*
 * Robolectric tests of how the SDK obtains its keys and starts: from manifest values written by
 * appActivity(id, app), from keys passed in code, by transforming an app key through
 * AppKeyFetcher, and through the test key dialog. Keys live in static fields of SsjjAdsManager and
 * in shared preferences, and AppKeyFetcher keeps a static state; the tests read these directly or
 * by reflection with getStatic and setStatic. Starting the SDK starts a service and sends init
 * requests to the stub server, which the tests count.
 */
package com.ixvator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.ixvator.sdk.offers.NetworkUtils;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SdkStartupTest extends SdkTestBase {

	@Test
	public void manifestKeysStartTheSdkOnceAndTheirCsntFlagStopsBanners() throws Exception {
		// The stub's init answer carries a CSNT of 2, which the SDK stores in ConfigPrefs, as the
		// wait below checks.
		server.setCsnt(2);
		Activity activity = appActivity(1234, 5678);
		grantPermissions();
		// Manifest keys make the id key available at once, start the service with action 1 and
		// store the app key under "app_key" in "ssjj_ads_info".
		SsjjAdsManager.init(activity);
		assertEquals("1234", SsjjAdsManager.getIdKey());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(1, started.getIntExtra("key_action", 0));
		assertEquals("5678", app.getSharedPreferences("ssjj_ads_info", 0).getString("app_key", ""));
		runUntil(() -> server.count("init") >= 2 && ConfigPrefs.getConfigInt(app, "CSNT", 0) == 2);

		// a second call changes nothing, even with other keys in the manifest
		SsjjAdsManager.init(appActivity(1, 2));
		assertEquals("1234", SsjjAdsManager.getIdKey());
		// No new started service proves the second init did nothing at all.
		assertNull(shadowOf(app).getNextStartedService());

		// on a 2G network, which the flag covers, a banner fetches nothing
		shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
		// Telephony and connectivity both report a connected EDGE mobile network before the banner
		// is created.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
				TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
		setStatic(NetworkUtils.class, "lastCheckTime", 0L);
		SsjjAdsView banner = new SsjjAdsView(activity);
		banner.show();
		// The sleep and idle give the banner time to fetch; with CSNT 2 on this network no list
		// request for type 3 may reach the server.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, server.count("list:3"));
	}

	@Test
	public void initErrorPathsSetNoKeys() {
		grantPermissions();
		SsjjAdsManager.init(appActivity(null, null));
		assertEquals("", SsjjAdsManager.getIdKey());
		SsjjAdsManager.init(appActivity(1234, null));
		assertEquals("", SsjjAdsManager.getIdKey());
		assertNull(shadowOf(app).getNextStartedService());
		try {
			SsjjInitManager.init(app, "1234", "5678");
			fail("a Context that is not an Activity is refused");
		} catch (IllegalArgumentException expected) {
		}
		assertEquals("", SsjjAdsManager.getAppKey());

		Activity activity = appActivity(1234, 5678);
		// Denying ACCESS_WIFI_STATE alone blocks init, and granting it again lets the same
		// activity start the SDK.
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_WIFI_STATE);
		SsjjAdsManager.init(activity);
		assertEquals("", SsjjAdsManager.getIdKey());
		assertNull(shadowOf(app).getNextStartedService());
		grantPermissions();
		SsjjAdsManager.init(activity);
		assertEquals("1234", SsjjAdsManager.getIdKey());
	}

	@Test
	public void appKeyOnlyTransformsTheKeyThenShowsTheBannerQueuedMeanwhile() {
		Activity activity = appActivity(null, 5678);
		grantPermissions();
		SsjjAdsManager.init(activity);
		assertTrue("state 0 while the transform runs", AppKeyFetcher.isKeyPending());
		assertEquals("", SsjjAdsManager.getIdKey());
		SsjjAdsView banner = new SsjjAdsView(activity);
		banner.show();
		ViewFlipper flipper = (ViewFlipper) banner.getChildAt(0);
		runUntil(() -> flipper.getChildCount() == 3);
		// The app key is sent once as "appkey", the stub answers with id key "310", and the stored
		// app key is replaced by a value other than the one in the manifest.
		assertEquals("5678", server.lastParams("key").get("appkey"));
		assertEquals(1, server.count("key"));
		assertEquals("310", SsjjAdsManager.getIdKey());
		assertNotEquals("5678", SsjjAdsManager.getAppKey());
		assertTrue(AppKeyFetcher.isReady());
	}

	@Test
	public void failedKeyTransformsLeaveKeysUnsetAndAskAgainOnShow() throws Exception {
		Activity activity = appActivity(310, 5678);
		grantPermissions();
		// a rejected key (code -2) sets state -1
		AppKeyFetcher.init(activity, "310", "");
		// AppKeyFetcher is driven directly with an empty app key, which the stub rejects.
		AppKeyFetcher.requestKey();
		runUntil(() -> state() == -1);
		assertEquals("", SsjjAdsManager.getIdKey());

		// no answer at all sets state -2 and lets go of the ten banners queued meanwhile
		server.stop();
		// Ten banners queue while the server is down; the fetcher must reach state -2 and leave
		// the app key empty instead of hanging on them.
		SsjjAdsManager.init(activity);
		for (int i = 0; i < 10; i++) {
			new SsjjAdsView(activity).show();
		}
		runUntil(() -> state() == -2);
		assertEquals("", SsjjAdsManager.getAppKey());

		// in state -2 a banner's show() asks for the key again, and the banner shows
		server = new com.ixvator.stubs.AdServerStub(0);
		// A new stub on a new port is started, and its URL is put in the property the SDK reads,
		// so the next key request reaches it.
		System.setProperty("ixvator.server", server.url());
		SsjjAdsView banner = new SsjjAdsView(activity);
		banner.show();
		runUntil(() -> server.count("key") == 1 && AppKeyFetcher.isReady());
		assertEquals("310", SsjjAdsManager.getIdKey());
		runUntil(() -> ((ViewFlipper) banner.getChildAt(0)).getChildCount() == 3);
	}

	@Test
	public void initManagerStartsTheSdkWithKeysGivenInCode() {
		grantPermissions();
		Activity activity = appActivity(null, null);
		SsjjInitManager.init(activity, "4321", "8765");
		assertEquals("4321", SsjjAdsManager.getIdKey());
		assertEquals("8765", SsjjAdsManager.getAppKey());
		assertNotNull(shadowOf(app).getNextStartedService());
		runUntil(() -> server.count("init") >= 2);
	}

	@Test
	public void testKeyDialogSavesTheKeysAndStartsTheSdk() throws Exception {
		grantPermissions();
		Activity activity = appActivity(null, null);
		SsjjInitManager.putPref(activity, "id", "1111");
		SsjjInitManager.putPref(activity, "app", "2222");
		// OK saves the two fields and starts the SDK with them
		AtomicReference<String> shownKeys = new AtomicReference<String>();
		// The fields are the EditTexts at children 1 and 3 of the dialog's layout, between their
		// labels.
		runKeyDialog(activity, d -> {
			LinearLayout fields = (LinearLayout) shadowOf(d).getView();
			EditText id = (EditText) fields.getChildAt(1);
			EditText appKey = (EditText) fields.getChildAt(3);
			shownKeys.set(id.getText() + "/" + appKey.getText());
			id.setText("3333");
			appKey.setText("4444");
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		});
		assertEquals("1111/2222", shownKeys.get());
		assertEquals("3333", SsjjAdsManager.getIdKey());
		assertEquals("4444", activity.getSharedPreferences("testkey", 0).getString("app", ""));

		// Cancel starts it with what was saved
		setStatic(SsjjAdsManager.class, "idKey", "");
		// The static keys are cleared by reflection so that the Cancel round can only get its keys
		// from the saved preferences.
		setStatic(SsjjAdsManager.class, "appKey", "");
		runKeyDialog(activity, d -> d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick());
		assertEquals("3333", SsjjAdsManager.getIdKey());
		assertEquals("4444", SsjjAdsManager.getAppKey());
	}

	/**
	 * Reads AppKeyFetcher's private static state by reflection and turns any reflection failure
	 * into a test failure.
	 */
	private static int state() {
		try {
			return (Integer) getStatic(AppKeyFetcher.class, "state");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	interface DialogAction {
		void run(AlertDialog dialog);
	}

	/** Calls t() from a thread of its own with a Looper, as an app may, and acts on its dialog. */
	private static AlertDialog runKeyDialog(Activity activity, DialogAction action) throws Exception {
		// The thread's Looper is captured so the action can be posted to the thread that owns the
		// dialog.
		AtomicReference<Looper> looper = new AtomicReference<Looper>();
		Thread thread = new Thread(() -> {
			Looper.prepare();
			looper.set(Looper.myLooper());
			SsjjInitManager.t(activity);
		});
		thread.start();
		long end = System.currentTimeMillis() + 10000;
		AlertDialog dialog = null;
		// Polls every 20 ms, for up to 10 seconds, until the latest AlertDialog exists and is
		// showing.
		while ((dialog = ShadowAlertDialog.getLatestAlertDialog()) == null || !dialog.isShowing()) {
			if (System.currentTimeMillis() > end) {
				fail("no dialog");
			}
			Thread.sleep(20);
		}
		AlertDialog shown = dialog;
		// The action runs on the dialog's own thread; t() must return after the button is clicked,
		// which the join and the isAlive check confirm.
		new Handler(looper.get()).post(() -> action.run(shown));
		thread.join(10000);
		assertTrue("t() returned", !thread.isAlive());
		return shown;
	}
}
