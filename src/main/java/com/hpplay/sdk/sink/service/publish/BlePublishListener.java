package com.hpplay.sdk.sink.service.publish;

import com.hpplay.ble.AdvertiseManager;
import com.hpplay.sdk.sink.api.BleAdvertisePublishState;
import com.hpplay.sdk.sink.service.ServiceUpdater;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Forwards advertiser callbacks into BlueToothManager, keeping its published flag in step with the
 * real advertising state.
 */
class BlePublishListener implements AdvertiseManager.IPublishListener {
    final BlueToothManager owner;

    BlePublishListener(BlueToothManager owner) {
        this.owner = owner;
    }

    @Override
    public void onPublishSuccess(String data) {
        SinkLog.i("_BLE", "onPublishSuccess");
        // Set before scheduleServiceUpload so the scheduled update reads the new state.
        owner.published = true;
        ServiceUpdater.getInstance().scheduleServiceUpload();
        owner.notifyPublishResult(BleAdvertisePublishState.BLE_ADVERTISE_PUBLISH_SUCCESS);
    }

    @Override
    public void onPublishFailed(String data, int code, int publishState, int extra) {
        SinkLog.i("_BLE", "onPublishFailed");
        owner.published = false;
        ServiceUpdater.getInstance().scheduleServiceUpload();
        // failure states are offset by 10 from the advertiser's codes
        owner.notifyPublishResult(BleAdvertisePublishState.getByValue(publishState + 10));
    }
}
