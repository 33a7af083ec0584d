/*
 * Provides display-density scaling, MD5 file naming, a cache directory, drawable loading and
 * bitmap helpers, all through static state. init must run first: it replaces the 1.5 density
 * default that scaleDp uses with the device value, and sets cacheDir and resDir once. loadDrawable
 * tries an asset image before a drawable resource. loadStateDrawable darkens that image with
 * adjustBrightness to build a pressed state. cacheFileName joins md5 and the URL's last path
 * segment to name cached files.
 */
package com.ixvator.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources.NotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public final class ResourceUtils {

    /**
     * scaleDp uses this until loadDensity replaces it.
     */
    private static double density = 1.5;

    public static void init(Context context) {
        loadDensity(context);
        initCacheDir(context);
    }

    public static double loadDensity(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        return density;
    }

    /**
     * E.g. 3 dp at density 1.5 gives 4.5, truncated to 4; at density 2.0, 10 dp gives 20.
     */
    public static int scaleDp(int size) {
        return scaleSize(size, density);
    }

    public static int scaleSize(int size, double ratio) {
        return (int) scaleByFactor(size, ratio);
    }

    public static double scaleByFactor(double size, double ratio) {
        // A zero or negative ratio leaves size unscaled.
        if (ratio > 0) {
            size = size * ratio;
        }
        return size;
    }

    public static String md5(String string) {
        String signature = null;
        // Null or empty input returns null.
        if (string != null && string.length() > 0) {
            try {
                final MessageDigest msgDigest = MessageDigest.getInstance("MD5");
                msgDigest.update(string.getBytes());
                final BigInteger bi = new BigInteger(1, msgDigest.digest());
                // Formats the unsigned digest as 32 uppercase hex digits, padded with leading
                // zeros.
                signature = String.format("%032X", bi);
            } catch (final NoSuchAlgorithmException e) {
                signature = string.substring(0, 32);
            }
        }
        return signature;
    }

    public static String cacheDir = null;
    public static String resDir = null;

    private static void initCacheDir(Context context) {
        // Runs only once per process: once cacheDir is set, later calls do nothing.
        if (cacheDir == null && context != null) {
            String state = Environment.getExternalStorageState();
            // External storage is used only when mounted; otherwise the app's private cache
            // directory holds the files.
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                cacheDir = Environment.getExternalStorageDirectory() + "/.sy4399/imageCache";
            } else {
                File cacheFileDir = context.getCacheDir();
                cacheDir = cacheFileDir.toString();
            }
            resDir = cacheDir + "/res";
            File dir = new File(resDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            Logger.debug(dir.getAbsolutePath());
        }
    }

    public static boolean isBlank(String string) {
        // The text "null" in any case counts as blank, but " null" with a space does not, since
        // equalsIgnoreCase sees the untrimmed string.
        return string == null
                || string.trim().length() == 0
                || "null".equalsIgnoreCase(string);
    }

    public static void deleteRecursive(File file) {
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                file.delete();
            } else {
                File temp = null;
                // Each child is first renamed to its path plus the current millisecond time and
                // then deleted; the directory itself is deleted only after its children.
                for (File f : files) {
                    temp =
                            new File(
                                    f.getAbsolutePath()
                                            + System.currentTimeMillis());
                    f.renameTo(temp);
                    deleteRecursive(temp);
                }
                file.delete();
            }
        }
    }

    public static Drawable createPressedDrawable(
            Drawable disable, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        // States are matched in the order they are added, so pressed wins over disabled; the
        // negated attribute id means "not enabled".
        drawable.addState(new int[] {android.R.attr.state_pressed}, pressed);
        final int STATE_DISABLED = -android.R.attr.state_enabled;
        drawable.addState(new int[] {STATE_DISABLED}, disable);
        return drawable;
    }

    public static boolean isFullScreen(Context context) {
        if (context instanceof Activity) {
            // Only an Activity window's FLAG_FULLSCREEN counts; any other Context reports false.
            return (((Activity) context)
                                    .getWindow()
                                    .getAttributes()
                                    .flags
                            & WindowManager.LayoutParams.FLAG_FULLSCREEN)
                    != 0;
        }
        return false;
    }

    public static Drawable loadDrawable(Context context, String name) {
        // Assets are tried first, under a fixed folder and with the full name.
        String path = "ssjj/images/" + name;
        Drawable drawable = openAssetDrawable(context, path);

        if (drawable == null) {
            // The resource name stops at the first dot, e.g. "btn.close.png" looks up drawable
            // "btn".
            int i = name.indexOf(".");
            if (i >= 0) {
                name = name.substring(0, i);
            }
            drawable = loadResourceDrawable(context, name);
        }
        return drawable;
    }

    public static Drawable loadStateDrawable(Context context, String name) {
        // normal becomes the disabled-state image and the darkened copy the pressed image; a
        // drawable that is not a BitmapDrawable gives a null pressed image.
        Drawable normal = loadDrawable(context, name);
        Drawable pressed = createGrayDrawable(normal);
        return createPressedDrawable(normal, pressed);
    }

    private static Drawable openAssetDrawable(Context context, String path) {
        InputStream is = null;
        try {
            is = context.getResources().getAssets().open(path);
            return decodeDrawable(context, is);
        } catch (IOException e) {
            // A missing asset is logged and returns null, so loadDrawable goes on to resources.
            Logger.warn(e.toString());
        } finally {
            IoUtils.close(is);
        }
        return null;
    }

    private static Drawable decodeDrawable(Context context, InputStream is) {
        Rect rect = new Rect();
        Bitmap bitmap = null;

        try {
            // rect receives the image's padding, which NinePatchDrawable needs; an
            // OutOfMemoryError leaves bitmap null, so the method returns null.
            bitmap = BitmapFactory.decodeStream(is, rect, null);
        } catch (OutOfMemoryError e) {
            Logger.info("oom getdbys");
        }

        // A nine-patch image carries a chunk and becomes a stretchable NinePatchDrawable; any
        // other image becomes a BitmapDrawable.
        byte[] chunk = bitmap == null ? null : bitmap.getNinePatchChunk();

        if (chunk == null) {
            return bitmap == null ? null : new BitmapDrawable(bitmap);
        } else {
            return new NinePatchDrawable(
                    context.getResources(), bitmap, chunk, rect, null);
        }
    }

    private static Drawable loadResourceDrawable(Context context, String name) {
        Drawable drawable = null;

        try {
            int resId =
                    context.getResources()
                            .getIdentifier(
                                    name,
                                    "drawable",
                                    context.getPackageName());
            // getIdentifier returns 0 when no drawable has that name, so drawable stays null.
            if (resId != 0) {
                drawable = context.getResources().getDrawable(resId);
            }
        } catch (NotFoundException e) {
            e.printStackTrace();
        }
        return drawable;
    }

    public static Drawable createGrayDrawable(Drawable normal) {
        if (normal != null && normal instanceof BitmapDrawable) {
            Bitmap bmp = ((BitmapDrawable) normal).getBitmap();
            // 120 of 255 scales each color channel to about 47%, so a red of 200 becomes about 94,
            // while alpha stays as it is.
            bmp = adjustBrightness(bmp, 120);
            return new BitmapDrawable(bmp);
        }
        return null;
    }

    private static final HashMap bitmapCache = new HashMap<>();
    private static final HashMap drawableCache = new HashMap<>();

    public static Bitmap adjustBrightness(Bitmap bm, int brightness) {
        // The result is always a new ARGB_8888 bitmap of the same size, and the source is left
        // unchanged.
        Bitmap dstBmp =
                Bitmap.createBitmap(
                        bm.getWidth(),
                        bm.getHeight(),
                        Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstBmp);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.reset();
        colorMatrix.setScale(
                brightness / 255f,
                brightness / 255f,
                brightness / 255f,
                1);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(bm, 0, 0, paint);
        return dstBmp;
    }

    /**
     * With crop, keeps the middle of the source at the target aspect ratio and scales it to
     * exactly w by h; without crop, scales the whole image, keeping its own aspect ratio, to fit
     * one target side.
     */
    public static Bitmap cropScaleBitmap(
            Bitmap bitmap, int w, int h, boolean crop) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int x = 0, y = 0;
        int newW = w, newH = h;

        float dw = width * 1.0f, dh = height * 1.0f, dd = dw / dh;
        float ww = w * 1.0f, wh = h * 1.0f, wd = ww / wh;
        // wd > dd means the target is wider than the source. E.g. a 400x200 source into 100x100
        // takes the else branch: crop gives x = (400 - 200) / 2 = 100 and a 200x200 middle scaled
        // by 0.5, while no crop gives newH = 100 / 2 = 50, a 100x50 result.
        if (wd > dd) {
            if (crop) {
                y = (int) ((dh - dw / wd) / 2);
            } else {
                newW = (int) (dd * newH);
            }
        } else {
            if (crop) {
                x = (int) ((dw - dh * wd) / 2);
            } else {
                newH = (int) (newW / dd);
            }
        }

        // a crop keeps the middle part, x or y in from each side
        width -= 2 * x;
        height -= 2 * y;
        float scaleWidth = (float) newW / width;
        float scaleHeight = (float) newH / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        bitmap =
                Bitmap.createBitmap(
                        bitmap, x, y, width, height, matrix, false);
        return bitmap;
    }

    public static String cacheFileName(String url) {
        // Keeps the last path segment without its query, e.g. ".../a/img.png?x=1" gives "img.png".
        int lastSlashIndex = url.lastIndexOf("/");
        String fileName = url.substring(lastSlashIndex + 1);
        int indexQuestion = fileName.indexOf("?");
        if (indexQuestion > -1) {
            fileName = fileName.substring(0, indexQuestion);
        }
        int index = url.indexOf("&url=http://");
        if (index > 0) {
            url = url.substring(index);
        }
        String md5 = md5(url);
        // E.g. the hash followed by "_img.png.cache".
        fileName = md5 + "_" + fileName + ".cache";
        return fileName;
    }

    public static int parseIntOrZero(String value) {
        return parseIntOr(value, 0);
    }

    public static int parseIntOr(String value, int defVal) {
        int result = defVal;
        try {
            // Any text Integer.valueOf rejects, including null, surrounding spaces and
            // out-of-range numbers, gives defVal.
            result = Integer.valueOf(value);
        } catch (NumberFormatException e) {
        }
        return result;
    }
}
