/*
 * Two-way outcome of an HttpRequestTask; both methods receive the raw response text.
 */
package com.ixvator.sdk;

public interface ResultCallback
{

    public abstract void onFailure(String response);

    public abstract void onSuccess(String response);

}
