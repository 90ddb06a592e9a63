/*
 * Runs the back (exit-confirm) ad. The constructor adds a hidden full-size BackADView with exit
 * and see-more buttons to the container. requestAD fetches candidates under position 3, and
 * onRequestAD keeps the first valid one. showAD later renders it through an AdDispatcher, whose
 * controllers call back into the report hooks here. Those hooks style the view, reveal the buttons
 * and forward load, start and end to the ADProcessorCallback. dismiss hides the view and releases
 * the dispatcher; release also drops the ADRequest.
 */
package com.hpplay.sdk.sink.business.ads.bridge;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.hpplay.sdk.sink.business.ads.view.BackADView;
import com.hpplay.sdk.sink.cloud.CloudDataReport;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.Utils;

import java.util.List;

/**
 * 返回广告: 加载、展示及释放
 */
public class BackADProcessor extends ProcessDataReport implements ADBackListener {
    private final String TAG = "ProcessBackAD";
    /**
     * Position 3, passed both to init for reporting and to the request builder.
     */
    private final int adTypeBack = 3;
    private AdDispatcher adShower;
    private Context context;
    private ADRequest adRequest;
    /**
     * First valid ad from the last request; while null, showAD does nothing.
     */
    private ADBean.DataBean adData;
    // 退出按钮、查看详情按钮
    private Button leftButton;
    private Button rightButton;
    private String bgColor;
    private RelativeLayout container;
    private OutParameters parameters;
    // 0 查看详情. 1 退出

    int closeType = -1;
    private boolean loadReported = false;//是否上报过加载数据,只上报一次
    BackADView view;
    //是否已经展示过
    private boolean shown = false;

    public BackADProcessor(Context context, RelativeLayout container) {
        super(context);
        this.context = context;
        this.container = container;
        // The view is attached hidden at construction; isShowing also requires it to still have a
        // parent.
        view = new BackADView(this.context);
        view.setClickable(true);
        this.container.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setVisibility(View.GONE);

        leftButton = view.getExitButton();
        rightButton = view.getSeeMoreButton();
        // clickListener and typeList are field initializers, which run before this constructor
        // body, so they are already set here even though they are declared lower in the class.
        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
    }

    public void requestAD(OutParameters outParameters) {
        // init must come before the request so that outParameters and the shared position are set
        // before any report callback arrives.
        super.init(outParameters, adTypeBack);
        this.parameters = outParameters;
        adRequest = new ADRequest(context);
        adRequest.setAdListener(this);
        ADRequestBean bean = CreateUtils.createAdRequestBean(outParameters, "3", adTypeBack);
        adRequest.requestAd(bean);
    }

    public void showAD() {
        if (adData != null) {
            SinkLog.i(TAG, "showAD");
            // Created on demand; dismiss releases and nulls it, so the next showAD builds a new
            // one.
            if (adShower == null) {
                adShower = new AdDispatcher(context, view.getContainer(), this);
                adShower.setListener(this);
            }
            // On a false result adData is cleared and the view dismissed, so this ad cannot be
            // shown again.
            boolean valid = adShower.showAD(adData, true);
            if (valid) {
                // The background starts fully transparent; reportSuccess then applies the ad's own
                // color or the fallback.
                view.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                view.setVisibility(View.VISIBLE);
            } else {
                SinkLog.i(TAG, "showAD failed, there has valid main ad");
                adData = null;
                dismiss();
            }
        }
    }

    public void dismiss() {
        // adData is not cleared here, so after dismiss (adShower now null) a back key press can
        // show the same ad again.
        view.hideButtons();
        view.setVisibility(View.GONE);
        if (adShower != null) {
            adShower.release();
            adShower = null;
        }
    }

    public boolean isShowing() {
        // Being visible is not enough; the view must also still be attached to a parent.
        return view != null && view.getParent() != null && view.getVisibility() == View.VISIBLE;
    }

    public void setCloseType(int closeType) {
        this.closeType = closeType;
    }

