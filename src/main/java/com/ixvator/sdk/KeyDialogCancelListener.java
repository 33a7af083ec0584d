/*
 * Cancel button of the test-key dialog. It starts the SDK from the keys already saved, then posts
 * the loop exit so the code that opened the dialog resumes.
 */
package com.ixvator.sdk;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Cancel of the test-key dialog: starts the SDK with the keys saved before.
 */
final class KeyDialogCancelListener implements DialogInterface.OnClickListener {
    final KeyDialogLoopExit loopExit;
    final Context context;

    KeyDialogCancelListener(KeyDialogLoopExit loopExit, Context context) {
        this.loopExit = loopExit;
        this.context = context;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Runs before exitLoop, so the SDK has started by the time the nested loop ends.
        SsjjInitManager.initWithSavedKeys(context);
        loopExit.exitLoop();
    }
}
