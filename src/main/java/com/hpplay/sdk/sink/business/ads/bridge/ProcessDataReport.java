/*
 * Turns ad lifecycle callbacks into data reports for the ad processors that extend it. requestAD
 * records the play info and ad position. The dispatcher's load, start, error and end callbacks
 * then forward to the static report methods, which read the controller's EffectiveBean and send
 * events through SinkDataReport and tracking URLs through ADRequest. The position, log tag and
 * exit type are static, so all instances share them, and the latest requestAD or callback on any
 * instance changes what the others report. requestAD has to run before the callbacks; otherwise
 * the play info is null and the position is whatever was last set.
 */
package com.hpplay.sdk.sink.business.ads.bridge;

import android.content.Context;
import android.view.KeyEvent;

import com.hpplay.sdk.sink.business.ads.IADDispatcherCallback;
import com.hpplay.sdk.sink.business.ads.bean.EffectiveBean;
import com.hpplay.sdk.sink.business.ads.cloud.ADRequest;
import com.hpplay.sdk.sink.business.ads.controller.BaseADController;
import com.hpplay.sdk.sink.business.ads.controller.video.VideoADController;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/*
实现类为广告流程中的数据日志上报处理类
 */
public abstract class ProcessDataReport extends BaseProcessor implements IADDispatcherCallback {
    /**
     * Static and rewritten by requestAD to include the position, so log lines from every instance
     * carry the most recently requested position.
     */
    private static String mTag = "AD_ProcessDataReport";
    /**
     * Static and shared by all instances; reportTouch reads it directly instead of taking a
     * position argument.
     */
    private static int mADPosition;
    private Context mContext;
    protected OutParameters mPlayInfo;
    protected IADCallback mADCallback;
    /**
     * Exit reason sent with a main ad's end report. onADError sets it to EXIT_AD_ERROR and
     * notifyVip to EXIT_AD_VIP, and it is reset to TOUCH_TYPE after each main-ad end report.
     */
    private static int exitType;
    /**
     * Also serves as the reset value of exitType, since both are 0.
     */
    public static final int TOUCH_TYPE = 0;
    public static final int EXIT_NO_AD = 1;
    public static final int EXIT_FREE_AD = 2;
    public static final int EXIT_HAS_AD = 3;
    public static final int EXIT_AD_END = 4;
    public static final int EXIT_AD_ERROR = 5;
    public static final int EXIT_AD_VIP = 6;

    public ProcessDataReport(Context context) {
        mContext = context;
    }


    public void requestAD(OutParameters playInfo, int ADPosition) {
        // The callbacks report with the play info and position stored here; for example, position
        // 2 gives the tag "AD_ProcessDataReport 2 ".
        mPlayInfo = playInfo;
        mADPosition = ADPosition;
        mTag = "AD_ProcessDataReport " + mADPosition+" ";
    }


    public int getADPosition() {
        return mADPosition;
    }

    //广告流程回调
    public void setADCallback(IADCallback callback) {
        mADCallback = callback;
    }


    public void onADLoad(BaseADController baseADController) {
        reportADLoad(mPlayInfo, mADPosition, baseADController);
    }


    public void onADStart(BaseADController baseADController) {
        reportSuccess(mContext, mPlayInfo, mADPosition, baseADController);
    }


    public void onADError(BaseADController baseADController, String msg) {
        // Marks the exit type first, so the later end report of a main ad keeps EXIT_AD_ERROR
        // instead of EXIT_AD_END.
        exitType = EXIT_AD_ERROR;
        reportError(mPlayInfo, mADPosition, baseADController, msg);
    }


    public void onADEnd(BaseADController baseADController, int delay) {
        reportEnd(mContext, mPlayInfo, mADPosition, baseADController, delay);
    }

