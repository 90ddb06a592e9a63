package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.player.IPlayer;

/**
 * Buffering listener for the player view: records the latest buffer percentage on the view before
 * forwarding it, so the stored value is current even with no outside listener.
 */
class PlayerBufferingListener implements IPlayer.OnBufferingUpdateListener {
    final AbsPlayerView playerView;

     PlayerBufferingListener(AbsPlayerView view) {
        this.playerView = view;
    }

    @Override // com.hpplay.sdk.sink.player.IPlayer.OnBufferingUpdateListener
    public void onBufferingUpdate(IPlayer mp, int percent) {
        // Percentages outside 1 to 100 are dropped.
        if (percent <= 0 || percent > 100) {
            return;
        }
        ((AbsPlayerView) this.playerView).mCurrentBufferPercentage = percent;
        if (((AbsPlayerView) this.playerView).mOnBufferingUpdateListener != null) {
            ((AbsPlayerView) this.playerView).mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
        }
    }
}
