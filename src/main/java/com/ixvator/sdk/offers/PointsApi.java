/*
 * Builds and sends the offer wall's points and statistics requests and turns the server's JSON
 * replies into listener callbacks. A static Bundle of device and app fields, filled by
 * buildBaseParams, is copied into each request; ensureDownloadDir must run first, because it
 * stores the application context that later refreshes need. Points changes go out through
 * sendChangePoints, either synchronously or inside AddPointsTask, and statistics through sendStat
 * inside PostPointsTask, with one task per code held in the download item. Positive deltas are
 * never sent as such: the shown entry points reject them or turn them into a zero-delta request.
 */
package com.ixvator.sdk.offers;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.ixvator.sdk.DownloadItem;
import com.ixvator.sdk.util.HttpUtils;
import com.ixvator.sdk.util.Logger;
import com.ixvator.sdk.util.ResourceUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class PointsApi {

	/**
	 * Shared by every request; empty until buildBaseParams runs with a non-null context.
	 */
	private static Bundle commonParams = new Bundle();
	/**
	 * When commonParams was last rebuilt, in milliseconds; 0 means never.
	 */
	private static long paramsTime = 0;
	private static Context appContext = null;

    /**
     * Creates the public Downloads folder if it is missing and builds the base parameters from the
     * application context, which is the only place in this class that sets appContext.
     */
    public static void ensureDownloadDir(Context context) {
        String dlPath = PointsApi.getDownloadPath();
        File f = new File(dlPath);
        if (!f.exists()) {
            f.mkdirs();
        }
        Logger.debug("dlPath=" + dlPath);

        PointsApi.buildBaseParams(context.getApplicationContext());
    }

    public static String getDownloadPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }

    /**
     * A null context returns before paramsTime changes, so while appContext is null every
     * getBaseParams call retries and gets the previous Bundle.
     */
    private static void buildBaseParams(Context context) {
        Bundle paramBundle = new Bundle();
        if (null == context) {
            return;
        }
        appContext = context;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = telephonyManager.getDeviceId();
        // A fixed ID is used when the device returns none, so "did" is never null in the Bundle.
        if (deviceId == null) {
            deviceId = "0000000000000";
        }
        paramBundle.putString("did", deviceId);
        paramBundle.putString("nm", NetworkUtils.getNetworkName(context));
        paramBundle.putString("mno", NetworkUtils.getCarrierName(context));
        paramBundle.putString("device", Build.MODEL == null ? "" : Build.MODEL);
        paramBundle.putString("screen", displayMetrics.widthPixels + "x" + displayMetrics.heightPixels);
        paramBundle.putString("osVersion", Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE);
        paramBundle.putString("sdkVersion", "3.7.8");
        paramBundle.putString("pkgName", context.getPackageName());
        // The new Bundle replaces the old one only once it is complete.
        commonParams = paramBundle;
        paramsTime = System.currentTimeMillis();
        Logger.debug(commonParams.toString());
    }

    /**
     * Rebuilds when the parameters are more than 5000 ms old; built at t, a call at t+6000
     * rebuilds and a call at t+3000 does not.
     */
    public static Bundle getBaseParams() {
        long curTime = System.currentTimeMillis();
        if(curTime - PointsApi.paramsTime > 5000){
            PointsApi.buildBaseParams(PointsApi.appContext);
        }
        return commonParams;
    }

    protected static String sendChangePoints(DownApp offer, int delta) {
        String url = NetworkUtils.base64Decode(NetworkUtils.base64Decode(""));

        String idKey = SsjjOffersManager.getIdKey();
        String appKey = SsjjOffersManager.getAppKey();

        // Copies commonParams directly, so unlike getBaseParams it does not refresh stale values.
        Bundle bundle = new Bundle(commonParams);
        // Appending "" turns a null key into the text "null".
        bundle.putString("idKey", idKey + "");
        bundle.putString("appKey", appKey + "");
        bundle.putString("delta_point", delta + "");
        long currTime = System.currentTimeMillis() / 1000;
        // The signature is the MD5 of idKey, appKey, device ID and the timestamp in seconds, and
        // the same seconds value is sent as "ts".
        String sign = NetworkUtils.md5(idKey + appKey + bundle.getString("did") + currTime);
        bundle.putString("ts", currTime + "");
        bundle.putString("sign", sign + "");
        bundle.putString("p", "");

        String paramsStr = HttpUtils.buildQuery(bundle);
        Logger.debug("post change point");
        String resultStr = HttpUtils.httpGet(url, paramsStr);
        return resultStr;
    }

    /**
     * Only status 1 and 3 have a URL and parameters; any other status returns null without
     * sending.
     */
    protected static String sendStat(DownApp offer, int status) {
        String url = getStatUrl(status);
        Bundle params = buildStatParams(offer, status);
        if(url == null || params == null){
            return null;
        }

        String paramsStr = HttpUtils.buildQuery(params);
        Logger.debug("post stat");
        String resultStr = HttpUtils.httpGet(url, paramsStr);
        return resultStr;
    }

    private static String getStatUrl(int status){
        String url = null;
        switch (status){
            case 1:
                url = NetworkUtils.base64Decode(NetworkUtils.base64Decode(""));
                break;
            case 3:
                url = NetworkUtils.base64Decode(NetworkUtils.base64Decode(""));
                break;
        }
        return url;
    }

    private static Bundle buildStatParams(DownApp offer, int status){
        Bundle bundle = null;
        switch (status){
            case 1:
                // Status 1 copies the cached base parameters and adds the device ID again under
                // "device_id" along with game and key fields.
                bundle = new Bundle(commonParams);
                bundle.putString("device_id", bundle.getString("did") + "");
                bundle.putString("gid", offer.gameId + "");
                bundle.putString("cid", SsjjOffersManager.getIdKey() + "");
                bundle.putString("appid", SsjjOffersManager.getAppKey() + "");
                bundle.putString("p", "");
                break;
            case 3:
                // Status 3 reads the base parameters through getBaseParams, so they are rebuilt if
                // older than 5000 ms.
                Bundle params = PointsApi.getBaseParams();
                String idkey = SsjjOffersManager.getIdKey();
                String appkey = SsjjOffersManager.getAppKey();
                String adType = offer.adType + "";
                String aid = offer.aid + "";
                String gameid = offer.gameId;
                String token = offer.token;
                String flag = "";
                String ver = "3.7.8";
                String did = params.getString("did");
                // This timestamp is in milliseconds, unlike the seconds used by sendChangePoints.
                String ts = System.currentTimeMillis() + "";
                // The signature covers every field below in this order, with the empty flag
                // included, and is lowercased before sending.
                String sign = ResourceUtils.md5(idkey + appkey + adType + aid + gameid + token + flag + ver + did + ts);
                String pkgName = params.getString("pkgName");
                bundle = new Bundle();
                bundle.putString("idkey", idkey);
                bundle.putString("appkey", appkey);
                bundle.putString("adType", adType);
                bundle.putString("aid", aid);
                bundle.putString("gameid", gameid);
                bundle.putString("token", token);
                bundle.putString("flag", flag);
                bundle.putString("ver", ver);
                bundle.putString("did", did);
                bundle.putString("ts", ts);
                bundle.putString("sign", sign.toLowerCase());
                bundle.putString("pkgName", pkgName);
                break;
        }
        return bundle;
    }

    public static void startPointsPost(DownloadItem item) {
        // Code 1 is the points post; once the server accepts it the offer moves to status 4.
        runPostTask(item, 1, 4);
    }

    public static void startStatPost(DownloadItem item) {
        // Code 3 is the statistics post; once the server accepts it the offer moves to status 6.
        runPostTask(item, 3, 6);
    }

    private static void runPostTask(DownloadItem item, int code, int status) {
        final DownApp offer = item.offer;
        // The slot in item.tasks blocks a second post of the same code while one is set;
        // PostPointsTask clears it for any result other than "1", so those can be retried.
        if (item.tasks[code] != null) {
            Logger.debug("post not finish");
            return;
        }
        item.tasks[code] = new PostPointsTask(offer, code, item, status);
        item.tasks[code].execute(new String[0]);
    }

    protected static void addPoints(int delta, final OnPointsChangeListener pointsListener) {
        // A positive delta is refused with onFail(5) and no request; zero or negative deltas run
        // asynchronously.
        if(delta > 0){
            Log.d("积分墙", "积分的增加已改为后台自动增加");
            if(pointsListener != null){
                pointsListener.onFail(5);
            }
        } else {
            AddPointsTask task = new AddPointsTask(pointsListener, delta);
            task.execute();
        }
    }

    /**
     * Maps a reply to callbacks: null, blank or malformed JSON, including a missing key, gives
     * onFail(1); error 0 gives onPointsChange with delta_points and remain_points; any other error
     * code goes to onFail unchanged.
     */
    static void notifyResult(String result, OnPointsChangeListener pointsListener) {
        if (result == null || result.trim().length() == 0) {
            if (pointsListener != null) {
                pointsListener.onFail(1);
            }
        } else {
            try {
                JSONObject jObj = new JSONObject(result);
                int error = jObj.getInt("error");
                if(error == 0){
                    int delta = jObj.getInt("delta_points");
                    int point = jObj.getInt("remain_points");
                    if (pointsListener != null) {
                        pointsListener.onPointsChange(delta, point);
                    }
                } else {
                    if(pointsListener != null) {
                        pointsListener.onFail(error);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (pointsListener != null) {
                    pointsListener.onFail(1);
                }
            }
        }
    }

    /**
     * Sends synchronously on the caller's thread and packs the outcome into one int: a
     * non-negative value is the remaining balance and a negative value is an error.
     */
    protected static int queryRemainPoints(int value) {
        int result = -1;
        if(value > 0){
            Log.d("积分墙", "积分的增加已改为后台自动增加");
            // A positive value returns -5 without any request.
            return -5;
        }
        String content = PointsApi.sendChangePoints(null, value);
        if (content == null || content.trim().length() == 0) {
            result = -1;
        } else {
            try {
                JSONObject jObj = new JSONObject(content);
                int error = jObj.getInt("error");
                if(error == 0){
                    result = jObj.getInt("remain_points");
                } else {
                    // Server errors are negated, so error 3 returns -3; error 1 gives the same -1
                    // as an empty or malformed reply.
                    result = -error;
                }
            } catch (JSONException e) {
                result = -1;
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Sends synchronously on the caller's thread and reports through the same callbacks as
     * addPoints.
     */
    protected static void reportPoints(int delta, final OnPointsChangeListener pointsListener) {
        if(delta > 0){
            Log.d("积分墙", "积分的增加已改为后台自动增加");
            // A positive delta is sent as 0, so the request only reads the balance.
            delta = 0;
        }
        String content = PointsApi.sendChangePoints(null, delta);
        PointsApi.notifyResult(content, pointsListener);
    }
}
