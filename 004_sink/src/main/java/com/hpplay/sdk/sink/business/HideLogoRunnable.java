/*
 * Hides the given logo view when run, keeping its layout space (INVISIBLE, not GONE); a null view
 * makes the run do nothing.
 */
package com.hpplay.sdk.sink.business;

import android.view.View;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class HideLogoRunnable implements Runnable {

    final PlayController controller;

    final View logoView;

    HideLogoRunnable(PlayController controller, View logoView) {
        this.controller = controller;
        this.logoView = logoView;
    }

    @Override
    public void run() {
        if (logoView != null) {
            logoView.setVisibility(View.INVISIBLE);
            SinkLog.i("PlayController", "delayHideWaterLogo");
        }
    }
}
