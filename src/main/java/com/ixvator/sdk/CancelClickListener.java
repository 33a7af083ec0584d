/*
 * Handles the cancel button of a download dialog by stopping the item's download and forgetting
 * the item wherever the service keeps it. It cancels the AdServiceThread, clears the notification
 * and records status 3 on the offer. It then removes the entry by its aid from the in-memory task
 * map and from the task database.
 */
package com.ixvator.sdk;

import android.content.DialogInterface;

import com.ixvator.sdk.util.Logger;

class CancelClickListener implements DialogInterface.OnClickListener {
    final SsjjAdService service;
    final DownloadItem item;

    CancelClickListener(SsjjAdService s, DownloadItem d) {
        this.service = s;
        this.item = d;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Logger.debug("on click cancel," + item);
        // Setting task to null matters beyond the cancel, because DownloadHandler and
        // DialogDismissListener read a null task as no running download.
        if (item.task != null) {
            item.task.cancel();
            item.task = null;
        }
        service.cancelNotification(item.offer.aid);
        item.offer.status = 3;
        service.downloadTasks.remove(item.offer.aid);
        service.taskDatabase.deleteAd(item.offer.aid);
    }
}
