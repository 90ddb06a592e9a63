/*
 * Wraps one of three playback backends behind the ILelinkPlayer interface: the platform
 * MediaPlayer, a VariableIJKPlayer or a MirrorPlayer. The backend is picked once, in the
 * constructor, from the cast type, and every later call is forwarded through a switch on
 * mPlayerType. The mState field follows the lifecycle and decides whether start, pause, seek,
 * position and duration calls reach the backend at all. The caller's listeners are kept in
 * package-private fields, while each backend is given an adapter object built with this instance.
 * Playback position is pushed to ProtocolManager's playStateCallback, and the player's entry in
 * playerRegistry is removed on stop and, under some conditions, on release.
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
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.LBHandler;

import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

/**
 * 统一封装系统播放器、IJK 播放器与镜像播放器的对外接口。
 */
public class PhoenixPlayer implements ILelinkPlayer {
    private static final int MIN_CACHE_SIZE = 5242880;
    private static final String TAG = "PhoenixPlayer";
    private static final int UPDATE_POSITION_INTERVAL = 1000;
    /**
     * Message code queued on mHandler when playback starts for backend types 1 and 2. Both start
     * and stop remove any pending copy first, so these methods never leave more than one queued.
     */
    private static final int WHAT_UPDATE_POSITION = 1;
    private MirrorPlayer mMirrorPlayer;
    private MediaPlayer mMediaPlayer;
    /**
     * Caller-supplied listeners. They are package-private, and the adapter objects created in the
     * setters receive this instance. resetListeners nulls all seven on reset and release.
     */
    IPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    IPlayer.OnCompletionListener mOnCompletionListener;
    IPlayer.OnErrorListener mOnErrorListener;
    IPlayer.OnInfoListener mOnInfoListener;
    IPlayer.OnPreparedListener mOnPreparedListener;
    IPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    IPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private ProtocolManager mBridgeContext;
    //  播放器类型
    private int mPlayerType = 1;
    private VariableIJKPlayer mVariablePlayer;
    /**
     * The handler's callback is built with this instance, so queued messages can call back into
     * package-level members such as sendCurrentPosition.
     */
    LBHandler mHandler = new LBHandler(TAG, new PlayerHandlerCallback(this));
    /**
     * seekTo clears this flag and setDataSource sets it again. canSeek returns false while it is
     * false, which blocks overlapping seeks.
     */
    boolean isSeekComplete = true;
    /**
     * Lifecycle value. This class itself assigns only 0 (idle, after stop, release or reset), 1
     * (preparing) and 3 (started) or 4 (paused). It tests for 2 and above as "prepared", and
     * getCurrentPosition also treats 5 as out of range.
     */
    int mState = 0;
    private OutParameters mOutParameters;
    private Context mContext;

    /**
     * mContext must be assigned before initPlayer runs, because initPlayer passes it to the
     * backend constructors. outParameters must be non-null, since getKey is called on it right
     * away.
     */
    public PhoenixPlayer(Context context, OutParameters outParameters) {
        mState = 0;
        mOutParameters = outParameters;
        mBridgeContext = ProtocolManager.getInstance();
        SinkLog.i(TAG, "PhoenixPlayer key: " + mOutParameters.getKey());
        mContext = context;
        initPlayer(outParameters);
    }

    public int getPlayerType() {
        return mPlayerType;
    }

    /**
     * Returns the backend that is in use as a plain Object, so callers must cast it to match
     * getPlayerType(). For example, type 2 yields the VariableIJKPlayer. An unexpected type yields
     * null.
     */
    public Object getMediaPlayer() {
        Object object = null;
        switch (mPlayerType) {
            case 1:
                object = mMediaPlayer;
                break;
            case 2:
                object = mVariablePlayer;
                break;
            case 3:
                object = mMirrorPlayer;
                break;
            default:
                SinkLog.w(TAG, "never shoulb be here");
                break;
        }
        return object;
    }

