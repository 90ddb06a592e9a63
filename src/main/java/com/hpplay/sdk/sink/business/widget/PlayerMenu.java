/*
 * One selectable row of a player settings menu: a small indicator image followed by a text label
 * in a horizontal LinearLayout. A focus listener swaps the indicator and row backgrounds, scales
 * the row, and may click it or notify the listener set through setOnMenuFocusChangeListener.
 * select draws or clears a check image inside the indicator, while setText and getText read and
 * write the label.
 */
package com.hpplay.sdk.sink.business.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.controller.AbsMenuController;
import com.hpplay.sdk.sink.business.controller.PlayerSetController;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

public class PlayerMenu extends LinearLayout {
    private final String TAG = "PlayerMenu";
    private TextView mTextView;
    ImageView mImgView;
    private Context mContext;
    /**
     * Three rounded drawables are created once in init and swapped on focus changes, so no new
     * drawables are allocated during navigation.
     */
    GradientDrawable mImgFocusDrawable, mImgNormalDrawable, mFocusDrawable;
    PlayerSetController.onSubMenuFocusChangeListener mSubMenuFocusChangeListener;
    /**
     * Read once when the object is built; changing Feature later does not affect menus that
     * already exist.
     */
    boolean mIsClickInTouchScreen = Feature.isClickInTouchScreen();

    public PlayerMenu(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);

        // The indicator uses an 18-unit corner radius in both its normal and focused states; the
        // row's focus background uses a 6-unit radius in AbsMenuController.FOCUS_COLOR.
        mImgNormalDrawable = DrawableUtils.getBgDrawable(Utils.getRelativeWidth(18), Color.parseColor("#66ffffff"));
        mImgFocusDrawable = DrawableUtils.getBgDrawable(Utils.getRelativeWidth(18), Color.parseColor("#ffffff"));
        mFocusDrawable = DrawableUtils.getBgDrawable(Utils.getRelativeWidth(6), AbsMenuController.FOCUS_COLOR);

        mImgView = new ImageView(mContext);
        Utils.getRelativeWidth(6);
        Utils.setBackgroundDrawable(mImgView, mImgNormalDrawable);
        // The indicator is a 36-unit square, 20 units in from the row's left edge; the label
        // follows 30 units after it.
        LinearLayout.LayoutParams imgLp = new LayoutParams(Utils.getRelativeWidth(36), Utils.getRelativeWidth(36));
        imgLp.leftMargin = Utils.getRelativeWidth(20);
        addView(mImgView, imgLp);

        mTextView = new TextView(mContext);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                Utils.getRelativeWidth(Resource.getTextSize(mContext, 34)));
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = Utils.getRelativeWidth(30);
        addView(mTextView, lp);

        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    Utils.setBackgroundDrawable(mImgView, mImgFocusDrawable);
                    Utils.setBackgroundDrawable(view, mFocusDrawable);
                    // On touch-screen builds with no listener, gaining focus clicks the row right
                    // away, so a single tap both focuses and activates it.
                    if (mIsClickInTouchScreen && mSubMenuFocusChangeListener == null) {
                        view.performClick();
                    }
                    // The listener is told about the focus gain only when it is set. On touch
                    // screens this branch performs the click after notifying it.
                    if (mSubMenuFocusChangeListener != null) {
                        mSubMenuFocusChangeListener.onSubMenuFocusChange();
                        if (mIsClickInTouchScreen) {
                            view.performClick();
                        }
                    }
                } else {
                    // On focus loss the indicator goes back to its normal drawable and the row
                    // background is cleared completely.
                    Utils.setBackgroundDrawable(mImgView, mImgNormalDrawable);
                    view.setBackgroundColor(Color.TRANSPARENT);
                }

                // The 1.05 scale-up with overshoot is skipped when Feature.isHisense() is true, so
                // on those devices focus changes only the backgrounds.
                if (!Feature.isHisense()) {
                    view.animate().scaleX(hasFocus ? 1.05f : 1f)
                            .scaleY(hasFocus ? 1.05f : 1f)
                            .setInterpolator(new OvershootInterpolator()).start();
                }
            }
        });

        // The row must be focusable for the focus listener to fire, and clickable for performClick
        // to reach its click listener.
        setClickable(true);
        setFocusable(true);
    }

    public void setText(String s) {
        mTextView.setText(s);
    }

    public String getText() {
        return mTextView.getText().toString();
    }

    /**
     * The check image is loaded into the indicator's foreground; its background drawable, and with
     * it the focus state, stays as it is.
     */
    public void select(boolean select) {
        if (select) {
            ImageProxy.with(mContext).load(Resource.getImagePath("menu_select")).into(mImgView);
        } else {
            mImgView.setImageBitmap(null);
        }
    }

    /**
     * Setting a listener changes touch-screen behaviour: the click then follows the listener call
     * instead of coming first.
     */
    public void setOnMenuFocusChangeListener(PlayerSetController.onSubMenuFocusChangeListener listener) {
        this.mSubMenuFocusChangeListener = listener;
    }

}
