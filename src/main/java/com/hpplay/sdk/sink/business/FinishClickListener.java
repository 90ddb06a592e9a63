/*
 * Click handler that closes the controller's activity.
 */
package com.hpplay.sdk.sink.business;

import android.view.View;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class FinishClickListener implements View.OnClickListener {
    final PlayController playController;

    FinishClickListener(PlayController controller) {
        this.playController = controller;
    }

    public void onClick(View view) {
        SinkLog.i("PlayController", "showFinishClickView,onClick end");
        // With no activity attached, a click only logs.
        if (this.playController.mActivity != null) {
            this.playController.mActivity.finish();
        }
    }
}
