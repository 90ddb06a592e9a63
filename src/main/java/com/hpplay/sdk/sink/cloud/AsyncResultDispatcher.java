/*
 * Receives the auth request result and queues a ResultDispatchTask on AsyncManager, which then
 * calls AuthManager.handleAuthResponse, so the response is processed as a runnable rather than
 * inside this callback.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;

class AsyncResultDispatcher implements AsyncHttpRequestListener {
    final AuthManager owner;

    AsyncResultDispatcher(AuthManager owner) {
        this.owner = owner;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter parameter) {
        AsyncManager.getInstance().exeRunnable(new ResultDispatchTask(this, parameter), null);
    }
}
