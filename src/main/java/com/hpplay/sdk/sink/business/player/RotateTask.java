/*
 * Sets the PhotoImageView rotate plan to 0, then asks the UILife activity for landscape
 * orientation, in that order, whenever the task runs.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.pm.ActivityInfo;

import com.hpplay.sdk.sink.business.UILife;

class RotateTask implements Runnable {
    private final PhotoImageView view;

    RotateTask(PhotoImageView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.changeRotatePlan(0);
        UILife.getInstance().getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
}
