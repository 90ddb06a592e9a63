/*
 * Runs when the mirror countdown passes zero. It notifies the session's VIP buy control, if one is
 * set, with the task's VIP type, and then finishes the controller.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.api.IAppVipBuyControl;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class DownTimeOverRunnable implements Runnable {
    final DownTimeTask downTimeTask;

    DownTimeOverRunnable(DownTimeTask task) {
        this.downTimeTask = task;
    }

    public void run() {
        SinkLog.i("PlayController", "initMirrorDownTimeView,down time over,end mirror");
        IAppVipBuyControl iAppVipBuyControl = Session.getInstance().mAppVipBuyControl;
        if (iAppVipBuyControl != null) {
            // The finish call below runs whether or not a buy control is registered.
            iAppVipBuyControl.vipBuyCallback(this.downTimeTask.vipType);
        }
        this.downTimeTask.playController.finish();
    }
}
