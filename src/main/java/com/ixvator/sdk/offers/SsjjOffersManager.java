/*
 * Static entry point that stores the context and keys, opens the offer or recommend wall in a
 * popup dialog, and forwards points requests. init must run first: it records the context and
 * keys, persists the keys, starts SsjjAdService and drops any cached dialog. Each show call is
 * moved to the main thread, then either builds the wall at once or, when isReady fails, queues a
 * deferred action on AppKeyFetcher; the points calls follow the same ready-or-queue path. One
 * dialog is cached and reused while context, mode and type stay the same, and the listeners it
 * reports to live in static fields.
 */
package com.ixvator.sdk.offers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ixvator.sdk.AdPopupDialog;
import com.ixvator.sdk.AppKeyFetcher;
import com.ixvator.sdk.OnSsjjAdsListener;
import com.ixvator.sdk.SsjjAdService;
import com.ixvator.sdk.util.Logger;
import com.ixvator.sdk.util.ResourceUtils;

public final class SsjjOffersManager {

	/**
	 * Kept in memory and persisted by saveKeys; the getters reload them from preferences when
	 * blank.
	 */
	private static String idKey = "";
	private static String appKey = "";

	/**
	 * 应用程序上下文
	 */
	protected static Context appContext = null;

	/**
	 * Wall type passed to loadWall and compared in showWall to decide whether the cached dialog
	 * can be reused.
	 */
	public static final int TYPE_OFFERS = 1;
	public static final int TYPE_RECOMMEND = 2;

	/** 积分监听 */
	private static OnPointsChangeListener pointsListener = null;

	static OnSsjjAdsListener adsListener = null;

	private static AdPopupDialog offerDialog = null;

	/**
	 * Context, mode and type the cached offerDialog was built for; any change makes showWall drop
	 * it and build a new one.
	 */
	private static Context wallContext = null;

	private static boolean wallMode = false;
	private static int wallType = 0;

	/**
	 * Error codes; getErrorString takes the absolute value, so a negated code maps to the same
	 * message.
	 */
	public static final int ERROR_NONE = 0;
	public static final int ERROR_GET_DATA_1 = 1;
	public static final int ERROR_GET_DATA_2 = 2;
	public static final int ERROR_POINT_NOT_ENOUGH = 4;
	public static final int ERROR_CAN_NOT_AWARD_POINTS = 5;

	/**
	 * Result of the last synchronous points query, reset to -1 before each one.
	 */
	static int lastResult = -1;

	public static void init(Context ctx, String sIdKey, String sAppKey) {
		Logger.logIncident("offersManager init");
		idKey = sIdKey;
		appKey = sAppKey;
		appContext = ctx;

		// Keys are saved before the service starts, so a later loadKey can recover them from
		// preferences.
		saveKeys(ctx, idKey, appKey);
		ResourceUtils.init(ctx);
		PointsApi.ensureDownloadDir(ctx);

		Intent i = new Intent();
		i.setClass(ctx, SsjjAdService.class);
		i.putExtra("key_action", 1);
		ctx.startService(i);

		releaseDialog();
	}

