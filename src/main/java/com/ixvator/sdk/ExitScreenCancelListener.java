/*
 * Runs when the exit-screen dialog is cancelled, for example by a touch outside it. It dismisses
 * the dialog, clears the stored view and preloads a new one. Last, it calls the listener's
 * onCancel if a listener was given.
 */
package com.ixvator.sdk;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

final class ExitScreenCancelListener implements OnCancelListener
{

    final Context context;
    final OnExitScreenListener listener;

    ExitScreenCancelListener(Context context, OnExitScreenListener listener)
    {
        super();
        this.context = context;
        this.listener = listener;
    }

    public void onCancel(DialogInterface dialog)
    {
        dialog.dismiss();
        SsjjExitScreenManager.exitAdsView = null;
        SsjjExitScreenManager.preLoad(this.context);
        if (this.listener != null)
        {
            this.listener.onCancel();
        }
    }
}
