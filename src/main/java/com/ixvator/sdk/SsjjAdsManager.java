/*
 * Starts the ad SDK from the IdKey and AppKey integers in the app manifest's meta-data and picks
 * one of two start-up paths. With both keys present and an IdKey other than 310, setupSdk runs
 * initManager and then checkNotShowNetwork. initManager needs an Activity and four granted
 * permissions, then stores the keys and screen size in static fields and starts the offers
 * manager. With an IdKey of 310 or only an AppKey, the work goes to AppKeyFetcher, and the later
 * key accessors read its state. The static idKey, appKey, screenSize and notShowNetworkFlag are
 * shared by every caller in the process.
 */
package com.ixvator.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ixvator.sdk.offers.SsjjOffersManager;
import com.ixvator.sdk.util.DisplayUtils;
import com.ixvator.sdk.util.HttpUtils;
import com.ixvator.sdk.util.Logger;
import com.ixvator.sdk.util.ScreenSize;
import com.ixvator.sdk.util.StringUtils;

public final class SsjjAdsManager {

	// 广告类型：横幅广告
	public static final int ADS_TYPE_BANNER = 0x003;
	// 广告类型：全屏广告
	public static final int ADS_TYPE_FULL_SCREEN = 0x004;
	// 广告类型：暂停广告
	public static final int ADS_TYPE_PAUSE_SCREEN = 0x006;
	// 广告类型：退出广告
	public static final int ADS_TYPE_EXIT_SCREEN = 0x008;
	
	/** SDK版本号 */
	public static final String VERSION = "3.7.8";
	/** 平台号 */
	public static final String PLAT = "";

	public static String getIdKey() {
		return idKey;
	}

	public static String getAppKey() {
		return appKey;
	}

	protected static ScreenSize getScreenSize() {
		return screenSize;
	}

	/**
	 * Package-visible channel-hiding flag: it is 0 until checkNotShowNetwork loads the stored
	 * "CSNT" value, and CheckNotShowTask may change it later.
	 */
	static int notShowNetworkFlag = 0;
	private static String idKey = "";
	private static String appKey = "";
	private static ScreenSize screenSize;

	/**
	 * 初始化
	 * @param context  Activity Context
	 */
	public static void init(Context context) {
		Logger.logIncident("调用init()方法");
		// Repeat calls return here only once initManager has stored both keys, so a call that
		// failed earlier can be retried.
		if(!StringUtils.isEmptyOrZero(idKey) && !StringUtils.isEmptyOrZero(appKey)) {
			Logger.info("非第一次调用init()方法");
			Logger.debug("已有，ik = " + idKey + "ak=" + appKey);
			return;
		}
		String ik = null;
		String ak = null;
		try {
			// 读取AndroidManifest.xml中<meta-data>标签中的值
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo.metaData != null) {
				// Bundle.getInt returns 0 for a missing entry, so an absent key becomes the string
				// "0" rather than null.
				ik = appInfo.metaData.getInt("IdKey") + "";
				ak = appInfo.metaData.getInt("AppKey") + "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			ik = null;
			ak = null;
		}

		// Example: IdKey 310 and AppKey 1234 give ik "310" and ak "1234". That case skips both
		// error branches and goes to initWithAppKey at the "310" check below.
		if (StringUtils.isEmptyOrZero(ik) && StringUtils.isEmptyOrZero(ak)) {
			String msg = "sdk 初始化失败！请参照SDK开发文档在AmdroidManifest.xml中添加相应的key配置信息";
			Logger.errorWithTag("ads", msg);
		} else if (!StringUtils.isEmptyOrZero(ik) && StringUtils.isEmptyOrZero(ak)) {
			String msg = "sdk 初始化失败！请参照SDK开发文档在AmdroidManifest.xml中添加相应的key配置";
			Logger.errorWithTag("ads", msg);
		} else if (StringUtils.isEmptyOrZero(ik) && !StringUtils.isEmptyOrZero(ak)) {
			initWithAppKey(context, ak);
		} else if (!StringUtils.isEmptyOrZero(ik) && !StringUtils.isEmptyOrZero(ak)) {
			if ("310".equals(ik)) {
				initWithAppKey(context, ak);
			} else {
				setupSdk(context, ik, ak);
			}
		}
	}


	
	/**
	 * 启动SDK
	 * */
	protected static void setupSdk(Context context, String ik, String ak) {
		initManager(context, ik, ak);
		checkNotShowNetwork(context);
	}
	
	
	protected static int getNotShowNetworkFlag() {
		return notShowNetworkFlag;
	}
	
	/** 
	 * CSNT
	 * 函数名称:void checkNotShowNetwork()
	 * 功能描述:是否屏蔽渠道
	 * 参数与返回说明:void
	 * @param context 
	 * */
	protected final static void checkNotShowNetwork(Context context) {
		// Swapping to the application context means the async task does not hold on to the
		// Activity passed to init.
		context = context.getApplicationContext();
		notShowNetworkFlag = ConfigPrefs.getConfigInt(context, "CSNT", 0);
		String url = AdsLoader.getNotShowCheckUrl();
		String params = HttpUtils.buildQuery(AdsLoader.buildInitParams());
		Logger.debug("CSNT,check not show network");
		CheckNotShowTask task = new CheckNotShowTask(context);
		task.execute(new String[] { url, params });
	}


