/*
 * Runs on the main looper when the processor handles a set-rate request. It parses the first
 * argument as a float, applies it with setRate, and shows a toast with the rate read back or a
 * failure message. Finally it counts down the latch to release the processor thread, which is
 * waiting for up to ten seconds.
 */
package com.hpplay.sdk.sink.telecontrol;

import android.widget.Toast;

import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.middleware.playercontrol.PlayerActiveControl;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;

import java.util.concurrent.CountDownLatch;

class PlayRateTask implements Runnable {
    final TelecontrolProcessor processor;
    final String[] rateArgs;
    final com.hpplay.sdk.sink.middleware.playercontrol.PlayerActiveControl control;
    final java.util.concurrent.CountDownLatch latch;

    PlayRateTask(TelecontrolProcessor processor, String[] rateArgs, PlayerActiveControl control, java.util.concurrent.CountDownLatch latch) {
        this.processor = processor;
        this.rateArgs = rateArgs;
        this.control = control;
        this.latch = latch;
    }

    @Override
    public void run() {
        // Stays at -1 when there is no argument or it fails to parse.
        float rate = -1;
        if (rateArgs != null && rateArgs.length > 0) {
            try {
                rate = Float.parseFloat(rateArgs[0]);
            } catch (Exception e) {
                SinkLog.w("TelecontrolProcessor", "onExecuteAction playRate value error! playRate = " + rateArgs[0]);
            }
        }
        // A negative rate is only logged, and the value is still passed to setRate below.
        if (rate < 0) {
            SinkLog.i("TelecontrolProcessor", "onExecuteAction playRate value error! playRate = " + rate);
        }
        int ret = control.setRate(rate);
        float setRate = control.getRate();
        // A return value of 0 is treated as success. Any other value shows the failure toast.
        if (ret == 0) {
            // The placeholder in the resource string is replaced with the rate read back from the
            // player. For example, 1.5 becomes "1.5".
            String tip = Resource.getString("set_rate_tip").replace("__SET_RATE_TIP__", Float.toString(setRate));
            LeboToast.show(processor.session.mContext, tip, Toast.LENGTH_SHORT);
        } else {
            SinkLog.i("TelecontrolProcessor", "onExecuteAction set playRate failed!");
            LeboToast.show(processor.session.mContext, Resource.getString("set_rate_failed"), Toast.LENGTH_SHORT);
        }
        // The latch is released only at the end of this method. If anything above throws, the
        // waiting processor thread blocks for the full ten seconds.
        latch.countDown();
    }
}
