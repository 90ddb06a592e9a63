/*
 * Routes volume raise, lower, set, mute and queries to one of three back ends, checked in this
 * order: a host-supplied IVolumeCallback, a broadcast-intent path enabled by a static flag, or
 * AudioManager on the music stream, the system stream or both, chosen by mVolumeType. It is a
 * lazily created singleton that reads its Context from Session. The AudioManager handle is fetched
 * asynchronously at construction, and checkAudioManager fills it in on demand. After each change
 * made through the AudioManager path, ServerTaskManager.syncVolume is called so the new level is
 * reported onward.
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

public class VolumeControl {
    private static final String TAG = "VolumeControl";

    /**
     * When non-null, this callback handles every public operation before any other back end is
     * tried, and each method returns right after delegating to it.
     */
    public IVolumeCallback mVolumeCallback = null;
    /**
     * Holds the last percentage that setStreamVolume confirmed, or the music-stream index saved by
     * the device-specific branch of muteAdjust, so its unit depends on which path wrote it.
     */
    private int mLastVolume = 0;

    /**
     * Stream index saved when mute is first requested on the generic path, and restored as the
     * target level on unmute.
     */
    private int mSetMuteTemVolume = 0;
    /**
     * Tracks whether the generic mute path is currently muted, so repeated mute calls do not
     * overwrite mSetMuteTemVolume with the already-zeroed level.
     */
    private boolean isSetMute = false;

    /**
     * Static, so it is shared by every caller and is rewritten by both the constructor and
     * updateVolumeType. A value outside 1..3 makes every switch below do nothing, yet syncVolume
     * still runs.
     */
    public static int mVolumeType = 3;//VOLUME_MUSIC = 1;  VOLUME_SYSTEM = 2;  VOLUME_ALL = 3;
    Context mContext;

    private static VolumeControl sInstance;
    /**
     * Second-priority back end after the callback; only modifyVolumeByHisense sets it, and nothing
     * shown resets it.
     */
    private static boolean sHisenseVolumeSupport;
    /**
     * Cleared after the first confirmed setStreamVolume; while it is true,
     * isMITV4ANSM0FirstChangeVolume can bypass the direction guard.
     */
    private boolean isFirstChangeVolume = true;

    AudioManager mAudioManager;

    private VolumeControl() {
        mContext = Session.getInstance().mContext;
        // The AudioManager lookup is posted to the main looper, so mAudioManager can still be null
        // right after construction; checkAudioManager fetches it directly if a call arrives first.
        new LBHandler(Looper.getMainLooper(), "VolumeControl").post(new Runnable() {
            @Override
            public void run() {
                mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            }
        });
        mVolumeType = Feature.getVolumeType(mContext, PlayerConfig.getInstance().getCloudConfig());
    }

    /**
     * Synchronized so concurrent first calls build only one instance; the constructor needs
     * Session's context to be usable.
     */
    public static synchronized VolumeControl getInstance() {
        if (sInstance == null) {
            sInstance = new VolumeControl();
        }
        return sInstance;
    }

    public static void updateVolumeType(Context context) {
        mVolumeType = Feature.getVolumeType(context, PlayerConfig.getInstance().getCloudConfig());
    }

    /**
     * 降低音量
     */
    public void lowerVolume() {
        // Priority: callback, then broadcast mode, then AudioManager. The first two return early,
        // so syncVolume is only called on the AudioManager path.
        if (mVolumeCallback != null) {
            SinkLog.i(TAG, "lowerVolume by VolumeCallback ");
            mVolumeCallback.reduceVolume();
            return;
        }

        if (sHisenseVolumeSupport) {
            VolumeControlHisense.lowerVolume(mContext);
            return;
        }

        SinkLog.i(TAG, "lowerVolume type:" + getMusicType());
        // Type 3 steps the music and system streams one after another, each with its own flag from
        // getFlag.
        switch (mVolumeType) {
            case 1:
                lowerStreamVolume(AudioManager.STREAM_MUSIC);
                break;
            case 2:
                lowerStreamVolume(AudioManager.STREAM_SYSTEM);
                break;
            case 3:
                lowerStreamVolume(AudioManager.STREAM_MUSIC);
                lowerStreamVolume(AudioManager.STREAM_SYSTEM);
                break;
        }
        ServerTaskManager.getInstance().syncVolume();
    }


    private void adjustStreamVolume(
            final int stream,
            final int direction,
            final int flags) {
        if (!checkAudioManager()) {
            return;
        }

        // For the listed models on the music stream, the step is sent as a broadcast instead, and
        // AudioManager is not touched.
        if (stream == AudioManager.STREAM_MUSIC && Session.getInstance().getManufacturer().toLowerCase().contains("sharp")) {
            String model = Session.getInstance().getModel();
            if ("LCD_xxSFFOC475A".equalsIgnoreCase(model) || "LCD_xxSUFOC475A".equalsIgnoreCase(model)
                    || "LCD_xxFOC580A2".equalsIgnoreCase(model)) {
                // Any direction other than the four matched ones leaves the extra as an empty
                // string.
                String mode = "";
                if (direction == AudioManager.ADJUST_RAISE) {
                    mode = "up";
                } else if (direction == AudioManager.ADJUST_LOWER) {
                    mode = "down";
                } else if (direction == AudioManager.ADJUST_MUTE) {
                    mode = "mute";
                } else if (direction == AudioManager.ADJUST_UNMUTE) {
                    mode = "unmute";
                }
                Intent intent = new Intent("com.sharp.intent.action.voicecontrol.volume");
                intent.putExtra("volume", mode);
                // include background receivers
                intent.addFlags(0x01000000);
                ComponentTrigger.sendBroadcast(mContext, intent);
                SinkLog.i(TAG, "adjustStreamVolume sharp sendBroadcast com.pptv.VOLUME_CHANGED_ACTION");
                return;
            }
        }
        // Clears the music-stream mute before every step, even when the stream being adjusted is
        // the system stream.
        mute(false);
        try {
            mAudioManager.adjustStreamVolume(stream, direction, flags);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }


    private boolean lowerStreamVolume(int stream) {
        if (!checkAudioManager()) {
            SinkLog.w(TAG, "lowerStreamVolume ignore, " + mAudioManager);
            return false;
        }
        SinkLog.i(TAG, "lowerStreamVolume stream: " + stream);
        try {
            // Reading before and after the step lets the result reflect what the system actually
            // applied.
            int volume = mAudioManager.getStreamVolume(stream);
            adjustStreamVolume(stream, AudioManager.ADJUST_LOWER, getFlag(stream));
            int newVolume = mAudioManager.getStreamVolume(stream);

            // Success means the level dropped, or it was already 0 so there was nothing to lower;
            // an unchanged non-zero level returns false.
            if (newVolume < volume) {
                SinkLog.i(TAG, "lowerStreamVolume success");
                return true;
            } else if (volume == 0) {
                SinkLog.i(TAG, "lowerStreamVolume current is min volume");
                return true;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return false;
    }


    /**
     * 提高音量
     */
    public void raiseVolume() {
        if (mVolumeCallback != null) {
            SinkLog.i(TAG, "raiseVolume by VolumeCallback ");
            mVolumeCallback.raiseVolume();
            return;
        }

        if (sHisenseVolumeSupport) {
            VolumeControlHisense.raiseVolume(mContext);
            return;
        }

        SinkLog.i(TAG, "raiseVolume type:" + getMusicType());
        switch (mVolumeType) {
            case 1:
                raiseStreamVolume(AudioManager.STREAM_MUSIC);
                break;
            case 2:
                raiseStreamVolume(AudioManager.STREAM_SYSTEM);
                break;
            case 3:
                raiseStreamVolume(AudioManager.STREAM_MUSIC);
                raiseStreamVolume(AudioManager.STREAM_SYSTEM);
                break;
        }
        ServerTaskManager.getInstance().syncVolume();
    }

    private boolean raiseStreamVolume(int stream) {
        if (!checkAudioManager()) {
            SinkLog.w(TAG, "raiseStreamVolume ignore, " + mAudioManager);
            return false;
        }
        SinkLog.i(TAG, "raiseStreamVolume stream: " + stream);
        try {
            // The maximum is read so that "no change" at the top counts as success, mirroring the
            // zero check in lowerStreamVolume.
            int max = mAudioManager.getStreamMaxVolume(stream);
            int volume = mAudioManager.getStreamVolume(stream);
            adjustStreamVolume(stream, AudioManager.ADJUST_RAISE, getFlag(stream));
            int newVolume = mAudioManager.getStreamVolume(stream);
            if (newVolume > volume) {
                SinkLog.i(TAG, "raiseStreamVolume success");
                return true;
            } else if (volume == max) {
                SinkLog.i(TAG, "raiseStreamVolume current is max volume");
                return true;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return false;
    }

    /**
     * 设置音量
     */

    public void setVolume(int rate) {
        if (mVolumeCallback != null) {
            SinkLog.i(TAG, "setVolume by VolumeCallback " + rate);
            mVolumeCallback.setVolume(rate);
            return;
        }

        if (sHisenseVolumeSupport) {
            VolumeControlHisense.setVolume(mContext, rate);
            return;
        }

        SinkLog.i(TAG, "setVolume type:" + getMusicType() + " to " + rate);
        try {
            // setStreamVolume declares SecurityException; catching it here still lets syncVolume
            // run afterwards.
            switch (mVolumeType) {
                case 1:
                    setStreamVolume(rate, AudioManager.STREAM_MUSIC);
                    break;
                case 2:
                    setStreamVolume(rate, AudioManager.STREAM_SYSTEM);
                    break;
                case 3:
                    setStreamVolume(rate, AudioManager.STREAM_MUSIC);
                    setStreamVolume(rate, AudioManager.STREAM_SYSTEM);
                    break;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        ServerTaskManager.getInstance().syncVolume();
    }


    /**
     * Applies the mute state to the music stream, sets the index on the given stream, then
     * notifies matching manufacturers by broadcast.
     */
    private void setMuteStreamVolume(final int stream, final int index, final int flags, boolean isSetMute) {
        if (!checkAudioManager()) {
            return;
        }
        SinkLog.i(TAG, "setMuteStreamVolume,streamType " + stream + " index:" + index + " isSetMute: " + isSetMute);
        mute(isSetMute);
        try {
            mAudioManager.setStreamVolume(stream, index, flags);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }

        // The broadcast is sent even when setStreamVolume threw, because the exception is only
        // logged.
        if (Session.getInstance().getManufacturer().toLowerCase().contains("pptv")) {
            Intent intent = new Intent("com.pptv.VOLUME_CHANGED_ACTION");
            ComponentTrigger.sendBroadcast(mContext, intent);
            SinkLog.i(TAG, "setMuteStreamVolume sendBroadcast com.pptv.VOLUME_CHANGED_ACTION");
        }
    }

    private boolean setStreamVolume(int volume, int stream) throws SecurityException {
        if (!checkAudioManager()) {
            SinkLog.w(TAG, "setStreamVolume ignore, " + mAudioManager);
            return false;
        }
        SinkLog.i(TAG, "setStreamVolume stream: " + stream + " volumeRate:" + volume);
        int targetValue;
        // When this feature check passes, the rate is used directly as a stream index with no
        // scaling.
        if (Feature.isNewGIMI(mContext)) {
            targetValue = volume;
        } else {
            int currentValue = mAudioManager.getStreamVolume(stream);
            int maxVolume = mAudioManager.getStreamMaxVolume(stream);
            // Converts a percentage to an index, for example with max 15 and current 7:
            // currentRate is 46.67, a request of 50 gives round(7.5) = 8, so the target is 8.
            float currentRate = (float) mAudioManager.getStreamVolume(stream) / maxVolume * 100;
            int newValue = (int) Math.round(volume / 100.0 * maxVolume);
            // Forces at least one step when rounding lands on the current index: a request of 45
            // with max 15 and current 7 rounds to 7, is below 46.67, so it becomes 6. A decrement
            // only happens when currentRate is above 0, and an increment only when it is below
            // 100, so the result stays within 0..max.
            if (volume < currentRate) {
                if (newValue == currentValue) {
                    newValue--;
                }
            } else if (volume > currentRate) {
                if (newValue == currentValue) {
                    newValue++;
                }
            }

            // only move in the direction of the requested change, otherwise keep the current value
            if (isMITV4ANSM0FirstChangeVolume()
                    || (volume < currentRate ? newValue <= currentValue : newValue >= currentValue)) {
                targetValue = newValue;
            } else {
                targetValue = currentValue;
            }
        }
        // Always passes false, so setting a volume also unmutes the music stream.
        setMuteStreamVolume(stream, targetValue, getFlag(stream), false);
        // Success is judged by reading the index back; a mismatch returns false and leaves
        // mLastVolume and isFirstChangeVolume unchanged.
        int currentValue = mAudioManager.getStreamVolume(stream);
        if (currentValue == targetValue) {
            SinkLog.i(TAG, "setStreamVolume success,volume : " + volume + "  targetValue: " + targetValue + "  currentValue: " + currentValue);
            // Stores the requested percentage, not the index.
            mLastVolume = volume;
            isFirstChangeVolume = false;
            return true;
        }
        return false;
    }

    /**
     * 静音
     */
    public void muteAdjust(boolean isSetMute) {
        if (!checkAudioManager()) {
            return;
        }
        SinkLog.i(TAG, "muteAdjust,isMute " + isSetMute);
        int rate = 0;
        // Devices matched by this Feature check take their own branch, which only handles the
        // music stream and ignores mVolumeType.
        if (Feature.isTCLDevice(mContext)) {
            SinkLog.i(TAG, "muteAdjust,is tcl device");
            //device not have volume control or operate at a fixed volume,not enable mute or change volume
            if (Build.VERSION.SDK_INT < 21 || !mAudioManager.isVolumeFixed()) {
                try {
                    if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            // On unmute this saves the current level and then writes that same
                            // level back before ADJUST_UNMUTE.
                            mLastVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            if (isSetMute) {
                                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, AudioManager.FLAG_SHOW_UI);
                            } else {
                                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mLastVolume, 0);
                                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, AudioManager.FLAG_SHOW_UI);
                            }
                        } else {
                            //setStreamMute deprecated in API level 23
                            if (isSetMute) {
                                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                            } else {
                                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mLastVolume, 0);
                            }
                            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, isSetMute);
                        }
                    } else {
                        // When the level is already 0, only a zero volume with UI is applied,
                        // whatever isSetMute is.
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            } else {
                SinkLog.i(TAG, "device not have volume control or operate at a fixed volume,not enable mute or change volume!!!");
            }
            ServerTaskManager.getInstance().syncVolume();
        } else {
            if (isSetMute) {
                // Saves the level only on the first mute in a row; type 3 saves the music level,
                // which then is also restored to the system stream.
                if (!this.isSetMute) {
                    mSetMuteTemVolume = (mVolumeType == 2) ? mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) : mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }
            } else {
                rate = mSetMuteTemVolume;
                // Nothing was saved, so unmuting a stream that already has sound returns early,
                // leaving isSetMute and the volume as they are.
                if (mSetMuteTemVolume == 0) {
                    int tmpVolume = (mVolumeType == 2) ? mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) : mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    SinkLog.i(TAG, "muteAdjust tmpVolume  " + tmpVolume);
                    if (tmpVolume > 0) {
                        return;
                    }
                }
            }


            // Recorded before delegating, so the callback and broadcast paths also update the mute
            // state.
            this.isSetMute = isSetMute;

            if (mVolumeCallback != null) {
                SinkLog.i(TAG, "muteAdjust by VolumeCallback " + rate);
                // Mute is expressed to these back ends as a volume of 0, and unmute as the saved
                // level.
                mVolumeCallback.setVolume(rate);
                return;
            }

            if (sHisenseVolumeSupport) {
                VolumeControlHisense.setVolume(mContext, rate);
                return;
            }

            SinkLog.i(TAG, "muteAdjust type:" + getMusicType() + " to " + rate);
            switch (mVolumeType) {
                case 1:
                    // This three-argument overload takes (rate, type), the reverse of the
                    // four-argument version, and uses rate as a raw index.
                    setMuteStreamVolume(rate, AudioManager.STREAM_MUSIC, this.isSetMute);
                    break;
                case 2:
                    setMuteStreamVolume(rate, AudioManager.STREAM_SYSTEM, this.isSetMute);
                    break;
                case 3:
                    setMuteStreamVolume(rate, AudioManager.STREAM_MUSIC, this.isSetMute);
                    setMuteStreamVolume(rate, AudioManager.STREAM_SYSTEM, this.isSetMute);
                    break;
            }
        }
        ServerTaskManager.getInstance().syncVolume();
    }

    /**
     * Reorders its arguments into the four-argument form and adds the stream's flag.
     */
    private void setMuteStreamVolume(int rate, int type, boolean isSetMute) {
        SinkLog.i(TAG, "setMuteStreamVolume isSetMute " + isSetMute);
        setMuteStreamVolume(type, rate, getFlag(type), isSetMute);
    }


    /**
     * 是否为MITV 4A NSM0设备的首次音量调节
     */
    public boolean isMITV4ANSM0FirstChangeVolume() {
        // True only until the first confirmed setStreamVolume, and only on the device that
        // Feature.isMiTV4ANSM0Device matches.
        if (isFirstChangeVolume && Feature.isMiTV4ANSM0Device()) {
            SinkLog.i(TAG, "isMITV4ANSM0FirstChangeVolume");
            return true;
        }
        return false;
    }

    /**
     * 获取当前音量
     */
    public int getCurrentVolume() {
        if (mVolumeCallback != null) {
            int currentVolume = mVolumeCallback.getCurrentVolume();
            SinkLog.i(TAG, "getCurrentVolume by VolumeCallback " + currentVolume);
            return currentVolume;
        }

        // The broadcast-reported value is used only once updateVolume has stored a non-negative
        // number; otherwise the AudioManager reading is returned.
        if (sHisenseVolumeSupport && VolumeControlHisense.VOLUME_INT >= 0) {
            SinkLog.i(TAG, "getCurrentVolume use hisense max volume");
            return VolumeControlHisense.VOLUME_INT;
        }

        // Returns 0 when no AudioManager can be obtained, which callers cannot tell apart from a
        // muted stream.
        if (!checkAudioManager()) {
            SinkLog.w(TAG, "getCurrentVolume ignore, " + mAudioManager);
            return 0;
        }
        int volume = 0;
        try {
            // Every type except 1 reads the system stream, so type 3 reports the system level.
            if (mVolumeType != 1) {
                volume = mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
            } else {
                volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return volume;
    }

    /**
     * 获取最大音量
     */
    public int getMaxVolume() {
        if (mVolumeCallback != null) {
            int maxVolume = mVolumeCallback.getMaxVolume();
            SinkLog.i(TAG, "getMaxVolume by VolumeCallback " + maxVolume);
            return maxVolume;
        }

        if (sHisenseVolumeSupport && VolumeControlHisense.VOLUME_MAX_INT >= 0) {
            SinkLog.i(TAG, "getMaxVolume use hisense max volume");
            return VolumeControlHisense.VOLUME_MAX_INT;
        }

        if (!checkAudioManager()) {
            SinkLog.w(TAG, "getMaxVolume ignore, " + mAudioManager);
            return 0;
        }
        int max = 0;
        try {
            if (mVolumeType != 1) {
                max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
            } else {
                max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return max;
    }

    private int getFlag(int streamType) {
        // This device check forces the UI flag for all streams; otherwise only the music stream
        // shows UI, and other streams are changed without sound or vibration.
        if (Feature.isSharpSUFOC5A()) {
            return AudioManager.FLAG_SHOW_UI;
        }
        return streamType == AudioManager.STREAM_MUSIC ? AudioManager.FLAG_SHOW_UI : AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE;
    }

    /**
     * Turns on the broadcast back end for every later call, since the flag is static.
     */
    public static void modifyVolumeByHisense() {
        SinkLog.i(TAG, "modifyVolumeByHisense");
        sHisenseVolumeSupport = true;
    }

    public boolean isHisenseVolumeSupport() {
        SinkLog.i(TAG, "isHisenseVolumeSupport: " + sHisenseVolumeSupport);
        return sHisenseVolumeSupport;
    }

    /**
     * 检查组件是否正常
     */
    private boolean checkAudioManager() {
        // Lazy fallback: if the posted fetch has not run, or the context was null, it takes the
        // Application from Utils and queries the service here.
        if (mAudioManager != null) {
            return true;
        }
        if (mContext == null) {
            mContext = Utils.getApplication();
        }
        if (mContext == null) {
            SinkLog.w(TAG, "checkAudioManager get Application Context failed");
            return false;
        }
        try {
            mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        if (mAudioManager == null) {
            SinkLog.w(TAG, "checkAudioManager get AudioManager failed");
            return false;
        }
        return true;
    }

    /**
     * Log label only; values outside 1..3 are printed as the raw number.
     */
    private String getMusicType() {
        switch (mVolumeType) {
            case 1:
                return "VOLUME_MUSIC";
            case 2:
                return "VOLUME_SYSTEM";
            case 3:
                return "VOLUME_ALL";
            default:
                return "" + mVolumeType;
        }
    }

    /**
     * Always targets STREAM_MUSIC, whatever stream the caller is changing. It uses
     * ADJUST_MUTE/UNMUTE from API 23 and setStreamMute before that.
     */
    private void mute(boolean isMute) {
        if (!checkAudioManager()) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                if (isMute) {
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE,
                            AudioManager.FLAG_SHOW_UI);
                } else {
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE,
                            AudioManager.FLAG_SHOW_UI);
                }
            } else {
                //setStreamMute deprecated in API level 23
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, isMute);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }
}
