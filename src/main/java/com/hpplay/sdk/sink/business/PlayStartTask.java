/*
 * Fills in the controller's play info for its activity, then hands it to the music play controller
 * if one exists.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.util.PlayInfoCompleter;

class PlayStartTask implements Runnable {
    final PlayController owner;

    PlayStartTask(PlayController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        PlayInfoCompleter.complete(owner.activity, owner.playInfo);
        if (null != owner.musicPlayController) {
            owner.musicPlayController.play(owner.playInfo);
        }
    }
}
