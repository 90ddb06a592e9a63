/*
 * Starts the player when run; TelecontrolProcessor posts it to the main looper for message type 4.
 */
package com.hpplay.sdk.sink.telecontrol;

import com.hpplay.sdk.sink.middleware.playercontrol.PlayerActiveControl;

class PlayTask implements Runnable {
    final TelecontrolProcessor processor;
    final PlayerActiveControl control;

    PlayTask(TelecontrolProcessor processor, PlayerActiveControl control) {
        this.processor = processor;
        this.control = control;
    }

    @Override
    public void run() {
        control.start();
    }
}
