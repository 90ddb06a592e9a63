/*
 * Main-looper callback that retries a cast deferred by OutsideReverseControl.onCast. Message 1
 * carries the retry count in arg1, the client id in arg2 and the CastInfo in obj. Each check
 * either delivers it or reposts it 200 ms later with the count raised by one.
 */
package com.hpplay.sdk.sink.middleware;

import android.os.Handler;
import android.os.Message;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.FormatUtils;

class DelayCastHandler implements Handler.Callback {
    final OutsideReverseControl control;

    DelayCastHandler(OutsideReverseControl c) {
        control = c;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                int delayCount = msg.arg1;
                int lifecycleState = UISession.getInstance().getState();
                SinkLog.i("AD_OutsideReverseControl", "WHAT_DELAY_CAST " + FormatUtils.getLifecycleStateName(lifecycleState) + " " + delayCount + " " + control.serverListener);
                // Deliver once the UI state allows it or the retry limit is reached, otherwise retry later
                if (lifecycleState == 0 || lifecycleState == 4 || delayCount >= 10) {
                    // Starting at 0, the count reaches 10 about 2200 ms after onCast, forcing
                    // delivery; if the listener is null then, the cast is dropped and pendingCast
                    // stays set.
                    if(control.serverListener != null) {
                        control.serverListener.onCast(msg.arg2, (CastInfo) msg.obj);
                        control.pendingCast = null;
                    }

                } else {
                    control.handler.removeMessages(1);
                    Message message = control.handler.obtainMessage(1, delayCount + 1, msg.arg2, msg.obj);
                    control.handler.sendMessageDelayed(message, 200L);
                }
                break;
        }
        return false;
    }
}
