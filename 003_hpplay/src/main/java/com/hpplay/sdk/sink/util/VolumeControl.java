/*
 * Carries out remote raise, lower, set and mute requests on the device volume. Each request uses
 * the first route available: a registered IVolumeCallback, then the intent-based
 * HisenseVolumeControl once modifyVolumeByHisense has set the static flag, then AudioManager on
 * the music and/or system stream chosen by volumeType. The AudioManager is obtained lazily by
 * checkAudioManager and also by a task the constructor posts to the main looper. setStreamVolume
 * maps a 0–100 rate onto a stream index, and adjustMute keeps the pre-mute level in savedVolume so
 * unmute can restore it. The AudioManager routes end by calling resumeTeleControl.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.adapter.PlayerConfig;
import com.hpplay.sdk.sink.feature.IVolumeCallback;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Process-wide singleton; volumeType and hisenseVolume are static and apply to every caller, while
 * the mute and first-change bookkeeping lives on the single instance.
 */
public class VolumeControl {
    private static final String TAG = "VolumeControl";

    // Volume types as returned by Feature.getVolumeType
    private static final int VOLUME_MUSIC = 1;
    private static final int VOLUME_SYSTEM = 2;
    private static final int VOLUME_ALL = 3;

    /**
     * Starts as VOLUME_ALL and is overwritten by the constructor and updateVolumeType. A value
     * outside 1–3 makes the raise, lower, set and mute switches do nothing, while getCurrentVolume
     * and getMaxVolume fall to their default branch and read the system stream.
     */
    public static int volumeType = VOLUME_ALL;

    /**
     * One-way switch: once modifyVolumeByHisense sets it, nothing in this class clears it. It
     * routes requests to HisenseVolumeControl unless a volumeCallback is registered.
     */
    private static boolean hisenseVolume = false;

    private static VolumeControl instance = null;

    /**
     * May still be null when a request arrives, so every AudioManager path calls checkAudioManager
     * first, which fills it if needed.
     */
    AudioManager audioManager;
    /**
     * When non-null it overrides every other route, including the current and max volume queries.
     */
    public IVolumeCallback volumeCallback = null;

    /**
     * Written by setStreamVolume with the requested rate and by the isTCLDevice branch of
     * adjustMute with a stream index; only that branch reads it back.
     */
    private int lastVolume = 0;
    /**
     * Stream index taken at the first mute and written back on unmute; 0 means no level was saved.
     */
    private int savedVolume = 0;

    /**
     * Set by the non-isTCLDevice mute path so that a second mute does not overwrite savedVolume
     * with the already-zeroed level.
     */
    private boolean muted = false;
    /**
     * Cleared after the first setStreamVolume whose read-back matches its target;
     * isFirstVolumeChangeOnMiTV4 reads it.
     */
    private boolean firstVolumeChange = true;

    Context context;

    /**
     * Synchronized lazy creation; the first call reads Session's context and cloud config, so
     * Session must be set up before then.
     */
    public static synchronized VolumeControl getInstance() {
        if (instance == null) {
            instance = new VolumeControl();
        }
        return instance;
    }

    private VolumeControl() {
        context = Session.getInstance().mContext;
        // The service lookup is posted to the main looper, so it runs later on the main thread;
        // requests made before it runs get the manager through checkAudioManager instead.
        new LBHandler(Looper.getMainLooper(), TAG).post(new AudioManagerInitializer(this));
        volumeType = Feature.getVolumeType(context, PlayerConfig.getInstance().getCloudConfig());
    }

    /**
     * Recomputes the shared volume type from the current cloud config without touching the
     * singleton.
     */
    public static void updateVolumeType(Context context) {
        volumeType = Feature.getVolumeType(context, PlayerConfig.getInstance().getCloudConfig());
    }

    /**
     * 降低音量
     * Lower the volume
     */
    public void lowerVolume() {
        // Route priority is the same in every public request: callback, then the intent route,
        // then AudioManager.
        if (volumeCallback != null) {
            SinkLog.i(TAG, "lowerVolume by VolumeCallback ");
            volumeCallback.reduceVolume();
        } else if (hisenseVolume) {
            HisenseVolumeControl.lowerVolume(context);
        } else {
            SinkLog.i(TAG, "lowerVolume type:" + getVolumeTypeName());
            // VOLUME_ALL lowers both streams by one step each; the boolean results of
            // lowerStreamVolume are not checked here.
            switch (volumeType) {
                case VOLUME_MUSIC:
                    lowerStreamVolume(AudioManager.STREAM_MUSIC);
                    break;
                case VOLUME_SYSTEM:
                    lowerStreamVolume(AudioManager.STREAM_SYSTEM);
                    break;
                case VOLUME_ALL:
                    lowerStreamVolume(AudioManager.STREAM_MUSIC);
                    lowerStreamVolume(AudioManager.STREAM_SYSTEM);
                    break;
            }
            ServerTaskManager.getInstance().resumeTeleControl();
        }
    }

