/*
 * Base class for ad processors that turns controller lifecycle callbacks (load, success, error,
 * end) into CloudDataReport events. For shows and ends it also sends pings to the ad's tracking
 * URLs through ADRequest. The instance overrides only add the stored OutParameters, context and
 * position to static report methods, which other code can also call directly. adPosition,
 * reportState and TAG are static, so every instance shares them. The latest init sets the position
 * all of them report, and an error or user close flagged by one processor decides the end state of
 * the next main-ad end report. Subclasses call the default handleKeyEvent here for keys they do
 * not consume.
 */
package com.hpplay.sdk.sink.business.ads.bridge;

import android.content.Context;
import android.view.KeyEvent;

import com.hpplay.sdk.sink.business.ads.ADListener;
import com.hpplay.sdk.sink.business.ads.cloud.ADRequest;
import com.hpplay.sdk.sink.business.ads.controller.BaseADController;
import com.hpplay.sdk.sink.business.ads.controller.video.VideoADController;
import com.hpplay.sdk.sink.business.ads.data.ADInfo;
import com.hpplay.sdk.sink.cloud.CloudDataReport;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public abstract class ProcessDataReport extends ADReportBase implements ADListener {
    /**
     * End-state codes sent with onMainADEnd; STATE_DISMISS is used unless an error or a user close
     * was recorded first.
     */
    public static final int STATE_START = 1;
    public static final int STATE_SUCCESS = 2;
    public static final int STATE_FAIL = 3;
    public static final int STATE_DISMISS = 4;//正常结束
    public static final int STATE_ERROR = 5;//出错结束
    public static final int STATE_CLOSED_BY_USER = 6;//用户关闭
    public static final int STATE_NONE = 0;
    private static String TAG = "AD_ProcessDataReport";
    /**
     * Static, so every processor reports the position set by the most recent init call.
     */
    private static int adPosition = 0;
    /**
     * Set to ERROR by reportError or CLOSED_BY_USER by markDismissedByUser, then consumed and
     * reset to NONE by the next main-type reportADEnd.
     */
    private static int reportState = STATE_NONE;
    protected OutParameters outParameters;
    protected ADProcessorCallback listener;
    private Context context;

    public ProcessDataReport(Context context) {
        this.context = context;
    }

    /**
     * Must run before any report so that outParameters and the position are set; it also rewrites
     * the shared TAG, so logs from every instance show the latest position.
     */
    public void init(OutParameters parameters, int adPosition) {
        this.outParameters = parameters;
        ProcessDataReport.adPosition = adPosition;
        TAG = "AD_ProcessDataReport " + adPosition + " ";
    }

    public int getAdPosition() {
        return adPosition;
    }

    public void setListener(ADProcessorCallback listener) {
        this.listener = listener;
    }

    @Override
    public void reportLoad(BaseADController controller) {
        reportADLoad(outParameters, adPosition, controller);
    }

    @Override
    public void reportSuccess(BaseADController controller) {
        reportADSuccess(context, outParameters, adPosition, controller);
    }

    @Override
    public void reportError(BaseADController controller, String errorCode) {
        // Recorded before reporting so that a later end report for a main ad carries ERROR instead
        // of DISMISS.
        reportState = STATE_ERROR;
        reportADError(outParameters, adPosition, controller, errorCode);
    }

    @Override
    public void reportEnd(BaseADController controller, int useTime) {
        reportADEnd(context, outParameters, adPosition, controller, useTime);
    }

    public static void reportADLoad(OutParameters outParameters, int adPosition, BaseADController controller) {
        SinkLog.i(TAG, "reportADLoad");
        ADInfo adBean = controller.getEffectiveBean();
        int type = controller.getADType();
        // Type -1 only logs a warning; type 1000 (logged as main) sends a request report with the
        // position as a string; any other type is only logged.
        if (type == -1) {
            SinkLog.w(TAG, "onADLoad adType -1,never should be here");
        } else if (type == 1000) {
            SinkLog.i(TAG, "onADLoad main");
            CloudDataReport.getInstance().onADRequest(outParameters, adBean.adId, adPosition + "", adBean.sourceId, adBean.materialId, adBean.fromCache, 3);
        } else {
            SinkLog.i(TAG, "onADLoad sub");
        }
    }

    public static void reportADSuccess(Context context, OutParameters outParameters, int adPosition, BaseADController controller) {
        SinkLog.i(TAG, "reportSuccess");
        ADInfo adBean = controller.getEffectiveBean();
        if (outParameters != null) {
            // The sender's user agent is stored on the bean before any report below uses it.
            adBean.userAgent = outParameters.userAgent;
        }
        int type = controller.getADType();
        if (type == -1) {
            SinkLog.w(TAG, "onADStart adType -1,never should be here");
        } else {
            if (type == 1000) {
                SinkLog.i(TAG, "onADStart main");
                String videoType = null;
                // Only video controllers supply a video type; for other controllers it stays null.
                if (controller instanceof VideoADController) {
                    VideoADController videoADController = (VideoADController) controller;
                    if (videoADController != null) {
                        videoType = videoADController.getVideoType();
                    }
                }
                CloudDataReport.getInstance().onMainADShown(outParameters, adBean.adId, adPosition + "", adBean.sourceId, adBean.materialId,
                        true, "", adBean.fromCache, videoType, adBean.extra);
            } else if (adBean.adLevel == 1001) {
                SinkLog.i(TAG, "onADStart sub");
                CloudDataReport.getInstance().onSubADShown(outParameters, adBean.adId, adPosition + "", adBean.sourceId, adBean.materialId, true, "", adBean.fromCache, adBean.extra);
            }
            // Show tracking fires for every type except -1: once for showReportUrl, then once for
            // each entry in showReportUrls.
            ADRequest.reportShowAd(context, adBean, adBean.showReportUrl);
            if (adBean.showReportUrls != null) {
                for (String url : adBean.showReportUrls) {
                    ADRequest.reportShowAd(context, adBean, url);
                }
            }
        }
    }

    public static void reportADError(OutParameters outParameters, int adPosition, BaseADController controller, String errorCode) {
        SinkLog.i(TAG, "reportError");
        ADInfo adBean = controller.getEffectiveBean();
        int type = controller.getADType();
        if (type == -1) {
            SinkLog.w(TAG, "onADError adType -1,never should be here");
        } else if (type == 1000) {
            SinkLog.i(TAG, "onADError main");
            String videoType = null;
            if (controller instanceof VideoADController) {
                VideoADController videoADController = (VideoADController) controller;
                if (videoADController != null) {
                    videoType = videoADController.getVideoType();
                }
            }
            // A failure is reported through the same show events, with false and the error code
            // instead of a separate error event.
            CloudDataReport.getInstance().onMainADShown(outParameters, adBean.adId, adPosition + "", adBean.sourceId, adBean.materialId,
                    false, errorCode, adBean.fromCache, videoType, adBean.extra);
        } else {
            // Unlike the success path, any non-main type is reported as a sub ad here, with no
            // adLevel check.
            CloudDataReport.getInstance().onSubADShown(outParameters, adBean.adId, adPosition + "", adBean.sourceId, adBean.materialId, false, errorCode, adBean.fromCache, adBean.extra);
            SinkLog.i(TAG, "onADError sub");
        }
    }

    public static void reportADEnd(Context context, OutParameters outParameters, int adPosition, BaseADController controller, int useTime) {
        SinkLog.i(TAG, "reportEnd");
        ADInfo adBean = controller.getEffectiveBean();
        if (outParameters != null) {
            adBean.userAgent = outParameters.userAgent;
        }
        int adType = controller.getADType();
        if (adType == -1) {
            SinkLog.w(TAG, "onADEnd adType -1,never should be here");
        } else {
            if (adType == 1000) {
                SinkLog.i(TAG, "onADEnd main");
                // An earlier error or user close wins; otherwise the end counts as a normal
                // dismiss. Example: reportError followed by reportADEnd for a main ad sends
                // STATE_ERROR, then the flag returns to NONE for the next ad.
                if (reportState != STATE_ERROR && reportState != STATE_CLOSED_BY_USER) {
                    reportState = STATE_DISMISS;
                }
                CloudDataReport.getInstance().onMainADEnd(outParameters, adBean.adId, adPosition + "", adBean.sourceId, adBean.materialId,
                        useTime, adBean.fromCache, adBean.extra, reportState);
                // The reset happens only on the main path, so a sub-ad end leaves a pending flag
                // for the next main end.
                reportState = STATE_NONE;
            } else {
                SinkLog.i(TAG, "onADEnd sub");
            }
            // End pings need a positive useTime; a zero or negative duration sends nothing.
            if (useTime > 0 && adBean.endReportUrls != null) {
                for (String url : adBean.endReportUrls) {
                    ADRequest.reportEndAd(context, adBean, url, useTime);
                }
            }
        }
    }

    public static void reportToast(Context context, ADInfo adBean, OutParameters outParameters) {
        SinkLog.i(TAG, "reportToast");
        if (outParameters != null) {
            adBean.userAgent = outParameters.userAgent;
        }
        // A null or empty URL list returns early, after the user agent has already been set on the
        // bean.
        if (adBean.toastReportUrls == null || adBean.toastReportUrls.isEmpty()) {
            return;
        }
        for (String url : adBean.toastReportUrls) {
            ADRequest.reportToast(context, url, adBean);
        }
    }

    /**
     * 上报广告点击事件
     */
    public static void reportTouch(OutParameters outParameters, BaseADController controller, int interactionType) {
        // A null controller is logged and ignored.
        if (controller == null) {
            SinkLog.i(TAG, "reportTouch ignore");
            return;
        }
        ADInfo adBean = controller.getEffectiveBean();
        if (outParameters != null) {
            adBean.userAgent = outParameters.userAgent;
        }
        int type = controller.getADType();
        if (type == -1) {
            SinkLog.w(TAG, "reportTouch adType -1,never should be here");
        } else {
            // The position comes from the static field, not a parameter, so it reflects the latest
            // init call; the touch is always reported with true.
            CloudDataReport.getInstance().onADTouch(outParameters, adBean.adId, String.valueOf(adPosition), adBean.sourceId,
                    adBean.materialId, true, adBean.extra, interactionType);
        }
    }

    /**
     * Consumes nothing by default.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        return false;
    }

    /**
     * Flags the next main-ad end report as closed by the user; this is shared across instances
     * because reportState is static.
     */
    public void markDismissedByUser() {
        reportState = STATE_CLOSED_BY_USER;
    }
}
