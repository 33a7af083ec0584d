/*
 * Callback interface with a single no-argument click method.
 */
package com.ixvator.sdk;

public interface OnSsjjAdsClickListener {
	/**
	 * 广告被点击
	 */
	public void onClick();
}
