/*
 * A framed submenu entry built in code. init creates a horizontal container holding a single-line
 * label and, for checked items other than type 104, a spacer and a check icon. setFocusBg then
 * repaints the background, text colour and icon as focus changes. init must run before setFocusBg
 * or changeText, because both use the label that init creates.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

public class SubMenuView extends FrameLayout {

    private TextView mTvMenuItem;
    private ImageView mImgCheck;

    private static final int COLOR_ITEM_TEXT = Color.parseColor("#FFFFFF");
    private static final int COLOR_ITEM_TEXT_CHECKED_BUT_LOST_FOCUS = Color.parseColor("#1A9CFF");
    private static final int COLOR_ITEM_BG_FOCUS = Color.parseColor("#1975FF");
    private static final int COLOR_ITEM_BG_LOST_FOCUS = Color.parseColor("#575D66");

    private String mShowStr = "";
    private String mValueStr = "";
    private int mMenuType = 0;
    private boolean mChecked;
    private boolean mIsClickInTouchScreen;

    public SubMenuView(Context context) {
        super(context);
        // Read once at construction. In setFocusBg it sends a focus gain down the unfocused
        // branch, after a click.
        mIsClickInTouchScreen = Feature.isClickInTouchScreen();
    }

    public void init(int menuType, String showStr, String valueStr, boolean checked) {
        mMenuType = menuType;
        mChecked = checked;
        mShowStr = showStr;
        mValueStr = valueStr;

        LinearLayout llItemContainer = new LinearLayout(getContext());
        llItemContainer.setOrientation(LinearLayout.HORIZONTAL);
        llItemContainer.setGravity(Gravity.CENTER);
        LayoutParams llParams;
        // Types 101 and 1 both get a width of 245 relative units, and every other type gets 320.
        // The height is 88 in all cases.
        if (menuType == 101) {
            llParams = new LayoutParams(Utils.getRelativeWidth(245), Utils.getRelativeWidth(88));
        } else if (menuType == 1) {
            llParams = new LayoutParams(Utils.getRelativeWidth(245), Utils.getRelativeWidth(88));
        } else {
            llParams = new LayoutParams(Utils.getRelativeWidth(320), Utils.getRelativeWidth(88));
        }
        addView(llItemContainer, llParams);

        mTvMenuItem = new TextView(getContext());
        mTvMenuItem.setText(showStr);
        // The value string is kept both as the label's tag and in mValueStr.
        mTvMenuItem.setTag(valueStr);
        mTvMenuItem.setPadding(Utils.getRelativeWidth(5), 0, Utils.getRelativeWidth(5), 0);
        mTvMenuItem.setSingleLine();
        mTvMenuItem.setTextColor(COLOR_ITEM_TEXT);
        mTvMenuItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(32));
        mTvMenuItem.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams lpText = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llItemContainer.addView(mTvMenuItem, lpText);
        // Unchecked items, and checked items of type 104, get no icon, so mImgCheck stays null.
        // setFocusBg checks for that before loading into it.
        if (checked) {
            if (menuType != 104) {
                mImgCheck = new ImageView(getContext());
                View checkDivier = new View(getContext());
                llItemContainer.addView(checkDivier, new LayoutParams(Utils.getRelativeWidth(6), LayoutParams.MATCH_PARENT));
                ImageProxy.with(getContext()).load(Resource.getImagePath("menu_checked_blue")).into(mImgCheck);
                LayoutParams params = new LayoutParams(Utils.getRelativeWidth(28),
                        Utils.getRelativeWidth(28));
                llItemContainer.addView(mImgCheck, params);
            }
        }
        // Every item starts with the unfocused grey background and white text, checked or not. The
        // checked blue text appears only after setFocusBg(false).
        Utils.setBackgroundDrawable(this, DrawableUtils.getBgDrawable(16,
                COLOR_ITEM_BG_LOST_FOCUS, 0, COLOR_ITEM_BG_LOST_FOCUS));
    }

    public void setFocusBg(boolean focus) {
        // With the touch-click feature on, setFocusBg(true) performs a click and then paints the
        // unfocused look, so the blue focus background is never shown. Otherwise false gives the
        // grey look, and true gives a blue background, white text and a white check icon.
        if (!focus || mIsClickInTouchScreen) {
            if (focus) {
                super.performClick();
            } else if (getMenuType() == 104) {
                // Type 104 labels scroll only while focused. Losing focus restores end ellipsis,
                // and clearing the selected state stops the marquee.
                mTvMenuItem.setEllipsize(TextUtils.TruncateAt.END);
                mTvMenuItem.setSelected(false);
            }
            Utils.setBackgroundDrawable(this, DrawableUtils.getBgDrawable(16,
                    COLOR_ITEM_BG_LOST_FOCUS, 0, COLOR_ITEM_BG_LOST_FOCUS));
            if (mChecked) {
                if (null != mImgCheck) {
                    ImageProxy.with(getContext()).load(Resource.getImagePath("menu_checked_blue")).into(mImgCheck);
                }
                // Unchecked items keep whatever text colour they last had here. Only the focused
                // branch resets it to white.
                mTvMenuItem.setTextColor(COLOR_ITEM_TEXT_CHECKED_BUT_LOST_FOCUS);
            }
        } else {
            Utils.setBackgroundDrawable(this, DrawableUtils.getBgDrawable(16,
                    COLOR_ITEM_BG_FOCUS, 0, COLOR_ITEM_BG_FOCUS));
            mTvMenuItem.setTextColor(COLOR_ITEM_TEXT);
            if (getMenuType() == 104) {
                // A TextView marquee runs only while the view is selected, so both calls are
                // needed for long type 104 text to scroll.
                mTvMenuItem.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                mTvMenuItem.setSelected(true);
            }
            if (null != mImgCheck) {
                ImageProxy.with(getContext()).load(Resource.getImagePath("menu_checked_white")).into(mImgCheck);
            }
        }
    }

    /**
     * Only the displayed text and the two stored strings change. The label's tag keeps the value
     * string given to init.
     */
    public void changeText(String showStr, String valueStr) {
        mShowStr = showStr;
        mValueStr = valueStr;
        mTvMenuItem.setText(showStr);
    }

    public String getShowStr() {
        return mShowStr;
    }

    public String getValueStr() {
        return mValueStr;
    }

    public int getMenuType() {
        return mMenuType;
    }

    public boolean isChecked() {
        return mChecked;
    }
}
