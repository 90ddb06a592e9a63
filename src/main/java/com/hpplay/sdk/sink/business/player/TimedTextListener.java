/*
 * Passes each timed-text subtitle from the player to the current PlayController; when no
 * controller exists, the subtitle is dropped.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.player.IPlayer;

class TimedTextListener implements IPlayer.OnTimedTextListener {
    final AbsPlayerView playerView;

    TimedTextListener(AbsPlayerView absPlayerView) {
        playerView = absPlayerView;
    }

    @Override
    public void onTimedText(IPlayer mp, IPlayer.Subtitle text) {
        // The controller is looked up on every event, so a controller that appears later starts
        // receiving subtitles.
        PlayController playController = UILife.getInstance().getPlayController();
        if (playController != null) {
            playController.addSubtitle(text);
        }
    }
}
