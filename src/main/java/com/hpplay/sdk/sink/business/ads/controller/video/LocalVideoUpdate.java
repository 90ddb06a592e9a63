/*
 * Drives an ad countdown on the main looper, taking the length from the player or, if the player
 * gives none, from the ad data. onVideoStartLoad must run first to set the controller.
 * onVideoPrepared then starts LocalShowDurationRunnable, which reads and decrements the
 * package-visible fields here. Pause and resume do nothing, because the tick skips decrementing
 * while not playing.
 */
package com.hpplay.sdk.sink.business.ads.controller.video;

import android.content.Context;
import android.os.Looper;

import com.hpplay.sdk.sink.business.ads.bean.EffectiveBean;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.LBHandler;

public class LocalVideoUpdate implements IVideoUpdate {
    private final String TAG = "AD_LocalVideoUpdate";
    private final int TIME_INTERVAL = 1000;
    LBHandler mHandler = new LBHandler(Looper.getMainLooper(), TAG);
    private Runnable mShowDurationRunnable = new LocalShowDurationRunnable(this);
    AbsPlayerView mPlayerView;
    VideoADController mADController;
    /**
     * Remaining milliseconds; starts at mDuration and drops by 1000 per playing tick.
     */
    int mLeftDuration;
    int mDuration;

    public LocalVideoUpdate(Context context) {
    }

    @Override
    public void onVideoStartLoad(VideoADController controller) {
        this.mADController = controller;
    }

    @Override
    public void onVideoPrepared(AbsPlayerView player, EffectiveBean value) {
        this.mPlayerView = player;
        mDuration = 0;
        try {
            mDuration = this.mPlayerView.getDuration();
            SinkLog.i(TAG, "onVideoPrepared use player duration");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            mDuration = 0;
        }
        // A zero, negative or failed player value falls back to durationMill, e.g. player 0 with
        // durationMill 15000 gives a 15 s countdown.
        if (mDuration <= 0) {
            mDuration = value.durationMill;
            SinkLog.i(TAG, "onVideoPrepared use server duration");
        }
        mLeftDuration = mDuration;
        SinkLog.i(TAG, "onVideoPrepared duration: " + mDuration);
        if (mHandler != null) {
            mHandler.post(mShowDurationRunnable);
        }
    }

    @Override
    public void onVideoResume(AbsPlayerView player, EffectiveBean value) {

    }

    @Override
    public void onVideoPause(AbsPlayerView player, EffectiveBean value) {

    }

    @Override
    public void releaseUpdate() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            // Nulling the handler also stops a running tick from reposting itself.
            mHandler = null;
        }
    }
}
