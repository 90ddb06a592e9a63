package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.business.rights.HotelDirectionRightsManager;

/**
 * Runs once the hotel rights request answers; the result code is ignored and playback resumes
 * whatever it is.
 */
class PlayController$28$1 implements HotelDirectionRightsManager.IRightsRequestListener {
    final PlayController$28 this$1;

    PlayController$28$1(PlayController$28 playController_28) {
        this.this$1 = playController_28;
    }

    @Override
    public void onRequestCallback(int code) {
        this.this$1.this$0.resumeFromeHotelMember();
    }
}
