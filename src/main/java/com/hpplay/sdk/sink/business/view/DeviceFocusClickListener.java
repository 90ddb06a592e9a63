/*
 * A click focuses the clicked view, sets the owner's pageIndex to 0 and reloads through
 * refreshPage.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;

class DeviceFocusClickListener implements View.OnClickListener {
    final PreemptDeviceManagerView owner;
    DeviceFocusClickListener(PreemptDeviceManagerView owner) { this.owner = owner; }

    @Override
    public void onClick(View v) {
        v.requestFocus();
        owner.pageIndex = 0;
        owner.refreshPage();
    }
}
