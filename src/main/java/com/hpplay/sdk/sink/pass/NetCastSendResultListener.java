/*
 * Logs the outcome of an asynchronous HTTP send, treating a resultType of 0 as success and any
 * other value as failure.
 */
package com.hpplay.sdk.sink.pass;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class NetCastSendResultListener implements AsyncHttpRequestListener {

    final NetCastPassSender sender;

    NetCastSendResultListener(NetCastPassSender netCastPassSender) {
        this.sender = netCastPassSender;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter parameter) {
        // Only the log text differs between outcomes; nothing else follows either branch.
        if (parameter.out.resultType == 0) {
            SinkLog.i("NetCastPassSender", "sendMsg success");
        } else {
            SinkLog.i("NetCastPassSender", "sendMsg failed");
        }
    }
}
