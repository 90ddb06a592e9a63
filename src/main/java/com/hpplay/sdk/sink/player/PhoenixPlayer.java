/*
 * Wraps one of three playback backends (Android's MediaPlayer, VariableIJKPlayer or MirrorPlayer)
 * behind the ILelinkPlayer interface. The constructor picks the backend once, from the cast type
 * and PlayerTypeChooser, and most later calls branch on mPlayerType to reach it. The integer
 * mState gates those calls: prepareAsync sets it to 1, start and pause need 2 or more and set 3
 * and 4, and stop, release and reset put it back to 0. Client listeners are held in fields and
 * reached through nested forwarder classes, which pass each backend event on with this facade as
 * its source, so clearing the fields silences them. For URL playback that is not an ad, position
 * and duration go to the bridge in BridgeContext, and start queues a position message on mHandler.
 */
package com.hpplay.sdk.sink.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.bean.TrackBean;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.LBHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every backend call goes through an if-chain on mPlayerType, because only one of the three
 * backend fields is ever non-null.
 */
public class PhoenixPlayer implements ILelinkPlayer {
    private static final String TAG = "PhoenixPlayer";
    private static final int UPDATE_POSITION_INTERVAL = 1000;
    /**
     * Message code on mHandler; start clears any pending copy before sending a new one, so start
     * never stacks a second pending message, and stop clears it.
     */
    private static final int WHAT_UPDATE_POSITION = 1;
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes.
     */
    private static final int MIN_CACHE_SIZE = 5 * 1024 * 1024;
    // 1 = system MediaPlayer, 2 = ijk player, 3 = mirror player
    private int mPlayerType = 1;
    /**
     * initPlayer creates only the backend matching mPlayerType; the other two fields stay null for
     * the life of this object.
     */
    private MediaPlayer mMediaPlayer;
    private VariableIJKPlayer mVariablePlayer;
    private MirrorPlayer mMirrorPlayer;
    Long mPrintFrameTime = 0L;
    /**
     * The callback is built with this facade, so messages queued by start are handled with access
     * to this player.
     */
    LBHandler mHandler = new LBHandler("PhoenixPlayer", new PositionHandlerCallback(this));
    private OutParameters mOutParameters;
    private BridgeContext mBridgeContext;
    private Context mContext;
    /**
     * Set false by seekTo and back to true by the seek-complete forwarders or setDataSource;
     * canSeek refuses while it is false.
     */
    boolean isSeekComplete = true;
    /**
     * This file assigns 0, 1, 3 and 4; methods treat 2 or more as ready for start, pause, seek and
     * duration, and getCurrentPosition accepts only 2 to 4.
     */
    int mState = 0;

    /**
     * Construction fails with a RuntimeException from initPlayer when the cast type is neither URL
     * nor mirror, so a built instance always has a backend.
     */
    public PhoenixPlayer(Context context, OutParameters params) {
        mState = 0;
        mOutParameters = params;
        mBridgeContext = BridgeContext.getInstance();
        SinkLog.online(TAG, "PhoenixPlayer key: " + params.getKey());
        mContext = context;
        initPlayer(params);
    }

    public int getPlayerType() {
        return mPlayerType;
    }

    /**
     * Returns the live backend object so callers can reach backend-specific calls; its runtime
     * type depends on mPlayerType.
     */
    public Object getMediaPlayer() {
        switch (mPlayerType) {
            case 1:
                return mMediaPlayer;
            case 2:
                return mVariablePlayer;
            case 3:
                return mMirrorPlayer;
            default:
                // mPlayerType is only ever set to 1, 2 or 3, so this branch is not reached.
                SinkLog.w(TAG, "never shoulb be here");
        }
        return null;
    }

    /**
     * URL casts choose between the ijk player and the system MediaPlayer through
     * PlayerTypeChooser, and mirror casts always get MirrorPlayer.
     */
    private void initPlayer(OutParameters params) {
        SinkLog.online(TAG, "initPlayer url: " + params.getPlayUrl() + " type: " + params.castType);
        if (params.castType == Bridge.CASTTYPE_URL) {
            if (PlayerTypeChooser.isIjkMediaPlayer(mContext, params)) {
                mPlayerType = 2;
                mVariablePlayer = new VariableIJKPlayer(mContext);
            } else {
                mPlayerType = 1;
                mMediaPlayer = new MediaPlayer();
            }
        } else if (params.castType == Bridge.CASTTYPE_MIRROR) {
            mPlayerType = 3;
            mMirrorPlayer = new MirrorPlayer(mContext, params);
        } else {
            throw new RuntimeException("Cast type unsupport!");
        }
        // Writes the chosen type back into the shared params so other code holding them can see
        // which backend is in use.
        params.playerChoice = mPlayerType;
        SinkLog.online(TAG, "initPlayer player type: " + mPlayerType);
    }

