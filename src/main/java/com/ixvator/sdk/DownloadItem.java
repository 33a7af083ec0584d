/*
 * Links one offer to its notification and its download thread. A non-null task is what
 * DownloadHandler and the dialog listeners treat as a running download, and toString reports only
 * that and the offer.
 */
package com.ixvator.sdk;

import android.app.Notification;
import android.os.AsyncTask;

import com.ixvator.sdk.offers.DownApp;

public class DownloadItem {
    public DownApp offer = null;
    Notification notification = null;
    AdServiceThread task = null;
    public AsyncTask[] tasks;

    public DownloadItem() {
        // The tasks array starts with five empty slots.
        tasks = new AsyncTask[5];
    }

    @Override
    public String toString() {
        String tStatus = task != null ? "not null" : "null";
        return "thread = " + tStatus + ", app = " + offer;
    }
}
