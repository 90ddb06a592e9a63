/*
 * Tracks one process-wide playback rate for the system MediaPlayer on devices where Feature
 * reports rate support. applyRate changes the rate only through DongleRateSetter on the
 * isHisiDongle device class and records it only on success. getRate reports that stored rate when
 * either device check passes, and 1 otherwise.
 */
package com.hpplay.sdk.sink.player;

import android.media.MediaPlayer;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.custom.dongle.DongleRateSetter;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class PlayerRateHelper {
    private static final String TAG = "PlayerRate";

    /**
     * Shared by every player; it stays 1 until a successful applyRate and returns to 1 after
     * resetRate.
     */
    private static float playbackRate = 1f;

    public static boolean isSystemPlayerSupported() {
        boolean isSupport = false;
        if (Feature.isZaogeDevice()) {
            SinkLog.i(TAG, "Northbrook system player support");
            isSupport = true;
        }
        else if (Feature.isHisiDongle()) {
            SinkLog.i(TAG, "4k dongle system player support");
            isSupport = true;
        }
        return isSupport;
    }

    public static boolean applyRate(MediaPlayer player, float rate) {
        boolean isSuccess = false;
        if (Feature.isHisiDongle()) {
            isSuccess = DongleRateSetter.setRate(player, rate);
            if (isSuccess) {
                playbackRate = rate;
            }
        }
        return isSuccess;

    }

    public static float getRate(MediaPlayer player) {
        if (isSystemPlayerSupported()) {
            return playbackRate;
        }
        return 1f;
    }

    public static void resetRate() {
        playbackRate = 1f;
    }
}
