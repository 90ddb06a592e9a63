/*
 * Shows the stored message as a toast, using the Session context and the default mode.
 * AuthMessageCallback posts it to the main looper.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.sdk.sink.business.widget.ToastHelper;
import com.hpplay.sdk.sink.store.Session;

class ToastRunnable implements Runnable {
    final AuthMessageCallback callback;

    final String message;

    ToastRunnable(AuthMessageCallback authMessageCallback, String str) {
        this.callback = authMessageCallback;
        this.message = str;
    }

    @Override
    public void run() {
        ToastHelper.showToast(Session.getInstance().mContext, this.message, ToastHelper.defaultMode);
    }
}
