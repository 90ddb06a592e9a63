package com.hpplay.sdk.sink.business;

import android.animation.Animator;
import android.view.View;

import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Listener for a view resize animation that applies the target width and height only once the
 * animation ends.
 */
class PlayController$26 implements Animator.AnimatorListener {
    final PlayController this$0;
    final /* synthetic */ int val$endHeight;
    final /* synthetic */ int val$endWidth;
    final /* synthetic */ View val$view;

    PlayController$26(PlayController playController, View view, int endWidth, int endHeight) {
        this.this$0 = playController;
        this.val$view = view;
        this.val$endWidth = endWidth;
        this.val$endHeight = endHeight;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        SinkLog.online("PlayController", "onAnimationEnd " + this.val$view);
        // Only an AbsPlayerView gets the black background and the final size; for any other view,
        // or null, the end of the animation is just logged.
        if (this.val$view != null && (this.val$view instanceof AbsPlayerView)) {
            SinkLog.online("PlayController", "onAnimationEnd setBackgroundColor");
            this.val$view.setBackgroundColor(-16777216);
            // Resets the shared static counter before setVideoView, so the final sizing starts
            // counting from zero.
            PlayController.mSetCount = 0;
            this.this$0.setVideoView(this.val$view, this.val$endWidth, this.val$endHeight);
        }
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }
}
