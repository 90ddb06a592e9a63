package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.pass.DanmakuListener;
import com.hpplay.sdk.sink.pass.bean.DanmakuBean;
import com.hpplay.sdk.sink.pass.bean.DanmakuPropertyBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PlayControllerDanmakuListener implements DanmakuListener {
    final PlayController controller;

    PlayControllerDanmakuListener(PlayController controller) {
        this.controller = controller;
    }

    @Override
    public void onDamakuPropertyReceive(DanmakuPropertyBean b) {
        SinkLog.i("PlayController","onDamakuPropertyReceive " + controller.mediaController);
        // Danmaku arriving while there is no mediaController are dropped.
        if (controller.mediaController != null) {
            controller.mediaController.setDanmakuProperty(b);
        }
    }

    @Override
    public void onDanmakuReceive(DanmakuBean b) {
        SinkLog.i("PlayController","onDanmakuReceive mDanmakuController ： " + controller.mediaController);
        if (controller.mediaController != null) {
            controller.mediaController.addDanmaku(b);
        }
    }
}
