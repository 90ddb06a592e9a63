/*
 * Callback for a hotel rights request that ignores the returned code and always calls
 * resumeFromeHotelMember on the timer's controller.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.business.rights.HotelDirectionRightsManager;

class HotelRightsResumeListener implements HotelDirectionRightsManager.IRightsRequestListener {
    final UserTipsTimer timer;

    HotelRightsResumeListener(UserTipsTimer timer) {
        this.timer = timer;
    }

    @Override
    public void onRequestCallback(int code) {
        this.timer.controller.resumeFromeHotelMember();
    }
}
