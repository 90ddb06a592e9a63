/*
 * Yields seek steps from the inherited start time, previous-seek marker and duration: a clamped
 * step on the first call, then 0 until 512 ms after mStartTimestamp, then a fixed mDuration / 120.
 */
package com.hpplay.sdk.sink.custom.mi;

import com.hpplay.sdk.sink.business.player.AbsSeekCalculator;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class MiSeekCalculator extends AbsSeekCalculator {
    private final String tag = "MI_SeekCalculator";

    @Override
    public int getSeekStep() {
        long now = System.currentTimeMillis();
        if (now - mStartTimestamp < 0) {
            SinkLog.w(tag, "getSeekStep never should be here");
            return 0;
        }

        if (mPreSeekTimestamp < 0) {
            // 首次seekstep 最小 1000，和 总时长/180中的最小值
            mPreSeekTimestamp = now;
            // For example, a duration of 90000 gives 500, which is raised to 1000, and 3600000
            // gives 20000, which is capped at 10000.
            return Math.min(10 * 1000, Math.max(1000, (int) (1f * mDuration / 180)));
        }
        // 稳定后时间间隔增加到512并以总时长的1/X增加
        if (now - mStartTimestamp < 512) {
            return 0;
        }
        return mDuration / 120;
    }
}
