/*
 * Runs one watchdog per play key. startTask schedules a delayed message; if it fires, that key is
 * stopped through the bridge with the second argument true. Only one timeout is pending at a time,
 * because starting a task first removes any earlier one, and mLastKey records which key it belongs
 * to. completeTask and cancelTask remove the pending timeout only for a matching key, while
 * cancelPreTask and release remove it unconditionally. The handler is created lazily, dropped on
 * release, and rebuilt by the next startTask.
 */
package com.hpplay.sdk.sink.business;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.LBHandler;

public class ExternalPlayerControl {

    private static final String TAG = "EPControl";
    private static ExternalPlayerControl sInstance;
    private final int WHAT_TIME_OUT = 1;
    private LBHandler mHandler = null;
    private String mLastKey;
    BridgeContext mBridgeContext = BridgeContext.getInstance();

    private ExternalPlayerControl() {
    }

    public synchronized static ExternalPlayerControl getInstance() {
        if (sInstance == null) {
            sInstance = new ExternalPlayerControl();
        }
        return sInstance;
    }

    public void startTask(String key) {
        cancelPreTask();
        // The earlier timeout is cancelled before this check, so a disabled switch still clears a
        // pending one.
        if (!Switch.getInstance().isPlayerTimeOutEnable()) {
            SinkLog.w(TAG, "trig tip ignore");
            return;
        }
        if (mHandler == null) {
            mHandler = new LBHandler(TAG, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    if (message.what == WHAT_TIME_OUT) {
                        if (message.obj == null) {
                            SinkLog.w(TAG, "handleMessage invalid msg obj");
                        } else {
                            SinkLog.i(TAG, "handleMessage here");
                            String key = message.obj.toString();
                            if (mBridgeContext != null && mBridgeContext.bridge != null) {
                                mBridgeContext.bridge.stop(key, true);
                            }
                        }
                    }
                    return false;
                }
            });
        }
        int time = Switch.getInstance().getPlayerTimeOut();
        SinkLog.i(TAG, "trig tip:" + time);
        // The configured value is in seconds. Zero or a negative value falls back to 10, which
        // gives a 10,000 ms delay.
        if (time <= 0) {
            SinkLog.i(TAG, "trig invalid time, use default value");
            time = 10;
        }
        // Set only after the switch check, so a disabled start leaves the previous key in place
        // for completeTask and cancelTask matching.
        mLastKey = key;
        mHandler.sendMessageDelayed(mHandler.obtainMessage(WHAT_TIME_OUT, key), time * 1000);
    }

    public void cancelPreTask() {
        if (mHandler != null && mHandler.hasMessages(WHAT_TIME_OUT)) {
            SinkLog.i(TAG, "cancelPreTask");
            mHandler.removeMessages(WHAT_TIME_OUT);
        }
    }

    public void completeTask(String key) {
        if (mHandler == null) {
            SinkLog.w(TAG, "completeTask ignore");
            return;
        }
        // TextUtils.equals treats two nulls as equal, so a null key matches while no task has set
        // mLastKey yet.
        if (TextUtils.equals(mLastKey, key)) {
            SinkLog.i(TAG, "completeTask");
            mHandler.removeMessages(WHAT_TIME_OUT);
        } else {
            SinkLog.w(TAG, "completeTask ignore, unEqual key:" + key + "/" + mLastKey);
        }
    }

    public void cancelTask(String key) {
        if (mHandler == null) {
            SinkLog.w(TAG, "cancelTask ignore");
            return;
        }
        if (TextUtils.equals(mLastKey, key)) {
            SinkLog.i(TAG, "cancelTask");
            mHandler.removeMessages(WHAT_TIME_OUT);
        } else {
            SinkLog.w(TAG, "cancelTask ignore, unEqual key:" + key + "/" + mLastKey);
        }
    }

    public void release() {
        SinkLog.i(TAG, "release");
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_TIME_OUT);
            mHandler = null;
        }
    }

    public static void releaseInstance() {
        SinkLog.i(TAG, "releaseInstance");
        sInstance.release();
        sInstance = null;
    }
}
