/*
 * A Runnable that asks the session's ad file manager to download the video described by the
 * controller's effective bean.
 */
package com.hpplay.sdk.sink.business.ads.controller.video;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;

class DownloadVideoTask implements Runnable {
    final VideoADController controller;

    DownloadVideoTask(VideoADController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        SinkLog.i(controller.TAG, "downloadVideo, start download video");
        // The bean is read when run executes, not when the task is created, so the download uses
        // whatever mEffectiveBean holds at that moment.
        controller.mSession.getADFileManager().downloadAdVideo(CreateUtils.createADInputBean(controller.mEffectiveBean), 0);
    }
}
