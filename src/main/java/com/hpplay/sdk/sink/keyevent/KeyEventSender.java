/*
 * Keeps one process-wide set of registered source ids. sendKeyEvent forwards a key only when its
 * source is in that set and a bridge exists. The set is copy-on-write, so register and unregister
 * can run while sends read it. Empty ids are ignored by both register and unregister.
 */
package com.hpplay.sdk.sink.keyevent;

import android.text.TextUtils;

import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Sends the remote's keys to the mirroring source, for sources that asked for them (pass message
 * 28, "regist"); keys for any other source are dropped.
 */
public class KeyEventSender {
    private static final String TAG = "KeyEventSender";
    private static KeyEventSender sInstance;
    /**
     * Copy-on-write suits rare writes and frequent reads, and a repeated register keeps the id
     * only once.
     */
    private final Set<String> mReceivers = new CopyOnWriteArraySet<>();

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized KeyEventSender getInstance() {
        if (sInstance == null) {
            sInstance = new KeyEventSender();
        }
        return sInstance;
    }

    public void register(String cuid) {
        if (TextUtils.isEmpty(cuid)) {
            return;
        }
        SinkLog.i(TAG, "register " + cuid);
        mReceivers.add(cuid);
    }

    public void unregister(String cuid) {
        if (TextUtils.isEmpty(cuid)) {
            return;
        }
        SinkLog.i(TAG, "unregister " + cuid);
        mReceivers.remove(cuid);
    }

    public boolean isRegistered(String cuid) {
        return cuid != null && mReceivers.contains(cuid);
    }

    public void sendKeyEvent(String sourceUid, int keyCode, int action) {
        // A null or empty source can never be in the set, so its key is always dropped here.
        if (!isRegistered(sourceUid)) {
            SinkLog.i(TAG, "sendKeyEvent ignore, not registered: " + sourceUid);
            return;
        }
        // The bridge is read again on each send rather than cached; a null bridge drops only this
        // key.
        Bridge bridge = BridgeContext.getInstance().bridge;
        if (bridge == null) {
            SinkLog.w(TAG, "sendKeyEvent ignore, no bridge");
            return;
        }
        bridge.sendRemoteControlEvent(sourceUid, keyCode, action);
    }
}
