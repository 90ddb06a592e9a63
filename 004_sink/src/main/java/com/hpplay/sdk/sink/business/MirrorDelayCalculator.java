/*
 * Accumulates network and decode delays reported through addDelay, keeping a running total, sample
 * count and maximum for each, plus a comma-separated text of the first decode samples. The getters
 * read these figures back, and saveAvgNetDelay writes the average network delay to preferences
 * only when it is positive.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.store.SinkPreferences;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 镜像投屏网络与解码延迟统计
 */
public class MirrorDelayCalculator {

    public void addDelay(int netDelay, int decodeDelay) {
        SinkLog.i("MirrorDelayCalculator", "performance net:"+netDelay+" decode:"+decodeDelay);
        // Only network delays strictly between 0 and 60000 are counted; zero, negative or larger
        // values change neither the average nor the maximum.
        if (netDelay > 0 && netDelay < 60000) {
            ++netSampleCount;
            totalNetDelay += netDelay;
            if (netDelay > maxNetDelay) {
                maxNetDelay = netDelay;
            }
        }

        if (decodeDelay > 0) {
            // Only the first 50 decode samples are appended, e.g. "12,15," with a trailing comma;
            // later samples still count toward the total and maximum.
            if (decodeSampleCount < decodeListLimit) {
                decodeDelayList += decodeDelay + ",";
            }
            ++decodeSampleCount;
            totalDecodeDelay += decodeDelay;
            if (decodeDelay > maxDecodeDelay) {
                maxDecodeDelay = decodeDelay;
            }
        }
    }

    public int getMaxDecodeDelay() {
        return maxDecodeDelay;
    }

    private String decodeDelayList = "";
    private final int decodeListLimit = 50;
    public String getDecodeDelayList() {
        SinkLog.i("MirrorDelayCalculator", "getAvgDecodeDelay " + decodeDelayList);
        return decodeDelayList;
    }

    public int getMaxNetDelay() {
        return maxNetDelay;
    }

    public int getAvgNetDelay() {
        if (netSampleCount == 0) {
            return 0;
        }
        // Integer division truncates: samples 10 and 15 give 25 / 2 = 12.
        return totalNetDelay / netSampleCount;
    }

    public void saveAvgNetDelay() {
        int netDelay = getAvgNetDelay();
        if (netDelay > 0) {
            SinkPreferences.setNetDelay(netDelay);
        }
    }

    private int maxNetDelay = 0;
    private int maxDecodeDelay = 0;
    private int totalNetDelay = 0;
    private int netSampleCount = 0;
    private int totalDecodeDelay = 0;
    private int decodeSampleCount = 0;
}
