/*
 * Runnable queued by LogoRequestListener that saves the raw response string, not the parsed bean,
 * as the automatic watermark preference.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.sdk.sink.store.SinkPreferences;

class LogoApplyTask implements Runnable {
    final LogoRequestListener listener;
    final AsyncHttpParameter parameter;

    LogoApplyTask(LogoRequestListener listener, AsyncHttpParameter parameter) {
        this.listener = listener;
        this.parameter = parameter;
    }

    @Override
    public void run() {
        SinkPreferences.setAutoWaterMarkInfo(parameter.out.result);
    }
}
