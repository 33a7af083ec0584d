/*
 * Stand-in for the AdsMogo mediation host, which no registry serves: the base class that the host
 * hands a config interface and a ration, with the members the two adapters call and no more.
 * The host's part (timers and reports) is plain: reports go to the listeners the host sets.
 */
package com.adsmogo.adapters;

import android.os.Handler;
import android.os.Looper;

import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Ration;

import java.lang.ref.WeakReference;

public abstract class AdsMogoAdapter {
	/** How long a banner request may take before requestTimeOut(), in milliseconds. */
	public static long bannerTimeout = 30000L;
	/** How long an interstitial request may take before requestTimeOut(), in milliseconds. */
	public static long fullTimeout = 60000L;

	protected WeakReference<AdsMogoConfigInterface> adsMogoConfigInterfaceReference;
	public AdsMogoCoreListener adsMogoCoreListener;
	public AdsMogoInterstitialCloseedListener adsMogoInterstitialCloseedListener;

	private final Ration ration;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable timeout = new Runnable() {
		public void run() {
			requestTimeOut();
		}
	};

	public AdsMogoAdapter(AdsMogoConfigInterface adsMogoConfigInterface, Ration ration) {
		this.adsMogoConfigInterfaceReference = new WeakReference<AdsMogoConfigInterface>(adsMogoConfigInterface);
		this.ration = ration;
	}

	public abstract void handle();

	public Ration getRation() {
		return ration;
	}

	protected void startTimer() {
		shoutdownTimer();
		handler.postDelayed(timeout, bannerTimeout);
	}

	protected void startFullTimer() {
		shoutdownTimer();
		handler.postDelayed(timeout, fullTimeout);
	}

	protected void shoutdownTimer() {
		handler.removeCallbacks(timeout);
	}

	public void requestTimeOut() {
		shoutdownTimer();
	}

	public void clearCache() {
	}

	public void showInterstitialAd() {
	}

	protected void sendInterstitialRequestResult(boolean success) {
		shoutdownTimer();
		if (adsMogoCoreListener != null) {
			adsMogoCoreListener.onInterstitialRequestResult(success);
		}
	}

	protected void sendInterstitialShowSucceed() {
		if (adsMogoCoreListener != null) {
			adsMogoCoreListener.onInterstitialShowSucceed();
		}
	}

	protected void sendInterstitialClickCount() {
		if (adsMogoCoreListener != null) {
			adsMogoCoreListener.onInterstitialClickCount();
		}
	}

	protected void sendInterstitialCloseed(boolean success) {
		if (adsMogoInterstitialCloseedListener != null) {
			adsMogoInterstitialCloseedListener.onInterstitialCloseed(success);
		}
	}
}
