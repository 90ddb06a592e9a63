/*
 * Rotates the PhotoImageView with rotate(100, 4000) when the shared landscape flag is set,
 * otherwise rotate(200, 4000).
 */
package com.hpplay.sdk.sink.business.player;

class ResetTask implements Runnable {
    private final PhotoImageView view;

    ResetTask(PhotoImageView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (PhotoImageView.isLandScape) {
            view.rotate(100, 4000);
        } else {
            view.rotate(200, 4000);
        }
    }
}
