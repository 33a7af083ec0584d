/*
 * Clears SsjjFullScreenManager's adsHelper whenever the dialog it is attached to is dismissed, by
 * whatever path.
 */
package com.ixvator.sdk;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;

final class FullScreenDismissListener implements OnDismissListener
{

    FullScreenDismissListener()
    {
        super();
    }

    public void onDismiss(DialogInterface dialog)
    {
        SsjjFullScreenManager.adsHelper = null;
    }
}
