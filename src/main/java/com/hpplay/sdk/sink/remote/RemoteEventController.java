/*
 * Tracks a single registered receiver id and forwards remote-control key events to the bridge only
 * for that id. A new registration replaces the old one, and unregistering clears the id only when
 * it matches the current one.
 */
package com.hpplay.sdk.sink.remote;

import android.text.TextUtils;

import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class RemoteEventController {
    private static final String TAG = "RemoteEventController";

    private RemoteEventController() {
    }

    private static RemoteEventController instance;

    public static synchronized RemoteEventController getInstance() {
        if (instance == null) {
            instance = new RemoteEventController();
        }
        return instance;
    }

    private String cuid;

    public void registerEventReceiver(String cuid) {
        SinkLog.i(TAG, "registerEventReceiver cuid:" + cuid);
        this.cuid = cuid;
    }

    public void unRegisterEventReceiver(String cuid) {
        SinkLog.i(TAG, "unRegisterEventReceiver cuid:" + cuid + "  current:" + this.cuid);
        if (TextUtils.equals(cuid, this.cuid)) {
            this.cuid = null;
        }
    }

    public void dispatchRemoteEvent(String cuid, int keyCode, int type) {
        // Events are dropped when no id is registered or the caller's id differs.
        if (TextUtils.isEmpty(this.cuid) || !TextUtils.equals(this.cuid, cuid)) {
            return;
        }
        try {
            // Any exception from the bridge call, including a null bridge, is logged and not
            // rethrown.
            BridgeContext.getInstance().bridge.sendRemoteControlEvent(this.cuid, keyCode, type);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * The next getInstance creates a fresh controller with no registered id.
     */
    public static void resetInstance() {
        instance = null;
    }
}
