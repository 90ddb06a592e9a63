/*
 * Reports how a post-ad web page for one position finished loading. Both outcomes call dismiss on
 * the UISession instance, even after release. Reports are sent only while the host is not
 * released. A finished page sends report 330 as success plus a monitor entry of kind 4 with the ms
 * since adStartTime, and an error sends report 330 as failure.
 */
package com.hpplay.sdk.sink.business.ads.controller.postad;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.business.view.WebViewListener;

class WebPageCallback implements WebViewListener {
    final VideoPostADController host;
    final int position;

    WebPageCallback(VideoPostADController host, int position) {
        this.host = host;
        this.position = position;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        UISession.getInstance().dismiss();
        if (!this.host.isReleased) {
            this.host.dataReport(this.position, "330", true);
            this.host.reportMonitor(this.position, 4, System.currentTimeMillis() - this.host.adStartTime);
        }

    }

    @Override
    public void onReceivedError() {
        UISession.getInstance().dismiss();
        if (!this.host.isReleased) {
            this.host.dataReport(this.position, "330", false);
        }

    }
}
