/*
 * Click handler that switches the device view's mode through changeMode. It ignores clicks on
 * views that are invisible or gone.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;

class ClickShowMenuListener implements View.OnClickListener {
    final PreemptDeviceManagerView deviceView;

    ClickShowMenuListener(PreemptDeviceManagerView preemptDeviceManagerView) {
        this.deviceView = preemptDeviceManagerView;
    }

    @Override
    public void onClick(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            this.deviceView.changeMode();
        }
    }
}
