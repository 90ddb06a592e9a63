/*
 * Handles a player error: it reports the error outward, marks the view as failed, stops the player
 * and queues a delayed retry message for the view's handler. Some cases first raise the retry
 * count to MAX_RETRY_COUNT, and one device-specific case is ignored outright.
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

class ErrorListener implements IPlayer.OnErrorListener {
    final AbsPlayerView playerView;

    ErrorListener(AbsPlayerView absPlayerView) {
        playerView = absPlayerView;
    }

    @Override
    public boolean onError(IPlayer mp, int what, int extra) {
        // Reported before any other step, with extra as the error detail.
        PassParser.getInstance().getPassSender().sendPlayError(playerView.mPlayInfo.sourceUid, playerView.mPlayInfo.getKey(), extra);
        playerView.mCurrentState = -1;
        // Both loading timeouts are cancelled, so neither can fire on a player that has already
        // failed.
        playerView.mHandler.removeMessages(AbsPlayerView.WHAT_BUFFERING_LOADING_TIMEOUT);
        playerView.mHandler.removeMessages(AbsPlayerView.WHAT_PREPARING_LOADING_TIMEOUT);
        SinkLog.w(AbsPlayerView.TAG, "onError: what/extra: " + what + "/" + extra);
        if (playerView.isCallbackPlayInfo()) {
            Session.getInstance().mMediaPlayerCallback.onError(playerView.mPlayInfo.getKey(), playerView.mPlayInfo.playerChoice, what, extra);
        }
        // Returns false here, before stop_l, so this combination leaves the player running.
        if (what == 8 && extra == 0 && Feature.isTCLDevice(playerView.mContext)) {
            SinkLog.i(AbsPlayerView.TAG, "onError TCLDevice ignore what：" + what + " extra：" + extra);
            return false;
        }
        int position;
        PlayController playController = UILife.getInstance().getPlayController();
        if (playController != null) {
            position = playController.getLastVideoPosition();
            SinkLog.i(AbsPlayerView.TAG, "onError position:" + position);
            // Only a positive last position overwrites mPlayInfo.position; zero, or a missing
            // controller, keeps the existing value.
            if (position > 0) {
                SinkLog.i(AbsPlayerView.TAG, "onError reset currentPosition to PlayInfo position");
                playerView.mPlayInfo.position = position;
            }
        }
        playerView.stop_l();
        // no retry for mirroring, or for ads when ffmpeg is missing
        if (playerView.mPlayInfo.playerChoice == 3 || (playerView.mPlayInfo.isAD && !NativeLibLoader.isFfmpegExists(playerView.mContext))) {
            SinkLog.w(AbsPlayerView.TAG, "onError: mirror stop");
            // Pending retries are dropped, but a new retry message is still posted below, now with
            // the count at MAX_RETRY_COUNT.
            playerView.mRetryCount = AbsPlayerView.MAX_RETRY_COUNT;
            playerView.mHandler.removeMessages(AbsPlayerView.WHAT_RETRY);
        }
        if (extra == -5003 && (Feature.isLETV() || Feature.isGIMI())) {
            SinkLog.w(AbsPlayerView.TAG, "onError: play error");
            playerView.mRetryCount = AbsPlayerView.MAX_RETRY_COUNT;
            playerView.mHandler.removeMessages(AbsPlayerView.WHAT_RETRY);
        }
        // A retry that is already queued wins, so a burst of errors leads to a single queued
        // retry.
        if (playerView.mHandler.hasMessages(AbsPlayerView.WHAT_RETRY)) {
            return true;
        }
        Message msg = playerView.mHandler.obtainMessage();
        msg.what = AbsPlayerView.WHAT_RETRY;
        msg.arg1 = what;
        msg.arg2 = extra;
        // The what and extra values travel in arg1 and arg2 and are handled 250 ms later.
        playerView.mHandler.sendMessageDelayed(msg, 250L);
        return true;
    }
}
