/*
 * Handles a player error for the owning view. It sets the error state, reports the error to the
 * session callback in cast mode, saves the play position, stops the player and schedules a retry
 * through the view's handler. Retry message 1 is sent 250 ms later with what and extra in arg1 and
 * arg2, and only if none is already queued.
 */
package com.hpplay.sdk.sink.business.player;

import android.os.Message;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.loader.NativeLibLoader;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class ErrorListener implements IPlayer.OnErrorListener {

    final AbsPlayerView playerView;

    ErrorListener(AbsPlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public boolean onError(IPlayer iplayer, int what, int extra) {
        playerView.mCurrentState = -1;
        SinkLog.w(AbsPlayerView.TAG, "onError: what/extra: " + what + "/" + extra);
        if (playerView.isCastMode()) {
            Session.getInstance().mMediaPlayerCallback.onError(playerView.mOutParameters.getKey(), playerView.mOutParameters.playerChoice, what, extra);
        }
        // One error pair on one device family checked by Feature is ignored entirely. The player
        // is not stopped, no retry is queued, and false is returned.
        if (what == 8 && extra == 0 && Feature.isTCLDevice(playerView.mContext)) {
            SinkLog.i(AbsPlayerView.TAG, "onError TCLDevice ignore what：" + what + " extra：" + extra);
            return false;
        }

        PlayController playController = UISession.getInstance().getPlayController();
        if (playController != null) {
            int position = playController.getPlayedTime();
            SinkLog.i(AbsPlayerView.TAG, "onError position:" + position);
            // Only a positive played time replaces the saved position, so a zero reading keeps the
            // old resume point.
            if (position > 0) {
                SinkLog.i(AbsPlayerView.TAG, "onError reset currentPosition to PlayInfo position");
                playerView.mOutParameters.position = position;
            }
        }
        playerView.stopPlayer();
        // 镜像或广告播放错误就不用尝试重新播放了
        if (playerView.mOutParameters.playerChoice == 3 || (playerView.mOutParameters.isAD && !NativeLibLoader.isFfmpegAvailable(playerView.mContext))) {
            SinkLog.w(AbsPlayerView.TAG, "onError: mirror stop");
            // The retry count is set to 4 and any queued retry is removed. Because the queue is
            // now empty, the message below is still sent and carries this error to retryPlay.
            playerView.mRetryCount = 4;
            playerView.mHandler.removeMessages(1);
        }
        if (extra == -5003 && (Feature.isLETV() || Feature.isGIMI())) {
            SinkLog.w(AbsPlayerView.TAG, "onError: play error");
            playerView.mRetryCount = 4;
            playerView.mHandler.removeMessages(1);
        }
        if (!playerView.mHandler.hasMessages(1)) {
            Message retryMsg = playerView.mHandler.obtainMessage();
            retryMsg.what = 1;
            retryMsg.arg1 = what;
            retryMsg.arg2 = extra;
            playerView.mHandler.sendMessageDelayed(retryMsg, 250L);
        }
        return true;
    }

}
