/*
 * Handles clicks on mode buttons. The clicked view's id selects the mode saved through
 * PreferenceStore, and then the device view updates its selection for that id.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;

import com.hpplay.sdk.sink.store.PreferenceStore;

class PreemptButtonClickListener implements View.OnClickListener {
    final PreemptDeviceManagerView deviceView;

    PreemptButtonClickListener(PreemptDeviceManagerView preemptDeviceManagerView) {
        this.deviceView = preemptDeviceManagerView;
    }

    @Override
    public void onClick(View view) {
        // Three ids map to modes 0, 2 and 5, each saved with 100 as the second argument. Any other
        // id saves nothing but still reaches changeModeSelected.
        switch (view.getId()) {
            case 65538: {
                PreferenceStore.setPreemptMode(0, 100);
                break;
            }
            case 65539: {
                PreferenceStore.setPreemptMode(2, 100);
                break;
            }
            case 65540: {
                PreferenceStore.setPreemptMode(5, 100);
                break;
            }
            default:
                break;
        }
        deviceView.changeModeSelected(view.getId());
    }
}
