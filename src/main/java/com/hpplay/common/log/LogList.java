package com.hpplay.common.log;

import android.os.SystemClock;
import android.util.Log;

import com.hpplay.common.cls.Callback;
import com.hpplay.common.cls.LogBean;

import java.util.ArrayList;

/**
 * The queue of one topic's log entries. It is sent as one batch when it holds maxLine entries or
 * maxSize kilobytes, when the space time has passed since the last send, or when asked to. After a
 * failed send the space time steps along spaceArr (seconds); a success starts it over.
 */
class LogList {
    private static final String TAG = "LogList";
    private final ArrayList<LogBean> mLogs = new ArrayList<>();
    private int mLogSwitch = LogRequest.LOG_OFF;
    private String mTopicId = "";
    private int mMaxLine = 100;
    private long mMaxSize = 100;
    private int mMaxSpace = 60;
    private int[] mSpaceArr;
    private int mSpaceIndex = -1;
    private long mSize;
    private long mLastReportTime = SystemClock.elapsedRealtime();
    private boolean mReporting;

    synchronized void addLog(LogBean bean) {
        mLogs.add(bean);
        mSize += bean.size();
    }

    /** Drops what is queued, e.g. while offline. */
    synchronized void abandon() {
        mLogs.clear();
        mSize = 0;
    }

    synchronized void release() {
        abandon();
        mReporting = false;
        mSpaceIndex = -1;
    }

    private int getSpaceTime() {
        if (mSpaceArr != null && mSpaceIndex >= 0 && mSpaceIndex < mSpaceArr.length) {
            return mSpaceArr[mSpaceIndex];
        }
        return mMaxSpace;
    }

    /**
     * Sends the queue when one of the limits is reached; background (a flush) and force send
     * whatever is queued. Only one batch is in flight at a time.
     */
    void trigReport(boolean background, boolean force) {
        final ArrayList<LogBean> batch;
        final int spaceTime;
        synchronized (this) {
            if (mLogSwitch == LogRequest.LOG_OFF || mLogs.isEmpty() || mReporting) {
                return;
            }
            spaceTime = getSpaceTime();
            boolean due = mLogs.size() >= mMaxLine || mSize >= mMaxSize * 1024
                    || SystemClock.elapsedRealtime() - mLastReportTime >= spaceTime * 1000L;
            if (!due && !background && !force) {
                return;
            }
            batch = new ArrayList<>(mLogs);
            abandon();
            mReporting = true;
            mLastReportTime = SystemClock.elapsedRealtime();
        }
        boolean sent = LogRequest.getInstance().uploadClsLog(batch, spaceTime, mTopicId, new Callback() {
            @Override
            public void onResult(boolean success, String message) {
                synchronized (LogList.this) {
                    mReporting = false;
                    if (success) {
                        mSpaceIndex = -1;
                    } else if (mSpaceArr != null && mSpaceIndex < mSpaceArr.length - 1) {
                        mSpaceIndex++;
                    }
                }
                if (!success) {
                    Log.w(TAG, "upload failed " + message);
                }
            }
        });
        if (!sent) {
            synchronized (this) {
                mReporting = false;
            }
        }
    }

    synchronized void setLogSwitch(int logSwitch) {
        mLogSwitch = logSwitch;
        if (logSwitch == LogRequest.LOG_OFF) {
            abandon();
        }
    }

    synchronized void setTopicId(String topicId) {
        mTopicId = topicId;
    }

    synchronized void setMaxLine(int maxLine) {
        mMaxLine = maxLine;
    }

    /** In kilobytes. */
    synchronized void setMaxSize(long maxSize) {
        mMaxSize = maxSize;
    }

    /** In seconds. */
    synchronized void setMaxSpace(int maxSpace) {
        mMaxSpace = maxSpace;
    }

    synchronized void setSpaceArr(int[] spaceArr) {
        mSpaceArr = spaceArr;
        mSpaceIndex = -1;
    }
}
