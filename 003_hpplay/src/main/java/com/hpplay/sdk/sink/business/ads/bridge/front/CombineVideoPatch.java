/*
 * Prepares a list of front-patch ads to play back to back on one controller, and moves that
 * controller from one ad to the next as each one ends. processPatchData takes the first ad as
 * current and copies its skip and play settings onto the rest. It then either hands the list to
 * M3U8Creator to merge the video playlists (type 2) or returns the first picture ad (type 1)
 * through the callback. createController seeds a combine controller with the time left after the
 * current ad, and onPatchFinished advances currentAd, swaps the controller's bean and recomputes
 * that time. adList and currentAd are shared by all of these, so processPatchData must run first.
 */
package com.hpplay.sdk.sink.business.ads.bridge.front;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.business.ads.AdDispatcher;
import com.hpplay.sdk.sink.business.ads.M3U8Creator;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessDataReport;
import com.hpplay.sdk.sink.business.ads.controller.BaseADController;
import com.hpplay.sdk.sink.business.ads.controller.QRADController;
import com.hpplay.sdk.sink.business.ads.controller.pic.CombinePicADController;
import com.hpplay.sdk.sink.business.ads.controller.pic.PicADController;
import com.hpplay.sdk.sink.business.ads.controller.video.CombineVideoADController;
import com.hpplay.sdk.sink.business.ads.controller.video.VideoADController;
import com.hpplay.sdk.sink.business.ads.data.ADInfo;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.List;

public class CombineVideoPatch implements AdPatchProcessor {
    private final String tag = "AD_CombineVideoPatch";
    private Context context;
    private OutParameters outParameters;
    /**
     * Ads in play order, the same list object the caller passed in; set by processPatchData and
     * read by every later call.
     */
    private List<ADBean.DataBean> adList;
    /**
     * Ad now playing; its index in adList drives both the advance in onPatchFinished and the
     * remaining-duration sum.
     */
    private ADBean.DataBean currentAd;
    /**
     * Passed unchanged to every ProcessDataReport call.
     */
    private int reportId;
    private M3U8Creator m3u8Creator;

    public CombineVideoPatch(Context context, OutParameters outParameters, int reportId) {
        this.context = context;
        this.outParameters = outParameters;
        this.reportId = reportId;
        m3u8Creator = new M3U8Creator(context);
    }

    @Override
    public void processPatchData(List<ADBean.DataBean> dataList, ADResultCallback callback) {
        adList = dataList;
        // An empty list leaves currentAd as it was, so on a fresh instance it stays null and the
        // callback receives null.
        if (adList.size() > 0) {
            currentAd = adList.get(0);
        }
        if (currentAd == null) {
            if (callback != null) {
                callback.onResult(null);
            }
        } else {
            // Runs before the type check so that the merged video, and every ad shown later,
            // carries the first ad's skip and play-time settings.
            combineJumpData();
            // The first ad's t decides the path for the whole list: 2 merges playlists and lets
            // M3U8Creator answer the callback, 1 answers at once with the first ad, and any other
            // value answers null.
            if (currentAd.t == 2) {
                m3u8Creator.createM3u8(dataList, callback);
            } else if (currentAd.t == 1) {
                if (callback != null) {
                    callback.onResult(currentAd);
                }
            } else {
                SinkLog.w(tag, "processADPatchData ignore, not support ad type");
                if (callback != null) {
                    callback.onResult(null);
                }
            }
        }
    }

    /**
     * Called when one ad in the chain ends; type is only logged and passed to the end report. At
     * the last ad, only a report is sent: end for video, success for picture. Otherwise currentAd
     * moves to the next list entry and the same controller is reused with the new bean.
     */
    @Override
    public void onPatchFinished(BaseADController controller, int type) {
        SinkLog.i(tag, "onADPatch duration:" + type);
        int currentAdIndex = adList.indexOf(currentAd);
        // The casts below need the controller to be one built by createController, which makes
        // CombineVideoADController for type 2 and CombinePicADController for type 1.
        if (controller instanceof VideoADController) {
            if (currentAdIndex == adList.size() - 1) {
                ProcessDataReport.reportADEnd(context, outParameters, reportId, controller, type);
            } else {
                ProcessDataReport.reportADEnd(context, outParameters, reportId, controller, type);
                currentAdIndex = currentAdIndex + 1;
                currentAd = adList.get(currentAdIndex);
                CombineVideoADController videoADController = (CombineVideoADController) controller;
                // Recomputed after currentAd has advanced, so it sums the vmill of the ads after
                // the new current one; with vmill 5000, 8000, 6000 and a move to index 1, it gives
                // 6000.
                videoADController.setRemainingDuration(getRemainingDuration(2));

                ADInfo bean = AdDispatcher.createEffectiveBean(currentAd);
                if (bean != null) {
                    // Skip time is the sum of fend over all video ads in the list, not just the
                    // ones still to play.
                    int skipAdTime = getSkipAdTime(adList);
                    bean.skipTime = skipAdTime;
                }
                controller.setEffectiveBean(bean);
                // Load and success are reported for the next ad right after the previous one ends,
                // because no new controller is created.
                ProcessDataReport.reportADLoad(outParameters, reportId, controller);
                ProcessDataReport.reportADSuccess(context, outParameters, reportId, controller);
            }
        } else if (controller instanceof PicADController) {
            if (currentAdIndex == adList.size() - 1) {
                // At the last picture, the index after the current one equals the list size, so
                // the remaining duration set here is always 0.
                CombinePicADController picADController = (CombinePicADController) controller;
                picADController.setRemainingDuration(getRemainingDuration(1));
                ProcessDataReport.reportADSuccess(context, outParameters, reportId, controller);
            } else {
                // Unlike the video branch, no load or success report is sent when moving to the
                // next picture.
                currentAdIndex = currentAdIndex + 1;
                currentAd = adList.get(currentAdIndex);
                controller.setEffectiveBean(AdDispatcher.createEffectiveBean(currentAd));
                CombinePicADController picADController = (CombinePicADController) controller;
                picADController.setRemainingDuration(getRemainingDuration(1));
                picADController.setChained(true);
            }
        }
    }

