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

    OffersInitAction(Context context, OnPointsChangeListener listener1, OnSsjjAdsListener listener2, boolean useCache, int mode){
        this.context = context;
        this.pointsListener = listener1;
        this.adsListener = listener2;
        this.useCache = useCache;
        this.mode = mode;
    }
    @Override
    protected void onSucceed() {
        SsjjOffersManager.showWall(context, pointsListener, adsListener, useCache, mode);
    }
}
