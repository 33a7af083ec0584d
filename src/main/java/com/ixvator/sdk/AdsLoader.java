/*
 * Drives ad loading for one ad view: a LoadJsonTask fetches the ad list, handleJson turns each
 * valid item into an AdInfo with a cache path, and images already on disk are announced at once
 * while missing ones are downloaded by DownloadThread on a fixed pool. Download results come back
 * as messages to AdsLoadHandler, which persists the fetched JSON under a per type and orientation
 * key. The fields pendingJson, failCount, adList and the listeners are shared with that handler
 * and the tasks, while cancel, reload and release start and stop this cycle.
 */
package com.ixvator.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import com.ixvator.sdk.offers.NetworkUtils;
import com.ixvator.sdk.offers.PointsApi;
import com.ixvator.sdk.util.HttpUtils;
import com.ixvator.sdk.util.Logger;
import com.ixvator.sdk.util.ResourceUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("DefaultLocale")
final class AdsLoader {
	/**
	 * Created without an explicit Looper, so it delivers download results and the timeout on the
	 * thread that constructed this loader, which must have a Looper.
	 */
	private Handler handler;
	/** 下载线程池 */
	private ExecutorService executor;
	/** 线程池大小 */
	private static int poolSize = 5;

	/**
	 * Static and reassigned by every constructor, so all loaders share the most recently computed
	 * directory; it ends with a slash and file names are appended directly.
	 */
	private static String cacheDir = "";
	/** 是否横屏? */
	private boolean landscape = false;
	private SsjjAdsView adsView = null;
	/** 取消载入ad */
	private boolean cancelled = false;
	int adsType;
	Context context;
	Object adsTarget;
	private static CacheCleanListener cacheCleaner = null;
	OnSsjjAdsPreLoadListener preLoadListener = null;
	AdsLoadCallback listener = null;
	LoadJsonTask loadTask = null;
	boolean notUseHorizontal = false;
	String reqSize = "";
	private long loadTimeout = 0;

