/*
 * Routes clicks from the controller's prompt: its allow button replies true, its reject button
 * replies false, and any other view is ignored.
 */
package com.hpplay.sdk.sink.business.controller;

import android.view.View;

class FavoriteDeviceClickListener implements View.OnClickListener {
    final FavoriteDeviceController controller;

    FavoriteDeviceClickListener(FavoriteDeviceController favoriteDeviceController) {
        controller = favoriteDeviceController;
    }

    @Override
    public void onClick(View v) {
        if (v == controller.mAllowBtn) {
            controller.replyMsg(true);
        } else if (v == controller.mRejectBtn) {
            controller.replyMsg(false);
        }
    }
}
