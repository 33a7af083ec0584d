/*
 * Runs the key-exchange request and decides from the parsed body whether it succeeded. Code 1 with
 * a non-empty key stores the key on the fetcher and reports success. Every other case writes a
 * reason into the fetcher's errorMessage and reports failure, and HttpRequestTask then calls the
 * callback's onFailure.
 */
package com.ixvator.sdk;

import android.os.Bundle;

import com.ixvator.sdk.util.Logger;
import com.ixvator.sdk.util.StringUtils;

class AppKeyRequestTask extends HttpRequestTask
{

    final AppKeyFetcher owner;

    AppKeyRequestTask(AppKeyFetcher owner, String url, Bundle params, ResultCallback callback)
    {
        super(url, params, callback);
        this.owner = owner;
    }

    @Override
    protected boolean parseResponse(String response)
    {
        AppKeyResponseParser parser = new AppKeyResponseParser(this.owner, response);
        if (parser.code == 1)
        {
            if (!StringUtils.isEmptyOrZero(parser.appKey))
            {
                this.owner.key = parser.appKey;
                return true;
            }
            this.owner.errorMessage = "appKey is empty";
            return false;
        }
        // The parser starts at -1, so an empty body, a non-JSON body or one missing a field also
        // takes this branch.
        if (parser.code == -1)
        {
            this.owner.errorMessage = "发送给xm后台的数据验证失败";
        }
        else if (parser.code == -2)
        {
            this.owner.errorMessage = "获取appkey失败";
        }
        else
        {
            // Any code other than 1, -1 or -2 lands here, with the code appended to the message.
            this.owner.errorMessage = "返回的code非定义值" + parser.code;
        }
        Logger.errorWithTag(AppKeyFetcher.logTag, this.owner.errorMessage);
        return false;
    }
}
