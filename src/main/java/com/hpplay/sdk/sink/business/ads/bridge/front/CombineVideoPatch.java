/*
 * Runs a front-patch ad group whose entries play back to back as one combined ad. processADBeans
 * takes the list, makes its first entry the current ad and copies that entry's skip settings (ijp,
 * jts, jtxt, jinx, fstart, fend, lse) onto the others. It then either hands the list to
 * M3U8Creator for video or returns the first entry for a picture. createADController builds a
 * combined picture or video controller primed with the time left after the current entry. Each
 * onADPatch call reports the entry that finished and moves mCombineAd to the next one, so
 * processADBeans must run before the other methods.
 */
package com.hpplay.sdk.sink.business.ads.bridge.front;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.business.ads.ADDispatcher;
import com.hpplay.sdk.sink.business.ads.M3U8Creator;
import com.hpplay.sdk.sink.business.ads.bean.EffectiveBean;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessDataReport;
import com.hpplay.sdk.sink.business.ads.cloud.ADConstants;
import com.hpplay.sdk.sink.business.ads.controller.BaseADController;
import com.hpplay.sdk.sink.business.ads.controller.QRADController;
import com.hpplay.sdk.sink.business.ads.controller.pic.CombinePicADController;
import com.hpplay.sdk.sink.business.ads.controller.pic.PicADController;
import com.hpplay.sdk.sink.business.ads.controller.video.CombineVideoADController;
import com.hpplay.sdk.sink.business.ads.controller.video.VideoADController;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.List;

public class CombineVideoPatch implements IVideoPatch {
    private final String TAG = "AD_CombineVideoPatch";

    private Context mContext;
    private OutParameters mPlayInfo;
    /**
     * Slot position, passed unchanged to every ProcessDataReport call.
     */
    private int mADPosition;

    private M3U8Creator mM3U8Creator;
    /**
     * Entry currently being shown; it starts as the list's first entry and onADPatch advances it,
     * finding it again with indexOf.
     */
    private ADBean.DataBean mCombineAd;

    private List<ADBean.DataBean> mAds;

    public CombineVideoPatch(Context context, OutParameters playInfo, int position) {
        mContext = context;
        mPlayInfo = playInfo;
        mADPosition = position;
        mM3U8Creator = new M3U8Creator(context);
    }

    @Override
    public void processADBeans(List<ADBean.DataBean> adBeans, ProcessResultListener resultListener) {
        // Only a non-empty list replaces mCombineAd; on a fresh instance an empty list leaves it
        // null, so the null result below is returned.
        mAds = adBeans;
        if (adBeans.size() > 0) {
            mCombineAd = adBeans.get(0);
        }
        // 广告为空，回调空结果
        if (mCombineAd == null) {
            if (resultListener != null) {
                resultListener.onResult(null);
            }
            return;
        }
        // Runs before the type check so that later entries already carry the first entry's skip
        // settings when they become current.
        combineSkipData();
        // 合并，视频
        if (mCombineAd.t == ADConstants.AD_TYPE_VIDEO) {
            // The type of the first entry decides for the whole group, and the whole list goes to
            // M3U8Creator together with the listener.
            mM3U8Creator.createM3u8(mAds, resultListener);
        } else if (mCombineAd.t == ADConstants.AD_TYPE_PIC) {
            if (resultListener != null) {
                resultListener.onResult(mCombineAd);
            }
        } else {
            SinkLog.w(TAG, "processADPatchData ignore, not support ad type");
            if (resultListener != null) {
                resultListener.onResult(null);
            }
        }
    }

    @Override
    public void onADPatch(BaseADController controller, int currentDuration) {
        SinkLog.i(TAG, "onADPatch duration:" + currentDuration);
        // Position is recovered from the list with indexOf, the first equal entry, rather than
        // kept as a counter.
        int position = mAds.indexOf(mCombineAd);
        if (controller instanceof VideoADController) {
            // 上报最后一个广告的播放时长
            if (position == mAds.size() - 1) {
                ProcessDataReport.reportEnd(mContext, mPlayInfo, mADPosition, controller, currentDuration);
            } else {
                // 上报播放时长
                ProcessDataReport.reportEnd(mContext, mPlayInfo, mADPosition, controller, currentDuration);
                mCombineAd = mAds.get(position + 1);
                CombineVideoADController videoADController = (CombineVideoADController) controller;
                // Remaining time is taken after advancing, so it covers only entries after the new
                // current one; with vmill 5000, 6000, 7000 and the second entry now current, it
                // gives 7000.
                videoADController.setRemainingDuration(getRemainingDuration(2));
                EffectiveBean effectiveBean = ADDispatcher.createEffectiveBean(mCombineAd);
                if (effectiveBean != null) {
                    // Puts the group's total skippable time from getSkipAdTime on the new entry's
                    // bean.
                    effectiveBean.vipSkipTipEndTime = getSkipAdTime(mAds);
                }
                videoADController.setEffectiveBean(effectiveBean);
                ProcessDataReport.reportADLoad(mPlayInfo, mADPosition, controller);
                ProcessDataReport.reportSuccess(mContext, mPlayInfo, mADPosition, controller);
            }
        } else if (controller instanceof PicADController) {
            if (position == mAds.size() - 1) {
                CombinePicADController picADController = (CombinePicADController) controller;
                // On the last picture no entries follow, so the remaining time is 0 and only
                // success is reported.
                picADController.setRemainingDuration(getRemainingDuration(1));
                ProcessDataReport.reportSuccess(mContext, mPlayInfo, mADPosition, controller);
            } else {
                mCombineAd = mAds.get(position + 1);
                controller.setEffectiveBean(ADDispatcher.createEffectiveBean(mCombineAd));
                CombinePicADController picADController = (CombinePicADController) controller;
                picADController.setRemainingDuration(getRemainingDuration(1));
                // Unlike the video branch, pictures get a new effective bean and an updateAD(true)
                // call on the same controller, with no end report.
                picADController.updateAD(true);
            }
        }
    }


