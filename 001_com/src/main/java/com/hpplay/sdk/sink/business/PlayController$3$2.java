package com.hpplay.sdk.sink.business;

/**
 * Delayed task that hides the logo, posted 5000 ms after prepare.
 */
class PlayController$3$2 implements Runnable {
    final PlayController$3 this$1;

    PlayController$3$2(PlayController$3 playController$3) {
        this.this$1 = playController$3;
    }

    @Override
    public void run() {
        this.this$1.this$0.hideLogo();
    }
}
