/*
 * Finishes preparation for a MultiplePlayerView. It marks the view prepared, notifies the view's
 * own prepared listener, calls start3 on the controller, records the video size and audio session
 * id, and reports status for castType 1. It then clamps a negative position to 0 before the
 * reporter and startByCastControl receive the play info. When the player gives no duration and no
 * size, it goes to the internal error listener instead, and no snapshot or prepare dispatch
 * follows. Otherwise StatusDispatcher is told of the prepare.
 */
package com.hpplay.sdk.sink.business.multiple;

import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PlayerViewPreparedListener implements IPlayer.OnPreparedListener {
    final MultiplePlayerView playerView;

    PlayerViewPreparedListener(MultiplePlayerView multiplePlayerView) {
        this.playerView = multiplePlayerView;
    }

    @Override
    public void onPrepared(IPlayer iPlayer) {
        SinkLog.i("MultiplePlayerView", "onPrepared current: " + playerView.playInfo.position + " duration: " + playerView.getDuration());
        playerView.playState = 2;
        playerView.buffering = false;

        if (playerView.preparedListener != null) {
            playerView.preparedListener.onPrepared(playerView.mediaPlayer);
        }
        if (playerView.mMediaController != null) {
            playerView.mMediaController.start3();
        }
        // These player queries may throw; catching keeps the prepare going with the previous size
        // values, which are then the ones reported.
        try {
            playerView.videoWidth = iPlayer.getVideoWidth();
            playerView.videoHeight = iPlayer.getVideoHeight();
            playerView.playInfo.audioSessionId = iPlayer.getAudioSessionId();
        } catch (Exception e) {
            SinkLog.w("MultiplePlayerView", e);
        }
        if (playerView.playInfo.castType == 1) {
            playerView.reportStatus(playerView.playInfo, playerView.videoWidth, playerView.videoHeight);
        }
        SinkLog.i("MultiplePlayerView", "onPrepared mVideoWidth/mVideoHeight: " + playerView.videoWidth + "/" + playerView.videoHeight);
        playerView.handleDoubleClick();
        if (playerView.playInfo.position < 0) {
            playerView.playInfo.position = 0;
        }
        int duration = playerView.getDuration();
        playerView.playerReporter.initInfo(playerView.playInfo, iPlayer);
        playerView.startByCastControl();

        // No duration and no video size from this player: treat as a decode failure
        if (duration == -1 && playerView.videoWidth == 0 && playerView.videoHeight == 0 && playerView.playInfo.playerChoice == 1) {
            playerView.internalErrorListener.onError(iPlayer, -1010, 0);
            return;
        }
        if (!playerView.playInfo.isAD && playerView.snapShotListener != null) {
            playerView.snapShotListener.onSnapShot(1, null);
        }
        StatusDispatcher.getInstance().dispatchPrepare(playerView.playInfo);
        playerView.setPlayerAngle(1);
    }
}
