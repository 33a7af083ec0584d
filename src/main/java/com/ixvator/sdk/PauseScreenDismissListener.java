/*
 * Clears SsjjPauseScreenManager's adsHelper whenever the dialog it is attached to is dismissed, by
 * whatever path.
 */
package com.ixvator.sdk;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;

final class PauseScreenDismissListener implements OnDismissListener
{

    PauseScreenDismissListener()
    {
        super();
    }

    public void onDismiss(DialogInterface dialog)
    {
        SsjjPauseScreenManager.adsHelper = null;
    }
}
