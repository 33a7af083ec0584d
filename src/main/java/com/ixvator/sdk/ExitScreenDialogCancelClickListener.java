/*
 * View click handler for the cancel control inside an AdPopupDialog exit screen. It dismisses the
 * captured dialog rather than the clicked view's window, clears the stored exit view and preloads
 * a new one. Only after that does it report onCancel to the optional listener.
 */
package com.ixvator.sdk;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

final class ExitScreenDialogCancelClickListener implements OnClickListener
{

    final AdPopupDialog dialog;
    final Context context;
    final OnExitScreenListener listener;

    ExitScreenDialogCancelClickListener(AdPopupDialog dialog, Context context, OnExitScreenListener listener)
    {
        super();
        this.dialog = dialog;
        this.context = context;
        this.listener = listener;
    }

    public void onClick(View view)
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
