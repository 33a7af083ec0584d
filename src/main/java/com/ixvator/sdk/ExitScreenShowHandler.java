/*
 * Moves an exit-screen show request onto a given looper. The constructor captures the context, the
 * listener and the three texts. Each handled message calls SsjjExitScreenManager.showInternal with
 * those values, and the message's own fields are never read.
 */
package com.ixvator.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ExitScreenShowHandler extends Handler
{

    final Context context;
    final OnExitScreenListener listener;
    final String titleText;
    final String messageText;
    final String buttonText;

    ExitScreenShowHandler(Looper looper, Context context, OnExitScreenListener listener, String titleText,
                          String messageText, String buttonText)
    {
        super(looper);
        this.context = context;
        this.listener = listener;
        this.titleText = titleText;
        this.messageText = messageText;
        this.buttonText = buttonText;
    }

    public void handleMessage(Message message)
    {
        SsjjExitScreenManager.showInternal(this.context, this.listener, this.titleText,
                this.messageText, this.buttonText);
    }
}
