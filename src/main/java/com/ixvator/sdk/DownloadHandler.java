/*
 * Handles the Messages posted by ItemDownloadListener. arg2 carries the offer aid that finds the
 * DownloadItem, arg1 carries the progress, and what picks the case: 3 for progress, 4 for
 * completion and 9 for failure. Completion saves the status, shows a toast, may send the points
 * post, marks the notification auto-cancel and calls installApk. Failure cancels the thread and
 * passes -1 to updateProgress.
 */
package com.ixvator.sdk;

import android.app.Notification;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ixvator.sdk.offers.PointsApi;
import com.ixvator.sdk.util.Logger;

class DownloadHandler extends Handler {
    final SsjjAdService service;

    DownloadHandler(SsjjAdService s) {
        this.service = s;
    }

    @Override
    public void handleMessage(Message msg) {
        String tip;
        int id = msg.arg2;
        final DownloadItem item = service.findTaskById(id);
        // Messages can arrive for an item the service no longer finds, or that has no offer; these
        // are only logged.
        if (item == null || item.offer == null) {
            Logger.debug("handleMsg,item null,item = " + item);
            return;
        }
        switch (msg.what) {
            case 3:
                // With no running task, a progress message only clears the notification.
                if (item.task != null)
                    service.updateProgress(item, msg.arg1);
                else
                    service.cancelNotification(item.offer.aid);
                break;
            case 4:
                int value = msg.arg1;
                Logger.debug("dl finish " + item.offer.aid + ", " + value);
                item.offer.status = 4;

                service.saveAllTaskStatus();
                String name = "";
                // When the name equals the generic download label the toast shows only the fixed
                // text; otherwise the name is quoted with a trailing space, so appName Foo gives
                // “Foo” followed by the text.
                if (SsjjAdService.downloadLabel.equalsIgnoreCase(item.offer.appName)) {
                    name = "";
                } else {
                    name = "“" + item.offer.appName + "” ";
                }
                tip = name + "下载完成，请安装";
                Logger.debug(tip);
                Toast.makeText(service.getApplicationContext(), tip, Toast.LENGTH_SHORT)
                    .show();
                // The points post needs adType 0 and a gameId that is non-null, not "0" in any
                // case and not blank after trimming; gameId "  " fails the trim check, while " 0"
                // passes because the "0" test runs before trimming.
                if (item.offer.adType == 0
                        && item.offer.gameId != null
                        && (!item.offer.gameId.equalsIgnoreCase("0") && item.offer.gameId.trim()
                            .length() > 0)) {
                    PointsApi.startPointsPost(item);
                    Logger.toast(service.getApplicationContext(), "send download");
                }
                // Clearing task makes later progress messages for this item only cancel its
                // notification, and keeps DialogDismissListener from rebuilding the progress
                // notification.
                if (item.task != null) {
                    item.task = null;
                }
                // Assigning rather than OR-ing replaces every earlier flag, leaving only
                // auto-cancel, so tapping the notification removes it.
                if (item.notification != null) {
                    item.notification.flags = Notification.FLAG_AUTO_CANCEL;
                }
                service.updateNotification(item, "下载完成，点击安装");
                Logger.debug("dl complete : " + item.offer.appName);
                service.installApk(item.offer.savePath);
                // Without a package name PackageChangeReceiver has nothing to look the item up by,
                // so it is dropped from the database and map right after installApk is called.
                if (SsjjAdService.isBlank(item.offer.packageName)) {
                    service.taskDatabase.deleteAd(item.offer.aid);
                    service.downloadTasks.remove(item.offer.aid);
                    Logger.debug("pkg is null, now size = " + service.downloadTasks.size());
                }
                break;
            case 9:
                Logger.errorWithTag("adsService", "dl fail " + item.offer.aid);
                item.offer.status = 2;
                // Cancel and clear the thread so later progress messages for this item only clear
                // its notification.
                if (item.task != null) {
                    item.task.cancel();
                    item.task = null;
                }
                service.saveAllTaskStatus();
                service.updateProgress(item, -1);
                Logger.error(item.offer.appName + "下载失败");
                break;
            default:
                break;
        }
    }
}
