/*
 * Handles player completion: records completion as the owner's finish reason, then calls stopCast,
 * which reads that reason to choose its callback.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.player.IPlayer;

class PopMirrorCompletionListener implements IPlayer.OnCompletionListener {
    final PopMirrorController owner;

    PopMirrorCompletionListener(PopMirrorController owner) {
        this.owner = owner;
    }

    @Override
    public void onCompletion(IPlayer player) {
        owner.mFinishReason = PopMirrorController.FINISH_COMPLETE;
        owner.stopCast();
    }
}
