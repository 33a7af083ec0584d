/*
 * Callbacks for one download: the resolved URL, progress against a maximum, a polled cancel check,
 * and an end by cancel, error code or saved file path.
 */
package com.ixvator.sdk.util;

public interface DownloadListener {
    
    public void onUrlResolved(String resolvedUrl);
    
    public void onProgress(int percent,int max);
    
    public boolean isCancelled();

    public void onCancel();
    
    public void onError(int errorCode);
    
    public void onComplete(String downloadFilePath);
    
}
