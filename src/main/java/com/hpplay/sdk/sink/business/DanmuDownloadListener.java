/*
 * Hands a finished danmu file download to the controller for parsing.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.business.danmu.DanmuDownLoad;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class DanmuDownloadListener implements DanmuDownLoad.OnDownloadListener {
    final PlayController playController;

    DanmuDownloadListener(PlayController controller) {
        this.playController = controller;
    }

    public void onDownloadFinish(String path, String uri) {
        SinkLog.i("PlayController", "onDownloadFinish path:" + path + ", uri:" + uri);
        // The file is parsed only if the download's uri equals the current play's urlID, so a file
        // that finishes after the play has changed is ignored.
        if (this.playController.mPlayInfo != null && this.playController.mPlayInfo.urlID.equals(uri)) {
            this.playController.parserDanmuFile(path);
        }
    }
}
