/*
 * Hides the offers manager whenever a dialog using this listener is dismissed, whatever the
 * dialog.
 */
package com.ixvator.sdk.offers;

import android.content.DialogInterface;

final class ManagerDismissListener implements DialogInterface.OnDismissListener {

    @Override
    public void onDismiss(DialogInterface dialog) {
            SsjjOffersManager.hide();
    }
}
