/*
 * Polls once per second for a valid MAC before the cast server starts. On message 1 it re-checks
 * the MAC. On success the counter resets and init plus startServer run. On failure the counter
 * grows and the message is reposted after 1000 ms.
 */
package com.hpplay.sdk.sink.service;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class LelinkMacCheckCallback implements Handler.Callback {
    final LelinkCastImpl impl;

    LelinkMacCheckCallback(LelinkCastImpl impl) {
        this.impl = impl;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                impl.hasValidMac = impl.hasValidMac();
                SinkLog.i("LelinkCastImpl", "WHAT_CHECK_MAC hasValidMac:" + impl.hasValidMac + "/" + impl.mMacCheckCount);
                if (impl.hasValidMac) {
                    impl.mMacCheckCount = 0;
                    impl.initWithValidMac();
                    impl.startServer();
                } else {
                    impl.mMacCheckCount++;
                    // On API levels above 29, the server starts anyway at the sixth failed check;
                    // otherwise, 30 failures reset the count and report error 50000 through
                    // ServerTaskManager instead of retrying.
                    if (Build.VERSION.SDK_INT > 29 && impl.mMacCheckCount > 5) {
                        impl.initWithValidMac();
                        impl.startServer();
                    } else {
                        if (impl.mMacCheckCount >= 30) {
                            impl.mMacCheckCount = 0;
                            ServerTaskManager.getInstance().onError(0, 50000, -1);
                        } else {
                            impl.mHandler.sendEmptyMessageDelayed(1, 1000);
                        }
                    }
                }
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }
}
