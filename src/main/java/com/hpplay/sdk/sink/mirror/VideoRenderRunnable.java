/*
 * Drains queued video frames from the owning MirrorSupport and hands each to its player view,
 * looping until another thread clears the owner's videoRunning flag. The frame queue, the view
 * reference and the flag all belong to the owner and are shared with this loop.
 */
package com.hpplay.sdk.sink.mirror;

import com.hpplay.common.log.LeLog;
import com.hpplay.sdk.sink.mirror.FrameBean;

class VideoRenderRunnable implements Runnable {
    final MirrorSupport owner;

    VideoRenderRunnable(MirrorSupport MirrorSupport) {
        owner = MirrorSupport;
    }

    @Override
    public void run() {
        while (owner.videoRunning) {
            // Frames are taken only once a view is attached. Until then the loop sleeps 1 ms per
            // pass, and frames keep piling up in the queue.
            if (owner.videoFrames.size() > 0 && owner.playerView != null) {
                if (owner.videoFrames.size() > 0) {
                    try {
                        FrameBean frameBean = owner.videoFrames.take();
                        owner.playerView.render(102, frameBean);
                    } catch (InterruptedException e) {
                        LeLog.w("MirrorSupport", "startVideoRender Interrupted");
                    } catch (Exception e) {
                        LeLog.w("MirrorSupport", e);
                    }
                }
            } else {
                try {
                    Thread.sleep(1);
                } catch (Exception e) {
                }
            }
        }
        LeLog.i("MirrorSupport", "startVideoRender mCloudMirrorThread run end");
    }
}
