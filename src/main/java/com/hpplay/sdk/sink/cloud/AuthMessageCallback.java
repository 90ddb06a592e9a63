/*
 * Handles the auth manager's handler messages. It sends QR info requests and refresh handling back
 * to AuthSdkManager, and sends toast text to the main thread.
 */
package com.hpplay.sdk.sink.cloud;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hpplay.sdk.sink.util.LBHandler;

class AuthMessageCallback implements Handler.Callback {
    final AuthSdkManager authSdkManager;

    AuthMessageCallback(AuthSdkManager authSdkManager) {
        this.authSdkManager = authSdkManager;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only message codes 2, 3 and 4 do anything; any other code is ignored.
        switch (msg.what) {
            case 2:
                this.authSdkManager.requestQrInfo();
                break;
            case 3:
                // msg.obj must be a String, or the cast throws. The toast goes to a new
                // main-looper handler, so it shows on the UI thread whichever thread handled the
                // message.
                new LBHandler(Looper.getMainLooper(), "AuthSDK").post(new ToastRunnable(this, (String) msg.obj));
                break;
            case 4:
                this.authSdkManager.handleRefreshMessage();
                break;
        }
        // Returning false lets the owning Handler's own handleMessage run after this callback as
        // well.
        return false;
    }
}
