/*
 * Countdown tick for HarassController: each run decrements the counter and either shows the new
 * value and reschedules itself one second later, or dismisses with reason 5 on reaching 0.
 * Starting from 15 it shows 14 down to 1; nothing happens once countdownView is null.
 */
package com.hpplay.sdk.sink.business.controller;

class HarassCountdownTask implements Runnable {
    final HarassController controller;

    HarassCountdownTask(HarassController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (controller.countdownView != null) {
            controller.countdown--;
            if (controller.countdown == 0) {
                controller.dismiss(5);
            } else {
                controller.countdownView.updateCountdown(controller.countdown);
                controller.handler.postDelayed(this, 1000);
            }
        }
    }
}
