/*
 * Polls the stored device code once a second, reposting message 1 on the ServerBusiness handler
 * while the code is empty and retries remain, then passes whatever code it has to setDeviceName.
 * The retry count lives in the static ServerBusiness.sequenceNumber, which is reset to 0 when
 * polling ends.
 */
package com.hpplay.sdk.sink.service;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class DeviceCodeHandler implements Handler.Callback {

    final ServerBusiness serverBusiness;

    DeviceCodeHandler(ServerBusiness business) {
        this.serverBusiness = business;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                String deviceCode = PreferenceStore.getDeviceCode();
                // Starting from 0, reposts happen at counts 0 through 9, so there are at most 10
                // extra checks about a second apart. After that the else branch runs even if the
                // code is still empty.
                if (ServerBusiness.sequenceNumber < 10 && TextUtils.isEmpty(deviceCode)) {
                    serverBusiness.handler.sendEmptyMessageDelayed(1, 1000);
                    ServerBusiness.sequenceNumber++;
                } else {
                    SinkLog.i("ServerBusiness", "get deviceCode:" + deviceCode);
                    serverBusiness.setDeviceName(deviceCode);
                    ServerBusiness.sequenceNumber = 0;
                }

                break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback as well.
        return false;
    }

}