    //上报广告请求数据
    public static void reportADLoad(OutParameters playInfo, int position, BaseADController baseADController) {
        SinkLog.i(mTag, "reportADLoad");
        EffectiveBean effectiveBean = baseADController.getEffectiveBean();
        int adType = baseADController.getADType();
        // An ad type of -1 means the controller has no type, and nothing is reported.
        if (adType == -1) {
            SinkLog.w(mTag, "onADLoad adType -1,never should be here");
            return;
        }
        // Only main ads report request completion; sub ads are just logged.
        if (adType == EffectiveBean.TYPE_MAIN) {
            SinkLog.i(mTag, "onADLoad main");
            SinkDataReport.getInstance().onADRequestComplete(playInfo, effectiveBean.adSession, "" + position, effectiveBean.mainADId,
                    effectiveBean.subADId, effectiveBean.isInteraction, 3);
        } else {
            SinkLog.i(mTag, "onADLoad sub");
        }
    }

    //上报广告请求成功数据
    public static void reportSuccess(Context context, OutParameters playInfo, int position, BaseADController baseADController) {
        SinkLog.i(mTag, "reportSuccess");
        EffectiveBean effectiveBean = baseADController.getEffectiveBean();
        if (playInfo != null) {
            // Copies the current user agent into the bean before the bean is passed to ADRequest
            // below.
            effectiveBean.sourceUserAgent = playInfo.userAgent;
        }
        int adType = baseADController.getADType();
        if (adType == -1) {
            SinkLog.w(mTag, "onADStart adType -1,never should be here");
            return;
        }
        if (adType == EffectiveBean.TYPE_MAIN) {
            SinkLog.i(mTag, "onADStart main");
            String adVideoSourceType = null;
            // The video source type is filled in only for video controllers; other controllers
            // report null.
            if (baseADController instanceof VideoADController) {
                VideoADController videoADController = (VideoADController) baseADController;
                if (videoADController != null) {
                    adVideoSourceType = videoADController.getADVideoSourceType();
                }
            }
            SinkDataReport.getInstance().onMainADShown(playInfo, effectiveBean.adSession, "" + position, effectiveBean.mainADId, effectiveBean.subADId, true, ""
                    , effectiveBean.isInteraction, adVideoSourceType, effectiveBean.er);
        } else if (effectiveBean.adType == EffectiveBean.TYPE_SUB) {
            SinkLog.i(mTag, "onADStart sub");
            SinkDataReport.getInstance().onSubADShown(playInfo, effectiveBean.adSession, "" + position, effectiveBean.mainADId, effectiveBean.subADId, true, ""
                    , effectiveBean.isInteraction, effectiveBean.er);
        }
        // The impression URL and every URL in tPurlList are sent whichever branch ran above, as
        // long as the type is not -1; a null list stops after the impression URL.
        ADRequest.reportShowAD(context, effectiveBean, effectiveBean.impUrl);
        if (effectiveBean.tPurlList == null) {
            return;
        }
        for (String url : effectiveBean.tPurlList) {
            ADRequest.reportShowAD(context, effectiveBean, url);
        }
    }

    //上报广告请求失败数据
    public static void reportError(OutParameters playInfo, int position, BaseADController baseADController, String msg) {
        SinkLog.i(mTag, "reportError");
        // Unlike the success and end reports, this one does not copy the user agent.
        EffectiveBean effectiveBean = baseADController.getEffectiveBean();
        int adType = baseADController.getADType();
        if (adType == -1) {
            SinkLog.w(mTag, "onADError adType -1,never should be here");
            return;
        }
        if (adType == EffectiveBean.TYPE_MAIN) {
            SinkLog.i(mTag, "onADError main");
            String adVideoSourceType = null;
            if (baseADController instanceof VideoADController) {
                VideoADController videoADController = (VideoADController) baseADController;
                if (videoADController != null) {
                    adVideoSourceType = videoADController.getADVideoSourceType();
                }
            }
            // Sends the same show events as reportSuccess, but with success false and the error
            // message. Any type other than main goes to the sub event.
            SinkDataReport.getInstance().onMainADShown(playInfo, effectiveBean.adSession, "" + position, effectiveBean.mainADId, effectiveBean.subADId, false, msg
                    , effectiveBean.isInteraction, adVideoSourceType, effectiveBean.er);
        } else {
            SinkDataReport.getInstance().onSubADShown(playInfo, effectiveBean.adSession, "" + position, effectiveBean.mainADId, effectiveBean.subADId, false, msg
                    , effectiveBean.isInteraction, effectiveBean.er);
            SinkLog.i(mTag, "onADError sub");
        }

    }

