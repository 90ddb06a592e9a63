/*
 * Gives the page's JavaScript four methods through @JavascriptInterface, each working on the
 * owning RecognitionLayout: returning its prebuilt paramsJson, showing a toast on its activity,
 * finishing that activity, and logging a message. Only public methods with this annotation can be
 * called from script.
 */
package com.hpplay.sdk.sink.business.view;

import android.webkit.JavascriptInterface;

import com.hpplay.sdk.sink.business.widget.ToastHelper;
import com.hpplay.sdk.sink.util.SinkLog;

class RecognitionJsBridge {
    final RecognitionLayout layout;

    RecognitionJsBridge(RecognitionLayout layout) {
        this.layout = layout;
    }

    @JavascriptInterface
    public String getParamsFromAndroid() {
        SinkLog.i("RecognitionLayout", "jsonStr:" + layout.paramsJson);
        return layout.paramsJson;
    }

    @JavascriptInterface
    public void showToast(String msg) {
        SinkLog.i("RecognitionLayout", "showToast msg: " + msg);
        ToastHelper.showToast(layout.activity, msg, ToastHelper.DEFAULT_DURATION);
    }

    @JavascriptInterface
    public void closePage() {
        SinkLog.i("RecognitionLayout", "closePage...");
        layout.activity.finish();
    }

    @JavascriptInterface
    public void onLogPrint(String msg) {
        SinkLog.i("RecognitionLayout", "onLogPrint: " + msg);
    }
}
