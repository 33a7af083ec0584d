/*
 * Moves a full-screen show request onto a given looper. The context, the listener and the show
 * type are captured at construction, and every handled message passes them to
 * SsjjFullScreenManager.showInternal.
 */
package com.ixvator.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class FullScreenShowHandler extends Handler
{

    final Context context;
    final OnSsjjAdsListener listener;
    final int showType;

    FullScreenShowHandler(Looper looper, Context context, OnSsjjAdsListener listener, int showType)
    {
        super(looper);
        this.context = context;
        this.listener = listener;
        this.showType = showType;
    }

    public void handleMessage(Message message)
    {
        SsjjFullScreenManager.showInternal(this.context, this.listener, this.showType);
    }
}
