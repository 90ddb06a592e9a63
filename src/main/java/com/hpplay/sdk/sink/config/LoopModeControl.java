/*
 * Decides whether the current cast should play in single loop. The first rule that applies wins,
 * in this order: the cloud player config can forbid looping for player type 1, then a loop mode
 * supplied by the source SDK through PassParser, then a length rule for short clips. The shared
 * instance remembers the last decision, so entering or leaving short-clip looping shows a toast
 * only when the mode actually changes.
 */
package com.hpplay.sdk.sink.config;

import android.content.Context;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.adapter.PlayerConfig;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;

import java.util.concurrent.TimeUnit;

public class LoopModeControl {
    private static final int MODE_DEFAULT = 0;
    private static final String LOG_TAG = "LoopModeControl";
    private static final int MODE_SINGLE = 1;
    /**
     * Last decision, 0 for default and 1 for single loop. It persists across casts until
     * resetInstance.
     */
    private int loopMode = 0;
    private static LoopModeControl instance = null;

    private LoopModeControl() {
    }

    public static synchronized LoopModeControl getInstance() {
        LoopModeControl loopModeControl;
        synchronized (LoopModeControl.class) {
            if (instance == null) {
                instance = new LoopModeControl();
            }
            loopModeControl = instance;
        }
        return loopModeControl;
    }

    /**
     * Returns true when single-loop mode was chosen. The early cloud-config exit returns false
     * without touching loopMode, and the source-SDK paths update loopMode without any toast.
     */
    public boolean processLoopMode(Context context, int playerType, OutParameters outParameters, int duration, int shortVideoDuration) {
        SinkLog.i(LOG_TAG, "processLoopMode playerType:" + playerType);
        if (playerType == 1 && !Feature.isSystemPlayerLooping(PlayerConfig.getInstance().getCloudConfig())) {
            SinkLog.i(LOG_TAG, "processLoopMode loopMode: false by PlayerConfig");
            return false;
        }
        PassParser passParser = PassParser.getInstance();
        if (passParser != null) {
            // Values other than 0 and 1 are only logged and fall through to the length rule.
            int loopControlFromSource = passParser.getLoopMode(outParameters.urlID);
            if (loopControlFromSource == 0) {
                SinkLog.i(LOG_TAG, "processLoopMode loopMode:default by source sdk");
                setDefaultLoopMode(context);
                return false;
            } else if (1 == loopControlFromSource) {
                SinkLog.i(LOG_TAG, "processLoopMode loopMode:single by source sdk");
                setSingleLoopMode(context);
                return true;
            } else {
                SinkLog.w(LOG_TAG, "processLoopMode unsupport loop mode:" + loopControlFromSource);
            }
        }
        SinkLog.i(LOG_TAG, "processLoopMode limitDuration:" + shortVideoDuration + " duration:" + duration);
        // Duration is compared in milliseconds against a limit given in seconds. With a limit of
        // 15, a duration of 12000 loops and 20000 does not; exactly 15000 still loops, because the
        // test is strictly greater.
        if (duration > TimeUnit.SECONDS.toMillis((long) shortVideoDuration)) {
            if (this.loopMode == 1) {
                LeboToast.show(context, Resource.getString("exit_short_video"), 1);
            }
            SinkLog.i(LOG_TAG, "processLoopMode loopMode:default by cast control");
            setDefaultLoopMode(context);
            return false;
        } else {
            SinkLog.i(LOG_TAG, "processLoopMode loopMode:single by cast control");
            if (this.loopMode == 0) {
                LeboToast.show(context, Resource.getString("enter_short_video"), 1);
            }
            setSingleLoopMode(context);
            return true;
        }
    }

    private void setDefaultLoopMode(Context context) {
        this.loopMode = 0;
    }

    private void setSingleLoopMode(Context context) {
        this.loopMode = 1;
    }

    /**
     * Dropping the instance discards loopMode, so the next getInstance starts in default mode and
     * the next short clip shows the enter toast again.
     */
    public static void resetInstance() {
        instance = null;
    }
}
