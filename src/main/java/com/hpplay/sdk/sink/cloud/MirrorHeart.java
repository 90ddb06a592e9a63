/*
 * Sends periodic alive reports for a mirroring session through SinkDataReport and counts playback
 * lags. startReport stops any previous cycle, then picks the cloud or normal mirror interval from
 * SDKConfig. It posts mTimeRunnable on the main looper, which reports and reposts itself every
 * mSpaceTime. closeReport cancels the cycle and, once a cycle has been started, sends one last
 * report. index grows with every report and every addIndex call.
 */
package com.hpplay.sdk.sink.cloud;

import android.os.Looper;

import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.bandwidth.BandWidth;

public class MirrorHeart {
    private static final String TAG = "MirrorHeart";
    int index;
    int mWidth;
    int mHeight;
    /**
     * Report interval in ms, default 60000; it is passed to SinkDataReport in seconds.
     */
    long mSpaceTime = 60 * 1000;
    int mLagCount = 0;
    private long mLastReportLagTime;
    private static final int REPORT_LAG_MAX_COUNT = 100;
    private static final int REPORT_LAG_INTERVAL = 20 * 60 * 1000;
    OutParameters mPlayInfo;
    BandWidth mBandWidth;
    private boolean mIsStart = false;

    LBHandler mHandler = new LBHandler(Looper.getMainLooper(), TAG);
    private Runnable mTimeRunnable = new Runnable() {
        @Override
        public void run() {
            SinkDataReport.getInstance().onMirrorAliveReport(mPlayInfo, mBandWidth, mLagCount, mWidth, mHeight, index++, 0, mSpaceTime / 1000);
            mHandler.postDelayed(mTimeRunnable, mSpaceTime);
        }
    };

    public void setResolution(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void startReport(OutParameters playInfo, BandWidth bandWidth) {
        // Stops the previous cycle first, which also sends that cycle's final report if one was
        // started.
        closeReport();
        mBandWidth = bandWidth;
        mPlayInfo = playInfo;
        mLagCount = 0;
        mLastReportLagTime = 0;
        if (BuUtils.isCloudMirror(playInfo)) {
            if (SDKConfig.isCloudMirrorHeartEnable()) {
                int interval = SDKConfig.getCloudMirrorHeartInterval();
                SinkLog.i(TAG, "startReport " + interval);
                start(interval);
            }
        } else {
            if (SDKConfig.isMirrorHeartEnable()) {
                int interval = SDKConfig.getMirrorHeartInterval();
                SinkLog.i(TAG, "startReport " + interval);
                start(interval);
            }
        }
    }

    private void start(int heartInterval) {
        if (heartInterval > 0) {
            mIsStart = true;
            // Seconds become ms with a 10-second floor: 5 gives 10000 ms and 30 gives 30000 ms. A
            // zero or negative interval schedules nothing.
            mSpaceTime = Math.max(10 * 1000, heartInterval * 1000);
            mHandler.postDelayed(mTimeRunnable, mSpaceTime);
        } else {
            SinkLog.w(TAG, "startReport heartInterval invalid");
        }
    }

    public void closeReport() {
        mHandler.removeCallbacks(mTimeRunnable);
        if (mIsStart) SinkDataReport.getInstance().onMirrorAliveReport(mPlayInfo, mBandWidth, mLagCount, mWidth, mHeight, index++, 0, mSpaceTime / 1000);
    }

    public void addLagCount() {
        mLagCount++;
    }

    /**
     * Returns true at most once per 20 minutes and only after at least 100 lags; a true result
     * resets the count and records the time. Since startReport zeroes mLastReportLagTime, the time
     * condition passes on the first check after a start.
     */
    public boolean isReportLag() {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - mLastReportLagTime > REPORT_LAG_INTERVAL && mLagCount >= REPORT_LAG_MAX_COUNT) {
            mLagCount = 0;
            mLastReportLagTime = currentTimeMillis;
            return true;
        }
        return false;
    }

    public int getLagCount() {
        return mLagCount;
    }

    public int addIndex() {
        return index++;
    }

    public long getSpaceTime() {
        return mSpaceTime / 1000;
    }
}