	private static void saveKeys(Context ctx, String id, String appKey) {
		if (ctx == null)
			return;
		SharedPreferences sp = ctx.getSharedPreferences("ssjj_ads_info", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// Blank values are skipped, so a blank argument never overwrites a key saved earlier.
		if (id != null && id.trim().length() > 0)
			editor.putString("id_key", id);
		if (appKey != null && appKey.trim().length() > 0)
			editor.putString("app_key", appKey);
		// commit writes synchronously, so the keys are stored before init goes on to start the
		// service.
		editor.commit();
	}

	/**
	 * Only nonblank stored values replace the in-memory keys; with nothing stored, both stay as
	 * they were.
	 */
	public static void loadKey(Context ctx) {
		if (ctx == null)
			return;
		SharedPreferences sp = ctx.getSharedPreferences("ssjj_ads_info", Context.MODE_PRIVATE);
		String id = sp.getString("id_key", "");
		String key = sp.getString("app_key", "");
		if (id != null && id.trim().length() > 0)
			idKey = id;
		if (key != null && key.trim().length() > 0)
			appKey = key;
	}

	/**
	 * Falls back to preferences when the in-memory key is blank; if appContext is still null,
	 * loadKey returns at once and the blank key is returned.
	 */
	protected static String getIdKey() {
		if (idKey == null || idKey.trim().length() == 0)
			loadKey(appContext);
		return idKey;
	}

	protected static String getAppKey() {
		if (appKey == null || appKey.trim().length() == 0)
			loadKey(appContext);
		return appKey;
	}

	/**
	 * Ready only when a context is set, both keys are nonblank and the context is an Activity, so
	 * init with a non-Activity context keeps every call on the queued path. The fields are read
	 * directly without loadKey.
	 */
	private static boolean isReady() {
		boolean ret = true;
		if (appContext == null)
			ret = false;
		if (idKey == null || idKey.trim().length() == 0)
			ret = false;
		if (appKey == null || appKey.trim().length() == 0)
			ret = false;
		if (!(appContext instanceof Activity))
			ret = false;
		return ret;
	}

	protected static OnPointsChangeListener getPointsListener() {
		return pointsListener;
	}

	protected static OnSsjjAdsListener getAdsListener() {
		return adsListener;
	}

	/**
	 * 打开积分墙.
	 *
	 * @param context
	 *            当前Activity或者其子类的上下文实例
	 */
	public static void show(Context context) {
		show(context, null);
	}

	/**
	 * 打开积分墙，并使用指定的监听对象监听积分变动信息。
	 *
	 * @param context
	 *            当前Activity或者其子类的上下文实例
	 * @param pointsListener
	 *            OnPointsChangeListener对象，用于处理积分变动信息
	 */
	public static void show(Context context, OnPointsChangeListener pointsListener) {
		show(context, pointsListener, null);
	}

	/**
	 * 打开积分墙，并使用指定的监听对象监听积分变动信息。
	 *
	 * @param context
	 *            当前Activity或者其子类的上下文实例
	 * @param pointsListener
	 *            OnPointsChangeListener对象，用于处理积分变动信息
	 * @param ssjjAdsListener
	 *            OnSsjjAdsListener对象，用于监听积分墙状态
	 */
	public static void show(Context context, OnPointsChangeListener pointsListener, OnSsjjAdsListener ssjjAdsListener) {
		show(context, pointsListener, ssjjAdsListener, false, TYPE_OFFERS);
	}

	/**
	 * Full wall with title bar; a non-Activity context is only logged, and the call still
	 * proceeds.
	 */
	public static void openOffer(Context context, OnSsjjAdsListener ssjjAdsListener) {
		if (!(context instanceof Activity)) {
			Logger.error("openOffer,请传入Activity的实例对象");
		}
		show(context, null, ssjjAdsListener, true, TYPE_OFFERS);
	}

	/**
	 * Same wall in dialog mode, where the dialog's close button is shown instead of the title bar.
	 */
	public static void openOfferDialog(Context context, OnSsjjAdsListener ssjjAdsListener) {
		if (!(context instanceof Activity)) {
			Logger.error("openOfferDialog,请传入Activity的实例对象");
		}
		show(context, null, ssjjAdsListener, false, TYPE_OFFERS);
	}

	public static void openRecommend(Context context, OnSsjjAdsListener ssjjAdsListener) {
		if (!(context instanceof Activity)) {
			Logger.error("openRecommend,请传入Activity的实例对象");
		}
		show(context, null, ssjjAdsListener, true, TYPE_RECOMMEND);
	}

	public static void openRecommendDialog(Context context, OnSsjjAdsListener ssjjAdsListener) {
		if (!(context instanceof Activity)) {
			Logger.error("openRecommendDialog,请传入Activity的实例对象");
		}
		show(context, null, ssjjAdsListener, false, TYPE_RECOMMEND);
	}

	/**
	 * 打开积分墙，并使用指定的监听对象监听积分变动信息。
	 *
	 * @param context
	 *            当前Activity或者其子类的上下文实例
	 * @param pointsListener
	 *            OnPointsChangeListener对象，用于处理积分变动信息
	 * @param ssjjAdsListener
	 *            OnSsjjAdsListener对象，用于监听积分墙状态
	 * @param wallMode
	 *            true时显示标题栏，false时显示对话框的关闭按钮
	 * @param type
	 *            类型：TYPE_OFFERS 或 TYPE_RECOMMEND
	 */
	public static void show(Context context, OnPointsChangeListener pointsListener, OnSsjjAdsListener ssjjAdsListener, boolean wallMode, int type) {

		// The dialog is built and shown on the main thread; calls from other threads are posted
		// through a Handler on the main looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			showInternal(context, pointsListener, ssjjAdsListener, wallMode, type);
		} else {
			@SuppressWarnings("deprecation")
			Handler h = new OffersInitHandler(Looper.getMainLooper(), context, pointsListener, ssjjAdsListener, wallMode, type);
			h.sendEmptyMessage(0);
		}

	}

