/*
 * Turns download callbacks for one DownloadItem into Messages on the service handler, which
 * DownloadHandler reads. Progress posts what 3 with the value in arg1, completion posts 4, and
 * failure posts 9 with -1; each carries the offer aid in arg2 and the package name as obj. The
 * cancelled flag changes only through cancel and is reported through isCancelled.
 */
package com.ixvator.sdk;

import android.os.Message;

import com.ixvator.sdk.util.DownloadListener;
import com.ixvator.sdk.util.Logger;

class ItemDownloadListener implements DownloadListener {
    DownloadItem item;
    boolean cancelled;
    int progress;

    final SsjjAdService service;

    ItemDownloadListener(SsjjAdService s, DownloadItem i) {
        this.service = s;
        this.cancelled = false;
        this.progress = 0;
        this.item = i;
    }

    @Override
    public void onProgress(int p, int size) {
        this.progress = p;
        Message m =
            Message.obtain(service.handler, 3, progress, item.offer.aid,
                item.offer.packageName);
        m.sendToTarget();
    }

    @Override
    public void onComplete(String fname) {
        this.progress = 100;
        // Clearing task before the message is handled means progress messages still queued for
        // this item only cancel its notification.
        item.task = null;
        Message m =
            Message.obtain(service.handler, 4, 0, item.offer.aid,
                item.offer.packageName);
        m.sendToTarget();
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void onError(int errorCode) {
        Message m =
            Message.obtain(service.handler, 9, -1, item.offer.aid,
                item.offer.packageName);
        m.sendToTarget();
    }

    @Override
    public void onCancel() {
        Logger.infoWithTag("adsService", "onCancel");
    }

    @Override
    public void onUrlResolved(String url) {
        Logger.debug("onGetRealUrl = " + url);
        // Only a blank name or the generic download label is replaced; a real app name is kept.
        if (item != null
                && (item.offer.appName == null || item.offer.appName.trim().length() == 0 || item.offer.appName
                    .equalsIgnoreCase(SsjjAdService.downloadLabel))) {

            // use the file name part of the url as the display name
            int start = url.lastIndexOf("/");
            if (start < 0) {
                item.offer.appName = "正在下载";
                return;
            }
            int end = url.length();
            int pos = url.indexOf("?");
            // A question mark before the last slash belongs to an earlier segment and is ignored,
            // so a/b?c/d.apk gives d.apk.
            if (pos > start) {
                end = pos;
            }
            item.offer.appName = url.substring(start + 1, end);
        }
    }
}
