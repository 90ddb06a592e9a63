/*
 * Forwards buffering progress from the player to AbsPlayerView. It stores the percentage on the
 * view and passes it on to the view's own listener.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.player.IPlayer;

class PlayerBufferingListener implements IPlayer.OnBufferingUpdateListener {
    final AbsPlayerView playerView;

     PlayerBufferingListener(AbsPlayerView view) {
        this.playerView = view;
    }

    @Override
    public void onBufferingUpdate(IPlayer mp, int percent) {
        // Only values from 1 to 100 are kept. For example, 0 or 101 is dropped, so the stored
        // percentage never leaves that range.
        if (percent <= 0 || percent > 100) {
            return;
        }
        this.playerView.mCurrentBufferPercentage = percent;
        if (this.playerView.mOnBufferingUpdateListener != null) {
            this.playerView.mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
        }
    }
}
