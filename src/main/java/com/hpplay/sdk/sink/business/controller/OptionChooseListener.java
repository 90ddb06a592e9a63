/*
 * Handles the option the user picks in the harass controller's chooser. It releases the
 * controller's pending runnable, sends a connect message carrying the chosen option, and then
 * dismisses with -1.
 */
package com.hpplay.sdk.sink.business.controller;

import com.hpplay.sdk.sink.business.view.ChooseListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class OptionChooseListener implements ChooseListener {
    final HarassController controller;

    OptionChooseListener(HarassController controller) {
        this.controller = controller;
    }

    @Override
    public void onChoose(int option) {
        SinkLog.i("PT_HarassController", "init setOnChooseListener option: " + option);
        controller.releaseRunnable();
        controller.sendConnectMessage(option);
        controller.dismiss(-1);
    }
}
