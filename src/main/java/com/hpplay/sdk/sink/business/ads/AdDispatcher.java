/*
 * Schedules a main ad and an optional sub ad inside a RelativeLayout and relays controller events
 * to an outer ADListener. showAD resets per-ad state and posts a delayed task on a main-looper
 * handler. When the task fires, loadAd turns the ad data into an ADInfo and asks the ADReportBase
 * factory for a controller view, which is added to the container and shown. The dispatcher is each
 * controller's listener, so its start and end callbacks decide when the sub ad is scheduled, and a
 * main-ad error makes the next end release everything. When no ad can be built, an
 * EmptyADController still carries error and end events outward.
 */
package com.hpplay.sdk.sink.business.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.business.ads.bridge.ADReportBase;
import com.hpplay.sdk.sink.business.ads.controller.BaseADController;
import com.hpplay.sdk.sink.business.ads.controller.EmptyADController;
import com.hpplay.sdk.sink.business.ads.data.ADInfo;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.LBHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 投屏广告的分发及控制器的初始化
 */

public class AdDispatcher implements ADListener {
    private static final String TAG = "AD_ADDispatcher";
    private Context context;
    /**
     * Every controller created is added here. release empties the list through removeController
     * and then sets it to null.
     */
    List<BaseADController> controllers = new ArrayList<>();
    private ADListener listener;
    RelativeLayout container;
    /**
     * Set by an error on the main ad (type 1000); the next onADEnd then releases instead of
     * scheduling the sub ad.
     */
    private boolean mainAdFailed = false;
    private boolean mute = false;
    /**
     * Blocks forwarding of load, start and patch events once set. Error and end events are
     * forwarded regardless.
     */
    private boolean released = false;
    /**
     * True from the moment a valid sub ad is found at main-ad start until loadAd tries it. release
     * reports a still-pending sub ad with code 208010.
     */
    boolean subAdShown = false;
    private ADReportBase controllerFactory;
    private ADBean.DataBean currentAd;
    // 延时加载主广告
    private Runnable mainAdTimeoutTask = () -> loadAd(1000, "208008");
    // 延时加载子广告
    private Runnable subAdTimeoutTask = () -> loadAd(1001, "208009");
    /**
     * Bound to the main looper, so loadAd and every view change it makes run on the UI thread.
     */
    private LBHandler handler = new LBHandler(Looper.getMainLooper(), TAG);

    public AdDispatcher(Context context, RelativeLayout container, ADReportBase controllerFactory) {
        this.context = context;
        this.container = container;
        this.controllerFactory = controllerFactory;
    }

    public void setListener(ADListener listener) {
        this.listener = listener;
    }

    public boolean showAD(ADBean.DataBean data) {
        return showAD(data, false);
    }

    /**
     * Returns true only when the main ad was scheduled, not when it was shown. For example, showt
     * 3 delays loading by 3 × 1000 = 3000 ms. After release the handler is null, so this returns
     * false.
     */
    public boolean showAD(ADBean.DataBean data, boolean mute) {
        currentAd = data;
        this.mute = mute;
        this.mainAdFailed = false;
        released = false;
        subAdShown = false;
        // Clears the list so controllers from an earlier ad are no longer tracked.
        if (controllers != null) {
            controllers.clear();
        }
        if (isAdValid(data) && handler != null) {
            handler.postDelayed(mainAdTimeoutTask, data.showt * 1000);
            return true;
        } else {
            SinkLog.w(TAG, "showAD has no valid ad");
            return false;
        }
    }

    public ADBean.DataBean getCurrentAd() {
        return currentAd;
    }

    /**
     * Returns false only when there is no factory or the factory returns no controller for this
     * ADInfo.
     */
    public boolean startController(ADInfo adInfo) {
        BaseADController controller = createController(adInfo);
        if (controller != null) {
            controller.show2();
            return true;
        }
        return false;
    }

    /**
     * Each controller fills the container and reports to this dispatcher, so all its events pass
     * through the ADListener methods below.
     */
    public BaseADController createController(ADInfo adInfo) {
        BaseADController controller = null;
        if (controllerFactory != null) {
            controller = controllerFactory.createController(adInfo);
        }
        if (controller != null) {
            controller.setBackgroundColor(Color.TRANSPARENT);
            controller.setEffectiveBean(adInfo);
            controller.setListener(this);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            container.addView(controller, layoutParams);
            controllers.add(controller);
        }
        return controller;
    }

