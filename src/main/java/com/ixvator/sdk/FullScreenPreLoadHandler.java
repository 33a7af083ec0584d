/*
 * Handler that runs the full-screen preload on the looper it was built with. Every message,
 * whatever its content, calls SsjjFullScreenManager.preLoadInternal with the stored context and
 * listener.
 */
package com.ixvator.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class FullScreenPreLoadHandler extends Handler
{

    final Context context;
    final OnSsjjAdsPreLoadListener listener;

    FullScreenPreLoadHandler(Looper looper, Context context, OnSsjjAdsPreLoadListener listener)
    {
        super(looper);
        this.context = context;
        this.listener = listener;
    }

    public void handleMessage(Message message)
    {
        SsjjFullScreenManager.preLoadInternal(this.context, this.listener);
    }
}