	/**
	 * JSON text waiting to be persisted; handleJson sets it for each valid item, and it is saved
	 * and cleared once an image is confirmed on disk.
	 */
	String pendingJson = null;
	/**
	 * Count of results whose image file was missing; reset by startLoadTask and compared by the
	 * handler against adList's size.
	 */
	int failCount = 0;
	/**
	 * Kept apart from codes 1 (loaded) and 2 (preloaded) sent by postLoaded and postPreloaded.
	 */
	static protected final int MSG_LOAD_TIMEOUT = 3;
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.getDefault());
	private static String serverPrefix = "";

	private static String serverPrefixB = "";
	ArrayList adList = null;

	private String urlAds = "";
	private String urlCount = "";
	private String urlCheck = "";
	private String urlStats = "";
	private String urlExtra = "";
	private String reserved = "";
	static String initUrl = "";
	private String urlSecondary = "";

	protected static String baseUrl = "";

	static {
		// Prefixes and the init URL are built once per class load from strings base64-decoded
		// twice; initEndpoints appends further suffixes to these prefixes.
		serverPrefix = NetworkUtils.base64Decode(NetworkUtils.base64Decode(""));
		serverPrefixB = NetworkUtils.base64Decode(NetworkUtils.base64Decode(""));
		initUrl = serverPrefix + NetworkUtils.base64Decode(NetworkUtils.base64Decode(""));
	}
	/**
	 * @param adsView
	 *            view
	 * @param adsType
	 *            广告类型(banner,插屏)
	 * @param listener
	 *            监听
	 */
	protected AdsLoader(SsjjAdsView adsView, int adsType, AdsLoadCallback listener) {
		Logger.debug("new AdsLoader，adsType = " + adsType);
		this.adsView = adsView;

		// adsView must be non-null, since the context, and with it the cache directory and screen
		// metrics, come from it.
		this.context = this.adsView.getContext();
		this.adsType = adsType;
		this.listener = listener;

		this.handler = new AdsLoadHandler(this);
		executor = Executors.newFixedThreadPool(poolSize);

		cacheDir = getCacheDir(context);

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Sampled once: 1920 by 1080 pixels gives landscape, which feeds buildCacheKey for this
		// loader's lifetime.
		landscape = metrics.widthPixels > metrics.heightPixels;

		initEndpoints();
	}

	protected void setAdsTarget(Object adsTarget) {
		this.adsTarget = adsTarget;
	}

	protected void cancel() {
		Logger.debug("call cancel");
		// Makes postLoaded, postPreloaded and reportShow return early; running downloads and the
		// load task keep going, and only the timeout message is removed.
		cancelled = true;

		if (this.handler != null) {
			this.handler.removeMessages(MSG_LOAD_TIMEOUT);
		}
	}

	private static boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * 获取一个缓存路径
	 * 
	 * @return 缓存目录
	 */
	protected static String getCacheDir(Context context) {
		String ret = null;
		// The app's files directory is used just when storage is unmounted and a context is given;
		// otherwise external storage is used. The directory is created if absent, and the path is
		// returned even if mkdirs fails.
		if ((!isSdCardMounted()) && context != null) {
			ret = context.getFilesDir().getAbsolutePath() + "/.4399sy/cache/";
			Logger.info("SD卡不可用，使用应用的cache目录");
		} else {
			ret = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/.4399sy/cache/";
		}

		File retFile = new File(ret);
		if (!retFile.exists()) {
			retFile.mkdirs();
		}
		return ret;
	}

	protected static void clearCache(Context c) {
		// Deletes the cache tree, then calls getCacheDir again so the empty directory exists for
		// later downloads, and finally wipes the stored ad JSON.
		ResourceUtils.deleteRecursive(new File(getCacheDir(c)));
		getCacheDir(c);
		clearPrefs(c);

		if (cacheCleaner != null) {
			cacheCleaner.onCacheCleared();
		}
	}

	protected void reload() {
		if (!SsjjAdsManager.checkConfig())
			return;

		boolean preload = false;


		if (!preload) {
			// Discards the old pool, dropping queued downloads and interrupting running workers,
			// before a fresh pool and a non-preload JSON task start.
			shutdownExecutor();
			executor = Executors.newFixedThreadPool(poolSize);
		}
		startLoadTask(preload);

		// Clearing cancelled lets the new task's results reach the handler through postLoaded.
		cancelled = false;

		// if loadTimeout > 0, post a load timeout message
		scheduleTimeout();
	}

	protected void release() {
		cancelLoadTask();
		shutdownExecutor();
	}

	/**
	 * @param listener
	 *            listener
	 */
	protected void setPreLoadListener(OnSsjjAdsPreLoadListener listener) {
		this.preLoadListener = listener;
	}

	private void resolveCachePath(AdInfo adInfo) {
		// Prefixing with imageModified means a changed value expects a new file, so the older
		// image is not reused.
		String cacheFile = adInfo.adsItem.imageModified
				+ ResourceUtils.cacheFileName(adInfo.adsItem.imageUrl);
		adInfo.cachePath = cacheDir + cacheFile;
	}


	private void startLoadTask(boolean preload) {
		if (!preload) {
			cancelLoadTask();
		}

		failCount = 0;
		loadTask = new LoadJsonTask(this, preload);
		loadTask.execute(new String[0]);
	}

	private void cancelLoadTask() {
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	protected void setNotUseHorizontal(boolean notUse) {
		this.notUseHorizontal = notUse;
	}

	protected void setReqSize(String reqSize) {
		this.reqSize = reqSize;
	}

	/**
	 * @param adType
	 *            广告类型(插屏,Banner)
	 * @return bundle params
	 */
	protected Bundle buildRequestParams(int adType) {
		String idKey = SsjjAdsManager.getIdKey();
		String appKey = SsjjAdsManager.getAppKey();
		String time = String.valueOf(System.currentTimeMillis());
		String flag = ""; // 标识
		// The lowercased MD5 of idKey, appKey, time, flag and the constant 123 joined as text; the
		// same time string is sent as the time parameter.
		String check = ResourceUtils.md5(idKey + appKey + time + flag + 123);
		Bundle retBundle = new Bundle(PointsApi.getBaseParams());
		retBundle.putString("idkey", idKey);
		retBundle.putString("appkey", appKey);
		retBundle.putString("adType", "" + adType);
		retBundle.putString("flag", flag);
		// Taken from the base parameters' screen value, not from landscape or reqSize: a screen of
		// 1080x1920 sends 2.
		retBundle.putString("orientation",getOrientation(retBundle.getString("screen")) + ""); // 广告返回的横竖设置
		retBundle.putString("time", time);
		retBundle.putString("sign", check.toLowerCase());
		retBundle.putString("ver", "3.7.8");
		retBundle.putString("osVer", retBundle.getString("osVersion"));
		retBundle.remove("sdkVersion");
		retBundle.remove("osVersion");
		retBundle.putString("osType", "2");

		return retBundle;
	}

	protected static Bundle buildInitParams() {
		String idKey = SsjjAdsManager.getIdKey();
		String appKey = SsjjAdsManager.getAppKey();
		String size = String.valueOf(SsjjAdsManager.getScreenSize());
		String time = String.valueOf(System.currentTimeMillis());
		String check = ResourceUtils.md5(idKey + appKey + time + 123);
		Bundle retBundle = new Bundle(PointsApi.getBaseParams());
		retBundle.putString("idkey", idKey);
		retBundle.putString("appkey", appKey);
		retBundle.putString("time", time);
		retBundle.putString("sign", check.toLowerCase());
		retBundle.putString("adsize", size);
		retBundle.putString("p", "");
		return retBundle;
	}

	protected Bundle buildPreloadParams(AdsItem ad) {
		Bundle baseParams = PointsApi.getBaseParams();
		String idKey = SsjjAdsManager.getIdKey();
		String appKey = SsjjAdsManager.getAppKey();
		String time = String.valueOf(System.currentTimeMillis());
		String type = adsType + "";
		String flag = ""; // 标识
		String ver = "3.7.8";
		String did = baseParams.getString("did");
		String pkg = baseParams.getString("pkgName");
		// Digest order is idKey, appKey, type, adId, gameId, token, flag, ver, did, time; any
		// reordering changes it. The bundle is built fresh, taking only did and pkgName from the
		// base parameters, and sends the time as ts.
		String check = ResourceUtils.md5(idKey + appKey + type + ad.adId
				+ ad.gameId + ad.token + flag + ver + did + time);

		Bundle bundle = new Bundle();
		bundle.putString("idkey", idKey);
		bundle.putString("appkey", appKey);
		bundle.putString("adType", type);
		bundle.putString("aid", ad.adId);
		bundle.putString("gameid", ad.gameId);
		bundle.putString("token", ad.token);
		bundle.putString("flag", flag);
		bundle.putString("ver", ver);
		bundle.putString("did", did);
		bundle.putString("ts", time);
		bundle.putString("pkgName", pkg);
		bundle.putString("sign", check.toLowerCase());
		return bundle;
	}

	/**
	 * @param reqSize
	 *            1000x480
	 * @return 1横，2竖
	 */
	private static int getOrientation(String reqSize) {
		// Stays 2 when there is no x, X or * separator or fewer than two parts. For 1000x480 the
		// width 1000 exceeds 480 and gives 1; 480*800 and 600X600 both give 2.
		int orientation = 2;
		String size = reqSize == null ? "" : reqSize;
		String[] s = null;

		if (size.contains("x")) {
			s = size.split("x");
		} else if (size.contains("X")) {
			s = size.split("X");
		} else if (size.contains("*")) {
			s = size.split("\\*");
		}

		if (s == null || s.length < 2) {
			return orientation;
		}

		int width = ResourceUtils.parseIntOrZero(s[0]);
		int height = ResourceUtils.parseIntOrZero(s[1]);

		if (width > height) {
			orientation = 1;
		} else {
			orientation = 2;
		}

		return orientation;
	}

	protected static void clearPrefs(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("ssjj_adsinfo",
				Context.MODE_PRIVATE);
		prefs.edit().clear().commit();
	}

	private String buildCacheKey() {
		// For ad type 2 on a landscape screen the key is ad_data_2_1, or ad_data_2_0 when
		// notUseHorizontal is set.
		String orientation = landscape ? "1" : "0";
		if (notUseHorizontal) {
			orientation = "0";
		}

		return "ad_data_" + adsType + "_" + orientation;
	}

	void saveToPrefs(Context ctx, String json) {
		String key = buildCacheKey();
		SharedPreferences prefs = ctx.getSharedPreferences("ssjj_adsinfo",
				Context.MODE_PRIVATE);
		prefs.edit().putString(key, json).commit();
		Logger.debug("key = " + key + ",json = " + json);
	}

	boolean handleJson(String json, boolean preload) {
		boolean ret = false;
		// Blank text or the literal null means no ads and returns false; onNoAds is raised for
		// normal loads alone.
		if (json == null || json.trim().length() == 0
				|| json.equalsIgnoreCase("null")) {
			Logger.debug("json is empty");
			if (!preload && listener != null) {
				listener.onNoAds();
			}

		} else if ("stop".equalsIgnoreCase(json)) {
			saveToPrefs(context, "");
			if (preLoadListener != null) {
				preLoadListener.onPreLoadFailed();
				preLoadListener = null;
			}
		} else {
			adList = AdsItem.parseList(json, adsType);
			if (adList != null) {
				if (!preload && listener != null) {
					listener.onAdsFound();
				}
				int size = adList.size();
				// Each valid item is handled on its own, so one reply can announce or download
				// several images; the result is true once any item passes isValid.
				for (int i = 0; i < size; i++) {
					AdsItem adsItem = (AdsItem) adList.get(i);
					if (adsItem != null && adsItem.isValid()) {
						AdInfo adInfo = new AdInfo();
						adInfo.index = i;
						adInfo.adsItem = adsItem;
						resolveCachePath(adInfo);
						this.pendingJson = json;
						// 图片已经存在，发送成功消息
						File cacheFile = new File(adInfo.cachePath);
						// An image already on disk needs no download: a normal load posts message
						// 1 straight away, while a preload saves the JSON and reports success
						// here.
						if (cacheFile.exists()) {
							adsView.setHasAds(true);
							adsView.parseAdsSize(adsItem.imageSize);
							if (!preload) {
								postLoaded(adInfo);
							} else {
								saveToPrefs(context, this.pendingJson);
								pendingJson = null;
								if (preLoadListener != null) {
									preLoadListener.onPreLoadSucceed();
									preLoadListener = null;
								}
							}
						} else {
							// 下载图片
							executor.execute(new DownloadThread(this, adInfo,
									preload));
						}
						ret = true;
					}
				}
			} else {
				if (preLoadListener != null) {
					preLoadListener.onPreLoadFailed();
					preLoadListener = null;
				}
			}
		}

		return ret;
	}

	public void setLoadTimeout(long timeout) {
		this.loadTimeout = timeout;
	}

	private void scheduleTimeout() {
		// A zero or negative timeout disables the timeout message.
		if (loadTimeout <= 0)
			return;

		if (handler != null) {
			handler.sendEmptyMessageDelayed(MSG_LOAD_TIMEOUT, loadTimeout);
		}
	}

	final void clearTimeout() {
		if (handler != null) {
			handler.removeMessages(MSG_LOAD_TIMEOUT);
		}
	}

	void postLoaded(AdInfo adInfo) {
		if (cancelled) {
			return;
		}
		Message msg = new Message();
		msg.what = 1;
		msg.obj = adInfo;
		handler.sendMessage(msg);
	}

	void postPreloaded(AdInfo adInfo) {
		if (cancelled) {
			return;
		}
		Message msg = new Message();
		msg.what = 2;
		msg.obj = adInfo;
		handler.sendMessage(msg);
	}

	private void shutdownExecutor() {
		if (executor != null) {
			executor.shutdownNow();
			executor.shutdown();
			executor = null;
		}
	}

	protected void reportShow(AdsItem adsItem) {
		if (cancelled) {
			return;
		}

		if (adsItem == null) {
			return;
		}

		// selected ensures each AdsItem is counted at most once; the count goes to the item's
		// clickUrl plus /s.php with the signed parameters from buildPreloadParams.
		if (!adsItem.selected) {
			Bundle preloadParams = buildPreloadParams(adsItem);
			String query = HttpUtils.buildQuery(preloadParams);
			String url = adsItem.clickUrl + "/s.php";
			CountShowTask task = new CountShowTask(this);
			task.execute(new String[] { url, query });
			adsItem.selected = true;
		}
	}



	private void initEndpoints() {
		// urlSecondary and the static baseUrl use the second prefix, and each new loader
		// overwrites baseUrl.
		urlAds = serverPrefix
				+ NetworkUtils.base64Decode(NetworkUtils.base64Decode(""));

		urlCount = serverPrefix
				+ NetworkUtils.base64Decode(NetworkUtils.base64Decode(""));

		urlCheck = serverPrefix
				+ NetworkUtils.base64Decode(NetworkUtils.base64Decode(""));

		urlStats = serverPrefix
				+ NetworkUtils.base64Decode(NetworkUtils.base64Decode(""));

		urlExtra = serverPrefix
				+ NetworkUtils.base64Decode(NetworkUtils.base64Decode(""));

		urlSecondary = serverPrefixB
				+ NetworkUtils.base64Decode(NetworkUtils.base64Decode(""));

		baseUrl = serverPrefixB
				+ NetworkUtils.base64Decode(NetworkUtils.base64Decode(""));

	}

	protected static String getNotShowCheckUrl() {
		return serverPrefix
				+ NetworkUtils.base64Decode(NetworkUtils.base64Decode(""));
	}

	protected static void reportInit() {
		String referrer = "";
		String idKey = SsjjAdsManager.getIdKey();
		String appKey = SsjjAdsManager.getAppKey();
		String time = String.valueOf(System.currentTimeMillis());
		String check = ResourceUtils
				.md5(idKey + appKey + time + 123 + referrer);
		// p, time and sign from buildInitParams are overwritten, so the sent sign is the MD5 of
		// idKey, appKey, time, 123 and referrer in that order.
		Bundle requestBundle = AdsLoader.buildInitParams();
		requestBundle.putString("p", referrer);
		requestBundle.putString("time", time);
		requestBundle.putString("sign", check.toLowerCase());

		String query = HttpUtils.buildQuery(requestBundle);

		InitTask task = new InitTask();
		task.execute(new String[] { query });
	}

}