    /**
     * Applies one ADJUST_* step to a stream. For the music stream on the three listed models of
     * the manufacturer matched below, the step is sent as an intent through ActivityLauncher
     * instead and AudioManager is not touched.
     */
    private void adjustStreamVolume(int type, int index, int flag) {
        if (checkAudioManager()) {
            if (type == AudioManager.STREAM_MUSIC
                    && Session.getInstance().getManufacturer().toLowerCase().contains("sharp")) {
                String model = Session.getInstance().getModel();
                if ("LCD_xxSFFOC475A".equalsIgnoreCase(model)
                        || "LCD_xxSUFOC475A".equalsIgnoreCase(model)
                        || "LCD_xxFOC580A2".equalsIgnoreCase(model)) {
                    // Stays empty when the index is none of the four handled directions, so the
                    // intent still goes out with an empty extra.
                    String volume = "";
                    if (index == AudioManager.ADJUST_RAISE) {
                        volume = "up";
                    } else if (index == AudioManager.ADJUST_LOWER) {
                        volume = "down";
                    } else if (index == AudioManager.ADJUST_MUTE) {
                        volume = "mute";
                    } else if (index == AudioManager.ADJUST_UNMUTE) {
                        volume = "unmute";
                    }
                    Intent i = new Intent("com.sharp.intent.action.voicecontrol.volume");
                    i.putExtra("volume", volume);
                    i.addFlags(0x01000000);
                    ActivityLauncher.launch(context, i);
                    SinkLog.i(TAG, "adjustStreamVolume sharp sendBroadcast com.pptv.VOLUME_CHANGED_ACTION");
                    return;
                }
            }
            // Unmutes the music stream before the step, so a raise or lower also ends a mute left
            // by adjustMute.
            setMuteState(false);
            try {
                audioManager.adjustStreamVolume(type, index, flag);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    /**
     * Reads the index before and after one ADJUST_LOWER step. Returns true if it dropped (5 to 4)
     * or if it was already 0 (0 to 0), false if it stayed above 0 (5 to 5) or an exception was
     * thrown.
     */
    private boolean lowerStreamVolume(int stream) {
        if (!checkAudioManager()) {
            SinkLog.w(TAG, "lowerStreamVolume ignore, " + audioManager);
            return false;
        }
        SinkLog.i(TAG, "lowerStreamVolume stream: " + stream);
        boolean success = false;
        try {
            int oldVolumeIndex = audioManager.getStreamVolume(stream);
            adjustStreamVolume(stream, AudioManager.ADJUST_LOWER, getAdjustFlags(stream));
            int newVolumeIndex = audioManager.getStreamVolume(stream);
            if (newVolumeIndex < oldVolumeIndex) {
                SinkLog.i(TAG, "lowerStreamVolume success");
                success = true;
            } else {
                // A stream already at 0 cannot go lower, so an unchanged index there counts as
                // success rather than failure.
                if (oldVolumeIndex == 0) {
                    SinkLog.i(TAG, "lowerStreamVolume current is min volume");
                    return true;
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return success;
    }

    /**
     * 增加音量
     * Increase the volume
     */
    public void raiseVolume() {
        if (volumeCallback != null) {
            SinkLog.i(TAG, "raiseVolume by VolumeCallback ");
            volumeCallback.raiseVolume();
        } else if (hisenseVolume) {
            HisenseVolumeControl.raiseVolume(context);
        } else {
            SinkLog.i(TAG, "raiseVolume type:" + getVolumeTypeName());
            switch (volumeType) {
                case VOLUME_MUSIC:
                    raiseStreamVolume(AudioManager.STREAM_MUSIC);
                    break;
                case VOLUME_SYSTEM:
                    raiseStreamVolume(AudioManager.STREAM_SYSTEM);
                    break;
                case VOLUME_ALL:
                    raiseStreamVolume(AudioManager.STREAM_MUSIC);
                    raiseStreamVolume(AudioManager.STREAM_SYSTEM);
                    break;
            }
            ServerTaskManager.getInstance().resumeTeleControl();
        }
    }

    /**
     * Mirror of lowerStreamVolume against the stream maximum: with a maximum of 15, 7 to 8
     * succeeds, 15 to 15 also returns true, and 7 to 7 returns false.
     */
    private boolean raiseStreamVolume(int stream) {
        if (!checkAudioManager()) {
            SinkLog.w(TAG, "raiseStreamVolume ignore, " + audioManager);
            return false;
        }
        SinkLog.i(TAG, "raiseStreamVolume stream: " + stream);
        boolean success = false;
        try {
            // The maximum is read before the step so the unchanged-at-maximum case can still be
            // recognised afterwards.
            int maxVolumeIndex = audioManager.getStreamMaxVolume(stream);
            int oldVolumeIndex = audioManager.getStreamVolume(stream);
            adjustStreamVolume(stream, AudioManager.ADJUST_RAISE, getAdjustFlags(stream));
            int newVolumeIndex = audioManager.getStreamVolume(stream);
            if (newVolumeIndex > oldVolumeIndex) {
                SinkLog.i(TAG, "raiseStreamVolume success");
                success = true;
            } else {
                if (oldVolumeIndex == maxVolumeIndex) {
                    SinkLog.i(TAG, "raiseStreamVolume current is max volume");
                    return true;
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return success;
    }

    /**
     * The value is passed unchanged to the callback and intent routes, but the AudioManager route
     * treats it as a 0–100 rate and maps it in setStreamVolume.
     */
    public void setVolume(int value) {
        if (volumeCallback != null) {
            SinkLog.i(TAG, "setVolume by VolumeCallback " + value);
            volumeCallback.setVolume(value);
        } else if (hisenseVolume) {
            HisenseVolumeControl.setVolume(context, value);
        } else {
            SinkLog.i(TAG, "setVolume type:" + getVolumeTypeName() + " to " + value);
            // One try covers both streams, so under VOLUME_ALL an exception on the music stream
            // skips the system stream.
            try {
                switch (volumeType) {
                    case VOLUME_MUSIC:
                        setStreamVolume(value, AudioManager.STREAM_MUSIC);
                        break;
                    case VOLUME_SYSTEM:
                        setStreamVolume(value, AudioManager.STREAM_SYSTEM);
                        break;
                    case VOLUME_ALL:
                        setStreamVolume(value, AudioManager.STREAM_MUSIC);
                        setStreamVolume(value, AudioManager.STREAM_SYSTEM);
                        break;
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            ServerTaskManager.getInstance().resumeTeleControl();
        }
    }

    /**
     * Sets a stream to an absolute index. The mute state it applies first is always on the music
     * stream, whatever stream is being set.
     */
    private void setMuteStreamVolume(int type, int index, int flag, boolean isSetMute) {
        if (checkAudioManager()) {
            SinkLog.i(TAG, "setMuteStreamVolume,streamType " + type + " index:" + index
                    + " isSetMute: " + isSetMute);
            setMuteState(isSetMute);
            try {
                audioManager.setStreamVolume(type, index, flag);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            // For a manufacturer string containing the checked name, a volume-changed intent is
            // also sent so that the device can react to the new level.
            if(Session.getInstance().getManufacturer().toLowerCase().contains("pptv")){
                Intent intent = new Intent("com.pptv.VOLUME_CHANGED_ACTION");
                ActivityLauncher.launch(context, intent);
                SinkLog.i(TAG, "setMuteStreamVolume sendBroadcast com.pptv.VOLUME_CHANGED_ACTION");
            }
        }
    }

    /**
     * Maps a 0–100 rate to an index and confirms it by reading back. Example with a maximum of 15:
     * rate 50 gives 7.5, rounded to 8. If the stream is already at 8 (53.3%), 50 is below that,
     * the target equals the current index and is lowered to 7, so any request that differs from
     * the current rate moves at least one step.
     */
    private boolean setStreamVolume(int controlVolumeRate, int stream) {
        if (!checkAudioManager()) {
            SinkLog.w(TAG, "setStreamVolume ignore, " + audioManager);
            return false;
        }
        SinkLog.i(TAG, "setStreamVolume stream: " + stream + " volumeRate:" + controlVolumeRate);
        boolean success = false;
        int maxVolumeIndex;
        int currentSystemVolumeIndex;
        float currentSystemVolumeRate;

        int setSystemVolumeIndex;
        // When Feature.isNewGIMI is true the value is used directly as the index, with no mapping,
        // nudging or clamping.
        if (Feature.isNewGIMI(context)) {
            setSystemVolumeIndex = controlVolumeRate;
        } else {
            // These reads are outside any try here, so an exception propagates to setVolume's
            // catch.
            currentSystemVolumeIndex = audioManager.getStreamVolume(stream);
            maxVolumeIndex = audioManager.getStreamMaxVolume(stream);
            currentSystemVolumeRate = (float) audioManager.getStreamVolume(stream) / maxVolumeIndex * 100;

            // Math.round rounds halves up: rate 30 on a maximum of 15 is 4.5 and becomes 5.
            double setVolume = controlVolumeRate / 100.0 * maxVolumeIndex;
            setSystemVolumeIndex = (int) Math.round(setVolume);
            // If rounding lands on the current index, it is nudged one step in the requested
            // direction; a rate equal to the current rate matches neither test and keeps the
            // rounded index.
            if (controlVolumeRate < currentSystemVolumeRate) {
                if (setSystemVolumeIndex == currentSystemVolumeIndex) {
                    setSystemVolumeIndex--;
                }
            } else if (controlVolumeRate > currentSystemVolumeRate) {
                if (setSystemVolumeIndex == currentSystemVolumeIndex) {
                    setSystemVolumeIndex++;
                }
            }
            // Except on the first change on that device, the index may never move against the
            // direction of the request relative to the current rate, so rounding cannot make
            // a lowering request raise the volume or the reverse.
            if (!isFirstVolumeChangeOnMiTV4()) {
                if (controlVolumeRate < currentSystemVolumeRate) {
                    if (setSystemVolumeIndex > currentSystemVolumeIndex) {
                        setSystemVolumeIndex = currentSystemVolumeIndex;
                    }
                } else {
                    if (setSystemVolumeIndex < currentSystemVolumeIndex) {
                        setSystemVolumeIndex = currentSystemVolumeIndex;
                    }
                }
            }

        }

        // Passing false unmutes the music stream before the level is written.
        setMuteStreamVolume(stream, setSystemVolumeIndex, getAdjustFlags(stream), false);
        int newVolumeIndex = audioManager.getStreamVolume(stream);

        // Success requires the read-back to match exactly, so a target outside 0 to the maximum
        // that the system adjusts, or a failed write, returns false and leaves lastVolume and
        // firstVolumeChange unchanged.
        if (newVolumeIndex == setSystemVolumeIndex) {
            SinkLog.i(TAG, "setStreamVolume success,volume : " + controlVolumeRate
                    + "  targetValue: " + setSystemVolumeIndex + "  currentValue: "
                    + newVolumeIndex);
            lastVolume = controlVolumeRate;
            firstVolumeChange = false;
            success = true;
        }
        return success;
    }

    /**
     * Mutes or unmutes by index rather than by rate. Devices for which Feature.isTCLDevice is true
     * work directly on the music stream; all others save and restore a level through the normal
     * route order.
     */
    public void adjustMute(boolean isMute) {
        // Without an AudioManager nothing happens, even when a callback or the intent route would
        // handle the request.
        if (!checkAudioManager()) {
            return;
        }
        SinkLog.i(TAG, "muteAdjust,isMute " + isMute);
        int tmpVolume = 0;
        if (Feature.isTCLDevice(context)) {
            SinkLog.i(TAG, "muteAdjust,is tcl device");
            // On API 21 and later, a fixed-volume device is left untouched, and only the log
            // records the request.
            if (Build.VERSION.SDK_INT >= 21 && audioManager.isVolumeFixed()) {
                SinkLog.i(TAG, "device not have volume control or operate at a fixed volume" +
                        ",not enable mute or change volume!!!");
            } else {
                try {
                    // Only a non-zero music level is muted or restored; at 0 the stream is set to
                    // 0 again with the UI shown, whichever way isMute points.
                    if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            // The index is read just before use, so the unmute branch writes back
                            // the level the stream already has before sending ADJUST_UNMUTE.
                            lastVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            if (isMute) {
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                        AudioManager.ADJUST_MUTE, AudioManager.FLAG_SHOW_UI);
                            } else {
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, lastVolume, 0);
                                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                        AudioManager.ADJUST_UNMUTE, AudioManager.FLAG_SHOW_UI);
                            }
                        } else {
                            if (isMute) {
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                            } else {
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, lastVolume, 0);
                            }
                            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, isMute);
                        }
                    } else {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            // This branch falls through to the call after the if, so resumeTeleControl runs twice
            // on this path.
            ServerTaskManager.getInstance().resumeTeleControl();
        } else {
            // Mute leaves tmpVolume at 0 and saves the current index first; the muted check keeps
            // a repeated mute from saving 0 over the real level.
            if (isMute) {
                if (!muted) {
                    if (volumeType == VOLUME_SYSTEM) {
                        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
                    } else {
                        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    }
                }
            } else {
                // When nothing was saved and the stream already has sound, unmute returns at once
                // and leaves muted unchanged.
                if (savedVolume == 0) {
                    if (volumeType == VOLUME_SYSTEM) {
                        tmpVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
                    } else {
                        tmpVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    }
                    SinkLog.i(TAG, "muteAdjust tmpVolume  " + tmpVolume);
                    if (tmpVolume > 0) {
                        return;
                    }
                }
                // Unmute restores the saved index. savedVolume is not cleared, so a later unmute
                // restores the same value. Example: music at 9, mute saves 9 and sets 0; unmute
                // sets 9 again.
                tmpVolume = savedVolume;
            }
            muted = isMute;

            // The callback and intent routes receive a stream index here, not the 0–100 rate used
            // by setVolume's AudioManager path.
            if (volumeCallback != null) {
                SinkLog.i(TAG, "muteAdjust by VolumeCallback " + tmpVolume);
                volumeCallback.setVolume(tmpVolume);
                return;
            }
            if (hisenseVolume) {
                HisenseVolumeControl.setVolume(context, tmpVolume);
                return;
            }
            SinkLog.i(TAG, "muteAdjust type:" + getVolumeTypeName() + " to " + tmpVolume);
            // The level is written with setMuteStreamVolume directly, bypassing the rate mapping
            // in setStreamVolume.
            switch (volumeType) {
                case VOLUME_MUSIC:
                    muteStream(tmpVolume, AudioManager.STREAM_MUSIC, muted);
                    break;
                case VOLUME_SYSTEM:
                    muteStream(tmpVolume, AudioManager.STREAM_SYSTEM, muted);
                    break;
                case VOLUME_ALL:
                    muteStream(tmpVolume, AudioManager.STREAM_MUSIC, muted);
                    muteStream(tmpVolume, AudioManager.STREAM_SYSTEM, muted);
                    break;
            }
        }
        ServerTaskManager.getInstance().resumeTeleControl();
    }

    private void muteStream(int tmpVolume, int streamType, boolean isSetMute) {
        SinkLog.i(TAG, "setMuteStreamVolume isSetMute " + isSetMute);
        setMuteStreamVolume(streamType, tmpVolume, getAdjustFlags(streamType), isSetMute);
    }

    /**
     * True only while no setStreamVolume has yet succeeded on the device identified by
     * Feature.isMiTV4ANSM0Device; that first change then skips the directional clamp.
     */
    public boolean isFirstVolumeChangeOnMiTV4() {
        boolean isMITV4ANSM0FirstChangeVolume = false;
        if (firstVolumeChange && Feature.isMiTV4ANSM0Device()) {
            SinkLog.i(TAG, "isMITV4ANSM0FirstChangeVolume");
            isMITV4ANSM0FirstChangeVolume = true;
        }
        return isMITV4ANSM0FirstChangeVolume;
    }

    /**
     * Returns a stream index, not a rate, or 0 when no AudioManager can be obtained.
     */
    public int getCurrentVolume() {
        int currentSystemVolume = 0;
        if (volumeCallback != null) {
            currentSystemVolume = volumeCallback.getCurrentVolume();
            SinkLog.i(TAG, "getCurrentVolume by VolumeCallback " + currentSystemVolume);
            return currentSystemVolume;
        }
        // The intent route's value is used only once setVolumeRange has stored a level of 0 or
        // more; until then the AudioManager stream is read even when the intent route handles
        // changes.
        if (!(hisenseVolume && HisenseVolumeControl.currentVolume >= 0)) {
            if (!checkAudioManager()) {
                SinkLog.w(TAG, "getCurrentVolume ignore, " + audioManager);
                return currentSystemVolume;
            }

            try {
                // Only VOLUME_MUSIC reads the music stream; VOLUME_ALL and every other value read
                // the system stream.
                switch (volumeType) {
                    case VOLUME_MUSIC:
                        currentSystemVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        break;
                    default:
                        currentSystemVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
                        break;
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }

        } else {
            SinkLog.i(TAG, "getCurrentVolume use hisense max volume");
            currentSystemVolume = HisenseVolumeControl.currentVolume;
        }
        return currentSystemVolume;
    }

    /**
     * Same route order and fallbacks as getCurrentVolume, but for the maximum index; it returns 0
     * when no source is available.
     */
    public int getMaxVolume() {
        int maxVolumeIndex = 0;
        if (volumeCallback != null) {
            maxVolumeIndex = volumeCallback.getMaxVolume();
            SinkLog.i(TAG, "getMaxVolume by VolumeCallback " + maxVolumeIndex);
            return maxVolumeIndex;
        }
        if (!(hisenseVolume && HisenseVolumeControl.maxVolume >= 0)) {
            if (!checkAudioManager()) {
                SinkLog.w(TAG, "getMaxVolume ignore, " + audioManager);
                return maxVolumeIndex;
            }

            try {
                switch (volumeType) {
                    case VOLUME_MUSIC:
                        maxVolumeIndex = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        break;
                    default:
                        maxVolumeIndex = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
                        break;
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }

        } else {
            SinkLog.i(TAG, "getMaxVolume use hisense max volume");
            maxVolumeIndex = HisenseVolumeControl.maxVolume;
        }
        return maxVolumeIndex;
    }

    /**
     * The music stream always shows the volume UI; other streams use FLAG_REMOVE_SOUND_AND_VIBRATE
     * unless Feature.isSharpSUFOC5A is true, in which case they also show the UI.
     */
    private int getAdjustFlags(int stream) {
        int adjustFlag = AudioManager.FLAG_SHOW_UI;
        if (!Feature.isSharpSUFOC5A() && stream != AudioManager.STREAM_MUSIC) {
            adjustFlag = AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE;
        }
        return adjustFlag;
    }

    /**
     * Static, so it also switches the existing singleton immediately.
     */
    public static void modifyVolumeByHisense() {
        SinkLog.i(TAG, "modifyVolumeByHisense");
        hisenseVolume = true;
    }

    public boolean isHisenseVolumeSupport() {
        SinkLog.i(TAG, "isHisenseVolumeSupport: " + hisenseVolume);
        return hisenseVolume;
    }

    /**
     * Caches the AudioManager after the first successful lookup. If the context is null it falls
     * back to Utils.getApplication, and returns false while either the context or the service is
     * unavailable.
     */
    private boolean checkAudioManager() {
        if (audioManager != null) {
            return true;
        }

        if (context == null) {
            context = Utils.getApplication();
        }

        if (context == null) {
            SinkLog.w(TAG, "checkAudioManager get Application Context failed");
            return false;
        }

        try {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }

        if (audioManager == null) {
            SinkLog.w(TAG, "checkAudioManager get AudioManager failed");
            return false;
        }

        return true;
    }

    /**
     * Used only in logs; unknown types print as their number.
     */
    private String getVolumeTypeName() {
        String name;
        switch (volumeType) {
            case VOLUME_MUSIC:
                name = "VOLUME_MUSIC";
                break;
            case VOLUME_SYSTEM:
                name = "VOLUME_SYSTEM";
                break;
            case VOLUME_ALL:
                name = "VOLUME_ALL";
                break;
            default:
                name = volumeType + "";
                break;
        }
        return name;
    }

    /**
     * Always targets the music stream. API 23 and later use ADJUST_MUTE or ADJUST_UNMUTE with the
     * UI shown; older versions use setStreamMute.
     */
    private void setMuteState(boolean isMute) {
        if (checkAudioManager()) {
            try {
                if (Build.VERSION.SDK_INT >= 23) {
                    if (isMute) {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                AudioManager.ADJUST_MUTE, AudioManager.FLAG_SHOW_UI);
                    } else {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                AudioManager.ADJUST_UNMUTE, AudioManager.FLAG_SHOW_UI);
                    }
                } else {
                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, isMute);
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }
}
