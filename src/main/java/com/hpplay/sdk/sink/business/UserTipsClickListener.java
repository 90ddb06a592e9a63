/*
 * Click handler that opens the hotel buy view from the user tips view.
 */
package com.hpplay.sdk.sink.business;

import android.view.View;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class UserTipsClickListener implements View.OnClickListener {
    final PlayController playController;

    UserTipsClickListener(PlayController controller) {
        this.playController = controller;
    }

    public void onClick(View view) {
        SinkLog.i("PlayController", "onClick,mUserTipController");
        this.playController.startHotelBuyView(14);
    }
}
