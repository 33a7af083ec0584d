package com.ixvator.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixvator.sdk.util.Logger;

/**
 * Matches package install and removal broadcasts to tracked download items by package name.
 */
class PackageChangeReceiver extends BroadcastReceiver {
    final SsjjAdService service;

    PackageChangeReceiver(SsjjAdService s) {
        service = s;
    }

    @Override
    public void onReceive(Context arg0, Intent intent) {
        String action = intent.getAction();
        String pkg = null;

        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            Uri data = intent.getData();
            // Package broadcasts carry "package:<name>", so the scheme-specific part is the
            // package name. Untracked packages are ignored.
            pkg = data.getSchemeSpecificPart();
            DownloadItem item = service.getDownloadItemByPkg(pkg);
            if (item != null) {
                // Status 5 marks the item installed. ServiceCheckTask keeps polling while any item
                // has this status, so the check timer is started here.
                item.offer.status = 5;
                service.service_finish(item.offer);
                service.queryMarketInstallStatus(item.offer.aid);
                service.startCheckTimer();
                Logger.info(pkg + " installed");
                service.launchApp(item.offer.packageName);
                service.notifyInstalled(item);
            }

        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            Uri data = intent.getData();
            pkg = data.getSchemeSpecificPart();
            DownloadItem item = service.getDownloadItemByPkg(pkg);
            // Uninstalling drops the item from both the task map and the database.
            if (item != null && item.offer != null) {
                service.downloadTasks.remove(item.offer.aid);
                service.taskDatabase.removeTask(item.offer.aid);
            }
        }
    }
}
