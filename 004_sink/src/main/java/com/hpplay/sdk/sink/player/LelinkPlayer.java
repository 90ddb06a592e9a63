/*
 * Wraps a PhoenixPlayer created in the constructor and forwards ILelinkPlayer calls to it, adding
 * log lines and audio-focus handling through an AudioFocusChangeProcessor that is given this
 * wrapper. start requests focus first and refuses to play when focus is denied. stop and release
 * abandon focus and drop the processor, after which start plays without asking for focus.
 * setDataSource keeps the play info and passes it on to the processor, while the listener setters
 * register directly on the inner player.
 */
package com.hpplay.sdk.sink.player;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.hpplay.sdk.sink.business.player.AudioFocusChangeProcessor;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class LelinkPlayer implements ILelinkPlayer {
    private static final String TAG = "LelinkPlayer";
    // 媒体播放器
    private ILelinkPlayer mLelinkPlayer;
    private Context mContext;
    private OutParameters mPlayInfo;
    // 音频焦点处理
    private AudioFocusChangeProcessor mAudioFocusProcessor;
    /**
     * Read once from the PhoenixPlayer in the constructor.
     */
    private int mPlayerType;

    /**
     * playInfo goes only to the PhoenixPlayer. mPlayInfo stays null until setDataSource runs, so
     * getPlayInfo returns null before then.
     */
    public LelinkPlayer(Context context, OutParameters playInfo) {
        SinkLog.i(TAG, "LelinkPlayer");
        mContext = context;
        mLelinkPlayer = new PhoenixPlayer(context, playInfo);
        // The cast holds because mLelinkPlayer is private and only ever assigned the PhoenixPlayer
        // built on the line above; getMediaPlayer relies on the same fact.
        mPlayerType = ((PhoenixPlayer) mLelinkPlayer).getPlayerType();
        mAudioFocusProcessor = new AudioFocusChangeProcessor(context);
        mAudioFocusProcessor.setPlayer(this);
        mAudioFocusProcessor.setPlayInfo(mPlayInfo);
    }

    public OutParameters getPlayInfo() {
        return mPlayInfo;
    }

    public int getPlayerType() {
        return mPlayerType;
    }

    public Object getMediaPlayer() {
        return ((PhoenixPlayer) mLelinkPlayer).getMediaPlayer();
    }

    @Override
    public void setSurface(Surface surface) {
        SinkLog.i(TAG, "setSurface surface: " + surface);
        mLelinkPlayer.setSurface(surface);
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        SinkLog.i(TAG, "setDisplay holder: " + surfaceHolder);
        mLelinkPlayer.setDisplay(surfaceHolder);
    }

    @Override
    public void setDataSource(OutParameters playInfo) {
        SinkLog.i(TAG, "setDataSource playInfo out: " + System.identityHashCode(playInfo));
        // The inner call comes first. If it throws, mPlayInfo and the processor keep their
        // previous play info and the exception reaches the caller; HappyInnerPlayer catches it and
        // releases this player.
        mLelinkPlayer.setDataSource(playInfo);
        mPlayInfo = playInfo;
        if (mAudioFocusProcessor != null) {
            mAudioFocusProcessor.setPlayInfo(mPlayInfo);
        }
    }

    @Override
    public void prepareAsync() {
        SinkLog.i(TAG, "prepareAsync");
        mLelinkPlayer.prepareAsync();
    }

    @Override
    public boolean start() {
        SinkLog.i(TAG, "start");
        // Audio focus is requested before playback is started. If focus is refused, false is
        // returned and the player is not started.
        if (mAudioFocusProcessor != null) {
            boolean isCan = mAudioFocusProcessor.requestAudioFocus();
            if (!isCan) {
                SinkLog.w(TAG, "start ignore by AudioFocusProcessor ");
                return false;
            }
        }
        // True is returned whatever the inner player's start reports.
        mLelinkPlayer.start();
        return true;
    }

    @Override
    public boolean stop() {
        SinkLog.i(TAG, "stop");
        mLelinkPlayer.stop();
        // The processor is not recreated anywhere in this class, so once stop has run, later start
        // calls skip the focus request entirely.
        if (mAudioFocusProcessor != null) {
            mAudioFocusProcessor.abandonAudioFocus();
            mAudioFocusProcessor = null;
        }
        return true;
    }

    /**
     * Pause keeps audio focus; only stop and release give it up.
     */
    @Override
    public boolean pause() {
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
    public void seekTo(final int msec) {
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
        mLelinkPlayer.release();
        // Because the processor is set to null, a second release, or a release after stop, skips
        // the abandon call.
        if (mAudioFocusProcessor != null) {
            mAudioFocusProcessor.abandonAudioFocus();
            mAudioFocusProcessor = null;
        }
    }

    @Override
    public void reset() {
        SinkLog.i(TAG, "reset");
        mLelinkPlayer.reset();
    }

    @Override
    public void setVolume(final float leftVolume, final float rightVolume) {
        SinkLog.i(TAG, "setVolume l/r: " + leftVolume + "/" + rightVolume);
        mLelinkPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void updateVolume() {
        SinkLog.i(TAG, "updateVolume");
        mLelinkPlayer.updateVolume();
    }

    /**
     * Listeners go straight to the PhoenixPlayer, so this wrapper does not see these events
     * itself.
     */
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

    @Override
    public boolean isLooping() {
        boolean looping = mLelinkPlayer.isLooping();
        SinkLog.i(TAG, "isLooping " + looping);
        return looping;
    }

    @Override
    public void setLooping(boolean looping) {
        mLelinkPlayer.setLooping(looping);
    }

    @Override
    public boolean setSpeed(float speed) {
        return mLelinkPlayer == null ? false : mLelinkPlayer.setSpeed(speed);
    }

    @Override
    public float getSpeed() {
        return mLelinkPlayer == null ? 0 : mLelinkPlayer.getSpeed();
    }

    @Override
    public int getAudioSessionId() {
        // The fallback here is -1, while HappyInnerPlayer answers 0 when it has no inner player.
        return mLelinkPlayer == null ? -1 : mLelinkPlayer.getAudioSessionId();
    }

    @Override
    public void selectTrack(int index) {
        if (mLelinkPlayer != null) {
            mLelinkPlayer.selectTrack(index);
        }
    }

    @Override
    public int getSelectedTrack(int trackType) {
        return mLelinkPlayer == null ? -1 : mLelinkPlayer.getSelectedTrack(trackType);
    }
}
