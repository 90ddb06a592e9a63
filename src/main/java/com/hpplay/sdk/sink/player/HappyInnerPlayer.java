/*
 * Adapts a LelinkPlayer to the IHappyPlayer interface. Each setDataSource turns the
 * HappyDataSource into OutParameters and builds a fresh inner player from them. Surface and speed
 * set before that point are held in fields and handed over once the inner player has opened its
 * source. Events go out through forwarder objects bound to this instance. While no inner player
 * exists, most calls do nothing or return false, 0, -1 or null instead of throwing. setVolume and
 * updateVolume ignore their input, and createPlayer returns null.
 */
package com.hpplay.sdk.sink.player;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * IHappyPlayer adapter over a LelinkPlayer. Settings made before setDataSource are cached and
 * applied once the player exists.
 */
public class HappyInnerPlayer implements IHappyPlayer {
    private static final String TAG = "HappyInnerPlayer";
    /**
     * The listener fields have package access and stay null until their setter is called.
     */
    IPlayer.OnBufferingUpdateListener mBufferingUpdateListener;
    IPlayer.OnCompletionListener mCompletionListener;
    IPlayer.OnErrorListener mErrorListener;
    IPlayer.OnInfoListener mInfoListener;
    /**
     * Null before the first setDataSource and after a failed one. Otherwise it holds the player
     * built by the latest setDataSource.
     */
    private ILelinkPlayer mLelinkPlayer;
    IPlayer.OnPreparedListener mPreparedListener;
    IPlayer.OnSeekCompleteListener mSeekCompleteListener;
    /**
     * Written only while no inner player exists; setDataSource passes it on, and it may still be
     * null then.
     */
    private Surface mSurface;
    IPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener;
    /**
     * Defaults to normal speed, so a new inner player runs at 1.0 unless setSpeed came first. A
     * setSpeed made while a player exists does not update this field, so a later setDataSource
     * applies the value cached earlier.
     */
    private float mSpeed = 1.0f;

