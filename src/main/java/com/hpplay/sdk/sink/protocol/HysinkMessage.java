package com.hpplay.sdk.sink.protocol;

import android.content.Context;
import android.content.Intent;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Tells the host app the state of the cast server by a broadcast inside its own package: "0" when
 * the server started, SINK_PROCESS_ERROR when the native server failed.
 */
final class HysinkMessage {
    static final String ACTION = "com.hpplay.sdk.sink.SINK_STATE";
    static final String EXTRA_STATE = "state";
    static final String SINK_PROCESS_ERROR = "-1";

    private HysinkMessage() {
    }

    static void broadCast(String state) {
        Context context = Bridge.mContext;
        if (context == null) {
            return;
        }
        try {
            Intent intent = new Intent(ACTION);
            intent.setPackage(context.getPackageName());
            intent.putExtra(EXTRA_STATE, state);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            SinkLog.w("HysinkMessage", e);
        }
    }
}
