/*
 * Animator listener that logs the start, end and cancel of a pause-ad animation. Each log line
 * shows whether the animation belongs to a release.
 */
package com.hpplay.sdk.sink.business;

import android.animation.Animator;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PauseAnimatorListener implements Animator.AnimatorListener {
    /**
     * This flag is used only in log text; no callback changes its behaviour based on it.
     */
    final boolean isReleasePauseAD;
    final PlayController playController;

    PauseAnimatorListener(PlayController controller, boolean isReleasePauseAD) {
        this.playController = controller;
        this.isReleasePauseAD = isReleasePauseAD;
    }

    public void onAnimationStart(Animator animator) {
        SinkLog.online("PlayController", "onAnimationStart isReleasePauseAD:" + this.isReleasePauseAD);
    }

    public void onAnimationEnd(Animator animator) {
        SinkLog.online("PlayController", "onAnimationEnd isReleasePauseAD:" + this.isReleasePauseAD);
    }

    public void onAnimationCancel(Animator animator) {
        SinkLog.online("PlayController", "onAnimationCancel isReleasePauseAD:" + this.isReleasePauseAD);
    }

    /**
     * Repeat events are ignored and not logged.
     */
    public void onAnimationRepeat(Animator animator) {
    }
}
