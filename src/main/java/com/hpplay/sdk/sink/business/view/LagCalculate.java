/*
 * Tracks how long playback has been lagging. updateFps judges each sample as lagging or not and
 * posts a start or stop message only when that judgment differs from the current isLagging state.
 * The handler, bound to the constructing thread's Looper, stamps the start time and adds each
 * finished episode to mLagDuration. mLagDuration is never reset here, so it totals every episode
 * over the object's life.
 */
package com.hpplay.sdk.sink.business.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hpplay.sdk.sink.cloud.QualityCollection;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class LagCalculate {
    private final String TAG = "LagCalculate";
    private final int WHAT_LAG_CALCULATE_START = 1;
    private final int WHAT_LAG_CALCULATE_STOP = 2;
    private Handler mHandler;
    long mLagDuration = 0;
    long mLagStartStamp = 0;
    boolean isLagging = false;

    public LagCalculate() {
        // Looper.myLooper() is the constructing thread's Looper, so the object must be built on a
        // thread that has one; isLagging and the timestamps change only on that thread.
        mHandler = new Handler(Looper.myLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case WHAT_LAG_CALCULATE_START:
                        isLagging = true;
                        mLagStartStamp = System.currentTimeMillis();
                        break;
                    case WHAT_LAG_CALCULATE_STOP:
                        isLagging = false;
                        // Each episode adds its length, so lags of 1200 ms and then 800 ms leave
                        // mLagDuration at 2000.
                        mLagDuration = mLagDuration + (System.currentTimeMillis() - mLagStartStamp);
                        SinkLog.i(TAG, "lag duration is " + mLagDuration);
                        break;
                }
                return false;
            }
        });
    }

    public synchronized void updateFps(OutParameters parameters, int fps) {
        boolean isPhoneOrPC = parameters.sourceDeviceType != Bridge.DEVICE_H5;
        boolean result;
        // With plugin 5 the threshold is below 10 fps, otherwise below 15; H5 sources never count
        // as lagging by fps, only by quality, e.g. plugin 5 at 12 fps falls through to
        // getLagByVideoQuality.
        if (parameters.plugin == 5) {
            result = isPhoneOrPC && fps < 10;
        } else {
            result = isPhoneOrPC && fps < 15;
        }

        if (!result) {
            result = getLagByVideoQuality();
        }
        SinkLog.i(TAG, "updateFps " + fps + " / " + (result) + " / " + isLagging);
        // Two branches are intentionally empty because the state already matches; only a change
        // posts a message, after clearing any still-queued one.
        if (result && isLagging) {

        } else if (!result && !isLagging) {

        } else if (result && !isLagging) {
            removeAllMessage();
            mHandler.sendEmptyMessage(WHAT_LAG_CALCULATE_START);

        } else if (!result && isLagging) {
            removeAllMessage();
            mHandler.sendEmptyMessage(WHAT_LAG_CALCULATE_STOP);
        }
    }

    private boolean getLagByVideoQuality() {
        int pullQuality = QualityCollection.getInstance().getPullVideoQuality();
        int pushQuality = QualityCollection.getInstance().getPushVideoQuality();
        // Any non-zero pull or push quality value counts as lagging.
        return pullQuality != 0 || pushQuality != 0;
    }

    private boolean getLagByRttLoss() {
        int rtt = (int) Math.ceil(QualityCollection.getInstance().getPullStreamRtt());
        int loss = (int) Math.ceil(QualityCollection.getInstance().getNetDownloadLoss());
        return rtt > 300 || loss > 30;
    }

    private void removeAllMessage() {
        mHandler.removeMessages(WHAT_LAG_CALCULATE_START);
        mHandler.removeMessages(WHAT_LAG_CALCULATE_STOP);
    }
}
