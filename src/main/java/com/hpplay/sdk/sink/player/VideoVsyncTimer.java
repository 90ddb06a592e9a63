/*
 * Turns video frame timestamps into render times that fall on display vsyncs. computeVsyncTime
 * anchors incoming microsecond timestamps to a reference time and smooths them once six distinct
 * frames have arrived. It maps the result onto the reference clock, snaps it to the nearest vsync
 * taken from the shared VsyncSampler, and moves it earlier by a jitter margin. enable registers
 * with the sampler and reads the display refresh rate; disable undoes this and releases the
 * sampler singleton. The static vsyncListener is shared with VsyncSampler, which calls it on each
 * sampled frame.
 */
package com.hpplay.sdk.sink.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.hpplay.sdk.sink.util.SinkLog;

public final class VideoVsyncTimer {
    /**
     * Sentinel for "no value yet", the same value VsyncSampler uses for its sampled time;
     * frameIntervalNs and jitterToleranceNs hold it until updateRefreshRate runs.
     */
    public static final long TIME_UNSET = -9223372036854775807L;
    public static final long NANOS_PER_SECOND = 1000000000L;
    private static final String TAG = "VideoVsyncTimer";
    public static final int SDK_VERSION = Build.VERSION.SDK_INT;
    private static final long SAMPLER_DELAY_MS = 5L;
    private static final long JITTER_THRESHOLD_NS = 20000000L;
    private static final long TOLERANCE_PERCENT = 80L;
    public static final int DEFAULT_FRAME_RATE = 16;
    private static final int MIN_SAMPLES = 6;
    private static long lastSampleNs = 0L;
    private static long lastRefreshNs = 0L;
    /**
     * Static, so setting it from any timer replaces the listener for all timers, and the disable
     * of any timer clears it.
     */
    static VsyncListener vsyncListener = null;
    private final WindowManager windowManager;
    private final DisplayRefreshListener displayListener;
    private final VsyncSampler vsyncSampler;
    private long frameIntervalNs;
    private long jitterToleranceNs;
    private boolean anchored;
    private long anchorTimeNs;
    private long anchorVsyncNs;
    private long anchorSampleNs;
    private long sampleCount;
    private long lastInputTs;
    private long lastOutputNs;

    public VideoVsyncTimer() {
        this(null);
    }

    /**
     * With a null context, the window manager, display listener and sampler all stay null, so
     * enable and disable only reset state and log, and computeVsyncTime never snaps to a vsync.
     */
    public VideoVsyncTimer(Context context) {
        Context applicationContext = null;
        if (context != null) {
            applicationContext = context.getApplicationContext();
            this.windowManager = (WindowManager)applicationContext.getSystemService("window");
        } else {
            this.windowManager = null;
        }

        if (this.windowManager != null) {
            // The display listener requires API 17; below that it stays null and is skipped by
            // enable and disable.
            this.displayListener = SDK_VERSION >= 17 ? this.createDisplayListener(applicationContext) : null;
            this.vsyncSampler = VsyncSampler.getInstance();
        } else {
            this.displayListener = null;
            this.vsyncSampler = null;
        }

        this.frameIntervalNs = TIME_UNSET;
        this.jitterToleranceNs = TIME_UNSET;
    }

    public void setVsyncListener(VsyncListener vsyncListener) {
        VideoVsyncTimer.vsyncListener = vsyncListener;
    }

    public void enable() {
        // Clearing the anchor makes the next computeVsyncTime call start a fresh anchor.
        this.anchored = false;
        if (this.windowManager != null) {
            this.vsyncSampler.addObserver();
            if (this.displayListener != null) {
                this.displayListener.register();
            }

            this.updateRefreshRate();
        }

        SinkLog.i("VideoSync", "+++++++ to call enable++++++++++++++++");
    }

    public void disable() {
        if (this.windowManager != null) {
            if (this.displayListener != null) {
                this.displayListener.unregister();
            }

            // Releasing the sampler singleton removes its handler, so a later enable on this same
            // object posts no add-observer message, while a newly built timer gets a fresh
            // sampler.
            this.vsyncSampler.removeObserver();
            this.vsyncSampler.releaseInstance();
        }

        vsyncListener = null;
        SinkLog.i("VideoSync", "+++++++ to call disable++++++++++++++++");
    }

