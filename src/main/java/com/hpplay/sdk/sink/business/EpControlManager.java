/*
 * Singleton that schedules a delayed stop. triggerTip posts message 1 carrying a key. When the
 * delay ends, EpControlCallback stops the controller with that key, unless the message was removed
 * first by completeTask or cancelTask with the same key, by cancelPendingTip, or by release. The
 * Handler is created lazily by the first enabled triggerTip, and only the most recent key is
 * remembered.
 */
package com.hpplay.sdk.sink.business;

import android.text.TextUtils;

import com.hpplay.sdk.sink.cloud.CloudSwitch;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.LBHandler;

public class EpControlManager {
    private final static String TAG = "EPControl";
    private final int tipMessageType = 1;
    private static EpControlManager INSTANCE;
    ProtocolManager pm;
    private LBHandler handler;
    private String key;

    private EpControlManager() {
        pm = ProtocolManager.getInstance();
        handler = null;
    }

    public static synchronized EpControlManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new EpControlManager();
        }
        return INSTANCE;
    }

    public void triggerTip(String key) {
        // An earlier tip is removed before the cloud switch is checked, so even a disabled switch
        // clears a pending stop.
        cancelPendingTip();
        if (!CloudSwitch.getInstance().isPlayTimeOutEnabled()) {
            SinkLog.w(TAG, "trig tip ignore");
            return;
        }
        if (handler == null) {
            handler = new LBHandler(TAG, new EpControlCallback(this));
        }
        // The delay is in seconds; zero or negative falls back to 10, which gives a 10000 ms post.
        int delaySeconds = CloudSwitch.getInstance().getPlayTimeOut();
        SinkLog.i(TAG, "trig tip:" + delaySeconds);
        if (delaySeconds <= 0) {
            SinkLog.i(TAG, "trig invalid time, use default value");
            delaySeconds = 10;
        }
        this.key = key;
        handler.sendMessageDelayed(handler.obtainMessage(tipMessageType, key), delaySeconds * 1000);
    }

    public void cancelPendingTip() {
        if (handler != null) {
            if (handler.hasMessages(tipMessageType)) {
                SinkLog.i(TAG, "cancelPreTask");
                handler.removeMessages(tipMessageType);
            }
        }
    }

    public void completeTask(String key) {
        if (handler == null) {
            SinkLog.w(TAG, "completeTask ignore");
            return;
        }
        // TextUtils.equals also matches two nulls, so a null key completes a tip triggered with
        // null; the stored key is not cleared afterwards.
        if (TextUtils.equals(this.key, key)) {
            SinkLog.i(TAG, "completeTask");
            handler.removeMessages(tipMessageType);
        } else {
            SinkLog.w(TAG, "completeTask ignore, unEqual key:" + key + "/" + this.key);
        }
    }

    public void cancelTask(String key) {
        if (handler == null) {
            SinkLog.w(TAG, "cancelTask ignore");
            return;
        }
        if (TextUtils.equals(this.key, key)) {
            SinkLog.i(TAG, "cancelTask");
            handler.removeMessages(tipMessageType);
        } else {
            SinkLog.w(TAG, "cancelTask ignore, unEqual key:" + key + "/" + this.key);
        }
    }

    public void release() {
        SinkLog.i(TAG, "release");
        if (handler != null) {
            handler.removeMessages(tipMessageType);
            handler = null;
        }
    }

    /**
     * Drops the Handler and the singleton, so the next getInstance builds a fresh manager with no
     * handler and no key.
     */
    public static void releaseInstance() {
        SinkLog.i(TAG, "releaseInstance");
        if (INSTANCE != null) {
            INSTANCE.release();
        }
        INSTANCE = null;
    }
}
