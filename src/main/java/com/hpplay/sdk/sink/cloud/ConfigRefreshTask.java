/*
 * Runnable that starts AuthManager.doAuth on whichever thread executes it.
 */
package com.hpplay.sdk.sink.cloud;

class ConfigRefreshTask implements Runnable {
    final AuthManager owner;

    ConfigRefreshTask(AuthManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.doAuth();
    }
}
