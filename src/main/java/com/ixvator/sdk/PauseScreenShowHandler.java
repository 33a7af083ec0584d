/*
 * Moves a pause-screen show request onto a given looper. The context, the listener and the show
 * type are captured at construction, and every handled message passes them to
 * SsjjPauseScreenManager.showInternal.
 */
package com.ixvator.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class PauseScreenShowHandler extends Handler
{

    final Context context;
    final OnSsjjAdsListener listener;
    final int showType;

    PauseScreenShowHandler(Looper looper, Context context, OnSsjjAdsListener listener, int showType)
    {
        super(looper);
        this.context = context;
        this.listener = listener;
        this.showType = showType;
    }

    public void handleMessage(Message message)
    {
        SsjjPauseScreenManager.showInternal(this.context, this.listener, this.showType);
    }
}
