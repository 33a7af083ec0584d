/*
 * Reloads the offers page on any click on the views that use this listener, doing nothing while
 * the view has no WebView.
 */
package com.ixvator.sdk.offers;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {

    final SsjjOffersView offersView;
    ReloadClickListener(SsjjOffersView offersView){
        this.offersView = offersView;
    }

    @Override
    public void onClick(View v) {
        if(this.offersView.webView != null) {
            this.offersView.webView.reload();
        }
    }
}