    public static ADInfo createEffectiveBean(ADBean.DataBean dataBean) {
        return createEffectiveBean(dataBean, false);
    }

    /**
     * Builds the main-ad info (type 1000) and never returns null for non-null data. Flags map as
     * follows: postua 1, ise 1 and visfree 1 become true, and itc 1 or 2 enables itc. The jump
     * fields are copied only when ijp is 1. surl and curl are trimmed and left unset when empty.
     */
    public static ADInfo createEffectiveBean(ADBean.DataBean dataBean, boolean mute) {
        ADInfo adInfo = null;
        if (dataBean != null) {
            adInfo = new ADInfo();
            adInfo.ads = dataBean.ads;
            adInfo.postUa = dataBean.postua == 1;
            adInfo.itcEnabled = dataBean.itc == 1 || dataBean.itc == 2;
            adInfo.iseEnabled = dataBean.ise == 1;
            adInfo.adType = 1000;
            adInfo.cid = dataBean.cid;
            if (dataBean.subCreative != null) {
                adInfo.subCid = dataBean.subCreative.cid;
            }
            adInfo.vmill = dataBean.vmill;
            adInfo.md5 = dataBean.md5;
            adInfo.st = dataBean.st;
            adInfo.et = dataBean.et;
            if (TextUtils.isEmpty(dataBean.surl)) {
                SinkLog.i(TAG, "createEffectiveBean empty surl");
            } else {
                adInfo.surl = dataBean.surl.trim();
            }
            adInfo.txt = dataBean.txt;
            adInfo.tpos = dataBean.tpos;
            adInfo.purl = dataBean.purl;
            adInfo.tpurl = dataBean.tpurl;
            adInfo.tpurl2 = dataBean.tpurl2;
            adInfo.tcurl = dataBean.tcurl;
            adInfo.tpurlArr = dataBean.tpurlArr;
            adInfo.pt = dataBean.pt;
            adInfo.is = dataBean.is;
            if (dataBean.sd != null) {
                adInfo.sdEf = dataBean.sd.ef;
            }
            adInfo.lse = dataBean.lse;
            adInfo.fs = dataBean.fs;
            adInfo.mute = mute;
            adInfo.mediaType = dataBean.t;
            adInfo.tips = dataBean.tips;
            adInfo.tipsArr = dataBean.tipsArr;
            adInfo.spos = dataBean.spos;
            if (dataBean.ijp == 1) {
                adInfo.jts = dataBean.jts;
                adInfo.jinx = dataBean.jinx;
                adInfo.jtxt = dataBean.jtxt;
            }
            if (TextUtils.isEmpty(dataBean.curl)) {
                SinkLog.i(TAG, "createEffectiveBean empty curl");
            } else {
                adInfo.curl = dataBean.curl.trim();
            }
            adInfo.er = dataBean.er;
            adInfo.visFree = dataBean.visfree == 1;
            adInfo.fstart = dataBean.fstart;
            adInfo.fend = dataBean.fend;
            adInfo.finx = dataBean.finx;
            adInfo.furl = dataBean.furl;
            adInfo.vtips = dataBean.vtips;
        }
        return adInfo;
    }

    /**
     * Builds sub-ad info (type 1001) from subCreative. It returns null when there is no sub ad,
     * when its cid is -1, or when the required URL is missing. When t is 3 and lst is 1, curl is
     * required and surl is optional. Any other case requires surl; for example, t 2 with an empty
     * surl gives null. er, tcurl and tpurlArr come from the parent ad.
     */
    public static ADInfo createSubEffectiveBean(ADBean.DataBean dataBean, boolean mute) {
        ADInfo adInfo = null;
        if (dataBean != null && dataBean.subCreative != null && dataBean.subCreative.cid != -1) {
            ADBean.DataBean.SubCreativeBean item = dataBean.subCreative;
            adInfo = new ADInfo();
            adInfo.postUa = dataBean.postua == 1;
            adInfo.ads = dataBean.ads;
            adInfo.itcEnabled = dataBean.itc == 1 || dataBean.itc == 2;
            adInfo.iseEnabled = dataBean.ise == 1;
            adInfo.adType = 1001;
            adInfo.cid = dataBean.cid;
            adInfo.subCid = item.cid;
            adInfo.lpos = item.lpos;
            adInfo.vmill = item.vmill;
            adInfo.md5 = item.md5;
            adInfo.st = item.st;
            adInfo.et = item.et;
            adInfo.lqt = item.lqt;
            adInfo.er = dataBean.er;
            if (item.t == 3 && item.lst == 1) {
                if (TextUtils.isEmpty((item.curl))) {
                    SinkLog.i(TAG, "createSubEffectiveBean empty curl");
                    return null;
                }
                if (!TextUtils.isEmpty(item.surl)) {
                    adInfo.surl = item.surl.trim();
                }
                adInfo.curl = item.curl.trim();
            } else {
                if (TextUtils.isEmpty(item.surl)) {
                    SinkLog.i(TAG, "createSubEffectiveBean empty surl");
                    return null;
                }
                adInfo.surl = item.surl.trim();
            }
            adInfo.txt = item.txt;
            adInfo.tpos = item.tpos;
            adInfo.purl = item.purl;
            adInfo.tpurl = item.tpurl;
            adInfo.tpurl2 = item.tpurl2;
            adInfo.tcurl = dataBean.tcurl;
            adInfo.tpurlArr = dataBean.tpurlArr;
            adInfo.mute = mute;
            adInfo.mediaType = item.t;
            adInfo.lst = item.lst;
        }
        return adInfo;
    }

