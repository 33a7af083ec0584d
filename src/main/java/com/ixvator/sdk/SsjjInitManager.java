/*
 * Static entry points for setting up the Ssjj SDK. init hands the keys to SsjjAdsManager.setupSdk,
 * and setOnSsjjAdsClickListener routes a click listener to the manager for one ad type. Two
 * helpers store and reload keys in the private "testkey" preferences file. t shows a key-entry
 * dialog prefilled from those preferences and then blocks in Looper.loop. Its OK and Cancel
 * listeners share one loop-exit object and the context, and the OK listener also receives both
 * edit fields.
 */
package com.ixvator.sdk;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvator.sdk.util.ResourceUtils;

public class SsjjInitManager {

    public static void init(Context context, String idKey, String appKey) {
        SsjjAdsManager.setupSdk(context, idKey, appKey);
    }

    public static void setOnSsjjAdsClickListener(int type, OnSsjjAdsClickListener onSsjjAdsClickListener) {
        // Only the full-screen, pause-screen and exit-screen types are routed; any other value is
        // ignored without error.
        switch (type) {
            case SsjjAdsManager.ADS_TYPE_FULL_SCREEN: {
                SsjjFullScreenManager.setClickListener(onSsjjAdsClickListener);
            }
            break;
            case SsjjAdsManager.ADS_TYPE_PAUSE_SCREEN: {
                SsjjPauseScreenManager.setClickListener(onSsjjAdsClickListener);
            }
            break;
            case SsjjAdsManager.ADS_TYPE_EXIT_SCREEN: {
                SsjjExitScreenManager.setClickListener(onSsjjAdsClickListener);
            }
            break;
        }
    }

    /**
     * Keys live in the "testkey" preferences file.
     */
    private static String getPref(final Context context, final String key, final String defValue) {
        return context.getSharedPreferences("testkey", Context.MODE_PRIVATE).getString(key, defValue);
    }

    static void putPref(final Context context, final String key, final String value) {
        // commit writes synchronously and returns a success flag, which is discarded here.
        context.getSharedPreferences("testkey", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    static void initWithSavedKeys(final Context context) {
        // Each key falls back to its default string when nothing has been saved under "id" or
        // "app".
        SsjjInitManager.init(context, getPref(context, "id", "<ID_KEY>"),
                getPref(context, "app", "<APP_KEY>"));
    }

    // Blocking dialog for entering test keys; spins a nested main-loop until dismissed.
    @SuppressLint("NewApi")
    public static void t(final Context context) {

        AlertDialog.Builder builder = null;
        // On Honeycomb and later the dialog uses the device's dark theme; older releases use the
        // plain builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle("set key");
        // Density is loaded first so that scaleDp can turn the 10 dp padding into pixels.
        ResourceUtils.loadDensity(context);
        final LinearLayout layout = new LinearLayout(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        layout.setLayoutParams(lp);
        layout.setOrientation(LinearLayout.VERTICAL);
        int dip = ResourceUtils.scaleDp(10);
        layout.setPadding(dip, dip, dip, dip);
        TextView id = new TextView(context);
        id.setText("IdKey");
        layout.addView(id);
        EditText idEdit = new EditText(context);
        // Both fields start with the saved keys, or the defaults when none are stored, so pressing
        // OK unchanged keeps the current values.
        idEdit.setText(getPref(context, "id", "<ID_KEY>"));
        layout.addView(idEdit);
        TextView app = new TextView(context);
        app.setText("AppKey");
        layout.addView(app);
        EditText appEdit = new EditText(context);
        appEdit.setText(getPref(context, "app", "<APP_KEY>"));
        layout.addView(appEdit);

        final KeyDialogLoopExit loopExit = new KeyDialogLoopExit();
        builder.setPositiveButton("OK",
                new KeyDialogOkListener(loopExit, context, idEdit, appEdit));
        builder.setNegativeButton("Cancel", new KeyDialogCancelListener(loopExit,
                context));

        builder.setView(layout);
        AlertDialog dialog = builder.create();
        // Not cancelable, so Back and outside taps do nothing; only OK or Cancel end the dialog.
        dialog.setCancelable(false);
        dialog.show();
        try {
            // Looper.loop runs the calling thread's message queue, so this needs a thread with a
            // Looper, such as the main thread. An exception escaping the loop is printed and t
            // then returns.
            Looper.loop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
