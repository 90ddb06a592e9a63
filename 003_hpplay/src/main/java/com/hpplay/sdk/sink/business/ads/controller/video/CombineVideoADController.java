/*
 * Plays a combined video ad straight from its source URL and, unlike the base controller, emits a
 * patch callback on every countdown tick once the remaining time drops to the threshold given to
 * setRemainingDuration.
 */
package com.hpplay.sdk.sink.business.ads.controller.video;

import android.content.Context;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;

public class CombineVideoADController extends VideoADController {
    private Context context4;

    public CombineVideoADController(Context context) {
        super(context);
        tag = "AD_CombineVideoADController";
        context4 = context;
    }

    /**
     * Threshold in the same milliseconds as the countdown; left at 0 it only matches the final
     * tick.
     */
    private int remainingDuration;

    public void setRemainingDuration(int duration) {
        remainingDuration = duration;
    }


    @Override
    public void notifyPatch() {
        SinkLog.i(tag, "makePatch");
        if (listener != null) {
            if (startTimeMillis > 0) {
                long diff = System.currentTimeMillis() - startTimeMillis;
                listener.onADPatch(this, (int) diff / 1000);
                startTimeMillis = System.currentTimeMillis();
            } else {
                listener.onADPatch(this, -1);
            }
        }
    }

    @Override
    protected void updateCountdown(int duration, int currentPos) {
        SinkLog.i(tag, "updateCountdown  duration:" + duration + " countdown:" + currentPos + " mRemainingDuration:" + remainingDuration);
        if (countdownText == null) {
            return;
        }
        // Fires on each tick at or below the threshold, not once: with 5000, the ticks at 5000,
        // 4000 and so on each call notifyPatch.
        if (currentPos <= remainingDuration) {
            notifyPatch();
        }
        int second = (int) Math.round(currentPos / 1000.0);
        if (second == 0) {
            second = 1;
        }
        String status = second + Resource.getString("second");
        updateText(duration, currentPos, status);
        if (currentPos <= 0) {
            notifyEnd();
        }
    }

    @Override
    protected String getVideoPath() {
        SinkLog.i(tag, "getVideoPath");
        String videoPath;
        if (effectiveBean == null) {
            SinkLog.w(tag, "getVideoPath,value is invalid");
            videoPath = null;
        } else {
            // Ignores sourceType and the cache; the NetVideoUpdate built here gets its load
            // timeout armed when show2 calls setController.
            videoUpdate = new NetVideoUpdate(context4);
            videoPath = effectiveBean.sourceUrl;
        }
        return videoPath;
    }

}