    /**
     * inputTsUs is the frame timestamp in microseconds; refTimeMs is mixed with nanosecond values,
     * because it becomes anchorSampleNs and is checked against a 20,000,000 threshold. Until
     * smoothing starts, the result is refTimeMs with only vsync snapping applied.
     */
    public long computeVsyncTime(long inputTsUs, long refTimeMs) {
        long inputTsNs = inputTsUs * 1000L;
        long outputNs = inputTsNs;
        long outputTs = refTimeMs;
        long estimatedDuration;
        if (this.anchored) {
            // Repeated calls with the same timestamp do not count as a new frame; a new frame
            // moves the base to the previous call's smoothed output.
            if (inputTsUs != this.lastInputTs) {
                ++this.sampleCount;
                this.anchorVsyncNs = this.lastOutputNs;
            }

            if (this.sampleCount >= (long)MIN_SAMPLES) {
                // Average spacing per frame since the anchor: an anchor at 0 ns and input at
                // 100,000,000 ns after 6 frames gives 16,666,666 ns, which is added to the
                // previous output.
                estimatedDuration = (inputTsNs - this.anchorTimeNs) / this.sampleCount;
                outputNs = this.anchorVsyncNs + estimatedDuration;
                // A smoothed time more than 20 ms away from the reference clock drops the anchor,
                // and the block below re-anchors on this frame.
                if (this.isOffsetOutOfRange(outputNs, refTimeMs)) {
                    this.anchored = false;
                    outputNs = inputTsNs;
                } else {
                    // Carries the smoothed frame time over to the reference clock using the offset
                    // fixed at anchoring.
                    outputTs = this.anchorSampleNs + outputNs - this.anchorTimeNs;
                }
            } else if (this.isOffsetOutOfRange(inputTsNs, refTimeMs)) {
                this.anchored = false;
            }
        }

        // Runs on the first call, after enable, and after any failed range check, anchoring on
        // this frame's input and reference times.
        if (!this.anchored) {
            this.anchorTimeNs = inputTsNs;
            this.anchorSampleNs = refTimeMs;
            this.sampleCount = 0L;
            this.anchored = true;
        }

        this.lastInputTs = inputTsUs;
        this.lastOutputNs = outputNs;
        // Snapping happens only once a refresh rate is known and the sampler holds a vsync sample;
        // the result is one jitter margin earlier than the chosen vsync.
        if (this.vsyncSampler != null && this.frameIntervalNs != TIME_UNSET) {
            estimatedDuration = this.vsyncSampler.sampledVsyncTimeNs;
            if (estimatedDuration != TIME_UNSET) {
                long adjustedReleaseTime = alignToVsync(outputTs, estimatedDuration, this.frameIntervalNs);
                outputTs = adjustedReleaseTime - this.jitterToleranceNs;
            }
        }

        return outputTs;
    }

    @TargetApi(17)
    private DisplayRefreshListener createDisplayListener(Context context) {
        DisplayManager displayManager = (DisplayManager)context.getSystemService("display");
        return displayManager == null ? null : new DisplayRefreshListener(this, displayManager);
    }

    void updateRefreshRate() {
        Display defaultDisplay = this.windowManager.getDefaultDisplay();
        if (defaultDisplay != null) {
            double defaultDisplayRefreshRate = (double) defaultDisplay.getRefreshRate();
            SinkLog.i("VideoSync", "the defaultDisplayRefreshRate is " + defaultDisplayRefreshRate);
            this.frameIntervalNs = (long) (1.0E9D / defaultDisplayRefreshRate);
            // The margin is 80 percent of a frame: at 60 Hz the interval is 16,666,666 ns and the
            // margin 13,333,332 ns.
            this.jitterToleranceNs = this.frameIntervalNs * TOLERANCE_PERCENT / 100L;
        }
    }

    /**
     * Checks whether the reference time lies within 20 ms of where the anchor predicts it for this
     * frame time.
     */
    private boolean isOffsetOutOfRange(long outputNs, long inputTs) {
        long expectedInputTs = this.anchorSampleNs + (outputNs - this.anchorTimeNs);
        return Math.abs(inputTs - expectedInputTs) > JITTER_THRESHOLD_NS;
    }

    // Returns the vsync time closest to nowNs.
    private static long alignToVsync(long nowNs, long sampledVsyncTimeNs, long frameDurationNs) {
        // Example with sample 0, frame 10 and now 23: the count is 2 and snapped is 20; since 23 >
        // 20 the candidates become 20 and 30, and 20 is nearer, so 20 is returned. A tie picks the
        // earlier vsync.
        long vsyncCount = (nowNs - sampledVsyncTimeNs) / frameDurationNs;
        long snappedTimeNs = sampledVsyncTimeNs + frameDurationNs * vsyncCount;
        long vsyncDuration;
        if (nowNs <= snappedTimeNs) {
            vsyncDuration = snappedTimeNs - frameDurationNs;
        } else {
            vsyncDuration = snappedTimeNs;
            snappedTimeNs += frameDurationNs;
        }

        return snappedTimeNs - nowNs < nowNs - vsyncDuration ? snappedTimeNs : vsyncDuration;
    }

    /**
     * Told each sampled vsync time, in nanoseconds.
     */
    public interface VsyncListener {
        void onVsyncMsg(long time);
    }
}
