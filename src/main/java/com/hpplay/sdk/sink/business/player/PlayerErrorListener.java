/*
 * Reacts to player errors on AbsPlayerView. It reports the error, marks the view errored and drops
 * its pending timeout and seek messages. Unless the error is the TCL-device case it ignores, it
 * saves the resume position, stops the player and queues one delayed retry message carrying the
 * error codes.
 */
package com.hpplay.sdk.sink.business.player;

import android.os.Message;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.loader.NativeLibLoader;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PlayerErrorListener implements IPlayer.OnErrorListener {
    final AbsPlayerView playerView;

     PlayerErrorListener(AbsPlayerView view) {
        this.playerView = view;
    }

    @Override
    public boolean onError(IPlayer mp, int what, int extra) {
        // The error is reported to the sender before any local state changes.
        PassParser.getInstance().getPassSender().sendPlayError(this.playerView.mPlayInfo.sourceUid, this.playerView.mPlayInfo.getKey(), extra);
        // State -1 marks the view as errored.
        this.playerView.mCurrentState = -1;
        this.playerView.mHandler.removeMessages(AbsPlayerView.WHAT_BUFFERING_LOADING_TIMEOUT);
        this.playerView.mHandler.removeMessages(AbsPlayerView.WHAT_PREPARING_LOADING_TIMEOUT);
        // The seek restart check (message 5) is dropped, so an errored player is not restarted.
        this.playerView.mHasSeek = false;
        this.playerView.mHandler.removeMessages(AbsPlayerView.WHAT_PLAYER_SEEK);
        SinkLog.w(AbsPlayerView.TAG, "onError: what/extra: " + what + "/" + extra);
        if (this.playerView.isCallbackPlayInfo()) {
            Session.getInstance().mMediaPlayerCallback.onError(this.playerView.mPlayInfo.getKey(), this.playerView.mPlayInfo.playerChoice, what, extra);
        }
        // On TCL devices, what 8 with extra 0 skips all handling and returns false. Every other
        // error goes through the retry path and returns true.
        if (what != 8 || extra != 0 || !Feature.isTCLDevice(this.playerView.mContext)) {
            PlayController playController = UILife.getInstance().getPlayController();
            if (playController != null) {
                // A positive last position from the play controller is copied into mPlayInfo, so
                // the next open can resume there.
                int lastPosition = playController.getLastVideoPosition();
                SinkLog.i(AbsPlayerView.TAG, "onError position:" + lastPosition);
                if (lastPosition > 0) {
                    SinkLog.i(AbsPlayerView.TAG, "onError reset currentPosition to PlayInfo position");
                    this.playerView.mPlayInfo.position = lastPosition;
                }
            }
            this.playerView.stop_l();
            // Player choice 3, or an ad on a device without ffmpeg, pins the retry count at
            // MAX_RETRY_COUNT and removes any queued retry.
            if (this.playerView.mPlayInfo.playerChoice == 3 || (this.playerView.mPlayInfo.isAD && !NativeLibLoader.isFfmpegExists(this.playerView.mContext))) {
                SinkLog.w(AbsPlayerView.TAG, "onError: mirror stop");
                this.playerView.mRetryCount = AbsPlayerView.MAX_RETRY_COUNT;
                this.playerView.mHandler.removeMessages(AbsPlayerView.WHAT_RETRY);
            }
            // Error -5003 on these devices also pins the retry count and removes any queued retry.
            if (extra == -5003 && (Feature.isLETV() || Feature.isGIMI())) {
                SinkLog.w(AbsPlayerView.TAG, "onError: play error");
                this.playerView.mRetryCount = AbsPlayerView.MAX_RETRY_COUNT;
                this.playerView.mHandler.removeMessages(AbsPlayerView.WHAT_RETRY);
            }
            // Only one retry message is queued at a time. Further errors that arrive while it is
            // pending return without adding another.
            if (this.playerView.mHandler.hasMessages(AbsPlayerView.WHAT_RETRY)) {
                return true;
            }
            Message message = this.playerView.mHandler.obtainMessage();
            message.what = AbsPlayerView.WHAT_RETRY;
            message.arg1 = what;
            message.arg2 = extra;
            // The retry message carries what and extra in arg1 and arg2 and fires after 250 ms.
            this.playerView.mHandler.sendMessageDelayed(message, 250L);
            return true;
        }
        SinkLog.i(AbsPlayerView.TAG, "onError TCLDevice ignore what：" + what + " extra：" + extra);
        return false;
    }
}
