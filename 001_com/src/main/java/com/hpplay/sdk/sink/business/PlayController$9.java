package com.hpplay.sdk.sink.business;

/**
 * Prepares the danmaku view on a later run; it is skipped if the danmaku controller is null by
 * then.
 */
class PlayController$9 implements Runnable {

    final PlayController this$0;

    PlayController$9(PlayController playcontroller) {
        super();
        this.this$0 = playcontroller;
    }

    @Override
    public void run() {
        if (this$0.mDanmakuController != null) {
            this$0.mDanmakuController.prepareDanmakuView();
        }
    }
}
