/*
 * Runs the two YuanChuang adapters end to end under Robolectric against an AdServerStub server.
 * The test sets the "ixvator.server" system property to the server's URL and grants the
 * permissions. It then builds one Host per placement, makes the host both listeners of an adapter,
 * and calls handle(). Host records every callback it hears in a list, and waitFor drains the main
 * looper until that list reaches a count or 20 seconds pass. The interstitial's first report must
 * arrive before showInterstitialAd is called, and the property and server are always cleaned up in
 * finally.
 */
package com.ixvator.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adapters.AdsMogoCoreListener;
import com.adsmogo.adapters.AdsMogoInterstitialCloseedListener;
import com.adsmogo.adapters.sdk.YuanChuangAdapter;
import com.adsmogo.adapters.sdk.YuanChuangInterstitialAdapter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Ration;
import com.ixvator.stubs.AdServerStub;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part for the two AdsMogo adapters, under Robolectric against the ad server stand-in:
 * a config interface around an Activity with an ad type and size, a Ration with the SDK's keys,
 * and listeners that print what the adapters report. Run: mvn -B test -Dtest=AdsMogoExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdsMogoExample {

	/** The host around one placement: what it gives an adapter and what it hears back. */
	public static class Host implements AdsMogoConfigInterface, AdsMogoCoreListener, AdsMogoInterstitialCloseedListener {
		/**
		 * Adapter callbacks add to this list while waitFor polls size() on the test thread. A
		 * copy-on-write list lets both happen without locking, and YuanChuangAdaptersTest compares
		 * its toString() literally.
		 */
		public final List<String> reports = new CopyOnWriteArrayList<String>();
		public final RelativeLayout layout;
		/**
		 * Held weakly and handed out as is by getActivityReference, so the host does not keep the
		 * Activity alive on its own.
		 */
		private final WeakReference<Activity> activity;
		private final AdsMogoConfigCenter config;

		public Host(Activity activity, int adType, int adSize) {
			this.activity = new WeakReference<Activity>(activity);
			// The ad type and size passed in are handed on unchanged; run() uses 2 and 128 with
			// size 0.
			this.config = new AdsMogoConfigCenter(adType, adSize);
			this.layout = new RelativeLayout(activity);
			// The layout becomes the Activity's content, so views an adapter adds through
			// addMogoView are part of the shown hierarchy, and tests can find them as
			// layout.getChildAt(0).
			activity.setContentView(layout);
		}

		/**
		 * Points both listener fields at this host, so banner and interstitial results all land in
		 * reports. The generic return keeps the adapter's own type, which lets run() call
		 * showInterstitialAd on the result.
		 */
		public <T extends AdsMogoAdapter> T attach(T adapter) {
			adapter.adsMogoCoreListener = this;
			adapter.adsMogoInterstitialCloseedListener = this;
			return adapter;
		}

		public static Ration ration(String idKey, String appKey, int type) {
			Ration ration = new Ration();
			// Builds the key JSON by concatenation. For example, ("1001", "2002") gives
			// {"IdKey":"1001","AppKey":"2002"}, and an empty idKey gives "IdKey":"".
			ration.key = "{\"IdKey\":\"" + idKey + "\",\"AppKey\":\"" + appKey + "\"}";
			ration.type = type;
			return ration;
		}

		/**
		 * Each callback is stored before it is printed, so a waiter that sees the new size also
		 * sees the entry.
		 */
		private void report(String what) {
			reports.add(what);
			System.out.println("host heard: " + what);
		}

		public WeakReference<Activity> getActivityReference() { return activity; }
		public AdsMogoConfigCenter getAdsMogoConfigCenter() { return config; }
		public void addMogoView(ViewGroup view, RelativeLayout.LayoutParams params) { layout.addView(view, params); }
		/**
		 * The ration type the adapter passes back is appended, e.g. "requestAdSuccess 27" for the
		 * ration built in run().
		 */
		public void requestAdSuccess(ViewGroup view, int rationType) { report("requestAdSuccess " + rationType); }
		public void requestAdFail(ViewGroup view) { report("requestAdFail"); }
		public void onInterstitialRequestResult(boolean success) { report("sendInterstitialRequestResult " + success); }
		public void onInterstitialShowSucceed() { report("sendInterstitialShowSucceed"); }
		public void onInterstitialClickCount() { report("sendInterstitialClickCount"); }
		public void onInterstitialCloseed(boolean success) { report("sendInterstitialCloseed " + success); }
	}

	/**
	 * Returns quietly when 20 seconds run out, without failing. The caller only sees fewer reports
	 * than asked for.
	 */
	private static void waitFor(List<String> reports, int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (reports.size() < count && System.currentTimeMillis() < end) {
			// The main looper must be idled by hand so callbacks posted to it run. The 50 ms sleep
			// gives other threads time between passes.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	@Test
	public void run() throws Exception {
		AdServerStub server = new AdServerStub(0);
		System.setProperty("ixvator.server", server.url());
		try {
			// Granted before any adapter is built, so the SDK's permission checks pass from its
			// first call.
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
					Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
					Manifest.permission.ACCESS_WIFI_STATE);
			Ration ration = Host.ration("1001", "2002", 27);

			// Each placement gets its own Activity and Host, so the banner's and the
			// interstitial's reports never mix.
			Host banner = new Host(Robolectric.buildActivity(Activity.class).setup().get(), 2, 0);
			banner.attach(new YuanChuangAdapter(banner, ration)).handle();
			waitFor(banner.reports, 1);

			Host interstitial = new Host(Robolectric.buildActivity(Activity.class).setup().get(), 128, 0);
			YuanChuangInterstitialAdapter adapter = interstitial.attach(new YuanChuangInterstitialAdapter(interstitial, ration));
			adapter.handle();
			waitFor(interstitial.reports, 1);
			// Called only after the preload's result was heard. The show then adds a second
			// report, which the last waitFor waits for.
			adapter.showInterstitialAd();
			waitFor(interstitial.reports, 2);
		} finally {
			// Cleared and stopped even when a step throws, so the property and the server do not
			// reach later tests in the same JVM.
			System.clearProperty("ixvator.server");
			server.stop();
		}
	}
}