    /**
     * 获取广告可以跳过的时间
     */
    public int getSkipAdTime(List<ADBean.DataBean> adBeans) {
        // Sums fend over the video entries and skips other types, but any video entry with fend of
        // 0 or less makes the result 0; fend values 5 and 10 give 15, while 5 and 0 give 0. Null
        // or empty input gives 0.
        int duration = 0;
        if (adBeans != null && !adBeans.isEmpty()) {
            for (ADBean.DataBean dataBean : adBeans) {
                if (dataBean.t != ADConstants.AD_TYPE_VIDEO) {
                    // 非视频类，不计算跳过时间
                    SinkLog.w(TAG, "getSkipAdTime ignore,not video");
                    continue;
                }
                if (dataBean.fend <= 0) {
                    // 如果其中有不允许跳过，则直接返回
                    return 0;
                }
                // 可以允许跳过，则累加可跳过时间
                duration += dataBean.fend;
            }
        }
        return duration;
    }

    @Override
    public BaseADController createADController(EffectiveBean effectiveBean) {
        BaseADController controller = null;
        // showType 1 maps to the combined picture controller and 2 to the combined video
        // controller; 3 yields a QR controller only when linkShowType is 1, and any other value
        // returns null.
        switch (effectiveBean.showType) {
            case 1:
                CombinePicADController combinePicADController = new CombinePicADController(mContext);
                int remainingDuration = getRemainingDuration(1);
                combinePicADController.setRemainingDuration(remainingDuration);
                // Only the picture controller also gets the total of all vmill values, for its
                // countdown.
                combinePicADController.setDuration(getDuration());
                SinkLog.i(TAG, "createADController pic setRemainingDuration:" + remainingDuration);
                controller = combinePicADController;
                break;
            case 2:
                CombineVideoADController combineVideoADController = new CombineVideoADController(mContext);
                int remainingDuration2 = getRemainingDuration(2);
                combineVideoADController.setRemainingDuration(remainingDuration2);
                SinkLog.i(TAG, "createADController video setRemainingDuration:" + remainingDuration2);
                controller = combineVideoADController;
                break;
            case 3:
                if (effectiveBean.linkShowType == 1) {
                    controller = new QRADController(mContext);
                }
        }
        return controller;
    }

    /**
     * 获取广告的总时长，只支持图片
     * 用来秒数倒计时
     */
    private int getDuration() {
        // Sums vmill over every entry, whatever its type or position.
        int duration = 0;
        for (int i = 0; i < mAds.size(); i++) {
            duration += mAds.get(i).vmill;
        }
        return duration;
    }

    /**
     * 获取当前广告剩余的播放时间，单位：毫秒
     * 若广告类型为图片，则为展示时间
     *
     * @param adType 广告类型，只支持视频和图片
     */
    private int getRemainingDuration(int adType) {
        SinkLog.i(TAG, "getRemainingDuration adType:" + adType);
        int duration = 0;
        // Any entry whose type differs from adType, whose surl is empty or, for video, whose surl
        // does not end in .m3u8 makes the result 0, so mixed groups show no remaining time.
        if (mAds != null && mCombineAd != null) {
            int index;
            for (ADBean.DataBean dataBean : mAds) {
                if (dataBean.t != adType) {
                    SinkLog.w(TAG, "getRemainingDuration type not equals");
                    return 0;
                }
                if (TextUtils.isEmpty(dataBean.surl)) {
                    SinkLog.w(TAG, "getRemainingDuration surl is empty");
                    return 0;
                }
                if (dataBean.t == ADConstants.AD_TYPE_VIDEO) {
                    if (!dataBean.surl.endsWith(".m3u8")) {
                        SinkLog.w(TAG, "getRemainingDuration surl not endwith m3u8");
                        return 0;
                    }
                }
            }

            index = mAds.indexOf(mCombineAd);
            // Adds vmill only for entries after the current one; if the current entry is not
            // found, indexOf gives -1 and every entry is summed.
            for (int i = index + 1, size = mAds.size(); i < size; i++) {
                duration += mAds.get(i).vmill;
            }
        }
        return duration;
    }

    /**
     * 合并参数到广告数据
     */
    private void combineSkipData() {
        if (mAds == null || mCombineAd == null) {
            return;
        }
        SinkLog.i(TAG, "combineJumpData "
                + " skip:" + mCombineAd.ijp
                + " skipPosition:" + mCombineAd.jts
                + " skipTip:" + mCombineAd.jtxt
                + " skipKey:" + mCombineAd.jinx);
        // Starts at 1 because index 0 is mCombineAd itself; entries are changed in place, so the
        // caller's list objects hold the copied values.
        for (int i = 1; i < mAds.size(); i++) {
            ADBean.DataBean dataBean = mAds.get(i);
            dataBean.ijp = mCombineAd.ijp;
            dataBean.jts = mCombineAd.jts;
            dataBean.jtxt = mCombineAd.jtxt;
            dataBean.jinx = mCombineAd.jinx;

            dataBean.fstart = mCombineAd.fstart;
            dataBean.fend = mCombineAd.fend;
            dataBean.lse = mCombineAd.lse;
        }
    }

}
