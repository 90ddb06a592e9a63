/*
 * Builds in code a vertical screen with a 1120 by 630 ad area, sized in Utils.getRelativeWidth
 * units, above a hidden row holding an exit and a continue button for remote-control focus.
 * Callers fill the ad area through getADContainer and show or hide the button row with
 * showBottomView and dismissBottomView. They wire clicks through the button getters and call
 * requestBtnFocus to start focus on the exit button. One focus listener, shared by both buttons,
 * swaps each button's background between a normal and a focused drawable.
 */
package com.hpplay.sdk.sink.business.ads.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

public class BackADView extends LinearLayout {
    private RelativeLayout mADContainer;
    private Button mContinueBtn;
    private Button mExitBtn;
    private Context mContext;
    private LinearLayout mBottomView;
    /**
     * Normal background: one Drawable instance set on both buttons in init and restored whenever a
     * button loses focus.
     */
    Drawable mNormalDrawable = null;
    /**
     * Focused background: stays null until the first focus change and is then built once and
     * reused for both buttons.
     */
    Drawable mFocusDrawable = null;

    /**
     * Any exception from init is only logged, which can leave later fields null. The null checks
     * in requestBtnFocus, showBottomView and dismissBottomView cover that case, but the getters
     * can still return null.
     */
    public BackADView(Context context) {
        super(context);
        mContext = context;
        try {
            init();
        } catch (Exception e) {
            SinkLog.w("BADView", e);
        }

    }

    private void init() {
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);

        mADContainer = new RelativeLayout(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(1120), Utils.getRelativeWidth(630));
        addView(mADContainer, layoutParams);

        LinearLayout bottomView = new LinearLayout(mContext);
        bottomView.setGravity(Gravity.CENTER);
        bottomView.setOrientation(HORIZONTAL);
        LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bottomParams.topMargin = Utils.getRelativeWidth(36);
        addView(bottomView, bottomParams);
        mBottomView = bottomView;

        mExitBtn = new Button(mContext);
        mExitBtn.setFocusable(true);
        mExitBtn.setFocusableInTouchMode(true);
        mExitBtn.setText(Resource.getString("exit"));
        mExitBtn.setId(Utils.generateViewId());
        mExitBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36));
        mExitBtn.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams exitParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(264), Utils.getRelativeWidth(94));
        bottomView.addView(mExitBtn, exitParams);

        mContinueBtn = new Button(mContext);
        mContinueBtn.setId(Utils.generateViewId());
        mContinueBtn.setFocusable(true);
        mContinueBtn.setFocusableInTouchMode(true);
        mContinueBtn.setText(Resource.getString("see_more"));
        mContinueBtn.setId(Utils.generateViewId());
        mContinueBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36));
        mContinueBtn.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams continueParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(264), Utils.getRelativeWidth(94));
        continueParams.leftMargin = Utils.getRelativeWidth(81);
        bottomView.addView(mContinueBtn, continueParams);

        // Both left and right point at the other button, so either arrow key toggles between exit
        // and continue, and sideways navigation never leaves the row.
        mExitBtn.setNextFocusRightId(mContinueBtn.getId());
        mExitBtn.setNextFocusLeftId(mContinueBtn.getId());
        mContinueBtn.setNextFocusRightId(mExitBtn.getId());
        mContinueBtn.setNextFocusLeftId(mExitBtn.getId());

        mExitBtn.setOnFocusChangeListener(mOnFocusChangeListener);
        mContinueBtn.setOnFocusChangeListener(mOnFocusChangeListener);

        // Created before the row is hidden so both buttons already carry the normal background
        // when the row is first shown, before either has taken focus.
        mNormalDrawable = com.hpplay.sdk.sink.util.DrawableUtils.getBgDrawable(Utils.getRelativeWidth(48), Color.parseColor("#2e3349"));
        Utils.setBackgroundDrawable(mExitBtn, mNormalDrawable);
        Utils.setBackgroundDrawable(mContinueBtn, mNormalDrawable);
        // The row starts GONE, so only the ad area takes space until showBottomView is called.
        mBottomView.setVisibility(View.GONE);


    }

    /**
     * Consumes no key: it returns false for every event, leaving all handling to the caller.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        return false;
    }

    public Button getExitBtn() {
        return mExitBtn;
    }

    public Button getContinueBtn() {
        return mContinueBtn;
    }

    /**
     * Exit takes the initial focus; from there either arrow key moves to continue.
     */
    public void requestBtnFocus() {
        if (mExitBtn != null)
            mExitBtn.requestFocus();
    }

    public void showBottomView() {
        if (mBottomView != null)
            mBottomView.setVisibility(VISIBLE);
    }

    public void dismissBottomView() {
        if (mBottomView != null)
            mBottomView.setVisibility(GONE);
    }


    /**
     * On the first call it builds the focused drawable and then reuses it. A true flag applies the
     * focused background to the view that gained focus, and false restores the shared normal one.
     */
    private OnFocusChangeListener mOnFocusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (mFocusDrawable == null) {


                mFocusDrawable = com.hpplay.sdk.sink.util.DrawableUtils.getBgDrawable(Utils.getRelativeWidth(48), Color.parseColor("#00bbff"), 2, 0xffffffff);

            }
            Utils.setBackgroundDrawable(view, b ? mFocusDrawable : mNormalDrawable);

        }
    };

    public RelativeLayout getADContainer() {
        return mADContainer;
    }
}
