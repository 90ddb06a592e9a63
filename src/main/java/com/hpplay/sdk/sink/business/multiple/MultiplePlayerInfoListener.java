/*
 * Reacts to player info codes in a MultiplePlayerView. Each event is first forwarded to the view's
 * own info listener. Codes 701 and 702 drive buffering state, playState and controller display.
 * Code 265 shows an unsupported-4k toast, and code 20001 switches surface use for player type 3.
 */
package com.hpplay.sdk.sink.business.multiple;

import com.hpplay.sdk.sink.business.widget.ToastHelper;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;

class MultiplePlayerInfoListener implements IPlayer.OnInfoListener {
    final MultiplePlayerView playerView;

    MultiplePlayerInfoListener(MultiplePlayerView view) {
        this.playerView = view;
    }

    @Override
    public boolean onInfo(IPlayer mp, int what, int extra) {
        SinkLog.i("MultiplePlayerView", "onInfo: what/extra: " + what + "/" + extra);
        if (this.playerView.infoListener != null) {
            this.playerView.infoListener.onInfo(mp, what, extra);
        }
        // 701: buffering start, 702: buffering end, 265: 4k video
        if (what == 701) {
            this.playerView.setPlayerAngle(0);
            this.playerView.isBuffering = true;
            // The type is set to 1 only when it is not locked and playState is at least 2. With
            // playState 1, for example, bufferingType keeps its old value.
            if (!this.playerView.bufferingTypeLocked && this.playerView.playState >= 2) {
                this.playerView.bufferingType = 1;
            }
            if (this.playerView.bufferingListener != null) {
                this.playerView.bufferingListener.onBufferingStart();
            }
            if (this.playerView.mMediaController != null) {
                // playState changes to 4 here only when a media controller exists; otherwise the
                // state is left as it was.
                this.playerView.playState = 4;
                this.playerView.mMediaController.showBuffering();
            }
        } else if (what == 702) {
            this.playerView.isBuffering = false;
            if (this.playerView.mMediaController != null) {
                this.playerView.playState = 3;
                this.playerView.mMediaController.hideBuffering();
            }
            // After buffering ends, the player stays paused while seeking3 is set; otherwise
            // playback resumes.
            if (this.playerView.seeking3) {
                SinkLog.i("MultiplePlayerView", "mInfoListener pause player because isDragging now");
                this.playerView.pause();
            } else {
                this.playerView.start();
            }
            this.playerView.setPlayerAngle(1);
        } else if (what == 265) {
            SinkLog.w("MultiplePlayerView", "onInfo: 4k video, ali can not play");
            ToastHelper.showToast(this.playerView.context, Resource.getString("unsupported_4k"), 1);
        } else if (what == 20001 && this.playerView.getPlayerType2() == 3) {
            SinkLog.w("MultiplePlayerView", "onInfo mirror use hisi surface");
            this.playerView.useNormalSurface = false;
        }
        // Every code returns true, including ones not handled above.
        return true;
    }
}
