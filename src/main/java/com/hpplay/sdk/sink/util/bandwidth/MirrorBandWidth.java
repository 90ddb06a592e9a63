/*
 * Turns the cumulative counters passed to input into per-second rates. Each call is compared with
 * the previous one and the difference is divided by the elapsed wall time. The first input only
 * records a baseline. Later inputs update the current data rate, its running maximum and minimum,
 * and a total of data deltas that getAvgBandWidth spreads over the time since the first input.
 * release returns every field to its constructed state, so the next session starts from scratch.
 */
package com.hpplay.sdk.sink.util.bandwidth;

public class MirrorBandWidth extends BandWidth {
    private long mPreRefreshTime = -1;
    private int mOutFps;
    private int mInFps;

    private long mFps_decode = 0;
    private long mFps_feed = 0;
    private long mFps_data = 0;
    private int mBandWidth;
    private int mMaxBandwidth;
    private int mMinBandWidth;
    private long mCount = 0;
    private long mStartStamp = -1;

    public MirrorBandWidth() {
        // -1 marks that no rate has been computed yet, so the first real rate becomes the minimum
        // instead of being compared against 0.
        mMinBandWidth = -1;
    }

    @Override
    public void input(long outFps, long inFps, long bandWidth) {
        if (mStartStamp == -1) {
            mStartStamp = System.currentTimeMillis();
        }
        // A positive previous time means a baseline exists. For example, bandWidth rising from
        // 1,000,000 to 1,500,000 over 2000 ms gives 250,000 per second.
        if (mPreRefreshTime > 0) {
            long timeMills = System.currentTimeMillis() - mPreRefreshTime;
            double timeSeconds = (double) timeMills / 1000;
            mPreRefreshTime = System.currentTimeMillis();
            mOutFps = (int) ((double) (outFps - this.mFps_decode) / timeSeconds);
            mInFps = (int) ((double) (inFps - this.mFps_feed) / timeSeconds);
            mBandWidth = (int) ((double) (bandWidth - this.mFps_data) / timeSeconds);
            // Only deltas taken after the baseline are added, which matches the span timed from
            // mStartStamp.
            mCount += bandWidth - this.mFps_data;
            if (mBandWidth > mMaxBandwidth) {
                mMaxBandwidth = mBandWidth;
            }
            if (-1 == mMinBandWidth) {
                mMinBandWidth = mBandWidth;
            } else {
                if (mBandWidth < mMinBandWidth) {
                    mMinBandWidth = mBandWidth;
                }
            }
        } else {
            mPreRefreshTime = System.currentTimeMillis();
        }
        // Both branches store these totals as the baseline that the next call subtracts.
        mFps_decode = outFps;
        mFps_feed = inFps;
        mFps_data = bandWidth;
    }

    @Override
    public long getMaxBandWidth() {
        return mMaxBandwidth;
    }

    @Override
    public long getMinBandWidth() {
        return mMinBandWidth;
    }

    @Override
    public long getAvgBandWidth() {
        // Average over wall time since the first input, per second like the other rates;
        // e.g. 600,000 in total over 3000 ms returns 200,000.
        long timeSpan = System.currentTimeMillis() - mStartStamp;
        if(timeSpan > 0){
            return (long)((double) mCount * 1000 / timeSpan);
        }
        return 0;
    }

    @Override
    public int getFps() {
        return mInFps;
    }

    @Override
    public void release() {
        mPreRefreshTime = -1;
        mFps_decode = 0;
        mFps_feed = 0;
        mFps_data = 0;
        mCount = 0;
        mStartStamp = -1;

        mOutFps = 0;
        mInFps = 0;
        mBandWidth = 0;
        mMaxBandwidth = 0;
        mMinBandWidth = -1;
    }

}