    /**
     * 生成用于上报的广告信息，不校验素材地址
     *
     * @param dataBean 广告数据
     * @param type     1000：主广告 1001：子广告
     * @return 广告信息，数据或类型无效时为null
     */
    private ADInfo createInvalidEffectiveBean(ADBean.DataBean dataBean, int type) {
        // Unlike the builders above, this one checks no URLs, enables itc only for itc 1, leaves
        // mute unset, and copies the sub ad's URLs untrimmed.
        ADInfo adInfo = null;
        if (dataBean == null) {
            SinkLog.w(TAG, "createInvalidEffectiveBean invalid input");
            return null;
        }
        switch (type) {
            case 1000:
                adInfo = new ADInfo();
                adInfo.postUa = dataBean.postua == 1;
                adInfo.er = dataBean.er;
                adInfo.ads = dataBean.ads;
                adInfo.itcEnabled = dataBean.itc == 1;
                adInfo.adType = 1000;
                adInfo.cid = dataBean.cid;
                if (dataBean.subCreative != null) {
                    adInfo.subCid = dataBean.subCreative.cid;
                }
                adInfo.vmill = dataBean.vmill;
                adInfo.md5 = dataBean.md5;
                adInfo.st = dataBean.st;
                adInfo.et = dataBean.et;
                adInfo.surl = dataBean.surl.trim();
                adInfo.txt = dataBean.txt;
                adInfo.tpos = dataBean.tpos;
                adInfo.purl = dataBean.purl;
                adInfo.tpurl = dataBean.tpurl;
                adInfo.tpurl2 = dataBean.tpurl2;
                adInfo.tcurl = dataBean.tcurl;
                adInfo.tpurlArr = dataBean.tpurlArr;
                adInfo.pt = dataBean.pt;
                adInfo.is = dataBean.is;
                if (dataBean.sd != null) {
                    adInfo.sdEf = dataBean.sd.ef;
                }
                adInfo.lse = dataBean.lse;
                adInfo.fs = dataBean.fs;
                adInfo.mediaType = dataBean.t;
                adInfo.spos = dataBean.spos;
                adInfo.tips = dataBean.tips;
                break;
            case 1001:
                ADBean.DataBean.SubCreativeBean item = dataBean.subCreative;
                if (item != null) {
                    adInfo = new ADInfo();
                    adInfo.postUa = dataBean.postua == 1;
                    adInfo.ads = dataBean.ads;
                    adInfo.er = dataBean.er;
                    adInfo.itcEnabled = dataBean.itc == 1;
                    adInfo.adType = 1001;
                    adInfo.cid = dataBean.cid;
                    adInfo.subCid = item.cid;
                    adInfo.lpos = item.lpos;
                    adInfo.vmill = item.vmill;
                    adInfo.md5 = item.md5;
                    adInfo.st = item.st;
                    adInfo.et = item.et;
                    adInfo.lqt = item.lqt;
                    if (item.t == 3 && item.lst == 1) {
                        adInfo.curl = item.curl;
                    } else {
                        adInfo.surl = item.surl;
                    }
                    adInfo.txt = item.txt;
                    adInfo.tpos = item.tpos;
                    adInfo.purl = item.purl;
                    adInfo.tpurl = item.tpurl;
                    adInfo.tpurl2 = item.tpurl2;
                    adInfo.tcurl = dataBean.tcurl;
                    adInfo.tpurlArr = dataBean.tpurlArr;
                    adInfo.mediaType = item.t;
                    adInfo.lst = item.lst;
                } else {
                    SinkLog.w(TAG, "createInvalidEffectiveBean has no sub ad");
                }
                break;
            default:
                SinkLog.w(TAG, "createInvalidEffectiveBean invalid ad type " + type);
                adInfo = null;
                break;
        }
        return adInfo;
    }

