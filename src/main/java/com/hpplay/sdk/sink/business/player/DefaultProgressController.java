/*
 * Computes an accelerating seek step from how long a seek has been held, using startTimeMillis,
 * stopTimeMillis and mode inherited from PlaybackTimer. Elapsed whole seconds pick a bucket whose
 * raw value serves as a throttle interval in milliseconds and whose level is scaled by the mode
 * band into seconds; the result is in milliseconds, with 0 meaning no step is due yet.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class DefaultProgressController extends PlaybackTimer {
    private final String tag = "SeekCalculator+PlayerView";
    /**
     * These raw values only set the throttle interval and mark the first bucket; the step size
     * returned comes from the level.
     */
    private final int maxSeekStep = 512;
    private final int seekStepSecond = 256;
    private final int seekStepThird = 128;
    private final int seekStepFourth = 64;
    private final int minSeekStep = 32;

    @Override
    public int getElapsedTime() {
        int step = 0;
        int level = 1;
        long currentTimeMillis = System.currentTimeMillis();
        long diff = currentTimeMillis - startTimeMillis;
        // A start time in the future yields 0 with a warning.
        if (diff < 0) {
            SinkLog.w(tag, "getSeekStep never should be here");
        } else {
            int diffSeconds = (int) diff / 1000;
            // 0 s held gives 512 ms at level 1, 1 s gives 256 ms at level 1, 2 to 3 s give 128 ms
            // at level 2, 4 to 5 s give 64 ms at level 3, 6 s or more give 32 ms at level 4.
            switch (diffSeconds) {
                case 0:
                    step = maxSeekStep;
                    level = 1;
                    break;
                case 1:
                    step = seekStepSecond;
                    level = 1;
                    break;
                case 2:
                case 3:
                    step = seekStepThird;
                    level = 2;
                    break;
                case 4:
                case 5:
                    step = seekStepFourth;
                    level = 3;
                    break;
                default:
                    step = minSeekStep;
                    level = 4;
                    break;
            }
            // After the first step, 0 is returned until more than the bucket's interval has
            // passed since the previous step in stopTimeMillis. Any other result stamps it.
            if (stopTimeMillis >= 0 && currentTimeMillis - stopTimeMillis <= step) {
                step = 0;
            } else {
                // Stamping restarts the interval: with 2.5 s held and mode at ten minutes, a call
                // more than 128 ms after the last step returns 2 * 8 * 1000 = 16000.
                stopTimeMillis = currentTimeMillis;
                if (step == maxSeekStep) {//极速档位做最大限制
                    // The under-one-second bucket is capped at 10 s: with mode at forty-five
                    // minutes, level 1 scales to 15 and is cut to 10, giving 10000.
                    step = Math.min(scaleSeekStep(level), 10) * 1000;
                } else {
                    step = scaleSeekStep(level) * 1000;
                }
            }

        }
        return step;
    }

    /**
     * Compares mode with millisecond thresholds: up to one minute multiplies the level by 1, under
     * thirty minutes by 8, under an hour by 15, otherwise by 23.
     */
    private int scaleSeekStep(int level) {
        if (mode <= 60 * 1000) {
            return level * 1;
        } else if (mode < 30 * 60 * 1000) {
            return level * 8;
        } else if (mode < 60 * 60 * 1000) {
            return level * 15;
        } else {
            return level * 23;
        }
    }
}
