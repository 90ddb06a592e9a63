/*
 * When the rights request completes, the controller builds its user tips view.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.business.rights.HotelDirectionRightsManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class RightsRequestListener implements HotelDirectionRightsManager.IRightsRequestListener {
    final PlayController playController;

    RightsRequestListener(PlayController controller) {
        this.playController = controller;
    }

    public void onRequestCallback(int result) {
        SinkLog.i("PlayController", "checkUserMode onRequestCallback result:" + result);
        // The result code is only logged; the tips view is initialized for every result.
        this.playController.initUserTipsView();
    }
}
