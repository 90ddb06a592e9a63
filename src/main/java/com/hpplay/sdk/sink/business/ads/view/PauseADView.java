/*
 * Builds a vertical view with the same 1120 by 630 ad area used by BackADView, above a hidden,
 * centered line of hint text. That line holds a first tip string, a 53-unit square image from the
 * pause_back resource, and a second tip string. Callers place the ad in getADContainer and toggle
 * the hint line with showBottomView and dismissBottomView; the view has no buttons or focus
 * handling.
 */
package com.hpplay.sdk.sink.business.ads.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

public class PauseADView extends LinearLayout {
    private RelativeLayout mADContainer;
    private Context mContext;
    private LinearLayout mBottomView;

    /**
     * Unlike BackADView, init is not wrapped in a try, so any exception it throws propagates out
     * of the constructor.
     */
    public PauseADView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);

        mADContainer = new RelativeLayout(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(1120), Utils.getRelativeWidth(630));
        addView(mADContainer, layoutParams);

        // The hint row is a plain horizontal LinearLayout, 36 units below the ad area, and sizes
        // itself to its three children.
        LinearLayout bottomView = new LinearLayout(mContext);
        bottomView.setGravity(Gravity.CENTER);
        bottomView.setOrientation(HORIZONTAL);
        LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bottomParams.topMargin = Utils.getRelativeWidth(36);
        addView(bottomView, bottomParams);
        mBottomView = bottomView;

        TextView tips1 = new TextView(mContext);
        tips1.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(50));
        tips1.setTextColor(Color.WHITE);
        tips1.setText(Resource.getString("pause_ad_tip_1"));
        LinearLayout.LayoutParams tips1Params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        bottomView.addView(tips1, tips1Params);

        ImageView forwardImg = new ImageView(mContext);
        // The image is a 53 by 53 unit square with 20 units on each side, separating the two tip
        // texts.
        LinearLayout.LayoutParams forwardParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(53), Utils.getRelativeWidth(53));
        forwardParams.leftMargin = Utils.getRelativeWidth(20);
        forwardParams.rightMargin = Utils.getRelativeWidth(20);
        bottomView.addView(forwardImg, forwardParams);
        // The image is loaded through ImageProxy from a file path given by Resource.getImagePath
        // rather than from an Android drawable id, and only after the ImageView is already in the
        // row.
        ImageProxy.with(mContext).load(Resource.getImagePath("pause_back")).into(forwardImg);

        TextView tips2 = new TextView(mContext);
        tips2.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(50));
        tips2.setTextColor(Color.WHITE);
        tips2.setText(Resource.getString("pause_ad_tip_2"));
        LinearLayout.LayoutParams tips2Params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        bottomView.addView(tips2, tips2Params);
        // Hidden at start, so only the ad area shows until showBottomView is called.
        mBottomView.setVisibility(View.GONE);

    }

    /**
     * Consumes no key: it returns false for every event, leaving all handling to the caller.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        return false;
    }

    public void showBottomView() {
        if (mBottomView != null)
            mBottomView.setVisibility(VISIBLE);
    }

    public void dismissBottomView() {
        if (mBottomView != null)
            mBottomView.setVisibility(GONE);
    }


    public RelativeLayout getADContainer() {
        return mADContainer;
    }

}
