/*
 * Posted with a delay by MirrorVideoView to take the shared back view off screen; when run it asks
 * the UISession business entity to remove it, doing nothing if either is absent.
 */
package com.hpplay.sdk.sink.business.player;

import android.view.View;

import com.hpplay.sdk.sink.business.BusinessEntity;
import com.hpplay.sdk.sink.business.UISession;

class BackViewRemover implements Runnable {
    private final MirrorVideoView owner;

    BackViewRemover(MirrorVideoView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        View backView = UISession.getInstance().getBackView();
        BusinessEntity entity = UISession.getInstance().getBusinessEntity();
        if (backView != null && entity != null) {
            entity.removeBackView(backView);
        }
    }
}
