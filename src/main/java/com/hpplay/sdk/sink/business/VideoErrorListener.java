/*
 * Handles a player error for a PlayController. It tells the optional vod error listener, hides the
 * loading ad and logs the failure for auto tests. It then cancels pending handler messages and
 * reports either a mirror error or a video error through the controller.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.cloud.UrlValidCheckTask;
import com.hpplay.sdk.sink.mirror.CloudMirrorEntrance;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.upgrade.support.AutoTestLog;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.ErrorFormat;
import com.hpplay.sdk.sink.util.Utils;

class VideoErrorListener implements IPlayer.OnErrorListener {
    final PlayController controller;

    VideoErrorListener(PlayController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onError(IPlayer iPlayer, int what, int extra) {
        SinkLog.i("PlayController", "onError");
        // The vod listener hears the error before any of the controller's own handling.
        if (this.controller.mVodOnErrorListener != null) {
            this.controller.mVodOnErrorListener.onError(iPlayer, what, extra);
        }
        if (UILife.getInstance().getUIEntry() != null) {
            UILife.getInstance().getUIEntry().showLoadingAD(false);
        }
        if (this.controller.mPlayInfo != null) {
            AutoTestLog.i(AutoTestLog.AUTO_TEST_SINK_SDK + " play fail.  castType:" + this.controller.mPlayInfo.castType + " protocol:" + this.controller.mPlayInfo.protocol + " plugin:" + this.controller.mPlayInfo.plugin + " mimeType:" + this.controller.mPlayInfo.mimeType + " error:" + what + "/" + extra);
        }
        // Messages 1, 3 and 13 are removed so their pending handling does not run after the
        // failure; the prepared listener removes 1 and 3 as well.
        this.controller.mHandler.removeMessages(1);
        this.controller.mHandler.removeMessages(3);
        this.controller.mHandler.removeMessages(13);
        if (this.controller.mPlayInfo.castType == Bridge.CASTTYPE_MIRROR) {
            CloudMirrorEntrance cloudMirrorEntrance = PublicCastClient.getInstance().getCloudMirrorEntrance();
            if (cloudMirrorEntrance != null) {
                cloudMirrorEntrance.uploadLog();
            }
            this.controller.makeMirrorError(ErrorFormat.formatMirrorError(what), extra);
        } else if (this.controller.mVideoUrlValidCheckTask == null || this.controller.mPlayInfo == null || this.controller.mVideoUrlValidCheckTask.getUrlValidType(this.controller.mPlayInfo.url) != UrlValidCheckTask.URL_INVALID) {
            this.controller.makeVideoError(ErrorFormat.formatVideoError(what, extra, Utils.isLocalUrl(this.controller.mActivity, this.controller.mPlayInfo.url)), String.valueOf(extra));
        } else {
            this.controller.makeVideoError("100103006", String.valueOf(extra));
        }
        return false;
    }
}
