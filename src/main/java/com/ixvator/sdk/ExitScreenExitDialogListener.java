/*
 * Dialog button handler for leaving through the exit screen. It dismisses the dialog, clears
 * SsjjExitScreenManager's view and starts a preload. It ends by calling onExit on the listener if
 * one was supplied.
 */
package com.ixvator.sdk;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class ExitScreenExitDialogListener implements OnClickListener
{

    final Context context;
    final OnExitScreenListener listener;

    ExitScreenExitDialogListener(Context context, OnExitScreenListener listener)
    {
        super();
        this.context = context;
        this.listener = listener;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        SsjjExitScreenManager.exitAdsView = null;
        SsjjExitScreenManager.preLoad(this.context);
        if (this.listener != null)
        {
            this.listener.onExit();
        }
    }
}