	/**
	 * When not ready, the request is queued on AppKeyFetcher as an OffersInitAction carrying the
	 * same arguments.
	 */
	static void showInternal(Context context, OnPointsChangeListener pointsListener, OnSsjjAdsListener ssjjAdsListener, boolean wallMode, int type) {
		if (isReady()) {
			showWall(context, pointsListener, ssjjAdsListener, wallMode, type);
		} else {
			AppKeyFetcher.addCallback(new OffersInitAction(context, pointsListener, ssjjAdsListener, wallMode, type));
		}
	}

	/**
	 * 打开积分墙
	 */
	static void showWall(Context context, OnPointsChangeListener pointsListener, OnSsjjAdsListener ssjjAdsListener, boolean wallMode, int type) {

		Logger.logIncident("show wall");

		// The cached dialog is reused only when context, mode and type all match; otherwise it is
		// dismissed and forgotten first.
		if (wallContext != context || SsjjOffersManager.wallMode != wallMode || wallType != type)
			releaseDialog();

		wallContext = context;
		SsjjOffersManager.wallMode = wallMode;
		wallType = type;

		// Reuse path: listeners are replaced, and onShow fires only if the dialog was hidden and
		// is shown again.
		if (offerDialog != null) {
			adsListener = ssjjAdsListener;
			SsjjOffersManager.pointsListener = pointsListener;
			if (!offerDialog.isShowing()) {
				offerDialog.show();
				if (adsListener != null)
					adsListener.onShow();
			}
		} else {
			adsListener = null;
			SsjjOffersManager.pointsListener = null;

			hide();

			adsListener = ssjjAdsListener;
			SsjjOffersManager.pointsListener = pointsListener;

			SsjjOffersView offersView = new SsjjOffersView(context);
			AdPopupDialog dialog = new AdPopupDialog(context);

			// The view loads its URL before becoming the dialog content; layout mode 1 is used in
			// wall mode and 2 otherwise.
			offersView.loadWall(wallMode, type);
			if (wallMode)
				dialog.setLayoutMode(1);
			else
				dialog.setLayoutMode(2);
			dialog.setContentView(offersView);

			dialog.getCloseButton().setVisibility(wallMode ? View.GONE : View.VISIBLE);
			// Dismissal is wired both ways: the dialog notifies the view, and the view notifies
			// the manager.
			dialog.setOnDismissListener(new ViewDismissListener(offersView));
			offersView.setOnDismissListener(new ManagerDismissListener());

			dialog.show();

			// Cached only after show returns, so a show that throws leaves no dialog cached.
			offerDialog = dialog;

			if (adsListener != null)
				adsListener.onShow();
		}

	}

	/**
	 * Dismisses the cached dialog and forgets it, so the next showWall builds a new one.
	 */
	private static void releaseDialog() {
		hide();
		offerDialog = null;
	}

