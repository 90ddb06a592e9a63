/*
 * Receives the log-upload result and reports it to the feedback page by calling
 * window.lebo.asynCallbackForAndroid with 0 for success or -1 for failure.
 */
package com.hpplay.sdk.sink.business.view;

import android.os.Build;
import android.text.TextUtils;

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
        int asynCallbackForAndroid = -1;
        // Success needs a non-null result whose trimmed code equals "200"; for example " 200 "
        // gives 0, while null, empty or "500" keep -1.
        if (resultMsg != null && !TextUtils.isEmpty(resultMsg.code) && resultMsg.code.trim().equalsIgnoreCase("200")) {
            SinkLog.i("FeedbackLayout", "callAndroid,upload log success");
            asynCallbackForAndroid = 0;
        } else {
            SinkLog.i("FeedbackLayout", "callAndroid,upload log fail");
        }
        String sb = "Javascript:" +
                "window.lebo.asynCallbackForAndroid(" +
                asynCallbackForAndroid +
                ")";
        // evaluateJavascript exists from API 19; older systems run the same script through loadUrl
        // instead.
        if (Build.VERSION.SDK_INT >= 19) {
            bridge.layout.webView.evaluateJavascript(sb, null);
        } else {
            bridge.layout.webView.loadUrl(sb);
        }
    }

}
