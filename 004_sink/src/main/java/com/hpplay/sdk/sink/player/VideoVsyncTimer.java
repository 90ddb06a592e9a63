/*
 * Computes when a decoded video frame should be released so that it lands on a display vsync.
 * adjustReleaseTime keeps an anchor pairing frame time with vsync time. Once six new frames have
 * followed the anchor it smooths frame times, and it falls back to raw times and a fresh anchor
 * when drift passes 20 ms. When the refresh period is known and the shared VsyncSampler has a
 * sample, the result is snapped to the nearest vsync and moved earlier by 80% of a period. enable
 * attaches the observer and reads the period, and disable detaches them.
 */
package com.hpplay.sdk.sink.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

public final class VideoVsyncTimer {
    public static final long NANOS_PER_SECOND = 1000000000;
    public static final int SAMPLE_HISTORY_LIMIT = 16;
    public static final int SDK_VERSION = Build.VERSION.SDK_INT;
    static long sLastUpdateNs = 0;
    /**
     * Static, so the listener set through the last instance applies to every instance, and disable
     * on any instance clears it.
     */
    static VsyncListener sListener = null;
    public static Handler sMainHandler = new Handler();
    private static long sLastSampleNs = 0;
    private static final long MIN_SAMPLE_INTERVAL = 5;
    /**
     * 20 ms is the largest allowed difference between elapsed vsync time and elapsed frame time
     * before smoothing restarts.
     */
    private static final long MAX_JITTER_NS = 20 * 1000 * 1000;
    /**
     * The release is moved this percentage of a refresh period ahead of the snapped vsync.
     */
    private static final long VSYNC_MARGIN_PERCENT = 80;
    /**
     * Number of new frames after the anchor needed before smoothed times are used.
     */
    private static final int MIN_STABLE_SAMPLES = 6;

    private static final String TAG = "VideoVsyncTimer";

    private static boolean sInitialized = false;

    private static long sStartTimeUs = System.nanoTime() / 1000;
    private static long sLastTimeUs = 0;
    private static long sBaseTimeUs = System.nanoTime() / 1000;

    private static long sFrameCountTotal = 0;

    public static Handler sUpdateHandler = new VsyncUpdateHandler(Looper.getMainLooper());

    public static Runnable sFrameCallback = new VsyncFrameRunnable();

    /**
     * Both stay TIME_UNSET until updateRefreshRate reads the display, and while unset no vsync
     * snapping happens.
     */
    private long periodNs;
    private long marginNs;

    private final WindowManager windowManager;
    private final VsyncDisplayListener displayListener;
    private final VsyncSampler vsyncObserver;

    private long prevSmoothedNs;

    private long smoothedNs;

    private boolean estimating;

    private long lastVsyncNs;

    /**
     * anchorTimeNs and lastVsyncNs pair the frame time and vsync time at which the current
     * estimate began. lastFrameId holds the last ptsUs seen, so a repeated frame does not add to
     * sampleCount.
     */
    private long anchorTimeNs;
    private long lastFrameId;
    private long sampleCount;


    public static final long TIME_UNSET = -9223372036854775807L;


    private long lastDisplayNs = 0;

    public VideoVsyncTimer() {
        this(null);
    }

