/*
 * Plays a network-sourced video ad and reports partial-play patches to the ad callback once the
 * countdown reaches a configured remaining duration. getVideoPath installs a NetVideoUpdate, which
 * calls updateCountdown every second. updateCountdown may trigger makePatch, then refreshes the
 * skip tip and ends the ad at zero. makePatch reports the seconds elapsed since the previous patch
 * and resets the start time, so successive patches cover consecutive intervals.
 */
package com.hpplay.sdk.sink.business.ads.controller.video;

import android.content.Context;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;

public class CombineVideoADController extends VideoADController {
    private Context mContext;
    /**
     * Millisecond threshold compared with the countdown; with the default 0, patching starts only
     * at the end.
     */
    private int mRemainingDuration;

    public CombineVideoADController(Context context) {
        super(context);
        TAG = "AD_CombineVideoADController";
        mContext = context;
    }

    public void setRemainingDuration(int remaining) {
        this.mRemainingDuration = remaining;
    }

    @Override
    public void makePatch() {
        SinkLog.i(TAG, "makePatch");
        if (mADCallback != null) {
            // A start time of 0 or less means none was recorded, so -1 is reported instead of an
            // elapsed time.
            if (mADStartTime > 0) {
                long time = System.currentTimeMillis() - mADStartTime;
                mADCallback.onADPatch(this, (int) time / 1000);
                mADStartTime = System.currentTimeMillis();
            } else {
                mADCallback.onADPatch(this, -1);
            }
        }
    }

    @Override
    protected void updateCountdown(int duration, int countdown) {
        SinkLog.i(TAG, "updateCountdown  duration:" + duration + " countdown:" + countdown + " mRemainingDuration:" + mRemainingDuration);
        if (mCountdownTxt == null) {
            return;
        }
        // Once the countdown is at or below the threshold, every later tick patches again.
        if (countdown <= mRemainingDuration) {
            makePatch();
        }
        // Rounds milliseconds to seconds, e.g. 2499 -> 2, with a floor of 1 so the tip never reads
        // zero before makeEnd.
        int second = (int) Math.round(countdown / 1000d);
        if (second == 0) {
            second = 1;
        }
        String tip = Resource.getString("second");
        tip = second + tip;
        updateSkipTip(duration, countdown, tip);
        if (countdown <= 0) {
            makeEnd();
        }
    }

    @Override
    protected String getVideoPath() {
        SinkLog.i(TAG, "getVideoPath");
        String videoPath;
        if (mEffectiveBean == null) {
            SinkLog.w(TAG, "getVideoPath,value is invalid");
            videoPath = null;
        } else {
            mVideoUpdate = new NetVideoUpdate(mContext);
            videoPath = mEffectiveBean.sourceUrl;
        }

        return videoPath;
    }
}
