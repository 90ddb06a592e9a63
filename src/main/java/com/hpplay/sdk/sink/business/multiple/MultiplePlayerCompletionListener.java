/*
 * Handles the end of playback in a MultiplePlayerView. It marks the view completed, updates its
 * controller, forwards the event, tears down the ad and then asks the dispatcher to stop that
 * view's cast.
 */
package com.hpplay.sdk.sink.business.multiple;

import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class MultiplePlayerCompletionListener implements IPlayer.OnCompletionListener {
    final MultiplePlayerView playerView;

    MultiplePlayerCompletionListener(MultiplePlayerView view) {
        this.playerView = view;
    }

    @Override
    public void onCompletion(IPlayer mp) {
        SinkLog.i("MultiplePlayerView", "onCompletion");
        // State 5 is set before the controller and outer listener run, so both see the completed
        // state.
        this.playerView.playState = 5;
        if (this.playerView.mMediaController != null) {
            this.playerView.mMediaController.showCompletion();
        }
        if (this.playerView.completionListener != null) {
            this.playerView.completionListener.onCompletion(this.playerView.mediaPlayer);
        }
        this.playerView.destroyAd();
        // When no dispatcher instance exists, the cast is not stopped here.
        MultipleDispatcher dispatcher = MultipleDispatcher.getInstance();
        if (dispatcher != null) {
            dispatcher.stopCast(this.playerView.playInfo);
        }
    }
}
