/*
 * Manages one pause-time ad overlay. The constructor adds a hidden, full-size PauseADView to the
 * given container. requestAD fetches ads through an ADRequest, and its callback onRequestAD keeps
 * the first valid item. showAD hands that item to a lazily created AdDispatcher, which calls back
 * into this object to build a controller per item and to report load, start and end; those
 * callbacks set the overlay background and notify the inherited listener. requestAD has to run
 * before showAD, because showAD does nothing until an item is stored; dismiss drops the
 * dispatcher, so the next showAD builds a fresh one.
 */
package com.hpplay.sdk.sink.business.ads.bridge;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.bean.ADRequestBean;
import com.hpplay.sdk.sink.business.ads.ADBackListener;
import com.hpplay.sdk.sink.business.ads.AdDispatcher;
import com.hpplay.sdk.sink.business.ads.cloud.ADRequest;
import com.hpplay.sdk.sink.business.ads.controller.BaseADController;
import com.hpplay.sdk.sink.business.ads.controller.QRADController;
import com.hpplay.sdk.sink.business.ads.controller.pic.PicADController;
import com.hpplay.sdk.sink.business.ads.controller.video.VideoADController;
import com.hpplay.sdk.sink.business.ads.data.ADInfo;
import com.hpplay.sdk.sink.business.ads.view.PauseADView;
import com.hpplay.sdk.sink.cloud.CloudDataReport;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.Utils;

import java.util.List;

/**
 * 暂停广告处理类
 */
public class PauseADProcessor extends ProcessDataReport implements ADBackListener {
    private final String TAG = "AD_ProcessPauseAD";
    /**
     * Handed to the base class in requestAD; the request bean itself is built with the separate
     * string "2" and count 3.
     */
    private final int adType = 2;
    private RelativeLayout container; // 广告容器
    private PauseADView pauseADView;
    private Context context2;
    private String bgColor;
    private ADRequest adRequest;
    private ADBean.DataBean adBean;
    private AdDispatcher adDispatcher;
    /**
     * Only set, never cleared, so super.reportLoad runs at most once over this processor's life,
     * for the first loaded controller of type 1000.
     */
    private boolean adLoaded = false;
    /**
     * Type filter passed to filterValidAds; only items matching it can become adBean.
     */
    private List<Integer> adTypes = CreateUtils.createTypeListB();
    private OutParameters outParameters2;

    public PauseADProcessor(Context context, RelativeLayout container) {
        super(context);
        context2 = context;
        this.container = container;

        // The view is added once and afterwards only toggled between GONE and VISIBLE, so
        // isShowing's parent check holds unless something else detaches it.
        pauseADView = new PauseADView(context);
        pauseADView.setClickable(true);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(pauseADView, params);
        pauseADView.setVisibility(View.GONE);
    }

    /**
     * @description 请求广告
     */
    public void requestAD(OutParameters outParameters) {
        super.init(outParameters, adType);
        this.outParameters2 = outParameters;

        // Each call builds a new ADRequest with this object as listener, so the result arrives in
        // onRequestAD and release() later releases this latest request.
        adRequest = new ADRequest(context2);
        adRequest.setAdListener(this);
        ADRequestBean requestBean = CreateUtils.createAdRequestBean(outParameters, "2", 3);
        adRequest.requestAd(requestBean);
    }

    /**
     * @description 展示广告
     */
    public void showAD() {
        if (adBean != null) {
            SinkLog.i(TAG, "showAD");
            // Created on first show and reused until dismiss nulls it; this object is both the
            // controller factory and the event listener.
            if (adDispatcher == null) {
                adDispatcher = new AdDispatcher(context2, pauseADView.getContainer(), this);
                adDispatcher.setListener(this);
            }
            // On success the overlay starts fully transparent ("#00FFFFFF" has alpha 00) and gets
            // its real colour in reportSuccess; on refusal everything is torn down through
            // dismiss.
            if (adDispatcher.showAD(adBean, true)) {
                pauseADView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                pauseADView.setVisibility(View.VISIBLE);
            } else {
                SinkLog.i(TAG, "showAD failed, there has valid main ad");
                dismiss();
            }
        }
    }

    /**
     * @description 取消广告
     */
    public void dismiss() {
        // Can be called repeatedly: hiding is idempotent and the null check makes the dispatcher
        // release happen once per created dispatcher.
        pauseADView.hideTip();
        pauseADView.setVisibility(View.GONE);
        if (adDispatcher != null) {
            adDispatcher.release();
            adDispatcher = null;
        }
    }

    /**
     * @description 广告是否在显示
     */
    public boolean isShowing() {
        // True only while the view is still attached and visible; a GONE or INVISIBLE view counts
        // as not showing.
        return pauseADView != null && pauseADView.getParent() != null && pauseADView.getVisibility() == View.VISIBLE;
    }

