/*
 * Shows a toast with the "preempt_pic_ensure_wrong" string on the application context;
 * ReceiveMessageCallback posts it to the main looper after a picture confirmation is rejected.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.ToastUtils;
import com.hpplay.sdk.sink.util.Utils;

class PreemptPicWrongTask implements Runnable {
    final ReceiveMessageCallback owner;

    PreemptPicWrongTask(ReceiveMessageCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        final String toastMsg = Resource.getString("preempt_pic_ensure_wrong");
        ToastUtils.showToast(Utils.getApplication(), toastMsg, 1);
    }
}
