package com.hpplay.sdk.sink.business;

import android.view.View;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.business.ads.bridge.IADCallback;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessBackAD;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessDataReport;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessVideoPatchAD;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessVideoPauseAD;
import com.hpplay.sdk.sink.cloud.CastDataReport;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.redirect.RedirectConfigBean;
import com.hpplay.sdk.sink.redirect.RedirectManager;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;

/**
 * Ad lifecycle callback for the playback screen; only type 1000 (main video ad) and -1 (no ad) are
 * acted on, other types are logged and ignored.
 */
class PlayController$8 implements IADCallback {

    final PlayController this$0;

    PlayController$8(PlayController playcontroller) {
        super();
        this.this$0 = playcontroller;
    }

    @Override
    public void onADLoad(final ProcessDataReport processor, int type) {
        //广告加载完成，通知投屏服务
        CastInfo info = CreateUtils.createCastInfo(this$0.mPlayInfo, 105);
        // The cast info is built with code 105 and reported to the cast service as soon as an ad
        // finishes loading, before any ad plays.
        ServerTaskManager.getInstance().onCast(0, info);
    }

    @Override
    public void onADStart(final ProcessDataReport processor, int type) {
        // Only the main ad type drives playback; sub-ad callbacks must not suspend the video.
        switch (type) {
            case 1000:
                //主视频广告开始
                this$0.post(new PlayController$8$1(this, processor));
                break;
            default:
                SinkLog.i("PlayController", "onADStart sub ad callback,ignore");
                break;
        }
    }

    @Override
    public void onADEnd(final ProcessDataReport processor, final int type) {
        SinkLog.i("PlayController", "onADEnd processor:" + processor);
        // Type -1 (no ad) takes the same path as a finished main ad, so playback still starts when
        // no pre-roll was shown.
        switch (type) {
            case 1000:
            case -1:
                //主视频广告结束回调或者无广告
                this$0.post(new Runnable() {
                    @Override
                    public void run() {
                        if (processor instanceof ProcessVideoPatchAD) {
                            //视频前贴
                            if (!this$0.isReleased) {
                                if (this$0.mPlayInfo.redirectAfterAd == 0) {
                                    this$0.playVideoAfterPlayAdComplete();
                                } else {
                                    // A redirect is tried only when redirectAfterAd is non-zero
                                    // and an app entry exists for this urlID; otherwise playback
                                    // continues normally.
                                    RedirectConfigBean.RedirectAppInfo globalConfig = RedirectManager.getInstance().appInfoMap.get(this$0.mPlayInfo.urlID);
                                    if (globalConfig != null) {
                                        SinkLog.i("PlayController", "onADEnd,has redirect app and redirect");
                                        this$0.generateMediaAsset();
                                        int value = RedirectManager.getInstance().redirectToApp(this$0.mActivity, this$0.mPlayInfo, globalConfig);
                                        SinkLog.i("PlayController", "onADEnd,checkRedirectUrl,value: " + value);
                                        // Result 4 means the session was handed to another app:
                                        // mark handle type 5, record stop reason 125, report the
                                        // end, then close without starting the video.
                                        if (value == 4) {
                                            SinkLog.i("PlayController", "onADEnd,checkRedirectUrl,to redirect app");
                                            this$0.mPlayInfo.castHandleType = 5;
                                            StatusDispatcher.getInstance().setStopReason(this$0.mPlayInfo.sessionID, 125);
                                            CastDataReport.reportEnd(this$0.mPlayInfo);
                                            this$0.isMainADEnd = true;
                                            this$0.finish();
                                            return;
                                        }
                                    }
                                    // Reached when no redirect config exists or the redirect
                                    // returned anything but 4, so the video still plays after the
                                    // ad.
                                    this$0.playVideoAfterPlayAdComplete();
                                }
                            } else {
                                SinkLog.i("PlayController", "onADEnd ignore, activity already released");
                                // Stop reason 115 is skipped when the finish reason is already 8,
                                // so that reason is not overwritten.
                                if (this$0.mFinishReason != 8 && this$0.mPlayInfo != null) {
                                    StatusDispatcher.getInstance().setStopReason(this$0.mPlayInfo.sessionID, 115);
                                }
                            }
                        } else if (processor instanceof ProcessBackAD) {
                            //视频返回广告
                            if (type == -1) {
                                SinkLog.i("PlayController", "onADEnd none back ad callback ignore");
                            } else {
                                int status = ((ProcessBackAD) (processor)).getDismissStatus();
                                // Dismiss status 1 closes the player with reason 1; otherwise, for
                                // cast type 1 with mime 102, focus returns to the video and it
                                // restarts only if it was playing before the ad.
                                if (status == 1) {
                                    this$0.mFinishReason = 1;
                                    this$0.finish();
                                } else if (this$0.mPlayInfo.castType == 1 &&
                                        this$0.mPlayInfo.mimeType == 102
                                        && this$0.mVideoView != null) {
                                    this$0.mVideoView.requestFocus();
                                    if (((ProcessBackAD) (processor)).isPreVideoPause()) {
                                        this$0.mVideoView.start();
                                    }
                                } else {
                                    SinkLog.i("PlayController", "dismiss status:" + status + " do nothing");
                                }
                            }
                        } else if (processor instanceof ProcessVideoPauseAD) {
                            //视频暂停广告
                            this$0.resumeVideoViewDelay();
                            // The view is always restored, but playback resumes only if the pause
                            // ad asks for it.
                            if (((ProcessVideoPauseAD) processor).getToPlay()) {
                                this$0.resumePlay();
                            }
                        } else {
                            SinkLog.i("PlayController", "onADEnd other processor " + processor.getClass().getSimpleName());
                        }
                    }
                });
                break;
            default:
                SinkLog.i("PlayController", "onADEnd sub ad callback,ignore");
                break;
        }
    }
}
