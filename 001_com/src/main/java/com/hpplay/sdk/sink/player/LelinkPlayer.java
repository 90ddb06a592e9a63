/*
 * Wraps a PhoenixPlayer and forwards almost every player call, listener registration and query to
 * it unchanged, logging the lifecycle calls. Around the forwarding it optionally adds an
 * AudioFocusChangeProcessor, created in the constructor unless the stored audio-focus preference
 * is 0. Once that processor exists, start asks it first and may refuse playback. stop and release
 * end focus handling and drop the processor. setDataSource keeps the current play info and passes
 * it on to the processor so both hold the same object.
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
    private static final String TAG = "LelinkPlayer";
    /**
     * Inner player that does the real work; it is assigned once in the constructor and never
     * replaced.
     */
    private PhoenixPlayer mLelinkPlayer;
    /**
     * Read once at construction, so getPlayerType returns the type reported by the inner player at
     * that moment.
     */
    private int mPlayerType;
    /**
     * Only setDataSource assigns this field, so getPlayInfo returns whatever was last passed
     * there.
     */
    private OutParameters mPlayInfo;
    private Context mContext;
    /**
     * Null when the audio-focus preference is 0, and set to null again by stop or release; every
     * use checks for null first.
     */
    private AudioFocusChangeProcessor mAudioFocusProcessor;

    public LelinkPlayer(Context context, OutParameters playinfo) {
        SinkLog.i(TAG, "LelinkPlayer");
        mContext = context;
        mLelinkPlayer = new PhoenixPlayer(context, playinfo);
        mPlayerType = mLelinkPlayer.getPlayerType();
        // A missing key yields 1, so focus handling is on by default and only an explicit 0 turns
        // it off.
        int value = Preference.getInstance().getInt("key_audiofocus_setting", 1);
        if (value == 0) {
            SinkLog.i(TAG, "LelinkPlayer audiofocus off");
            return;
        }
        // The processor gets a reference back to this wrapper, which lets it act on the player
        // when focus changes.
        mAudioFocusProcessor = new AudioFocusChangeProcessor(context);
        mAudioFocusProcessor.setLelinkPlayer(this);
        mAudioFocusProcessor.setPlayInfo(mPlayInfo);
    }

    public OutParameters getPlayInfo() {
        return mPlayInfo;
    }

    public int getPlayerType() {
        return mPlayerType;
    }

    public Object getMediaPlayer() {
        return mLelinkPlayer.getMediaPlayer();
    }

    @Override
    public void setSurface(Surface surface) {
        SinkLog.i(TAG, "setSurface surface: " + surface);
        mLelinkPlayer.setSurface(surface);
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        SinkLog.i(TAG, "setDisplay holder: " + sh);
        mLelinkPlayer.setDisplay(sh);
    }

    @Override
    public void setDataSource(OutParameters playInfo) throws IOException {
        // Logs the identity hash rather than the contents, so separate calls can be matched to the
        // same OutParameters object.
        SinkLog.i(TAG, "setDataSource playInfo out: " + System.identityHashCode(playInfo));
        mLelinkPlayer.setDataSource(playInfo);
        // Stored only after the inner call returns, so if it throws IOException the previous play
        // info stays in both this field and the processor.
        this.mPlayInfo = playInfo;
        if (mAudioFocusProcessor != null) {
            mAudioFocusProcessor.setPlayInfo(this.mPlayInfo);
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
        // Focus is requested before the inner player starts, so a false return means playback
        // was not started.
        if (mAudioFocusProcessor != null) {
            if (!mAudioFocusProcessor.start()) {
                SinkLog.w(TAG, "start ignore by AudioFocusProcessor ");
                return false;
            }
        }
        // Also reached with no focus check at all when the processor was never created, or was
        // dropped by an earlier stop or release.
        mLelinkPlayer.start();
        return true;
    }

    @Override
    public boolean stop() throws IllegalStateException {
        SinkLog.i(TAG, "stop");
        // The inner player stops before focus is given up; because the processor is then nulled, a
        // later start on this wrapper no longer requests focus.
        mLelinkPlayer.stop();
        if (mAudioFocusProcessor != null) {
            mAudioFocusProcessor.stop();
            mAudioFocusProcessor = null;
        }
        return true;
    }

    @Override
    public boolean pause() throws IllegalStateException {
        // Pause leaves the focus processor alone, so focus stays held and a following start asks
        // the processor again.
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
    public void seekTo(int i) throws IllegalStateException {
        mLelinkPlayer.seekTo(i);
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
        // Same teardown order as stop: the inner player goes first, then focus is released and the
        // processor dropped.
        mLelinkPlayer.release();
        if (mAudioFocusProcessor != null) {
            mAudioFocusProcessor.stop();
            mAudioFocusProcessor = null;
        }
    }

    @Override
    public void reset() {
        SinkLog.i(TAG, "reset");
        // Unlike stop and release, reset keeps the focus processor and the stored play info.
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
    public void setOnPreparedListener(IPlayer.OnPreparedListener listener) {
        mLelinkPlayer.setOnPreparedListener(listener);
    }

    @Override
    public void setOnCompletionListener(IPlayer.OnCompletionListener listener) {
        mLelinkPlayer.setOnCompletionListener(listener);
    }

    @Override
    public void setOnBufferingUpdateListener(IPlayer.OnBufferingUpdateListener listener) {
        mLelinkPlayer.setOnBufferingUpdateListener(listener);
    }

    @Override
    public void setOnSeekCompleteListener(IPlayer.OnSeekCompleteListener listener) {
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
    public void setOnVideoSizeChangedListener(IPlayer.OnVideoSizeChangedListener listener) {
        mLelinkPlayer.setOnVideoSizeChangedListener(listener);
    }

    public void setOnErrorLogListener(IPlayer.OnErrorLogListener listener) {
        mLelinkPlayer.setOnErrorLogListener(listener);
    }

    public void setOnTimedTextListener(IPlayer.OnTimedTextListener listener) {
        mLelinkPlayer.setOnTimedTextListener(listener);
    }

    @Override
    public boolean isLooping() {
        // The value is logged before it is returned, so the result is unchanged.
        boolean looping = mLelinkPlayer.isLooping();
        SinkLog.i(TAG, "isLooping " + looping);
        return looping;
    }

    @Override
    public void setLooping(boolean l) {
        mLelinkPlayer.setLooping(l);
    }

    @Override
    public boolean setSpeed(float speed) {
        // These null checks give fixed fallbacks: false for setSpeed, 0 for getSpeed and -1 for
        // the session and track queries.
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

    /**
     * Static, so subtitle streams can be probed without creating a player; the call goes straight
     * to PhoenixPlayer's static method.
     */
    public static Object getMediaSubtitleStreams(Context context, OutParameters playInfo, List<TrackBean> srtList, IPlayer.OnSubtitleAvailableListener listener) {
        return PhoenixPlayer.getMediaSubtitleStreams(context, playInfo, srtList, listener);
    }

}