	/** 
	 * 函数名称:initManager()
	 * 功能描述:初始化相关sdk参数
	 * 参数与返回说明:void
	 * @param context 
	 * */
	protected final static void initManager(Context context, String ik, String ak) {
		//检查context参数
		if (!(context instanceof Activity)) {
			// A context that is not an Activity throws here, while a missing permission below only
			// logs and returns. In both cases no keys are stored.
			String msg = "SsjjAdsManager.init 的 context参数请传入 XXActivity.this";
			Log.e("ads", msg);
			throw new IllegalArgumentException(msg);
		}
        //权限检查
		if (!checkPermissions(context)) {
			String msg = "初始化失败，权限未配置完整";
			Logger.errorWithTag("ads", msg);
			return;
		}
		
		//初始化管理类
		Activity activity = (Activity) context;
		// The keys must be set before checkConfig and SsjjOffersManager.init, because validateKeys
		// reads these static fields rather than its parameters.
		idKey = ik;
		appKey = ak;
		
		screenSize = DisplayUtils.getScreenSize(activity);
		AdsLoader.clearPrefs(activity);
		
		checkConfig();
		SsjjOffersManager.init(activity, idKey, appKey);
		AdsLoader.reportInit();
	}

	/**
	 * AD的id对应关系检测
	 * 
	 * @return 是否验证通过，若不通过则返回false
	 * */
	protected static boolean checkConfig() {
		return validateKeys(true);
	}

	
	/** 
	 * 函数名称:validateKeys()
	 * 功能描述:检验appKey和idKey是否有效
	 * 参数与返回说明:
	 * @param showMessage 是否在logcat中显示错误信息
	 * @return 对应成功则返回true,否则返回false;
	 * */
	protected static boolean validateKeys(boolean showMessage) {
		// appKey is checked first, so when both keys are empty only the appKey message is logged.
		if (StringUtils.isEmptyOrZero(appKey)) {
			if (showMessage) {
				String msg = "输入的 appKey 无效！";
				Logger.errorWithTag("ads", msg);
			}
			return false;
		} else if (StringUtils.isEmptyOrZero(idKey)) {
			if (showMessage) {
				String msg = "输入的 idKey 无效！";
				Logger.errorWithTag("ads", msg);
			}
			return false;
		}
		return true;
	}
	 
	
	
	/**
	 * 清除缓存
	 * @param context Application Context
	 */
	public static void clearCache(Context context) {
		AdsLoader.clearCache(context);
	}


	
	/**
	 * 默认全屏弹框的边框颜色
	 * 
	 * @param color
	 *            边框颜色
	 */
	public static void setPopScreenBorderColor(int color) {
		AdPopupDialog.setDefaultColor(color);
	}

	/**
	 * 默认全屏弹框的显示背景色
	 * 
	 * @param color
	 *            背景颜色
	 */
	public static void setPopScreenBackgroundColor(int color) {
		AdPopupDialog.setDefaultBackground(color);
	}

	/** 
	 * 函数名称:checkPermissions()
	 * 功能描述:用于检查权限列表
	 * 参数与返回说明:
	 * @return 如果权限没配置返回false,否则为true
	 * */
	private static boolean checkPermissions (Context context) {
		try {
			boolean permCheck = false;

			// The checks run in a fixed order and stop at the first permission that is not
			// granted, so only that one is logged per call.
			permCheck = context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED;
			if (!permCheck) {
				Log.e("ads", "请先添加权限  " + Manifest.permission.INTERNET);
				return false;
			}
			
			permCheck = context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
			if (!permCheck) {
				Log.e("ads", "请先添加权限  " + Manifest.permission.READ_PHONE_STATE);
				return false;
			}
			
			permCheck = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED;
			if (!permCheck) {
				Log.e("ads", "请先添加权限  " + Manifest.permission.ACCESS_NETWORK_STATE);
				return false;
			}
			
			permCheck = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED;
			if (!permCheck) {
				Log.e("ads", "请先添加权限  " + Manifest.permission.ACCESS_WIFI_STATE);
				return false;
			}
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when a permission check throws, which counts as a failure.
		return false;
	}

	private static void initWithAppKey(Context context, String ak) {
		// The IdKey passed on is always the fixed "310" whatever the manifest held. If init
		// returns null, no key request is made.
		AppKeyFetcher fetcher = AppKeyFetcher.init(context, "310", ak);
		if (fetcher != null) {
			fetcher.ensureKey();
		}
	}

	/**
	 * This and the three accessors below only forward to AppKeyFetcher's static state, so they
	 * reflect the fetch path, not idKey and appKey here.
	 */
	protected static boolean isKeyPending() {
		return AppKeyFetcher.isKeyPending();
	}

	protected static boolean isKeyReady() {
		return AppKeyFetcher.isReady();
	}

	protected static void addKeyCallback(SdkMessageDispatcher callback) {
		AppKeyFetcher.addCallback(callback);
	}
	
	protected static void requestKey() {
		AppKeyFetcher.requestKey();
	}
}