    /**
     * castType 1 chooses between the platform player and IJK through PlayerTypeSelector, and
     * castType 2 always uses the mirror backend. The chosen type is written back to
     * outParameters.playerChoice so other code holding the same parameters can see it.
     */
    private void initPlayer(OutParameters outParameters) {
        SinkLog.i(TAG, "initPlayer url: " + outParameters.getPlayUrl() + " type: " + outParameters.castType);
        if (outParameters.castType == 1) {
            if (PlayerTypeSelector.isIjkMediaPlayer(mContext, outParameters)) {
                mPlayerType = 2;
                mVariablePlayer = new VariableIJKPlayer(mContext);
            } else {
                mPlayerType = 1;
                mMediaPlayer = new MediaPlayer();
            }
        } else if (outParameters.castType == 2) {
            mPlayerType = 3;
            mMirrorPlayer = new MirrorPlayer(mContext, outParameters);
        } else {
            // Any other cast type aborts construction, so a PhoenixPlayer instance never exists
            // without a backend.
            throw new RuntimeException("Cast type unsupport!");
        }
        outParameters.playerChoice = mPlayerType;
        SinkLog.i(TAG, "initPlayer player type: " + mPlayerType);
    }

    /**
     * Reports the live position. It comes from getCurrentPosition, so outside states 2 to 4 the
     * value sent is 0.
     */
    final void sendCurrentPosition() {
        sendCurrentPosition(getCurrentPosition());
    }

    /**
     * Only backend types 1 and 2 report; mirror playback never does. Ad content is also skipped,
     * and nothing is sent if no playStateCallback is registered.
     */
    private void sendCurrentPosition(final int position) {
        switch (mPlayerType) {
            case 1:
            case 2:
                if (mBridgeContext.playStateCallback != null && !mOutParameters.isAD) {
                    mBridgeContext.playStateCallback.setCurrentPosition(mOutParameters.getKey(), position);
                }
                break;
        }
    }

    /**
     * Only the IJK backend accepts this listener. For the other two types the call does nothing.
     */
    public void setOnErrorLogListener(final IPlayer.OnErrorLogListener onErrorLogListener) {
        if (mPlayerType == 2) {
            mVariablePlayer.setOnErrorLogListener(onErrorLogListener);
        }
    }

    @Override
    public void setSurface(Surface surface) {
        SinkLog.i(TAG, "setSurface mPlayerType: " + mPlayerType);
        switch (mPlayerType) {
            case 1:
                mMediaPlayer.setSurface(surface);
                break;
            case 2:
                mVariablePlayer.setSurface(surface);
                break;
            case 3:
                mMirrorPlayer.setSurface(surface);
                break;
        }
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        SinkLog.i(TAG, "setDisplay mPlayerType: " + mPlayerType);
        switch (mPlayerType) {
            case 1:
                mMediaPlayer.setDisplay(surfaceHolder);
                break;
            case 2:
                mVariablePlayer.setDisplay(surfaceHolder);
                break;
            case 3:
                mMirrorPlayer.setDisplay(surfaceHolder);
                break;
        }
    }

    /**
     * SneakyThrows lets the checked IOException from MediaPlayer.setDataSource escape without a
     * throws clause. Resetting isSeekComplete makes sure a new source does not inherit a
     * blocked-seek state.
     */
    @Override
    @SneakyThrows
    public void setDataSource(OutParameters outParam) {
        SinkLog.i(TAG, "setDataSource " + this);
        isSeekComplete = true;
        switch (mPlayerType) {
            case 1:
                // When Feature.isHisiDongle() reports true, a user-agent header is chosen from the
                // URL host's suffix. The first two suffixes prefer outParam.userAgent and fall
                // back to a fixed browser string, and the third suffix gets a fixed player string.
                if (Feature.isHisiDongle()) {
                    String host = Uri.parse(outParam.getPlayUrl()).getHost();
                    Map<String, String> values = new HashMap<>();
                    // Uri.getHost returns null for URLs without an authority, so the host is
                    // checked before endsWith. The else branch gets the same protection from
                    // TextUtils.isEmpty.
                    if (host != null && (host.endsWith("acgvideo.com") || host.endsWith("huya.com"))) {
                        if (!TextUtils.isEmpty(outParam.userAgent)) {
                            values.put("user-agent", outParam.userAgent);
                        } else {
                            values.put("user-agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.104 Safari/537.36 Core/1.53.3387.400 QQBrowser/9.6.11984.400");
                        }
                    } else if (!TextUtils.isEmpty(host) && host.endsWith("acfun.cn")) {
                        values.put("user-agent", "VLC/2.2.6 LibVLC/2.2.6");
                    }
                    // The header overload is used only when a user-agent was chosen. For any other
                    // host, the plain string overload is called, exactly as on non-dongle devices.
                    if (values.size() > 0) {
                        mMediaPlayer.setDataSource(mContext, Uri.parse(outParam.getPlayUrl()), values);
                    } else {
                        mMediaPlayer.setDataSource(outParam.getPlayUrl());
                    }
                } else {
                    mMediaPlayer.setDataSource(outParam.getPlayUrl());
                    SinkLog.i(TAG, "setDataSource sys = " + outParam.getPlayUrl());
                }
                break;
            case 2:
                mVariablePlayer.setDataSource(outParam);
                SinkLog.i(TAG, "videoPath ijk = " + outParam.getPlayUrl());
                break;
            case 3:
                mMirrorPlayer.setDataSource(outParam);
                break;
        }
    }

