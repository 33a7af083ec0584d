/*
 * Looks up the monitor's listener on each broadcast, so a listener set or cleared on
 * ScreenStateMonitor later takes effect at once. Broadcasts with no listener or no action are
 * dropped, and any other action is ignored.
 */
package com.ixvator.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the three screen actions that ScreenStateMonitor registers to its listener.
 */
class ScreenReceiver extends BroadcastReceiver {
    final ScreenStateMonitor monitor;

    ScreenReceiver(ScreenStateMonitor m) {
        this.monitor = m;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ScreenEventListener listener = monitor.listener;
        String action = intent.getAction();
        if (listener == null || action == null) {
            return;
        }
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            listener.onScreenOn();
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            listener.onScreenOff();
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            listener.onUserPresent();
        }
    }
}
