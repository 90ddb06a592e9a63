/*
 * When run, makes the given watermark view invisible, which unlike GONE keeps its layout space; a
 * null view is ignored.
 */
package com.hpplay.sdk.sink.business;

import android.view.View;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class WaterLogoHider implements Runnable {
    final PlayController owner;
    final View waterLogoView;

    WaterLogoHider(PlayController owner, View view) {
        this.owner = owner;
        this.waterLogoView = view;
    }

    @Override
    public void run() {
        if (waterLogoView != null) {
            waterLogoView.setVisibility(View.INVISIBLE);
            SinkLog.i("PlayController", "delayHideWaterLogo");
        }
    }
}
