/*
 * Reports the cast start with the controller's play info and passes the same info to the music
 * controller if one exists; the fields are read when run, not when built.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.util.CastUtil;

class CastStartRunnable implements Runnable {

    final PlayController controller;

    CastStartRunnable(PlayController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        CastUtil.onCastStart(controller.mActivity, controller.mPlayInfo);
        if (controller.mMusicController != null) {
            controller.mMusicController.updatePlayInfo(controller.mPlayInfo);
        }
    }
}
