/*
 * Handles the delayed hide posted by InteractivePlayerView. For code 1 it removes the business tip
 * view from the business entity when both exist. It returns false for every message, so the
 * Handler's own handleMessage runs as well.
 */
package com.hpplay.sdk.sink.business.player;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.hpplay.sdk.sink.business.BusinessEntity;
import com.hpplay.sdk.sink.business.BusinessManager;

class MirrorControllerHandler implements Handler.Callback {
    final InteractivePlayerView mirrorController;

    MirrorControllerHandler(InteractivePlayerView view) {
        mirrorController = view;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                View tipView = BusinessManager.getInstance().getTipView();
                BusinessEntity entity = BusinessManager.getInstance().getBusinessEntity();
                if (tipView != null && entity != null) {
                    entity.removeBackView(tipView);
                }
                break;
        }
        return false;
    }
}
