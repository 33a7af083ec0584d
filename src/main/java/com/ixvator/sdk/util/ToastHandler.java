/*
 * Shows a long toast of its fixed text on any message, on the looper it was given. Logger binds it
 * to the main looper, so toasts requested from worker threads show on the UI thread.
 */
package com.ixvator.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

final class ToastHandler extends Handler {
    final Context context;
    final String text;

    ToastHandler(Looper looper, Context context, String text) {
        super(looper);
        this.context = context;
        this.text = text;
    }

    public void handleMessage(Message msg) {
        Toast.makeText(this.context, this.text, Toast.LENGTH_LONG).show();
    }
}