    /**
     * Sums fend over video ads (t == 2) and skips the others. Any video ad with fend <= 0 gives 0,
     * and so does a list with no video ads. After combineJumpData every ad holds the first ad's
     * fend, so two videos with fend 5 give 10.
     */
    public int getSkipAdTime(List<ADBean.DataBean> ads) {
        if (ads == null || ads.isEmpty()) {
            return 0;
        }

        int duration = 0;
        boolean find = false;
        for (ADBean.DataBean bean : ads) {
            if (bean.t != 2) {
                SinkLog.w(tag, "getSkipAdTime ignore,not video");
                continue;
            }

            if (bean.fend > 0) {
                duration = duration + bean.fend;
                find = true;
            }else {
                return 0;
            }
        }

        if (find) {
            return duration;
        }

        return 0;
    }

    /**
     * Types 1 and 2 get combine controllers primed with the time left after currentAd. Type 3 gets
     * a QR controller only when subType is 1, and any other case returns null.
     */
    @Override
    public BaseADController createController(ADInfo adInfo) {
        BaseADController adController = null;
        switch (adInfo.adType) {
            case 2:
                CombineVideoADController videoADController = new CombineVideoADController(context);
                adController = videoADController;
                int remainingDuration = getRemainingDuration(2);
                videoADController.setRemainingDuration(remainingDuration);
                SinkLog.i(tag, "createADController video setRemainingDuration:" + remainingDuration);
                break;
            case 1:
                CombinePicADController cpADController = new CombinePicADController(context);
                adController = cpADController;
                int mRemainingDuration = getRemainingDuration(1);
                cpADController.setRemainingDuration(mRemainingDuration);
                // Picture controllers also get the sum of every ad's vmill, including the current
                // ad's.
                cpADController.setTotalDuration(getTotalDuration());
                SinkLog.i(tag, "createADController pic setRemainingDuration:" + mRemainingDuration);
                break;
            case 3:
                if (adInfo.subType == 1) {
                    adController = new QRADController(context);
                }
                break;
        }
        return adController;
    }

    /**
     * Needs adList to be set; it sums vmill over the whole list whatever each ad's type.
     */
    private int getTotalDuration() {
        int total = 0;
        for (int i = 0; i < adList.size(); i++) {
            ADBean.DataBean dataBean = adList.get(i);
            total += dataBean.vmill;
        }
        return total;
    }

    /**
     * Returns 0 unless every ad has t equal to type and a non-empty surl, and each video surl ends
     * in .m3u8. When all pass, it sums the vmill of the ads after currentAd. For example, three
     * valid videos with vmill 4000, 3000, 2000 and currentAd at index 0 give 5000.
     */
    private int getRemainingDuration(int type) {
        int totalDuration = 0;
        SinkLog.i(tag, "getRemainingDuration adType:" + type);
        if (adList != null && currentAd != null) {
            for (ADBean.DataBean dataBean : adList) {
                if (dataBean.t != type) {
                    SinkLog.w(tag, "getRemainingDuration type not equals");
                    return 0;
                }
                if (TextUtils.isEmpty(dataBean.surl)) {
                    SinkLog.w(tag, "getRemainingDuration surl is empty");
                    return 0;
                }
                if (dataBean.t == 2) {
                    if (!dataBean.surl.endsWith(".m3u8")) {
                        SinkLog.w(tag, "getRemainingDuration surl not endwith m3u8");
                        return 0;
                    }
                }
            }
            // indexOf returns -1 when currentAd is not in the list, which makes index 0 and sums
            // every ad.
            int index = adList.indexOf(currentAd) + 1;
            int size = adList.size();
            for (; index < size; index++) {
                ADBean.DataBean dataBean = adList.get(index);
                totalDuration += dataBean.vmill;
            }
        }
        return totalDuration;
    }

    // 将第一个广告的跳过配置同步到其余广告
    private void combineJumpData() {
        // The loop starts at 1 because index 0 is the source. It also copies fstart, fend and lse,
        // beyond the logged skip fields, and writes into the caller's beans in place;
        // getSkipAdTime and the merged playlist's lse later sum these copied values.
        if (adList != null && currentAd != null) {
            SinkLog.i(tag, "combineJumpData " +
                    " skip:" + currentAd.ijp +
                    " skipPosition:" + currentAd.jts +
                    " skipTip:" + currentAd.jtxt +
                    " skipKey:" + currentAd.jinx);
            for (int i = 1; i < adList.size(); i++) {
                ADBean.DataBean dataBean = adList.get(i);
                dataBean.ijp = currentAd.ijp;
                dataBean.jts = currentAd.jts;
                dataBean.jtxt = currentAd.jtxt;
                dataBean.jinx = currentAd.jinx;
                dataBean.fstart = currentAd.fstart;
                dataBean.fend = currentAd.fend;
                dataBean.lse = currentAd.lse;
            }
        }
    }
}
