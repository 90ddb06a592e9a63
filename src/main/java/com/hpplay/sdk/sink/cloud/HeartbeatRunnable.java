/*
 * Heartbeat step that sends one mirror-alive report with the owner's size, count and next sequence
 * number. It then reposts itself after the owner's interval until removed.
 */
package com.hpplay.sdk.sink.cloud;

class HeartbeatRunnable implements Runnable {
    final MirrorHeartbeat owner;

    HeartbeatRunnable(MirrorHeartbeat owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        CloudDataReport.getInstance().onMirrorAliveReport(owner.outParameters, owner.listener, owner.reportCount, owner.width, owner.height, owner.reportSeq++, 0, owner.intervalMs / 1000L);
        owner.handler.postDelayed(this, owner.intervalMs);
    }
}
