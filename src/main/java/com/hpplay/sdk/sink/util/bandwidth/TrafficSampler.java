/*
 * Turns three running totals passed to update into per-second rates. The first call only records
 * the time and values as a baseline; each later call divides the change in each value by the
 * seconds since the previous call. Only the third value feeds the peak, the minimum and the
 * running total used by getAverageRate, while getSecondRate exposes the second rate. reset returns
 * every field to its starting state, so the next update is a baseline again.
 */
package com.hpplay.sdk.sink.util.bandwidth;

public class TrafficSampler extends PlayStatsCollector {
    private long lastSampleTime = -1; // 上一次的采样时间

    private long lastFirstValue = 0;
    private long lastSecondValue = 0;
    private long lastThirdValue = 0;

    private int firstRate;
    private int secondRate;
    private int thirdRate;

    private long thirdTotal = 0;
    /**
     * Set on the first update after construction or reset; -1 means no update yet.
     */
    private long startTime = -1;
    private int peakRate; // 最大值
    private int minRate = -1; // 最小值

    @Override
    public void update(long firstValue, long secondValue, long thirdValue) {
        if (startTime == -1) {
            startTime = System.currentTimeMillis();
        }
        // Example: third value going from 1000 to 3000 over 500 ms gives 2000 / 0.5 = 4000 per
        // second.
        if (lastSampleTime > 0) {
            double seconds = (System.currentTimeMillis() - lastSampleTime) / 1000.0;
            // Elapsed time is measured before the timestamp moves, so each interval runs from the
            // previous call to this one.
            lastSampleTime = System.currentTimeMillis();
            firstRate = (int) ((firstValue - lastFirstValue) / seconds);
            secondRate = (int) ((secondValue - lastSecondValue) / seconds);
            thirdRate = (int) ((thirdValue - lastThirdValue) / seconds);
            // Only changes from the second call onward are summed, so the baseline value from the
            // first call is never counted in the total.
            thirdTotal += thirdValue - lastThirdValue;
            if (thirdRate > peakRate) {
                peakRate = thirdRate;
            }
            // -1 stands for no rate computed yet, so the first rate always becomes the minimum,
            // even when it is 0.
            if (minRate == -1) {
                minRate = thirdRate;
            } else if (thirdRate < minRate) {
                minRate = thirdRate;
            }
        } else {
            lastSampleTime = System.currentTimeMillis();
        }
        // Stored on every call, including the first, so the next call has values to subtract.
        lastFirstValue = firstValue;
        lastSecondValue = secondValue;
        lastThirdValue = thirdValue;
    }

    @Override
    public long getMaxRate() {
        return peakRate;
    }

    @Override
    public long getMinRate() {
        return minRate;
    }

    @Override
    public long getAverageRate() {
        // Converts the elapsed milliseconds so the result is per second; zero before
        // the first update or when called in the same millisecond as it.
        long time = (System.currentTimeMillis() - startTime);
        if (time > 0) {
            return (long) (thirdTotal * 1000.0 / time);
        }
        return 0;
    }

    @Override
    public int getSecondRate() {
        return secondRate;
    }

    @Override
    public void reset() {
        // Together with startTime = -1, this makes the next update act as a first call again.
        lastSampleTime = -1; // 上一次的采样时间

        lastFirstValue = 0;
        lastSecondValue = 0;
        lastThirdValue = 0;

        thirdTotal = 0;
        startTime = -1;

        firstRate = 0;
        secondRate = 0;
        thirdRate = 0;
        peakRate = 0;
        minRate = -1;
    }

}
