package com.hpplay.sdk.sink.player;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Playback speed of the system MediaPlayer across devices: dongles whose firmware takes the rate
 * go through PlayerRateHelper, others through PlaybackParams (API 23 and up). A rate other than 1
 * stays marked until resetRate, so stopping playback can put the device back to normal speed.
 */
public class PlayerCompat {
    private static final String TAG = "PlayerCompat";
    private static boolean sRateChanged = false;

    public static boolean isSpeedSupported() {
        return PlayerRateHelper.isSystemPlayerSupported() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Whether the system player itself can play at another speed; when it cannot, a changed
     * speed has to be played by the ijk player.
     */
    public static boolean isSystemSpeedSupported() {
        return isSpeedSupported();
    }

    public static boolean isAllwinnerLegacyDevice() {
        return PlayerTypeChooser.isAllwinnerLegacyDevice();
    }

    public static boolean setSpeedCompat(MediaPlayer player, float speed) {
        boolean success = false;
        if (PlayerRateHelper.isSystemPlayerSupported()) {
            success = PlayerRateHelper.applyRate(player, speed);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                PlaybackParams params = player.getPlaybackParams();
                player.setPlaybackParams(params.setSpeed(speed));
                success = true;
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        if (success) {
            sRateChanged = speed != 1.0f;
        }
        SinkLog.i(TAG, "setSpeedCompat " + speed + " success: " + success);
        return success;
    }

    public static float getSpeedCompat(MediaPlayer player) {
        if (PlayerRateHelper.isSystemPlayerSupported()) {
            return PlayerRateHelper.getRate(player);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                return player.getPlaybackParams().getSpeed();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return 1.0f;
    }

    public static boolean isRateChanged() {
        return sRateChanged;
    }

    public static void resetRate() {
        PlayerRateHelper.resetRate();
        sRateChanged = false;
    }
}
