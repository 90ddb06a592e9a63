/*
 * Hides the controller's logo when run, reaching the controller through the prepared listener that
 * posted it.
 */
package com.hpplay.sdk.sink.business;

class DelayedHideLogoRunnable implements Runnable {
    final VideoPreparedListener listener;

    DelayedHideLogoRunnable(VideoPreparedListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.controller.hideLogo();
    }
}
