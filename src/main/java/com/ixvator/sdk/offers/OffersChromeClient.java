/*
 * Chrome client for the offers WebView: it confirms JavaScript alerts without showing them and
 * uses load progress to drive the progress bar and to hide the loading overlays.
 */
package com.ixvator.sdk.offers;

import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class OffersChromeClient extends WebChromeClient {

    final SsjjOffersView offersView;

    OffersChromeClient(SsjjOffersView view){
        super();
        this.offersView = view;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Confirming and returning true closes the alert at once, so no dialog is shown and the
        // page's script continues.
        result.confirm();
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        this.offersView.webView.updateProgress(newProgress);
        // The text hides first and the whole layout later; progress 30 hides only the text, 60
        // hides both.
        if(newProgress > 25) {
            if(this.offersView.loadingText != null && this.offersView.loadingText.getVisibility() != View.GONE){
                this.offersView.loadingText.setVisibility(View.GONE);
            }
        }
        if(newProgress > 50) {
            if (this.offersView.loadingLayout != null && this.offersView.loadingLayout.getVisibility() != View.GONE) {
                this.offersView.loadingLayout.setVisibility(View.GONE);
            }
        }
    }
}
