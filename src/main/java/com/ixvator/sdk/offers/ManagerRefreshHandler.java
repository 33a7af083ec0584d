/*
 * Closes the offers dialog on the given looper's thread whenever a message arrives; the message's
 * contents are ignored.
 */
package com.ixvator.sdk.offers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ManagerRefreshHandler extends Handler {
    ManagerRefreshHandler(Looper looper){
        super(looper);
    }
    @Override
    public void handleMessage(Message msg){
        SsjjOffersManager.dismissDialog();
    }
}
