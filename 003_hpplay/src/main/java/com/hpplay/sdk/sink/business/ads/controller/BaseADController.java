/*
 * Base Android RelativeLayout for ad views. It keeps the current ADInfo and feeds it to a
 * TipsController, whose parsed keys getADItem looks up by type. It also holds the listener that
 * subclasses notify, and it offers two factories for styled white text views. Subclasses supply
 * the ad type and the full-screen flag, and may override show2 and release.
 */
package com.hpplay.sdk.sink.business.ads.controller;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.ads.ADListener;
import com.hpplay.sdk.sink.business.ads.controller.video.TipsController;
import com.hpplay.sdk.sink.business.ads.data.ADInfo;
import com.hpplay.sdk.sink.business.ads.data.AdKeys;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Utils;

/**
 * 广告展示基类
 */
public abstract class BaseADController extends RelativeLayout {
    private final String tag = "AD_BaseADController";
    /**
     * Public and replaced as a whole by setEffectiveBean; subclasses read it to build their views.
     */
    public ADInfo effectiveBean;
    protected final TipsController adItemHolder;
    protected ADListener listener;


    protected final String separator = "|";

    public BaseADController(Context context) {
        super(context);
        adItemHolder = new TipsController();
    }

    public void setEffectiveBean(ADInfo vo) {
        effectiveBean = vo;
        // Tips are parsed again on every set, so getADItem reads the keys of the latest bean.
        adItemHolder.parseTipsArray(vo);
    }

    public ADInfo getEffectiveBean() {
        return effectiveBean;
    }

    public void setListener(ADListener l) {
        listener = l;
    }
    /**
     * Does nothing here; subclasses that display content override it.
     */
    public void show2() {
    }

    protected TextView createTextView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(30));
        textView.setTextColor(Color.WHITE);
        // Same style as createPlainTextView, except that the translucent black background gets
        // rounded corners of radius 8 relative units instead of a square fill.
        Utils.setBackgroundDrawable(textView,DrawableUtils.createCornerDrawable(Utils.getRelativeWidth(8), Color.parseColor("#66000000")));
        return textView;
    }

    protected TextView createPlainTextView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(30));
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(Color.parseColor("#66000000"));
        return textView;
    }
    //全屏广告
    public abstract boolean isFullScreen();

    public AdKeys getADItem(int type) {
        return adItemHolder.getTipsKey(type);
    }
    public abstract int getADType();

    public void release(){
        SinkLog.i(tag, "release");
    }

}
