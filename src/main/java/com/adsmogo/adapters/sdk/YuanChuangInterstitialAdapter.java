/*
 * Requests an interstitial through the Ssjj SDK in two steps. handle initialises the SDK and
 * preloads either a full-screen or a pause-screen ad, and the preload callback decides whether the
 * request succeeded. showInterstitialAd later shows the same kind of ad with a 5000 ms timeout.
 * Click, show, dismiss and failure callbacks are forwarded to the base adapter's send methods. The
 * static yuanChuangTYPE is read by both handle and showInterstitialAd, so it should be set before
 * handle and left alone until the ad is shown.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.text.TextUtils;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;
import com.ixvator.sdk.OnSsjjAdsClickListener;
import com.ixvator.sdk.OnSsjjAdsListener;
import com.ixvator.sdk.OnSsjjAdsPreLoadListener;
import com.ixvator.sdk.SsjjAdsManager;
import com.ixvator.sdk.SsjjFullScreenManager;
import com.ixvator.sdk.SsjjInitManager;
import com.ixvator.sdk.SsjjPauseScreenManager;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 4399智能圆创广告适配器
 * 
 */
public class YuanChuangInterstitialAdapter extends AdsMogoAdapter {
	/**
	 * 圆创广告类型
	 */
	public enum YuanChuangTYPE {
		YC_FULL, YC_INTERSTITIAL
	};

	/**
	 * Static, so one setting applies to every instance; the default is the pause-screen ad.
	 */
	private static YuanChuangTYPE yuanChuangTYPE = YuanChuangTYPE.YC_INTERSTITIAL;

	public static void setYuanChuangTYPE(YuanChuangTYPE type) {
		yuanChuangTYPE = type;
	}

	public YuanChuangInterstitialAdapter(
			AdsMogoConfigInterface adsMogoConfigInterface, Ration ration) {
		super(adsMogoConfigInterface, ration);
	}

	/**
	 * showInterstitialAd reads this field without a null check, so handle must have stored it
	 * first.
	 */
	private AdsMogoConfigInterface adsMogoConfigInterface;
	private AdsMogoConfigCenter configCenter;

	public void handle() {

		L.i("AdsMOGO SDK", "YuanChuangInterstitialAdapter handle");
		adsMogoConfigInterface = adsMogoConfigInterfaceReference.get();
		if (null == adsMogoConfigInterface) {
			return;
		}
		WeakReference<Activity> weakReference = adsMogoConfigInterface
				.getActivityReference();
		if (null == weakReference) {
			return;
		}
		Activity activity = weakReference.get();
		if (null == activity) {
			return;
		}
		configCenter = adsMogoConfigInterface.getAdsMogoConfigCenter();
		if (null == configCenter) {
			return;
		}

		// Only ad type 128 is served; any other type is reported as a failed request.
		if (configCenter.getAdType() == 128) {
			try {
				JSONObject jsonObject = new JSONObject(getRation().key);
				String idKey = jsonObject.getString("IdKey");
				String appKey = jsonObject.getString("AppKey");
				// Empty keys are rejected before the timer starts, so this failure needs no timer
				// shutdown from this class.
				if (TextUtils.isEmpty(idKey) || TextUtils.isEmpty(appKey)) {
					L.e("AdsMOGO SDK", "IdKey or AppKey is null");
					sendInterstitialRequestResult(false);
					return;
				}
				// Started just before SDK work, so a preload that never calls back ends in
				// requestTimeOut.
				startFullTimer();
				SsjjInitManager.init(activity, idKey, appKey);
				// The click listener is registered for the same ad kind that is preloaded, so
				// clicks on the shown ad are counted.
				if (yuanChuangTYPE == YuanChuangTYPE.YC_FULL) {
					SsjjFullScreenManager.preLoad(activity,
							onSsjjAdsPreLoadListener);
					SsjjInitManager.setOnSsjjAdsClickListener(
							SsjjAdsManager.ADS_TYPE_FULL_SCREEN, onSsjjAdsClickListener);
				} else {
					SsjjPauseScreenManager.preLoad(activity,
							onSsjjAdsPreLoadListener);
					SsjjInitManager.setOnSsjjAdsClickListener(
							SsjjAdsManager.ADS_TYPE_PAUSE_SCREEN,
							onSsjjAdsClickListener);
				}

			} catch (Exception e) {
				L.e("AdsMOGO SDK", "init 4399YuanChuang err:" + e);
				sendInterstitialRequestResult(false);
			}
		} else {
			L.e("AdsMOGO SDK", "nonsupport type");
			sendInterstitialRequestResult(false);
		}

	}

