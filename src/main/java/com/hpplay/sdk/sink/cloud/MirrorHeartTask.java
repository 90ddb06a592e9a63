/*
 * Runnable for one heartbeat tick of MirrorHeartReporter. It sends a Yim-alive report with the
 * room id for protocol 103, or a generic mirror-alive report for other protocols, each time taking
 * the next sequence number. It then reposts itself, so the chain continues until the reporter's
 * stop removes it.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.sdk.sink.mirror.youme.YoumeEntrance;

class MirrorHeartTask implements Runnable {
    final MirrorHeartReporter owner;

    MirrorHeartTask(MirrorHeartReporter owner) {
        this.owner = owner;
    }

    public void run() {
        if (owner.params.protocol == 103) {
            String roomId = YoumeEntrance.getInstance().getRoomID();
            CloudDataReporter.getInstance().reportYimMirrorAlive(owner.params, owner.callback,
                    owner.reportCount, owner.videoWidth, owner.videoHeight, owner.reportSeq++, roomId, 0);
        } else {
            CloudDataReporter.getInstance().reportMirrorAlive(owner.params, owner.callback,
                    owner.reportCount, owner.videoWidth, owner.videoHeight, owner.reportSeq++, 0);
        }
        owner.handler.postDelayed(this, owner.heartInterval);
    }
}
