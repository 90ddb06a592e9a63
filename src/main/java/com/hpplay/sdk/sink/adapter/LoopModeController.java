/*
 * Decides whether a finished video should replay, keeping the last chosen mode in a lazily created
 * singleton. applyLoopMode first checks the cloud player config for player type 1. It then uses
 * the mode the sender gave through PassParser for the stream's urlID, and otherwise a duration
 * rule. resetInstance drops the singleton so the kept mode starts again at default.
 */
package com.hpplay.sdk.sink.adapter;

import android.content.Context;

import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;

import java.util.concurrent.TimeUnit;

public class LoopModeController {
    private static final String TAG = "LoopModeControl";
    private static LoopModeController instance;
    private static final int MODE_DEFAULT = 0;
    private static final int MODE_SINGLE = 1;
    /**
     * Holds the last applied mode. It starts at 0, which equals MODE_DEFAULT, and is compared so
     * toasts appear only when the mode changes.
     */
    private int loopMode;

    public static synchronized LoopModeController getInstance() {
        if (instance == null) {
            instance = new LoopModeController();
        }
        return instance;
    }

    private LoopModeController() {
    }


    /**
     * 由发送端指定循环模式，视频结束后执行对应的处理
     *
     * @param context
     * @return
     */
    public boolean applyLoopMode(Context context, int playerType, OutParameters out, int videoDuration, int loopLimit) {
        boolean isLooping = false;
        SinkLog.i(TAG, "processLoopMode playerType:" + playerType);
        // For player type 1 without looping allowed by the cloud config, false is returned and
        // loopMode is left unchanged.
        if (playerType == 1 && !Feature.isSystemPlayerLooping(PlayerConfig.getInstance().getCloudConfig())) {
            SinkLog.i(TAG, "processLoopMode loopMode: false by PlayerConfig");
        } else {
            PassParser passMessageParser = PassParser.getInstance();
            if (passMessageParser != null) {
                int loopModeFromCast = passMessageParser.getLoopMode(out.urlID);
                if (loopModeFromCast == MODE_DEFAULT) {
                    SinkLog.i(TAG, "processLoopMode loopMode:default by source sdk");
                    setDefaultLoopMode(context);
                    return isLooping;
                } else if (MODE_SINGLE == loopModeFromCast) {
                    SinkLog.i(TAG, "processLoopMode loopMode:single by source sdk");
                    setSingleLoopMode(context);
                    isLooping = true;
                    return isLooping;
                } else {
                    // Any other sender value is only logged, and the duration rule below decides.
                    SinkLog.w(TAG, "processLoopMode unsupport loop mode:" + loopModeFromCast);
                }
            }
            SinkLog.i(TAG, "processLoopMode limitDuration:" + loopLimit + " duration:" + videoDuration);
            // The duration is compared in milliseconds: with loopLimit 15 the bound is 15000, so a
            // 12000 ms video loops and a 20000 ms one does not. Toasts appear only in this branch
            // and only on a mode switch, not in the sender-driven branch.
            if (videoDuration <= TimeUnit.SECONDS.toMillis(loopLimit)) {
                SinkLog.i(TAG, "processLoopMode loopMode:single by cast control");
                if (loopMode == MODE_DEFAULT) {
                    LeboToast.show(context, Resource.getString("enter_short_video"), 1);
                }
                setSingleLoopMode(context);
                isLooping = true;
            } else {
                if (loopMode == MODE_SINGLE) {
                    LeboToast.show(context, Resource.getString("exit_short_video"), 1);
                }
                SinkLog.i(TAG, "processLoopMode loopMode:default by cast control");
                setDefaultLoopMode(context);
            }
        }
        return isLooping;
    }

    private void setDefaultLoopMode(Context context) {
        loopMode = MODE_DEFAULT;
    }

    private void setSingleLoopMode(Context context) {
        loopMode = MODE_SINGLE;
    }

    public static void resetInstance() {
        instance = null;
    }
}
