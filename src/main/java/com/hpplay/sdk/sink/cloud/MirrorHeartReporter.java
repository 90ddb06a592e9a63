/*
 * Sends periodic "mirror alive" reports while a mirror session runs, on a main-looper handler.
 * start stores the session parameters and stats collector, resets the report count and schedules
 * MirrorHeartTask when the switch for the protocol is on. The task reads this object's fields and
 * reposts itself each interval. stop sends one final report for protocol 103 and cancels the
 * pending heartbeat.
 */
package com.hpplay.sdk.sink.cloud;

import android.os.Handler;
import android.os.Looper;

import com.hpplay.sdk.sink.mirror.youme.YoumeEntrance;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.bandwidth.PlayStatsCollector;

public class MirrorHeartReporter {
    private String TAG = "MirrorHeart";
    PlayStatsCollector callback;
    OutParameters params;
    int reportCount = 0;
    int videoWidth;
    int videoHeight;
    int reportSeq;
    /**
     * The interval is in milliseconds and is replaced by scheduleHeart. The task reads it on every
     * repost.
     */
    long heartInterval = 60000;
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single runnable instance, so removeCallbacks in stop cancels exactly what scheduleHeart
     * and the task posted.
     */
    private Runnable heartRunnable = new MirrorHeartTask(this);

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public void start(OutParameters params, PlayStatsCollector callback) {
        // Stopping first cancels any earlier heartbeat and flushes its final report before the
        // parameters are replaced. On the first start params is null, so no report is sent.
        stop();
        this.callback = callback;
        this.params = params;
        // Only the count resets per session, while reportSeq keeps increasing across sessions.
        reportCount = 0;
        SessionManager sessionManager = SessionManager.getInstance();
        // Protocol 103 uses the Yim switches, and every other protocol uses the generic mirror
        // switches.
        if (params.protocol == 103) {
            if (SwitchManager.getInstance().isYimHeartEnabled()) {
                int heartInterval = SwitchManager.getInstance().getYimHeartInterval();
                SinkLog.i(TAG, "startReport " + heartInterval);
                scheduleHeart(heartInterval);
            }
        } else {
            if (SwitchManager.getInstance().isMirrorHeartEnabled()) {
                int heartInterval = SwitchManager.getInstance().getMirrorHeartInterval();
                SinkLog.i(TAG, "startReport " + heartInterval);
                scheduleHeart(heartInterval);
            }
        }

    }

    private void scheduleHeart(int heartInterval) {
        if (heartInterval > 0) {
            // Seconds become milliseconds with a floor of 10 s, so 5 gives 10000 ms and 30 gives
            // 30000 ms. Zero or negative values schedule nothing.
            this.heartInterval = Math.max(10000, heartInterval * 1000);
            handler.postDelayed(heartRunnable, this.heartInterval);
        } else {
            SinkLog.w(TAG, "startReport heartInterval invalid");
        }
    }

    private void sendReport() {
        // Only protocol 103 sessions get the final report, which uses the engine's current room
        // id.
        if (params != null && params.protocol == 103) {
            String roomId = YoumeEntrance.getInstance().getRoomID();
            CloudDataReporter.getInstance().reportYimMirrorAlive(params,
                    callback, reportCount, videoWidth, videoHeight, reportSeq++, roomId, 0);
        }
    }

    public void stop() {
        sendReport();
        handler.removeCallbacks(heartRunnable);
    }

    public void increaseReportCount() {
        reportCount++;
    }

    /**
     * Shares the post-incremented counter with the heartbeat reports, so sequence numbers stay
     * unique across both.
     */
    public int nextReportSeq() {
        return reportSeq++;
    }
}
