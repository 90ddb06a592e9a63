/*
 * Forwards danmaku parsed from pass-through messages to the controller's danmaku controller.
 * Property updates and single danmaku items each go to their matching method.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.pass.bean.DanmakuBean;
import com.hpplay.sdk.sink.pass.bean.DanmakuPropertyBean;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class DanmakuReceiveListener implements PassParser.DanmakuListener {
    final PlayController playController;

    DanmakuReceiveListener(PlayController controller) {
        this.playController = controller;
    }

    public void onDamakuPropertyReceive(DanmakuPropertyBean danmakuPropertyBean) {
        SinkLog.i("PlayController", "onDamakuPropertyReceive " + this.playController.mDanmakuController);
        // The danmaku controller may not exist yet. Until it does, received properties are logged
        // and dropped.
        if (this.playController.mDanmakuController != null) {
            this.playController.mDanmakuController.updateProperty(danmakuPropertyBean);
        }
    }

    public void onDanmakuReceive(DanmakuBean danmakuBean) {
        SinkLog.i("PlayController", "onDanmakuReceive mDanmakuController \uff1a " + this.playController.mDanmakuController);
        // The same null check applies here: a danmaku that arrives before the controller exists is
        // dropped, not queued.
        if (this.playController.mDanmakuController != null) {
            this.playController.mDanmakuController.addDanmaku(danmakuBean);
        }
    }
}
