package com.hpplay.sdk.sink.player;

import android.content.Context;

import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Plays a mirror stream (audio or video, by the play info's mime type) with no view of its own,
 * for a host that takes the frames itself: the MirrorPlayer hands each frame to the
 * FrameDispatcher. It starts as soon as it is prepared; stop ends and releases it for good.
 */
public class RawDataPlayer {
    private static final String TAG = "RawDataPlayer";
    private final OutParameters mPlayInfo;
    private MirrorPlayer mPlayer;

    public RawDataPlayer(Context context, OutParameters playInfo) {
        mPlayInfo = playInfo;
        mPlayer = new MirrorPlayer(context, playInfo);
    }

    public void start() {
        if (mPlayer == null) {
            SinkLog.w(TAG, "start ignore, stopped");
            return;
        }
        SinkLog.i(TAG, "start mimeType: " + mPlayInfo.mimeType);
        try {
            mPlayer.setDataSource(mPlayInfo);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return;
        }
        mPlayer.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IPlayer player) {
                player.start();
            }
        });
        mPlayer.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public boolean onError(IPlayer player, int what, int extra) {
                SinkLog.w(TAG, "onError what: " + what + " extra: " + extra);
                stop();
                return true;
            }
        });
        mPlayer.prepareAsync();
    }

    public void stop() {
        if (mPlayer == null) {
            return;
        }
        SinkLog.i(TAG, "stop mimeType: " + mPlayInfo.mimeType);
        mPlayer.stop();
        mPlayer.release();
        mPlayer = null;
    }
}
