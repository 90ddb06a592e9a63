/*
 * Runs Resource.init on whichever thread executes this task.
 */
package com.hpplay.sdk.sink.util;

class ResourceFlushTask implements Runnable {

    final Resource resource;

    ResourceFlushTask(Resource res) {
        this.resource = res;
    }

    @Override
    public void run() {
        resource.init();
    }
}
