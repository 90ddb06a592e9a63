/*
 * Forwards received danmaku style properties and danmaku items to the controller's current player
 * controller. Both callbacks read that field at call time and drop the bean when it is null, so
 * data arriving before a player controller exists is lost rather than queued.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.pass.DanmakuListener;
import com.hpplay.sdk.sink.pass.bean.DanmakuBean;
import com.hpplay.sdk.sink.pass.bean.DanmakuPropertyBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class DanmakuCallback implements DanmakuListener {

    final PlayController controller;

    DanmakuCallback(PlayController controller) {
        this.controller = controller;
    }

    @Override
    public void onDamakuPropertyReceive(DanmakuPropertyBean bean) {
        SinkLog.i("PlayController", "onDamakuPropertyReceive " + controller.mPlayerController);
        if (controller.mPlayerController != null) {
            controller.mPlayerController.setProperty(bean);
        }
    }

    @Override
    public void onDanmakuReceive(DanmakuBean bean) {
        SinkLog.i("PlayController", "onDanmakuReceive mDanmakuController ： " + controller.mPlayerController);
        if (controller.mPlayerController != null) {
            controller.mPlayerController.addDanmaku(bean);
        }
    }
}
