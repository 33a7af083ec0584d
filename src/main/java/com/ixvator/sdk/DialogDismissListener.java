/*
 * When a dialog is dismissed while its item still has a download task, the service rebuilds the
 * item's in-progress notification; with no task nothing is shown.
 */
package com.ixvator.sdk;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {

    final SsjjAdService service;
    final DownloadItem item;

    DialogDismissListener(SsjjAdService s, DownloadItem d) {
        this.service = s;
        this.item = d;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (item.task != null)
            service.buildNotification(item, "正在下载...");
    }
}
