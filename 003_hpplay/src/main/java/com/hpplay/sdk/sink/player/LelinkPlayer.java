/*
 * Wraps a PhoenixPlayer built from the given OutParameters, logs most calls and gates start on
 * audio focus. Most methods delegate one-to-one, and listener registration goes straight to the
 * PhoenixPlayer, so events reach the caller from it directly. An AudioFocusChangeProcessor is
 * created in the constructor unless the stored audio-focus preference is 0. start asks the
 * processor first, and stop or release stop it and drop it. setDataSource records the play
 * parameters and passes them to the processor, because the constructor does not store its
 * outParameters argument.
 */
package com.hpplay.sdk.sink.player;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.hpplay.sdk.sink.business.player.AudioFocusChangeProcessor;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class LelinkPlayer implements ILelinkPlayer {

    private static final String TAG = "LelinkPlayer";
    /**
     * Assigned only in the constructor.
     */
    private PhoenixPlayer mLelinkPlayer;
    /**
     * Set only by setDataSource. Until then it is null.
     */
    private OutParameters mPlayInfo;
    private Context mContext;
    private int mPlayerType;
    /**
     * Null when audio focus is turned off by preference, and again after stop or release.
     */
    private AudioFocusChangeProcessor mAudioFocusProcessor;

    public LelinkPlayer(Context context, OutParameters outParameters) {
        SinkLog.i(TAG, "LelinkPlayer");


        mContext = context;
        mLelinkPlayer = new PhoenixPlayer(context, outParameters);
        mPlayerType = mLelinkPlayer.getPlayerType();
        // The preference default is 1, so focus handling is on unless the key is explicitly stored
        // as 0.
        if (Preference.getInstance().getInt("key_audiofocus_setting", 1) == 0) {
            SinkLog.i(TAG, "LelinkPlayer audiofocus off");
        } else {
            mAudioFocusProcessor = new AudioFocusChangeProcessor(context);
            mAudioFocusProcessor.setPlayer(this);
            // mPlayInfo is still null at this point. setDataSource later hands the processor the
            // actual parameters.
            mAudioFocusProcessor.setOutParameters(mPlayInfo);
        }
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
    public void setDataSource(OutParameters mPlayInfo) {
        SinkLog.i(TAG, "setDataSource playInfo out: " + System.identityHashCode(mPlayInfo));
        // PhoenixPlayer gets the parameters first. If it throws, mPlayInfo and the processor keep
        // their previous values, and HappyInnerPlayer catches that exception to report an error.
        mLelinkPlayer.setDataSource(mPlayInfo);
        this.mPlayInfo = mPlayInfo;
        if (mAudioFocusProcessor != null) {
            mAudioFocusProcessor.setOutParameters(this.mPlayInfo);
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
        // Audio focus is requested before playback starts, so false tells the caller focus was
        // refused and the player was not started.
        if (mAudioFocusProcessor != null) {
            if (!mAudioFocusProcessor.start()) {
                SinkLog.w(TAG, "start ignore by AudioFocusProcessor ");
                return false;
            }
        }
        // The PhoenixPlayer's own start result is not inspected, so true only means focus was
        // granted or not needed.
        mLelinkPlayer.start();
        return true;
    }

    @Override
    public boolean stop() {
        SinkLog.i(TAG, "stop");
        mLelinkPlayer.stop();
        // Dropping the processor means a later start on this instance skips the focus request,
        // since no new processor is created.
        if (mAudioFocusProcessor != null) {
            mAudioFocusProcessor.stop();
            mAudioFocusProcessor = null;
        }
        return true;
    }

    @Override
    public boolean pause() {
        // Always reports true. Audio focus is not consulted when pausing.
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
    public void seekTo(int msc) {
        mLelinkPlayer.seekTo(msc);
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
        // Same teardown as stop, so a release after stop finds the processor already null.
        if (mAudioFocusProcessor != null) {
            mAudioFocusProcessor.stop();
            mAudioFocusProcessor = null;
        }
    }

    @Override
    public void reset() {
        SinkLog.i(TAG, "reset");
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

    @Override
    public boolean isLooping() {
        boolean isLooping = mLelinkPlayer.isLooping();
        SinkLog.i(TAG, "isLooping " + isLooping);
        return isLooping;
    }

    @Override
    public void setLooping(boolean looping) {
        mLelinkPlayer.setLooping(looping);
    }

    @Override
    public boolean setSpeed(float player) {
        return mLelinkPlayer != null ? mLelinkPlayer.setSpeed(player) : false;
    }

    @Override
    public float getSpeed() {
        return mLelinkPlayer != null ? mLelinkPlayer.getSpeed() : 0;
    }

    @Override
    public int getAudioSessionId() {
        // -1 is the fallback here, where HappyInnerPlayer uses 0 when it has no player.
        return mLelinkPlayer != null ? mLelinkPlayer.getAudioSessionId() : -1;
    }

    @Override
    public void selectTrack(int index) {
        if (mLelinkPlayer != null) {
            mLelinkPlayer.selectTrack(index);
        }
    }

    @Override
    public int getSelectedTrack(int trackType) {
        return mLelinkPlayer != null ? mLelinkPlayer.getSelectedTrack(trackType) : -1;
    }

}
