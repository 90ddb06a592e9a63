/*
 * Handles player errors. For casts of type Bridge.CASTTYPE_MIRROR, it maps the player's what code
 * through EventCodeMapper and passes it with the reason to the owner's makeMirrorError. Other cast
 * types are only logged, and it returns false in every case.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.EventCodeMapper;

class PopMirrorErrorListener implements IPlayer.OnErrorListener {
    final PopMirrorController owner;

    PopMirrorErrorListener(PopMirrorController owner) {
        this.owner = owner;
    }

    @Override
    public boolean onError(IPlayer player, int what, int reason) {
        SinkLog.i("PopMirrorController", "onError");
        if (owner.mPlayInfo.castType == Bridge.CASTTYPE_MIRROR) {
            owner.makeMirrorError(EventCodeMapper.getReportCode(what), reason);
        }
        return false;
    }
}
