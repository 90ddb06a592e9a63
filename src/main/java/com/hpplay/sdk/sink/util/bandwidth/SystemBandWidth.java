/*
 * Samples the device's total received bytes once per second on an LBHandler and keeps the largest
 * and smallest per-second delta; the values passed to input are ignored. Polling starts in the
 * constructor, and the runnable reposts itself after each tick until release removes the callback.
 * The average is computed on demand from the byte count recorded at start, and getFps always
 * returns 0.
 */
package com.hpplay.sdk.sink.util.bandwidth;

import android.net.TrafficStats;

import com.hpplay.sdk.sink.util.LBHandler;

@Deprecated
public class SystemBandWidth extends BandWidth {

    private final String TAG = "SystemBandWidth";
    private long mPreRxBytes = 0;
    private long mStartTime = 0;
    private long mStartNetBytes = 0;
    long mMinBandWidth = -1;
    long mMaxBandWidth = 0;
    private long mAvgBandWidth = 0;

    LBHandler mHandler = new LBHandler(TAG, null);
    
    public SystemBandWidth() {
        startCalculateNetSpeed();
    }

    /**
     * 获取当前bps
     */
    public long getNetSpeed() {
        long rx = getNetworkRxBytes();
        // A zero baseline is treated as unset, so the first reading yields a delta of 0 rather
        // than the whole byte total. The baseline is shared with the runnable, so any outside call
        // moves it and shortens the interval the next tick measures.
        if (mPreRxBytes == 0) {
            mPreRxBytes = rx;
        }
        long bps = (rx - mPreRxBytes);
        mPreRxBytes = rx;
        return bps;
    }

    /**
     * 统计接受的网络流量
     */
    private long getNetworkRxBytes() {
        return TrafficStats.getTotalRxBytes();
    }

    private Runnable mSpeedRunnable = new Runnable() {
        @Override
        public void run() {
            long bandWidth = getNetSpeed();
            {
                if (bandWidth > mMaxBandWidth) {
                    mMaxBandWidth = bandWidth;
                }
                {
                    // A negative minimum means no sample has been taken yet.
                    if (mMinBandWidth < 0) {
                        mMinBandWidth = bandWidth;
                    } else {
                        if (bandWidth < mMinBandWidth) {
                            mMinBandWidth = bandWidth;
                        }
                    }
                }
            }
            mHandler.postDelayed(this, 1000);
        }
    };


    private void startCalculateNetSpeed() {
        // Taking the baseline here means the first tick measures a real one-second delta.
        mPreRxBytes = getNetworkRxBytes();
        mHandler.removeCallbacks(mSpeedRunnable);

        mMinBandWidth = -1;
        mMaxBandWidth = 0;
        mAvgBandWidth = 0;
        mStartNetBytes = 0;
        mStartTime = System.currentTimeMillis();
        mStartNetBytes = getNetworkRxBytes();

        mHandler.postDelayed(mSpeedRunnable, 1000);
    }

    @Override
    public long getMinBandWidth() {
        return mMinBandWidth;
    }

    @Override
    public long getMaxBandWidth() {
        return mMaxBandWidth;
    }

    @Override
    public long getAvgBandWidth() {
        long stopTime = System.currentTimeMillis();
        // Only whole seconds count: 5,000,000 bytes after 2500 ms gives 2 s and an average of
        // 2,500,000. Under one second, the last stored average is returned, which is 0 at first.
        long interTime = (stopTime - mStartTime) / 1000;
        if (interTime > 0) {
            mAvgBandWidth = (getNetworkRxBytes() - mStartNetBytes) / interTime;
        }
        return mAvgBandWidth;
    }

    @Override
    public int getFps() {
        return 0;
    }

    @Override
    public void release() {
        stopCalculateNetSpeed();
    }

    private void stopCalculateNetSpeed() {
        mHandler.removeCallbacks(mSpeedRunnable);
    }

    @Override
    public void input(long outFps, long inFps, long bandWidth) {

    }
}
