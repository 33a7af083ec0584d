/*
 * Registers a broadcast receiver for screen on, screen off and user present once a non-null
 * listener is set, and unregisters it on request.
 */
package com.ixvator.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ScreenStateMonitor {
    private Context context;
    private ScreenReceiver receiver;
    ScreenEventListener listener;

    public ScreenStateMonitor(Context c) {
        this.context = c;
        receiver = new ScreenReceiver(this);
    }

    public void setListener(ScreenEventListener l) {
        this.listener = l;
        // A null listener is stored but skips registration; each non-null call registers the
        // receiver again.
        if (l == null)
            return;
        register();
    }

    private void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(receiver, filter);
    }

    public void unregister() {
        if (context != null && receiver != null)
            context.unregisterReceiver(receiver);
    }
}
