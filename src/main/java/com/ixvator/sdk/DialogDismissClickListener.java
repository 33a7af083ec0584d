/*
 * Dialog button listener whose only effect is to dismiss the dialog it belongs to.
 */
package com.ixvator.sdk;

import android.content.DialogInterface;

class DialogDismissClickListener implements DialogInterface.OnClickListener {
    final SsjjAdService service;

    DialogDismissClickListener(SsjjAdService s) {
        this.service = s;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
