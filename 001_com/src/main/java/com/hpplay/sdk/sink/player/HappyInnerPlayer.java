/*
 * Wraps a LelinkPlayer behind IHappyPlayer. setDataSource builds an OutParameters from the
 * HappyDataSource, releases any earlier inner player, opens a new one, and then applies the stored
 * surface and speed. It then attaches relays that pass each inner callback to the matching
 * listener held here, with this wrapper given as the source. Listeners, surface and speed may all
 * be set before setDataSource. Every playback and query call is forwarded to the inner player, or
 * returns a neutral value (false, 0, null or -1) while no inner player is held.
 */
package com.hpplay.sdk.sink.player;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class HappyInnerPlayer implements IHappyPlayer {
    private static final String TAG = "HappyInnerPlayer";
    /**
     * Null until setDataSource gets past opening, and set back to null when opening throws, so
     * every other method has to check it first.
     */
    private ILelinkPlayer mLelinkPlayer;
    /**
     * Holds the surface given before an inner player exists; each new inner player receives it
     * right after opening, and it is only updated while no inner player is held.
     */
    private Surface mSurface;
    /**
     * Listeners are kept here rather than on the inner player; the relays read these fields when
     * each event fires, so replacing a listener takes effect at once without reattaching anything.
     */
    IPlayer.OnPreparedListener mPreparedListener;
    IPlayer.OnBufferingUpdateListener mBufferingUpdateListener;
    IPlayer.OnInfoListener mInfoListener;
    IPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener;
    IPlayer.OnErrorListener mErrorListener;
    IPlayer.OnSeekCompleteListener mSeekCompleteListener;
    IPlayer.OnCompletionListener mCompletionListener;

    /**
     * Speed to apply to the next inner player after it opens; starts at 1 and is changed only by
     * setSpeed while no inner player exists.
     */
    private float mSpeed = 1;

    @Override
    public IHappyPlayer createPlayer() {
        return null;
    }

    @Override
    public void setDataSource(Context context, HappyDataSource happyDataSource) {
        // Reads fields of happyDataSource directly, so a null source throws NullPointerException
        // here, before the old player is touched.
        OutParameters playInfo = createPlayInfo(happyDataSource);
        // The previous inner player is released before it is replaced, so at most one inner player
        // is held at a time.
        if (mLelinkPlayer != null) {
            mLelinkPlayer.release();
        }
        mLelinkPlayer = new LelinkPlayer(context, playInfo);


        try {
            // The same playInfo given to the constructor is passed again here; any Exception from
            // this call is caught below.
            mLelinkPlayer.setDataSource(playInfo);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            // Released and cleared so that later calls take the null branches instead of using a
            // half-opened player.
            mLelinkPlayer.release();
            mLelinkPlayer = null;
            // Reported as a failed open, since no inner player is left to call onError.
            if (mErrorListener != null) {
                mErrorListener.onError(this, IPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            // Returns before the surface, speed or relays are applied, so a failed open leaves no
            // callbacks wired.
            return;
        }
        // Applied only after a successful open; if no surface was ever set, null is passed.
        mLelinkPlayer.setSurface(mSurface);
        mLelinkPlayer.setSpeed(mSpeed);

        // Each relay replaces the inner player argument with this wrapper, so listeners always see
        // the object the client holds.
        mLelinkPlayer.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IPlayer iPlayer) {
                if (mPreparedListener != null) {
                    mPreparedListener.onPrepared(HappyInnerPlayer.this);
                }
            }
        });

        mLelinkPlayer.setOnVideoSizeChangedListener(new IPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IPlayer iPlayer, int width, int height) {
                if (mVideoSizeChangedListener != null) {
                    mVideoSizeChangedListener.onVideoSizeChanged(HappyInnerPlayer.this, width, height);
                }
            }
        });

        mLelinkPlayer.setOnBufferingUpdateListener(new IPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IPlayer iPlayer, int percent) {
                if (mBufferingUpdateListener != null) {
                    mBufferingUpdateListener.onBufferingUpdate(HappyInnerPlayer.this, percent);
                }
            }
        });

        // Returns true only when a listener is set and that listener returns true; otherwise the
        // inner player gets false.
        mLelinkPlayer.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IPlayer iPlayer, int what, int extra) {
                if (mInfoListener != null) {
                    if (mInfoListener.onInfo(HappyInnerPlayer.this, what, extra)) {
                        return true;
                    }
                }
                return false;
            }
        });

        // Same rule as for info events: the listener's true is passed back, and false is returned
        // when none is set.
        mLelinkPlayer.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public boolean onError(IPlayer iPlayer, int what, int extra) {
                if (mErrorListener != null) {
                    if (mErrorListener.onError(HappyInnerPlayer.this, what, extra)) {
                        return true;
                    }
                }
                return false;
            }
        });

        mLelinkPlayer.setOnSeekCompleteListener(new IPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IPlayer iPlayer) {
                if (mSeekCompleteListener != null) {
                    mSeekCompleteListener.onSeekComplete(HappyInnerPlayer.this);
                }
            }
        });

        mLelinkPlayer.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IPlayer iPlayer) {
                if (mCompletionListener != null) {
                    mCompletionListener.onCompletion(HappyInnerPlayer.this);
                }
            }
        });
    }


    /**
     * Copies the source fields one by one and always sets castType to CASTTYPE_URL, whatever the
     * source holds.
     */
    private OutParameters createPlayInfo(HappyDataSource happyDataSource) {
        OutParameters playInfo = new OutParameters();
        playInfo.url = happyDataSource.url;
        playInfo.headers = happyDataSource.headers;
        playInfo.mimeType = happyDataSource.mimeType;
        playInfo.castType = Bridge.CASTTYPE_URL;
        playInfo.playerChoice = happyDataSource.playerChoice;
        playInfo.playSpeed = happyDataSource.speed;
        return playInfo;
    }

    @Override
    public void setOnPreparedListener(IPlayer.OnPreparedListener onPreparedListener) {
        mPreparedListener = onPreparedListener;
    }

    @Override
    public void setOnBufferingUpdateListener(IPlayer.OnBufferingUpdateListener onBufferingUpdateListener) {
        mBufferingUpdateListener = onBufferingUpdateListener;
    }

    @Override
    public void setOnInfoListener(IPlayer.OnInfoListener onInfoListener) {
        mInfoListener = onInfoListener;
    }

    @Override
    public void setOnVideoSizeChangedListener(IPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener) {
        mVideoSizeChangedListener = onVideoSizeChangedListener;
    }

    @Override
    public void setOnErrorListener(IPlayer.OnErrorListener onErrorListener) {
        mErrorListener = onErrorListener;
    }

    @Override
    public void setOnSeekCompleteListener(IPlayer.OnSeekCompleteListener onSeekCompleteListener) {
        mSeekCompleteListener = onSeekCompleteListener;
    }

    @Override
    public void setOnCompletionListener(IPlayer.OnCompletionListener onCompletionListener) {
        mCompletionListener = onCompletionListener;
    }

    /**
     * Volume calls do nothing in this wrapper and are not forwarded.
     */
    @Override
    public void setVolume(float leftVolume, float rightVolume) {

    }

    @Override
    public void updateVolume() {

    }

    /**
     * Before an inner player exists the surface is only stored; afterwards it goes straight to the
     * inner player and the stored value stays unchanged.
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
     * Without an inner player only the holder's Surface is kept, and a null holder leaves the
     * stored surface as it was; the next inner player then receives it through setSurface.
     */
    @Override
    public void setDisplay(SurfaceHolder holder) {
        if (mLelinkPlayer == null) {
            if (holder != null) {
                mSurface = holder.getSurface();
            }
            return;
        }
        mLelinkPlayer.setDisplay(holder);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (mLelinkPlayer == null) {
            return;
        }
        mLelinkPlayer.setScreenOnWhilePlaying(screenOn);
    }

    /**
     * Returns quietly when no inner player exists, so no IllegalStateException comes from this
     * wrapper in that case.
     */
    @Override
    public void prepareAsync() throws IllegalStateException {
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
    public void seekTo(int pos) {
        if (mLelinkPlayer == null) {
            return;
        }
        mLelinkPlayer.seekTo(pos);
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

    /**
     * Forwards release but keeps the reference; the field is replaced only by the next
     * setDataSource.
     */
    @Override
    public void release() {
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

    /**
     * With no inner player, the rate is stored and true is reported; for example, setSpeed(1.5f)
     * before setDataSource makes the new player get setSpeed(1.5f) once it opens. With an inner
     * player, the call is forwarded and mSpeed is left unchanged.
     */
    @Override
    public boolean setSpeed(float speed) {
        if (mLelinkPlayer == null) {
            this.mSpeed = speed;
            return true;
        }
        return mLelinkPlayer.setSpeed(speed);
    }

    /**
     * Returns 0 without an inner player rather than the stored mSpeed, so after setSpeed(2f)
     * before opening this still reports 0.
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
        if (mLelinkPlayer == null) {
            return;
        }
        mLelinkPlayer.selectTrack(index);
    }

    /**
     * -1 is returned when there is no inner player to ask.
     */
    @Override
    public int getSelectedTrack(int trackType) {
        if (mLelinkPlayer == null) {
            return -1;
        }
        return mLelinkPlayer.getSelectedTrack(trackType);
    }
}
