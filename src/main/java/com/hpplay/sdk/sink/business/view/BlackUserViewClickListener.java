/*
 * Swaps the view's button for a full-size PreemptDeviceManagerView, initialized with the selected
 * device's source type and put into mode 2.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;
import android.widget.RelativeLayout;

class BlackUserViewClickListener implements View.OnClickListener {
    final PreemptBlackUserView view;

    BlackUserViewClickListener(PreemptBlackUserView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.removeView(view.button);
        view.deviceManagerView = new PreemptDeviceManagerView(view.context);
        if (view.selectedDevice != null) {
            view.deviceManagerView.init(view.selectedDevice.sourceType);
        } else {
            // With no selected device, the manager view is initialized with type 100.
            view.deviceManagerView.init(100);
        }
        view.deviceManagerView.setMode(2);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        view.addView(view.deviceManagerView, params);
    }
}
