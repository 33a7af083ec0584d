/*
 * Drives SsjjAdService directly through onStartCommand, with intents carrying key_action, key_url
 * and key_id, against the test server and AdsDatabase. It checks the notifications, toasts,
 * dialogs, started activities and stored statuses each step leaves. Packages are installed through
 * the shadow package manager and broadcast as added or removed, while screen broadcasts and a
 * faked top task drive the activation check. The main looper is paused, so tests idle it after
 * clicks and broadcasts. startedSdk runs before the database is opened.
 */
package com.ixvator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.WindowManager;

import com.ixvator.sdk.offers.DownApp;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdServiceTest extends SdkTestBase {

	/**
	 * For aid 301 and package p, this gives
	 * .../apk/p.apk?gameid=9301&md5=0&name=p.apk&aid=301&adType=3&token=tk301&packagename=p. That
	 * aid is then the notification id and database key, as notification(301) and db.getStatus(301)
	 * show.
	 */
	private String clickUrl(String aid, String pkg) {
		return server.url() + "apk/" + pkg + ".apk?gameid=9" + aid + "&md5=0&name=" + pkg + ".apk&aid=" + aid
				+ "&adType=3&token=tk" + aid + "&packagename=" + pkg;
	}

	/**
	 * key_action 2 is used with a URL, 3 and 4 with the aid in key_id, and 1 only when the service
	 * is built again.
	 */
	private Intent action(int action, String url, int id) {
		return new Intent(app, SsjjAdService.class).putExtra("key_action", action).putExtra("key_url", url)
				.putExtra("key_id", id);
	}

	private Notification notification(int aid) {
		return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(aid);
	}

	private static String text(Notification n) {
		// String.valueOf turns a missing text into "null", so a wrong notification fails the
		// comparison instead of throwing.
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/** Installs a package with a launcher activity, as the package installer would. */
	private void install(String pkg) {
		// The launcher activity and filter let a launch intent for pkg resolve; the activation
		// test checks that the started activity belongs to pkg.
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
	}

	/**
	 * Reads a private field such as checkTimer by reflection, since the test checks it only for
	 * null.
	 */
	private static Object field(Object target, String name) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	private AdsDatabase db;

	@Before
	public void startSdk() {
		startedSdk();
		db = new AdsDatabase(app);
	}

	@Test
	public void clicksStartShowOrSkipADownload() {
		String pkg = "com.example.banner.one";
		SsjjAdService service = Robolectric.buildService(SsjjAdService.class).create().get();
		// A 700 ms server delay keeps the first download running while the second click arrives.
		server.setDelay(700);
		service.onStartCommand(action(2, clickUrl("301", pkg), 0), 0, 1);
		assertEquals("正在下载，请稍后...", text(notification(301)));
		// The stored status is 1 while the download runs and 4 once it completes.
		assertEquals(1, db.getStatus(301));
		// a second click while it runs shows its progress
		service.onStartCommand(action(2, clickUrl("301", pkg), 0), 0, 2);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("正在下载... "));
		runUntil(() -> db.getStatus(301) == 4);
		assertEquals("下载完成，点击安装", text(notification(301)));
		Intent installer = shadowOf(app).getNextStartedActivity();
		// The completed download starts the package installer with the APK MIME type.
		assertEquals("application/vnd.android.package-archive", installer.getType());

		// a click for a file already downloaded starts the installer again
		service.onStartCommand(action(2, clickUrl("301", pkg), 0), 0, 3);
		// The same file URI is started again, without a new download.
		assertEquals(installer.getData(), shadowOf(app).getNextStartedActivity().getData());
		// a click for a package already installed only says so
		install(pkg);
		service.onStartCommand(action(2, clickUrl("301", pkg), 0), 0, 4);
		assertEquals("您已经安装了该应用", ShadowToast.getTextOfLatestToast());
		// An installed package gets only a toast and starts no activity.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void notificationClicksAndTheCancelDialog() throws Exception {
		String pkg = "com.example.banner.two";
		SsjjAdService service = Robolectric.buildService(SsjjAdService.class).create().get();
		// A 5000 ms delay keeps the download running through all the dialog steps below.
		server.setDelay(5000);
		service.onStartCommand(action(2, clickUrl("302", pkg), 0), 0, 1);
		DownloadItem item = service.findTaskById(302);

		// running: the cancel dialog, its words by the progress
		service.onStartCommand(action(3, null, 302), 0, 2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("正在下载，是否取消?", shadowOf(dialog).getMessage().toString());
		// The dialog comes from a service with no Activity, so it uses an overlay window.
		assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, dialog.getWindow().getAttributes().type);
		// Setting progress to 60 and then 80 picks the second and third cancel messages.
		item.task.listener.progress = 60;
		service.onStartCommand(action(3, null, 302), 0, 3);
		assertEquals("都下载一半多了，是否取消？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		item.task.listener.progress = 80;
		service.onStartCommand(action(3, null, 302), 0, 4);
		AlertDialog late = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("都快下载完了，是否取消？", shadowOf(late).getMessage().toString());
		// "continue" only closes it
		late.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(late.isShowing());
		// The negative button leaves the task in place.
		assertNotNull(service.findTaskById(302));

		// key_action 4: closed while the download runs, the progress goes back to a notification
		service.cancelNotification(302);
		service.onStartCommand(action(4, null, 302), 0, 5);
		AlertDialog watched = ShadowAlertDialog.getLatestAlertDialog();
		watched.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("正在下载...", text(notification(302)));

		// cancel stops the download and forgets it
		service.onStartCommand(action(3, null, 302), 0, 6);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button clears the task and marks the offer 3. The notification, the
		// service's task and the database row (-1) all go.
		assertNull(item.task);
		assertTrue(item.offer.status == 3);
		assertNull(notification(302));
		assertNull(service.findTaskById(302));
		assertEquals(-1, db.getStatus(302));

		// failed (status 2): a notification click starts the download again
		server.setDelay(0);
		service.onStartCommand(action(2, clickUrl("303", "com.example.banner.gif"), 0), 0, 7);
		DownloadItem failed = service.findTaskById(303);
		// A failure is simulated by cancelling the task and setting status 2 by hand.
		failed.task.cancel();
		failed.task = null;
		failed.offer.status = 2;
		service.onStartCommand(action(3, null, 303), 0, 8);
		assertNotNull(failed.task);
		runUntil(() -> failed.offer.status == 4);
		// downloaded: the installer starts; installed: the notification goes
		shadowOf(app).clearNextStartedActivities();
		service.onStartCommand(action(3, null, 303), 0, 9);
		assertNotNull(shadowOf(app).getNextStartedActivity());
		install("com.example.banner.gif");
		service.onStartCommand(action(3, null, 303), 0, 10);
		assertNull(notification(303));
	}

	@Test
	public void installedOfferIsLaunchedWatchedAndActivated() throws Exception {
		String pkg = "com.example.offer.one";
		SsjjAdService service = Robolectric.buildService(SsjjAdService.class).create().get();
		// An offer URL for aid 11 with adType=0.
		service.onStartCommand(action(2, server.url() + "apk/" + pkg + ".apk?gameid=7011&name=Offer&aid=11&adType=0&token=tk11&packagename=" + pkg, 0), 0, 1);
		DownloadItem item = service.findTaskById(11);
		// the download stat is answered before the app is installed
		runUntil(() -> item.offer.status == 4 && server.count("stat:download") == 1 && item.tasks[1] == null);
		assertTrue(new File(item.offer.savePath).exists());

		install(pkg);
		shadowOf(app).clearNextStartedActivities();
		// The package: URI names the added package. Afterwards the status is 5, the notification
		// is gone, the app is launched, the APK is deleted and the check timer is running.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, db.getStatus(11));
		assertNull(notification(11));
		assertEquals(pkg, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		assertFalse(new File(item.offer.savePath).exists());
		assertNotNull(field(service, "checkTimer"));

		// screen off stops the check timer, the user's return starts it
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(field(service, "checkTimer"));
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(field(service, "checkTimer"));

		// while the app is in the foreground the check counts it and posts the activation
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(pkg, pkg + ".Main");
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));
		// Activation is posted once for aid 11. After that the task is dropped and its row is
		// deleted (-1).
		runUntil(() -> server.count("stat:activate") == 1 && service.findTaskById(11) == null);
		assertEquals("11", server.lastParams("stat:activate").get("aid"));
		assertEquals(-1, db.getStatus(11));

		// a removed package is forgotten
		service.onStartCommand(action(2, clickUrl("302", "com.example.banner.two"), 0), 0, 2);
		install("com.example.banner.two");
		// A removed package drops both the task and its database row.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.banner.two")));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(service.findTaskById(302));
		assertEquals(-1, db.getStatus(302));
	}

	@Test
	public void tasksComeBackFromTheDatabaseAndAreSavedOnDestroy() throws Exception {
		// Seeds rows for aids 1 to 4 with statuses 1, 3, 4 and 5 and no files on disk. Only
		// com.example.full, aid 3, is installed.
		String dir = com.ixvator.sdk.offers.PointsApi.getDownloadPath();
		DownApp[] rows = new DownApp[4];
		String[] pkgs = {"com.example.banner.one", "com.example.banner.two", "com.example.full", "com.example.pause"};
		int[] statuses = {1, 3, 4, 5};
		for (int i = 0; i < 4; i++) {
			rows[i] = new DownApp();
			rows[i].aid = i + 1;
			rows[i].packageName = pkgs[i];
			rows[i].appName = pkgs[i];
			rows[i].downloadUrl = server.url() + "apk/" + pkgs[i] + ".apk";
			rows[i].savePath = dir + "/restart" + i + ".apk";
			db.insertAd(rows[i]);
			db.updateStatus(i + 1, statuses[i]);
		}
		install("com.example.full");

		ServiceController<SsjjAdService> controller = Robolectric.buildService(SsjjAdService.class).create();
		SsjjAdService service = controller.get();
		// status 1 with no file downloads again
		runUntil(() -> new File(rows[0].savePath).exists());
		// cancelled with no file is dropped; installed but gone is deleted
		assertNull(service.findTaskById(2));
		assertEquals(-1, db.getStatus(2));
		assertNull(service.findTaskById(4));
		assertEquals(-1, db.getStatus(4));
		// installed is marked 5, and saved so on destroy
		assertEquals(5, service.findTaskById(3).offer.status);
		// Destroying the service must unregister exactly three receivers and write status 5 back
		// to the database.
		int receivers = shadowOf(app).getRegisteredReceivers().size();
		controller.destroy();
		assertEquals(5, db.getStatus(3));
		assertEquals(receivers - 3, shadowOf(app).getRegisteredReceivers().size());
		// created again in the same process, it downloads a stored running row once more
		assertTrue(new File(rows[0].savePath).delete());
		db.updateStatus(1, 1);
		Robolectric.buildService(SsjjAdService.class, action(1, null, -1)).create();
		runUntil(() -> new File(rows[0].savePath).exists());
	}
}
