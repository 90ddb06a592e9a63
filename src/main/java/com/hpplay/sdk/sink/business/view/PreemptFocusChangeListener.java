/*
 * Stores the newly focused cell as selectedView and posts a FocusScrollRunnable on every focus
 * change, whether gain or loss. The post is delayed 10 ms while touchDisabled is set and 0 ms
 * otherwise.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;

class PreemptFocusChangeListener implements View.OnFocusChangeListener {
    final PreemptDeviceManagerView deviceView;

    PreemptFocusChangeListener(PreemptDeviceManagerView preemptDeviceManagerView) {
        this.deviceView = preemptDeviceManagerView;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            this.deviceView.selectedView = view;
        }
        view.postDelayed(new FocusScrollRunnable(this, view, hasFocus), this.deviceView.touchDisabled ? 10 : 0);
    }
}
