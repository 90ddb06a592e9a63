/*
 * Starts a table reload, then reposts itself on the owner's handler 60 seconds later until it is
 * removed.
 */
package com.hpplay.sdk.sink.util;

class MacRefreshTask implements Runnable {
    final MacAddressTask owner;

    MacRefreshTask(MacAddressTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.refreshMacTable();
        owner.handler.postDelayed(this, 60000L);
    }
}
