/*
 * Runs one picture ad on a countdown that also covers a remaining span after it. updateAD starts
 * the countdown at the ad's own length plus the remaining duration. Each tick that leaves the
 * countdown at or below that remaining duration reports a patch.
 */
package com.hpplay.sdk.sink.business.ads.controller.pic;

import android.content.Context;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class CombinePicADController extends PicADController {
    private int mDuration;
    private int mRemainingDuration;

    public CombinePicADController(Context context) {
        super(context);
        TAG = "AD_" + CombinePicADController.class.getSimpleName();
    }

    /**
     * Milliseconds compared directly with mCountdown; it must be set before updateAD, which adds
     * it to the starting countdown.
     */
    public void setRemainingDuration(int durTime) {
        this.mRemainingDuration = durTime;
    }

    public void setDuration(int durTime) {
        SinkLog.i(TAG, "setDuration " + durTime);
        this.mDuration = durTime;
    }

    @Override
    protected void updateCountDown() {
        super.updateCountDown();
        // Runs after super has already subtracted one second, so with durationMill 5000 and
        // remaining 3000 the countdown starts at 8000 and patches fire when it reaches 3000, 2000
        // and 1000.
        if (mCountdown > 0) {
            if (mCountdown <= mRemainingDuration) {
                makePatch();
            }
        }
    }

    @Override
    protected int getDuration() {
        SinkLog.i(TAG, "getDuration " + mDuration);
        return mDuration;
    }

    @Override
    protected void makePatch() {
        SinkLog.i(TAG, "makePatch");
        if (mADCallback != null) {
            if (mADStartTime > 0) {
                // Whole seconds since the last start or patch; the clock then restarts so the next
                // patch measures only its own stretch.
                long aduration = System.currentTimeMillis() - mADStartTime;
                mADCallback.onADPatch(this, (int) aduration / 1000);
                mADStartTime = System.currentTimeMillis();
            } else {
                mADCallback.onADPatch(this, -1);
            }
        }
    }

    @Override
    public void updateAD(boolean isUpdateAD) {
        super.updateAD(isUpdateAD);
        mCountdown = mEffectiveBean.durationMill + mRemainingDuration;
    }
}
