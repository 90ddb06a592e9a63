/*
 * Waits for a device code to appear in PreferenceStore, rechecking once a second through
 * serverBusiness.handler, then passes it to startDeviceService. The retry count is the static
 * ServerBusiness.sState, shared by all instances, and it is reset to 0 once the service starts.
 */
package com.hpplay.sdk.sink.service;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class DeviceCodeHandler implements Handler.Callback {
    DeviceCodeHandler(ServerBusiness serverBusiness) {
        this.serverBusiness = serverBusiness;
    }

    final ServerBusiness serverBusiness;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                String deviceCode = PreferenceStore.getDeviceCode();
                // Example: with sState at 0 and no code, the handler reschedules ten times (sState
                // 0 to 9), so after about ten seconds the else branch runs and startDeviceService
                // gets the still empty code.
                if (ServerBusiness.sState < 10 && TextUtils.isEmpty(deviceCode)) {
                    serverBusiness.handler.sendEmptyMessageDelayed(1, 1000);
                    ServerBusiness.sState++;
                } else {
                    SinkLog.i("ServerBusiness", "get deviceCode:" + deviceCode);
                    serverBusiness.startDeviceService(deviceCode);
                    ServerBusiness.sState = 0;
                }
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }
}
