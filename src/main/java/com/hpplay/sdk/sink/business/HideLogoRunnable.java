/*
 * Delayed hide of the watermark logo view.
 */
package com.hpplay.sdk.sink.business;

import android.view.View;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class HideLogoRunnable implements Runnable {
    final View logoView;
    final PlayController playController;

    HideLogoRunnable(PlayController controller, View view) {
        this.playController = controller;
        this.logoView = view;
    }

    public void run() {
        View view = this.logoView;
        if (view != null) {
            // 4 is View.INVISIBLE, so the logo keeps its space in the layout instead of being
            // removed.
            view.setVisibility(4);
            SinkLog.i("PlayController", "delayHideWaterLogo");
        }
    }
}
