/*
 * Animator listener that, once a resize animation ends on a player view, paints the view black and
 * hands it to the controller with its final size. Start, repeat and cancel do nothing.
 */
package com.hpplay.sdk.sink.business;

import android.animation.Animator;
import android.view.View;

import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class ResizeEndAnimatorListener implements Animator.AnimatorListener {
    final PlayController controller;
    final int endHeight;
    final int endWidth;
    final View view;

    ResizeEndAnimatorListener(PlayController controller, View view, int endWidth, int endHeight) {
        this.controller = controller;
        this.view = view;
        this.endWidth = endWidth;
        this.endHeight = endHeight;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        SinkLog.online("PlayController", "onAnimationEnd " + this.view);
        // Only AbsPlayerView instances are handed back; null or any other view leaves the
        // controller untouched.
        if (this.view != null && (this.view instanceof AbsPlayerView)) {
            SinkLog.online("PlayController", "onAnimationEnd setBackgroundColor");
            // -16777216 is the ARGB int for opaque black.
            this.view.setBackgroundColor(-16777216);
            // The shared static mSetCount is cleared before setVideoView runs with the stored end
            // size.
            PlayController.mSetCount = 0;
            this.controller.setVideoView(this.view, this.endWidth, this.endHeight);
        }
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }
}
