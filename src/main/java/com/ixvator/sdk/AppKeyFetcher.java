/*
 * Exchanges the host app's key for a working key over HTTP and tracks the exchange in a static
 * state code that the rest of the SDK reads. init stores the context and both ids on the singleton
 * and sets state -3. requestKey or ensureKey then starts an AppKeyRequestTask unless one is
 * already running (state 0). The task writes the fetched key into this object, and AppKeyCallback
 * sets the final state and releases callers queued through addCallback, of which at most ten are
 * kept.
 */
package com.ixvator.sdk;

import android.content.Context;
import android.os.Bundle;

import com.ixvator.sdk.offers.NetworkUtils;
import com.ixvator.sdk.util.Logger;
import com.ixvator.sdk.util.ResourceUtils;
import com.ixvator.sdk.util.StringUtils;

import java.util.ArrayList;

public class AppKeyFetcher
{

    private static AppKeyFetcher instance;
    // 添加状态来判断是否处于转换key的过程中
    // 1: key ready, 0: request running, -1: request rejected, -2: no response, -3: initialised
    private static int state = 1;

    /**
     * Written by AppKeyRequestTask when the server returns a non-empty key.
     */
    String key;
    /**
     * Holds the reason text for the last response that was not accepted.
     */
    String errorMessage = "";
    String adsId;
    Context context;
    private String appKey;
    final static String logTag = AppKeyFetcher.class.getSimpleName();

    /**
     * Dispatchers waiting on the current request, in the order they were added; AppKeyCallback
     * empties it.
     */
    final static ArrayList pendingCallbacks = new ArrayList(10);

    private AppKeyFetcher()
    {
        super();
    }

    private static AppKeyFetcher getInstance()
    {
        if (AppKeyFetcher.instance == null)
        {
            synchronized (AppKeyFetcher.class)
            {
                if (AppKeyFetcher.instance == null)
                {
                    AppKeyFetcher.instance = new AppKeyFetcher();
                }
            }
        }
        return AppKeyFetcher.instance;
    }

    /**
     * Sets state -3 even when a key was fetched before, so isReady stays false until the next
     * request succeeds.
     */
    protected static AppKeyFetcher init(Context context, String adsId, String appKey)
    {
        AppKeyFetcher.setState(-3);
        if (AppKeyFetcher.instance == null)
        {
            AppKeyFetcher.instance = AppKeyFetcher.getInstance();
        }
        AppKeyFetcher.instance.context = context;
        AppKeyFetcher.instance.adsId = adsId;
        AppKeyFetcher.instance.appKey = appKey;
        return AppKeyFetcher.instance;
    }

    protected static void requestKey()
    {
        AppKeyFetcher.getInstance().requestKeyIfNeeded();
    }

    /**
     * Locking the instance makes the state check and the switch to state 0 in sendKeyRequest one
     * step for callers of this method.
     */
    private synchronized void requestKeyIfNeeded()
    {
        if (AppKeyFetcher.getState() == 0)
        {
            Logger.debug("正在转换中，无需再请求");
            return;
        }
        this.sendKeyRequest();
    }

    /**
     * Returns quietly when either id is empty or zero per StringUtils; a null context fails only
     * once both ids are present.
     */
    protected void ensureKey()
    {
        if (StringUtils.isEmptyOrZero(this.appKey) || StringUtils.isEmptyOrZero(this.adsId))
        {
            return;
        }
        if (this.context == null)
        {
            throw new IllegalArgumentException("传入的context不能为Null");
        }
        if (AppKeyFetcher.getState() == 0)
        {
            return;
        }
        this.sendKeyRequest();
    }

    /**
     * Both state accessors are static synchronized and share the class lock with the block in
     * getInstance.
     */
    static synchronized void setState(final int state)
    {
        AppKeyFetcher.state = state;
    }

    private static synchronized int getState()
    {
        return AppKeyFetcher.state;
    }

    protected static boolean isReady()
    {
        return getState() == 1;
    }

    /**
     * A request that got no response (-2) counts as pending, but a rejected one (-1) does not.
     */
    protected static boolean isKeyPending()
    {
        return getState() == 0
                || getState() == -2;
    }

    private void sendKeyRequest()
    {
        // When SsjjAdsManager already holds valid keys, the network step is skipped and the state
        // goes straight to ready.
        if (SsjjAdsManager.validateKeys(false))
        {
            AppKeyFetcher.setState(1);
            return;
        }

        // Set before the task starts, so overlapping requests return early.
        AppKeyFetcher.setState(0);

        String url = NetworkUtils.base64Decode(NetworkUtils.base64Decode(""));
        // The task starts itself from its constructor, so no reference to it is kept.
        new AppKeyRequestTask(this, url, this.buildSignedParams(), new AppKeyCallback(this));
    }

    public static void addCallback(final SdkMessageDispatcher callback)
    {
        Logger.debug("当前队列内数目为：" + pendingCallbacks.size());
        // The eleventh and later callers are dropped and are never sent a message.
        if (pendingCallbacks == null || pendingCallbacks.size() >= 10)
        {
            return;
        }
        pendingCallbacks.add(callback);
    }

    private Bundle buildSignedParams()
    {
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The sign is the MD5 of appKey, then the timestamp, then a fixed salt. It is sent
        // lowercased next to the two inputs so the server can compute it again.
        String sign = ResourceUtils.md5(new StringBuffer().append(this.appKey).append(timestamp)
                .append("YOUR_SIGN_SALT").toString());
        Bundle bundle = new Bundle(3);
        bundle.putString("appkey", this.appKey);
        bundle.putString("time", timestamp);
        bundle.putString("sign", sign.toLowerCase());
        return bundle;
    }

}
