/*
 * Callback interface that receives the ad view together with its width and height.
 */
package com.ixvator.sdk;

public interface OnGetAdsSizeListener {
	/**
	 * 获取到广告尺寸时回调
	 */
	public void onGetAdsSize(SsjjAdsView adsView, int width, int height);
}
