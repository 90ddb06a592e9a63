/*
 * Drives the hotel tip countdown for PlayController, writing into its mRemainTime and tip
 * controller on each tick. When the countdown ends, it either re-requests hotel user rights, which
 * resume through HotelRightsResumeListener, or opens the hotel buy view.
 */
package com.hpplay.sdk.sink.business;

import android.os.CountDownTimer;

import com.hpplay.sdk.sink.business.rights.HotelDirectionRightsManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Countdown for the hotel user tips; onTick keeps mRemainTime current so the controller can read
 * the time left, and shows the minutes left in the tip.
 */
class UserTipsTimer extends CountDownTimer {
    final PlayController controller;

    UserTipsTimer(PlayController controller, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.controller = controller;
    }

    @Override
    public void onFinish() {
        boolean isHotelPayWaitCheck = HotelDirectionRightsManager.getInstance().isHotelPayWaitCheck();
        SinkLog.i("PlayController", "startUserTipsTimer onFinish, isHotelPayWaitCheck: " + isHotelPayWaitCheck);
        // Zeroed before branching, so readers of mRemainTime see no time left on both paths.
        this.controller.mRemainTime = 0;
        if (isHotelPayWaitCheck) {
            // The wait-check flag is cleared before the request, so a later finish takes the
            // buy-view path unless something sets the flag again.
            HotelDirectionRightsManager.getInstance().setHotelPayWaitCheck(false);
            HotelDirectionRightsManager.getInstance().requestHotelUserRights(new HotelRightsResumeListener(this));
        } else {
            this.controller.startHotelBuyView(15);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        SinkLog.i("PlayController", "startUserTipsTimer onTick millisUntilFinished:" + millisUntilFinished);
        this.controller.mRemainTime = millisUntilFinished;
        if (this.controller.mUserTipController != null) {
            // Integer division floors to whole minutes: 119999 ms gives 1, and anything under
            // 60000 ms shows 0.
            this.controller.mUserTipController.updateTip((int) (millisUntilFinished / 60000), "");
        }
    }
}
