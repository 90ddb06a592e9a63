/*
 * Single-session front for player control requests. setPlayInfo stores the current session's
 * OutParameters and builds a controller that matches its media type and cast type. Each
 * IPlayerActiveControl call is then forwarded to that controller. With no controller, most calls
 * return -1 and getPlayerState returns 0, which getPlayInfo treats as idle and answers with null.
 * updateMediaAssets only patches the title when the session IDs match.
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

public class PlayerActiveControl implements IPlayerActiveControl {
    private final String TAG = "PlayerActiveControl";

    private static PlayerActiveControl sInstance;

    public static PlayerActiveControl getInstance() {
        synchronized (PlayerActiveControl.class) {
            if (sInstance == null) {
                synchronized (PlayerActiveControl.class) {
                    // The instance is created only when ApiSupport.findClassByName returns true
                    // for the interface's name. Otherwise null is returned, and later calls check
                    // again.
                    if (sInstance == null && ApiSupport.findClassByName("com.hpplay.sdk.sink" +
                            ".playercontrol.IPlayerActiveControl")) {
                        sInstance = new PlayerActiveControl();
                    }
                }
            }
            return sInstance;
        }
    }

    /**
     * The current session's parameters; replaced by setPlayInfo and read by getPlayInfo and
     * updateMediaAssets.
     */
    private OutParameters mPlayInfo = null;
    /**
     * The type-specific controller built by setPlayInfo; null when there is no session or the
     * media type is unmatched.
     */
    private IPlayerActiveControl mActiveControl = null;

    public void setPlayInfo(OutParameters parameters) {
        SinkLog.i(TAG, "setPlayInfo out:" + System.identityHashCode(parameters));
        this.mPlayInfo = parameters;
        // Resetting first means null parameters or an unmatched media type leave no controller
        // from an earlier session.
        mActiveControl = null;
        if (this.mPlayInfo != null) {
            // pick the controller by media type and cast type
            switch (this.mPlayInfo.mimeType) {
                case Bridge.MIMETYPE_AUDIO:
                    if (this.mPlayInfo.castType == Bridge.CASTTYPE_URL) {
                        mActiveControl = new MusicActiveControl();
                    } else {
                        mActiveControl = new AudioActiveControl();
                    }
                    break;
                case Bridge.MIMETYPE_VIDEO:
                    if (this.mPlayInfo.castType == Bridge.CASTTYPE_URL) {
                        mActiveControl = new VideoActiveControl();
                    } else {
                        mActiveControl = new MirrorActiveControl();
                    }
                    break;
                case Bridge.MIMETYPE_PHOTO:
                    mActiveControl = new PhotoActiveControl();
                    break;
                default:
                    break;
            }
        }
        // File name sync is triggered only when the new session has a non-empty title.
        if (parameters != null && !TextUtils.isEmpty(parameters.mediaTitle)) {
            ServerTaskManager.getInstance().syncFileName();
        }
    }

    public void updateMediaAssets(OutParameters mediaAssets) {
        if (mPlayInfo != null && mediaAssets != null) {
            // A different session ID means the assets belong to another session, so they are
            // dropped. TextUtils.equals treats two null IDs as equal.
            if (!TextUtils.equals(mPlayInfo.sessionID, mediaAssets.sessionID)) {
                SinkLog.w(TAG, "updateMediaAssets ignore 2");
                return;
            }
            SinkLog.i(TAG, "updateMediaAssets " + mPlayInfo + "\nmediaAssets:" + mediaAssets);
            // Only the title is copied from the incoming assets.
            this.mPlayInfo.mediaTitle = mediaAssets.mediaTitle;
        } else {
            SinkLog.w(TAG, "updateMediaAssets ignore");
        }
    }

    @Override
    public PlayInfo getPlayInfo() {
        int state = getPlayerState();
        // 0: idle
        if (state == 0) {
            SinkLog.w(TAG, "getPlayInfo STATE_IDLE");
            return null;
        }
        // Built from the stored parameters only after the state check shows a non-idle player.
        PlayInfo playInfo = CreateUtils.createPlayInfo(mPlayInfo);
        SinkLog.i(TAG, "getPlayInfo " + playInfo);
        return playInfo;
    }

    @Override
    public int setRate(float rate) {
        SinkLog.i(TAG, "setRate " + mActiveControl);
        return mActiveControl == null ? -1 : mActiveControl.setRate(rate);
    }

    @Override
    public float getRate() {
        SinkLog.i(TAG, "getRate " + mActiveControl);
        return mActiveControl == null ? -1 : mActiveControl.getRate();
    }

    @Override
    public int start() {
        SinkLog.i(TAG, "start " + mActiveControl);
        return mActiveControl == null ? -1 : mActiveControl.start();
    }

    @Override
    public int pause() {
        SinkLog.i(TAG, "pause " + mActiveControl);
        return mActiveControl == null ? -1 : mActiveControl.pause();
    }

    @Override
    public int seekTo(int sec) {
        SinkLog.i(TAG, "seekTo " + mActiveControl);
        return mActiveControl == null ? -1 : mActiveControl.seekTo(sec);
    }

    @Override
    public int stop() {
        SinkLog.i(TAG, "stop " + mActiveControl);
        if (mActiveControl == null) {
            return -1;
        }
        // Stop is not forwarded to the controller. It finishes the UI with the default reason and
        // reports 0 whenever a controller exists.
        UILife.getInstance().finish(UILife.FINISH_DEFAULT);
        return 0;
    }

    @Override
    public int updateVolume() {
        SinkLog.i(TAG, "updateVolume " + mActiveControl);
        return mActiveControl == null ? -1 : mActiveControl.updateVolume();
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

    @Override
    public int getPlayerState() {
        if (mActiveControl == null) {
            SinkLog.i(TAG, "getPlayerState ignore");
            // Returning 0 here makes getPlayInfo report idle when no session is set.
            return 0;
        }
        int state = mActiveControl.getPlayerState();
        SinkLog.i(TAG, "getPlayerState state: " + FormatUtils.formatPlayerState(state));
        return state;
    }

    public static void releaseInstance() {
        // Clears the singleton without the class lock. The stored session and controller go with
        // the old instance.
        sInstance = null;
    }
}
