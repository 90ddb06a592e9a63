/*
 * Countdown for a mirror tip that writes the remaining time as minutes:seconds into the tip view's
 * label on each tick and saves the raw millis in remainTime. When the countdown finishes, it asks
 * the tip view to show its trial dialog.
 */
package com.hpplay.sdk.sink.business.view;

import android.os.CountDownTimer;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class MirrorCountDownTimer extends CountDownTimer {
    final MirrorTipView tipView;

    MirrorCountDownTimer(MirrorTipView mtv, long total, long interval) {
        super(total, interval);
        tipView = mtv;
    }

    @Override
    public void onTick(long remainMillis) {
        int totalMinutes = (int) (remainMillis / 60000);
        String minutes = String.valueOf(totalMinutes);
        // Seconds are what is left after whole minutes, zero-padded to two digits below; for
        // example, 125000 ms gives 2 minutes and (125000 - 120000) / 1000 = 5, shown as "2:05".
        String seconds = String.valueOf((remainMillis - totalMinutes * 1000 * 60L) / 1000);
        if (tipView.remainTimeText != null) {
            if (seconds.length() == 1) {
                tipView.remainTimeText.setText(minutes + ":0" + seconds);
            } else {
                tipView.remainTimeText.setText(minutes + ":" + seconds);
            }
        }
        // remainTime is updated even when the label is null, so the remaining time is still
        // tracked without a visible label.
        tipView.remainTime = remainMillis;
    }

    @Override
    public void onFinish() {
        SinkLog.i("MirrorTipView", "onFinish");
        tipView.showTrailDialog();
    }
}
