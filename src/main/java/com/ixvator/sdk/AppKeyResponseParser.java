/*
 * Parses the key-exchange body into a code and a key, which AppKeyRequestTask reads directly. The
 * fields start at code -1 and key null. Each failure path (empty text, bad JSON, missing field)
 * logs and leaves the fields at those defaults, so the caller never receives an exception.
 */
package com.ixvator.sdk;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixvator.sdk.util.Logger;

class AppKeyResponseParser
{

    int code;
    String appKey;
    final AppKeyFetcher owner;

    AppKeyResponseParser(AppKeyFetcher owner, String response)
    {
        super();
        this.owner = owner;
        this.code = -1;
        this.appKey = null;
        if ((response == null) || (response.trim().length() == 0))
        {
            Logger.errorWithTag(AppKeyFetcher.logTag, "get empty data in transform key");
        }
        else
        {
            JSONObject json = null;
            try
            {
                json = new JSONObject(response);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                Logger.errorWithTag(AppKeyFetcher.logTag, "can not change into json");
            }
            // Both "code" and "appkey" must be present; if either is missing, both fields keep
            // their defaults even when the other is valid.
            if ((json == null) || (!json.has("code")) || (!json.has("appkey")))
            {
                Logger.errorWithTag(AppKeyFetcher.logTag, "json信息缺乏必要的信息");
                return;
            }
            try
            {
                // If getInt throws, appKey is never read and both fields keep their defaults.
                this.code = json.getInt("code");
                this.appKey = json.getString("appkey");
            }
            catch (JSONException e1)
            {
                e1.printStackTrace();
                Logger.errorWithTag(AppKeyFetcher.logTag, "无法从Json中获取到code或key");
            }
        }
    }
}
