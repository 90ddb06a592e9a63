/*
 * Handles the user's choice on the countdown prompt: it cancels the controller's timers, sends the
 * option to PreemptProcessor through sendChoice, and closes the prompt with reason -1, which
 * reports no dismiss event and, because sendChoice cleared needReport, sends no second option. It
 * then reports a dialog event and a cast-type event, with separate dialog event codes for
 * harassType 100 and for every other type. Options 1 and 3 report cast type "02", option 2 reports
 * "06", and any other option reports "03".
 */
package com.hpplay.sdk.sink.business.controller;

import com.hpplay.sdk.sink.business.view.ConnectChooseListener;
import com.hpplay.sdk.sink.cloud.CloudDataReporter;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class HarassChoiceListener implements ConnectChooseListener {
    final HarassController controller;

    HarassChoiceListener(HarassController controller) {
        this.controller = controller;
    }

    @Override
    public void onChoose(int option) {
        SinkLog.i("PT_HarassController", "init setOnChooseListener option: " + option);
        controller.cancelCallbacks();
        controller.sendChoice(option);
        controller.dismiss(-1);
        if (controller.harassType == 100) {
            if (option == 1
                    || option == 3) {
                CloudDataReporter.getInstance().reportDialogEvent("019");
                CloudDataReporter.getInstance().reportCastTypeEvent("02", controller.outParameters);
            } else if (option == 2) {
                CloudDataReporter.getInstance().reportDialogEvent("021");
                CloudDataReporter.getInstance().reportCastTypeEvent("06", controller.outParameters);
            } else {
                CloudDataReporter.getInstance().reportDialogEvent("020");
                CloudDataReporter.getInstance().reportCastTypeEvent("03", controller.outParameters);
            }
        } else {
            if (option == 1) {
                CloudDataReporter.getInstance().reportDialogEvent("023");
                CloudDataReporter.getInstance().reportCastTypeEvent("02", controller.outParameters);
            } else if (option == 3) {
                CloudDataReporter.getInstance().reportDialogEvent("022");
                CloudDataReporter.getInstance().reportCastTypeEvent("02", controller.outParameters);
            } else if (option == 2) {
                CloudDataReporter.getInstance().reportDialogEvent("025");
                CloudDataReporter.getInstance().reportCastTypeEvent("06", controller.outParameters);
            } else {
                CloudDataReporter.getInstance().reportDialogEvent("024");
                CloudDataReporter.getInstance().reportCastTypeEvent("03", controller.outParameters);
            }
        }
    }
}
