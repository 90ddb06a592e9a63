/*
 * Passes player info events for a PlayController to the optional vod listener, then handles them
 * by cast type. Mirror events feed exception handling, lag counts, tip views, the fps listener and
 * reports. Other casts go through video exception handling and, for one decode case, the video
 * fixer.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.cloud.QualityCollection;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class VideoInfoListener implements IPlayer.OnInfoListener {
    final PlayController controller;

    VideoInfoListener(PlayController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onInfo(IPlayer iPlayer, int what, int extra) {
        if (this.controller.mVodInfoListener != null) {
            this.controller.mVodInfoListener.onInfo(iPlayer, what, extra);
        }
        // Without play info, only the vod listener sees the event.
        if (this.controller.mPlayInfo == null) {
            return false;
        }
        if (this.controller.mPlayInfo.castType == Bridge.CASTTYPE_MIRROR) {
            // Every mirror event goes to handleMirrorException before the per-code branches below.
            this.controller.handleMirrorException(what);
            if (what == 700) {
                // Only a value above 200 counts as lag for the heart; 200 itself does not, yet the
                // tip view and the fps listener still receive it.
                if (this.controller.mMirrorHeart != null && extra > 200) {
                    this.controller.mMirrorHeart.addLagCount();
                }
                if (this.controller.mMirrorTipView != null) {
                    this.controller.mMirrorTipView.netLag(this.controller.mPlayInfo.protocol, extra);
                }
                if (this.controller.mSession.mIFpsListener != null) {
                    this.controller.mSession.mIFpsListener.onNetDelay(extra);
                }
            } else if (what == 11) {
                SinkDataReport.getInstance().onMirrorDecodeFirst(this.controller.mPlayInfo, extra);
                SinkLog.onlineLog("PlayController", "mirror ok, protocolType:" + SinkDataReport.getInstance().getProtocol(this.controller.mPlayInfo));
            } else if (what == 800) {
                if (this.controller.mMirrorTipView != null) {
                    this.controller.mMirrorTipView.decodeLag(extra);
                }
            } else if (what == 500) {
                QualityCollection.getInstance().setVideoLagTime(extra);
            }
        } else {
            int playerType = this.controller.getPlayerType();
            this.controller.handleVideoException(playerType, what);
            // Event 910 from player type 2 asks the fixer to fixIjk, except where the Feature
            // device check matches; there only a warning is logged. Both paths return false.
            if (what == 910 && playerType == 2) {
                if (Feature.isXgimi368(this.controller.mActivity)) {
                    SinkLog.w("PlayController", "xgimi368 device,decode error");
                    return false;
                } else if (this.controller.mVideoFixer != null) {
                    this.controller.mVideoFixer.fixIjk();
                }
            }
        }
        return false;
    }
}
