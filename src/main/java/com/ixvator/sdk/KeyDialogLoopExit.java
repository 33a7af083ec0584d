/*
 * Posts a runnable that throws to the Looper of the thread that built it. That exception is the
 * only way out of the nested loop.
 */
package com.ixvator.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Ends the nested Looper.loop() of SsjjInitManager.t(): the runnable it posts to the looper of the
 * thread that built it throws, and t() catches what comes out of the loop.
 */
final class KeyDialogLoopExit implements Runnable {
    final Handler handler;

    KeyDialogLoopExit() {
        // The Looper is captured at construction, so this must be built on the thread whose nested
        // loop should end, and that thread must have a Looper.
        this.handler = new Handler(Looper.myLooper());
    }

    void exitLoop() {
        handler.post(this);
    }

    public void run() {
        throw new RuntimeException("key dialog closed");
    }
}
