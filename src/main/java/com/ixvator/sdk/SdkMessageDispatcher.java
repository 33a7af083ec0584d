/*
 * Maps the codes 4399 and 9934 to onSucceed and onFail; any other code is only logged. Both hooks
 * have empty bodies and are there for subclasses to override.
 */
package com.ixvator.sdk;

import com.ixvator.sdk.util.Logger;

public class SdkMessageDispatcher
{

    public SdkMessageDispatcher()
    {
        super();
    }

    protected void dispatchMessage(int msg)
    {
        Logger.debug("send msg = " + msg);
        if (msg == 4399)
        {
            this.onSucceed();
        }
        else if (msg == 9934)
        {
            this.onFail();
        }
    }

    protected void onFail()
    {
    }

    protected void onSucceed()
    {
    }
}
