/*
 * On dismissal, refreshes the offers view and only then tells the manager's ads listener, if one
 * is set, that the wall was dismissed.
 */
package com.ixvator.sdk.offers;

import android.content.DialogInterface;

final class ViewDismissListener implements DialogInterface.OnDismissListener {
    final SsjjOffersView offersView;

    ViewDismissListener(SsjjOffersView offersView){
        this.offersView = offersView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.offersView.refresh();
        if(SsjjOffersManager.adsListener != null){
            SsjjOffersManager.adsListener.onDismiss();
        }
    }
}
