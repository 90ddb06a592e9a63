/*
 * Wraps a PhoenixPlayer behind the ILelinkPlayer interface, forwarding playback, surface,
 * listener, speed and track calls to it. It can also couple that player to an
 * AudioFocusChangeProcessor. Whether the processor exists is decided once in the constructor from
 * a stored preference. When it exists, start asks it first and may be refused, setDataSource
 * passes it the current play info, and stop or release shut it down and drop it. The play info
 * this wrapper reports is always the one last accepted by setDataSource.
 */
package com.hpplay.sdk.sink.player;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.hpplay.sdk.sink.bean.TrackBean;
import com.hpplay.sdk.sink.business.player.AudioFocusChangeProcessor;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.IOException;
import java.util.List;

public class LelinkPlayer implements ILelinkPlayer {
    private static final String TAG = LelinkPlayer.class.getSimpleName();
    /**
     * Assigned only in setDataSource, so it stays null from construction until the first data
     * source is accepted.
     */
    private OutParameters mPlayInfo;
    /**
     * Read from the wrapped player once at construction and never refreshed afterwards.
     */
    private int mPlayerType;
    private PhoenixPlayer mLelinkPlayer;
    private Context mContext;
    /**
     * Null when the preference disables audio focus, and set back to null by stop and release;
     * every use checks for null first.
     */
    private AudioFocusChangeProcessor mAudioFocusProcessor;

    public LelinkPlayer(Context context, OutParameters info) {
        SinkLog.i(TAG, "LelinkPlayer");
        mContext = context;
        mLelinkPlayer = new PhoenixPlayer(context, info);
        // The type is taken from the freshly built PhoenixPlayer, so getPlayerType reports what it
        // chose for this context and info.
        mPlayerType = mLelinkPlayer.getPlayerType();
        // A stored value of 0 turns audio-focus handling off; any other value creates the
        // processor, including the default 1 when the key is absent.
        if (Preference.getInstance().getInt("key_audiofocus_setting", 1) == 0) {
            SinkLog.i(TAG, "LelinkPlayer audiofocus off");
        } else {
            mAudioFocusProcessor = new AudioFocusChangeProcessor(context);
            // The processor gets a back reference to this wrapper. mPlayInfo is still null at this
            // point because the constructor does not store info, so the processor receives actual
            // play info only in setDataSource.
            mAudioFocusProcessor.setLelinkPlayer(this);
            mAudioFocusProcessor.setPlayInfo(mPlayInfo);
        }
    }

    public OutParameters getPlayInfo() {
        return mPlayInfo;
    }

    public int getPlayerType() {
        return mPlayerType;
    }

    /**
     * Returns whatever underlying player object PhoenixPlayer exposes, typed as Object, so callers
     * must cast it.
     */
    public Object getMediaPlayer() {
        return mLelinkPlayer.getMediaPlayer();
    }
    @Override
    public void setSurface(Surface surface) {
        SinkLog.i(TAG, "setSurface surface: " + surface);
        mLelinkPlayer.setSurface(surface);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        SinkLog.i(TAG, "setDisplay holder: " + holder);
        mLelinkPlayer.setDisplay(holder);
    }

    @Override
    public void setDataSource(OutParameters info) throws IOException {
        // Logs the identity hash instead of the object, so separate OutParameters instances can be
        // told apart in the log.
        SinkLog.i(TAG, "setDataSource playInfo out: " + System.identityHashCode(info));
        // The info is stored only after the wrapped player accepts it. If this throws IOException,
        // mPlayInfo and the processor keep their previous values.
        mLelinkPlayer.setDataSource(info);
        mPlayInfo = info;
        if (mAudioFocusProcessor != null) {
            mAudioFocusProcessor.setPlayInfo(info);
        }
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        SinkLog.i(TAG, "prepareAsync");
        mLelinkPlayer.prepareAsync();
    }

    @Override
    public boolean start() throws IllegalStateException {
        SinkLog.i(TAG, "start");
        // Returns false only when a processor exists and refuses to start, and then the wrapped
        // player is not started. With audio focus off, this method always returns true.
        if (mAudioFocusProcessor != null && !mAudioFocusProcessor.start()) {
            SinkLog.w(TAG, "start ignore by AudioFocusProcessor ");
            return false;
        }
        mLelinkPlayer.start();
        return true;
    }

    @Override
    public boolean stop() throws IllegalStateException {
        SinkLog.i(TAG, "stop");
        // Once the processor is dropped here, no new one is created. A later start on this
        // instance therefore skips the audio-focus check and always starts the wrapped player.
        mLelinkPlayer.stop();
        if (mAudioFocusProcessor != null) {
            mAudioFocusProcessor.stop();
            mAudioFocusProcessor = null;
        }
        return true;
    }

