/*
 * WebView client for the offers page: it keeps navigation inside the view, handles the two custom
 * close and reload URLs, shows and hides the loading overlay around each page load, sets the back
 * button from history and replaces failed loads with a short error page.
 */
package com.ixvator.sdk.offers;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class OffersWebViewClient extends WebViewClient {

    final SsjjOffersView offersView;
    OffersWebViewClient(SsjjOffersView view){
        super();
        this.offersView = view;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if ((url != null) && (url.endsWith(".apk")) || (url.endsWith(".APK"))) {
        }

        // The close and reload links are matched by suffix, so any URL ending in them triggers the
        // action and is not loaded.
        if (url.endsWith("ssjjsy://close")) {
            if (offersView.dismissListener != null) {
                offersView.dismissListener.onDismiss(null);
            }
            return true;
        }

        if (url.endsWith("ssjjsy://reload")) {
            // Going back first leaves the page that issued the reload link, then reloads the page
            // before it.
            view.goBack();
            view.reload();
            return true;
        }
        // Every other URL is loaded here and true is returned, so links open inside the offers
        // view rather than in another app.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // The failed page is replaced with a fixed text, and the ads listener is told that showing
        // failed.
        offersView.webView.loadDataWithBaseURL("", "加载失败...", "text/html", "utf-8", "");
        if(SsjjOffersManager.getAdsListener() != null){
            SsjjOffersManager.getAdsListener().onShowFailed();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        if (offersView.loadingLayout != null
                && offersView.loadingLayout.getVisibility() != View.VISIBLE) {
            offersView.loadingLayout.setVisibility(View.VISIBLE);
            offersView.loadingText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Appending "" stores "null" rather than null if no URL is given.
        offersView.loadedUrl = url + "";
        // Clearing history when the page that finished is the pending one, compared ignoring case,
        // stops back from leaving it for earlier pages.
        if(offersView.pendingUrl.equalsIgnoreCase(url)){
            view.clearHistory();
        }

        if (offersView.loadingLayout != null
                && offersView.loadingLayout.getVisibility() != View.GONE) {
            offersView.loadingLayout.setVisibility(View.GONE);
            offersView.loadingText.setVisibility(View.GONE);
        }

        // INVISIBLE, not GONE, hides the back button while keeping its space in the layout.
        if (view.canGoBack()) {
            offersView.backButton.setVisibility(View.VISIBLE);
        } else {
            offersView.backButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling aborts the load on any certificate error, with no prompt to go on.
        handler.cancel();
    }
}