    /**
     * Without a context there is no window manager, so enable and disable leave the display alone
     * and adjustReleaseTime only smooths timestamps.
     */
    public VideoVsyncTimer(Context context) {
        WindowManager windowManager = null;
        if (context != null) {
            context = context.getApplicationContext();
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        this.windowManager = windowManager;
        if (windowManager != null) {
            // DisplayManager needs API 17, so older systems get no display listener.
            this.displayListener = SDK_VERSION >= 17 ? createDisplayListener(context) : null;
            this.vsyncObserver = VsyncSampler.getInstance();
        } else {
            this.displayListener = null;
            this.vsyncObserver = null;
        }
        this.periodNs = -9223372036854775807L;
        this.marginNs = -9223372036854775807L;
    }


    public void setListener(VsyncListener vsyncListener) {
        sListener = vsyncListener;
    }


    public void enable() {
        // Clearing estimating makes the next frame start a new anchor.
        this.estimating = false;
        if (this.windowManager != null) {
            this.vsyncObserver.addObserver();
            if (this.displayListener != null) {
                this.displayListener.register();
            }
            // Reads the period now so that snapping can apply from the first frame.
            updateRefreshRate();
        }
        Log.i("VideoSync", "+++++++ to call enable++++++++++++++++");
    }


    public void disable() {
        if (this.windowManager != null) {
            if (this.displayListener != null) {
                this.displayListener.unregister();
            }
            this.vsyncObserver.removeObserver();
        }
        sListener = null;
        Log.i("VideoSync", "+++++++ to call disable++++++++++++++++");
    }

    private boolean isJitterExceeded(long ptsNs, long vsyncNs) {
        // Compares how far the vsync clock moved since the anchor with how far the frame time
        // moved. For example, 100 ms of vsyncs against 125 ms of frame time differs by 25 ms,
        // which is over the limit.
        long videoElapsedNs = ptsNs - this.anchorTimeNs;
        return Math.abs((vsyncNs - this.lastVsyncNs) - videoElapsedNs) > MAX_JITTER_NS;
    }

    // Smooths the frame timestamps once enough frames were seen and snaps the release time to the display vsync.
    public long adjustReleaseTime(long ptsUs, long vsyncNs) {
        long ptsNs = ptsUs * 1000;
        long adjustedPtsNs;
        long adjustedReleaseNs;
        if (this.estimating) {

            if (ptsUs != this.lastFrameId) {

                // Only a new timestamp counts as a sample and shifts the previous smoothed time.
                this.sampleCount++;
                this.prevSmoothedNs = this.smoothedNs;
            }
            if (this.sampleCount >= MIN_STABLE_SAMPLES) {

                // Mean frame interval since the anchor. For example, with the anchor at 0, a
                // 33,333,333 ns spacing and sampleCount 6, the frame at 199,999,998 ns gives
                // 33,333,333, which is added to the previous smoothed time.
                long average = (ptsNs - this.anchorTimeNs) / this.sampleCount;
                adjustedPtsNs = this.prevSmoothedNs + average;
                if (isJitterExceeded(adjustedPtsNs, vsyncNs)) {
                    this.estimating = false;
                    adjustedReleaseNs = vsyncNs;
                    adjustedPtsNs = ptsNs;
                } else {
                    // The release keeps the same offset from the anchor vsync as the smoothed
                    // frame time has from the anchor time.
                    adjustedReleaseNs = this.lastVsyncNs + adjustedPtsNs - this.anchorTimeNs;
                }
            } else {
                if (isJitterExceeded(ptsNs, vsyncNs)) {
                    this.estimating = false;
                }
                adjustedReleaseNs = vsyncNs;
                adjustedPtsNs = ptsNs;
            }
        } else {
            adjustedReleaseNs = vsyncNs;
            adjustedPtsNs = ptsNs;
        }

        // Runs on the first frame and after any jitter reset, moving the anchor to the current
        // frame and vsync.
        if (!this.estimating) {
            this.anchorTimeNs = ptsNs;
            this.lastVsyncNs = vsyncNs;
            this.sampleCount = 0L;
            this.estimating = true;
        }
        this.lastFrameId = ptsUs;
        this.smoothedNs = adjustedPtsNs;


        if (this.vsyncObserver != null && this.periodNs != -9223372036854775807L) {
            long sampledVsyncTimeNs = this.vsyncObserver.sampledVsyncTimeNs;
            if (sampledVsyncTimeNs != -9223372036854775807L) {

                // Snaps to the nearest point on the sampled vsync grid, then subtracts the margin;
                // at 60 Hz the release is 13,333,332 ns early.
                adjustedReleaseNs = alignToVsync(adjustedReleaseNs, sampledVsyncTimeNs, this.periodNs) - this.marginNs;
            }
        }

        return adjustedReleaseNs;
    }


    @TargetApi(17)
    private VsyncDisplayListener createDisplayListener(Context context) {
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        return displayManager == null ? null : new VsyncDisplayListener(this, displayManager);
    }


    final void updateRefreshRate() {
        Display defaultDisplay = this.windowManager.getDefaultDisplay();
        if (defaultDisplay == null) {
            return;
        }
        double defaultDisplayRefreshRate = defaultDisplay.getRefreshRate();
        Log.i("VideoSync", "the defaultDisplayRefreshRate is " + defaultDisplayRefreshRate);
        // A 60 Hz display gives periodNs 16,666,666 and marginNs 13,333,332.
        long refreshPeriodNs = (long) (1.0E9d / defaultDisplayRefreshRate);
        this.periodNs = refreshPeriodNs;
        this.marginNs = (refreshPeriodNs * VSYNC_MARGIN_PERCENT) / 100;
    }


    // Returns whichever vsync next to the release time is closer, the earlier one on a tie.
    private static long alignToVsync(long releaseTimeNs, long vsyncTimeNs, long vsyncDurationNs) {
        // The division truncates toward zero. With vsync 1000, period 100 and release 1230, the
        // grid point is 1200 and 1200 is returned. Release 1180 gives neighbours 1100 and 1200 and
        // returns 1200. Release 950 gives 900 and 1000, a tie that returns 900.
        long snappedTimeNs = vsyncTimeNs + (releaseTimeNs - vsyncTimeNs) / vsyncDurationNs * vsyncDurationNs;
        long earlierVsyncTimeNs;
        long laterVsyncTimeNs;
        if (releaseTimeNs <= snappedTimeNs) {
            earlierVsyncTimeNs = snappedTimeNs - vsyncDurationNs;
            laterVsyncTimeNs = snappedTimeNs;
        } else {
            laterVsyncTimeNs = snappedTimeNs + vsyncDurationNs;
            earlierVsyncTimeNs = snappedTimeNs;
        }
        return laterVsyncTimeNs - releaseTimeNs >= releaseTimeNs - earlierVsyncTimeNs ? earlierVsyncTimeNs : laterVsyncTimeNs;
    }
}
