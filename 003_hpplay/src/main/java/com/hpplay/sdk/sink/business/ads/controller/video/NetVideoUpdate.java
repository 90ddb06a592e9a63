/*
 * Syncs the countdown for an ad streamed from its URL. setController arms a 3-second load timeout;
 * onVideoPrepared cancels it, picks the duration from the player or else from the ad data, starts
 * the update runnable and, when maxPlayTime is positive, arms a cap of that many seconds. Pause
 * cancels the cap and the updates, resume re-arms both, and release clears everything pending on
 * the shared main-thread handler.
 */
package com.hpplay.sdk.sink.business.ads.controller.video;

import android.content.Context;
import android.os.Looper;

import com.hpplay.sdk.sink.business.ads.data.ADInfo;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.LBHandler;

/**
 * 直接使用云端地址的时长同步
 */
public class NetVideoUpdate implements VideoUpdate {

    private final String tag = "AD_NetVideoUpdate";
    private Context context;
    private final int updateInterval = 1000;
    private final int loadTimeout = 3 * 1000;
    private Runnable updateRunnable;
    private Runnable timeoutRunnable;
    private Runnable maxPlayRunnable;
    LBHandler handler = new LBHandler(Looper.getMainLooper(), "AD_NetVideoUpdate");
    VideoADController controller;
    AbsPlayerView playerView;
    int duration;
    int maxPlayTime;
    /**
     * Records whether duration came from the player (true) or from effectiveBean.duration (false).
     */
    boolean durationFromPlayer = false;

    public NetVideoUpdate(Context context1) {
        updateRunnable = new NetUpdateRunnable(this);
        timeoutRunnable = new NetTimeoutRunnable(this);
        maxPlayRunnable = new NetMaxPlayRunnable(this);
        context = context1;
    }

    @Override
    public void setController(VideoADController mAdController) {
        if (handler == null) {
            return;
        }
        controller = mAdController;
        SinkLog.i(tag, "onVideoStartLoad");
        // If onVideoPrepared has not run within loadTimeout (3000 ms), NetTimeoutRunnable runs.
        handler.postDelayed(timeoutRunnable, loadTimeout);
    }

    @Override
    public void onVideoPrepared(AbsPlayerView player, ADInfo effectiveBean) {
        playerView = player;
        duration = 0;
        try {
            duration = playerView.getDuration();
            // Set before the value is checked; the fallback below clears it again when the player
            // reports 0 or less.
            durationFromPlayer = true;
            SinkLog.i(tag, "onVideoPrepared use player duration");
        } catch (Exception e) {
            SinkLog.w(tag, e);
            duration = 0;
        }
        if (duration <= 0) {
            durationFromPlayer = false;
            duration = effectiveBean.duration;
            SinkLog.i(tag, "onVideoPrepared use server duration");
        }
        SinkLog.i(tag, "onVideoPrepared duration: " + duration);
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
            handler.post(updateRunnable);
            if (effectiveBean.maxPlayTime > 0) {
                SinkLog.i(tag, "onVideoPrepared maxPlayTime: " + effectiveBean.maxPlayTime);
                // Removing first keeps at most one cap pending; a maxPlayTime of 15 posts it 15000
                // ms later.
                handler.removeCallbacks(maxPlayRunnable);
                handler.postDelayed(maxPlayRunnable, effectiveBean.maxPlayTime * 1000);
            }
        }
    }


    @Override
    public void onVideoResume(AbsPlayerView player, ADInfo mADBeans) {
        // The cap restarts with the full maxPlayTime on each resume rather than the time left, and
        // is posted only when maxPlayTime is positive.
        handler.removeCallbacks(maxPlayRunnable);
        if (mADBeans.maxPlayTime > 0) {
            handler.postDelayed(maxPlayRunnable, mADBeans.maxPlayTime * 1000);
        }
        // Removing before posting keeps a single update loop running after repeated resumes.
        handler.removeCallbacks(updateRunnable);
        handler.post(updateRunnable);
    }

    @Override
    public void onVideoPause(AbsPlayerView player, ADInfo mADBeans) {
        handler.removeCallbacks(maxPlayRunnable);
        handler.removeCallbacks(updateRunnable);
    }


    @Override
    public void release() {
        if (handler == null) {
            SinkLog.i(tag, "releaseController ignore,already released");
            return;
        }
        SinkLog.i(tag, "releaseController");
        handler.removeCallbacksAndMessages(null);
        // The handler itself stays non-null, so a second release clears it again instead of taking
        // the ignore branch.
        updateRunnable = null;
        timeoutRunnable = null;
        maxPlayRunnable = null;
    }

}
