/*
 * Dialog key listener that consumes every back-key event, on both key down and key up, so the back
 * button cannot close the dialog. Other keys pass through.
 */
package com.ixvator.sdk;

import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.view.KeyEvent;

final class DialogBackKeyBlocker implements OnKeyListener
{

    DialogBackKeyBlocker()
    {
        super();
    }

    public boolean onKey(DialogInterface dialog, int code, KeyEvent event)
    {
        return code == KeyEvent.KEYCODE_BACK;
    }
}
