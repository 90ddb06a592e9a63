/*
 * Click handler that moves focus onto the clicked view, so a click runs whatever focus-change
 * listener that view carries.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;

class FocusRequestClickListener implements View.OnClickListener {
    final PreemptDeviceManagerView deviceView;

    FocusRequestClickListener(PreemptDeviceManagerView preemptDeviceManagerView) {
        this.deviceView = preemptDeviceManagerView;
    }

    @Override
    public void onClick(View view) {
        view.requestFocus();
    }
}
