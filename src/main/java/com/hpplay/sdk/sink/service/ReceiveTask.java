/*
 * Runnable that first refreshes IpManager's access-point state from the receiver's own mContext.
 * It then passes the captured context and intent to NetworkReceiver.processReceive, so that state
 * is updated before processing starts.
 */
package com.hpplay.sdk.sink.service;

import android.content.Context;
import android.content.Intent;

import com.hpplay.sdk.sink.util.IpManager;

class ReceiveTask implements Runnable {
    final NetworkReceiver receiver;
    final Context context;
    final Intent intent;

    ReceiveTask(NetworkReceiver receiver, Context context, Intent intent) {

        this.receiver = receiver;
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void run() {
        IpManager.getInstance().updateApState(receiver.mContext);
        receiver.processReceive(context, intent);
    }
}
