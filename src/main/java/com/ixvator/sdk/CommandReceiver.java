/*
 * Listens for broadcasts and compares the action with four action names that SsjjAdService builds
 * from the context. A matching action reaches an empty branch, so each broadcast ends after the
 * debug log.
 */
package com.ixvator.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvator.sdk.util.Logger;

class CommandReceiver extends BroadcastReceiver {
    final SsjjAdService service;

    CommandReceiver(SsjjAdService s) {
        service = s;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.debug("on cmd");
        if (action.equals(SsjjAdService.downloadAddAction(context))
                || action.equals(SsjjAdService.downloadStopAction(context))
                || action.equals(SsjjAdService.appOpenAction(context))
                || action.equals(SsjjAdService.messageAction(context))) {
            // known commands are currently not handled
        }
    }
}
