/*
 * Accumulates network and decode delays in milliseconds, keeping the maximum, the running sum and
 * the count of each. It also keeps a comma-separated text of the first decode values. addSample
 * feeds this state, the getters read it, and reportAvgNetDelay stores the whole-number network
 * average in preferences.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class MirrorDelayCalculator {
    private int maxNetDelay = 0;
    private int maxDecodeDelay = 0;
    private int totalNetDelay = 0;
    private int netSampleCount = 0;
    private int totalDecodeDelay = 0;
    private int decodeSampleCount = 0;
    private final int maxDecodeRecords = 50;
    private String decodeDelayLog = "";

    public void addSample(int netMs, int decodeMs) {
        SinkLog.i("MirrorDelayCalculator", "performance net:" + netMs + " decode:" + decodeMs);
        // Network samples outside 1..59999 ms are ignored completely, so they change neither the
        // count, the sum nor the maximum.
        if (netMs > 0 && netMs < 60000) {
            netSampleCount++;
            totalNetDelay += netMs;

            if (netMs > maxNetDelay) {
                maxNetDelay = netMs;
            }
        }
        if (decodeMs > 0) {
            // Only the first 50 decode values go into the log text, for example "12,15," after two
            // samples; the sum and count keep growing.
            if (decodeSampleCount < maxDecodeRecords) {
                decodeDelayLog = decodeDelayLog + decodeMs + ",";
            }
            decodeSampleCount++;
            totalDecodeDelay += decodeMs;
            if (decodeMs > maxDecodeDelay) {
                maxDecodeDelay = decodeMs;
            }
        }
    }

    public int getMaxDecodeDelay() {
        return maxDecodeDelay;
    }

    public String getDecodeDelayLog() {
        SinkLog.i("MirrorDelayCalculator", "getAvgDecodeDelay " + decodeDelayLog);
        return decodeDelayLog;
    }

    public int getMaxNetDelay() {
        return maxNetDelay;
    }

    public int getAvgNetDelay() {
        // Integer division truncates, so samples of 10 and 15 give 12.
        return netSampleCount == 0 ? 0 : totalNetDelay / netSampleCount;
    }

    public void reportAvgNetDelay() {
        int avgNetDelay = getAvgNetDelay();
        if (avgNetDelay > 0) {
            PreferenceStore.setNetDelay((long) avgNetDelay);
        }
    }
}
