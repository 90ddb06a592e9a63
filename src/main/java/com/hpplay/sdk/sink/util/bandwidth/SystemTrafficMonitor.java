/*
 * Measures bytes received by the whole device, using the system counter from
 * TrafficStats.getTotalRxBytes. The constructor records a starting byte count and time, then posts
 * the ticker to the main-thread handler one second later. getDeltaBytes gives the bytes received
 * since its previous call, and getAverageRate gives the bytes received since start divided by
 * whole elapsed seconds. reset only removes the pending ticker; it does not clear any counter.
 */
package com.hpplay.sdk.sink.util.bandwidth;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;

/**
 * 通过系统流量统计监听接收的数据量
 */
@Deprecated
public class SystemTrafficMonitor extends PlayStatsCollector {
    private final String tag = "SystemBandWidth";
    private long lastTotalBytes = 0;
    private long startTime = 0;
    private long startBytes = 0;
    /**
     * minRate, maxRate and handler are package-private, so other classes in this package can read
     * and set them; getMinRate reports -1 until something assigns minRate.
     */
    long minRate = -1;
    long maxRate = 0;
    private long averageRate = 0;
    Handler handler = new Handler(Looper.getMainLooper());
    private Runnable ticker = new TrafficTicker(this);

    public SystemTrafficMonitor() {

        start();
    }

    @Override
    public void update(long firstValue, long secondValue, long thirdValue) {

    }

    /**
     * 获取上次后收到的字节数
     */
    public long getDeltaBytes() {
        long total = readTotalBytes();
        // A stored value of zero counts as no baseline, so that call returns 0 instead of the
        // whole counter; with total 5000 and last 0 the result is 5000 - 5000 = 0.
        if (lastTotalBytes == 0) {
            lastTotalBytes = total;
        }
        long result = total - lastTotalBytes;

        lastTotalBytes = total;

        return result;
    }

    private long readTotalBytes() {
        return TrafficStats.getTotalRxBytes();
    }

    private void start() {
        lastTotalBytes = readTotalBytes();
        // Removing first means at most one ticker post is pending, even if start runs again.
        handler.removeCallbacks(ticker);
        minRate = -1;
        maxRate = 0;
        averageRate = 0;
        startBytes = 0;
        startTime = System.currentTimeMillis();
        startBytes = readTotalBytes();
        handler.postDelayed(ticker, 1000);
    }

    @Override
    public long getMinRate() {

        return minRate;
    }

    @Override
    public long getMaxRate() {

        return maxRate;
    }

    @Override
    public long getAverageRate() {
        long current = System.currentTimeMillis();
        // Integer division drops the part of a second: 300000 bytes over 2500 ms gives 2 seconds
        // and 150000; under one second the previous averageRate is returned.
        long seconds = (current - startTime) / 1000;
        if (seconds > 0) {
            averageRate = (readTotalBytes() - startBytes) / seconds;
        }
        return averageRate;
    }

    @Override
    public int getSecondRate() {
        return 0;
    }

    @Override
    public void reset() {
        stop();
    }

    private void stop() {
        handler.removeCallbacks(ticker);
    }
}
