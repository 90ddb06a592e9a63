/*
 * Ties an IM send result to its IMRcSendHandler: onRequestResult calls releaseLock whatever the
 * result holds, so the sender thread moves on to the next event.
 */
package com.hpplay.sdk.sink.reversecontrol;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;

class SendResultListener implements AsyncHttpRequestListener {
    final IMRcSendHandler handler;

    SendResultListener(IMRcSendHandler h) {
        handler = h;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter asyncHttpParameter) {
        handler.releaseLock();
    }
}
