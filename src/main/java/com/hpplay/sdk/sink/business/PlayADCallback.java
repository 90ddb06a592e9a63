/*
 * Turns ad lifecycle callbacks into actions on the shared PlayController. A load notifies the cast
 * service straight away. Start and end callbacks are queued through controller.post, and only for
 * the main ad type, or -1 on end. What happens at the end depends on the processor's concrete
 * class: a pre-roll ad either plays the main video or redirects to another app, a back ad finishes
 * or restores the video, and a pause ad resumes playback. Every branch reads and writes the
 * controller's mPlayInfo, isReleased, mFinishReason and related fields.
 */
package com.hpplay.sdk.sink.business;

import android.view.View;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.business.ads.bean.EffectiveBean;
import com.hpplay.sdk.sink.business.ads.bridge.IADCallback;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessBackAD;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessDataReport;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessVideoPatchAD;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessVideoPauseAD;
import com.hpplay.sdk.sink.cloud.CastDataReport;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.redirect.RedirectConfigBean;
import com.hpplay.sdk.sink.redirect.RedirectManager;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;

class PlayADCallback implements IADCallback {

    /**
     * Set once in the constructor; every callback reads the play info, video view and lifecycle
     * flags from it and writes results back to it.
     */
    final PlayController controller;

    PlayADCallback(PlayController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void onADLoad(final ProcessDataReport processor, int type) {
        //广告加载完成，通知投屏服务
        CastInfo info = CreateUtils.createCastInfo(controller.mPlayInfo, CastInfo.TYPE_AD_PREPARE_ASYNC);
        // Unlike start and end, this runs directly on the caller rather than being queued through
        // controller.post.
        ServerTaskManager.getInstance().onCast(0, info);
    }

    @Override
    public void onADStart(final ProcessDataReport processor, int type) {
        // Only the main ad's start is acted on; any other type, including -1, is just logged.
        switch (type) {
            case EffectiveBean.TYPE_MAIN:
                //主视频广告开始
                controller.post(new ADStartRunnable(this, processor));
                break;
            default:
                SinkLog.i("PlayController", "onADStart sub ad callback,ignore");
                break;
        }
    }

    @Override
    public void onADEnd(final ProcessDataReport processor, final int type) {
        SinkLog.i("PlayController", "onADEnd processor:" + processor);
        switch (type) {
            case EffectiveBean.TYPE_MAIN:
            // An end type of -1 is handled like the main ad ending, so the play-or-redirect logic
            // below runs even when no ad was shown.
            case -1:
                //主视频广告结束回调或者无广告
                controller.post(new Runnable() {
                    @Override
                    public void run() {
                        if (processor instanceof ProcessVideoPatchAD) {
                            //视频前贴
                            if (!controller.isReleased) {
                                // A redirectAfterAd of 0 goes straight to the main video; any
                                // other value first looks for a redirect config keyed by the play
                                // info's urlID.
                                if (controller.mPlayInfo.redirectAfterAd == 0) {
                                    controller.playVideoAfterPlayAdComplete();
                                } else {
                                    // With no config for this urlID, or a redirect result other
                                    // than 4, control falls through to playing the main video
                                    // normally.
                                    RedirectConfigBean.RedirectAppInfo globalConfig = RedirectManager.getInstance().appInfoMap.get(controller.mPlayInfo.urlID);
                                    if (globalConfig != null) {
                                        SinkLog.i("PlayController", "onADEnd,has redirect app and redirect");
                                        controller.generateMediaAsset();
                                        int value = RedirectManager.getInstance().redirectToApp(controller.mActivity, controller.mPlayInfo, globalConfig);
                                        SinkLog.i("PlayController", "onADEnd,checkRedirectUrl,value: " + value);
                                        // A result of 4 ends the session here: the play info, stop
                                        // reason and end report are updated, isMainADEnd is set
                                        // and the controller finishes, and the return skips the
                                        // fallback play call.
                                        if (value == 4) {
                                            SinkLog.i("PlayController", "onADEnd,checkRedirectUrl,to redirect app");
                                            controller.mPlayInfo.castHandleType = 5;
                                            StatusDispatcher.getInstance().setStopReason(controller.mPlayInfo.sessionID, 125);
                                            CastDataReport.reportEnd(controller.mPlayInfo);
                                            controller.isMainADEnd = true;
                                            controller.finish();
                                            return;
                                        }
                                    }
                                    controller.playVideoAfterPlayAdComplete();
                                }
                            } else {
                                SinkLog.i("PlayController", "onADEnd ignore, activity already released");
                                // An existing user-interrupt-in-ad finish reason keeps its stop
                                // reason, and nothing is set when play info is null.
                                if (controller.mFinishReason != PlayController.FINISH_USER_INTERRUPT_IN_AD && controller.mPlayInfo != null) {
                                    StatusDispatcher.getInstance().setStopReason(controller.mPlayInfo.sessionID, 115);
                                }
                            }
                        } else if (processor instanceof ProcessBackAD) {
                            //视频返回广告
                            if (type == -1) {
                                SinkLog.i("PlayController", "onADEnd none back ad callback ignore");
                            } else {
                                int status = ((ProcessBackAD) (processor)).getDismissStatus();
                                // A dismiss status of 1 finishes as a user interrupt; otherwise
                                // only URL video casts with a live video view get focus back.
                                if (status == 1) {
                                    controller.mFinishReason = PlayController.FINISH_USER_INTERRUPT;
                                    controller.finish();
                                } else if (controller.mPlayInfo.castType == Bridge.CASTTYPE_URL &&
                                        controller.mPlayInfo.mimeType == Bridge.MIMETYPE_VIDEO
                                        && controller.mVideoView != null) {
                                    controller.mVideoView.requestFocus();
                                    // Playback restarts only when the back ad reports
                                    // isPreVideoPause as true.
                                    if (((ProcessBackAD) (processor)).isPreVideoPause()) {
                                        controller.mVideoView.start();
                                    }
                                } else {
                                    SinkLog.i("PlayController", "dismiss status:" + status + " do nothing");
                                }
                            }
                        } else if (processor instanceof ProcessVideoPauseAD) {
                            //视频暂停广告
                            controller.resumeVideoViewDelay();
                            // resumeVideoViewDelay runs on every pause-ad end; resumePlay is added
                            // only when the processor reports getToPlay as true.
                            if (((ProcessVideoPauseAD) processor).getToPlay()) {
                                controller.resumePlay();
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
