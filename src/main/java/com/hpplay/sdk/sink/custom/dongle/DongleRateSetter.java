package com.hpplay.sdk.sink.custom.dongle;

import android.media.MediaPlayer;
import android.os.Build;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Sets the playback rate of the system player on the HiSi 4K dongle.
 */
public class DongleRateSetter {
    private static final String TAG = "DongleRateSetter";

    /**
     * Returns whether the player took the rate.
     */
    public static boolean setRate(MediaPlayer player, float rate) {
        if (player == null) {
            SinkLog.w(TAG, "setRate ignore, player is null");
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            SinkLog.w(TAG, "setRate ignore, sdk " + Build.VERSION.SDK_INT);
            return false;
        }
        try {
            player.setPlaybackParams(player.getPlaybackParams().setSpeed(rate));
            SinkLog.i(TAG, "setRate " + rate);
            return true;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return false;
        }
    }
}
