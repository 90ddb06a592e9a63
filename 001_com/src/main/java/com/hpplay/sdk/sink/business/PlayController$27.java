package com.hpplay.sdk.sink.business;

/**
 * Posted task that resumes the video view on the controller.
 */
class PlayController$27 implements Runnable {
    final PlayController this$0;

    PlayController$27(PlayController playController) {
        this.this$0 = playController;
    }

    @Override
    public void run() {
        this.this$0.resumeVideoView();
    }
}
