/*
 * Gives each SDK test a running local ad server and SDK static state set back to a fresh start.
 * Before each test it starts an AdServerStub on a free port, sets the "ixvator.server" system
 * property to it and resets the managers' static fields by reflection; after each test it clears
 * the property and stops the server. Subclasses build Activities whose manifest metadata holds
 * IdKey/AppKey, grant permissions, or call startedSdk. Tests wait on asynchronous SDK work with
 * runUntil, which pumps the main looper while polling.
 */
package com.ixvator.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.ixvator.sdk.offers.SsjjOffersManager;
import com.ixvator.stubs.AdServerStub;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the ad server stand-in with the SDK's setting pointing at it, and puts the SDK's static
 * state back as a fresh process has it, since Robolectric keeps classes loaded between tests.
 */
public abstract class SdkTestBase {
	protected AdServerStub server;
	protected Application app;

	@Before
	public void startServerAndResetSdk() throws Exception {
		// Port 0 lets the OS choose a free port, so url() is read only after construction, and the
		// property is set before any SDK call runs in the test.
		server = new AdServerStub(0);
		System.setProperty("ixvator.server", server.url());
		app = RuntimeEnvironment.getApplication();
		// The field names must match the SDK classes exactly: after a rename, getDeclaredField
		// throws NoSuchFieldException and every test fails here in setup.
		setStatic(SsjjAdsManager.class, "idKey", "");
		setStatic(SsjjAdsManager.class, "appKey", "");
		setStatic(SsjjAdsManager.class, "screenSize", null);
		setStatic(SsjjAdsManager.class, "notShowNetworkFlag", 0);
		// pendingCallbacks is cleared in place rather than replaced, which also works if the field
		// is final, where Field.set on a static final field would throw IllegalAccessException.
		setStatic(AppKeyFetcher.class, "state", 1);
		setStatic(AppKeyFetcher.class, "instance", null);
		((ArrayList<?>) getStatic(AppKeyFetcher.class, "pendingCallbacks")).clear();
		setStatic(SsjjOffersManager.class, "idKey", "");
		setStatic(SsjjOffersManager.class, "appKey", "");
		setStatic(SsjjOffersManager.class, "appContext", null);
		setStatic(SsjjOffersManager.class, "pointsListener", null);
		setStatic(SsjjOffersManager.class, "adsListener", null);
		setStatic(SsjjOffersManager.class, "offerDialog", null);
		setStatic(SsjjOffersManager.class, "wallContext", null);
		// Both managers declare the same three static fields, so one loop resets them.
		for (Class<?> manager : new Class<?>[] {SsjjFullScreenManager.class, SsjjPauseScreenManager.class}) {
			setStatic(manager, "adsHelper", null);
			setStatic(manager, "timeout", 0L);
			setStatic(manager, "clickListener", null);
		}
		setStatic(SsjjExitScreenManager.class, "exitAdsView", null);
		setStatic(SsjjExitScreenManager.class, "clickListener", null);
	}

	@After
	public void stopServer() {
		// Cleared so that code run after this test does not get the address of a server that has
		// stopped.
		System.clearProperty("ixvator.server");
		server.stop();
	}

	/** An Activity of an app whose manifest carries these keys (null leaves one out). */
	protected Activity appActivity(Integer idKey, Integer appKey) {
		// The Activity is set up first, and then the package info Robolectric keeps for it is
		// changed in place; the new Bundle replaces any metadata that was there, so a key passed
		// as null is truly absent.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PackageInfo info = shadowOf(activity.getPackageManager())
				.getInternalMutablePackageInfo(activity.getPackageName());
		Bundle meta = new Bundle();
		if (idKey != null) {
			meta.putInt("IdKey", idKey);
		}
		if (appKey != null) {
			meta.putInt("AppKey", appKey);
		}
		info.applicationInfo.metaData = meta;
		return activity;
	}

	/** Grants what an install of an app with the SDK's four permissions would. */
	protected void grantPermissions() {
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE);
	}

	/** An Activity of an app with keys and permissions that has started the SDK. */
	protected Activity startedSdk() {
		// Waits for two "init" requests, the count AdServerStub keeps for the init report plus the
		// CSNT check.
		Activity activity = appActivity(1234, 5678);
		grantPermissions();
		SsjjAdsManager.init(activity);
		runUntil(() -> server.count("init") >= 2);
		return activity;
	}

	/** Runs the main looper, as Android would, until the condition holds. */
	protected static void runUntil(BooleanSupplier condition) {
		// Polls every 20 ms for up to 15 s of real time; each pass idles the main looper so posted
		// work runs, while server threads move on by themselves.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Turns an interrupt into a test failure, since the method can't throw checked
				// exceptions.
				throw new AssertionError(e);
			}
		}
		// A last idle runs anything posted by the work that made the condition true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A null receiver is used because the fields are static; setAccessible opens private fields.
	 */
	static Object getStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
