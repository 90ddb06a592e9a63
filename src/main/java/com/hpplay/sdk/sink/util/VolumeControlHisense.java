/*
 * Sends volume commands as broadcast intents with the action "android.multiscreen.volumecontrol",
 * each carrying a direction code and an amount, instead of calling AudioManager. Levels reported
 * back are stored through updateVolume in static fields, which VolumeControl's getters read once
 * they are non-negative. VolumeControl calls these methods when its broadcast flag is set.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.content.Intent;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class VolumeControlHisense {
    private static final String TAG = "VolumeControlHisense";

    public static final String DIRECTORY = "directory";
    public static final String VOLUME = "volume";
    public static final String VOLUME_MAX = "maxVolume";

    /**
     * Direction codes sent in the DIRECTORY extra: REDUCE and ADD step by the VOLUME amount, and
     * SET sends VOLUME as the absolute level.
     */
    private static final int REDUCE = 0x00;
    private static final int ADD = 0x01;
    private static final int SET = 0x02;

    /**
     * -1 means no level has been reported yet, and VolumeControl then falls back to AudioManager.
     */
    public static int VOLUME_INT = -1;
    public static int VOLUME_MAX_INT = -1;

    public static void raiseVolume(Context context) {
        SinkLog.i(TAG, "raiseVolume");
        Intent intent = new Intent("android.multiscreen.volumecontrol");
        intent.putExtra(DIRECTORY, ADD);
        intent.putExtra(VOLUME, 1);
        ComponentTrigger.sendBroadcast(context, intent);
    }

    public static void lowerVolume(Context context) {
        SinkLog.i(TAG, "lowerVolume");
        Intent intent = new Intent("android.multiscreen.volumecontrol");
        intent.putExtra(DIRECTORY, REDUCE);
        intent.putExtra(VOLUME, 1);
        ComponentTrigger.sendBroadcast(context, intent);
    }

    public static void setVolume(Context context, int volume) {
        SinkLog.i(TAG, "setVolume volume:" + volume);
        Intent intent = new Intent("android.multiscreen.volumecontrol");
        intent.putExtra(DIRECTORY, SET);
        intent.putExtra(VOLUME, volume);
        ComponentTrigger.sendBroadcast(context, intent);
    }

    /**
     * Sends an ADD with an amount of -1, unlike the step of 1 used by raiseVolume.
     */
    public static void detectVolumeControl(Context context) {
        SinkLog.i(TAG, "detectVolumeControl");
        Intent intent = new Intent("android.multiscreen.volumecontrol");
        intent.putExtra(DIRECTORY, ADD);
        intent.putExtra(VOLUME, -1);
        ComponentTrigger.sendBroadcast(context, intent);
    }

    /**
     * Stores reported values without range checks, so a negative report puts the getters back onto
     * AudioManager.
     */
    public static void updateVolume(int maxVolume, int volume) {
        VOLUME_INT = volume;
        VOLUME_MAX_INT = maxVolume;
    }
}
