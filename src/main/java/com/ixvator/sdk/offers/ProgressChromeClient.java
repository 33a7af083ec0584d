/*
 * Chrome client that forwards page load progress to its ProgressWebView and writes console
 * messages from the page to the SDK log.
 */
package com.ixvator.sdk.offers;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ixvator.sdk.util.Logger;

public class ProgressChromeClient extends WebChromeClient {

    final ProgressWebView progressView;

    public ProgressChromeClient(final ProgressWebView progressWebView){
        super();
        this.progressView = progressWebView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Progress goes to the view before the base class handles it.
        this.progressView.updateProgress(newProgress);
        super.onProgressChanged(view, newProgress);
    }

    /**
     * This three-argument form is a no-op; console output is handled only by the ConsoleMessage
     * overload.
     */
    public void onConsoleMessage(String sourceID, int lineNumber, String message){

    }

    public boolean onConsoleMessage(ConsoleMessage message){
        Logger.debugWithTag("testttt", message.message() + "," + message.lineNumber() + "," + message.sourceId());
        // Returning false marks the message as not handled, so WebView still does its default
        // handling.
        return false;
    }
}
