package com.hpplay.sdk.sink.util;

/**
 * Runs resource.init() so it can be posted to another thread.
 */
class Resource$1 implements Runnable {
    final Resource resource;

    Resource$1(Resource resource) {
        this.resource = resource;
    }

    public void run() {
        resource.init();
    }
}
