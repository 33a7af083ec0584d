/*
 * Ties screen events to the service's check timer: the user unlocking starts it and the screen
 * turning off cancels it.
 */
package com.ixvator.sdk;

class ServiceEventListener extends ScreenEventListener {
    final SsjjAdService service;

    ServiceEventListener(SsjjAdService s) {
        this.service = s;
    }

    @Override
    public void onUserPresent() {
        super.onUserPresent();
        service.startCheckTimer();
    }

    @Override
    public void onScreenOff() {
        super.onScreenOff();
        service.cancelCheckTimer();
    }
}
