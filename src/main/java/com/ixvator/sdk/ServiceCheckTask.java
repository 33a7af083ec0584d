/*
 * Timer task that tracks foreground time for offers with status 5 and sends the stat post once an
 * offer has run long enough. Each run adds 3 to the runTime of the first such offer whose package
 * is in the foreground. It then either syncs the new runTime or, past requiredRunTime, posts the
 * stat and removes the offer from the database and map. When no status-5 offer is found, it
 * cancels the check timer.
 */
package com.ixvator.sdk;

import com.ixvator.sdk.offers.DownApp;
import com.ixvator.sdk.offers.PointsApi;
import com.ixvator.sdk.util.Logger;

import java.util.TimerTask;

class ServiceCheckTask extends TimerTask {
    final SsjjAdService service;

    ServiceCheckTask(SsjjAdService s) {
        service = s;
    }

    @Override
    public void run() {
        if (service.downloadTasks == null)
            return;

        // remove stays true only if no status-5 offer exists, so an offer waiting in the
        // background still keeps the timer alive.
        boolean remove = true;

        DownloadItem item = null;
        DownApp offer = null;

        String target = service.getForegroundPackage();

        Logger.debug("... running app is " + target);

        for (int j = 0; j < service.downloadTasks.size(); j++) {
            item = (DownloadItem) service.downloadTasks.valueAt(j);
            if (item != null && item.offer != null) {
                offer = item.offer;
                if (offer.status == 5) {
                    remove = false;
                    if (target.equals(offer.packageName)) {
                        // target found!
                        offer.runTime += 3;
                        // With requiredRunTime 10, runTime goes 3, 6, 9, 12 over four foreground
                        // runs, and the post fires on the fourth because the test is strictly
                        // greater.
                        if (offer.runTime > offer.requiredRunTime) {

                            PointsApi.startStatPost(item);
                            service.taskDatabase.deleteAd(offer.aid);

                            // The delete inside the loop is followed by break, so no index shifts
                            // under the loop; remove is already false, so the timer runs once more
                            // and stops then if nothing else is left.
                            service.downloadTasks.delete(service.downloadTasks.keyAt(j));
                            Logger.toast(service.getApplicationContext(), "send activate");
                            Logger.info("activate done");
                            service.syncTaskStatus(offer);
                            break;
                        }
                        Logger.debug("target=" + offer.packageName + " ,count=" + offer.runTime);
                        service.syncTaskRunTime(offer);
                        break;
                    }
                }
            }
        }

        if (remove) {
            Logger.logIncident("stop check");
            service.cancelCheckTimer();
        }
    }
}
