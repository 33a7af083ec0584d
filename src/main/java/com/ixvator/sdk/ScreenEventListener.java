/*
 * Default screen-event callbacks that only log, with screen-off doing nothing;
 * ServiceEventListener overrides them.
 */
package com.ixvator.sdk;

import com.ixvator.sdk.util.Logger;

public class ScreenEventListener {
    public void onScreenOn() {
        Logger.debug("ScreenOn");
    }

    public void onScreenOff() {}

    public void onUserPresent() {
        Logger.debug("UserPresent");
    }
}
