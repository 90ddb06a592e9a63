/*
 * Runnable queued by AsyncResultDispatcher that passes the stored response to
 * AuthManager.handleAuthResponse through the listener's owner.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;

class ResultDispatchTask implements Runnable {
    final AsyncResultDispatcher listener;
    final AsyncHttpParameter parameter;

    ResultDispatchTask(AsyncResultDispatcher listener, AsyncHttpParameter parameter) {
        this.listener = listener;
        this.parameter = parameter;
    }

    @Override
    public void run() {
        listener.owner.handleAuthResponse(parameter);
    }
}
