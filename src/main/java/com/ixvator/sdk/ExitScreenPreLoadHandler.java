/*
 * Handler that moves the exit-screen preload onto the looper it was built with. Any message it
 * receives runs SsjjExitScreenManager.preLoad0 with the stored context and listener, and the
 * message's own fields are never read.
 */
package com.ixvator.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ExitScreenPreLoadHandler extends Handler
{

    final Context context;
    final OnSsjjAdsPreLoadListener listener;

    ExitScreenPreLoadHandler(Looper looper, Context context, OnSsjjAdsPreLoadListener listener)
    {
        super(looper);
        this.context = context;
        this.listener = listener;
    }

    public void handleMessage(Message message)
    {
        SsjjExitScreenManager.preLoad0(this.context, this.listener);
    }
}
