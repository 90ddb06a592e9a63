/*
 * Seeks the player to a position that TelecontrolProcessor has parsed and checked to be
 * non-negative before posting this task to the main looper.
 */
package com.hpplay.sdk.sink.telecontrol;

import com.hpplay.sdk.sink.middleware.playercontrol.PlayerActiveControl;

class SeekTask implements Runnable {
    final TelecontrolProcessor processor;
    final PlayerActiveControl control;
    final int position;

    SeekTask(TelecontrolProcessor processor, PlayerActiveControl control, int position) {
        this.processor = processor;
        this.control = control;
        this.position = position;
    }

    @Override
    public void run() {
        control.seekTo(position);
    }
}
