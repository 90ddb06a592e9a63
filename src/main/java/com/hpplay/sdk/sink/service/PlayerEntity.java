/*
 * Wraps an IHappyPlayer delegate. createPlayer builds a HappyInnerPlayer, keeps it and returns
 * that inner player rather than this wrapper. Every other method forwards to the delegate. Before
 * createPlayer each one logs a warning and does nothing, or returns a default (false, 0, 0f, -1
 * for getSelectedTrack, null for getTrackInfo) rather than throwing. So createPlayer must be
 * called first; a second call replaces the stored delegate.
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
     * Null until createPlayer; every forwarding method checks it first.
     */
    private IHappyPlayer mInnerPlayer;

    @Override
    public IHappyPlayer createPlayer() {
        mInnerPlayer = new HappyInnerPlayer();
        return mInnerPlayer;
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        // A holder passed before createPlayer is dropped, not remembered, so the display must be
        // set again once the player exists.
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "canSeek ignore");
            return;
        }
        mInnerPlayer.setDisplay(sh);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        // Values pass through unchanged; this wrapper does no range checks.
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "canSeek ignore");
            return;
        }
        mInnerPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void updateVolume() {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "updateVolume ignore");
            return;
        }
        mInnerPlayer.updateVolume();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "setScreenOnWhilePlaying ignore");
            return;
        }
        mInnerPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public boolean isLooping() {
        // Reports not looping when no player exists.
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "isLooping ignore");
            return false;
        }
        return mInnerPlayer.isLooping();
    }

    @Override
    public void setLooping(boolean b) {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "setLooping ignore");
            return;
        }
        mInnerPlayer.setLooping(b);
    }

    @Override
    public boolean setSpeed(float v) {
        // False means either no player exists or the delegate refused the speed.
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "setSpeed ignore");
            return false;
        }
        return mInnerPlayer.setSpeed(v);
    }

    @Override
    public float getSpeed() {
        // Returns 0f with no player, which callers cannot tell from a delegate that reports 0f.
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "getSpeed ignore");
            return 0f;
        }
        return mInnerPlayer.getSpeed();
    }

    @Override
    public boolean isPlaying() {
        // False with no player, the same result as a stopped delegate.
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "isPlaying ignore");
            return false;
        }
        return mInnerPlayer.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        // 0 with no player, as getDuration and the video size getters also return.
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "getCurrentPosition ignore");
            return 0;
        }
        return mInnerPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "getDuration ignore");
            return 0;
        }
        return mInnerPlayer.getDuration();
    }

    @Override
    public int getVideoHeight() {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "getVideoHeight ignore");
            return 0;
        }
        return mInnerPlayer.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "getVideoWidth ignore");
            return 0;
        }
        return mInnerPlayer.getVideoWidth();
    }

    @Override
    public boolean canPause() {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "canPause ignore");
            return false;
        }
        return mInnerPlayer.canPause();
    }

    @Override
    public boolean canSeek() {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "canSeek ignore");
            return false;
        }
        return mInnerPlayer.canSeek();
    }

    @Override
    public int getAudioSessionId() {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "getAudioSessionId ignore");
            return 0;
        }
        return mInnerPlayer.getAudioSessionId();
    }

    @Override
    public Object getTrackInfo() {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "getTrackInfo ignore");
            return null;
        }
        return mInnerPlayer.getTrackInfo();
    }

    @Override
    public void selectTrack(int i) {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "selectTrack ignore");
            return;
        }
        mInnerPlayer.selectTrack(i);
    }

    @Override
    public int getSelectedTrack(int i) {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "getSelectedTrack ignore");
            return -1;
        }
        return mInnerPlayer.getSelectedTrack(i);
    }

    @Override
    public void setOnVideoSizeChangedListener(IPlayer.OnVideoSizeChangedListener i) {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "setOnVideoSizeChangedListener ignore");
            return;
        }
        mInnerPlayer.setOnVideoSizeChangedListener(i);
    }

    @Override
    public void setOnPreparedListener(IPlayer.OnPreparedListener i) {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "setOnPreparedListener ignore");
            return;
        }
        mInnerPlayer.setOnPreparedListener(i);
    }

    @Override
    public void setOnBufferingUpdateListener(IPlayer.OnBufferingUpdateListener i) {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "setOnBufferingUpdateListener ignore");
            return;
        }
        mInnerPlayer.setOnBufferingUpdateListener(i);
    }

    @Override
    public void setOnInfoListener(IPlayer.OnInfoListener i) {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "setOnInfoListener ignore");
            return;
        }
        mInnerPlayer.setOnInfoListener(i);
    }

    @Override
    public void setOnErrorListener(IPlayer.OnErrorListener i) {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "setOnErrorListener ignore");
            return;
        }
        mInnerPlayer.setOnErrorListener(i);
    }

    @Override
    public void setOnSeekCompleteListener(IPlayer.OnSeekCompleteListener i) {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "setOnSeekCompleteListener ignore");
            return;
        }
        mInnerPlayer.setOnSeekCompleteListener(i);
    }

    @Override
    public void setOnCompletionListener(IPlayer.OnCompletionListener i) {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "setOnCompletionListener ignore");
            return;
        }
        mInnerPlayer.setOnCompletionListener(i);
    }

    @Override
    public void setDataSource(Context context, HappyDataSource dataSource) {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "setDataSource ignore");
            return;
        }
        mInnerPlayer.setDataSource(context, dataSource);
    }

    @Override
    public void setSurface(Surface surface) {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "setSurface ignore");
            return;
        }
        mInnerPlayer.setSurface(surface);
    }

    @Override
    public void prepareAsync() {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "prepareAsync ignore");
            return;
        }
        mInnerPlayer.prepareAsync();
    }

    @Override
    public boolean start() {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "start ignore");
            return false;
        }
        return mInnerPlayer.start();
    }

    @Override
    public boolean pause() {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "pause ignore");
            return false;
        }
        return mInnerPlayer.pause();
    }

    @Override
    public void seekTo(int i) {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "seekTo ignore");
            return;
        }
        mInnerPlayer.seekTo(i);
    }

    @Override
    public boolean stop() {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "stop ignore");
            return false;
        }
        return mInnerPlayer.stop();
    }

    @Override
    public void reset() {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "reset ignore");
            return;
        }
        mInnerPlayer.reset();
    }

    @Override
    public void release() {
        if (mInnerPlayer == null) {
            SinkLog.w(TAG, "release ignore");
            return;
        }
        mInnerPlayer.release();
    }
}
