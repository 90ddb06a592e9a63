/*
 * Clears the device view's removing flag. FocusScrollRunnable sets that flag and posts this
 * runnable 200 ms later, after which PreemptRowKeyListener accepts keys again.
 */
package com.hpplay.sdk.sink.business.view;

class ClearAnimatingDelayedRunnable implements Runnable {
    final FocusScrollRunnable scrollTask;

    ClearAnimatingDelayedRunnable(FocusScrollRunnable focusScrollRunnable) {
        this.scrollTask = focusScrollRunnable;
    }

    @Override
    public void run() {
        this.scrollTask.focusListener.deviceView.removing = false;
    }
}
