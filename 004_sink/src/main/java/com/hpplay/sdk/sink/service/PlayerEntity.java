/*
 * Wraps a HappyInnerPlayer behind the IHappyPlayer interface, so callers can hold the wrapper
 * before any player exists. createPlayer must be called first, because it builds the inner player
 * that every later call forwards to. Until then each method only logs a warning. Methods that
 * return a value give a fixed default: false, 0, 0f, null or -1. A listener, surface, holder or
 * data source passed in before that point is dropped, not stored.
 */
package com.hpplay.sdk.sink.service;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.hpplay.sdk.sink.player.HappyDataSource;
import com.hpplay.sdk.sink.player.HappyInnerPlayer;
import com.hpplay.sdk.sink.player.IHappyPlayer;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class PlayerEntity implements IHappyPlayer {
    private static final String TAG = "PlayerEntity";
    /**
     * Null until createPlayer runs. Every forwarding method checks it, so a missing player never
     * causes a NullPointerException in this class.
     */
    private IHappyPlayer mInnerPlayer;

    /**
     * Each call builds a new HappyInnerPlayer and makes it the only target of later calls. The
     * returned object is that same inner player, so a caller can also drive it directly, without
     * the null checks here.
     */
    public IHappyPlayer createPlayer() {
        mInnerPlayer = new HappyInnerPlayer();
        return mInnerPlayer;
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        // A holder passed before createPlayer is not kept, so the display has to be set again once
        // the player exists.
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "canSeek ignore");
        } else {
            mInnerPlayer.setDisplay(sh);
        }
    }

    @Override
    public void setVolume(float leftVolume,
                          float rightVolume) {
        // Both channel volumes are passed through unchanged. Without a player the call has no
        // effect and nothing is remembered for later.
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "canSeek ignore");
        } else {
            mInnerPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    @Override
    public void updateVolume() {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "updateVolume ignore");
        } else {
            mInnerPlayer.updateVolume();
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "setScreenOnWhilePlaying ignore");
        } else {
            mInnerPlayer.setScreenOnWhilePlaying(screenOn);
        }
    }

    @Override
    public boolean isLooping() {
        // Reports false without a player, the same value as a player that does not loop.
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "isLooping ignore");
            return false;
        } else {
            return mInnerPlayer.isLooping();
        }
    }

    @Override
    public void setLooping(boolean looping) {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "setLooping ignore");
        } else {
            mInnerPlayer.setLooping(looping);
        }
    }

    @Override
    public boolean setSpeed(float speed) {
        // A false result means the speed was not applied. With a player, the inner player's result
        // is passed through as is.
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "setSpeed ignore");
            return false;
        } else {
            return mInnerPlayer.setSpeed(speed);
        }
    }

    @Override
    public float getSpeed() {
        // Without a player the speed reads 0f rather than the normal 1f.
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "getSpeed ignore");
            return 0f;
        } else {
            return mInnerPlayer.getSpeed();
        }
    }

    @Override
    public boolean isPlaying() {
        // Without a player this reads false, so the wrapper looks idle rather than failed.
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "isPlaying ignore");
            return false;
        } else {
            return mInnerPlayer.isPlaying();
        }
    }

    @Override
    public int getCurrentPosition() {
        // Position and duration both read 0 without a player. A caller computing progress as
        // position over duration must guard against that zero duration.
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "getCurrentPosition ignore");
            return 0;
        } else {
            return mInnerPlayer.getCurrentPosition();
        }
    }

    @Override
    public int getDuration() {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "getDuration ignore");
            return 0;
        } else {
            return mInnerPlayer.getDuration();
        }
    }

    @Override
    public int getVideoHeight() {
        // Height and width read 0 without a player. A caller deriving an aspect ratio from width
        // over height must check for zero first.
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "getVideoHeight ignore");
            return 0;
        } else {
            return mInnerPlayer.getVideoHeight();
        }
    }

    @Override
    public int getVideoWidth() {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "getVideoWidth ignore");
            return 0;
        } else {
            return mInnerPlayer.getVideoWidth();
        }
    }

    @Override
    public boolean canPause() {
        // Pausing and seeking both report false without a player, so controls built on them stay
        // disabled.
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "canPause ignore");
            return false;
        } else {
            return mInnerPlayer.canPause();
        }
    }

    @Override
    public boolean canSeek() {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "canSeek ignore");
            return false;
        } else {
            return mInnerPlayer.canSeek();
        }
    }

    @Override
    public int getAudioSessionId() {
        // Without a player the audio session id reads 0.
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "getAudioSessionId ignore");
            return 0;
        } else {
            return mInnerPlayer.getAudioSessionId();
        }
    }

    @Override
    public Object getTrackInfo() {
        // Returns null before a player exists. Since the type is Object, the caller must
        // null-check and then cast whatever the inner player returns.
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "getTrackInfo ignore");
            return null;
        } else {
            return mInnerPlayer.getTrackInfo();
        }
    }

    @Override
    public void selectTrack(int index) {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "selectTrack ignore");
        } else {
            mInnerPlayer.selectTrack(index);
        }
    }

    @Override
    public int getSelectedTrack(int trackType) {
        // Returns -1 before a player exists, which no non-negative track index can equal.
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "getSelectedTrack ignore");
            return -1;
        } else {
            return mInnerPlayer.getSelectedTrack(trackType);
        }
    }

    @Override
    public void setOnVideoSizeChangedListener(IPlayer.OnVideoSizeChangedListener listener) {
        // Listeners set before createPlayer are discarded, not queued. Register them after the
        // player is created.
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "setOnVideoSizeChangedListener ignore");
        } else {
            mInnerPlayer.setOnVideoSizeChangedListener(listener);
        }
    }

    @Override
    public void setOnPreparedListener(IPlayer.OnPreparedListener listener) {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "setOnPreparedListener ignore");
        } else {
            mInnerPlayer.setOnPreparedListener(listener);
        }
    }

    @Override
    public void setOnBufferingUpdateListener(IPlayer.OnBufferingUpdateListener listener) {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "setOnBufferingUpdateListener ignore");
        } else {
            mInnerPlayer.setOnBufferingUpdateListener(listener);
        }
    }

    @Override
    public void setOnInfoListener(IPlayer.OnInfoListener listener) {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "setOnInfoListener ignore");
        } else {
            mInnerPlayer.setOnInfoListener(listener);
        }
    }

    @Override
    public void setOnErrorListener(IPlayer.OnErrorListener listener) {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "setOnErrorListener ignore");
        } else {
            mInnerPlayer.setOnErrorListener(listener);
        }
    }

    @Override
    public void setOnSeekCompleteListener(IPlayer.OnSeekCompleteListener listener) {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "setOnSeekCompleteListener ignore");
        } else {
            mInnerPlayer.setOnSeekCompleteListener(listener);
        }
    }

    @Override
    public void setOnCompletionListener(IPlayer.OnCompletionListener listener) {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "setOnCompletionListener ignore");
        } else {
            mInnerPlayer.setOnCompletionListener(listener);
        }
    }

    @Override
    public void setDataSource(Context context, HappyDataSource dataSource) {
        // A data source given before createPlayer is lost. A later createPlayer starts with no
        // source, so it must be set again.
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "setDataSource ignore");
        } else {
            mInnerPlayer.setDataSource(context, dataSource);
        }
    }

    @Override
    public void setSurface(Surface surface) {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "setSurface ignore");
        } else {
            mInnerPlayer.setSurface(surface);
        }
    }

    @Override
    public void prepareAsync() {
        // Without a player nothing is prepared, so no prepared callback can follow this call.
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "prepareAsync ignore");
        } else {
            mInnerPlayer.prepareAsync();
        }
    }

    @Override
    public boolean start() {
        // start, pause and stop each return false when there is no player. Otherwise they pass
        // through the inner result.
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "start ignore");
            return false;
        } else {
            return mInnerPlayer.start();
        }
    }

    @Override
    public boolean pause() {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "pause ignore");
            return false;
        } else {
            return mInnerPlayer.pause();
        }
    }

    @Override
    public void seekTo(int msec) {
        // The position in milliseconds is dropped when no player exists.
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "seekTo ignore");
        } else {
            mInnerPlayer.seekTo(msec);
        }
    }

    @Override
    public boolean stop() {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "stop ignore");
            return false;
        } else {
            return mInnerPlayer.stop();
        }
    }

    @Override
    public void reset() {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "reset ignore");
        } else {
            mInnerPlayer.reset();
        }
    }

    @Override
    public void release() {
        // The reference is kept after release, so later calls still reach the released inner
        // player rather than the ignore branch. Only a new createPlayer replaces it.
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "release ignore");
        } else {
            mInnerPlayer.release();
        }
    }
}