    @Override
    public void setDataSource(Context context, HappyDataSource dataSource) {
        // One OutParameters object is built and given to both the constructor and setDataSource,
        // so both see the same url, headers and mime type.
        OutParameters play = createPlayInfo(dataSource);
        // The previous player is released before being replaced, so at most one inner player is
        // held at a time.
        if (this.mLelinkPlayer != null) {
            this.mLelinkPlayer.release();
        }
        this.mLelinkPlayer = new LelinkPlayer(context, play);
        try {
            this.mLelinkPlayer.setDataSource(play);
        } catch (Exception e1) {
            SinkLog.w(TAG, e1);
            // Releasing and clearing the field sends every later call down the no-player branch.
            // The cached surface and speed stay for the next attempt.
            this.mLelinkPlayer.release();
            this.mLelinkPlayer = null;
            // Reported as a failed open, since no inner player is left to call onError.
            if (this.mErrorListener != null) {
                this.mErrorListener.onError(this, IPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            return;
        }
        // Applies the surface and speed cached before the player existed.
        this.mLelinkPlayer.setSurface(this.mSurface);
        // Set after the source is opened, so the cached speed is applied on top of the speed
        // carried in the OutParameters.
        this.mLelinkPlayer.setSpeed(this.mSpeed);
        // Forwarders call back into this object, so listeners set later through the setters still
        // receive events.
        this.mLelinkPlayer.setOnPreparedListener(new PreparedForwarder(this));
        this.mLelinkPlayer.setOnVideoSizeChangedListener(new VideoSizeForwarder(this));
        this.mLelinkPlayer.setOnBufferingUpdateListener(new BufferingForwarder(this));
        this.mLelinkPlayer.setOnInfoListener(new InfoForwarder(this));
        this.mLelinkPlayer.setOnErrorListener(new ErrorForwarder(this));
        this.mLelinkPlayer.setOnSeekCompleteListener(new SeekCompleteForwarder(this));
        this.mLelinkPlayer.setOnCompletionListener(new CompletionForwarder(this));
    }

    /**
     * Copies five fields from the data source and fixes castType. A source with mimeType 102
     * becomes a URL video cast, the only kind PlayerRateBean asks for speed.
     */
    private OutParameters createPlayInfo(HappyDataSource dataSource) {
        OutParameters play = new OutParameters();
        play.url = dataSource.url;
        play.headers = dataSource.headers;
        play.mimeType = dataSource.mimeType;
        // Always sent as a URL cast (castType 1), which PlayerRateBean relies on to query speed.
        play.castType = Bridge.CASTTYPE_URL;
        play.playerChoice = dataSource.playerChoice;
        play.playSpeed = dataSource.speed;
        return play;
    }

    @Override
    public void setOnPreparedListener(IPlayer.OnPreparedListener listener) {
        this.mPreparedListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(IPlayer.OnBufferingUpdateListener listener) {
        this.mBufferingUpdateListener = listener;
    }

    @Override
    public void setOnInfoListener(IPlayer.OnInfoListener listener) {
        this.mInfoListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(IPlayer.OnVideoSizeChangedListener listener) {
        this.mVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(IPlayer.OnErrorListener listener) {
        this.mErrorListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(IPlayer.OnSeekCompleteListener listener) {
        this.mSeekCompleteListener = listener;
    }

    @Override
    public void setOnCompletionListener(IPlayer.OnCompletionListener listener) {
        this.mCompletionListener = listener;
    }

    @Override
    public void setSurface(Surface surface) {
        // Each method reads the field once into a local, so the null check and the call use the
        // same player reference.
        ILelinkPlayer iLelinkPlayer = this.mLelinkPlayer;
        if (iLelinkPlayer == null) {
            // Kept until setDataSource creates the player. Once a player exists the surface goes
            // straight to it and is not cached.
            this.mSurface = surface;
        } else {
            iLelinkPlayer.setSurface(surface);
        }
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        ILelinkPlayer iLelinkPlayer = this.mLelinkPlayer;
        if (iLelinkPlayer == null) {
            // A null holder before the player exists leaves any earlier cached surface in place.
            if (sh != null) {
                this.mSurface = sh.getSurface();
            }
        } else {
            // With a player present, the holder goes straight to it and mSurface is left
            // unchanged.
            iLelinkPlayer.setDisplay(sh);
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        // Unlike surface and speed, this setting is not cached, so a call made before
        // setDataSource is lost.
        ILelinkPlayer iLelinkPlayer = this.mLelinkPlayer;
        if (iLelinkPlayer == null) {
            return;
        }
        iLelinkPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void prepareAsync() {
        // Without an inner player nothing is prepared and no prepared callback will follow.
        ILelinkPlayer iLelinkPlayer = this.mLelinkPlayer;
        if (iLelinkPlayer == null) {
            return;
        }
        iLelinkPlayer.prepareAsync();
    }

    @Override
    public boolean start() {
        // Returns false with no player, so callers see a failed start rather than an exception.
        ILelinkPlayer iLelinkPlayer = this.mLelinkPlayer;
        if (iLelinkPlayer == null) {
            return false;
        }
        return iLelinkPlayer.start();
    }

    @Override
    public boolean pause() {
        ILelinkPlayer iLelinkPlayer = this.mLelinkPlayer;
        if (iLelinkPlayer == null) {
            return false;
        }
        return iLelinkPlayer.pause();
    }

    @Override
    public void seekTo(int msec) {
        ILelinkPlayer iLelinkPlayer = this.mLelinkPlayer;
        if (iLelinkPlayer == null) {
            return;
        }
        iLelinkPlayer.seekTo(msec);
    }

    @Override
    public boolean stop() {
        ILelinkPlayer iLelinkPlayer = this.mLelinkPlayer;
        if (iLelinkPlayer == null) {
            return false;
        }
        return iLelinkPlayer.stop();
    }

    @Override
    public void reset() {
        // Only the inner player is reset. The wrapper keeps its listeners, cached surface and
        // speed.
        ILelinkPlayer iLelinkPlayer = this.mLelinkPlayer;
        if (iLelinkPlayer == null) {
            return;
        }
        iLelinkPlayer.reset();
    }

    @Override
    public void release() {
        // The reference is kept after release. Only setDataSource replaces or clears it, and it
        // releases the old player first.
        ILelinkPlayer iLelinkPlayer = this.mLelinkPlayer;
        if (iLelinkPlayer == null) {
            return;
        }
        iLelinkPlayer.release();
    }

    @Override
    public boolean isLooping() {
        ILelinkPlayer iLelinkPlayer = this.mLelinkPlayer;
        if (iLelinkPlayer == null) {
            return false;
        }
        return iLelinkPlayer.isLooping();
    }

    @Override
    public void setLooping(boolean looping) {
        ILelinkPlayer iLelinkPlayer = this.mLelinkPlayer;
        if (iLelinkPlayer == null) {
            return;
        }
        iLelinkPlayer.setLooping(looping);
    }

    /**
     * Volume requests are dropped whether or not an inner player exists.
     */
    @Override
    public void setVolume(float left, float right) {
    }

    @Override
    public void updateVolume() {
    }

    @Override
    public boolean setSpeed(float speed) {
        ILelinkPlayer iLelinkPlayer = this.mLelinkPlayer;
        if (iLelinkPlayer == null) {
            // Cached for setDataSource, and reported as success even though no player has taken it
            // yet.
            this.mSpeed = speed;
            return true;
        }
        // Returns the inner player's own result, and mSpeed keeps its earlier value.
        return iLelinkPlayer.setSpeed(speed);
    }

    @Override
    public float getSpeed() {
        ILelinkPlayer iLelinkPlayer = this.mLelinkPlayer;
        if (iLelinkPlayer == null) {
            // Returns 0 when there is no player, which PlayerRateBean reports as rate 1.
            return 0.0f;
        }
        return iLelinkPlayer.getSpeed();
    }

    @Override
    public boolean isPlaying() {
        ILelinkPlayer iLelinkPlayer = this.mLelinkPlayer;
        if (iLelinkPlayer == null) {
            return false;
        }
        return iLelinkPlayer.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        // Position, duration and video size all read 0 when there is no player, the same value a
        // player with no media loaded could give.
        ILelinkPlayer iLelinkPlayer = this.mLelinkPlayer;
        if (iLelinkPlayer == null) {
            return 0;
        }
        return iLelinkPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        ILelinkPlayer iLelinkPlayer = this.mLelinkPlayer;
        if (iLelinkPlayer == null) {
            return 0;
        }
        return iLelinkPlayer.getDuration();
    }

    @Override
    public int getVideoHeight() {
        ILelinkPlayer iLelinkPlayer = this.mLelinkPlayer;
        if (iLelinkPlayer == null) {
            return 0;
        }
        return iLelinkPlayer.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        ILelinkPlayer iLelinkPlayer = this.mLelinkPlayer;
        if (iLelinkPlayer == null) {
            return 0;
        }
        return iLelinkPlayer.getVideoWidth();
    }

    @Override
    public boolean canPause() {
        ILelinkPlayer iLelinkPlayer = this.mLelinkPlayer;
        if (iLelinkPlayer == null) {
            return false;
        }
        return iLelinkPlayer.canPause();
    }

    @Override
    public boolean canSeek() {
        ILelinkPlayer iLelinkPlayer = this.mLelinkPlayer;
        if (iLelinkPlayer == null) {
            return false;
        }
        return iLelinkPlayer.canSeek();
    }

    @Override
    public int getAudioSessionId() {
        ILelinkPlayer iLelinkPlayer = this.mLelinkPlayer;
        if (iLelinkPlayer == null) {
            return 0;
        }
        return iLelinkPlayer.getAudioSessionId();
    }

    @Override
    public Object getTrackInfo() {
        // Null is returned as the no-player value, so callers must check it before use.
        ILelinkPlayer iLelinkPlayer = this.mLelinkPlayer;
        if (iLelinkPlayer == null) {
            return null;
        }
        return iLelinkPlayer.getTrackInfo();
    }

    @Override
    public void selectTrack(int index) {
        ILelinkPlayer iLelinkPlayer = this.mLelinkPlayer;
        if (iLelinkPlayer == null) {
            return;
        }
        iLelinkPlayer.selectTrack(index);
    }

    @Override
    public int getSelectedTrack(int trackType) {
        ILelinkPlayer iLelinkPlayer = this.mLelinkPlayer;
        if (iLelinkPlayer == null) {
            // -1 means no track is selected because there is no player.
            return -1;
        }
        return iLelinkPlayer.getSelectedTrack(trackType);
    }

    /**
     * This adapter builds no further player for callers.
     */
    @Override
    public IHappyPlayer createPlayer() {
        return null;
    }
}
