/*
 * Builds a clickable menu hint, an icon followed by a label, and toggles whether it is shown.
 * createMenuView must run first, because it creates and keeps the row that getMenuView and
 * dismissMenuView act on. Until then those two change nothing, and getMenuView returns null. A
 * click asks UILife for the current PlayController and tells it to show its menu.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

public class MenuManager {
    private LinearLayout mMenuView;
    private TextView mMenuTxt;

    public View createMenuView(Context context) {
        mMenuView = new LinearLayout(context);
        mMenuView.setOrientation(LinearLayout.HORIZONTAL);
        mMenuView.setGravity(Gravity.CENTER);
        // All sizes pass through Utils.getRelativeWidth, so padding, icon and text scale with the
        // screen; the bottom padding is zero.
        mMenuView.setPadding(Utils.getRelativeWidth(10), Utils.getRelativeWidth(10), Utils.getRelativeWidth(20), 0);
        ImageView menuIcon = new ImageView(context);
        menuIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        //设置菜单图标
        ImageProxy.with(context).load(Resource.getImagePath("player_menu")).into(menuIcon);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(50), Utils.getRelativeWidth(50));
        mMenuView.addView(menuIcon, layoutParams);
        mMenuTxt = new TextView(context);
        mMenuTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(42));
        mMenuTxt.setTextColor(Color.WHITE);
        //设置菜单文字
        mMenuTxt.setText(Resource.getString("player_menu_txt"));
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = Utils.getRelativeWidth(15);
        mMenuView.addView(mMenuTxt, layoutParams);

        mMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The controller is looked up when the click happens, not at creation, and the
                // click does nothing while none is set.
                PlayController playController = UILife.getInstance().getPlayController();
                if (playController != null) {
                    playController.showMenu();
                }
            }
        });


        return mMenuView;
    }

    public View getMenuView() {
        if (mMenuView != null) {
            mMenuView.setVisibility(View.VISIBLE);
        }
        return mMenuView;
    }

    public void dismissMenuView() {
        if (mMenuView != null) {
            // INVISIBLE rather than GONE, so the row keeps its space in the layout; getMenuView
            // makes it visible again.
            mMenuView.setVisibility(View.INVISIBLE);
        }
    }
}
