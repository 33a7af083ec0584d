/*
 * Writes messages to the Android log and shows debug toasts. formatMessage puts sPrefix before
 * every line of each message. When isLogEnabled is true, caller and formatTag build tags from the
 * calling code's file, method and line. Otherwise debug output and toasts are dropped, and info,
 * warn and error fall back to sPrefix or the tag passed in.
 */
package com.ixvator.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

public class Logger {

    private static final String sPrefix = "[Acme_ads] ";

    public static void debug(String message) {
        if (!isLogEnabled()) return;
        Log.d(formatTag(caller(), null), formatMessage(message));
    }

    public static void debugWithTag(String tag, String message) {
        if (!isLogEnabled()) return;
        Log.d(formatTag(caller(), tag), formatMessage(message));
    }

    public static void info(String message) {
        String tag = null;
        if (isLogEnabled()) {
            tag = formatTag(caller(), null);
        } else {
            tag = TextUtils.isEmpty(sPrefix) ? "Acme" : sPrefix;
        }
        Log.i(tag, formatMessage(message));
    }

    public static void infoWithTag(String tag, String message) {
        if (isLogEnabled()) {
            // When logging is off the given tag is used unchanged.
            tag = formatTag(caller(), tag);
        }
        Log.i(tag, formatMessage(message));
    }

    public static void error(String message) {
        String tag = null;
        if (isLogEnabled()) {
            tag = formatTag(caller(), null);
        } else {
            tag = TextUtils.isEmpty(sPrefix) ? "Acme" : sPrefix;
        }
        Log.e(tag, formatMessage(message));
    }

    public static void errorWithTag(String tag, String message) {
        if (isLogEnabled()) {
            tag = formatTag(caller(), tag);
        }
        Log.e(tag, formatMessage(message));
    }

    public static void warn(String message) {
        String tag = null;
        if (isLogEnabled()) {
            tag = formatTag(caller(), null);
        } else {
            tag = TextUtils.isEmpty(sPrefix) ? "Acme" : sPrefix;
        }
        Log.w(tag, formatMessage(message));
    }

    public static void warnWithTag(String tag, String message) {
        if (isLogEnabled()) {
            tag = formatTag(caller(), tag);
        }
        Log.w(tag, formatMessage(message));
    }

    public static void toast(Context context, String text) {
        if (isLogEnabled()) {
            if (context != null) {
                // Toasts need a looper thread; off the main thread the toast goes to a
                // ToastHandler bound to the main looper, and the text is logged either way.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                } else {
                    ToastHandler handler = new ToastHandler(Looper
                            .getMainLooper(), context, text);
                    handler.sendEmptyMessage(0);
                }
            }

            Log.i("toast", text);
        }
    }

    public static void logIncident(String message) {
        String tag = null;
        if (isLogEnabled()) {
            tag = formatTag(caller(), "Called_Incident");
        } else {
            // The fixed tag keeps these entries findable even when caller details are off.
            tag = "Called_Incident";
        }
        Log.i(tag, formatMessage(message));
    }

    // Verbose logging is only on when this class is named "SLog".
    @SuppressWarnings("rawtypes")
    private static boolean isLogEnabled() {
        // The check reads this class's own simple name, so as the class is named here it returns
        // false and debug output and toasts stay off.
        Class clazz = Logger.class;
        String name = clazz.getSimpleName();
        boolean enabled = "SLog".equals(name);
        return enabled;
    }

    private static String formatTag(StackTraceElement stackTrace, String tag) {
        // Without a frame, a fixed marker is appended to the tag, which may be null.
        if (stackTrace == null) return tag + "[无栈信息]";
        String pattern = "%s[%s:%d]";
        String fileName = stackTrace.getFileName();
        fileName = fileName.substring(0, fileName.lastIndexOf("."));
        String simpleTag = String.format(pattern, fileName, stackTrace
                .getMethodName(), stackTrace.getLineNumber());

        if (TextUtils.isEmpty(tag)) {
            return simpleTag;
        } else {
            return tag + ">>" + simpleTag;
        }
    }

    private static StackTraceElement caller() {
        // Index 4 skips the stack-walking frames, caller itself and the public Logger method, so
        // caller must be called directly from that method for the frame to be the code that
        // logged.
        int index = 4;
        StackTraceElement[] stackTraceElements = Thread.currentThread()
                .getStackTrace();
        return stackTraceElements[index];
    }

    private static String formatMessage(String message) {
        if (message == null) {
            message = "null";
        } else {
            if (!TextUtils.isEmpty(sPrefix)) {
                // Continuation lines get the prefix too, e.g. "a\nb" becomes sPrefix + "a\n" +
                // sPrefix + "b"; a null message becomes "null" with the prefix.
                message = message.replace("\n", "\n" + sPrefix);
            }
        }
        return sPrefix + message;
    }
}
