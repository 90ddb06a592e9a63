/*
 * Schedules and drives a main advertisement and an optional sub (content) advertisement inside a
 * given RelativeLayout. showAD checks the server ad data and posts a delayed task on a main-looper
 * handler. When the task fires, loadAD turns the data into an EffectiveBean, asks the
 * BaseProcessor for a controller view, attaches it at full size and starts it. Controllers call
 * back into this class, which forwards each event to the outer IADDispatcherCallback and, when the
 * main ad starts or ends, schedules the sub ad according to its lt value. release detaches the
 * controllers, reports a sub ad still waiting, and clears the handler's queued tasks.
 */
package com.hpplay.sdk.sink.business.ads;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.business.ads.bean.EffectiveBean;
import com.hpplay.sdk.sink.business.ads.bridge.BaseProcessor;
import com.hpplay.sdk.sink.business.ads.cloud.ADConstants;
import com.hpplay.sdk.sink.business.ads.controller.BaseADController;
import com.hpplay.sdk.sink.business.ads.controller.EmptyADController;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.LBHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as the IADDispatcherCallback of every controller it creates, so it sees each controller
 * event before forwarding it outward.
 */
public class ADDispatcher implements IADDispatcherCallback {
    private static final String TAG = "AD_ADDispatcher";
    /**
     * Holds every controller that createADController attaches, and keeps it until release.
     * Controllers detached in onADEnd stay in the list, so release must cope with entries that
     * have no parent. release sets the list to null.
     */
    List<BaseADController> mControllerList = new ArrayList<>();
    private Context mContext;
    // 广告容器
    RelativeLayout mRootLayout;

    // 回调
    private IADDispatcherCallback mADCallback;
    /**
     * Holds the last data given to showAD. loadAD, onADStart, onADEnd and release all read it, so
     * a second showAD call changes what already-pending tasks will load.
     */
    private ADBean.DataBean mADBean;

    // 创建广告controller
    private BaseProcessor mADProcessor;
    /**
     * Set when a main controller reports an error. The next onADEnd then releases the whole
     * dispatcher instead of scheduling the sub ad.
     */
    private boolean isMainADError = false;
    /**
     * Copied into every EffectiveBean that loadAD builds.
     */
    private boolean isPersistent = false;
    /**
     * Set by release and cleared by showAD. While it is true, onADLoad, onADStart and onADPatch
     * are dropped, but onADError and onADEnd are still forwarded.
     */
    private boolean isReleased = false;
    /**
     * True from the moment a started main ad has a valid sub ad until the sub task runs or release
     * clears it. release uses it to report that sub ad as unshown.
     */
    boolean isWaitShowSubAD = false;

