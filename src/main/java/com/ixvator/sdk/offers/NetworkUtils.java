/*
 * Static helpers for device and network facts sent with offer requests: hashing and hex
 * conversion, mapping the active connection to a numeric type and a label, caching that type, and
 * finding the carrier name. queryNetType is the single source of the numeric type; getNetworkName
 * and getCachedNetType both build on it. The cache is held in static fields shared by all callers.
 */
package com.ixvator.sdk.offers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.ixvator.sdk.util.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class NetworkUtils {

    /**
     * Hashes the string's default-charset bytes and writes each digest byte as two lowercase hex
     * digits, so the result always has 32 characters; a null value throws NullPointerException.
     */
    public static String md5(String value) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(value.getBytes());
            byte[] digest = messageDigest.digest();
            StringBuffer hex = new StringBuffer("");
            for (int i = 0; i < digest.length; i++) {
                int b = digest[i];
                // Java bytes are signed, so a byte of -1 becomes 255 and is written as "ff".
                if (b < 0)
                    b += 256;
                // Pads small values, so a byte of 10 is written as "0a" rather than "a".
                if (b < 16)
                    hex.append("0");
                hex.append(Integer.toHexString(b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressLint("DefaultLocale")
    public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; b != null && i < b.length; i++) {
            String plainText = Integer.toHexString(0xff & b[i]);
            if (plainText.length() == 1)
                sb.append('0');
            sb.append(plainText);
        }
        return sb.toString().toUpperCase();
    }

    /**
     * Reads pairs of ASCII hex digits into bytes, so "0A1F" gives {10, 31}; an odd length throws
     * IllegalArgumentException, and a pair that is not hex throws NumberFormatException.
     */
    public static byte[] fromHexString(byte[] src) {
        byte[] result;
        String str;
        if (0 != (src.length % 2)) {
            throw new IllegalArgumentException();
        }
        result = new byte[src.length / 2];
        for (int i = 0; i < src.length; i += 2) {
            str = new String(src, i, 2);
            // A pair such as "FF" parses to 255 and the byte cast stores it as -1.
            result[ i / 2] = (byte) Integer.parseInt(str, 16);
        }
        return result;
    }

    /**
     * Maps the codes from queryNetType to labels; 0 and any code it does not know both give
     * "UNKNOWN".
     */
    public static final String netTypeName(int netType){
        String name;
        switch(netType){
            case 2:
                name = "2G";
                break;
            case 4:
                name = "3G";
                break;
            case 8:
                name = "4G";
                break;
            case 1:
                name = "WIFI";
                break;
            case 0:
                name = "UNKNOWN";
                break;
            case -1:
                name = "NO_NET";
                break;
            default:
                name = "UNKNOWN";
                break;
        }
        return name;
    }

    /**
     * Queries the connection afresh on every call, with no caching.
     */
    public static String getNetworkName(Context context) {
        int netType = queryNetType(context);
        return netTypeName(netType);
    }

    /**
     * Starts at 0, so the first getCachedNetType call with any non-negative expiry always queries.
     */
    private static long lastCheckTime = 0;
    private static int cachedNetType = 0;
    /**
     * Returns the stored type until more than expireTime milliseconds have passed since the last
     * query; with 3000, calls at 2000 ms after a query reuse it and a call at 4000 ms queries
     * again.
     */
    public static int getCachedNetType(Context context, int expireTime){
        if(System.currentTimeMillis() - NetworkUtils.lastCheckTime > expireTime){
            NetworkUtils.cachedNetType = queryNetType(context);
            NetworkUtils.lastCheckTime = System.currentTimeMillis();
        }
        return NetworkUtils.cachedNetType;
    }

    // Returns -1 for no network, 0 for unknown, 1 for Wi-Fi, 2 for 2G, 4 for 3G and 8 for 4G.
    public static int queryNetType(Context context){
        // Stays 0 for connection types other than Wi-Fi and mobile, for mobile subtypes the switch
        // does not list, and when a lookup throws.
        int netType = 0;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network, or one that is not available, gives -1.
            if (info != null && info.isAvailable()) {
                int type = info.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    netType = 1;
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    int subType = telephonyManager.getNetworkType();
                    switch (subType) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            netType = 2;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            netType = 4;
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            netType = 8;
                            break;
                    }
                }
            } else {
                // -1 is set only here, so an exception during the lookup gives 0, not -1.
                netType = -1;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        Logger.info("当前的netType为" + netType);
        return netType;
    }

    /**
     * Prefers the SIM operator name; only when that is null or empty does it fall back to the
     * subscriber ID.
     */
    public static String getCarrierName(Context context) {
        String sp = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            sp = telephonyManager.getSimOperatorName();
            if (null != sp && !"".equals(sp)) {
                return sp;
            }
            String subscriberId = telephonyManager.getSubscriberId();
            // With no subscriber ID, an empty string is returned.
            if (null == subscriberId) {
                return "";
            }
            // Known subscriber-ID prefixes map to fixed carrier names; an unknown prefix keeps the
            // operator-name value read above.
            if (subscriberId.startsWith("46000")) {
                sp = "中国移动";
            } else if (subscriberId.startsWith("46002")) {
                sp = "中国移动";
            } else if (subscriberId.startsWith("46001")) {
                sp = "中国联通";
            } else if (subscriberId.startsWith("46003")) {
                sp = "中国电信";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sp;
    }

    /**
     * Decodes with Base64.DEFAULT and builds the text with the default charset; input that is not
     * Base64 makes Base64.decode throw IllegalArgumentException.
     */
    public static String base64Decode(final String src){
        return new String(Base64.decode(src, Base64.DEFAULT));
    }
}
