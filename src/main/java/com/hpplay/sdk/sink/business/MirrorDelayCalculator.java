/*
 * Collects network and decode delay samples during mirroring and tracks their maxima, average
 * network delay and a list of decode delays. stop saves the average network delay to preferences.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class MirrorDelayCalculator {
    private int mMaxNetDelay = 0;
    private int mMaxDecodeDelay = 0;
    private int mNetSumTime = 0;
    private int mNetCount = 0;
    private int mDecodeSumTime = 0;
    private int mDecodeCount = 0;
    private final int MAX_DECODE_DELAY = 50;
    private String mAVGDecodeDelay = "";

    public void inputDelay(int networkDelay, int decodeDelay) {
        SinkLog.i("MirrorDelayCalculator", "performance net:" + networkDelay + " decode:" + decodeDelay);
        // Only network samples strictly between 0 and 60000 are counted. Others are ignored
        // entirely, including for the maximum.
        if (networkDelay > 0 && networkDelay < 60 * 1000) {
            mNetCount++;
            mNetSumTime += networkDelay;
            if (networkDelay > mMaxNetDelay) {
                mMaxNetDelay = networkDelay;
            }
        }

        if (decodeDelay > 0) {
            // The string keeps only the first 50 decode samples, each followed by a comma. For
            // example, inputs 12 then 15 give "12,15,".
            if (mDecodeCount < MAX_DECODE_DELAY) {
                mAVGDecodeDelay += (decodeDelay + ",");
            }
            mDecodeCount++;
            mDecodeSumTime += decodeDelay;
            if (decodeDelay > mMaxDecodeDelay) {
                mMaxDecodeDelay = decodeDelay;
            }
        }
    }

    public int getMaxDecodeDelay() {
        return mMaxDecodeDelay;
    }

    public String getAvgDecodeDelay() {
        SinkLog.i("MirrorDelayCalculator", "getAvgDecodeDelay " + mAVGDecodeDelay);
        return mAVGDecodeDelay;
    }

    public int getMaxNetDelay() {
        return mMaxNetDelay;
    }

    public int getAvgNetDelay() {
        // Uses integer division. For example, a sum of 250 over 3 samples gives 83, and with no
        // samples it gives 0.
        return mNetCount == 0 ? 0 : mNetSumTime / mNetCount;
    }

    public void stop() {
        int netDelay = getAvgNetDelay();
        // A zero average, as happens with no valid samples, leaves the stored value unchanged.
        if (netDelay > 0) {
            PreferenceStore.setNetDelay(netDelay);
        }
    }
}
