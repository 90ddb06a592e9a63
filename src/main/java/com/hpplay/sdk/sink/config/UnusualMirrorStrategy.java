/*
 * Process-wide singleton that decides whether to refuse a mirror connection arriving just after a
 * URL video cast from the same PROTOCOL_LELINK_FP source. stopCast records the state: stopping an
 * FP mirror with reason 1 saves its parameters, and stopping an FP URL cast with any other reason
 * stamps the time. rejectMirror then checks the previous and new connections against the saved
 * mirror and the 500 ms window. A rejection clears the state, as does any non-FP stop.
 */
package com.hpplay.sdk.sink.config;

import android.text.TextUtils;

import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.FormatUtils;

public class UnusualMirrorStrategy {
    private final String TAG = "UnusualMirrorStrategy";
    /**
     * -1 means no stamp; the elapsed time then far exceeds the window, so no rejection can happen.
     */
    private long lastFpVideoStamp = -1;
    private final long minIntervalMs = 500;
    private static UnusualMirrorStrategy instance;

    /**
     * Parameters of the last FP mirror stopped with reason 1; its sessionID must equal the new
     * connection's sessionID for a rejection.
     */
    private OutParameters mirrorInfo = null;

    private UnusualMirrorStrategy() {
    }

    public static synchronized UnusualMirrorStrategy getInstance() {
        if (instance == null) {
            instance = new UnusualMirrorStrategy();
        }
        return instance;
    }

    /**
     * @param prePlayInfo 上次的连接参数信息
     * @param newPlayInfo 本次的连接参数信息
     * @return 是否终止本次连接
     */
    public boolean rejectMirror(OutParameters prePlayInfo, OutParameters newPlayInfo) {
        if (prePlayInfo == null || newPlayInfo == null) {
            return false;
        }
        SinkLog.i(TAG, "rejectMirror print " + (System.currentTimeMillis() - lastFpVideoStamp));
        // Every condition must hold: FP protocol on both, the same source IP, a saved mirror with
        // the new sessionID, a URL video as the previous cast, a mirror video as the new one, and
        // under 500 ms since the stamp. For example, a URL stop stamped at t followed by a mirror
        // request at t + 300 ms is rejected; at t + 600 ms it is allowed.
        if (prePlayInfo.protocol == Bridge.PROTOCOL_LELINK_FP && newPlayInfo.protocol == prePlayInfo.protocol
                && TextUtils.equals(prePlayInfo.sourceIp, newPlayInfo.sourceIp)
                && mirrorInfo != null
                && TextUtils.equals(mirrorInfo.sessionID, newPlayInfo.sessionID)
                && prePlayInfo.castType == Bridge.CASTTYPE_URL && prePlayInfo.mimeType == Bridge.MIMETYPE_VIDEO
                && newPlayInfo.castType == Bridge.CASTTYPE_MIRROR && newPlayInfo.mimeType == Bridge.MIMETYPE_VIDEO
                && System.currentTimeMillis() - lastFpVideoStamp < minIntervalMs) {
            SinkLog.e(TAG, "no crash, rejectMirror");
            SinkLog.i(TAG, "rejectMirror newPlayInfo: " + newPlayInfo);
            SinkLog.i(TAG, "rejectMirror prePlayInfo: " + prePlayInfo);
            SinkLog.i(TAG, "rejectMirror preMirrorInfo: " + mirrorInfo);
            // Clearing after a rejection means a retry of the same connection is not refused
            // again.
            clearStrategy();
            return true;
        }
        return false;
    }

    /**
     * 停止连接
     *
     * @param playerParam 播放参数
     * @param stopReason  停止原因
     */
    public void stopCast(OutParameters playerParam, int stopReason) {
        SinkLog.i(TAG, "stopCast " + FormatUtils.formatStopType(stopReason) + "\n out:" + System.identityHashCode(playerParam));
        if (playerParam == null) {
            return;
        }
        if (playerParam.protocol != Bridge.PROTOCOL_LELINK_FP) {
            SinkLog.i(TAG, "stopCast clear strategy 1");
            clearStrategy();
            return;
        }
        if (playerParam.castType == Bridge.CASTTYPE_MIRROR) {
            if (stopReason == 1) {
                setMirrorInfo(playerParam);
            } else {
                SinkLog.i(TAG, "stopCast clear strategy 2");
                clearStrategy();
            }
        }
        if (playerParam.castType == Bridge.CASTTYPE_URL) {
            if (stopReason == 1) {
                SinkLog.i(TAG, "stopCast clear strategy 2");
                clearStrategy();
            } else {
                updateLastFPVideoStamp();
            }
        }
    }

    private void clearStrategy() {
        resetLastFPVideoStamp();
        setMirrorInfo(null);
    }

    private void setMirrorInfo(OutParameters playerParam) {
        SinkLog.i(TAG, "setMirrorInfo " + playerParam);
        mirrorInfo = playerParam;
    }

    private void updateLastFPVideoStamp() {
        SinkLog.i(TAG, "updateLastFPVideoStamp");
        lastFpVideoStamp = System.currentTimeMillis();
    }

    private void resetLastFPVideoStamp() {
        SinkLog.i(TAG, "resetLastFPVideoStamp");
        lastFpVideoStamp = -1;
    }

    /**
     * Drops the singleton; the next getInstance builds a fresh one with empty state.
     */
    public static void resetInstance() {
        instance = null;
    }
}
