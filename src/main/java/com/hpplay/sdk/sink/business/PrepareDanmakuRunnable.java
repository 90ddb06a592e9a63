/*
 * Prepares the controller's danmaku view when run; if the controller has no danmaku controller at
 * that moment, nothing happens.
 */
package com.hpplay.sdk.sink.business;

class PrepareDanmakuRunnable implements Runnable {

    final PlayController controller;

    PrepareDanmakuRunnable(PlayController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void run() {
        if (controller.mDanmakuController != null) {
            controller.mDanmakuController.prepareDanmakuView();
        }
    }
}
