/*
 * Defers opening the offers wall: the context, listeners, cache flag and mode captured here are
 * passed unchanged to SsjjOffersManager.showWall when onSucceed runs.
 */
package com.ixvator.sdk.offers;

import android.content.Context;

import com.ixvator.sdk.OnSsjjAdsListener;
import com.ixvator.sdk.SdkMessageDispatcher;

final class OffersInitAction extends SdkMessageDispatcher {

    final Context context;
    final OnPointsChangeListener pointsListener;
    final OnSsjjAdsListener adsListener;
    final boolean useCache;
    final int mode;

    OffersInitAction(Context context, OnPointsChangeListener pointsListener, OnSsjjAdsListener adsListener, boolean useCache, int mode){
        this.context = context;
        this.pointsListener = pointsListener;
        this.adsListener = adsListener;
        this.useCache = useCache;
        this.mode = mode;
    }
    @Override
    protected void onSucceed() {
        SsjjOffersManager.showWall(context, pointsListener, adsListener, useCache, mode);
    }
}
