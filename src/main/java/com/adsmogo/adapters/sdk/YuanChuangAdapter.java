/*
 * Loads a banner ad through the Ssjj SDK when the configuration asks for ad type 2. handle reads
 * IdKey and AppKey from the ration's JSON key and initialises the SDK. It then builds an
 * SsjjAdsView sized from the configured ad size, adds it centred to the host layout and shows it.
 * Every outcome goes through sendResult: SDK show callbacks, the timeout, parse errors and
 * unsupported settings. sendResult stops the timer and clears the core listener after reporting,
 * so a later call finds it null and reports nothing.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;
import com.ixvator.sdk.OnSsjjAdsListener;
import com.ixvator.sdk.SsjjAdsSize;
import com.ixvator.sdk.SsjjAdsView;
import com.ixvator.sdk.SsjjInitManager;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 4399智能圆创广告适配器
 *
 */
public class YuanChuangAdapter extends AdsMogoAdapter {
	public YuanChuangAdapter(AdsMogoConfigInterface adsMogoConfigInterface,
			Ration ration) {
		super(adsMogoConfigInterface, ration);
	}
	private SsjjAdsView adView;
	/**
	 * Kept as a field because sendResult returns early when it is null or finishing.
	 */
	private Activity activity;
	private AdsMogoConfigInterface adsMogoConfigInterface;
	private AdsMogoConfigCenter configCenter;


	public void handle() {

		L.i("AdsMOGO SDK", "4399YuanChuang handle");
		adsMogoConfigInterface = adsMogoConfigInterfaceReference.get();
		// The configuration interface, activity reference, activity and config center are each
		// checked in turn. A missing one makes handle return without reporting any result.
		if (null == adsMogoConfigInterface) {
			return;
		}
		WeakReference<Activity> weakReference = adsMogoConfigInterface.getActivityReference();
		if (null == weakReference) {
			return;
		}
		activity = weakReference.get();
		if (null == activity) {
			return;
		}
		 configCenter = adsMogoConfigInterface.getAdsMogoConfigCenter();
		if (null == configCenter) {
			return;
		}

		// Only banner type 2 is served here; any other type is reported as a failure at once.
		if (configCenter.getAdType() == 2) {
			try {
				// The timer starts before any step that can fail; sendResult shuts it down on
				// every outcome.
				startTimer();
				// getString throws JSONException when a field is absent. For example, a key of
				// {"IdKey":"a"} lands in the catch below and is reported as a failure.
				JSONObject jsonObject = new JSONObject(getRation().key);
				String idKey = jsonObject.getString("IdKey");
				String appKey = jsonObject.getString("AppKey");
				if (TextUtils.isEmpty(idKey) || TextUtils.isEmpty(appKey)) {
					L.e("AdsMOGO SDK", "IdKey or AppKey is null");
					sendResult(false,null);
					return ;
				}
				SsjjInitManager.init(activity, idKey, appKey);
				
				adView = new SsjjAdsView(activity);
				adView.enableFlippingAnimation(false);
				adView.setFlipInterval(700000);
				adView.enableCloseButton(false);
				adView.setEnableHorizonalAds(false);
				// Size mapping: 0 gives 320x50 dp, 1 gives 480x50 dp, 2 gives 728x90 dp and 3
				// fills the parent. Any other value, such as 4, fails after the SDK has already
				// been initialised.
				if (
						configCenter.getAdSize() == 0) {
					adView.setSsjjAdsSize(SsjjAdsSize.SIZE_320x50_DP);
				} else if (configCenter.getAdSize() == 1) {
					adView.setSsjjAdsSize(SsjjAdsSize.SIZE_480x50_DP);
				} else if (configCenter.getAdSize() == 2) {
					adView.setSsjjAdsSize(new SsjjAdsSize(728, 90, SsjjAdsSize.UNIT_DP));
				} else if (configCenter.getAdSize() == 3) {
					adView.setSsjjAdsSize(SsjjAdsSize.SIZE_MATCH_PARENT);
				} else {
					L.e("AdsMOGO SDK", "nonsupport adsize");
					sendResult(false,null);
					return;
				}
				
				
				// The listener is attached before show so that onShow and onShowFailed reach
				// sendResult.
				adView.setOnSsjjAdsListener(mOnSsjjAdsListener);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				adsMogoConfigInterface.addMogoView(adView, layoutParams);
				adView.show();
				

			} catch (Exception e) {
				L.e("AdsMOGO SDK",
						"init 4399YuanChuang err:" + e);
				sendResult(false,null);
			}
		}else{
			L.e("AdsMOGO SDK", "nonsupport type");
			sendResult(false,null);
		}

	}

	/**
	 * Returns this adapter's ration so the caller can attribute the click.
	 */
	public Ration click() {
		return getRation();
	}

	public void finish() {
	}

	@Override
	public void clearCache() {
		// Only drops this adapter's reference; it does not remove the view from the host layout.
		if (adView != null) {
			adView = null;
		}
	}

	/**
	 * onShow reports success and onShowFailed reports failure, both passing the view. onDismiss is
	 * ignored.
	 */
	OnSsjjAdsListener mOnSsjjAdsListener = new OnSsjjAdsListener() {
		@Override
		public void onShowFailed() {
			L.d("AdsMOGO SDK", "4399 onShowFailed");
			sendResult(false,adView);
		}
		@Override
		public void onShow() {
			L.d("AdsMOGO SDK", "4399 onShow");
			sendResult(true,adView);
		}
		@Override
		public void onDismiss() {
		}
	};
	private void sendResult(boolean result, ViewGroup viewGroup) {
		shoutdownTimer();
		if (null == activity) {
			return;
		}
		// Nothing is reported while the activity is finishing, and the listener is then left in
		// place.
		if(!(activity.isFinishing()) && adsMogoCoreListener != null){
			if (!result) {
				// A failed banner also clears any interstitial-closed listener.
				if (adsMogoInterstitialCloseedListener != null) {
					adsMogoInterstitialCloseedListener = null;
				}
				adsMogoCoreListener.requestAdFail(viewGroup);
			} else {
				adsMogoCoreListener.requestAdSuccess(viewGroup,
						getRation().type);
			}
			// Cleared so a late SDK callback after a timeout, or a second callback, reports
			// nothing.
			adsMogoCoreListener = null;
		}
	}
	@Override
	public void requestTimeOut() {
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "4399YuanChuang Time out");
		sendResult(false,adView);
	}
}
