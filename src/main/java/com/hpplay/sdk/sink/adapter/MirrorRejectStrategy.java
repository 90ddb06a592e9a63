/*
 * Decides whether a new mirror request on the FP protocol should be refused, using state that
 * onCastStopped records when earlier casts end. A mirror stop with stopType 1 keeps its parameters
 * as mirrorInfo, and a URL stop with any other stopType stamps the current time.
 * shouldRejectMirror then compares the new request's session ID with mirrorInfo and measures the
 * time since that stamp, so onCastStopped must run for those earlier casts before the check can
 * return true. A stop on any other protocol clears both pieces of state.
 */
package com.hpplay.sdk.sink.adapter;

import android.text.TextUtils;

import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.FormatUtils;

/**
 * Rejects a protocol 2 mirror (castType 2) that follows a castType 1 stream from the same source
 * within 500 ms.
 */
public class MirrorRejectStrategy {
    private final String TAG = "UnusualMirrorStrategy";
    private static MirrorRejectStrategy instance;
    /**
     * -1 means no stamp; the elapsed time is then about the current epoch, far above the window.
     */
    private long lastVideoStamp = -1;//ms
    private final long rejectWindowMillis = 500L;
    /**
     * Parameters of the last mirror stopped with stopType 1; its sessionID must match the new
     * request, and while it is null no request is rejected.
     */
    private OutParameters mirrorInfo = null;

    public static synchronized MirrorRejectStrategy getInstance() {
        if (instance == null) {
            instance = new MirrorRejectStrategy();
        }
        return instance;
    }

    private MirrorRejectStrategy() {

    }

    /**
     * 判断是否拒绝此次镜像
     *
     * @param lastMirrorInfo 上次的播放参数
     * @param newMirrorInfo  此次的播放参数
     */
    public boolean shouldRejectMirror(OutParameters lastMirrorInfo, OutParameters newMirrorInfo) {
        // With either side missing there is nothing to compare, so the mirror is accepted.
        if (lastMirrorInfo == null || newMirrorInfo == null) {
            return false;
        }
        boolean reject = false;
        // Only logs; the same elapsed value is computed again below when all conditions hold.
        SinkLog.i(TAG, "rejectMirror print " + (System.currentTimeMillis() - lastVideoStamp));
        //相同ip和相同的sessionID
        if (lastMirrorInfo.protocol == Bridge.PROTOCOL_LELINK_FP
                && newMirrorInfo.protocol == lastMirrorInfo.protocol
                && TextUtils.equals(lastMirrorInfo.sourceIp, newMirrorInfo.sourceIp)
                && mirrorInfo != null
                && TextUtils.equals(mirrorInfo.sessionID, newMirrorInfo.sessionID)) {
            //之前castType为1、此次castType为2，mimeType均为102，且时间小于指定时间
            if (lastMirrorInfo.castType == Bridge.CASTTYPE_URL
                    && lastMirrorInfo.mimeType == Bridge.MIMETYPE_VIDEO
                    && newMirrorInfo.castType == Bridge.CASTTYPE_MIRROR
                    && newMirrorInfo.mimeType == Bridge.MIMETYPE_VIDEO) {
                long stamp = System.currentTimeMillis() - lastVideoStamp;
                // Example: a URL video stopped at time 1000 and a mirror checked at 1300 gives
                // 300, under 500, so it is rejected; checked at 1600 it gives 600 and is accepted.
                if (stamp < rejectWindowMillis) {
                    SinkLog.e(TAG, "no crash, rejectMirror");
                    SinkLog.i(TAG, "rejectMirror newPlayInfo: " + newMirrorInfo);
                    SinkLog.i(TAG, "rejectMirror prePlayInfo: " + lastMirrorInfo);
                    SinkLog.i(TAG, "rejectMirror preMirrorInfo: " + mirrorInfo);
                    reject = true;
                    // After a rejection the state is cleared, so the next identical request is
                    // accepted.
                    resetStrategy();
                }

            }
        }
        return reject;
    }

    /**
     * 停止投屏时更新策略状态
     *
     * @param out
     * @param stopType
     */
    public void onCastStopped(OutParameters out, int stopType) {
        SinkLog.i(TAG, "stopCast " + FormatUtils.formatStopType(stopType) + "\n out:" + System.identityHashCode(out));
        if (out == null) {
            return;
        }
        if (out.protocol != Bridge.PROTOCOL_LELINK_FP) {
            SinkLog.i(TAG, "stopCast clear strategy 1");
            resetStrategy();
        } else {
            // Mirror and URL stops are handled separately; a castType matching neither leaves the
            // state unchanged.
            if (out.castType == Bridge.CASTTYPE_MIRROR) {
                // stopType 1 keeps this mirror's parameters for the later session check; any other
                // stop type discards them along with the stamp.
                if (stopType == 1) {
                    setMirrorInfo(out);
                } else {
                    SinkLog.i(TAG, "stopCast clear strategy 2");
                    resetStrategy();
                }
            }
            if (out.castType == Bridge.CASTTYPE_URL) {
                if (stopType == 1) {
                    SinkLog.i(TAG, "stopCast clear strategy 2");
                    resetStrategy();
                } else {
                    // This stamp starts the reject window for a mirror that arrives next.
                    updateLastVideoStamp();
                }
            }
        }
    }

    /**
     * Clears both the stamp and the stored mirror, so the session check fails until a new mirror
     * stop is recorded.
     */
    private void resetStrategy() {
        resetLastVideoStamp();
        setMirrorInfo(null);
    }

    private void setMirrorInfo(OutParameters out) {
        SinkLog.i(TAG, "setMirrorInfo " + out);
        mirrorInfo = out;
    }

    private void updateLastVideoStamp() {
        SinkLog.i(TAG, "updateLastFPVideoStamp");
        lastVideoStamp = System.currentTimeMillis();
    }

    private void resetLastVideoStamp() {
        SinkLog.i(TAG, "resetLastFPVideoStamp");
        lastVideoStamp = -1;
    }

    /**
     * Not synchronized with getInstance; the next call builds a fresh instance with empty state.
     */
    public static void resetInstance() {
        instance = null;
    }

}