	public Ration click() {
		// Returns null; clicks are counted through onSsjjAdsClickListener instead.
		return null;
	}

	public void finish() {
	}

	@Override
	public void showInterstitialAd() {
		L.d("AdsMOGO SDK", "4399YuanChuang showInterstitialAd");
		WeakReference<Activity> weakReference = adsMogoConfigInterface
				.getActivityReference();
		if (null == weakReference) {
			return;
		}
		Activity activity = weakReference.get();
		if (null == activity) {
			return;
		}
		// A finishing activity gets no ad and no result callback.
		if (activity.isFinishing()) {
			return;
		}
		super.showInterstitialAd();
		try {
			if (yuanChuangTYPE == YuanChuangTYPE.YC_FULL) {
				// The timeout is set on every show, on the same manager class that show is called
				// on.
				SsjjFullScreenManager.setTimeout(5000L);
				SsjjFullScreenManager.show(activity, mOnSsjjAdsListener);

			} else {
				SsjjPauseScreenManager.setTimeout(5000L);
				SsjjPauseScreenManager.show(activity, mOnSsjjAdsListener);

			}
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "4399 show err:" + e);
			// An exception from the SDK is routed into the same failure path as an SDK-reported
			// show failure.
			mOnSsjjAdsListener.onShowFailed();

		}

	}

	/**
	 * The preload outcome is the request outcome: success means an ad is ready to show.
	 */
	OnSsjjAdsPreLoadListener onSsjjAdsPreLoadListener = new OnSsjjAdsPreLoadListener() {

		@Override
		public void onPreLoadSucceed() {
			L.d("AdsMOGO SDK",
					"onSsjjAdsPreLoadListener onPreLoadSucceed");
			sendInterstitialRequestResult(true);

		}

		@Override
		public void onPreLoadFailed() {
			L.e("AdsMOGO SDK",
					"onSsjjAdsPreLoadListener onPreLoadFailed");
			sendInterstitialRequestResult(false);
		}
	};
	OnSsjjAdsClickListener onSsjjAdsClickListener = new OnSsjjAdsClickListener() {
		@Override
		public void onClick() {
			L.d("AdsMOGO SDK",
					"onSsjjAdsClickListener onClick");
			sendInterstitialClickCount();
		}
	};

	/**
	 * Show-time callbacks. A failed show is reported as a failed request, and dismissal reports
	 * the ad closed with false.
	 */
	OnSsjjAdsListener mOnSsjjAdsListener = new OnSsjjAdsListener() {
		@Override
		public void onShowFailed() {
			L.d("AdsMOGO SDK", "4399 onShowFailed");
			sendInterstitialRequestResult(false);
		}

		@Override
		public void onShow() {
			L.d("AdsMOGO SDK", "4399 onShow");
			sendInterstitialShowSucceed();

		}

		@Override
		public void onDismiss() {
			L.d("AdsMOGO SDK", "4399 onDismiss");
			sendInterstitialCloseed(false);
		}

	};

	@Override
	public void requestTimeOut() {
		// Reports failure after the base handling; a preload that arrives later can still call
		// sendInterstitialRequestResult.
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "4399YuanChuang Time out");
		sendInterstitialRequestResult(false);
	}

	@Override
	public void clearCache() {
		// Holds no SDK objects of its own, so only the base cleanup runs.
		super.clearCache();

	}

}