	/**
	 * 关闭积分墙
	 */
	public static void hide() {

		if (Looper.myLooper() == Looper.getMainLooper()) {
			dismissDialog();
		} else {
			@SuppressWarnings("deprecation")
			Handler h = new ManagerRefreshHandler(Looper.getMainLooper());
			h.sendEmptyMessage(0);
		}

	}

	/**
	 * Exceptions from dismiss are printed and swallowed, so a failing dismiss does not reach the
	 * caller.
	 */
	static void dismissDialog() {
		if (offerDialog != null && offerDialog.isShowing()) {
			try {
				offerDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Example: -4 and 4 both give the not-enough-points message; 3 is not listed and gives the
	 * unknown-error text.
	 */
	public static String getErrorString(int errorCode) {
		int error = Math.abs(errorCode);
		String msg = null;
		switch (error) {
		case ERROR_NONE:
			msg = "无错误";
			break;
		case ERROR_GET_DATA_1:
			msg = "获取数据失败 1";
			break;
		case ERROR_GET_DATA_2:
			msg = "获取数据失败 2";
			break;
		case ERROR_POINT_NOT_ENOUGH:
			msg = "积分不足";
			break;
		case ERROR_CAN_NOT_AWARD_POINTS:
			msg = "积分增加操作已失效，由后台自动增加";
			break;
		default:
			msg = "未知错误";
			break;
		}
		return msg;
	}

	/**
	 * Queries by requesting a change of zero points through changePoints.
	 */
	public static void queryPoints(OnPointsChangeListener pointsListener) {
		changePoints(0, pointsListener);
	}

	/**
	 * Calls PointsApi.reportPoints when ready, otherwise queues a ReportPointsAction to report
	 * later; nothing is returned.
	 */
	public static void changePointsSync(int points, final OnPointsChangeListener pointsListener) {
		if (isReady()) {
			PointsApi.reportPoints(points, pointsListener);
		} else {
			AppKeyFetcher.addCallback(new ReportPointsAction(points, pointsListener));
		}
	}

	/**
	 * When ready, returns the value from PointsApi.queryRemainPoints; otherwise it queues a
	 * QueryPointsAction and returns -1 at once, so -1 means no result yet.
	 */
	private static int syncPoints(int points) {
		lastResult = -1;
		if (isReady()) {
			// the call's own result, whatever another call sets meanwhile
			return lastResult = PointsApi.queryRemainPoints(points);
		} else {
			AppKeyFetcher.addCallback(new QueryPointsAction(points));
		}
		return -1;
	}

	/**
	 * Shared by award, spend and query: positive adds, negative spends, zero queries; when not
	 * ready the change is queued as an AddPointsAction.
	 */
	private static void changePoints(int point, OnPointsChangeListener pointsChangeListener) {
		if (isReady()) {
			PointsApi.addPoints(point, pointsChangeListener);
		} else {
			AppKeyFetcher.addCallback(new AddPointsAction(point, pointsChangeListener));
		}
	}

	/**
	 * A null callback makes the call a silent no-op; points are negated, so spending 10 sends -10.
	 */
	public static void spendPoints(int points, OnPointsCallback pointsChangeListener) {
		if (pointsChangeListener == null)
			return;
		changePoints(-points, pointsChangeListener);
	}

	/**
	 * Also a silent no-op on a null callback.
	 */
	public static void awardPoints(int points, OnPointsCallback pointsChangeListener) {
		if (pointsChangeListener == null)
			return;
		changePoints(points, pointsChangeListener);
	}

	public static void queryPoints(OnPointsCallback pointsChangeListener) {
		if (pointsChangeListener == null)
			return;
		changePoints(0, pointsChangeListener);
	}

	/**
	 * Returns -1 when not ready, since the query is only queued.
	 */
	public static int queryPointsSync() {
		return syncPoints(0);
	}

	/**
	 * Spending 10 requests a change of -10 and returns the resulting value, or -1 if the request
	 * was queued.
	 */
	public static int spendPointsSync(int points) {
		return syncPoints(-points);
	}
}
