package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.cloud.UrlValidCheckTask;
import com.hpplay.sdk.sink.mirror.CloudMirrorEntrance;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.upgrade.support.AutoTestLog;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.ErrorFormat;
import com.hpplay.sdk.sink.util.Utils;

/**
 * Error callback; it always returns false and sends mirror and video failures to separate
 * reporting paths.
 */
class PlayController$5 implements IPlayer.OnErrorListener {
    final PlayController this$0;

    PlayController$5(PlayController playController) {
        this.this$0 = playController;
    }

    @Override
    public boolean onError(IPlayer iPlayer, int what, int extra) {
        SinkLog.i("PlayController", "onError");
        if (this.this$0.mVodOnErrorListener != null) {
            this.this$0.mVodOnErrorListener.onError(iPlayer, what, extra);
        }
        if (UILife.getInstance().getUIEntry() != null) {
            UILife.getInstance().getUIEntry().showLoadingAD(false);
        }
        if (this.this$0.mPlayInfo != null) {
            AutoTestLog.i(AutoTestLog.AUTO_TEST_SINK_SDK + " play fail.  castType:" + this.this$0.mPlayInfo.castType + " protocol:" + this.this$0.mPlayInfo.protocol + " plugin:" + this.this$0.mPlayInfo.plugin + " mimeType:" + this.this$0.mPlayInfo.mimeType + " error:" + what + "/" + extra);
        }
        this.this$0.mHandler.removeMessages(1);
        this.this$0.mHandler.removeMessages(3);
        this.this$0.mHandler.removeMessages(13);
        // mPlayInfo is dereferenced here without a null check, although the log above guards
        // against null.
        if (this.this$0.mPlayInfo.castType == 2) {
            CloudMirrorEntrance cloudMirrorEntrance = PublicCastClient.getInstance().getCloudMirrorEntrance();
            if (cloudMirrorEntrance != null) {
                cloudMirrorEntrance.uploadLog();
            }
            this.this$0.makeMirrorError(ErrorFormat.formatMirrorError(what), extra);
        } else if (this.this$0.mVideoUrlValidCheckTask == null || this.this$0.mPlayInfo == null || this.this$0.mVideoUrlValidCheckTask.getUrlValidType(this.this$0.mPlayInfo.url) != UrlValidCheckTask.URL_INVALID) {
            this.this$0.makeVideoError(ErrorFormat.formatVideoError(what, extra, Utils.isLocalUrl(this.this$0.mActivity, this.this$0.mPlayInfo.url)), String.valueOf(extra));
        } else {
            this.this$0.makeVideoError("100103006", String.valueOf(extra));
        }
        return false;
    }
}
