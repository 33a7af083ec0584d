/*
 * OK button of the test-key dialog. It saves both fields under the "id" and "app" preferences,
 * starts the SDK from those saved values, then ends the nested loop.
 */
package com.ixvator.sdk;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * OK of the test-key dialog: saves both fields and starts the SDK with them.
 */
final class KeyDialogOkListener implements DialogInterface.OnClickListener {
    final KeyDialogLoopExit loopExit;
    final Context context;
    final EditText idEdit;
    final EditText appEdit;

    KeyDialogOkListener(KeyDialogLoopExit loopExit, Context context, EditText idEdit, EditText appEdit) {
        this.loopExit = loopExit;
        this.context = context;
        this.idEdit = idEdit;
        this.appEdit = appEdit;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The fields are read at click time, and both are saved before initWithSavedKeys runs, so
        // it sees the values just typed. Empty fields are saved as empty strings.
        SsjjInitManager.putPref(context, "id", idEdit.getText().toString());
        SsjjInitManager.putPref(context, "app", appEdit.getText().toString());
        SsjjInitManager.initWithSavedKeys(context);
        loopExit.exitLoop();
    }
}
