/*
 * Routes the offers view's navigation buttons: close fires the view's dismiss listener with a null
 * dialog, and back steps the WebView back only when it has history.
 */
package com.ixvator.sdk.offers;

import android.view.View;

class NavClickListener implements View.OnClickListener {

    final SsjjOffersView offersView;
    NavClickListener(SsjjOffersView offersView){
        this.offersView = offersView;
    }

    @Override
    public void onClick(View v) {
        if (v == this.offersView.closeButton) {
            if (this.offersView.dismissListener != null) {
                this.offersView.dismissListener.onDismiss(null);
            }
        } else if (v == this.offersView.backButton) {
            if(this.offersView.webView.canGoBack()) {
                this.offersView.webView.goBack();
            }
        }
    }
}