    @Override
    public boolean pause() throws IllegalStateException {
        // Does not notify the audio-focus processor and always reports true.
        mLelinkPlayer.pause();
        return true;
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mLelinkPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public boolean isPlaying() {
        return mLelinkPlayer.isPlaying();
    }

    @Override
    public void seekTo(int msec) throws IllegalStateException {
        mLelinkPlayer.seekTo(msec);
    }

    @Override
    public int getCurrentPosition() {
        return mLelinkPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mLelinkPlayer.getDuration();
    }

    @Override
    public int getVideoHeight() {
        return mLelinkPlayer.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return mLelinkPlayer.getVideoWidth();
    }

    @Override
    public boolean canPause() {
        return mLelinkPlayer.canPause();
    }

    @Override
    public boolean canSeek() {
        return mLelinkPlayer.canSeek();
    }

    @Override
    public Object getTrackInfo() {
        return mLelinkPlayer.getTrackInfo();
    }

    @Override
    public void release() {
        SinkLog.i(TAG, "release");
        // Frees the wrapped player first, then performs the same processor teardown as stop.
        mLelinkPlayer.release();
        if (mAudioFocusProcessor != null) {
            mAudioFocusProcessor.stop();
            mAudioFocusProcessor = null;
        }
    }

    @Override
    public void reset() {
        SinkLog.i(TAG, "reset");
        // Leaves mPlayInfo and the processor untouched, so the next setDataSource call updates
        // both.
        mLelinkPlayer.reset();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        SinkLog.i(TAG, "setVolume l/r: " + leftVolume + "/" + rightVolume);
        mLelinkPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void updateVolume() {
        SinkLog.i(TAG, "updateVolume");
        mLelinkPlayer.updateVolume();
    }

    @Override
    public void setOnPreparedListener(
            IPlayer.OnPreparedListener listener) {
        // Listeners go straight to PhoenixPlayer, so callbacks come from it and not from this
        // wrapper.
        mLelinkPlayer.setOnPreparedListener(listener);
    }


    @Override
    public void setOnCompletionListener(
            IPlayer.OnCompletionListener listener) {
        mLelinkPlayer.setOnCompletionListener(listener);
    }


    @Override
    public void setOnBufferingUpdateListener(
            IPlayer.OnBufferingUpdateListener listener) {
        mLelinkPlayer.setOnBufferingUpdateListener(listener);
    }


    @Override
    public void setOnSeekCompleteListener(
            IPlayer.OnSeekCompleteListener listener) {
        mLelinkPlayer.setOnSeekCompleteListener(listener);
    }


    @Override
    public void setOnErrorListener(IPlayer.OnErrorListener listener) {
        mLelinkPlayer.setOnErrorListener(listener);
    }


    @Override
    public void setOnInfoListener(IPlayer.OnInfoListener listener) {
        mLelinkPlayer.setOnInfoListener(listener);
    }


    @Override
    public void setOnVideoSizeChangedListener(
            IPlayer.OnVideoSizeChangedListener listener) {
        mLelinkPlayer.setOnVideoSizeChangedListener(listener);
    }


    /**
     * This and setOnTimedTextListener are not interface overrides; each one forwards directly to
     * PhoenixPlayer.
     */
    public void setOnErrorLogListener(IPlayer.OnErrorLogListener listener) {
        mLelinkPlayer.setOnErrorLogListener(listener);
    }


    public void setOnTimedTextListener(IPlayer.OnTimedTextListener listener) {
        mLelinkPlayer.setOnTimedTextListener(listener);
    }

    @Override
    public boolean isLooping() {
        boolean ret = mLelinkPlayer.isLooping();
        SinkLog.i(TAG, "isLooping " + ret);
        return ret;
    }

    @Override
    public void setLooping(boolean looping) {
        mLelinkPlayer.setLooping(looping);
    }

    @Override
    public boolean setSpeed(float speed) {
        // This null guard and those in the methods below return defaults instead of throwing:
        // false here, 0 for getSpeed, -1 for the audio session and selected track, and a silent
        // no-op for selectTrack.
        if (mLelinkPlayer != null) {
            return mLelinkPlayer.setSpeed(speed);
        }
        return false;
    }

    @Override
    public float getSpeed() {
        if (mLelinkPlayer != null) {
            return mLelinkPlayer.getSpeed();
        }
        return 0;
    }

    @Override
    public int getAudioSessionId() {
        if (mLelinkPlayer != null) {
            return mLelinkPlayer.getAudioSessionId();
        }
        return -1;
    }

    @Override
    public void selectTrack(int index) {
        if (mLelinkPlayer != null) {
            mLelinkPlayer.selectTrack(index);
        }
    }

    @Override
    public int getSelectedTrack(int trackType) {
        if (mLelinkPlayer != null) {
            return mLelinkPlayer.getSelectedTrack(trackType);
        }
        return -1;
    }

    public static Object getMediaSubtitleStreams(Context context, OutParameters outParameters, List<TrackBean> trackBeanList, IPlayer.OnSubtitleAvailableListener onSubtitleAvailableListener) {
        // A static helper that needs no player instance; it delegates entirely to PhoenixPlayer's
        // static method and passes the subtitle listener through unchanged.
        return PhoenixPlayer.getMediaSubtitleStreams(context, outParameters, trackBeanList, onSubtitleAvailableListener);
    }
}
