/*
 * Computes a seek step from time elapsed since startTimeMillis and the media duration, using
 * PlaybackTimer fields.
 */
package com.hpplay.sdk.sink.custom.mi;

import com.hpplay.sdk.sink.business.player.PlaybackTimer;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class SeekStepCalculator extends PlaybackTimer {
    private final String TAG = "MI_SeekCalculator";

    @Override
    public int getSeekStep() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - startTimeMillis < 0) {
            SinkLog.w(TAG, "getSeekStep never should be here");
            return 0;
        }
        // A negative stopTimeMillis marks the first call: it records now and returns duration /
        // 180 clamped to 1000..10000, e.g. 3600000 gives 20000, clamped to 10000. Later calls
        // return 0 for the first 512 ms, then duration / 120.
        if (stopTimeMillis < 0) {
            stopTimeMillis = currentTime;
            return Math.min(10 * 1000, Math.max(1 * 1000, (int)(duration / 180f)));
        }
        // 超过0.5s开始增加进度
        return currentTime - startTimeMillis < 512? 0: duration / 120;
    }
}
