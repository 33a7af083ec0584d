/*
 * Any message on its looper makes SsjjFullScreenManager release its helper; the message's fields
 * are never read.
 */
package com.ixvator.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class FullScreenHandler extends Handler
{

    FullScreenHandler(Looper looper)
    {
        super(looper);
    }

    public void handleMessage(Message message)
    {
        SsjjFullScreenManager.releaseHelper();
    }
}