    /**
     * Forwards load events only until release.
     */
    @Override
    public void onADLoad(BaseADController controller) {
        SinkLog.i(TAG, "onADLoad " + controller);
        if (released) {
            SinkLog.w(TAG, "onADLoad,has released");
            return;
        }
        if (listener != null) {
            listener.onADLoad(controller);
        }
    }

    @Override
    public void onADStart(BaseADController controller) {
        if (released) {
            SinkLog.w(TAG, "onADStart,has released");
            return;
        }
        SinkLog.i(TAG, "onADStart " + controller);
        if (listener != null) {
            listener.onADStart(controller);
        }
        // Only the main ad's start can schedule the sub ad, and currentAd must still be set here.
        ADInfo adInfo = controller.getEffectiveBean();
        if (adInfo.adType == 1000) {
            ADBean.DataBean.SubCreativeBean item = currentAd.subCreative;
            boolean subAdIsValid = isSubAdValid(item);
            if (subAdIsValid) {
                // lt 2 counts the sub ad's delay from main-ad start; for example, showt 5 loads it
                // 5000 ms after the main ad starts. lt 1 is handled in onADEnd instead.
                if (item.lt == 2 && handler != null) {
                    handler.postDelayed(subAdTimeoutTask, item.showt * 1000);
                }
                // Marked pending for every valid sub ad, even one whose lt neither callback
                // schedules, so release reports it as unshown.
                subAdShown = true;
            } else {
                SinkLog.i(TAG, "onADStart showAD has no valid sub ad");
            }
        }
    }

    @Override
    public void onADPatch(BaseADController controller, int flag) {
        if (released) {
            SinkLog.w(TAG, "onADPatch,has released");
            return;
        }
        SinkLog.i(TAG, "onADPatch " + controller);
        if (listener != null) {
            listener.onADPatch(controller, flag);
        }
    }


    /**
     * Forwarded even after release, so that failures are still reported.
     */
    @Override
    public void onADError(BaseADController controller, String errorCode) {
        SinkLog.i(TAG, "onADError " + controller);
        if (listener != null) {
            listener.onADError(controller, errorCode);
        }
        ADInfo adInfo = controller.getEffectiveBean();
        if (adInfo.adType == 1000) {
            // Only a main-ad failure is recorded; a sub-ad error leaves scheduling unchanged.
            mainAdFailed = true;
        }
    }

    @Override
    public void onADEnd(BaseADController controller, int flag) {
        SinkLog.i(TAG, "onADEnd " + controller);
        ADInfo adInfo = controller.getEffectiveBean();
        if (listener != null) {
            listener.onADEnd(controller, flag);
        }
        // After a main-ad failure, release also reports a pending sub ad and cancels any posted
        // task.
        if (mainAdFailed) {
            release();
        } else {
            if (currentAd != null && handler != null && adInfo != null) {
                if (adInfo.adType == 1000) {
                    ADBean.DataBean.SubCreativeBean item = currentAd.subCreative;
                    boolean subAdIsValid = isSubAdValid(item);
                    // lt 1 counts the sub ad's delay from the end of the main ad.
                    if (subAdIsValid && item.lt == 1) {
                        handler.postDelayed(subAdTimeoutTask, item.showt * 1000);
                    }
                }
            }
            // Only detaches the view; the controller stays in the list until release, where
            // removeController then finds no parent.
            removeController(controller);
        }
    }

    /**
     * Requires ef 1 and a non-blank surl, and a video ad (t 2) must also have an md5. For example,
     * t 2 with an empty md5 fails, while t 1 needs no md5.
     */
    private static boolean isAdValid(ADBean.DataBean item) {
        return item != null
                && item.ef == 1
                && !TextUtils.isEmpty(item.surl)
                && !TextUtils.isEmpty(item.surl.trim())
                && (item.t != 2 || !TextUtils.isEmpty(item.md5));
    }

