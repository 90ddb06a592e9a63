/*
 * On click, focuses the clicked view and switches the owning PreemptDeviceManagerView back to
 * MODEL_NORMAL.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;

class DeviceResetClickListener implements View.OnClickListener {
    private final PreemptDeviceManagerView deviceView;

    DeviceResetClickListener(PreemptDeviceManagerView deviceView) {
        this.deviceView = deviceView;
    }

    @Override
    public void onClick(View v) {
        v.requestFocus();
        // Assigned before changeMode runs, so that call sees MODEL_NORMAL already in currentMode.
        deviceView.currentMode = PreemptDeviceManagerView.MODEL_NORMAL;
        deviceView.changeMode();
    }
}
