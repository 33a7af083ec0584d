/*
 * Dialog button handler that takes the cancel path of the exit screen: it dismisses the dialog,
 * drops the stored exit view and preloads a new one. After that it calls onCancel on the listener
 * if one was given.
 */
package com.ixvator.sdk;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class ExitScreenCancelDialogListener implements OnClickListener
{

    final Context context;
    final OnExitScreenListener listener;

    ExitScreenCancelDialogListener(Context context, OnExitScreenListener listener)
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
            this.listener.onCancel();
        }
    }
}
