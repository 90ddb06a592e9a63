package com.hpplay.sdk.sink.custom.rotate.hisense;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Constants;

/**
 * Follows the Hisense rotating screen: while the motor spins the surface is laid out again with
 * its animation, and once it stops the layout is settled without one.
 */
class OrientationReceiver extends BroadcastReceiver {
    private static final String TAG = "OrientationReceiver";
    private final HisenseAnimation animation;

    OrientationReceiver(HisenseAnimation animation) {
        this.animation = animation;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        SinkLog.i(TAG, "onReceive " + action);
        if (animation.surfaceView == null) {
            return;
        }
        try {
            if (Constants.HISENSE_ROTATE.equals(action)) {
                animation.updateSize(true);
            } else if (Constants.HISENSE_ROTATE_STOP.equals(action)) {
                animation.updateSize(false);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }
}
