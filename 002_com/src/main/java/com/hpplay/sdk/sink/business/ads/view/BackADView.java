/*
 * Builds a vertical layout with a fixed-size ad area on top and a row of two focusable buttons
 * below, kept hidden until showBottomView. Callers get the ad container and both buttons through
 * getters to add content and click handling. Left and right move focus between the two buttons in
 * both directions. A shared focus listener swaps each button's rounded background between a normal
 * drawable and a focused one created on first use.
 */
package com.hpplay.sdk.sink.business.ads.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

public class BackADView extends LinearLayout {
    private RelativeLayout mADContainer;
    private Button mExitBtn;
    private Button mContinueBtn;
    /**
     * Both drawables are shared by the two buttons instead of being built once per button.
     */
    Drawable mNormalDrawable = null;
    Drawable mFocusDrawable = null;
    private Context mContext;
    private LinearLayout mBottomView;

    public BackADView(Context context) {
        super(context);
        this.mContext = context;
        // Any exception in init is logged and swallowed, so construction does not fail but fields
        // may stay null; this is why the public methods check for null.
        try {
            init();
        } catch (Exception e) {
            SinkLog.w("BADView", e);
        }
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);
        mADContainer = new RelativeLayout(mContext);
        // Width and height both go through Utils.getRelativeWidth, from base values 1120 and 630.
        LayoutParams layoutParams = new LayoutParams(Utils.getRelativeWidth(1120), Utils.getRelativeWidth(630));
        addView(mADContainer, layoutParams);
        LinearLayout bottomView = new LinearLayout(mContext);
        bottomView.setGravity(Gravity.CENTER);
        bottomView.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams bottomLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bottomLayoutParams.topMargin = Utils.getRelativeWidth(36);
        addView(bottomView, bottomLayoutParams);//底部按钮区
        mBottomView = bottomView;
        mExitBtn = new Button(mContext);
        mExitBtn.setFocusable(true);
        mExitBtn.setFocusableInTouchMode(true);
        mExitBtn.setText(Resource.getString("exit"));//退出
        // Each button needs a generated id so the setNextFocus calls below can refer to it.
        mExitBtn.setId(Utils.generateViewId());
        mExitBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36));
        mExitBtn.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(264), Utils.getRelativeWidth(94));
        bottomView.addView(mExitBtn, btnParams);
        mContinueBtn = new Button(mContext);
        mContinueBtn.setId(Utils.generateViewId());
        mContinueBtn.setFocusable(true);
        mContinueBtn.setFocusableInTouchMode(true);
        mContinueBtn.setText(Resource.getString("see_more"));//查看更多
        mContinueBtn.setId(Utils.generateViewId());
        mContinueBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36));
        mContinueBtn.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams btnParams2 = new LinearLayout.LayoutParams(Utils.getRelativeWidth(264), Utils.getRelativeWidth(94));
        btnParams2.leftMargin = Utils.getRelativeWidth(81);
        bottomView.addView(mContinueBtn, btnParams2);

        // Left and right on each button both point to the other, so focus wraps: pressing right on
        // the see-more button returns to exit.
        mExitBtn.setNextFocusRightId(mContinueBtn.getId());
        mExitBtn.setNextFocusLeftId(mContinueBtn.getId());
        mContinueBtn.setNextFocusRightId(mExitBtn.getId());
        mContinueBtn.setNextFocusLeftId(mExitBtn.getId());
        mExitBtn.setOnFocusChangeListener(mOnFocusChangeListener);
        mContinueBtn.setOnFocusChangeListener(mOnFocusChangeListener);

        // Only the normal background is built here; the focused one is deferred to the focus
        // listener.
        int radius = Utils.getRelativeWidth(48);
        int colorBg = Color.parseColor("#2e3349");
        mNormalDrawable = DrawableUtils.getBgDrawable(radius, colorBg);
        Utils.setBackgroundDrawable(mExitBtn, mNormalDrawable);
        Utils.setBackgroundDrawable(mContinueBtn, mNormalDrawable);
        // The button row starts GONE and is toggled only by showBottomView and dismissBottomView.
        mBottomView.setVisibility(GONE);
    }

    private OnFocusChangeListener mOnFocusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            SinkLog.i("BADView", "onFocusChange:" + hasFocus);
            if (hasFocus) {
                // The focused drawable is created on the first focus gain and reused afterwards by
                // both buttons.
                if (mFocusDrawable == null) {
                    int radius = Utils.getRelativeWidth(48);
                    GradientDrawable gd = new GradientDrawable();
                    gd.setColor(Color.parseColor("#c5c5c5"));
                    gd.setCornerRadius(radius);
                    mFocusDrawable = gd;
                }
                Utils.setBackgroundDrawable(v, mFocusDrawable);
            } else {
                Utils.setBackgroundDrawable(v, mNormalDrawable);
            }
        }
    };

    public Button getExitBtn() {
        return mExitBtn;
    }

    public Button getContinueBtn() {
        return mContinueBtn;
    }

    /**
     * Focus always starts on the exit button.
     */
    public void requestBtnFocus() {
        if (mExitBtn != null) {
            mExitBtn.requestFocus();
        }
    }

    public void showBottomView() {
        if (mBottomView != null) {
            mBottomView.setVisibility(VISIBLE);
        }
    }

    public void dismissBottomView() {
        if (mBottomView != null) {
            mBottomView.setVisibility(GONE);
        }
    }

    public RelativeLayout getADContainer() {
        return mADContainer;
    }

    /**
     * Always returns false, so no key is consumed here and the caller handles every key.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        return false;
    }

}
