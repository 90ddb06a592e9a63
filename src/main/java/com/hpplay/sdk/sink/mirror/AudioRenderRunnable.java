/*
 * Drains the audio queue of a MirrorSupport on its own thread. Each queued block goes to the
 * mirror player as frame data of type 101, the code MirrorSupport uses for audio. The loop runs
 * while audioRunning stays set, so clearing that flag and joining the thread stops rendering.
 */
package com.hpplay.sdk.sink.mirror;

import com.hpplay.common.log.LeLog;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class AudioRenderRunnable implements Runnable {
    final MirrorSupport mirror;

    AudioRenderRunnable(MirrorSupport mirror) {
        this.mirror = mirror;
    }

    @Override
    public void run() {
        while (mirror.audioRunning) {
            // It polls with a 1 ms sleep rather than a blocking take, so the loop keeps
            // re-checking audioRunning. A take on an empty queue would park the thread, and the
            // join in releaseAudio or startAudioRender would wait until another block arrived.
            if (mirror.audioFrames.size() <= 0) {
                try {
                    Thread.sleep(1);
                } catch (Exception e) {
                }
                continue;
            }
            try {
                byte[] frame = mirror.audioFrames.take();
                // While mirrorPlayer is null, for example after MessageHandler handles an audio
                // stop, blocks are still taken off the queue but discarded.
                if (mirror.mirrorPlayer != null) {
                    mirror.mirrorPlayer.setFrameData(101,
                            frame, frame.length, -1L);
                } else {
                    SinkLog.i("MirrorSupport", "setFrameData audio ignore");
                }
            } catch (InterruptedException e) {
                LeLog.w("MirrorSupport", "startAudioRender Interrupted");
            } catch (Exception e) {
                LeLog.w("MirrorSupport", e);
            }
        }
        LeLog.i("MirrorSupport", "startAudioRender mCloudMirrorThread run end");
    }
}
