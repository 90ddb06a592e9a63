/*
 * Runnable posted by the controller's auto-hide that slides its progress bar away through
 * hideProgressView.
 */
package com.hpplay.sdk.sink.business.player;

class HideProgressTask implements Runnable {
    final MediaControllerView controller;

    HideProgressTask(MediaControllerView controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.hideProgressView();
    }
}
