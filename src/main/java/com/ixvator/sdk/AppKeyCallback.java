package com.ixvator.sdk;

import java.util.Iterator;

import com.ixvator.sdk.util.Logger;

class AppKeyCallback implements com.ixvator.sdk.ResultCallback {
    final AppKeyFetcher owner;

    AppKeyCallback(AppKeyFetcher owner) {
        super();
        this.owner = owner;
    }

    public final void onFailure(String response) {
        // With no response the queued callers are told of the failure; a rejected key still lets them go on.
        int message = 4399;
        if(response == null) {
            AppKeyFetcher.setState(-2);
            Logger.error("网络连接失败");
            message = 9934;
        } else {
            AppKeyFetcher.setState(-1);
        }
        Iterator iterator;
        if(AppKeyFetcher.pendingCallbacks != null && AppKeyFetcher.pendingCallbacks.size() > 0) {
            iterator = AppKeyFetcher.pendingCallbacks.iterator();
            while(true) {
                if(iterator.hasNext()) {
                    Object item = iterator.next();
                    if(((SdkMessageDispatcher) item) == null) {
                        continue;
                    }

                    ((SdkMessageDispatcher) item).dispatchMessage(message);
                    continue;
                }
                else {
                    break;
                }
            }

            AppKeyFetcher.pendingCallbacks.clear();
        }

    }

    public final void onSuccess(String response) {
        AppKeyFetcher.setState(1);
        Logger.logIncident("tran succeed");
        Logger.debug("tran key is " + this.owner.key);
        SsjjAdsManager.setupSdk(this.owner.context, this.owner.adsId, this.owner.key);
        Iterator iterator;
        if(AppKeyFetcher.pendingCallbacks != null && AppKeyFetcher.pendingCallbacks.size() > 0) {
            iterator = AppKeyFetcher.pendingCallbacks.iterator();
            while(true) {
                if(iterator.hasNext()) {
                    Object item = iterator.next();
                    if(((SdkMessageDispatcher) item) == null) {
                        continue;
                    }

                    ((SdkMessageDispatcher) item).dispatchMessage(4399);
                    continue;
                }
                else {
                    break;
                }
            }

            AppKeyFetcher.pendingCallbacks.clear();
        }
    }
}
