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

    public static void init(Context context, String sId, String sAppId) {
        SsjjAdsManager.setupSdk(context, sId, sAppId);
    }

    /**
     * Types 4, 6 and 8 route to the full-screen, pause-screen and exit-screen managers. Any other
     * type is ignored without error.
     */
    public static void setOnSsjjAdsClickListener(int type, OnSsjjAdsClickListener onSsjjAdsClickListener) {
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
    private static String getPref(final Context pContext, final String key, final String defValue) {
        return pContext.getSharedPreferences("testkey", Context.MODE_PRIVATE).getString(key, defValue);
    }

    static void putPref(final Context pContext, final String key, final String value) {
        // commit() writes synchronously, so a read right after it sees the new value.
        pContext.getSharedPreferences("testkey", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * Falls back to the placeholder keys when nothing has been saved.
     */
    static void initWithSavedKeys(final Context pContext) {
        SsjjInitManager.init(pContext, getPref(pContext, "id", "<ID_KEY>"),
                getPref(pContext, "app", "<APP_KEY>"));
    }

    // Blocking dialog for entering test keys; spins a nested main-loop until dismissed.
    @SuppressLint("NewApi")
    public static void t(final Context pContext) {

        AlertDialog.Builder lBuilder = null;
        // The Builder constructor that takes a theme exists only from API 11.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            lBuilder = new AlertDialog.Builder(pContext, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        } else {
            lBuilder = new AlertDialog.Builder(pContext);
        }
        lBuilder.setTitle("set key");
        ResourceUtils.loadDensity(pContext);
        final LinearLayout ll = new LinearLayout(pContext);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        ll.setLayoutParams(lp);
        ll.setOrientation(LinearLayout.VERTICAL);
        int dip = ResourceUtils.scaleDp(10);
        ll.setPadding(dip, dip, dip, dip);
        TextView id = new TextView(pContext);
        id.setText("IdKey");
        ll.addView(id);
        EditText idEdit = new EditText(pContext);
        idEdit.setText(getPref(pContext, "id", "<ID_KEY>"));
        ll.addView(idEdit);
        TextView app = new TextView(pContext);
        app.setText("AppKey");
        ll.addView(app);
        EditText appEdit = new EditText(pContext);
        appEdit.setText(getPref(pContext, "app", "<APP_KEY>"));
        ll.addView(appEdit);

        final KeyDialogLoopExit lDialogEventListenerWrapper = new KeyDialogLoopExit();
        lBuilder.setPositiveButton("OK",
                new KeyDialogOkListener(lDialogEventListenerWrapper, pContext, idEdit, appEdit));
        lBuilder.setNegativeButton("Cancel", new KeyDialogCancelListener(lDialogEventListenerWrapper,
                pContext));

        lBuilder.setView(ll);
        AlertDialog lDialog = lBuilder.create();
        // The dialog is not cancelable, so only OK or Cancel can end it; back and outside touches
        // do nothing.
        lDialog.setCancelable(false);
        lDialog.show();
        // Looper.loop() blocks here. Anything thrown out of the nested loop is caught and printed,
        // and t() then returns.
        try {
            Looper.getMainLooper();
            Looper.loop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
