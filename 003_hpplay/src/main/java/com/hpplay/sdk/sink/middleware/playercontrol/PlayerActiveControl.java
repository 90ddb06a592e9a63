/*
 * Acts as the single entry point for remote player control, sending each call to a per-media
 * strategy chosen when play information is set. setPlayInfo stores the current OutParameters and
 * builds a fresh strategy from its mime type and cast type. Every control method then forwards to
 * that strategy, or returns -1 (0 for state) when none exists. getPlayInfo depends on the
 * strategy's state and builds a PlayInfo from the stored parameters only when that state is not
 * idle. updateMediaAssets can later change the stored title, but only for the same session ID.
 */
package com.hpplay.sdk.sink.middleware.playercontrol;

import android.text.TextUtils;

import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.playercontrol.IPlayerActiveControl;
import com.hpplay.sdk.sink.playercontrol.PlayInfo;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.upgrade.support.ApiSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.FormatUtils;

public class PlayerActiveControl implements IPlayerActiveControl {
    private final String TAG = "PlayerActiveControl";
    /**
     * Created lazily by getInstance, and only if the IPlayerActiveControl interface class can be
     * found at runtime. Otherwise getInstance keeps returning null, so callers must handle a null
     * instance.
     */
    private static PlayerActiveControl sInstance = null;
    private OutParameters mPlayInfo = null;
    /**
     * Null until setPlayInfo sees a recognised mime type; every forwarding method treats null as
     * failure.
     */
    private IPlayerActiveControl mActiveControl = null;

    private PlayerActiveControl() {

    }

    public static synchronized PlayerActiveControl getInstance() {
        if (sInstance == null) {
            synchronized (PlayerActiveControl.class) {
                if (sInstance == null
                        && ApiSupport.findClassByName("com.hpplay.sdk.sink.playercontrol.IPlayerActiveControl")) {
                    sInstance = new PlayerActiveControl();
                }
            }
        }
        return sInstance;
    }

    public void setPlayInfo(OutParameters info) {
        SinkLog.i(TAG, "setPlayInfo out:" + System.identityHashCode(info));
        mPlayInfo = info;
        // The old strategy is dropped before the switch, so null info or an unknown mime type
        // leaves no strategy, and later calls return -1.
        mActiveControl = null;
        if (mPlayInfo != null) {
            // castType 1 selects the media player, otherwise audio stream or mirror
            switch (mPlayInfo.mimeType) {
                case 101: // audio
                    // Example: mimeType 101 with castType 1 yields MusicActiveControl; any other
                    // castType yields AudioActiveControl.
                    mActiveControl = (mPlayInfo.castType == 1) ?
                            new MusicActiveControl() : new AudioActiveControl();
                    break;
                case 102: // video
                    mActiveControl = (mPlayInfo.castType == 1) ?
                            new VideoActiveControl() : new MirrorActiveControl();
                    break;
                case 103: // photo
                    mActiveControl = new PhotoActiveControl();
                    break;
                default:
                    break;

            }
        }
        // Tele-control is restarted only when the new info carries a non-empty title.
        if (info != null && !TextUtils.isEmpty(info.mediaTitle)) {
            ServerTaskManager.getInstance().restartTeleControl();
        }
    }

    public void updateMediaAssets(OutParameters out) {
        if (mPlayInfo == null || out == null) {
            SinkLog.w(TAG, "updateMediaAssets ignore");
            return;
        }
        // TextUtils.equals counts two null session IDs as equal, so an update with no ID on either
        // side is still applied.
        if (!TextUtils.equals(mPlayInfo.sessionID, out.sessionID)) {
            SinkLog.w(TAG, "updateMediaAssets ignore 2");
            return;
        }
        SinkLog.i(TAG, "updateMediaAssets " + mPlayInfo + "\nmediaAssets:" + out);
        // Only the title is copied. The stored object is changed in place, so a PlayInfo built
        // later by getPlayInfo picks up the new title.
        mPlayInfo.mediaTitle = out.mediaTitle;

    }


    public PlayInfo getPlayInfo() {
        PlayInfo info = null;
        // 0 is the idle state
        if (getPlayerState() == 0) {
            SinkLog.w(TAG, "getPlayInfo STATE_IDLE");
        } else {
            info = CreateUtils.createPlayInfo(mPlayInfo);
            SinkLog.i(TAG, "getPlayInfo " + info);
        }
        return info;
    }

    @Override
    public int setRate(float rate) {
        SinkLog.i(TAG, "setRate " + mActiveControl);
        return (mActiveControl == null ? -1 : mActiveControl.setRate(rate));
    }

    @Override
    public float getRate() {
        SinkLog.i(TAG, "getRate " + mActiveControl);
        return (mActiveControl == null ? -1 : mActiveControl.getRate());
    }

    @Override
    public int start() {
        SinkLog.i(TAG, "start " + mActiveControl);
        return (mActiveControl == null ? -1 : mActiveControl.start());
    }

    @Override
    public int pause() {
        SinkLog.i(TAG, "pause " + mActiveControl);
        return (mActiveControl == null ? -1 : mActiveControl.pause());
    }

    @Override
    public int seekTo(int msec) {
        SinkLog.i(TAG, "seekTo " + mActiveControl);
        return (mActiveControl == null ? -1 : mActiveControl.seekTo(msec));
    }

    public int stop() {
        SinkLog.i(TAG, "stop " + mActiveControl);
        int ret = 0;
        if (mActiveControl == null) {
            ret = -1;
        } else {
            // Stop does not delegate to the strategy. When a strategy exists, it tears down the UI
            // session with type 1 instead.
            UISession.getInstance().destroyWithType(1);
        }
        return ret;
    }

    @Override
    public int updateVolume() {
        SinkLog.i(TAG, "updateVolume " + mActiveControl);
        return (mActiveControl == null ? -1 : mActiveControl.updateVolume());
    }

    @Override
    public int getCurrentPosition() {
        int ret = 0;
        if (mActiveControl == null) {
            SinkLog.i(TAG, "getCurrentPosition ignore");
            ret = -1;
        } else {
            ret = mActiveControl.getCurrentPosition();
        }
        return ret;
    }

    @Override
    public int getDuration() {
        int ret = 0;
        if (mActiveControl == null) {
            SinkLog.i(TAG, "getDuration ignore");
            ret = -1;
        } else {
            ret = mActiveControl.getDuration();
        }
        return ret;
    }

    @Override
    public int getPlayerState() {
        int state;
        if (mActiveControl == null) {
            SinkLog.i(TAG, "getPlayerState ignore");
            // This 0 is the idle value getPlayInfo tests, so with no strategy getPlayInfo returns
            // null.
            state = 0;
        } else {
            state = mActiveControl.getPlayerState();
            SinkLog.i(TAG, "getPlayerState state: " + FormatUtils.getPlayerStateName(state));
        }
        return state;
    }

    public static void releaseInstance() {
        // The next getInstance call builds a new object whose play info and strategy start out
        // null.
        sInstance = null;
    }
}