    /**
     * mState becomes 1 before the backend is asked to prepare. Start, pause, seek and duration are
     * still refused until something raises it to 2.
     */
    @Override
    public void prepareAsync() {
        SinkLog.i(TAG, "prepareAsync " + this);
        mState = 1;
        switch (mPlayerType) {
            case 1:
                mMediaPlayer.prepareAsync();
                break;
            case 2:
                mVariablePlayer.prepareAsync();
                break;
            case 3:
                mMirrorPlayer.prepareAsync();
                break;
        }
    }

    /**
     * Returns false, and does nothing, unless mState is 2 or higher. Once that check passes it
     * returns true even if the backend's start throws, because the exception is only logged.
     */
    @Override
    public boolean start() {
        SinkLog.i(TAG, "start " + this);
        if (mState < 2) {
            SinkLog.i(TAG, "ignore start, mState: " + mState);
            return false;
        }
        mState = 3;
        updateVolume();
        if (mPlayerType != 3) {
            // Any pending position message is removed before a new one is sent, so repeated starts
            // do not stack several position-update chains.
            if (mHandler.hasMessages(WHAT_UPDATE_POSITION)) {
                mHandler.removeMessages(WHAT_UPDATE_POSITION);
            }
            mHandler.sendEmptyMessage(WHAT_UPDATE_POSITION);
        }
        try {
            switch (mPlayerType) {
                case 1:
                    mMediaPlayer.start();
                    break;
                case 2:
                    mVariablePlayer.start();
                    break;
                case 3:
                    mMirrorPlayer.start();
                    break;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return true;
    }

    /**
     * Removes the registry entry unconditionally, whereas release skips removal for ads and
     * protocol 101. Position messages are cancelled before the backend is touched.
     */
    @Override
    public boolean stop() {
        SinkLog.i(TAG, "stop " + this);
        mBridgeContext.playerRegistry.remove(mOutParameters.getKey());
        if (mHandler.hasMessages(WHAT_UPDATE_POSITION)) {
            mHandler.removeMessages(WHAT_UPDATE_POSITION);
        }
        switch (mPlayerType) {
            case 1:
                // The platform and IJK backends are stopped only once prepared. The mirror backend
                // is stopped in any state.
                if (mState < 2) {
                    SinkLog.i(TAG, "ignore stop, mState: " + mState);
                } else {
                    mMediaPlayer.stop();
                }
                break;
            case 2:
                if (mState < 2) {
                    SinkLog.i(TAG, "ignore stop, mState: " + mState);
                } else {
                    mVariablePlayer.stop();
                }
                break;
            case 3:
                mMirrorPlayer.stop();
                break;
        }
        // Release runs only when the player is not already idle, so a second stop, or a stop after
        // reset or release, does not release the backend again.
        if (mState != 0) {
            release();
        }
        mState = 0;
        // mState is already 0 at this point, so getCurrentPosition returns 0. Stopping a type 1 or
        // 2 player therefore reports position 0 to the callback.
        sendCurrentPosition();
        return true;
    }

    @Override
    public boolean pause() {
        SinkLog.i(TAG, "pause " + this);
        if (mState < 2) {
            SinkLog.i(TAG, "ignore pause, mState: " + mState);
            return false;
        }
        mState = 4;
        try {
            switch (mPlayerType) {
                case 1:
                    mMediaPlayer.pause();
                    break;
                case 2:
                    mVariablePlayer.pause();
                    break;
                case 3:
                    mMirrorPlayer.pause();
                    break;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return true;
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        SinkLog.i(TAG, "setScreenOnWhilePlaying " + this);
        switch (mPlayerType) {
            case 1:
                mMediaPlayer.setScreenOnWhilePlaying(screenOn);
                break;
            case 2:
                mVariablePlayer.setScreenOnWhilePlaying(screenOn);
                break;
            case 3:
                mMirrorPlayer.setScreenOnWhilePlaying(screenOn);
                break;
        }
    }

    @Override
    public boolean isPlaying() {
        SinkLog.i(TAG, "isPlaying " + this);
        try {
            switch (mPlayerType) {
                case 1:
                    return mMediaPlayer.isPlaying();
                case 2:
                    return mVariablePlayer.isPlaying();
                case 3:
                    return mMirrorPlayer.isPlaying();
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return false;
    }

    /**
     * Calls are ignored during ads. Before the prepared state, the target is only stored in
     * mOutParameters.position and nothing reaches the backend. Once prepared, negative targets are
     * clamped, so seekTo(-500) in state 3 becomes seekTo(0).
     */
    @Override
    public void seekTo(int position) {
        SinkLog.i(TAG, "seekTo position: " + position + " " + this);
        if (mOutParameters.isAD) {
            SinkLog.i(TAG, "seekTo invalid, ad is playing ");
            return;
        }
        if (mState < 2) {
            mOutParameters.position = position;
            return;
        }
        if (position < 0) {
            position = 0;
        }
        switch (mPlayerType) {
            case 1:
                isSeekComplete = false;
                mMediaPlayer.seekTo(position);
                break;
            case 2:
                isSeekComplete = false;
                mVariablePlayer.seekTo(position);
                break;
            case 3:
                isSeekComplete = false;
                mMirrorPlayer.seekTo(position);
                break;
        }
    }

    /**
     * The backend is queried only while mState is 2, 3 or 4; every other state returns 0. A
     * backend exception is logged and also results in 0.
     */
    @Override
    public int getCurrentPosition() {
        int position = 0;
        if (mState >= 2 && mState < 5) {
            try {
                switch (mPlayerType) {
                    case 1:
                        position = mMediaPlayer.getCurrentPosition();
                        break;
                    case 2:
                        position = mVariablePlayer.getCurrentPosition();
                        break;
                    case 3:
                        position = mMirrorPlayer.getCurrentPosition();
                        break;
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        } else {
            SinkLog.i(TAG, "getCurrentPosition ignore");
        }
        return position;
    }

    /**
     * Returns 0 before the prepared state. Unlike getCurrentPosition it has no try/catch, so
     * backend exceptions propagate to the caller.
     */
    @Override
    public int getDuration() {
        int duration = 0;
        if (mState < 2) {
            SinkLog.i(TAG, "ignore");
        } else {
            switch (mPlayerType) {
                case 1:
                    duration = mMediaPlayer.getDuration();
                    break;
                case 2:
                    duration = mVariablePlayer.getDuration();
                    break;
                case 3:
                    duration = mMirrorPlayer.getDuration();
                    break;
            }
        }
        return duration;
    }

    /**
     * Has no state gate: the backend is queried even before preparation.
     */
    @Override
    public int getVideoHeight() {
        SinkLog.i(TAG, "getVideoHeight " + this);
        int height = 0;
        switch (mPlayerType) {
            case 1:
                height = mMediaPlayer.getVideoHeight();
                break;
            case 2:
                height = mVariablePlayer.getVideoHeight();
                break;
            case 3:
                height = mMirrorPlayer.getVideoHeight();
                break;
        }
        return height;
    }

    @Override
    public int getVideoWidth() {
        SinkLog.i(TAG, "getVideoWidth " + this);
        int width = 0;
        switch (mPlayerType) {
            case 1:
                width = mMediaPlayer.getVideoWidth();
                break;
            case 2:
                width = mVariablePlayer.getVideoWidth();
                break;
            case 3:
                width = mMirrorPlayer.getVideoWidth();
                break;
        }
        return width;
    }

    /**
     * Only mirror playback is reported as unpausable.
     */
    @Override
    public boolean canPause() {
        SinkLog.i(TAG, "canPause " + this);
        if (mPlayerType == 3) {
            return false;
        }
        return true;
    }

    /**
     * Seeking is refused when the duration is not positive, for mirror playback, and while an
     * earlier seek is still pending. Because getDuration returns 0 below state 2, an unprepared
     * player (state 1) always gets false.
     */
    @Override
    public boolean canSeek() {
        SinkLog.i(TAG, "canSeek " + this);
        if (getDuration() <= 0 || mPlayerType == 3 || !isSeekComplete) {
            return false;
        }
        return true;
    }

    /**
     * Returns null for mirror playback, and for the platform player when
     * Feature.isSupportTrackInfo() is false. Exceptions are logged and also give null.
     */
    @Override
    public Object getTrackInfo() {
        Object info = null;
        try {
            switch (mPlayerType) {
                case 1:
                    if (mMediaPlayer != null && Feature.isSupportTrackInfo()) {
                        SinkLog.i(TAG, "getTrackInfo system ");
                        info = mMediaPlayer.getTrackInfo();
                    }
                    break;
                case 2:
                    SinkLog.i(TAG, "getTrackInfo ijk");
                    info = mVariablePlayer.getTrackInfo();
                    break;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "getTrackInfo :" + e);
        }
        return info;
    }

    /**
     * The platform call is made only on API level 16 or later. Mirror playback ignores track
     * selection.
     */
    @Override
    public void selectTrack(int track) {
        try {
            SinkLog.i(TAG, "selectTrack trackIndex:" + track);
            switch (mPlayerType) {
                case 1:
                    if (mMediaPlayer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mMediaPlayer.selectTrack(track);
                    }
                    break;
                case 2:
                    mVariablePlayer.selectTrack(track);
                    break;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "selectTrack :" + e);
        }
    }

    /**
     * Returns -1 when the track cannot be queried: for mirror playback, for the platform player
     * below API level 21, or on an exception.
     */
    @Override
    public int getSelectedTrack(int trackType) {
        int track = -1;
        try {
            switch (mPlayerType) {
                case 1:
                    if (mMediaPlayer != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            track = mMediaPlayer.getSelectedTrack(trackType);
                        } else {
                            SinkLog.i(TAG, "getSelectedTrack system ignore");
                        }
                    }
                    break;
                case 2:
                    track = mVariablePlayer.getSelectedTrack(trackType);
                    break;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "getSelectedTrack :" + e);
        }
        return track;
    }

    /**
     * mState is reset first, so any gated call made during or after release returns its default
     * value. Registry removal is skipped for ads and for protocol 101. Backend exceptions are
     * logged, not thrown.
     */
    @Override
    public void release() {
        SinkLog.i(TAG, "release " + this);
        mState = 0;
        if (!mOutParameters.isAD && mOutParameters.protocol != 101) {
            mBridgeContext.playerRegistry.remove(mOutParameters.getKey());
        }
        resetListeners();
        try {
            switch (mPlayerType) {
                case 1:
                    mMediaPlayer.release();
                    break;
                case 2:
                    mVariablePlayer.release();
                    break;
                case 3:
                    mMirrorPlayer.release();
                    break;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * Returns -1 by default. The platform player is queried only from API level 9 onward.
     */
    @Override
    public int getAudioSessionId() {
        int id = -1;
        switch (mPlayerType) {
            case 1:
                if (mMediaPlayer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    SinkLog.i(TAG, "getTrackInfo system ");
                    id = mMediaPlayer.getAudioSessionId();
                }
                break;
            case 2:
                SinkLog.i(TAG, "getTrackInfo ijk");
                id = mVariablePlayer.getAudioSessionId();
                break;
            case 3:
                id = mMirrorPlayer.getAudioSessionId();
                break;
        }
        return id;
    }

    /**
     * Only the stored caller listeners are cleared here. The adapter objects the backend already
     * holds keep their reference to this instance, but from now on they read null fields.
     */
    private void resetListeners() {
        SinkLog.i(TAG, "resetListeners " + this);
        mOnPreparedListener = null;
        mOnBufferingUpdateListener = null;
        mOnCompletionListener = null;
        mOnSeekCompleteListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
        mOnVideoSizeChangedListener = null;
    }

    /**
     * Unlike release, this leaves the registry entry alone and calls the backend's reset rather
     * than release. mState returns to 0, so a new setDataSource and prepareAsync must follow.
     */
    @Override
    public void reset() {
        SinkLog.i(TAG, "reset " + this);
        mState = 0;
        resetListeners();
        switch (mPlayerType) {
            case 1:
                mMediaPlayer.reset();
                break;
            case 2:
                mVariablePlayer.reset();
                break;
            case 3:
                mMirrorPlayer.reset();
                break;
        }
    }

    /**
     * Errors from the backend are logged and swallowed.
     */
    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        SinkLog.i(TAG, "setVolume " + this);
        try {
            switch (mPlayerType) {
                case 1:
                    mMediaPlayer.setVolume(leftVolume, rightVolume);
                    break;
                case 2:
                    mVariablePlayer.setVolume(leftVolume, rightVolume);
                    break;
                case 3:
                    mMirrorPlayer.setVolume(leftVolume, rightVolume);
                    break;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    @Override
    public void updateVolume() {

    }

    @Override
    public boolean isLooping() {
        SinkLog.i(TAG, "isLooping " + this);
        boolean looping = false;
        switch (mPlayerType) {
            case 1:
                looping = mMediaPlayer.isLooping();
                break;
            case 2:
                looping = mVariablePlayer.isLooping();
                break;
            case 3:
                looping = mMirrorPlayer.isLooping();
                break;
        }
        return looping;
    }

    /**
     * Forwarded with no state check.
     */
    @Override
    public void setLooping(boolean looping) {
        SinkLog.i(TAG, "setLooping mPlayerType: " + mPlayerType);
        switch (mPlayerType) {
            case 1:
                mMediaPlayer.setLooping(looping);
                break;
            case 2:
                mVariablePlayer.setLooping(looping);
                break;
            case 3:
                mMirrorPlayer.setLooping(looping);
                break;
        }
    }

    /**
     * The platform player changes speed only when LelinkPlayerUtils.isSunxiLegacyFirmware() is
     * true, and the result comes from that utility. IJK always reports success, and mirror
     * playback always reports false.
     */
    @Override
    public boolean setSpeed(float speed) {
        boolean result = false;
        SinkLog.i(TAG, "setSpeed speed:" + speed + " mPlayerType: " + mPlayerType);
        switch (mPlayerType) {
            case 1:
                if (LelinkPlayerUtils.isSunxiLegacyFirmware()) {
                    result = LelinkPlayerUtils.setSpeed(mMediaPlayer, speed);
                }
                break;
            case 2:
                mVariablePlayer.setSpeed(speed);
                result = true;
                break;
        }
        return result;
    }

    /**
     * Returns 0 when speed cannot be read, which covers mirror playback and the platform player on
     * other firmware.
     */
    @Override
    public float getSpeed() {
        float speed = 0f;
        SinkLog.i(TAG, "getSpeed mPlayerType:" + mPlayerType);
        switch (mPlayerType) {
            case 1:
                if (LelinkPlayerUtils.isSunxiLegacyFirmware()) {
                    speed = LelinkPlayerUtils.getSpeed(mMediaPlayer);
                }
                break;
            case 2:
                speed = mVariablePlayer.getSpeed();
                break;
        }
        return speed;
    }

    /**
     * Each call stores the caller's listener and installs a fresh adapter on the backend. A later
     * call replaces both.
     */
    @Override
    public void setOnPreparedListener(IPlayer.OnPreparedListener listener) {
        SinkLog.i(TAG, "setOnPreparedListener mPlayerType " + this);
        mOnPreparedListener = listener;
        switch (mPlayerType) {
            case 1:
                mMediaPlayer.setOnPreparedListener(new SystemPreparedListener(this));
                break;
            case 2:
                mVariablePlayer.setOnPreparedListener(new IjkPreparedListener(this));
                break;
            case 3:
                mMirrorPlayer.setOnPreparedListener(new MirrorPreparedListener(this));
                break;
        }
    }

    @Override
    public void setOnCompletionListener(IPlayer.OnCompletionListener listener) {
        SinkLog.i(TAG, "setOnCompletionListener " + this);
        mOnCompletionListener = listener;
        switch (mPlayerType) {
            case 1:
                mMediaPlayer.setOnCompletionListener(new SystemCompletionListener(this));
                break;
            case 2:
                mVariablePlayer.setOnCompletionListener(new IjkCompletionListener(this));
                break;
            case 3:
                mMirrorPlayer.setOnCompletionListener(new MirrorCompletionListener(this));
                break;
        }
    }

    /**
     * Skipped when the sender's user agent contains "Microsoft-Windows". Otherwise the position is
     * first reported as the full duration, then the duration is reported as 0. For example, a
     * 120000 ms clip sends setCurrentPosition(key, 120000) followed by setDuration(key, 0). The
     * position report applies only to types 1 and 2, but the duration report applies to any type
     * that is not an ad.
     */
    final void resetDuration() {
        if (mOutParameters != null && !TextUtils.isEmpty(mOutParameters.userAgent) && mOutParameters.userAgent.contains("Microsoft-Windows")) {
            SinkLog.i(TAG, "resetDuration ignore when userAgent is Windows");
            return;
        }
        sendCurrentPosition(getDuration());
        if (mBridgeContext.playStateCallback != null && !mOutParameters.isAD) {
            mBridgeContext.playStateCallback.setDuration(mOutParameters.getKey(), 0);
        }
    }

    @Override
    public void setOnBufferingUpdateListener(IPlayer.OnBufferingUpdateListener listener) {
        SinkLog.i(TAG, "setOnBufferingUpdateListener " + this);
        mOnBufferingUpdateListener = listener;
        switch (mPlayerType) {
            case 1:
                mMediaPlayer.setOnBufferingUpdateListener(new SystemBufferingListener(this));
                break;
            case 2:
                mVariablePlayer.setOnBufferingUpdateListener(new IjkBufferingListener(this));
                break;
            case 3:
                mMirrorPlayer.setOnBufferingUpdateListener(new MirrorBufferingListener(this));
                break;
        }
    }

    /**
     * Unlike the other listener setters, this one assigns the field inside each case. An unknown
     * type would leave the previous listener in place.
     */
    @Override
    public void setOnSeekCompleteListener(IPlayer.OnSeekCompleteListener listener) {
        SinkLog.i(TAG, "setOnSeekCompleteListener " + this);
        switch (mPlayerType) {
            case 1:
                mOnSeekCompleteListener = listener;
                mMediaPlayer.setOnSeekCompleteListener(new SystemSeekCompleteListener(this));
                break;
            case 2:
                mOnSeekCompleteListener = listener;
                mVariablePlayer.setOnSeekCompleteListener(new IjkSeekCompleteListener(this));
                break;
            case 3:
                mOnSeekCompleteListener = listener;
                mMirrorPlayer.setOnSeekCompleteListener(new MirrorSeekCompleteListener(this));
                break;
        }
    }

    @Override
    public void setOnErrorListener(IPlayer.OnErrorListener listener) {
        SinkLog.i(TAG, "setOnErrorListener " + this);
        mOnErrorListener = listener;
        switch (mPlayerType) {
            case 1:
                mMediaPlayer.setOnErrorListener(new SystemErrorListener(this));
                break;
            case 2:
                mVariablePlayer.setOnErrorListener(new IjkErrorListener(this));
                break;
            case 3:
                mMirrorPlayer.setOnErrorListener(new MirrorErrorListener(this));
                break;
        }
    }

    @Override
    public void setOnInfoListener(IPlayer.OnInfoListener listener) {
        SinkLog.i(TAG, "setOnInfoListener " + this);
        mOnInfoListener = listener;
        switch (mPlayerType) {
            case 1:
                mMediaPlayer.setOnInfoListener(new SystemInfoListener(this));
                break;
            case 2:
                mVariablePlayer.setOnInfoListener(new IjkInfoListener(this));
                break;
            case 3:
                mMirrorPlayer.setOnInfoListener(new MirrorInfoListener(this));
                break;
        }
    }

    /**
     * The identity hash of mOutParameters is printed so log lines show which parameter object the
     * player is bound to.
     */
    @Override
    public String toString() {
        return super.toString() + ":PhoenixPlayer{" + "playType=" + mPlayerType + ", mState=" + mState + ", params = " + "out:" + System.identityHashCode(mOutParameters)
                + '}';
    }

    /**
     * Like the other setters, this keeps the caller's listener and hands the backend an adapter
     * bound to this instance.
     */
    @Override
    public void setOnVideoSizeChangedListener(final IPlayer.OnVideoSizeChangedListener listener) {
        SinkLog.i(TAG, "setOnVideoSizeChangedListener " + this);
        mOnVideoSizeChangedListener = listener;
        switch (mPlayerType) {
            case 1:
                mMediaPlayer.setOnVideoSizeChangedListener(new SystemVideoSizeListener(this));
                break;
            case 2:
                mVariablePlayer.setOnVideoSizeChangedListener(new IjkVideoSizeListener(this));
                break;
            case 3:
                mMirrorPlayer.setOnVideoSizeChangedListener(new MirrorVideoSizeListener(this));
                break;
        }
    }
}
