/*
 * A Runnable that calls authInSubThread on the manager, on whichever thread runs it.
 */
package com.hpplay.sdk.sink.cloud;

class AuthStartRunnable implements Runnable {

    private final AuthSdkManager mgr;

    AuthStartRunnable(AuthSdkManager mgr) {
        this.mgr = mgr;
    }

    @Override
    public void run() {
        mgr.authInSubThread();
    }
}
