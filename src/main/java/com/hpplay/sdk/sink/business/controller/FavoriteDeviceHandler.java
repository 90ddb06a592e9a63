/*
 * Runs a once-per-second countdown for the controller: each message 1 decrements countdown. A
 * value still at 0 or above is shown and the next tick queued 1000 ms later on timerHandler; below
 * zero, the choice is submitted as false.
 */
package com.hpplay.sdk.sink.business.controller;

import android.os.Looper;
import android.os.Message;

import com.hpplay.sdk.sink.util.LBHandler;

class FavoriteDeviceHandler extends LBHandler {
    final FavoriteDeviceController controller;

    FavoriteDeviceHandler(FavoriteDeviceController favoriteDeviceController, Looper looper, String name) {
        super(looper, name);
        controller = favoriteDeviceController;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            controller.countdown--;
            // Starting from 2, ticks show 1 and 0, and the third tick submits false.
            if (controller.countdown < 0) {
                controller.submitChoice(false);
            } else {
                controller.updateCountdown(controller.countdown);
                controller.timerHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    }
}
