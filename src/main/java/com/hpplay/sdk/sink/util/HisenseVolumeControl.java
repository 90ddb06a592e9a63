/*
 * Sends volume commands as intents, all with the same action, through ActivityLauncher. Each
 * intent carries a direction code under "directory" and an amount under "volume": raise and lower
 * send a step of 1, setVolume sends code 2 with the given value, and detectVolumeControl sends the
 * raise code with -1. Nothing is read back from these calls. Instead, setVolumeRange stores a
 * current and a maximum level in static fields, which VolumeControl reports once they are 0 or
 * more; until then both stay -1 and VolumeControl falls back to AudioManager. All state is static
 * and shared across callers.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.content.Intent;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class HisenseVolumeControl {
    private static final String TAG = "VolumeControlHisense";
    public static final String KEY_DIRECTORY = "directory";
    public static final String KEY_VOLUME = "volume";
    public static final String KEY_MAX_VOLUME = "maxVolume";
    /**
     * -1 means no level has been reported yet; VolumeControl checks for a value of 0 or more
     * before using it.
     */
    public static int currentVolume = -1;
    public static int maxVolume = -1;

    private static final int DIRECTION_RAISE = 1;
    private static final int DIRECTION_LOWER = 0;
    private static final int DIRECTION_SET = 2;

    public static void raiseVolume(Context context) {
        SinkLog.i(TAG, "raiseVolume");
        Intent intent = new Intent("android.multiscreen.volumecontrol");
        intent.putExtra(KEY_DIRECTORY, DIRECTION_RAISE); // 0: down, 1: up
        intent.putExtra(KEY_VOLUME, 1);
        ActivityLauncher.launch(context, intent);
    }

    public static void lowerVolume(Context context) {
        SinkLog.i(TAG, "lowerVolume");
        Intent intent = new Intent("android.multiscreen.volumecontrol");
        intent.putExtra(KEY_DIRECTORY, DIRECTION_LOWER); // 0: down, 1: up
        intent.putExtra(KEY_VOLUME, 1);
        ActivityLauncher.launch(context, intent);
    }

    public static void setVolume(Context context, int value) {
        SinkLog.i(TAG, "setVolume volume:" + value);
        Intent intent = new Intent("android.multiscreen.volumecontrol");
        intent.putExtra(KEY_DIRECTORY, DIRECTION_SET); // 0: down, 1: up, 2: set volume
        intent.putExtra(KEY_VOLUME, value);
        ActivityLauncher.launch(context, intent);
    }

    public static void detectVolumeControl(Context context) {
        SinkLog.i(TAG, "detectVolumeControl");
        Intent intent = new Intent("android.multiscreen.volumecontrol");
        intent.putExtra(KEY_DIRECTORY, DIRECTION_RAISE);
        intent.putExtra(KEY_VOLUME, -1);
        ActivityLauncher.launch(context, intent);
    }

    /**
     * Takes the maximum first and the current level second; later calls overwrite both values.
     */
    public static void setVolumeRange(int max, int cur) {
        currentVolume = cur;
        maxVolume = max;
    }
}
