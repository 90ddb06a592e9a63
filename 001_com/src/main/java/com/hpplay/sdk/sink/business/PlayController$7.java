package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.cloud.QualityCollection;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Info callback; it always returns false, after sending mirror or video events to their handlers.
 */
class PlayController$7 implements IPlayer.OnInfoListener {
    final PlayController this$0;

    PlayController$7(PlayController playController) {
        this.this$0 = playController;
    }

    @Override
    public boolean onInfo(IPlayer iPlayer, int what, int extra) {
        if (this.this$0.mVodInfoListener != null) {
            this.this$0.mVodInfoListener.onInfo(iPlayer, what, extra);
        }
        if (this.this$0.mPlayInfo == null) {
            return false;
        }
        if (this.this$0.mPlayInfo.castType == 2) {
            this.this$0.handleMirrorException(what);
            if (what == 700) {
                // Only lags over 200 count toward the lag counter; every 700 event still reaches
                // the tip view and fps listener.
                if (this.this$0.mMirrorHeart != null && extra > 200) {
                    this.this$0.mMirrorHeart.addLagCount();
                }
                if (this.this$0.mMirrorTipView != null) {
                    this.this$0.mMirrorTipView.netLag(this.this$0.mPlayInfo.protocol, extra);
                }
                if (this.this$0.mSession.mIFpsListener != null) {
                    this.this$0.mSession.mIFpsListener.onNetDelay(extra);
                }
            } else if (what == 11) {
                SinkDataReport.getInstance().onMirrorDecodeFirst(this.this$0.mPlayInfo, extra);
                SinkLog.onlineLog("PlayController", "mirror ok, protocolType:" + SinkDataReport.getInstance().getProtocol(this.this$0.mPlayInfo));
            } else if (what == 800) {
                if (this.this$0.mMirrorTipView != null) {
                    this.this$0.mMirrorTipView.decodeLag(extra);
                }
            } else if (what == 500) {
                QualityCollection.getInstance().setVideoLagTime(extra);
            }
        } else {
            int playerType = this.this$0.getPlayerType();
            this.this$0.handleVideoException(playerType, what);
            // Event 910 with player type 2 triggers the ijk fix, except on the xgimi368 device,
            // where it only logs and returns.
            if (what == 910 && playerType == 2) {
                if (Feature.isXgimi368(this.this$0.mActivity)) {
                    SinkLog.w("PlayController", "xgimi368 device,decode error");
                    return false;
                } else if (this.this$0.mVideoFixer != null) {
                    this.this$0.mVideoFixer.fixIjk();
                }
            }
        }
        return false;
    }
}
