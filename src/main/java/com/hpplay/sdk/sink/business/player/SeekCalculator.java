/*
 * Turns how long a seek key has been held into a seek step in milliseconds, using mStartTimestamp,
 * mPreSeekTimestamp and mDuration inherited from AbsSeekCalculator. Longer holds shorten the wait
 * between seeks and raise the multiplier, while longer media get larger base steps.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Seek步长计算工具 加速算法
 *
 * 长按时间越长，步长倍数越大，两次seek的间隔越短
 */
public class SeekCalculator extends AbsSeekCalculator {
    private final String TAG = "SeekCalculator+PlayerView";
    /**
     * Minimum gaps in milliseconds between two returned steps, from the first second of holding to
     * the sixth and later.
     */
    private final int SPACE_1 = 512;
    private final int SPACE_2 = 256;
    private final int SPACE_3 = 128;
    private final int SPACE_4 = 64;
    private final int SPACE_5 = 32;

    @Override
    public int getSeekStep() {
        int multiple = 1;//长按hold步长倍数
        int space = SPACE_1;//长按hold的稳定时间
        long nowTime = System.currentTimeMillis();
        long durTime = nowTime - mStartTimestamp;
        // A start time in the future yields no step.
        if (durTime < 0) {
            SinkLog.w(TAG, "getSeekStep never should be here");
            return 0;
        }
        // Whole seconds held pick the tier: under 1 s waits 512 ms with weight 1, and from 6 s on
        // waits 32 ms with weight 4.
        switch ((int) durTime / 1000) {
            case 0:
                space = SPACE_1;
                multiple = 1;
                break;
            case 1:
                space = SPACE_2;
                multiple = 1;
                break;
            case 2:
            case 3:
                space = SPACE_3;
                multiple = 2;
                break;
            case 4:
            case 5:
                space = SPACE_4;
                multiple = 3;
                break;
            default:
                space = SPACE_5;
                multiple = 4;
                break;
        }
        // A step is returned when mPreSeekTimestamp is negative or the time since the last seek
        // exceeds the interval. Otherwise 0 means no seek on this call.
        if (mPreSeekTimestamp < 0 || nowTime - mPreSeekTimestamp > space) {
            mPreSeekTimestamp = nowTime;
            int step;
            // Only the first second caps the step at 10 s, which affects media of 30 minutes or
            // longer. Example: held 2.5 s on 10-minute media with the last seek over 128 ms ago
            // gives getStep(2) = 16, returned as 16000.
            if (space == SPACE_1) {
                step = Math.min(getStep(multiple), 10);
            } else {
                step = getStep(multiple);
            }
            return step * 1000;
        }
        return 0;
    }

    /**
     * 0-1min,以1s为步长
     * 1-30min,以每秒8s为步长
     * 30-60min,以每秒15s为步长
     * >60min，以每秒23s为步长
     */
    private int getStep(int weight) {
        // Exactly 60000 ms still uses the 1 s base step, while exactly 30 minutes already uses 15
        // s.
        if (mDuration <= 60000) {
            return weight * 1;
        } else if (mDuration < 30 * 60000) {
            return weight * 8;
        } else if (mDuration < 60 * 60 * 1000) {
            return weight * 15;
        } else {
            return weight * 23;
        }
    }

}
