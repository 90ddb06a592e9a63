/*
 * Keeps the current cast's OutParameters and, from their mime type and cast type, picks one
 * media-specific controller to which playback requests are forwarded. setPlayInfo must run first.
 * Until it installs a controller, every forwarding call returns -1 and getPlayerState returns 0,
 * which in turn makes getPlayInfo return null. updateMediaAssets later patches the title of the
 * stored parameters when the session matches. stop is handled here rather than forwarded, by
 * finishing the playback UI.
 */
package com.hpplay.sdk.sink.middleware.playercontrol;

import android.text.TextUtils;

import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.playercontrol.IPlayerActiveControl;
import com.hpplay.sdk.sink.playercontrol.PlayInfo;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.upgrade.support.ApiSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.FormatUtils;

/**
 * 主动请求
 */
public class PlayerActiveControl implements IPlayerActiveControl {
    private final String TAG = "PlayerActiveControl";
    private static PlayerActiveControl sInstance;
    /**
     * Parameters of the current cast as passed to setPlayInfo; the same object is held, so
     * updateMediaAssets changes it in place.
     */
    private OutParameters mPlayInfo = null;
    /**
     * Controller chosen by setPlayInfo; null when no parameters are set or the mime type matches
     * none of the cases.
     */
    private IPlayerActiveControl mActiveControl = null;

    /**
     * Returns the shared instance, creating it under the class lock only when ApiSupport finds the
     * IPlayerActiveControl class; if that lookup fails nothing is created and null is returned, so
     * callers must handle null.
     */
    public static PlayerActiveControl getInstance() {
        synchronized (PlayerActiveControl.class) {
            if (sInstance == null) {
                synchronized (PlayerActiveControl.class) {
                    if (sInstance == null && ApiSupport.findClassByName("com.hpplay.sdk.sink.playercontrol.IPlayerActiveControl")) {
                        sInstance = new PlayerActiveControl();
                    }
                }
            }
        }
        return sInstance;
    }

    private PlayerActiveControl() {
    }

    public void setPlayInfo(OutParameters outParameters) {
        SinkLog.i(TAG, "setPlayInfo out:" + System.identityHashCode(outParameters));
        mPlayInfo = outParameters;
        // Cleared before the switch so that a null argument or an unmatched mime type cannot leave
        // the previous cast's controller in place.
        mActiveControl = null;
        if (mPlayInfo != null) {
            switch (mPlayInfo.mimeType) {
                case Bridge.MIMETYPE_VIDEO:
                    // URL casts of video get the video controller and any other video cast type is
                    // treated as mirroring; audio below splits the same way into music for URLs
                    // and plain audio otherwise.
                    if (mPlayInfo.castType == Bridge.CASTTYPE_URL) {
                        mActiveControl = new VideoActiveControl();
                    } else {
                        mActiveControl = new MirrorActiveControl();
                    }
                    break;
                case Bridge.MIMETYPE_AUDIO:
                    if (mPlayInfo.castType == Bridge.CASTTYPE_URL) {
                        mActiveControl = new MusicActiveControl();
                    } else {
                        mActiveControl = new AudioActiveControl();
                    }
                    break;
                case Bridge.MIMETYPE_PHOTO:
                    mActiveControl = new PhotoActiveControl();
                    break;
            }
        }
        // Only a non-empty title triggers the file-name sync; a null argument skips it.
        if (outParameters != null && !TextUtils.isEmpty(outParameters.mediaTitle)) {
            ServerTaskManager.getInstance().syncFileName();
        }
    }

    /**
     * Copies only mediaTitle, and only when parameters are stored and both sessionID values match
     * (TextUtils.equals also counts two null IDs as equal).
     */
    public void updateMediaAssets(OutParameters mediaAssets) {
        if (mPlayInfo == null || mediaAssets == null) {
            SinkLog.w(TAG, "updateMediaAssets ignore");
            return;
        }
        if (!TextUtils.equals(mPlayInfo.sessionID, mediaAssets.sessionID)) {
            SinkLog.w(TAG, "updateMediaAssets ignore 2");
            return;
        }
        SinkLog.i(TAG, "updateMediaAssets " + mPlayInfo + "\nmediaAssets:" + mediaAssets);
        mPlayInfo.mediaTitle = mediaAssets.mediaTitle;
    }

    @Override
    public PlayInfo getPlayInfo() {
        // A state of 0, which includes having no controller, yields null; otherwise a fresh
        // PlayInfo is built from the stored parameters on each call.
        if (getPlayerState() == 0) {
            SinkLog.w(TAG, "getPlayInfo STATE_IDLE");
            return null;
        }
        PlayInfo playInfo = CreateUtils.createPlayInfo(mPlayInfo);
        SinkLog.i(TAG, "getPlayInfo " + playInfo);
        return playInfo;
    }

    /**
     * The forwarding methods share one rule: -1 when no controller is set, else the controller's
     * own result.
     */
    @Override
    public int setRate(float rate) {
        SinkLog.i(TAG, "setRate " + mActiveControl);
        if (mActiveControl == null) {
            return -1;
        }
        return mActiveControl.setRate(rate);
    }

    @Override
    public float getRate() {
        SinkLog.i(TAG, "getRate " + mActiveControl);
        if (mActiveControl == null) {
            return -1;
        }
        return mActiveControl.getRate();
    }

    @Override
    public int start() {
        SinkLog.i(TAG, "start " + mActiveControl);
        if (mActiveControl == null) {
            return -1;
        }
        return mActiveControl.start();
    }

    @Override
    public int pause() {
        SinkLog.i(TAG, "pause " + mActiveControl);
        if (mActiveControl == null) {
            return -1;
        }
        return mActiveControl.pause();
    }

    @Override
    public int seekTo(int msec) {
        SinkLog.i(TAG, "seekTo " + mActiveControl);
        if (mActiveControl == null) {
            return -1;
        }
        return mActiveControl.seekTo(msec);
    }

    /**
     * Not forwarded: with a controller present it closes the playback UI through UILife with the
     * default finish reason and reports 0.
     */
    @Override
    public int stop() {
        SinkLog.i(TAG, "stop " + mActiveControl);
        if (mActiveControl == null) {
            return -1;
        }
        UILife.getInstance().finish(UILife.FINISH_DEFAULT);
        return 0;
    }

    @Override
    public int updateVolume() {
        SinkLog.i(TAG, "updateVolume " + mActiveControl);
        if (mActiveControl == null) {
            return -1;
        }
        return mActiveControl.updateVolume();
    }

    @Override
    public int getCurrentPosition() {
        if (mActiveControl == null) {
            SinkLog.i(TAG, "getCurrentPosition ignore");
            return -1;
        }
        return mActiveControl.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        if (mActiveControl == null) {
            SinkLog.i(TAG, "getDuration ignore");
            return -1;
        }
        return mActiveControl.getDuration();
    }

    /**
     * Returns 0 without a controller, the same value getPlayInfo treats as idle.
     */
    @Override
    public int getPlayerState() {
        if (mActiveControl == null) {
            SinkLog.i(TAG, "getPlayerState ignore");
            return 0;
        }
        int state = mActiveControl.getPlayerState();
        SinkLog.i(TAG, "getPlayerState state: " + FormatUtils.formatPlayerState(state));
        return state;
    }

    /**
     * Drops the shared reference without the lock; the next getInstance builds a new instance with
     * no parameters or controller.
     */
    public static void releaseInstance() {
        sInstance = null;
    }
}
