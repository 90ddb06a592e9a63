/*
 * Applies a playback rate requested by a remote control, then shows a toast with the resulting
 * rate or a failure message. TelecontrolProcessor posts it to a main-looper handler and waits on
 * the latch, so the count-down at the end releases that waiting caller.
 */
package com.hpplay.sdk.sink.telecontrol;

import android.widget.Toast;

import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.middleware.playercontrol.PlayerActiveControl;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;

import java.util.concurrent.CountDownLatch;

class SetRateTask implements Runnable {
    final TelecontrolProcessor processor;
    final String[] rateArgs;
    final PlayerActiveControl playerControl;
    final CountDownLatch latch;

    SetRateTask(TelecontrolProcessor processor, String[] rateArgs, PlayerActiveControl playerControl, CountDownLatch latch) {
        this.processor = processor;
        this.rateArgs = rateArgs;
        this.playerControl = playerControl;
        this.latch = latch;
    }

    @Override
    public void run() {
        // Stays -1 when there is no argument or it does not parse; for example, "abc" logs a
        // warning and keeps -1.
        float playRate = -1;
        if (rateArgs != null && rateArgs.length > 0) {
            try {
                playRate = Float.parseFloat(rateArgs[0]);
            } catch (Exception e) {
                SinkLog.w("TelecontrolProcessor", "onExecuteAction playRate value error! playRate = " + rateArgs[0]);
            }
        }
        if (playRate < 0) {
            SinkLog.i("TelecontrolProcessor", "onExecuteAction playRate value error! playRate = " + playRate);
        }
        // A negative rate is still passed to setRate, and only a return code of 0 counts as
        // success.
        int retCode = playerControl.setRate(playRate);
        float result = playerControl.getRate();
        if (retCode == 0) {
            String rateTip = Resource.getString("set_rate_tip");
            // The toast shows the rate read back from the player, not the requested value.
            rateTip = rateTip.replace("__SET_RATE_TIP__", Float.toString(result));
            LeboToast.show(processor.session.mContext, rateTip, Toast.LENGTH_SHORT);
        } else {
            SinkLog.i("TelecontrolProcessor", "onExecuteAction set playRate failed!");
            LeboToast.show(processor.session.mContext, Resource.getString("set_rate_failed"), Toast.LENGTH_SHORT);
        }
        latch.countDown();
    }
}