    //上报广告播放结束数据
    public static void reportEnd(Context context, OutParameters playInfo, int position, BaseADController baseADController, int tPlayTime) {
        SinkLog.i(mTag, "reportEnd");
        EffectiveBean effectiveBean = baseADController.getEffectiveBean();
        if (playInfo != null) {
            effectiveBean.sourceUserAgent = playInfo.userAgent;
        }
        int adType = baseADController.getADType();
        if (adType == -1) {
            SinkLog.w(mTag, "onADEnd adType -1,never should be here");
            return;
        }
        if (adType == EffectiveBean.TYPE_MAIN) {
            SinkLog.i(mTag, "onADEnd main");
            // Keeps an error or VIP exit reason set earlier; otherwise the end counts as a normal
            // EXIT_AD_END.
            if (exitType != EXIT_AD_ERROR && exitType != EXIT_AD_VIP) {
                exitType = EXIT_AD_END;
            }
            SinkDataReport.getInstance().onMainADEnd(playInfo, effectiveBean.adSession, "" + position, effectiveBean.mainADId, effectiveBean.subADId, tPlayTime, effectiveBean.isInteraction, effectiveBean.er, exitType);
            // Resets to TOUCH_TYPE so the next main ad starts without a stale reason; a sub-ad end
            // leaves it unchanged.
            exitType = TOUCH_TYPE;
        } else {
            SinkLog.i(mTag, "onADEnd sub");
        }
        // End URLs are sent for main and sub ads alike, but only when the play time is positive; a
        // time of 0 or -1 skips them.
        if (tPlayTime <= 0) {
            return;
        }
        if (effectiveBean.endPurlList == null) {
            return;
        }
        for (String url : effectiveBean.endPurlList) {
            ADRequest.reportEndAD(context, effectiveBean, url, tPlayTime);
        }
    }

    //上报广告toast数据
    public static void reportToast(Context context, EffectiveBean effectiveBean, OutParameters playInfo) {
        SinkLog.i(mTag, "reportToast");
        if (playInfo != null) {
            effectiveBean.sourceUserAgent = playInfo.userAgent;
        }
        // Nothing is sent when the bean has no click URLs.
        if (effectiveBean.clickPurlList == null || effectiveBean.clickPurlList.isEmpty()) {
            return;
        }
        for (String url : effectiveBean.clickPurlList) {
            ADRequest.reportToast(context, url, effectiveBean);
        }
    }

    //上报ad touch行为
    public static void reportTouch(OutParameters playInfo, BaseADController baseADController, int touchType) {
        // A null controller is ignored before its bean is read.
        if (baseADController == null) {
            SinkLog.i(mTag, "reportTouch ignore");
            return;
        }
        EffectiveBean effectiveBean = baseADController.getEffectiveBean();
        if (playInfo != null) {
            effectiveBean.sourceUserAgent = playInfo.userAgent;
        }
        int adType = baseADController.getADType();
        if (adType == -1) {
            SinkLog.w(mTag, "reportTouch adType -1,never should be here");
            return;
        }
        // The position comes from the static mADPosition, which is whichever instance called
        // requestAD last.
        SinkDataReport.getInstance().onADTouch(playInfo, effectiveBean.adSession, String.valueOf(mADPosition), effectiveBean.mainADId, effectiveBean.subADId,
                true, effectiveBean.er, touchType);
    }

    public void notifyVip() {
        // The next main-ad end report keeps this reason instead of EXIT_AD_END.
        exitType = EXIT_AD_VIP;
    }

    public boolean handleKeyEvent(KeyEvent event) {
        // By default keys are not consumed; subclasses override this.
        return false;
    }


}
