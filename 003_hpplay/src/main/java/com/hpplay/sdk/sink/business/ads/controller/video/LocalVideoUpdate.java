/*
 * Drives the countdown for an ad played from a cached local file. onVideoPrepared settles the
 * duration, preferring the player's value and falling back to the server's, then posts
 * LocalUpdateRunnable, which is given this instance, to run on the main thread. Resume and pause
 * do nothing here, and release cancels the runnable and drops the handler so no later post
 * happens.
 */
package com.hpplay.sdk.sink.business.ads.controller.video;

import android.content.Context;
import android.os.Looper;

import com.hpplay.sdk.sink.business.ads.data.ADInfo;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.LBHandler;

/**
 * 非合拍本地片源的时长同步
 */
public class LocalVideoUpdate implements VideoUpdate {

    private final String tag = "AD_LocalVideoUpdate";
    private final int updateInterval = 1000;
    VideoADController controller;
    AbsPlayerView playerView;
    int duration;
    int preparedDuration;
    LBHandler handler = new LBHandler(Looper.getMainLooper(), "AD_LocalVideoUpdate");
    private Runnable updateRunnable = new LocalUpdateRunnable(this);

    public LocalVideoUpdate(Context context) {
    }

    @Override
    public void setController(VideoADController mAdController) {
        controller = mAdController;
    }

    @Override
    public void onVideoPrepared(AbsPlayerView player, ADInfo effectiveBean) {
        playerView = player;
        duration = 0;
        // A getDuration that throws is treated like an unknown duration of 0.
        try {
            duration = playerView.getDuration();
            SinkLog.i(tag, "onVideoPrepared use player duration");
        } catch (Exception e) {
            SinkLog.w(tag, e);
            duration = 0;
        }
        // Any value of 0 or below, such as -1 from the player, switches to effectiveBean.duration.
        if (duration <= 0) {
            duration = effectiveBean.duration;
            SinkLog.i(tag, "onVideoPrepared use server duration");
        }
        preparedDuration = duration;
        SinkLog.i(tag, "onVideoPrepared duration: " + duration);
        if (handler != null) {
            handler.post(updateRunnable);
        }
    }

    @Override
    public void onVideoResume(AbsPlayerView player, ADInfo mADBeans) {
    }

    @Override
    public void onVideoPause(AbsPlayerView player, ADInfo mADBeans) {
    }


    @Override
    public void release() {
        if (handler != null) {
            // A null token removes every pending runnable and message on this handler.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
