/*
 * Sends periodic mirror-alive reports during a mirror session. start stops any earlier run, resets
 * the count, and schedules HeartbeatRunnable on a main-looper handler if the heartbeat switch for
 * the session type (cloud or local) is on. stop removes the pending run and, once a heartbeat has
 * been scheduled, sends one final report. increaseCount and shouldReport form a separate gate that
 * fires at most every 20 minutes and only after 100 counted events.
 */
package com.hpplay.sdk.sink.cloud;

import android.os.Looper;

import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.timer.CastTimer;

public class MirrorHeartbeat {
    private static final String TAG = "MirrorHeart";
    private static final int MIN_REPORT_COUNT = 100;
    private static final int HEARTBEAT_WINDOW_MS = 1200000; // 20 minutes
    CastTimer listener;
    OutParameters outParameters;
    int height;
    int width;
    int reportSeq;
    int reportCount = 0;
    LBHandler handler;
    private long lastReportTime;
    private boolean running = false;
    long intervalMs = 60000L;
    private Runnable heartRunnable = new HeartbeatRunnable(this);

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void start(OutParameters outParameters, CastTimer listener) {
        // Stopping first keeps a single runnable queued and flushes a final report for a previous
        // run.
        stop();
        this.listener = listener;
        this.outParameters = outParameters;
        reportCount = 0;
        lastReportTime = 0L;
        if (SinkUtils.isCloudMirror(outParameters)) {
            if (SdkConfigHandler.isCloudMirrorHeartEnabled()) {
                int interval = SdkConfigHandler.getCloudMirrorHeartInterval();
                SinkLog.i(TAG, "startReport " + interval);
                scheduleHeartbeat(interval);
            }
        } else if (SdkConfigHandler.isLocalMirrorHeartEnabled()) {
            int interval = SdkConfigHandler.getLocalMirrorHeartInterval();
            SinkLog.i(TAG, "startReport " + interval);
            scheduleHeartbeat(interval);
        }
    }

    private void scheduleHeartbeat(int heartInterval) {
        if (heartInterval > 0) {
            running = true;
            // The interval arrives in seconds and has a 10-second floor, so 5 gives 10000 ms and
            // 30 gives 30000 ms.
            intervalMs = Math.max(10000, heartInterval * 1000);
            handler.postDelayed(heartRunnable, intervalMs);
        } else {
            SinkLog.w(TAG, "startReport heartInterval invalid");
        }
    }

    public void stop() {
        handler.removeCallbacks(heartRunnable);
        if (running) {
            CloudDataReport.getInstance().onMirrorAliveReport(outParameters, listener, reportCount, width, height, reportSeq++, 0, intervalMs / 1000L);
        }
    }

    public void increaseCount() {
        reportCount++;
    }

    public boolean shouldReport() {
        long now = System.currentTimeMillis();
        // Both conditions must hold. For example, 150 events 25 minutes after the last true result
        // pass and reset the count to 0, while 150 events after 10 minutes do not.
        if (now - lastReportTime > HEARTBEAT_WINDOW_MS && reportCount >= MIN_REPORT_COUNT) {
            reportCount = 0;
            lastReportTime = now;
            return true;
        }
        return false;
    }

    public int getCount() {
        return reportCount;
    }

    public int nextSeq() {
        return reportSeq++;
    }

    public long getIntervalSec() {
        return intervalMs / 1000L;
    }

    {
        // Runs at construction together with the field initializers, so handler exists before
        // start or stop first uses it.
        handler = new LBHandler(Looper.getMainLooper(), "MirrorHeart");
    }
}
