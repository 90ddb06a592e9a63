/*
 * Wraps the controller's resumeVideoView in a Runnable so the call can run later on whichever
 * thread runs it.
 */
package com.hpplay.sdk.sink.business;

class ResumeVideoViewRunnable implements Runnable {
    final PlayController controller;

    ResumeVideoViewRunnable(PlayController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        this.controller.resumeVideoView();
    }
}
