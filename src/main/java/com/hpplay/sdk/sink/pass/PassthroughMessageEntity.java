package com.hpplay.sdk.sink.pass;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Records the pass-through messages that Bridge hands on (activity property and monitor messages)
 * in the business monitor log.
 */
public class PassthroughMessageEntity {
    private static final String TAG = "PassthroughMessageEntity";

    public static void onMessageReceived(MessageEntity.MessageData data) {
        SinkLog.onlineLog(TAG, "pass message received, type: " + data.getMsgType() + ", session: " + data.getSessionID());
    }
}
