/*
 * Handles the HTTP response of the play-end config request started by ContentPostProcessor. A
 * successful response is parsed with ContentPostConfig.formJson and handed to the callback. Any
 * other outcome hands the callback null, so the callback is called exactly once per response
 * either way. The processor reference is only kept here.
 */
package com.hpplay.sdk.sink.business.contentpost;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.bean.ContentPostConfig;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class ConfigRequestListener implements AsyncHttpRequestListener {
    final ContentPostProcessor processor;
    final ConfigCallback callback;

    ConfigRequestListener(ContentPostProcessor processor, ConfigCallback callback) {
        this.processor = processor;
        this.callback = callback;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter httpParam) {
        // Success needs a non-null parameter, a non-null out and a resultType of 0. A missing
        // response object goes to the null branch rather than throwing.
        if (httpParam != null && httpParam.out != null && httpParam.out.resultType == 0) {
            SinkLog.i("ProcessContentPost", "requestPlayEndConfig result: " + httpParam.out.result);
            ContentPostConfig contentPostConfig = ContentPostConfig.formJson(httpParam.out.result);
            // With no callback, the parsed result is only logged.
            if (callback != null) {
                callback.result(contentPostConfig);
            }
        } else {
            SinkLog.w("ProcessContentPost", "requestPlayEndConfig result error");
            if (callback != null) {
                callback.result(null);
            }
        }
    }
}