    /**
     * @description 广告请求结果回调
     */
    @Override
    public void onRequestAD(String requestId, String sourceId, ADBean adBean) {
        SinkLog.i(TAG, "onRequestAD");

        boolean hasValidAD = false;
        // Only the first filtered item is kept. bgColor is replaced only when that item has a
        // non-empty brgb, otherwise the colour from an earlier request stays.
        List<ADBean.DataBean> adList = adRequest.filterValidAds(adBean, adTypes);
        if (adList != null && adList.size() > 0) {
            hasValidAD = true;
            this.adBean = adList.get(0);
            if (this.adBean != null && !TextUtils.isEmpty(this.adBean.brgb)) {
                SinkLog.i(TAG, "onRequestAD mADBean.brgb=" + this.adBean.brgb);
                bgColor = this.adBean.brgb;
            }
        }

        SinkLog.i(TAG, "onRequestAD hasValidAD: " + hasValidAD);
        // On no valid ad the failed request is reported and the listener gets code -1; any item
        // stored by an earlier request is left in adBean.
        if (!hasValidAD) {
            CloudDataReport.getInstance().onADRequest(outParameters2, "", "2", 0, 0, false, 1);
            if (listener != null) {
                listener.onADEnd(this, -1); // 无广告
            }
        }
    }

    /**
     * @description 广告加载成功
     */
    @Override
    public void reportLoad(BaseADController controller) {
        int type = controller.getADType();
        // 添加load日志
        if (!adLoaded && type == 1000) {
            adLoaded = true;
            super.reportLoad(controller);
        }
        if (controller instanceof PicADController) {
            ((PicADController) controller).setScaleType(ImageView.ScaleType.CENTER_CROP);

        } else if (controller instanceof QRADController) {
            // Margin in pixels derived from a relative width of 22, applied on all four sides of
            // the QR view.
            int px32 = Utils.getRelativeWidth(22);
            // 设置二维码的边距
            ((QRADController) controller).setMargins(px32, px32, px32, px32);
        }
        if (listener != null) {
            listener.onADLoad(this, type);
        }
    }

    /**
     * @description 广告开始播放
     */
    @Override
    public void reportSuccess(BaseADController controller) {
        super.reportSuccess(controller);
        if (pauseADView != null) {
            // Falls back to opaque "#FF303030" when brgb was empty or Color.parseColor throws on
            // it, e.g. "#FF000000" is used as given while "abc" hits the catch.
            if (TextUtils.isEmpty(bgColor)) {
                pauseADView.setBackgroundColor(Color.parseColor("#FF303030"));
            } else {
                try {
                    pauseADView.setBackgroundColor(Color.parseColor(bgColor));
                } catch (Exception e) {
                    SinkLog.w(TAG, "onRequestAD color value invalid " + e);
                    pauseADView.setBackgroundColor(Color.parseColor("#FF303030"));
                }
            }
            // The tip appears only when the controller's effective bean has t equal to 1000; the
            // null check runs first, so getEffectiveBean is never called on null.
            if (controller != null && controller.getEffectiveBean().t == 1000) {
                pauseADView.showTip();
            }
        } else {
            SinkLog.w(TAG, "onADStart mADView is null");
        }
        if (listener != null && controller != null) {
            listener.onADStart(this, controller.getADType());
        }
    }

    /**
     * @description 广告播完
     */
    @Override
    public void onADPatch(BaseADController controller, int code) { }

    /**
     * @description 广告播放结束
     */
    @Override
    public void reportEnd(BaseADController controller, int code) {
        // The overlay is hidden before the listener hears the end, so the listener sees
        // isShowing() as false.
        super.reportEnd(controller, code);
        dismiss();
        if (listener != null) {
            listener.onADEnd(this, controller.getADType());
        }
    }

    /**
     * @description 我们传到AdDispatcher中的参数是this，所以会在AdDispatcher中进行回调调用到 PauseADProcessor
     * controller本质是什么控制器是由接口返回的资源数据中的 u 字段决定的
     */
    @Override
    public BaseADController createController(ADInfo adInfo) {
        // Returns null when u matches no case, or when u is 3 and v is not 1.
        BaseADController controller = null;
        switch (adInfo.u) {
            case 1: // 图片
                controller = new PicADController(context2);
                break;
            case 2: // 视频
                controller = new VideoADController(context2);
                break;
            case 3:
                if (adInfo.v == 1) { // 二维码
                    controller = new QRADController(context2);
                }
                break;
            default:
                break;
        }
        return controller;
    }

    public void release() {
        // Hides and drops the dispatcher, then releases the request; the view itself stays in the
        // container.
        dismiss();
        if (adRequest != null) {
            adRequest.release();
            adRequest = null;
        }
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        // While showing, Back is consumed on both down and up, but only the up dismisses, so the
        // down never reaches super; other keys fall through unchanged.
        if (isShowing()) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        dismiss();
                    }
                    return true;
            }
        }
        return super.handleKeyEvent(event);
    }
}
