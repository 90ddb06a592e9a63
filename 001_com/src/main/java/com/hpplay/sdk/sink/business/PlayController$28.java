package com.hpplay.sdk.sink.business;

import android.os.CountDownTimer;

import com.hpplay.sdk.sink.business.rights.HotelDirectionRightsManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Countdown for the hotel user tips; onTick keeps mRemainTime current so the controller can read
 * the time left, and shows the minutes left in the tip.
 */
class PlayController$28 extends CountDownTimer {
    final PlayController this$0;

    PlayController$28(PlayController playController, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.this$0 = playController;
    }

    @Override
    public void onFinish() {
        boolean isHotelPayWaitCheck = HotelDirectionRightsManager.getInstance().isHotelPayWaitCheck();
        SinkLog.i("PlayController", "startUserTipsTimer onFinish, isHotelPayWaitCheck: " + isHotelPayWaitCheck);
        // Zeroed first, so the remaining time reads as used up whichever branch follows.
        this.this$0.mRemainTime = 0;
        // The wait-check flag is cleared before the request is sent, so a later finish does not
        // request the rights again.
        if (isHotelPayWaitCheck) {
            HotelDirectionRightsManager.getInstance().setHotelPayWaitCheck(false);
            HotelDirectionRightsManager.getInstance().requestHotelUserRights(new PlayController$28$1(this));
        } else {
            // Without a pending check, the buy view opens with the value 15.
            this.this$0.startHotelBuyView(15);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        SinkLog.i("PlayController", "startUserTipsTimer onTick millisUntilFinished:" + millisUntilFinished);
        this.this$0.mRemainTime = millisUntilFinished;
        if (this.this$0.mUserTipController != null) {
            this.this$0.mUserTipController.updateTip((int) (millisUntilFinished / 60000), "");
        }
    }
}
