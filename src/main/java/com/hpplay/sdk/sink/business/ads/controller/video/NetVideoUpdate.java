/*
 * Times a network-loaded video ad on the main looper with three runnables that share its
 * package-visible fields. onVideoStartLoad stores the controller and arms an 8 s load timeout.
 * onVideoPrepared cancels that timeout, picks the player or ad-data duration, and starts the
 * per-second countdown. If maxPlayTime is set, it also arms a play timeout that ends the ad. Pause
 * cancels the countdown and the play timeout, resume re-arms both, and releaseUpdate clears all
 * posted work.
 */
package com.hpplay.sdk.sink.business.ads.controller.video;

import android.content.Context;
import android.os.Looper;

import com.hpplay.sdk.sink.business.ads.bean.EffectiveBean;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.LBHandler;

public class NetVideoUpdate implements IVideoUpdate {
    private final String TAG = "AD_NetVideoUpdate";
    private final int TIME_INTERVAL = 1000;
    private final int TIMEOUT_LOADING = 8 * 1000;
    private Context mContext;
    /**
     * True when the player gave a positive duration, so the countdown follows the real playback
     * position; NetShowDurationRunnable clears it if reading the position fails.
     */
    boolean useRealDuration = false;
    LBHandler mHandler = new LBHandler(Looper.getMainLooper(), TAG);
    private Runnable mShowDurationRunnable = new NetShowDurationRunnable(this);
    private Runnable mLoadTimeoutRunnable = new NetLoadTimeoutRunnable(this);
    private Runnable mPlayTimeoutRunnable = new NetPlayTimeoutRunnable(this);

    AbsPlayerView mPlayerView;
    VideoADController mADController;
    int mLeftDuration;
    int mDuration;

    public NetVideoUpdate(Context context) {
        mContext = context;
    }


    @Override
    public void onVideoStartLoad(VideoADController controller) {
        // Without a handler nothing can be scheduled, so the controller is not stored either.
        if (mHandler == null) {
            return;
        }
        this.mADController = controller;
        SinkLog.i(TAG, "onVideoStartLoad");
        mHandler.postDelayed(mLoadTimeoutRunnable, TIMEOUT_LOADING);
    }

    @Override
    public void onVideoPrepared(AbsPlayerView player, EffectiveBean value) {
        this.mPlayerView = player;
        mDuration = 0;
        try {
            mDuration = this.mPlayerView.getDuration();
            // Set before the check below, so a non-positive player value turns it back off.
            useRealDuration = true;
            SinkLog.i(TAG, "onVideoPrepared use player duration");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            mDuration = 0;
        }
        if (mDuration <= 0) {
            useRealDuration = false;
            mDuration = value.durationMill;
            SinkLog.i(TAG, "onVideoPrepared use server duration");
        }
        SinkLog.i(TAG, "onVideoPrepared duration: " + mDuration);
        if (mHandler != null) {
            // The load timeout is removed before the countdown starts, so a prepared ad does not
            // report the load error.
            mHandler.removeCallbacks(mLoadTimeoutRunnable);
            mHandler.post(mShowDurationRunnable);
            if (value.maxPlayTime > 0) {
                SinkLog.i(TAG, "onVideoPrepared maxPlayTime: " + value.maxPlayTime);
                mHandler.removeCallbacks(mPlayTimeoutRunnable);
                // maxPlayTime is in seconds, e.g. 30 becomes a 30000 ms delay; the removal above
                // keeps a single timer.
                mHandler.postDelayed(mPlayTimeoutRunnable, value.maxPlayTime * 1000);
            }
        }
    }

    @Override
    public void onVideoResume(AbsPlayerView player, EffectiveBean value) {
        // Re-arming with the full maxPlayTime means playback time before the pause is not
        // deducted.
        mHandler.removeCallbacks(mPlayTimeoutRunnable);
        if (value.maxPlayTime > 0) {
            mHandler.postDelayed(mPlayTimeoutRunnable, value.maxPlayTime * 1000);
        }
        // Removing first keeps a single tick loop even if resume arrives without a pause.
        mHandler.removeCallbacks(mShowDurationRunnable);
        mHandler.post(mShowDurationRunnable);
    }

    @Override
    public void onVideoPause(AbsPlayerView player, EffectiveBean value) {
        mHandler.removeCallbacks(mPlayTimeoutRunnable);
        mHandler.removeCallbacks(mShowDurationRunnable);
    }


    @Override
    public void releaseUpdate() {
        if (mHandler == null) {
            SinkLog.i(TAG, "releaseController ignore,already released");
            return;
        }
        SinkLog.i(TAG, "releaseController");
        // Clears the countdown and both timeouts together, then drops the runnable references.
        mHandler.removeCallbacksAndMessages(null);
        mShowDurationRunnable = null;
        mLoadTimeoutRunnable = null;
        mPlayTimeoutRunnable = null;
    }
}
