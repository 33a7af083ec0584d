/*
 * Reacts to package install and removal broadcasts for packages that match a tracked DownloadItem.
 * An install sets the offer to status 5, which ServiceCheckTask counts. It then syncs the offer,
 * clears the notification, starts the check timer, opens the app and deletes the item's files. A
 * removal drops the item from the task map and the database.
 */
package com.ixvator.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixvator.sdk.util.Logger;

class PackageChangeReceiver extends BroadcastReceiver {
    final SsjjAdService service;

    PackageChangeReceiver(SsjjAdService s) {
        service = s;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String pkg = null;

        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            Uri data = intent.getData();
            // The data URI of these broadcasts has the form package:name, so the scheme-specific
            // part is the package name.
            pkg = data.getSchemeSpecificPart();
            DownloadItem item = service.findTaskByPackage(pkg);
            if (item != null) {
                item.offer.status = 5;
                service.syncTaskStatus(item.offer);
                service.cancelNotification(item.offer.aid);
                service.startCheckTimer();
                Logger.info(pkg + " installed");
                service.launchApp(item.offer.packageName);
                service.deleteTaskFiles(item);
            }

        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            Uri data = intent.getData();
            pkg = data.getSchemeSpecificPart();
            DownloadItem item = service.findTaskByPackage(pkg);
            if (item != null && item.offer != null) {
                service.downloadTasks.remove(item.offer.aid);
                service.taskDatabase.deleteAd(item.offer.aid);
            }
        }
    }
}
