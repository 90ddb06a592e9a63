/*
 * Decides for each playback whether the current video should loop as a single track, and remembers
 * the last mode chosen. processLoopMode applies three rules in order: a cloud-config veto for
 * player type 1, then a mode sent by the source through PassParser, then a duration threshold.
 * Only the duration rule shows a toast, and only when it changes the remembered mode. The mode
 * lives in a singleton that resetInstance discards.
 */
package com.hpplay.sdk.sink.adapter;

import android.content.Context;

import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;

import java.util.concurrent.TimeUnit;

/**
 * 循环逻辑控制类
 *
 */
public class LoopModeControl {
    private static final String TAG = "LoopModeControl";
    private static final int MODE_DEFAULT = 0;
    private static final int MODE_SINGLE = 1;

    private static LoopModeControl instance;
    /**
     * Last chosen mode, starting at MODE_DEFAULT; the duration rule reads it to decide whether to
     * show the enter or the exit toast.
     */
    private int loopMode;

    private LoopModeControl() {
    }

    public static synchronized LoopModeControl getInstance() {
        if (instance == null) {
            instance = new LoopModeControl();
        }
        return instance;
    }

    /**
     * Returns true when the video should loop; the cloud-config veto returns false without
     * updating loopMode.
     */
    public boolean processLoopMode(Context context, int playerType, OutParameters playInfo, int videoLength, int loopThreshold) {
        SinkLog.i(TAG, "processLoopMode playerType:" + playerType);
        if (playerType == 1) {
            if (!Feature.isSystemPlayerLooping(PlayerConfig.getInstance().getCloudConfig())) {
                SinkLog.i(TAG, "processLoopMode loopMode: false by PlayerConfig");
                return false;
            }
        }
        PassParser passParser = PassParser.getInstance();
        if (passParser != null) {
            int loopModeFromSource = passParser.getLoopMode(playInfo.urlID);// 0:默认模式(顺序播放);1:单曲循环
            // A source mode of 0 or 1 decides on its own and skips the duration rule; any other
            // value is logged and falls through to that rule.
            if (loopModeFromSource == MODE_DEFAULT) {
                SinkLog.i(TAG, "processLoopMode loopMode:default by source sdk");
                setDefaultLoopMode(context);
                return false;
            } else if (MODE_SINGLE == loopModeFromSource) {
                SinkLog.i(TAG, "processLoopMode loopMode:single by source sdk");
                setSingleLoopMode(context);
                return true;
            } else {
                SinkLog.w(TAG, "processLoopMode unsupport loop mode:" + loopModeFromSource);
            }
        }

        SinkLog.i(TAG, "processLoopMode limitDuration:" + loopThreshold + " duration:" + videoLength);
        // The threshold is in seconds and is converted to milliseconds for the comparison; with
        // loopThreshold 15 the limit is 15000, so a length of 12000 loops and 15001 plays in
        // order. A length equal to the limit counts as short.
        if (videoLength <= TimeUnit.SECONDS.toMillis(loopThreshold)) {
            // 触发单曲循环
            SinkLog.i(TAG, "processLoopMode loopMode:single by cast control");
            // The toast appears only on a change from default to single, so a run of short videos
            // shows it once.
            if (loopMode == MODE_DEFAULT) {
                LeboToast.show(context, Resource.getString("enter_short_video"), 1);
            }
            setSingleLoopMode(context);
            return true;
        } else {
            // 触发顺序播放
            if (loopMode == MODE_SINGLE) {
                LeboToast.show(context, Resource.getString("exit_short_video"), 1);
            }
            SinkLog.i(TAG, "processLoopMode loopMode:default by cast control");
            setDefaultLoopMode(context);
            return false;
        }
    }

    /**
     * 设置顺序播放模式
     */
    private void setDefaultLoopMode(Context context) {
        loopMode = MODE_DEFAULT;
    }

    /**
     * 设置单曲循环模式
     */
    private void setSingleLoopMode(Context context) {
        loopMode = MODE_SINGLE;
    }

    /**
     * The next getInstance builds a new object, so the remembered mode returns to default.
     */
    public static void resetInstance(){
        instance = null;
    }
}
