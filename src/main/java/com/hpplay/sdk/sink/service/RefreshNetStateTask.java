/*
 * Refreshes services that depend on the network. It drops and reopens the PublicCastClient
 * connection, checks the pin code again when a PinCodeCreator exists, and finally checks the auth
 * token again.
 */
package com.hpplay.sdk.sink.service;

import com.hpplay.sdk.sink.cloud.AuthSDK;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.pincode.PinCodeCreator;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class RefreshNetStateTask implements Runnable {
    final NetworkReceiver receiver;

    RefreshNetStateTask(NetworkReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        PublicCastClient.getInstance().disconnect();
        PublicCastClient.getInstance().reconnect();
        PinCodeCreator creator = PinCodeCreator.getInstance();
        // A null PinCodeCreator skips only the pin code check; the auth token check still runs.
        if (creator != null) {
            SinkLog.i("NetworkReceiver", "refreshNetState,checkPincode");
            creator.checkPinCode();
        }
        AuthSDK.getInstance().checkAuthToken();
    }
}
