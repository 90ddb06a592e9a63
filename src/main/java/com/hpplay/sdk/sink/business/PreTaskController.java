/*
 * Runs one play-timeout timer for a cast request: scheduleTip posts a delayed message holding the
 * request key, and PreTaskCallback stops that cast when it fires. completeTask and cancelTask
 * clear the timer only for the key that scheduled it, while cancelPreTask and release clear it
 * whatever the key. The handler runs on the main looper, and the lazily created singleton is
 * dropped by reset.
 */
package com.hpplay.sdk.sink.business;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hpplay.sdk.sink.cloud.SwitchManager;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 开始播放计时：播放超时占位投屏请求的管理器
 */
public class PreTaskController {
    private static final String TAG = "EPControl";
    private SessionManager store = SessionManager.getInstance();
    ProtocolManager protocol = ProtocolManager.getInstance();

    private static PreTaskController instance;
    public static synchronized PreTaskController getInstance() {
        if (instance == null) {
            instance = new PreTaskController();
        }
        return instance;
    }

    /**
     * Key of the last scheduled timer; it stays set after the timer fires or is cleared.
     */
    private String taskKey;
    private PreTaskController() {
        handler = new Handler(Looper.getMainLooper(), new PreTaskCallback(this));
    }
    private Handler handler;
    private final int MSG_TIP = 1;

    public void scheduleTip(String key) {
        // Any earlier timer is cancelled first, so at most one is pending, even when the switch
        // turns scheduling off.
        cancelPreTask();
        if (!SwitchManager.getInstance().isPlayTimeoutEnabled()) {
            SinkLog.w(TAG, "trig tip ignore");
            return;
        }
        int delay = SwitchManager.getInstance().getPlayTimeout(); // 单位s
        SinkLog.i(TAG, "trig tip:" + delay);
        // The timeout is in seconds; 0 or less falls back to 10, so the message fires after 10000
        // ms.
        if (delay <= 0) {
            SinkLog.i(TAG, "trig invalid time, use default value");
            delay = 10;
        }
        taskKey = key;
        handler.sendMessageDelayed(handler.obtainMessage(MSG_TIP, key), delay * 1000);
    }

    public void cancelPreTask() {
        if (handler != null && handler.hasMessages(MSG_TIP)) {
            SinkLog.i(TAG, "cancelPreTask");
            handler.removeMessages(MSG_TIP);
        }
    }

    public void completeTask(String key) {
        if (handler == null) {
            SinkLog.w(TAG, "completeTask ignore");
            return;
        }
        // TextUtils.equals treats two nulls as equal, so a null key matches a timer scheduled with
        // a null key.
        if (TextUtils.equals(taskKey, key)) {
            SinkLog.i(TAG, "completeTask");
            handler.removeMessages(MSG_TIP);
        } else {
            SinkLog.w(TAG, "completeTask ignore, unEqual key:" + key + "/" + taskKey);
        }
    }

    public void cancelTask(String key) {
        if (handler == null) {
            SinkLog.w(TAG, "cancelTask ignore");
            return;
        }
        if (TextUtils.equals(taskKey, key)) {
            SinkLog.i(TAG, "cancelTask");
            handler.removeMessages(MSG_TIP);
        } else {
            SinkLog.w(TAG, "cancelTask ignore, unEqual key:" + key + "/" + taskKey);
        }
    }

    public void release() {
        SinkLog.i(TAG, "release");
        if (handler != null) {
            handler.removeMessages(MSG_TIP);
        }
    }

    public static void reset() {
        instance = null;
    }
}
