/*
 * Draws one menu row: a fixed-size icon at the left, a title beside it and a right-hand arrow that
 * starts hidden. setMenuBean fills the icon and title, and select shows or hides the arrow unless
 * disableArrow was called first.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.view.bean.MenuBean;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

public class SetMenuView extends RelativeLayout {
    private Context mContext;
    private ImageView mIconView;
    private TextView mTitleView;
    private ImageView mArrowView;
    private MenuBean mMenuBean;
    private boolean enableArrow = true;

    public SetMenuView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    private void initView() {

        mIconView = new ImageView(mContext);
        mIconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams iconParams = new LayoutParams(Utils.getRelativeWidth(62), Utils.getRelativeWidth(62));
        // The title's left margin of 107 equals this 23, plus the 62-wide icon, plus a 22-unit
        // gap.
        iconParams.leftMargin = Utils.getRelativeWidth(23);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);

        addView(mIconView, iconParams);

        mTitleView = new TextView(mContext);
        mTitleView.setTextColor(Color.WHITE);
        // The size is given in raw pixels after relative scaling, so the system's font scale is
        // not applied on top.
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(Resource.getTextSize(mContext, 33)));
        mTitleView.setGravity(Gravity.CENTER_VERTICAL);

        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.leftMargin = Utils.getRelativeWidth(107);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);

        addView(mTitleView, titleParams);

        mArrowView = new ImageView(mContext);
        LayoutParams arrowParams = new LayoutParams(Utils.getRelativeWidth(16), Utils.getRelativeWidth(29));
        arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        arrowParams.rightMargin = Utils.getRelativeWidth(31);
        addView(mArrowView, arrowParams);
        ImageProxy.with(mContext).load(Resource.getImagePath("set_arrow")).into(mArrowView);
        // The arrow stays hidden until select(true) is called.
        mArrowView.setVisibility(GONE);
    }


    /**
     * The bean must not be null, because its icon and title are read directly.
     */
    public void setMenuBean(MenuBean menuBean) {
        mMenuBean = menuBean;
        ImageProxy.with(mContext).load(mMenuBean.icon).into(mIconView);
        mTitleView.setText(mMenuBean.title);
    }

    public MenuBean getMenuBean() {
        return mMenuBean;
    }

    /**
     * This only stops later select calls; an arrow that is already visible stays visible.
     */
    public void disableArrow() {
        enableArrow = false;
    }

    /**
     * With the arrow enabled, true shows it and false sets it to GONE, so it takes no space in the
     * layout.
     */
    public void select(boolean selected) {
        if (!enableArrow) {
            return;
        }
        if (mArrowView != null) {
            if (selected) {
                mArrowView.setVisibility(VISIBLE);
            } else {
                mArrowView.setVisibility(GONE);
            }
        }
    }
}
