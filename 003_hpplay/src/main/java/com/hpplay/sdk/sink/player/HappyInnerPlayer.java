/*
 * Adapts the IHappyPlayer interface onto an ILelinkPlayer that is created anew for each data
 * source. Until setDataSource succeeds there is no inner player. In that state setSurface,
 * setDisplay and setSpeed buffer their values in mSurface and mSpeed, and setDataSource applies
 * them to the new player. Other calls return a neutral value (false, 0, -1 or null) or do nothing.
 * Listeners registered here sit in package-visible fields. setDataSource wires one forwarder per
 * event type into the inner player, each constructed with this wrapper.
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
     * Null before the first successful setDataSource and after one that fails. release does not
     * clear it.
     */
    private ILelinkPlayer mLelinkPlayer;
    /**
     * Records only surfaces given while no inner player exists. Once one exists, setSurface goes
     * straight to it and this field keeps the older value, which the next setDataSource reapplies.
     */
    private Surface mSurface;
    /**
     * Speed buffered while no inner player exists. It starts at normal speed 1.0.
     */
    private float mSpeed = 1.0f;
    IPlayer.OnPreparedListener mPreparedListener;
    IPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener;
    IPlayer.OnBufferingUpdateListener mBufferingUpdateListener;
    IPlayer.OnInfoListener mInfoListener;
    IPlayer.OnErrorListener mErrorListener;
    IPlayer.OnSeekCompleteListener mSeekCompleteListener;
    IPlayer.OnCompletionListener mCompletionListener;

    @Override
    public void setDataSource(Context context, HappyDataSource source) {
        OutParameters playInfo = createPlayInfo(source);
        // The previous player is released before the replacement is built, so the old one is not
        // left running across a source change.
        if (mLelinkPlayer != null) {
            mLelinkPlayer.release();
        }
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
        // The buffered surface and speed are applied only after setDataSource succeeds, and before
        // the listeners are wired.
        mLelinkPlayer.setSurface(mSurface);
        mLelinkPlayer.setSpeed(mSpeed);

        // Each new inner player gets a fresh set of seven forwarders, each holding this wrapper.
        mLelinkPlayer.setOnPreparedListener(new PreparedForwarder(this));
        mLelinkPlayer.setOnVideoSizeChangedListener(new VideoSizeForwarder(this));
        mLelinkPlayer.setOnBufferingUpdateListener(new BufferingForwarder(this));
        mLelinkPlayer.setOnInfoListener(new InfoForwarder(this));
        mLelinkPlayer.setOnErrorListener(new ErrorForwarder(this));
        mLelinkPlayer.setOnSeekCompleteListener(new SeekCompleteForwarder(this));
        mLelinkPlayer.setOnCompletionListener(new CompletionForwarder(this));
    }

    private OutParameters createPlayInfo(HappyDataSource source) {
        OutParameters out = new OutParameters();
        out.url = source.url;
        out.headers = source.headers;
        out.mimeType = source.mimeType;
        // castType is always 1 for this wrapper. The other fields are copied from the source.
        out.castType = 1;
        out.playerChoice = source.playerChoice;
        out.playSpeed = source.speed;
        return out;
    }

    public IHappyPlayer createPlayer() {
        return null;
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
        // Without an inner player the surface is only buffered, to be applied by the next
        // setDataSource.
        if (mLelinkPlayer == null) {
            mSurface = surface;
        } else {
            mLelinkPlayer.setSurface(surface);
        }
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        if (mLelinkPlayer == null) {
            // A null holder is ignored while no player exists, so the previously buffered surface
            // stays.
            if (sh != null) {
                mSurface = sh.getSurface();
            }
        } else {
            mLelinkPlayer.setDisplay(sh);
        }
    }

    @Override
    public void setVolume(float left, float right) {

    }

    @Override
    public void updateVolume() {

    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (mLelinkPlayer == null) {
            return;
        }
        mLelinkPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void prepareAsync() {
        if (mLelinkPlayer == null) {
            return;
        }
        mLelinkPlayer.prepareAsync();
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
    public void seekTo(int msc) {
        if (mLelinkPlayer == null) {
            return;
        }
        mLelinkPlayer.seekTo(msc);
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
        if (mLelinkPlayer == null) {
            return;
        }
        mLelinkPlayer.reset();
    }

    @Override
    public void release() {
        // Releases the inner player but keeps the reference, so later calls still reach that
        // released instance. A new setDataSource calls release on it again before replacing it.
        if (mLelinkPlayer == null) {
            return;
        }
        mLelinkPlayer.release();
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
        if (mLelinkPlayer == null) {
            return;
        }
        mLelinkPlayer.setLooping(looping);
    }

    @Override
    public boolean setSpeed(float speed) {
        // Without a player the value is stored for setDataSource and true is returned, even though
        // nothing has been applied yet.
        if (mLelinkPlayer == null) {
            this.mSpeed = speed;
            return true;
        }
        return mLelinkPlayer.setSpeed(speed);
    }

    @Override
    public float getSpeed() {
        // Returns 0 here, not the buffered mSpeed, when no player exists.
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
            // Returns 0 when there is no player, whereas LelinkPlayer returns -1 when its own
            // inner player is null.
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
        if (mLelinkPlayer == null) {
            return;
        }
        mLelinkPlayer.selectTrack(index);
    }

    @Override
    public int getSelectedTrack(int trackType) {
        if (mLelinkPlayer == null) {
            // -1 is the value returned when there is no player to ask.
            return -1;
        }
        return mLelinkPlayer.getSelectedTrack(trackType);
    }
}
