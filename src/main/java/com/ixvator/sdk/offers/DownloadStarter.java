/*
 * Turns WebView download requests into service starts: each URL the offers page tries to download
 * is passed to SsjjAdService with action code 2, using the offers view's context.
 */
package com.ixvator.sdk.offers;

import android.content.Intent;
import android.webkit.DownloadListener;

import com.ixvator.sdk.SsjjAdService;

class DownloadStarter implements DownloadListener {

    final SsjjOffersView offersView;
    DownloadStarter(SsjjOffersView offersView){
        this.offersView = offersView;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // User agent, content disposition, MIME type and length are not forwarded; the service
        // gets only the URL and the action.
        Intent intent = new Intent();
        intent.setClass(offersView.context, SsjjAdService.class);
        intent.putExtra("key_url", url);
        intent.putExtra("key_action", 2);
        offersView.context.startService(intent);
    }
}
