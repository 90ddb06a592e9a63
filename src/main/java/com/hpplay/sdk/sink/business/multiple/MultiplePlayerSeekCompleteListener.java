/*
 * Handles seek completion for a MultiplePlayerView. It reports the new position, allows further
 * seeks and notifies the view's seek listener. It then either pauses or resumes depending on
 * seeking3.
 */
package com.hpplay.sdk.sink.business.multiple;

import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class MultiplePlayerSeekCompleteListener implements IPlayer.OnSeekCompleteListener {
    final MultiplePlayerView playerView;

    MultiplePlayerSeekCompleteListener(MultiplePlayerView view) {
        this.playerView = view;
    }

    @Override
    public void onSeekComplete(IPlayer mp) {
        SinkLog.i("MultiplePlayerView", "onSeekComplete position: " + mp.getCurrentPosition());
        // The reported position is read from the view's mediaPlayer, not from the mp argument used
        // in the log line.
        this.playerView.playerReporter.reportSeekComplete(this.playerView.playInfo.getKey(), this.playerView.mediaPlayer.getCurrentPosition());
        // Seeking is allowed again only once a seek has completed.
        this.playerView.seekAllowed = true;
        if (this.playerView.seekCompleteListener != null) {
            this.playerView.seekCompleteListener.onSeekComplete(mp);
        }
        // Follows the same rule as buffering end: the player stays paused while seeking3 is set,
        // otherwise it starts.
        if (this.playerView.seeking3) {
            SinkLog.i("MultiplePlayerView", "mSeekCompleteListener pause player because isDragging now");
            this.playerView.pause();
        } else {
            this.playerView.start();
        }
    }
}
