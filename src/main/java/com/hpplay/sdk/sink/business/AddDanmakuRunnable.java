/*
 * Wraps one danmaku bean so that running this later, for example from a handler post, passes that
 * bean to the controller's addDanmaku.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.pass.bean.DanmakuBean;

class AddDanmakuRunnable implements Runnable {
    final DanmakuBean bean;
    final PlayController playController;

    AddDanmakuRunnable(PlayController controller, DanmakuBean danmakuBean) {
        this.playController = controller;
        this.bean = danmakuBean;
    }

    public void run() {
        this.playController.addDanmaku(this.bean);
    }
}
