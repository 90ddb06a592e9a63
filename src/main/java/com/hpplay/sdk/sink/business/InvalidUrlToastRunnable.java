/*
 * Shows a long toast with a fixed message on the dispatcher's context. The runnable holds no other
 * state and can be posted again.
 */
package com.hpplay.sdk.sink.business;

import android.widget.Toast;

import com.hpplay.sdk.sink.business.widget.LeboToast;

class InvalidUrlToastRunnable implements Runnable {
    final Dispatcher dispatcher;

    InvalidUrlToastRunnable(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        LeboToast.show(dispatcher.mContext, "推送播放链接格式无效！", Toast.LENGTH_LONG);
    }
}
