/*
 * Cancel listener for the AdPopupDialog exit screen. It dismisses the dialog captured at
 * construction rather than the interface it is given. It clears SsjjExitScreenManager's view and
 * starts a new preload. Last, it calls onCancel on the listener when one is set.
 */
package com.ixvator.sdk;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

final class ExitScreenDialogCancelListener implements OnCancelListener
{

    final AdPopupDialog dialog;
    final Context context;
    final OnExitScreenListener listener;

    ExitScreenDialogCancelListener(AdPopupDialog dialog, Context context, OnExitScreenListener listener)
    {
        super();
        this.dialog = dialog;
        this.context = context;
        this.listener = listener;
    }

    public void onCancel(DialogInterface dialogInterface)
    {
        this.dialog.dismiss();
        SsjjExitScreenManager.exitAdsView = null;
        SsjjExitScreenManager.preLoad(this.context);
        if (this.listener != null)
        {
            this.listener.onCancel();
        }
    }
}
