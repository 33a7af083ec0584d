/*
 * Receives the outcome of the app-key request, records it in AppKeyFetcher's shared state and
 * releases every queued SdkMessageDispatcher. On success it first hands the fetched key to
 * SsjjAdsManager. The queue is cleared after each pass, whichever way the request ended.
 */
package com.ixvator.sdk;

import com.ixvator.sdk.util.Logger;

class AppKeyCallback implements ResultCallback {
    final AppKeyFetcher owner;

    AppKeyCallback(AppKeyFetcher owner) {
        super();
        this.owner = owner;
    }

    public final void onFailure(String response) {
        // With no response the queued callers are told of the failure; a rejected key still lets them go on.
        int message = 4399;
        if(response == null) {
            // State -2 still counts as pending in AppKeyFetcher.isKeyPending.
            AppKeyFetcher.setState(-2);
            Logger.error("网络连接失败");
            message = 9934;
        } else {
            // State -1 marks a response that came back but was not accepted.
            AppKeyFetcher.setState(-1);
        }
        if(AppKeyFetcher.pendingCallbacks != null && AppKeyFetcher.pendingCallbacks.size() > 0) {
            for(Object item : AppKeyFetcher.pendingCallbacks) {
                if(item != null) {
                    ((SdkMessageDispatcher) item).dispatchMessage(message);
                }
            }

            // Clearing means each queued dispatcher hears about one request only.
            AppKeyFetcher.pendingCallbacks.clear();
        }

    }

    public final void onSuccess(String response) {
        AppKeyFetcher.setState(1);
        Logger.logIncident("tran succeed");
        Logger.debug("tran key is " + this.owner.key);
        // The SDK is set up before the queue is released, so waiting callers resume with the key
        // already in place.
        SsjjAdsManager.setupSdk(this.owner.context, this.owner.adsId, this.owner.key);
        if(AppKeyFetcher.pendingCallbacks != null && AppKeyFetcher.pendingCallbacks.size() > 0) {
            for(Object item : AppKeyFetcher.pendingCallbacks) {
                if(item != null) {
                    ((SdkMessageDispatcher) item).dispatchMessage(4399);
                }
            }

            AppKeyFetcher.pendingCallbacks.clear();
        }
    }
}
