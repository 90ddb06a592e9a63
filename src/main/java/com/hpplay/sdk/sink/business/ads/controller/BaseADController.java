/*
 * Base view for one ad: a RelativeLayout that holds the EffectiveBean describing the ad, the
 * dispatcher callback that hears its load, start, end and error events, and a TipsController built
 * from the same bean. Callers set the bean and the callback before showAD. Here showAD does
 * nothing and is overridden by controllers that actually display something, and release only logs
 * and is overridden to tear down. Subclasses supply the ad type and the skip rule, and may use the
 * two TextView factories for tips and for the ad label.
 */
package com.hpplay.sdk.sink.business.ads.controller;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.ads.IADDispatcherCallback;
import com.hpplay.sdk.sink.business.ads.bean.EffectiveBean;
import com.hpplay.sdk.sink.business.ads.bean.TipsBean;
import com.hpplay.sdk.sink.business.ads.cloud.ADConstants;
import com.hpplay.sdk.sink.business.ads.controller.video.TipsController;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Utils;

public abstract class BaseADController extends RelativeLayout {
    private final String TAG = "AD_BaseADController";
    protected final String SPLIT = "|";
    protected IADDispatcherCallback mADCallback;
    public EffectiveBean mEffectiveBean;
    protected final TipsController tipsController = new TipsController();
    /**
     * Repeat count for pause-position ads; it stays 0 unless setEffectiveBean sees a
     * pause-position bean with a positive pn, e.g. pn 3 gives 3.
     */
    public int mRepeatCount = 0;

    public BaseADController(Context context) {
        super(context);
    }

    public void setEffectiveBean(EffectiveBean effectiveBean) {
        mEffectiveBean = effectiveBean;
        // Tips are parsed from the bean here, so getTipsKey can answer for any later playback
        // time.
        tipsController.parseTipsArray(mEffectiveBean);
        SinkLog.i(TAG, "BaseADController,mEffectiveBean.adPosition:" + mEffectiveBean.adPosition);
        if (mEffectiveBean != null && mEffectiveBean.adPosition == ADConstants.AD_PLAYER_PAUSE
                && mEffectiveBean.pn > 0) {
            SinkLog.i(TAG, "VideoADController, effectiveBean.pn:" + mEffectiveBean.pn);
            mRepeatCount = mEffectiveBean.pn;
        }
    }

    public EffectiveBean getEffectiveBean() {
        return mEffectiveBean;
    }

    public void setADCallback(IADDispatcherCallback callback) {
        this.mADCallback = callback;
    }

    public void showAD() {
    }

    public abstract boolean canSkipAD();

    public abstract int getADType();

    /**
     * Builds a centered white-text label sized from the relative width, on a rounded background
     * drawable; createADFlag below differs only in using a flat background color.
     */
    protected TextView createBaseTipView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(30));
        textView.setTextColor(Color.WHITE);
        Utils.setBackgroundDrawable(textView, DrawableUtils.getBgDrawable(Utils.getRelativeWidth(8), Color.parseColor("#66000000")));
        return textView;
    }

    protected TextView createADFlag(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(30));
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(Color.parseColor("#66000000"));
        return textView;
    }

    public TipsBean.Keys getTipsKey(int currentDuration) {
        return tipsController.getTipsKey(currentDuration);
    }

    public void release() {
        SinkLog.i(TAG, "release");
    }
}