    /**
     * Reports whatever getCurrentPosition returns; after stop has set mState to 0 that is 0.
     */
    final void sendCurrentPosition() {
        sendCurrentPosition(getCurrentPosition());
    }

    private void sendCurrentPosition(int currentPosition) {
        // Mirror sessions never report position, and ad playback is kept out of the bridge's
        // position for the cast key.
        if (mPlayerType == 1 || mPlayerType == 2) {
            if (mBridgeContext.bridge != null && !mOutParameters.isAD) {
                mBridgeContext.bridge.setCurrentPosition(mOutParameters.getKey(), currentPosition);
            }
        }
    }

    /**
     * Only the ijk backend supports this listener; for the other types the call is ignored.
     */
    public void setOnErrorLogListener(IPlayer.OnErrorLogListener listener) {
        if (mPlayerType == 2) {
            mVariablePlayer.setOnErrorLogListener(listener);
        }
    }

    public void setOnTimedTextListener(IPlayer.OnTimedTextListener listener) {
        if (mPlayerType == 2) {
            mVariablePlayer.setOnTimedTextListener(listener);
        }
    }

    /**
     * Empty here, though start calls it each time playback is allowed to begin.
     */
    @Override
    public void updateVolume() {

    }

    @Override
    public void setSurface(Surface surface) {
        SinkLog.i(TAG, "setSurface mPlayerType: " + mPlayerType);
        if (mPlayerType == 1) {
            mMediaPlayer.setSurface(surface);
        } else if (mPlayerType == 2) {
            mVariablePlayer.setSurface(surface);
        } else if (mPlayerType == 3) {
            mMirrorPlayer.setSurface(surface);
        }
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        SinkLog.i(TAG, "setDisplay mPlayerType: " + mPlayerType);
        if (mPlayerType == 1) {
            mMediaPlayer.setDisplay(sh);
        } else if (mPlayerType == 2) {
            mVariablePlayer.setDisplay(sh);
        } else if (mPlayerType == 3) {
            mMirrorPlayer.setDisplay(sh);
        }
    }

    @Override
    public void setDataSource(OutParameters params) throws IOException {
        SinkLog.online(TAG, "setDataSource " + toString());
        // A new source starts with no seek outstanding, so a seek left pending from earlier
        // playback cannot keep canSeek false.
        isSeekComplete = true;

        if (mPlayerType == 1) {
            // Custom headers are only built for the system player on HiSi dongles; every other
            // device passes the bare URL string.
            if (Feature.isHisiDongle()) { // 自己调用接口，添加防盗链的字段值
                String host = Uri.parse(params.getPlayUrl()).getHost();
                Map<String, String> headers = new HashMap<>();
                // Matching is by host suffix, so a host such as v.example.huya.com also matches;
                // the client's user agent wins when one was sent, else a fixed browser-style
                // string is used.
                if (host != null && (host.endsWith("acgvideo.com") || host.endsWith("huya.com"))) {
                    if (!TextUtils.isEmpty(params.userAgent)) {
                        headers.put("user-agent", params.userAgent);
                    } else {
                        headers.put("user-agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.104 Safari/537.36 Core/1.53.3387.400 QQBrowser/9.6.11984.400");
                    }
                } else if (!TextUtils.isEmpty(host) && host.endsWith("acfun.cn")) {
                    headers.put("user-agent", "VLC/2.2.6 LibVLC/2.2.6");
                }
                // The Uri-with-headers overload is used only when a header was added; otherwise
                // the plain string overload is kept.
                if (headers.size() > 0) {
                    mMediaPlayer.setDataSource(mContext, Uri.parse(params.getPlayUrl()), headers);
                } else {
                    mMediaPlayer.setDataSource(params.getPlayUrl());
                }
            } else {
                mMediaPlayer.setDataSource(params.getPlayUrl());
                SinkLog.i(TAG, "setDataSource sys = " + params.getPlayUrl());
            }
        } else if (mPlayerType == 2) {
            mVariablePlayer.setDataSource(params);
            SinkLog.i(TAG, "videoPath ijk = " + params.getPlayUrl());
        } else if (mPlayerType == 3) {
            mMirrorPlayer.setDataSource(params);
        }
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        SinkLog.online(TAG, "prepareAsync " + toString());
        // The state is raised before the backend call, so it reads 1 even if prepareAsync throws.
        mState = 1;
        if (mPlayerType == 1) {
            mMediaPlayer.prepareAsync();
        } else if (mPlayerType == 2) {
            mVariablePlayer.prepareAsync();
        } else if (mPlayerType == 3) {
            mMirrorPlayer.prepareAsync();
        }
    }

