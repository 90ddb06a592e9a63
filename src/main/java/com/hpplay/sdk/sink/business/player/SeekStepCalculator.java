/*
 * Computes how many milliseconds each step of a continuous seek should jump, growing with time
 * since startTime and with type. getElapsed uses startTime, endTime and type inherited from
 * PositionTracker. Whole seconds elapsed pick a base multiplier and a minimum gap between steps.
 * scaleSeekStep then multiplies the base by 1, 8, 15 or 23 according to type, which is compared as
 * milliseconds.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class SeekStepCalculator extends PositionTracker {
    private final String TAG = "SeekCalculator+PlayerView";
    private final int LARGE_STEP = 512;
    private final int MEDIUM_STEP = 256;
    private final int SMALL_STEP = 128;
    private final int TINY_STEP = 64;
    private final int MIN_STEP = 32;

    @Override
    public int getElapsed() {
        int elapsed;
        int base = 1;
        long current = System.currentTimeMillis();
        long time = current - startTime;
        // A clock that moved backwards yields a step of 0.
        if (time < 0) {
            SinkLog.w(TAG, "getSeekStep never should be here");
            elapsed = 0;
        } else {
            int seconds = (int) time / 1000;
            int overTime;
            // Second 0: 512 ms gap, base 1. Second 1: 256 ms gap, base 1. Seconds 2–3: 128 ms gap,
            // base 2. Seconds 4–5: 64 ms gap, base 3. Later: 32 ms gap, base 4.
            switch (seconds) {
                case 0:
                    overTime = LARGE_STEP;
                    break;
                case 1:
                    overTime = MEDIUM_STEP;
                    break;
                case 2:
                case 3:
                    overTime = SMALL_STEP;
                    base = 2;
                    break;
                case 4:
                case 5:
                    overTime = TINY_STEP;
                    base = 3;
                    break;
                default:
                    overTime = MIN_STEP;
                    base = 4;

            }
            // The interval is measured from the previous step stored in endTime, not from
            // startTime. In the first second the step is capped at 10 s; for example, base 1 x 23
            // would otherwise give 23 s.
            if (endTime < 0 || (current - endTime) > overTime) {
                endTime = current;
                if (overTime == LARGE_STEP) {
                    elapsed = Math.min(scaleSeekStep(base), 10) * 1000;
                } else {
                    // Example: type 2,000,000 three seconds in gives base 2 × 15 = 30, so 30,000
                    // ms.
                    elapsed = scaleSeekStep(base) * 1000;
                }
            } else {
                // Calls inside the gap return 0, so rapid repeats do not move the position.
                elapsed = 0;
            }
        }
        return elapsed;
    }

    private int scaleSeekStep(int rawStep) {
        if (type <= 60000) {
            //60s以内
            return rawStep * 1;
        } else if (type < 1800000) {
            //1800s(30min)以内
            return rawStep * 8;
        } else if (type < 3600000) {
            //3600s(60min)以内
            return rawStep * 15;
        } else {
            //3600s(60min)以上
            return rawStep * 23;
        }
    }

}
