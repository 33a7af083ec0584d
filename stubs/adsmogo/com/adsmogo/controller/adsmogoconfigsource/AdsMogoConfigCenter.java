/*
 * Stand-in for the AdsMogo mediation host: the ad type and size code of a placement.
 */
package com.adsmogo.controller.adsmogoconfigsource;

public class AdsMogoConfigCenter {
	private final int adType;
	private final int adSize;

	public AdsMogoConfigCenter(int adType, int adSize) {
		this.adType = adType;
		this.adSize = adSize;
	}

	public int getAdType() {
		return adType;
	}

	public int getAdSize() {
		return adSize;
	}
}
