/*
 * Adapts the IHappyPlayer interface onto a LelinkPlayer that is created anew for each data source.
 * Before setDataSource has built that inner player, surface and speed requests are buffered in
 * mSurface and mSpeed and applied right after the new player's data source is set. Other calls
 * made without an inner player are dropped or answer with fixed defaults (false, 0, null or -1).
 * Listeners registered here are only stored, while the inner player receives forwarder objects
 * built around this adapter. Playback calls such as prepareAsync, start, seekTo and release go
 * straight through once an inner player exists.
 */
package com.hpplay.sdk.sink.player;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class HappyInnerPlayer implements IHappyPlayer {
    private static final String TAG = "HappyInnerPlayer";
    /**
     * Package-private listener slots, filled only by the setters below. A null slot means no
     * listener is registered.
     */
    IPlayer.OnPreparedListener mPreparedListener;
    IPlayer.OnBufferingUpdateListener mBufferingUpdateListener;
    IPlayer.OnInfoListener mInfoListener;
    IPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener;

    IPlayer.OnErrorListener mErrorListener;
    IPlayer.OnSeekCompleteListener mSeekCompleteListener;
    IPlayer.OnCompletionListener mCompletionListener;

    private ILelinkPlayer mLelinkPlayer;
    private Surface mSurface;
    private float mSpeed = 1.0f;

    /**
     * The order of steps matters. Any previous inner player is released before being replaced, and
     * the data source is set before surface, speed and forwarders are attached. On failure
     * mLelinkPlayer becomes null, so every later call takes its no-player path until another
     * setDataSource succeeds.
     */
    @Override
    public void setDataSource(Context context, HappyDataSource dataSource) {
        OutParameters playInfo = createPlayInfo(dataSource);
        if (mLelinkPlayer != null) {
            mLelinkPlayer.release();
        }
        // The same playInfo goes both to the constructor and to setDataSource below.
        mLelinkPlayer = new LelinkPlayer(context, playInfo);
        try {
            mLelinkPlayer.setDataSource(playInfo);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            mLelinkPlayer.release();
            mLelinkPlayer = null;
            // Reported as a failed open, since no inner player is left to call onError.
            if (mErrorListener != null) {
                mErrorListener.onError(this, IPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            return;
        }
        // mSurface may still be null here if neither setSurface nor setDisplay ran before this
        // player existed.
        mLelinkPlayer.setSurface(mSurface);
        mLelinkPlayer.setSpeed(mSpeed);
        mLelinkPlayer.setOnPreparedListener(new PreparedForwarder(this));
        mLelinkPlayer.setOnVideoSizeChangedListener(new VideoSizeForwarder(this));
        mLelinkPlayer.setOnBufferingUpdateListener(new BufferingForwarder(this));
        mLelinkPlayer.setOnInfoListener(new InfoForwarder(this));
        mLelinkPlayer.setOnErrorListener(new ErrorForwarder(this));
        mLelinkPlayer.setOnSeekCompleteListener(new SeekCompleteForwarder(this));
        mLelinkPlayer.setOnCompletionListener(new CompletionForwarder(this));
    }

    /**
     * dataSource must be non-null. Its fields are assigned by reference, so the headers object is
     * shared with the data source. castType is always set to 1.
     */
    private OutParameters createPlayInfo(HappyDataSource dataSource) {
        OutParameters playInfo = new OutParameters();
        playInfo.url = dataSource.url;
        playInfo.headers = dataSource.headers;
        playInfo.mimeType = dataSource.mimeType;
        playInfo.castType = 1;
        playInfo.playerChoice = dataSource.playerChoice;
        playInfo.playSpeed = dataSource.speed;
        return playInfo;
    }

    public IHappyPlayer createPlayer() {
        return null;
    }

    @Override
    public void setOnPreparedListener(IPlayer.OnPreparedListener listener) {
        mPreparedListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(IPlayer.OnBufferingUpdateListener listener) {
        mBufferingUpdateListener = listener;
    }

    @Override
    public void setOnInfoListener(IPlayer.OnInfoListener listener) {
        mInfoListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(IPlayer.OnVideoSizeChangedListener listener) {
        mVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(IPlayer.OnErrorListener listener) {
        mErrorListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(IPlayer.OnSeekCompleteListener listener) {
        mSeekCompleteListener = listener;
    }

    @Override
    public void setOnCompletionListener(IPlayer.OnCompletionListener listener) {
        mCompletionListener = listener;
    }

    /**
     * With no inner player the surface is only buffered. Once one exists it is forwarded and
     * mSurface is left unchanged, so a later setDataSource reapplies the older buffered surface,
     * not this one.
     */
    @Override
    public void setSurface(Surface surface) {
        if (mLelinkPlayer == null) {
            mSurface = surface;
            return;
        }
        mLelinkPlayer.setSurface(surface);
    }

    /**
     * A null holder is ignored while there is no inner player, which keeps any surface buffered
     * earlier.
     */
    @Override
    public void setDisplay(SurfaceHolder display) {
        if (mLelinkPlayer == null) {
            if (display != null) {
                mSurface = display.getSurface();
            }
            return;
        }
        mLelinkPlayer.setDisplay(display);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {

    }

    @Override
    public void updateVolume() {

    }

    @Override
    public void setScreenOnWhilePlaying(boolean enable) {
        if (mLelinkPlayer != null) {
            mLelinkPlayer.setScreenOnWhilePlaying(enable);
        }
    }

    @Override
    public void prepareAsync() {
        if (mLelinkPlayer != null) {
            mLelinkPlayer.prepareAsync();
        }
    }

    @Override
    public boolean start() {
        if (mLelinkPlayer == null) {
            return false;
        }
        return mLelinkPlayer.start();
    }

    @Override
    public boolean pause() {
        if (mLelinkPlayer == null) {
            return false;
        }
        return mLelinkPlayer.pause();
    }

    @Override
    public void seekTo(int ms) {
        if (mLelinkPlayer != null) {
            mLelinkPlayer.seekTo(ms);
        }
    }

    @Override
    public boolean stop() {
        if (mLelinkPlayer == null) {
            return false;
        }
        return mLelinkPlayer.stop();
    }

    @Override
    public void reset() {
        if (mLelinkPlayer != null) {
            mLelinkPlayer.reset();
        }
    }

    /**
     * mLelinkPlayer keeps its reference after release; only the next setDataSource replaces it.
     */
    @Override
    public void release() {
        if (mLelinkPlayer != null) {
            mLelinkPlayer.release();
        }
    }

    @Override
    public boolean isLooping() {
        if (mLelinkPlayer == null) {
            return false;
        }
        return mLelinkPlayer.isLooping();
    }

    @Override
    public void setLooping(boolean looping) {
        if (mLelinkPlayer != null) {
            mLelinkPlayer.setLooping(looping);
        }
    }

    /**
     * While no inner player exists the speed is buffered and true is returned. setDataSource
     * applies it after the data source, on top of the playSpeed copied into the play info.
     */
    @Override
    public boolean setSpeed(float speed) {
        if (mLelinkPlayer == null) {
            mSpeed = speed;
            return true;
        }
        return mLelinkPlayer.setSpeed(speed);
    }

    /**
     * Returns 0 rather than the buffered mSpeed when there is no inner player.
     */
    @Override
    public float getSpeed() {
        if (mLelinkPlayer == null) {
            return 0;
        }
        return mLelinkPlayer.getSpeed();
    }

    @Override
    public boolean isPlaying() {
        if (mLelinkPlayer == null) {
            return false;
        }
        return mLelinkPlayer.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        if (mLelinkPlayer == null) {
            return 0;
        }
        return mLelinkPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        if (mLelinkPlayer == null) {
            return 0;
        }
        return mLelinkPlayer.getDuration();
    }

    @Override
    public int getVideoHeight() {
        if (mLelinkPlayer == null) {
            return 0;
        }
        return mLelinkPlayer.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        if (mLelinkPlayer == null) {
            return 0;
        }
        return mLelinkPlayer.getVideoWidth();
    }

    @Override
    public boolean canPause() {
        if (mLelinkPlayer == null) {
            return false;
        }
        return mLelinkPlayer.canPause();
    }

    @Override
    public boolean canSeek() {
        if (mLelinkPlayer == null) {
            return false;
        }
        return mLelinkPlayer.canSeek();
    }

    @Override
    public int getAudioSessionId() {
        if (mLelinkPlayer == null) {
            return 0;
        }
        return mLelinkPlayer.getAudioSessionId();
    }

    @Override
    public Object getTrackInfo() {
        if (mLelinkPlayer == null) {
            return null;
        }
        return mLelinkPlayer.getTrackInfo();
    }

    @Override
    public void selectTrack(int index) {
        if (mLelinkPlayer != null) {
            mLelinkPlayer.selectTrack(index);
        }
    }

    @Override
    public int getSelectedTrack(int trackType) {
        // -1 is the answer when there is no inner player to ask.
        if (mLelinkPlayer == null) {
            return -1;
        }
        return mLelinkPlayer.getSelectedTrack(trackType);
    }
}
