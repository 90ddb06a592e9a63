/*
 * Reacts to the ad player becoming ready. It shows the overlay, notifies start, records the start
 * time, updates the video view with the effective bean, starts playback and then dismisses a cover
 * through UISession.
 */
package com.hpplay.sdk.sink.business.ads.controller.video;

import android.view.View;

import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PreparedListener implements IPlayer.OnPreparedListener {
    final VideoADController controller;

    PreparedListener(VideoADController controller) {
        this.controller = controller;
    }

    @Override
    public void onPrepared(IPlayer iPlayer) {
        SinkLog.i(controller.tag, "onPrepared");
        controller.overlayLayout.setVisibility(View.VISIBLE);
        controller.notifyStart();
        // The start time is taken in wall-clock milliseconds just before iPlayer.start().
        controller.startTimeMillis = System.currentTimeMillis();
        controller.videoUpdate.update(controller.playerView, controller.effectiveBean);
        iPlayer.start();
        UISession.getInstance().dismissMiCover(controller.context);
    }
}
