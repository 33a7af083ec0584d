/*
 * Dialog key listener that consumes back-key events on both key down and key up, so the back
 * button cannot close the exit screen. All other keys are left to the dialog.
 */
package com.ixvator.sdk;

import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.view.KeyEvent;

final class ExitScreenKeyBlocker implements OnKeyListener
{

    ExitScreenKeyBlocker()
    {
        super();
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
