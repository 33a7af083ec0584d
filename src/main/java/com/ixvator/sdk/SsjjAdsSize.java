package com.ixvator.sdk;

import android.view.ViewGroup.LayoutParams;

public class SsjjAdsSize {

	private int width = LayoutParams.MATCH_PARENT;

	/**
	 * Every constructor overwrites these defaults, the match-parent and wrap-content sizes used by
	 * SIZE_MATCH_PARENT.
	 */
	private int height = LayoutParams.WRAP_CONTENT;
	private int unit = UNIT_PX;

	public final static int UNIT_PX = 0;
	public final static int UNIT_DP = 1;

	/** 320dp x 50dp */
	public final static SsjjAdsSize SIZE_320x50_DP = new SsjjAdsSize(320, 50);

	/** 320dp x 54dp */
	public final static SsjjAdsSize SIZE_320x54_DP = new SsjjAdsSize(320, 54);

	/** 320dp x 60dp */
	public final static SsjjAdsSize SIZE_320x60_DP = new SsjjAdsSize(320, 60);

	/** 360dp x 60dp */
	public final static SsjjAdsSize SIZE_360x60_DP = new SsjjAdsSize(360, 60);

	/** 480dp x 50dp */
	public final static SsjjAdsSize SIZE_480x50_DP = new SsjjAdsSize(480, 50);

	/** Width -1 (match parent), height -2 (wrap content) */
	public final static SsjjAdsSize SIZE_MATCH_PARENT = new SsjjAdsSize(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

	public SsjjAdsSize(int width, int height) {
		// The two-argument form uses UNIT_DP, unlike the UNIT_PX field default.
		this(width, height, UNIT_DP);
	}

	public SsjjAdsSize(int width, int height, int unit) {
		this.width = width;
		this.height = height;
		this.unit = unit;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getUnit() {
		return unit;
	}

	@Override
	public String toString() {
		// The unit is left out, so 320x50 gives "320x50" in both DP and PX.
		return width + "x" + height;
	}

}
