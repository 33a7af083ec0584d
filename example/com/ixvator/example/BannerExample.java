/*
 * Plays an app that uses the SDK directly. The test writes integer IdKey and AppKey entries into
 * the package's meta-data and grants permissions, then builds GameActivity. In onCreate,
 * GameActivity calls SsjjAdsManager.init, adds an SsjjAdsView and calls show(). The test polls
 * until the view's first child, a ViewFlipper, holds as many children as the server lists banner
 * ads, or 20 seconds pass. It then prints whether onShow fired and how many shows the server
 * counted for each ad.
 */
package com.ixvator.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import com.ixvator.sdk.OnSsjjAdsListener;
import com.ixvator.sdk.SsjjAdsManager;
import com.ixvator.sdk.SsjjAdsView;
import com.ixvator.stubs.AdServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An app's part, run under Robolectric against the ad server stand-in: its manifest carries the
 * IdKey and AppKey meta-data and the SDK's permissions, and its Activity starts the SDK and shows
 * a banner in its layout. Run: mvn -B test -Dtest=BannerExample
 */
@RunWith(RobolectricTestRunner.class)
public class BannerExample {

	public static class GameActivity extends Activity {
		SsjjAdsView banner;
		boolean shown;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout layout = new FrameLayout(this);
			setContentView(layout);
			// init runs before the view is built, and the test reads the keys through
			// SsjjAdsManager right after the Activity is set up.
			SsjjAdsManager.init(this);
			banner = new SsjjAdsView(this);
			layout.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// The listener is set before show() is called, so it is in place for whatever show()
			// reports.
			banner.setOnSsjjAdsListener(new OnSsjjAdsListener() {
				public void onShow() {
					// Written on the main thread and read by the test only after it idles the main
					// looper.
					shown = true;
				}

				public void onShowFailed() {
					System.out.println("banner: no ads");
				}

				public void onDismiss() {
				}
			});
			banner.show();
		}
	}

	@Test
	public void run() throws Exception {
		AdServerStub server = new AdServerStub(0);
		System.setProperty("ixvator.server", server.url());
		System.out.println("ad server stand-in on " + server.url());
		try {
			// What the app's install gives it: its manifest's meta-data and permissions.
			android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
			// The meta-data Bundle is replaced on the package manager's own PackageInfo. This must
			// happen before the Activity is built, because its onCreate is what calls init.
			PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
			info.applicationInfo.metaData = new Bundle();
			// Stored as ints, not strings.
			info.applicationInfo.metaData.putInt("IdKey", 1001);
			info.applicationInfo.metaData.putInt("AppKey", 2002);
			shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE);

			GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
			System.out.println("keys: IdKey=" + SsjjAdsManager.getIdKey() + " AppKey=" + SsjjAdsManager.getAppKey());
			// The cast assumes the banner's first child is a ViewFlipper, which holds one child
			// per ad.
			ViewFlipper flipper = (ViewFlipper) activity.banner.getChildAt(0);
			// The target count comes from the server's own banner list, so the loop ends once
			// every listed ad is in the flipper.
			int expected = server.ads(SsjjAdsManager.ADS_TYPE_BANNER).size();
			long end = System.currentTimeMillis() + 20000;
			while (flipper.getChildCount() < expected && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			// The extra 500 ms and one more idle let work posted after the last ad was added run
			// before the results are printed.
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("banner shown: " + activity.shown + ", ads in it: " + flipper.getChildCount());
			for (AdServerStub.Ad ad : server.ads(SsjjAdsManager.ADS_TYPE_BANNER)) {
				// The server keeps one counter per "show:" + aid.
				System.out.println("  ad " + ad.aid + " \"" + ad.title + "\": shows counted by the server = "
						+ server.count("show:" + ad.aid));
			}
		} finally {
			System.clearProperty("ixvator.server");
			server.stop();
		}
	}
}
