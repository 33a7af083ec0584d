/*
 * Runs SsjjOffersManager.showInternal with the arguments captured at construction whenever a
 * message reaches this handler, so opening the wall runs on the thread of the given looper; the
 * message's contents are ignored.
 */
package com.ixvator.sdk.offers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixvator.sdk.OnSsjjAdsListener;

final class OffersInitHandler extends Handler {
    final Context context;
    final OnPointsChangeListener pointsListener;
    final OnSsjjAdsListener adsListener;
    final boolean useCache;
    final int mode;

    OffersInitHandler(Looper looper, Context ctx, OnPointsChangeListener pointsListener, OnSsjjAdsListener adsListener, boolean useCache, int mode){
        super(looper);
        this.context = ctx;
        this.pointsListener = pointsListener;
        this.adsListener = adsListener;
        this.useCache = useCache;
        this.mode = mode;
    }

    @Override
    public void handleMessage(Message msg){
        SsjjOffersManager.showInternal(context, pointsListener, adsListener, useCache, mode);
    }
}
