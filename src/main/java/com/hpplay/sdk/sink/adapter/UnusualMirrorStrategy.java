/*
 * Rejects one specific new cast request that comes shortly after an earlier session was stopped,
 * using state that onStopCast records. Stops of protocol 2 sessions record either the last
 * castType 2 session info or the time of a castType 1 stop, and any other stop clears both.
 * shouldRejectMirror checks a new request against that state and clears it on rejection, so each
 * recorded stop can cause at most one rejection. The state lives in a singleton that resetInstance
 * discards.
 */
package com.hpplay.sdk.sink.adapter;

import android.text.TextUtils;

import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.FormatUtils;

/**
 * 甩屏和镜像策略
 *
 */
public class UnusualMirrorStrategy {
    private final String TAG = "UnusualMirrorStrategy";
    /**
     * Time of the last castType 1 stop, or -1 when cleared; with -1 the elapsed time is far larger
     * than the window, so nothing is rejected.
     */
    private long lastFpVideoStamp = -1;
    /**
     * Window in milliseconds: with the stamp set at 1000, a request at 1300 (300 elapsed) can be
     * rejected but one at 1600 (600 elapsed) cannot.
     */
    private final long rejectWindowMillis = 500;
    /**
     * Remembered castType 2 session; a new request must carry the same sessionID to be rejected.
     */
    private OutParameters lastMirrorInfo = null;

    private static UnusualMirrorStrategy instance;

    private UnusualMirrorStrategy() {
    }

    public static synchronized UnusualMirrorStrategy getInstance() {
        if (instance == null) {
            instance = new UnusualMirrorStrategy();
        }
        return instance;
    }

    /**
     * 接收到新镜像请求时判断是否拒绝新镜像
     */
    public boolean shouldRejectMirror(OutParameters prePlayInfo, OutParameters newPlayInfo) {
        if (prePlayInfo == null || newPlayInfo == null) {
            return false;
        }
        SinkLog.i(TAG, "rejectMirror print " + (System.currentTimeMillis() - lastFpVideoStamp));
        // All conditions must hold: protocol 2 on both requests, the same source IP, a remembered
        // session with the same sessionID, previous castType 1 and new castType 2 both with
        // mimeType 102, and the window not yet elapsed.
        if (prePlayInfo.protocol == 2 &&
                newPlayInfo.protocol == prePlayInfo.protocol &&
                TextUtils.equals(prePlayInfo.sourceIp, newPlayInfo.sourceIp) &&
                lastMirrorInfo != null &&
                TextUtils.equals(lastMirrorInfo.sessionID, newPlayInfo.sessionID) &&
                prePlayInfo.castType == 1 &&
                prePlayInfo.mimeType == 102 &&
                newPlayInfo.castType == 2 &&
                newPlayInfo.mimeType == 102 &&
                System.currentTimeMillis() - lastFpVideoStamp < rejectWindowMillis) {
            SinkLog.w(TAG, "no crash, rejectMirror");
            SinkLog.i(TAG, "rejectMirror newPlayInfo: " + newPlayInfo);
            SinkLog.i(TAG, "rejectMirror prePlayInfo: " + prePlayInfo);
            SinkLog.i(TAG, "rejectMirror preMirrorInfo: " + lastMirrorInfo);
            // Clearing after a rejection means an immediate retry of the same request is accepted.
            clearStrategy();
            return true;
        }
        return false;
    }

    /**
     * 收到 stop 请求时根据原因重置逻辑
     */
    public void onStopCast(OutParameters playerInfo, int stopType) {
        SinkLog.i(TAG, "stopCast " + FormatUtils.formatStopType(stopType) + "\n out:" + System.identityHashCode(playerInfo));
        if (playerInfo == null) {
            return;
        }
        // Any stop outside protocol 2 wipes both pieces of state.
        if (playerInfo.protocol != 2) {
            SinkLog.i(TAG, "stopCast clear strategy 1");
            clearStrategy();
            return;
        }

        // A rejection needs this order: a castType 2 stop with stopType 1 stores its info, a
        // castType 1 stop with another stopType sets the stamp, and then the matching request
        // arrives within the window. Other castType values under protocol 2 leave the state
        // unchanged.
        if (playerInfo.castType == 2) {
            if (stopType == 1) {
                setMirrorInfo(playerInfo);
            } else {
                SinkLog.i(TAG, "stopCast clear strategy 2");
                clearStrategy();
            }
        }
        if (playerInfo.castType == 1) {
            // A castType 1 stop with stopType 1 clears the remembered session and breaks that
            // sequence.
            if (stopType == 1) {
                SinkLog.i(TAG, "stopCast clear strategy 2");
                clearStrategy();
            } else {
                updateLastFpVideoStamp();
            }
        }
    }

    /**
     * 重置逻辑
     */
    private void clearStrategy() {
        resetLastFpVideoStamp();
        setMirrorInfo(null);
    }

    /**
     * 记录上一次镜像投屏请求，用于后续可能的拒绝镜像请求
     */
    private void setMirrorInfo(OutParameters playInfo) {
        SinkLog.i(TAG, "setMirrorInfo " + playInfo);
        this.lastMirrorInfo = playInfo;
    }

    /**
     * 更新record最新时间戳
     */
    private void updateLastFpVideoStamp() {
        SinkLog.i(TAG, "updateLastFPVideoStamp");
        lastFpVideoStamp = System.currentTimeMillis();
    }

    /**
     * 重置record最新时间戳
     */
    private void resetLastFpVideoStamp() {
        SinkLog.i(TAG, "resetLastFPVideoStamp");
        lastFpVideoStamp = -1;
    }

    public static void resetInstance(){
        instance = null;
    }
}