    @Override
    public boolean start() throws IllegalStateException {
        SinkLog.online(TAG, "start " + toString());
        // A start arriving while mState is 0 or 1, for instance before preparation has finished,
        // returns false and changes nothing.
        if (mState >= 2) {
            mState = 3;
            updateVolume();
            // Mirror playback does not report position, so its position messages are not queued;
            // for other types one message is sent at once.
            if (mPlayerType != 3) {
                if (mHandler.hasMessages(WHAT_UPDATE_POSITION)) {
                    mHandler.removeMessages(WHAT_UPDATE_POSITION);
                }
                mHandler.sendEmptyMessage(WHAT_UPDATE_POSITION);
            }
            // Backend failures are only logged, and the method still returns true with mState
            // already at 3.
            try {
                if (mPlayerType == 1) {
                    mMediaPlayer.start();
                } else if (mPlayerType == 2) {
                    mVariablePlayer.start();
                } else if (mPlayerType == 3) {
                    mMirrorPlayer.start();
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            return true;
        }
        SinkLog.i(TAG, "ignore start, mState: " + mState);
        return false;
    }

    @Override
    public boolean stop() throws IllegalStateException {
        SinkLog.online(TAG, "stop " + toString());
        // The reverse-control entry for this key is removed here unconditionally, unlike release,
        // which skips ads and DMP sessions.
        mBridgeContext.reverseControlMap.remove(mOutParameters.getKey());
        if (mHandler.hasMessages(WHAT_UPDATE_POSITION)) {
            mHandler.removeMessages(WHAT_UPDATE_POSITION);
        }
        if (mPlayerType == 1) {
            // The system and ijk backends are stopped only after preparation reached state 2;
            // MediaPlayer.stop in the wrong state throws IllegalStateException, which is logged.
            if (mState >= 2) {
                try {
                    mMediaPlayer.stop();
                } catch (IllegalStateException e) {
                    SinkLog.w(TAG, e);
                }
            } else {
                SinkLog.i(TAG, "ignore stop, mState: " + mState);
            }
        } else if (mPlayerType == 2) {
            if (mState >= 2) {
                mVariablePlayer.stop();
            } else {
                SinkLog.i(TAG, "ignore stop, mState: " + mState);
            }
        } else if (mPlayerType == 3) {
            // The mirror backend is stopped whatever the state.
            mMirrorPlayer.stop();
        }
        // After release mState is already 0; the following assignment covers the case where
        // release was skipped.
        if (mState != 0) {
            release();
        }
        mState = 0;
        // Runs after mState is 0, so the bridge is sent position 0 for this key.
        sendCurrentPosition();
        return true;
    }

    @Override
    public boolean pause() throws IllegalStateException {
        SinkLog.online(TAG, "pause " + toString());
        // Like start, only acts from state 2 or more and returns true even if the backend throws;
        // the mirror backend is paused here although canPause reports false for it.
        if (mState >= 2) {
            mState = 4;
            try {
                if (mPlayerType == 1) {
                    mMediaPlayer.pause();
                } else if (mPlayerType == 2) {
                    mVariablePlayer.pause();
                } else if (mPlayerType == 3) {
                    mMirrorPlayer.pause();
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            return true;
        }
        SinkLog.i(TAG, "ignore pause, mState: " + mState);
        return false;
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        SinkLog.online(TAG, "setScreenOnWhilePlaying " + toString());
        if (mPlayerType == 1) {
            mMediaPlayer.setScreenOnWhilePlaying(screenOn);
        } else if (mPlayerType == 2) {
            mVariablePlayer.setScreenOnWhilePlaying(screenOn);
        } else if (mPlayerType == 3) {
            mMirrorPlayer.setScreenOnWhilePlaying(screenOn);
        }
    }

    @Override
    public boolean isPlaying() {
        // Any backend exception is turned into false, so callers get an answer even from a
        // released player.
        SinkLog.online(TAG, "isPlaying " + toString());
        try {
            if (mPlayerType == 1) {
                return mMediaPlayer.isPlaying();
            } else if (mPlayerType == 2) {
                return mVariablePlayer.isPlaying();
            } else if (mPlayerType == 3) {
                return mMirrorPlayer.isPlaying();
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return false;
        }
        return false;
    }

    @Override
    public void seekTo(int msec) throws IllegalStateException {
        SinkLog.online(TAG, "seekTo position: " + msec + " " + toString());
        // Seeking is ignored outright during ads, and the pending position is not stored either.
        if (mOutParameters.isAD) {
            SinkLog.i(TAG, "seekTo invalid, ad is playing ");
            return;
        }
        if (mState >= 2) {
            // Negative targets are clamped: seekTo(-500) on a prepared player seeks to 0.
            if (msec < 0) {
                msec = 0;
            }
            if (mPlayerType == 1) {
                // canSeek now returns false until a seek-complete forwarder runs.
                isSeekComplete = false;
                mMediaPlayer.seekTo(msec);
            } else if (mPlayerType == 2) {
                isSeekComplete = false;
                mVariablePlayer.seekTo(msec);
            } else if (mPlayerType == 3) {
                isSeekComplete = false;
                mMirrorPlayer.seekTo(msec);
            }
        } else {
            // Before preparation, the request is only stored in params.position, without the clamp
            // above.
            mOutParameters.position = msec;
        }
    }

    @Override
    public int getCurrentPosition() {
        // Only states 2 to 4 query the backend; in states 0 and 1, and when the backend throws,
        // the result is 0.
        if (mState >= 2 && mState < 5) {
            try {
                if (mPlayerType == 1) {
                    return mMediaPlayer.getCurrentPosition();
                } else if (mPlayerType == 2) {
                    return mVariablePlayer.getCurrentPosition();
                } else if (mPlayerType == 3) {
                    return mMirrorPlayer.getCurrentPosition();
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        } else {
            SinkLog.i(TAG, "getCurrentPosition ignore");
        }
        return 0;
    }

    @Override
    public int getDuration() {
        // Below state 2 the answer is 0, which also makes canSeek false; backend exceptions are
        // not caught here.
        if (mState >= 2) {
            if (mPlayerType == 1) {
                return mMediaPlayer.getDuration();
            } else if (mPlayerType == 2) {
                return mVariablePlayer.getDuration();
            } else if (mPlayerType == 3) {
                return mMirrorPlayer.getDuration();
            }
        } else {
            SinkLog.i(TAG, "ignore");
        }
        return 0;
    }

    @Override
    public int getVideoHeight() {
        SinkLog.i(TAG, "getVideoHeight " + toString());
        if (mPlayerType == 1) {
            return mMediaPlayer.getVideoHeight();
        } else if (mPlayerType == 2) {
            return mVariablePlayer.getVideoHeight();
        } else if (mPlayerType == 3) {
            return mMirrorPlayer.getVideoHeight();
        }
        return 0;
    }

    @Override
    public int getVideoWidth() {
        SinkLog.i(TAG, "getVideoWidth " + toString());
        if (mPlayerType == 1) {
            return mMediaPlayer.getVideoWidth();
        } else if (mPlayerType == 2) {
            return mVariablePlayer.getVideoWidth();
        } else if (mPlayerType == 3) {
            return mMirrorPlayer.getVideoWidth();
        }
        return 0;
    }

    @Override
    public boolean canPause() {
        SinkLog.i(TAG, "canPause " + toString());
        // Only mirror sessions report that they cannot pause.
        return mPlayerType != 3;
    }

    @Override
    public boolean canSeek() {
        SinkLog.i(TAG, "canSeek " + toString());
        // A duration of 0 or less counts as not seekable; that covers players not yet prepared,
        // since getDuration returns 0 then.
        if (getDuration() <= 0) {
            return false;
        }
        if (mPlayerType == 3) {
            return false;
        }
        if (!isSeekComplete) {
            return false;
        }
        return true;
    }

    @Override
    public Object getTrackInfo() {
        try {
            if (mPlayerType == 1) {
                if (mMediaPlayer != null) {
                    if (Feature.isSupportTrackInfo()) {
                        SinkLog.i(TAG, "getTrackInfo system ");
                        return mMediaPlayer.getTrackInfo();
                    }
                }
            } else if (mPlayerType == 2) {
                SinkLog.i(TAG, "getTrackInfo ijk");
                return mVariablePlayer.getTrackInfo();
            } else if (mPlayerType == 3) {

            }
        } catch (Exception e) {
            SinkLog.w(TAG, "getTrackInfo :" + e);
        }
        return null;
    }

    @Override
    public void selectTrack(int track) {

        try {
            SinkLog.i(TAG, "selectTrack trackIndex:" + track);
            if (mPlayerType == 1) {
                if (mMediaPlayer != null) {
                    // MediaPlayer.selectTrack exists from API level 16, so older systems silently
                    // skip the call.
                    if (Build.VERSION.SDK_INT >= 16) {
                        mMediaPlayer.selectTrack(track);
                    }
                }
            } else if (mPlayerType == 2) {

                mVariablePlayer.selectTrack(track);

            } else if (mPlayerType == 3) {

            }
        } catch (Exception e) {
            SinkLog.w(TAG, "selectTrack :" + e);
        }
    }

    @Override
    public int getSelectedTrack(int trackType) {
        try {
            if (mPlayerType == 1) {
                if (mMediaPlayer != null) {
                    // MediaPlayer.getSelectedTrack exists from API level 21; below that the method
                    // falls through to -1.
                    if (Build.VERSION.SDK_INT >= 21) {

                        return mMediaPlayer.getSelectedTrack(trackType);
                    } else {
                        SinkLog.i(TAG, "getSelectedTrack system ignore");

                    }
                }
            } else if (mPlayerType == 2) {
                return mVariablePlayer.getSelectedTrack(trackType);

            } else if (mPlayerType == 3) {

            }
        } catch (Exception e) {
            SinkLog.w(TAG, "getSelectedTrack :" + e);
        }
        // -1 is returned for mirror, for older systems and after any exception.
        return -1;
    }

    @Override
    public void release() {
        SinkLog.online(TAG, "release " + toString());
        // State is cleared first, so position and duration queries stop reaching the backend even
        // if the release call below throws.
        mState = 0;
        // Ads and DMP sessions keep their reverse-control entry here; stop removes it
        // unconditionally.
        if (!mOutParameters.isAD && mOutParameters.protocol != Bridge.PROTOCOL_DMP) {
            mBridgeContext.reverseControlMap.remove(mOutParameters.getKey());
        }
        // Clearing the listener fields makes every installed forwarder drop later backend events,
        // because each one reads its field when the event arrives.
        resetListeners();
        try {
            if (mPlayerType == 1) {
                mMediaPlayer.release();
            } else if (mPlayerType == 2) {
                mVariablePlayer.release();
            } else if (mPlayerType == 3) {
                mMirrorPlayer.release();
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    @Override
    public int getAudioSessionId() {
        if (mPlayerType == 1) {
            if (mMediaPlayer != null) {
                // MediaPlayer.getAudioSessionId exists from API level 9; otherwise -1 is returned.
                if (Build.VERSION.SDK_INT >= 9) {
                    SinkLog.i(TAG, "getTrackInfo system ");
                    return mMediaPlayer.getAudioSessionId();
                }
            }
        } else if (mPlayerType == 2) {
            SinkLog.i(TAG, "getTrackInfo ijk");
            return mVariablePlayer.getAudioSessionId();
        } else if (mPlayerType == 3) {
            return mMirrorPlayer.getAudioSessionId();
        }
        return -1;
    }

    /**
     * Only the fields are nulled; the forwarder objects stay registered on the backend and simply
     * find no listener.
     */
    private void resetListeners() {
        SinkLog.i(TAG, "resetListeners " + toString());
        mOnPreparedListener = null;
        mOnBufferingUpdateListener = null;
        mOnCompletionListener = null;
        mOnSeekCompleteListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
        mOnVideoSizeChangedListener = null;
    }

    @Override
    public void reset() {
        SinkLog.i(TAG, "reset " + toString());
        mState = 0;
        resetListeners();
        if (mPlayerType == 1) {
            mMediaPlayer.reset();
        } else if (mPlayerType == 2) {
            mVariablePlayer.reset();
        } else if (mPlayerType == 3) {
            mMirrorPlayer.reset();
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        SinkLog.i(TAG, "setVolume " + toString());
        try {
            if (mPlayerType == 1) {
                mMediaPlayer.setVolume(leftVolume, rightVolume);
            } else if (mPlayerType == 2) {
                mVariablePlayer.setVolume(leftVolume, rightVolume);
            } else if (mPlayerType == 3) {
                mMirrorPlayer.setVolume(leftVolume, rightVolume);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    @Override
    public boolean isLooping() {
        SinkLog.i(TAG, "isLooping " + toString());
        if (mPlayerType == 1) {
            return mMediaPlayer.isLooping();
        } else if (mPlayerType == 2) {
            return mVariablePlayer.isLooping();
        } else if (mPlayerType == 3) {
            return mMirrorPlayer.isLooping();
        }
        return false;
    }

    @Override
    public void setLooping(boolean looping) {
        SinkLog.i(TAG, "setLooping mPlayerType: " + mPlayerType);
        if (mPlayerType == 1) {
            mMediaPlayer.setLooping(looping);
        } else if (mPlayerType == 2) {
            mVariablePlayer.setLooping(looping);
        } else if (mPlayerType == 3) {
            mMirrorPlayer.setLooping(looping);
        }
    }

    @Override
    public boolean setSpeed(float speed) {
        SinkLog.i(TAG, "setSpeed speed:" + speed + " mPlayerType: " + mPlayerType);
        if (mPlayerType == 1) {
            if (PlayerCompat.isSpeedSupported()) {
                return PlayerCompat.setSpeedCompat(mMediaPlayer, speed);
            }
        } else if (mPlayerType == 2) {
            mVariablePlayer.setSpeed(speed);
            return true;
        } else if (mPlayerType == 3) {

        }
        return false;
    }

    @Override
    public float getSpeed() {
        SinkLog.i(TAG, "getSpeed mPlayerType:" + mPlayerType);
        if (mPlayerType == 1) {
            if (PlayerCompat.isSpeedSupported()) {
                return PlayerCompat.getSpeedCompat(mMediaPlayer);
            }
        } else if (mPlayerType == 2) {
            return mVariablePlayer.getSpeed();
        } else if (mPlayerType == 3) {

        }
        return 0.0f;
    }

    /**
     * Read by the prepared forwarders at event time, so replacing or nulling it takes effect
     * without re-registering.
     */
    IPlayer.OnPreparedListener mOnPreparedListener;

    @Override
    public void setOnPreparedListener(IPlayer.OnPreparedListener listener) {
        SinkLog.online(TAG, "setOnPreparedListener mPlayerType " + toString());
        mOnPreparedListener = listener;
        if (mPlayerType == 1) {
            mMediaPlayer.setOnPreparedListener(new MediaPreparedForwarder(this));
        } else if (mPlayerType == 2) {
            mVariablePlayer.setOnPreparedListener(new PreparedForwarder2(this));
        } else if (mPlayerType == 3) {
            mMirrorPlayer.setOnPreparedListener(new PreparedForwarder2(this));
        }
    }

    IPlayer.OnCompletionListener mOnCompletionListener;

    @Override
    public void setOnCompletionListener(IPlayer.OnCompletionListener listener) {
        SinkLog.i(TAG, "setOnCompletionListener " + toString());
        mOnCompletionListener = listener;
        if (mPlayerType == 1) {
            mMediaPlayer.setOnCompletionListener(new MediaCompletionForwarder(this));
        } else if (mPlayerType == 2) {
            mVariablePlayer.setOnCompletionListener(new CompletionForwarder2(this));
        } else if (mPlayerType == 3) {
            mMirrorPlayer.setOnCompletionListener(new CompletionForwarder2(this));
        }
    }

    /**
     * Reports playback as having reached the end and then clears the duration: with a duration of
     * 120000 the bridge gets position 120000, then duration 0; below state 2 both values are 0.
     */
    final void resetDuration() {
        // Clients whose user agent contains Microsoft-Windows get no such report.
        if (mOutParameters != null && !TextUtils.isEmpty(mOutParameters.userAgent) && mOutParameters.userAgent.contains("Microsoft-Windows")) {
            SinkLog.i(TAG, "resetDuration ignore when userAgent is Windows");
            return;
        }
        sendCurrentPosition(getDuration());
        if (mBridgeContext.bridge != null && !mOutParameters.isAD) {
            mBridgeContext.bridge.setDuration(mOutParameters.getKey(), 0);
        }
    }

    IPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;

    @Override
    public void setOnBufferingUpdateListener(IPlayer.OnBufferingUpdateListener listener) {
        SinkLog.i(TAG, "setOnBufferingUpdateListener " + toString());
        mOnBufferingUpdateListener = listener;
        if (mPlayerType == 1) {
            mMediaPlayer.setOnBufferingUpdateListener(new MediaBufferingForwarder(this));
        } else if (mPlayerType == 2) {
            mVariablePlayer.setOnBufferingUpdateListener(new IjkBufferingForwarder(this));
        } else if (mPlayerType == 3) {
            mMirrorPlayer.setOnBufferingUpdateListener(new IjkBufferingForwarder(this));
        }
    }

    IPlayer.OnSeekCompleteListener mOnSeekCompleteListener;

    @Override
    public void setOnSeekCompleteListener(IPlayer.OnSeekCompleteListener listener) {
        SinkLog.i(TAG, "setOnSeekCompleteListener " + toString());
        if (mPlayerType == 1) {
            mOnSeekCompleteListener = listener;
            mMediaPlayer.setOnSeekCompleteListener(new MediaSeekCompleteForwarder(this));
        } else if (mPlayerType == 2) {
            mOnSeekCompleteListener = listener;
            mVariablePlayer.setOnSeekCompleteListener(new IjkSeekCompleteForwarder(this));
        } else if (mPlayerType == 3) {
            mOnSeekCompleteListener = listener;
            mMirrorPlayer.setOnSeekCompleteListener(new IjkSeekCompleteForwarder(this));
        }
    }

    IPlayer.OnErrorListener mOnErrorListener;

    @Override
    public void setOnErrorListener(IPlayer.OnErrorListener listener) {
        SinkLog.i(TAG, "setOnErrorListener " + toString());
        mOnErrorListener = listener;
        if (mPlayerType == 1) {
            mMediaPlayer.setOnErrorListener(new MediaErrorForwarder(this));
        } else if (mPlayerType == 2) {
            mVariablePlayer.setOnErrorListener(new IjkErrorForwarder(this));
        } else if (mPlayerType == 3) {
            mMirrorPlayer.setOnErrorListener(new IjkErrorForwarder(this));
        }
    }

    IPlayer.OnInfoListener mOnInfoListener;

    @Override
    public void setOnInfoListener(IPlayer.OnInfoListener listener) {
        SinkLog.i(TAG, "setOnInfoListener " + toString());
        mOnInfoListener = listener;
        if (mPlayerType == 1) {
            mMediaPlayer.setOnInfoListener(new SystemInfoListener(this));
        } else if (mPlayerType == 2) {
            mVariablePlayer.setOnInfoListener(new MirrorInfoListener(this));
        } else if (mPlayerType == 3) {
            mMirrorPlayer.setOnInfoListener(new MirrorInfoListener(this));
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append(":");
        sb.append("PhoenixPlayer");
        sb.append("{playType=");
        sb.append(mPlayerType);
        sb.append(", mState=");
        sb.append(mState);
        sb.append(", params = out:")
                .append(System.identityHashCode(mOutParameters));
        sb.append("}");
        return sb.toString();
    }

    IPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;

    @Override
    public void setOnVideoSizeChangedListener(IPlayer.OnVideoSizeChangedListener listener) {
        SinkLog.i(TAG, "setOnVideoSizeChangedListener " + toString());
        mOnVideoSizeChangedListener = listener;
        if (mPlayerType == 1) {
            mMediaPlayer.setOnVideoSizeChangedListener(new MediaVideoSizeForwarder(this));
        } else if (mPlayerType == 2) {
            mVariablePlayer.setOnVideoSizeChangedListener(new IjkVideoSizeForwarder(this));
        } else if (mPlayerType == 3) {
            mMirrorPlayer.setOnVideoSizeChangedListener(new IjkVideoSizeForwarder(this));
        }
    }

    /**
     * Always delegates to VariableIJKPlayer, whichever backend an instance uses, since it needs no
     * instance.
     */
    public static Object getMediaSubtitleStreams(Context context, OutParameters params, List<TrackBean> subtitleTracks, IPlayer.OnSubtitleAvailableListener listener) {
        return VariableIJKPlayer.getMediaSubtitleStreams(context, params, subtitleTracks, listener);
    }

    /**
     * The forwarders below hand each backend event on to the listener this facade holds at that
     * moment, naming the facade as the player. The Ijk ones take the IPlayer backends (ijk and
     * mirror), the Media ones the system MediaPlayer.
     */
    static class IjkBufferingForwarder implements IPlayer.OnBufferingUpdateListener {
        /**
         * The facade whose listener fields are read and which is passed on as the event source.
         */
        final PhoenixPlayer player;

        IjkBufferingForwarder(PhoenixPlayer player) {
            this.player = player;
        }

        @Override
        public void onBufferingUpdate(IPlayer mp, int percent) {
            if (player.mOnBufferingUpdateListener != null) {
                player.mOnBufferingUpdateListener.onBufferingUpdate(player, percent);
            }
        }
    }

    /**
     * A finished seek lets canSeek answer true again.
     */
    static class IjkSeekCompleteForwarder implements IPlayer.OnSeekCompleteListener {
        final PhoenixPlayer player;

        IjkSeekCompleteForwarder(PhoenixPlayer player) {
            this.player = player;
        }

        @Override
        public void onSeekComplete(IPlayer mp) {
            SinkLog.i(TAG, "onSeekComplete");
            player.isSeekComplete = true;
            if (player.mOnSeekCompleteListener != null) {
                player.mOnSeekCompleteListener.onSeekComplete(player);
            }
        }
    }

    /**
     * False when no listener is set, so the backend goes on to report completion.
     */
    static class IjkErrorForwarder implements IPlayer.OnErrorListener {
        final PhoenixPlayer player;

        IjkErrorForwarder(PhoenixPlayer player) {
            this.player = player;
        }

        @Override
        public boolean onError(IPlayer mp, int what, int extra) {
            SinkLog.w(TAG, "onError what: " + what + " extra: " + extra + " " + player);
            // With a listener set, the result is whatever that listener returns, so true from the
            // listener means the error was handled.
            return player.mOnErrorListener != null && player.mOnErrorListener.onError(player, what, extra);
        }
    }

    static class IjkVideoSizeForwarder implements IPlayer.OnVideoSizeChangedListener {
        final PhoenixPlayer player;

        IjkVideoSizeForwarder(PhoenixPlayer player) {
            this.player = player;
        }

        @Override
        public void onVideoSizeChanged(IPlayer mp, int width, int height) {
            SinkLog.i(TAG, "onVideoSizeChanged " + width + "x" + height);
            if (player.mOnVideoSizeChangedListener != null) {
                player.mOnVideoSizeChangedListener.onVideoSizeChanged(player, width, height);
            }
        }
    }

    /**
     * Turns the MediaPlayer callback into the IPlayer-typed one it inherits, passing the facade
     * instead of the MediaPlayer; the other Media forwarders below do the same for their events.
     */
    static final class MediaPreparedForwarder extends PreparedForwarder2 implements MediaPlayer.OnPreparedListener {
        MediaPreparedForwarder(PhoenixPlayer player) {
            super(player);
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            onPrepared(phoenixPlayer);
        }
    }

    static final class MediaCompletionForwarder extends CompletionForwarder2 implements MediaPlayer.OnCompletionListener {
        MediaCompletionForwarder(PhoenixPlayer player) {
            super(player);
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            onCompletion(phoenixPlayer);
        }
    }

    static final class MediaBufferingForwarder extends IjkBufferingForwarder implements MediaPlayer.OnBufferingUpdateListener {
        MediaBufferingForwarder(PhoenixPlayer player) {
            super(player);
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Passes the facade as the IPlayer argument, so the inherited IPlayer overload runs
            // and the client sees the facade.
            onBufferingUpdate(player, percent);
        }
    }

    static final class MediaSeekCompleteForwarder extends IjkSeekCompleteForwarder implements MediaPlayer.OnSeekCompleteListener {
        MediaSeekCompleteForwarder(PhoenixPlayer player) {
            super(player);
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            // Goes through the inherited overload, so isSeekComplete is set back to true for the
            // system player as well.
            onSeekComplete(player);
        }
    }

    static final class MediaErrorForwarder extends IjkErrorForwarder implements MediaPlayer.OnErrorListener {
        MediaErrorForwarder(PhoenixPlayer player) {
            super(player);
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Shares the inherited rule for the return value, so MediaPlayer gets false when no
            // error listener is set.
            return onError(player, what, extra);
        }
    }

    static final class MediaVideoSizeForwarder extends IjkVideoSizeForwarder implements MediaPlayer.OnVideoSizeChangedListener {
        MediaVideoSizeForwarder(PhoenixPlayer player) {
            super(player);
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            onVideoSizeChanged(player, width, height);
        }
    }
}