    private Runnable mMainADRunnable = new Runnable() {
        @Override
        public void run() {
            // mControllerList is null only after release, so this check turns a late run into a
            // no-op.
            if (mControllerList == null || mRootLayout == null) {
                SinkLog.i(TAG, "run already release");
                return;
            }
            // loadAD compares 1000 with EffectiveBean.TYPE_MAIN. The string is the error code
            // reported if the main ad cannot be dispatched.
            loadAD(1000, "208008");
        }
    };
    private Runnable mSubADRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared before loading, so a later release no longer reports this sub ad as unshown.
            // A failure is reported by loadAD with the code given here instead.
            isWaitShowSubAD = false;
            // Any type other than TYPE_MAIN takes loadAD's sub-ad path.
            loadAD(1001, "208009");
        }
    };
    /**
     * Bound to the main looper, so both runnables, and the view additions they trigger, run on the
     * UI thread.
     */
    private LBHandler mHandler = new LBHandler(Looper.getMainLooper(), TAG);

    public ADDispatcher(Context context, RelativeLayout rootLayout, BaseProcessor processor) {
        mContext = context;
        mRootLayout = rootLayout;
        mADProcessor = processor;
    }

    public void setADCallback(IADDispatcherCallback callback) {
        mADCallback = callback;
    }

    public boolean showAD(ADBean.DataBean adBean) {
        return showAD(adBean, false);
    }

    /**
     * 分析广告数据，尝试展示广告
     *
     * @return 是否有合法的广告
     */
    public boolean showAD(ADBean.DataBean adBean, boolean persistent) {
        mADBean = adBean;
        isPersistent = persistent;

        // Resetting these flags lets the dispatcher take a new ad. But release sets mHandler to
        // null, so after release the check below makes every call return false.
        isMainADError = false;
        isReleased = false;
        isWaitShowSubAD = false;
        if (mControllerList != null) {
            // 在广告显示之前清除列表
            mControllerList.clear();
        }
        if (!isMainADValid(adBean) || mHandler == null) {
            SinkLog.w(TAG, "showAD has no valid ad");
            return false;
        }
        // showt is in seconds; for example, showt 3 posts the main load 3000 ms later. Returning
        // true only means the load was scheduled, not that a controller will be created.
        mHandler.postDelayed(mMainADRunnable, adBean.showt * 1000);

        return true;
    }

    public ADBean.DataBean getADBean() {
        return mADBean;
    }

    /**
     * 分发广告，能否播放了广告，要看能否创建出合适的controller，看controller的创建情况，
     * 广告解析，创建controller是最后一关，是最终决定正式播放广告的环节。
     */
    public boolean disPatchAD(EffectiveBean effectiveBean) {
        // The result is false only when the processor yields no controller; a created controller
        // is started at once.
        BaseADController adController = createADController(effectiveBean);
        if (adController == null) {
            return false;
        }
        adController.showAD();
        return true;
    }

    /**
     * 创建广告controller，是否有合法的广告，以最终能否创建出一个合法的广告controller为准
     */
    public BaseADController createADController(EffectiveBean effectiveBean) {
        BaseADController controller = null;
        if (mADProcessor != null) {
            controller = mADProcessor.createADController(effectiveBean);
        }
        if (controller != null) {
            controller.setBackgroundColor(0);
            controller.setEffectiveBean(effectiveBean);
            // With the callback set to this, the controller's events pass through this class's
            // onADLoad, onADStart, onADEnd and the rest before they reach mADCallback.
            controller.setADCallback(this);

            RelativeLayout.LayoutParams lp =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
            // Each controller fills the root layout, and later controllers are stacked on top of
            // earlier ones.
            mRootLayout.addView(controller, lp);
            mControllerList.add(controller);
        }
        return controller;
    }

    /**
     * Builds a non-persistent main bean.
     */
    public static EffectiveBean createEffectiveBean(ADBean.DataBean adBean) {
        return createEffectiveBean(adBean, false);
    }

    /**
     * 把接收到的广告bean转换为播放用的EffectiveBean
     * 仅用与处理主广告
     *
     * @param adBean adBean
     * @return effectiveBean
     */
    public static EffectiveBean createEffectiveBean(ADBean.DataBean adBean, boolean persistent) {
        if (adBean == null) {
            return null;
        }
        EffectiveBean effectiveBean = new EffectiveBean();
        effectiveBean.adSession = adBean.ads;
        effectiveBean.isThirdReportUA = adBean.postua == 1;
        // Both itc 1 and itc 2 count as interactive.
        effectiveBean.isInteraction = adBean.itc == 1 || adBean.itc == 2;
        effectiveBean.isEach = adBean.ise == 1;

        effectiveBean.adType = EffectiveBean.TYPE_MAIN;
        effectiveBean.mainADId = adBean.cid;
        // When a sub creative exists, its id is also copied into the main bean.
        if (adBean.subCreative != null) {
            effectiveBean.subADId = adBean.subCreative.cid;
        }
        effectiveBean.durationMill = adBean.vmill;
        effectiveBean.fileMd5 = adBean.md5;
        effectiveBean.startTime = adBean.st;
        effectiveBean.endTime = adBean.et;
        // An empty surl leaves sourceUrl unset but still yields a bean. In the showAD path,
        // isMainADValid has already rejected blank surl values.
        if (TextUtils.isEmpty(adBean.surl)) {
            SinkLog.i(TAG, "createEffectiveBean empty surl");
        } else {
            effectiveBean.sourceUrl = adBean.surl.trim();
        }
        effectiveBean.txt = adBean.txt;
        effectiveBean.txtPosition = adBean.tpos;

        effectiveBean.impUrl = adBean.purl;
        effectiveBean.tPurlList = adBean.tpurl;
        effectiveBean.endPurlList = adBean.tpurl2;
        effectiveBean.clickPurlList = adBean.tcurl;
        effectiveBean.tpCusurlArr = adBean.tpurlArr;

        effectiveBean.playType = adBean.pt;
        effectiveBean.itemSize = adBean.is;
        if (adBean.sd != null) {
            effectiveBean.effect = adBean.sd.ef;
        }

        effectiveBean.maxPlayTime = adBean.lse;
        effectiveBean.fileSize = adBean.fs;

        effectiveBean.persistent = persistent;
        effectiveBean.showType = adBean.t;
        effectiveBean.tips = adBean.tips;
        effectiveBean.tipsArr = adBean.tipsArr;
        effectiveBean.mainPos = adBean.spos;


        // The skip fields are copied only when ijp is 1; otherwise they keep their EffectiveBean
        // defaults.
        if (adBean.ijp == 1) {
            effectiveBean.skipPosition = adBean.jts;
            effectiveBean.skipKey = adBean.jinx;
            effectiveBean.skipTip = adBean.jtxt;
        }

        if (TextUtils.isEmpty(adBean.curl)) {
            SinkLog.i(TAG, "createEffectiveBean empty curl");
        } else {
            effectiveBean.clickUrl = adBean.curl.trim();
        }
        effectiveBean.er = adBean.er;
        effectiveBean.isVip = adBean.visfree == 1;
        effectiveBean.vipSkipTipStartTime = adBean.fstart;
        effectiveBean.vipSkipTipEndTime = adBean.fend;
        effectiveBean.vipSkipKey = adBean.finx;
        effectiveBean.vipSkipUrl = adBean.furl;
        effectiveBean.vipSkipTip = adBean.vtips;
        effectiveBean.pn = adBean.pn;
        return effectiveBean;
    }

    /**
     * 把接收到的广告bean转换为播放用的EffectiveBean
     * 仅用与处理内容广告
     *
     * @param adBean
     * @param persistent
     * @return EffectiveBean
     */
    public static EffectiveBean createSubEffectiveBean(ADBean.DataBean adBean, boolean persistent) {
        if (adBean == null) {
            return null;
        }
        ADBean.DataBean.SubCreativeBean subADBean = adBean.subCreative;
        // A missing sub creative, or a cid of -1, means there is no sub ad, so null is returned.
        if (subADBean == null || subADBean.cid == -1) {
            return null;
        }
        EffectiveBean effectiveBean = new EffectiveBean();
        effectiveBean.isThirdReportUA = adBean.postua == 1;
        effectiveBean.adSession = adBean.ads;
        effectiveBean.isInteraction = adBean.itc == 1 || adBean.itc == 2;
        effectiveBean.isEach = adBean.ise == 1;

        effectiveBean.adType = EffectiveBean.TYPE_SUB;
        effectiveBean.mainADId = adBean.cid;
        effectiveBean.subADId = subADBean.cid;
        effectiveBean.subADPosition = subADBean.lpos;
        // The duration comes from the sub creative's vmill, as in the fallback bean.
        effectiveBean.durationMill = subADBean.vmill;
        effectiveBean.fileMd5 = subADBean.md5;

        effectiveBean.startTime = subADBean.st;
        effectiveBean.endTime = subADBean.et;

        effectiveBean.linkQrType = subADBean.lqt;
        effectiveBean.er = adBean.er;
        // t为3且lst为1时以curl判断广告有效性，surl可为空
        if (subADBean.t == ADConstants.AD_TYPE_INTERACT && subADBean.lst == 1) {
            // For example, t AD_TYPE_INTERACT with lst 1, a non-empty curl and an empty surl gives
            // a bean with only clickUrl. The same data with lst 0 falls to the else branch and
            // returns null because surl is empty.
            if (TextUtils.isEmpty(subADBean.curl)) {
                SinkLog.i(TAG, "createSubEffectiveBean empty curl");
                return null;
            }
            if (!TextUtils.isEmpty(subADBean.surl)) {
                effectiveBean.sourceUrl = subADBean.surl.trim();
            }
            effectiveBean.clickUrl = subADBean.curl.trim();

        } else {
            if (TextUtils.isEmpty(subADBean.surl)) {
                SinkLog.i(TAG, "createSubEffectiveBean empty surl");
                return null;
            }
            effectiveBean.sourceUrl = subADBean.surl.trim();
        }

        effectiveBean.txt = subADBean.txt;
        effectiveBean.txtPosition = subADBean.tpos;

        effectiveBean.impUrl = subADBean.purl;
        effectiveBean.tPurlList = subADBean.tpurl;
        effectiveBean.endPurlList = subADBean.tpurl2;
        // The click report list and the custom report array come from the parent data, not from
        // the sub creative.
        effectiveBean.clickPurlList = adBean.tcurl;
        effectiveBean.tpCusurlArr = adBean.tpurlArr;

        effectiveBean.persistent = persistent;
        effectiveBean.showType = subADBean.t;
        effectiveBean.linkShowType = subADBean.lst;
        return effectiveBean;
    }

    /**
     * 尽可能的生成一个有效信息较多的EffectiveBean，不做有效性检查
     *
     * @param adBean 服务器传过来的广告属性
     * @param adType 失败的广告类型，主广告或内容广告
     * @return 尽可能生成的失败的广告对象，生成的属性可能不合法
     */
    private EffectiveBean createInvalidEffectiveBean(ADBean.DataBean adBean, int adType) {
        if (adBean == null) {
            SinkLog.w(TAG, "createInvalidEffectiveBean invalid input");
            return null;
        }
        EffectiveBean effectiveBean;
        // Used only to build error reports in loadAD and release, so it skips the builders' checks
        // and fills what it can. The persistent, skip, VIP and click URL fields are left unset.
        if (adType == EffectiveBean.TYPE_MAIN) {
            effectiveBean = new EffectiveBean();
            effectiveBean.isThirdReportUA = adBean.postua == 1;
            effectiveBean.er = adBean.er;
            effectiveBean.adSession = adBean.ads;
            // Here only itc 1 counts as interactive, while the builders above also accept 2.
            effectiveBean.isInteraction = adBean.itc == 1;

            effectiveBean.adType = EffectiveBean.TYPE_MAIN;
            effectiveBean.mainADId = adBean.cid;
            if (adBean.subCreative != null) {
                effectiveBean.subADId = adBean.subCreative.cid;
            }
            effectiveBean.durationMill = adBean.vmill;
            effectiveBean.fileMd5 = adBean.md5;
            effectiveBean.startTime = adBean.st;
            effectiveBean.endTime = adBean.et;
            effectiveBean.sourceUrl = adBean.surl.trim();
            effectiveBean.txt = adBean.txt;
            effectiveBean.txtPosition = adBean.tpos;

            effectiveBean.impUrl = adBean.purl;
            effectiveBean.tPurlList = adBean.tpurl;
            effectiveBean.endPurlList = adBean.tpurl2;
            effectiveBean.clickPurlList = adBean.tcurl;
            effectiveBean.tpCusurlArr = adBean.tpurlArr;

            effectiveBean.playType = adBean.pt;
            effectiveBean.itemSize = adBean.is;
            if (adBean.sd != null) {
                effectiveBean.effect = adBean.sd.ef;
            }

            effectiveBean.maxPlayTime = adBean.lse;
            effectiveBean.fileSize = adBean.fs;

            effectiveBean.showType = adBean.t;
            effectiveBean.mainPos = adBean.spos;

            effectiveBean.tips = adBean.tips;
        } else if (adType == EffectiveBean.TYPE_SUB) {
            if (adBean.subCreative == null) {
                SinkLog.w(TAG, "createInvalidEffectiveBean has no sub ad");
                return null;
            }
            ADBean.DataBean.SubCreativeBean subADBean = adBean.subCreative;
            effectiveBean = new EffectiveBean();
            effectiveBean.isThirdReportUA = adBean.postua == 1;
            effectiveBean.adSession = adBean.ads;
            effectiveBean.er = adBean.er;
            effectiveBean.isInteraction = adBean.itc == 1;

            effectiveBean.adType = EffectiveBean.TYPE_SUB;
            effectiveBean.mainADId = adBean.cid;
            effectiveBean.subADId = subADBean.cid;
            effectiveBean.subADPosition = subADBean.lpos;
            effectiveBean.durationMill = subADBean.vmill;
            effectiveBean.fileMd5 = subADBean.md5;

            effectiveBean.startTime = subADBean.st;
            effectiveBean.endTime = subADBean.et;

            effectiveBean.linkQrType = subADBean.lqt;
            // t为3且lst为1时使用curl，否则使用surl
            if (subADBean.t == ADConstants.AD_TYPE_INTERACT && subADBean.lst == 1) {
                // Both URLs are copied untrimmed and without any emptiness check.
                effectiveBean.clickUrl = subADBean.curl;
            } else {
                effectiveBean.sourceUrl = subADBean.surl;
            }

            effectiveBean.txt = subADBean.txt;
            effectiveBean.txtPosition = subADBean.tpos;

            effectiveBean.impUrl = subADBean.purl;
            effectiveBean.tPurlList = subADBean.tpurl;
            effectiveBean.endPurlList = subADBean.tpurl2;
            effectiveBean.clickPurlList = adBean.tcurl;
            effectiveBean.tpCusurlArr = adBean.tpurlArr;

            effectiveBean.showType = subADBean.t;
            effectiveBean.linkShowType = subADBean.lst;

        } else {
            // Any type other than TYPE_MAIN or TYPE_SUB yields null, and callers then pass a null
            // bean on.
            SinkLog.w(TAG, "createInvalidEffectiveBean invalid ad type " + adType);
            return null;
        }
        return effectiveBean;
    }

    @Override
    public void onADLoad(BaseADController controller) {
        SinkLog.i(TAG, "onADLoad " + controller);
        // Events from controllers that were still running when release happened stop here.
        if (isReleased) {
            SinkLog.w(TAG, "onADLoad,has released");
            return;
        }
        if (mADCallback != null) {
            mADCallback.onADLoad(controller);
        }
    }

    @Override
    public void onADStart(BaseADController controller) {
        if (isReleased) {
            SinkLog.w(TAG, "onADStart,has released");
            return;
        }
        SinkLog.i(TAG, "onADStart " + controller);
        if (mADCallback != null) {
            mADCallback.onADStart(controller);
        }

        // Sub-ad scheduling is decided only when a main ad starts. With lt 2 the sub load is
        // posted now, timed from the main ad's start; for example, showt 5 loads the sub ad 5000
        // ms after start.
        EffectiveBean effectiveBean = controller.getEffectiveBean();
        if (effectiveBean.adType == EffectiveBean.TYPE_MAIN) {
            boolean isValid = isSubADValid(mADBean.subCreative);
            if (isValid && mADBean.subCreative.lt == 2 && mHandler != null) {
                // showt 单位是s
                mHandler.postDelayed(mSubADRunnable, mADBean.subCreative.showt * 1000);
            }
            // The waiting flag is set for any valid sub ad. That includes lt 1, where the post
            // waits for onADEnd, and lt values other than 1 or 2, which nothing schedules. In each
            // of these cases release reports that sub ad as unshown.
            if (!isValid) {
                SinkLog.i(TAG, "onADStart showAD has no valid sub ad");
            } else {
                isWaitShowSubAD = true;
            }
        }
    }

    @Override
    public void onADPatch(BaseADController controller, int adPatchType) {
        if (isReleased) {
            SinkLog.w(TAG, "onADPatch,has released");
            return;
        }
        SinkLog.i(TAG, "onADPatch " + controller);
        if (mADCallback != null) {
            mADCallback.onADPatch(controller, adPatchType);
        }
    }

    @Override
    public void onADError(BaseADController controller, String code) {
        // There is no isReleased guard here, so errors are always forwarded.
        SinkLog.i(TAG, "onADError " + controller);
        if (mADCallback != null) {
            mADCallback.onADError(controller, code);
        }
        EffectiveBean effectiveBean = controller.getEffectiveBean();
        // Only main-ad errors are remembered; a sub-ad error leads to the normal end handling.
        if (effectiveBean.adType == EffectiveBean.TYPE_MAIN) {
            isMainADError = true;
        }
    }

    @Override
    public void onADEnd(BaseADController controller, int adPatchType) {
        SinkLog.i(TAG, "onADEnd " + controller);
        EffectiveBean effectiveBean = controller.getEffectiveBean();
        if (mADCallback != null) {
            mADCallback.onADEnd(controller, adPatchType);
        }
        // After a main-ad error, the end event tears everything down, which includes reporting a
        // sub ad still waiting, and no sub ad is scheduled.
        if (isMainADError) {
            release();
        } else {
            if (mADBean != null && mHandler != null) {
                if (effectiveBean != null && effectiveBean.adType == EffectiveBean.TYPE_MAIN) {
                    // lt 1 means the sub ad loads after the main ad ends, showt seconds later.
                    if (isSubADValid(mADBean.subCreative)
                            && mADBean.subCreative.lt == 1) {
                        // showt 单位是s
                        mHandler.postDelayed(mSubADRunnable, mADBean.subCreative.showt * 1000);
                    }
                }
            }
            // Controllers whose adPosition is AD_PLAYER_PAUSE stay attached after they end. Others
            // are released and detached but remain in mControllerList until release.
            if (effectiveBean == null || effectiveBean.adPosition != ADConstants.AD_PLAYER_PAUSE) {
                releaseADController(controller);
            }
        }
    }

    private boolean isMainADValid(ADBean.DataBean adBean) {
        if (adBean == null) {
            return false;
        }
        if (adBean.ef != ADConstants.EFFECTIVE) {
            return false;
        }
        // A whitespace-only surl fails just like an empty one.
        if (TextUtils.isEmpty(adBean.surl)
                || TextUtils.isEmpty(adBean.surl.trim())) {
            return false;
        }
        // 视频广告需要md5
        if (adBean.t == ADConstants.AD_TYPE_VIDEO && TextUtils.isEmpty(adBean.md5)) {
            return false;
        }
        return true;
    }

    private boolean isSubADValid(ADBean.DataBean.SubCreativeBean subCreativeBean) {
        if (subCreativeBean == null) {
            SinkLog.i(TAG, "isSubADValid invalid sub ad data");
            return false;
        }

        if (subCreativeBean.ef != ADConstants.EFFECTIVE) {
            SinkLog.i(TAG, "isSubADValid unEffective");
            return false;
        }

        // 视频广告需要md5
        if (subCreativeBean.t == ADConstants.AD_TYPE_VIDEO && TextUtils.isEmpty(subCreativeBean.md5)) {
            SinkLog.i(TAG, "isSubADValid empty video md5");
            return false;
        }

        // An interactive sub ad needs lst 1, which matches the curl branch in
        // createSubEffectiveBean.
        if (subCreativeBean.t == ADConstants.AD_TYPE_INTERACT && subCreativeBean.lst != 1) {
            SinkLog.i(TAG, "isSubADValid invalid lst value");
            return false;
        }

        // 0、3都是无效的载入条件
        if (subCreativeBean.lt == 0 || subCreativeBean.lt == 3) {
            SinkLog.i(TAG, "isSubADValid invalid lt");
            return false;
        }

        // Any remaining lt value passes, but onADStart and onADEnd schedule a load only for lt 2
        // and lt 1.
        return true;
    }

    /**
     * Failures go straight to mADCallback through an EmptyADController and bypass this class's
     * onADError and onADEnd. So a failed main load neither sets isMainADError nor schedules the
     * sub ad.
     */
    final void loadAD(int adType, String errorCode) {
        SinkLog.i(TAG, "loadAD type: " + adType);
        // Without data, the method returns silently and reports nothing.
        if (mADBean == null) {
            return;
        }
        EffectiveBean effectiveBean;
        boolean hasValidAD;
        if (adType == EffectiveBean.TYPE_MAIN) {
            effectiveBean = createEffectiveBean(mADBean, isPersistent);
        } else {
            effectiveBean = createSubEffectiveBean(mADBean, isPersistent);
        }

        if (effectiveBean != null) {
            effectiveBean.isThirdReportUA = mADBean.postua == 1;
            hasValidAD = disPatchAD(effectiveBean);

        } else {
            SinkLog.w(TAG, "loadAD ad bean invalid");
            // The error report still carries as much data as possible. The bean may be null, and
            // the EmptyADController then gets a null bean.
            effectiveBean = createInvalidEffectiveBean(mADBean, adType);
            if (effectiveBean != null) {
                effectiveBean.isThirdReportUA = mADBean.postua == 1;
            }
            hasValidAD = false;
        }
        // 未能分发广告时，用空controller回报错误和结束
        if (!hasValidAD) {
            SinkLog.i(TAG, "loadAD failed: " + errorCode);
            BaseADController controller = new EmptyADController(mContext);
            controller.setEffectiveBean(effectiveBean);
            if (mADCallback != null) {
                mADCallback.onADError(controller, errorCode);
                // An end with patch type 0 always follows the error, so the outer callback sees a
                // complete error-then-end pair.
                mADCallback.onADEnd(controller, 0);
            }
        }
    }

    /**
     * controller.release is called only for controllers that are still attached. A controller
     * detached in onADEnd is therefore not released a second time when release walks the list.
     */
    private void releaseADController(BaseADController controller) {
        if (controller != null) {
            if ((controller.getParent() != null)) {
                SinkLog.i(TAG, "releaseADController removeADController");
                controller.release();
                ViewGroup group = (ViewGroup) controller.getParent();
                if (group != null) {
                    group.removeView(controller);
                }
            } else {
                SinkLog.i(TAG, "releaseADController ignore, controller has no parent");
            }
        }
    }

    /**
     * 释放所有controller
     */
    public void release() {
        // A second call is ignored until showAD clears the flag.
        if (isReleased) {
            SinkLog.i(TAG, "release ignore");
            return;
        }
        SinkLog.i(TAG, "release");
        if (isWaitShowSubAD) {
            isWaitShowSubAD = false;
            if (mADBean != null && mADBean.subCreative != null) {
                // 释放时如果还有内容广告待播放，也需要回报
                SinkLog.i(TAG, "release need report sub ad unShown");
                // Type 1001 is passed and the report is built from the current data. The outer
                // callback gets an error with this code followed by an end.
                EffectiveBean effectiveBean = createInvalidEffectiveBean(mADBean, 1001);
                BaseADController controller = new EmptyADController(mContext);
                controller.setEffectiveBean(effectiveBean);
                if (mADCallback != null) {
                    mADCallback.onADError(controller, "208010");
                    mADCallback.onADEnd(controller, 0);
                }
            }
        }
        // Set before the controllers are torn down, so any load, start or patch events they fire
        // during teardown are dropped.
        isReleased = true;
        if (mControllerList != null) {
            Iterator<BaseADController> controllerIterator = mControllerList.iterator();
            while (controllerIterator.hasNext()) {
                releaseADController(controllerIterator.next());
                // Each entry is removed through the iterator, and then the list itself is dropped.
                controllerIterator.remove();
            }
            mControllerList = null;
        }

        if (mHandler != null) {
            // 移除所有待执行的任务
            mHandler.removeCallbacksAndMessages(null);
            // With the handler null, later showAD calls return false, and onADStart and onADEnd
            // skip sub-ad scheduling.
            mHandler = null;
        }
    }

}
