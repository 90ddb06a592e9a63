/*
 * Reports the outcome of a log upload to the feedback web page by calling
 * window.lebo.asynCallbackForAndroid with 0 for success or -1 for failure. The WebView is read
 * through the bridge's layout when the result arrives, not when the callback is created.
 */
package com.hpplay.sdk.sink.business.view;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.hpplay.sdk.sink.api.IUploadLogCallback;
import com.hpplay.sdk.sink.api.UploadLogResult;
import com.hpplay.sdk.sink.util.SinkLog;

class FeedbackUploadCallback implements IUploadLogCallback {
    final FeedbackJsBridge bridge;

    FeedbackUploadCallback(FeedbackJsBridge feedbackJsBridge) {
        bridge = feedbackJsBridge;
    }

    @Override
    public void uploadLogStatus(UploadLogResult resultMsg) {
        // Stays -1 for a null result, an empty code or any code other than "200". The check trims
        // and ignores case, so " 200 " gives 0 and "500" gives -1.
        int asynCallbackForAndroid = -1;
        if (resultMsg != null && !TextUtils.isEmpty(resultMsg.code) && resultMsg.code.trim().equalsIgnoreCase("200")) {
            SinkLog.i("FeedbackLayout", "callAndroid,upload log success");
            asynCallbackForAndroid = 0;
        } else {
            SinkLog.i("FeedbackLayout", "callAndroid,upload log fail");
        }
        final String sb = "Javascript:" +
                "window.lebo.asynCallbackForAndroid(" +
                asynCallbackForAndroid +
                ")";
        // The upload may end on a worker thread, and after release() has dropped the WebView: the
        // script goes only to a WebView still held, on its UI thread.
        final WebView webView = bridge.layout.webView;
        if (webView == null) {
            return;
        }
        webView.post(new Runnable() {
            @Override
            public void run() {
                // evaluateJavascript exists from API 19. Older versions run the "Javascript:" URL
                // through loadUrl instead.
                if (Build.VERSION.SDK_INT >= 19) {
                    webView.evaluateJavascript(sb, null);
                } else {
                    webView.loadUrl(sb);
                }
            }
        });
    }

}