    public int getCloseType() {
        return closeType;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public boolean isShown() {
        return shown;
    }

    @Override
    public void onRequestAD(String from, String error, ADBean sourceBean) {
        SinkLog.i(TAG, "onRequestAD");
        boolean hasValidAD = false;
        // Candidates are filtered by the type list from createTypeListC, and only the first one
        // kept is used.
        List<ADBean.DataBean> list = adRequest.filterValidAds(sourceBean, typeList);
        if (list != null && list.size() > 0) {
            adData = list.get(0);
            // A non-empty brgb becomes the background color applied in reportSuccess.
            if (adData != null && !TextUtils.isEmpty(adData.brgb)) {
                SinkLog.i(TAG, "onRequestAD mADBean.brgb=" + adData.brgb);
                bgColor = adData.brgb;
            }
            hasValidAD = true;
        }
        SinkLog.i(TAG, "onRequestAD hasValidAD: " + hasValidAD);
        if (!hasValidAD) {
            // With no usable ad, a failed request is reported under position "3" and the callback
            // gets onADEnd with type -1.
            CloudDataReport.getInstance().onADRequest(parameters, "", "3", 0, 0, false, 1);
            if (listener != null) {
                listener.onADEnd(this, -1);
            }
        }
    }


    @Override
    public void reportLoad(BaseADController controller) {
        int type = controller.getADType();
        // Only the first main-type load is reported, however many controllers load during this
        // processor's life.
        if (!loadReported && type == 1000) {
            loadReported = true;
            super.reportLoad(controller);
        }
        // Image ads are cropped to fill the view; QR ads get equal margins of 22 scaled by
        // Utils.getRelativeWidth.
        if (controller instanceof PicADController) {
            ((PicADController) controller).setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else if (controller instanceof QRADController) {
            //四边边距22
            int margin = Utils.getRelativeWidth(22);
            ((QRADController) controller).setMargins(margin, margin, margin, margin);
        }
        if (listener != null) {
            listener.onADLoad(this, type);
        }
    }

    @Override
    public void reportSuccess(BaseADController controller) {
        super.reportSuccess(controller);
        if (view != null) {
            // Color.parseColor throws on a malformed string, so an invalid brgb falls back to the
            // default color; an empty brgb uses the default without parsing.
            if (TextUtils.isEmpty(bgColor)) {
                view.setBackgroundColor(Color.parseColor("#FF303030"));
            } else {
                try {
                    view.setBackgroundColor(Color.parseColor(bgColor));
                } catch (Exception e) {
                    SinkLog.w(TAG, "onRequestAD color value invalid " + e);
                    view.setBackgroundColor(Color.parseColor("#FF303030"));
                }
            }
            // The buttons appear and exit takes focus only for main-level ads.
            if (controller != null && controller.getEffectiveBean().adLevel == 1000) {
                view.requestExitFocus();
                view.showButtons();
            }
        } else {
            SinkLog.w(TAG, "onRequestAD mADView is null");
        }
        if (listener != null) {
            if (controller != null) {
                listener.onADStart(this, controller.getADType());
            }
        }
    }

    @Override
    public void onADEvent(BaseADController controller, int event) {

    }

    @Override
    public void reportEnd(BaseADController controller, int useTime) {
        // The view is dismissed before the callback, so it is already hidden when onADEnd runs.
        super.reportEnd(controller, useTime);
        dismiss();
        if (listener != null) {
            listener.onADEnd(this, controller.getADType());
        }
    }

    @Override
    public BaseADController createController(ADInfo bean) {
        BaseADController controller = null;
        // Creative type 1 maps to an image controller and 2 to video; 3 maps to a QR controller
        // only when htmlType is 1. Anything else returns null.
        switch (bean.creativeType) {
            case 1:
                controller = new PicADController(context);
                break;
            case 2:
                controller = new VideoADController(context);
                break;
            case 3:
                if (bean.htmlType == 1) {
                    controller = new QRADController(context);
                }
                break;
        }
        return controller;
    }

    private View.OnClickListener clickListener = new BackADClickListener(this);

    private List<Integer> typeList = CreateUtils.createTypeListC();

    public void release() {
        SinkLog.i(TAG, "release");
        dismiss();
        // The view is hidden but not removed from the container.
        if (adRequest != null) {
            adRequest.release();
            adRequest = null;
        }
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        boolean handled = true;
        int action = event.getAction();

        // Center acts only on ACTION_UP, clicking whichever button has focus; the DOWN event is
        // still consumed while the ad is showing.
        if (Utils.isCenterKey(event) && isShowing()) {
            if (action == KeyEvent.ACTION_UP) {
                if (leftButton.hasFocus()) {
                    leftButton.performClick();
                } else if (rightButton.hasFocus()) {
                    rightButton.performClick();
                }
            }
        } else {
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Back has three outcomes. With data loaded but no dispatcher, it shows the
                    // ad; with the ad visible, it closes it as exit (type 1); otherwise the base
                    // class answers false. In the first two cases both action phases are consumed,
                    // but only UP acts.
                    if (adData != null && adShower == null) {
                        if (action == KeyEvent.ACTION_UP) {
                            showAD();
                        }
                    } else if (isShowing()) {
                        if (action == KeyEvent.ACTION_UP) {
                            closeType = 1;
                            dismiss();
                        }
                    } else {
                        handled = super.handleKeyEvent(event);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // While the ad is showing, up and down are consumed with no action, so they
                    // never reach other handlers.
                    if (isShowing()) {
                        // 拦截上下事件.
                    } else {
                        handled = super.handleKeyEvent(event);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (isShowing()) {
                        if (action == KeyEvent.ACTION_UP) {
                            // Left and right both just toggle focus between the two buttons on UP,
                            // whichever direction was pressed.
                            if (leftButton.hasFocus()) {
                                rightButton.requestFocus();
                            } else {
                                leftButton.requestFocus();
                            }
                        }
                    } else {
                        handled = super.handleKeyEvent(event);
                    }
                    break;
                default:
                    handled = super.handleKeyEvent(event);
                    break;
            }
        }
        return handled;
    }
}
