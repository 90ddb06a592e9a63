/*
 * A Runnable that ScrollTextManager posts with a delay; when it runs, it calls the manager's
 * hideScrollView.
 */
package com.hpplay.sdk.sink.business.view;

class ScrollTextHideTask implements Runnable {
    final ScrollTextManager manager;

    ScrollTextHideTask(ScrollTextManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.hideScrollView();
    }
}
