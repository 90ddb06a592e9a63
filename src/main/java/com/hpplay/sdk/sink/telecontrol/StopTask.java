/*
 * Runnable that, when executed, calls stop on the PlayerActiveControl given at construction.
 */
package com.hpplay.sdk.sink.telecontrol;

import com.hpplay.sdk.sink.middleware.playercontrol.PlayerActiveControl;

class StopTask implements Runnable {
    final TelecontrolProcessor processor;
    final PlayerActiveControl control;

    StopTask(TelecontrolProcessor processor, PlayerActiveControl control) {
        this.processor = processor;
        this.control = control;
    }

    @Override
    public void run() {
        control.stop();
    }
}