    private boolean isSubAdValid(ADBean.DataBean.SubCreativeBean item) {
        if (item == null) {
            SinkLog.i(TAG, "isSubADValid invalid sub ad data");
            return false;
        }
        if (item.ef != 1) {
            SinkLog.i(TAG, "isSubADValid unEffective");
            return false;
        }
        if (item.t == 2 && TextUtils.isEmpty(item.md5)) {
            SinkLog.i(TAG, "isSubADValid empty video md5");
            return false;
        }
        if (item.t == 3 && item.lst != 1) {
            SinkLog.i(TAG, "isSubADValid invalid lst value");
            return false;
        }
        // lt 0 and 3 are rejected. Other lt values pass, but only lt 1 and 2 lead to a scheduled
        // load.
        if (item.lt == 0 || item.lt == 3) {
            SinkLog.i(TAG, "isSubADValid invalid lt");
            return false;
        }
        return true;
    }


    /**
     * Type 1000 loads the main ad; any other type is treated as the sub ad. errorCode is what
     * listeners receive if loading fails.
     */
    private void loadAd(int type, String errorCode) {
        SinkLog.i(TAG, "loadAD type: " + type);
        if (currentAd == null) {
            return;
        }
        boolean success = false;
        ADInfo adInfo = null;
        switch (type) {
            case 1000:
                adInfo = createEffectiveBean(currentAd, mute);
                break;
            default:
                // Clears the pending flag before the attempt, so release does not report this sub
                // ad as unshown again.
                subAdShown = false;
                adInfo = createSubEffectiveBean(currentAd, mute);
                break;
        }
        if (adInfo != null) {
            adInfo.postUa = currentAd.postua == 1;
            success = startController(adInfo);
        } else {
            SinkLog.w(TAG, "loadAD ad bean invalid");
            // When building fails, an info without URL checks is built so the failure report still
            // names the ad. It may be null when there is no sub ad.
            adInfo = createInvalidEffectiveBean(currentAd, type);
            if (adInfo != null) {
                adInfo.postUa = currentAd.postua == 1;
            }
        }
        // Both a failed build and a missing controller end here. The outer listener then gets an
        // error followed by an end, as if the ad had played and failed.
        if (!success) {
            SinkLog.i(TAG, "loadAD failed: " + errorCode);
            EmptyADController controller = new EmptyADController(context);
            controller.setEffectiveBean(adInfo);
            if (listener != null) {
                listener.onADError(controller, errorCode);
                listener.onADEnd(controller, 0);
            }
        }
    }

    /**
     * The controller is released only while it still has a parent, so a detached controller is
     * neither released nor removed again.
     */
    private void removeController(BaseADController controller) {
        if (controller == null) {
            return;
        }
        if (controller.getParent() != null) {
            SinkLog.i(TAG, "releaseADController removeADController");
            controller.release();
            ViewGroup viewGroup = (ViewGroup) controller.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(controller);
            }
        } else {
            SinkLog.i(TAG, "releaseADController ignore, controller has no parent");
        }
    }

    /**
     * Runs once; later calls return early until showAD resets the flag.
     */
    public void release() {
        if (released) {
            SinkLog.i(TAG, "release ignore");
            return;
        }
        SinkLog.i(TAG, "release");
        // A sub ad that was scheduled but never loaded is reported through an EmptyADController
        // with code 208010.
        if (subAdShown) {
            subAdShown = false;
            if (currentAd != null && currentAd.subCreative != null) {
                SinkLog.i(TAG, "release need report sub ad unShown");
                ADInfo adInfo = createInvalidEffectiveBean(currentAd, 1001);
                EmptyADController controller = new EmptyADController(context);
                controller.setEffectiveBean(adInfo);
                if (listener != null) {
                    listener.onADError(controller, "208010");
                    listener.onADEnd(controller, 0);
                }
            }
        }
        released = true;
        if (controllers != null) {
            Iterator<BaseADController> iterator = controllers.iterator();
            // Removing through the iterator empties the list while walking it without a
            // ConcurrentModificationException.
            while (iterator.hasNext()) {
                BaseADController controller = iterator.next();
                removeController(controller);
                iterator.remove();
            }
            controllers = null;
        }
        if (handler != null) {
            // Cancels any pending main or sub load task. Nulling the handler makes later
            // scheduling paths skip through their null checks.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
