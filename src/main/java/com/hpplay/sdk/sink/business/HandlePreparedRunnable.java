/*
 * Calls the given listener owner's handlePrepared when run, so that call can be posted as a
 * Runnable.
 */
package com.hpplay.sdk.sink.business;

class HandlePreparedRunnable implements Runnable {
    final PreparedListener owner;

    HandlePreparedRunnable(PreparedListener listener) {
        owner = listener;
    }

    @Override
    public void run() {
        owner.owner.handlePrepared();
    }
}
