/*
 * Draws one sub-menu entry: a single-line title, optionally followed by a check icon, on a rounded
 * gray panel whose colors change with focus. bind creates the child views and must run before
 * setFocusState or updateText, which both use the title view it makes. Type 104 entries never show
 * the icon and scroll their title while focused.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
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
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader2;

public class SubMenuView extends FrameLayout {
    private static final int colorWhite = Color.parseColor("#FFFFFF");
    private static final int colorBlue = Color.parseColor("#1A9CFF");
    private static final int colorBrightBlue = Color.parseColor("#1975FF");
    private static final int colorGray = Color.parseColor("#575D66");
    private String title = "";
    private String value = "";
    /**
     * Menu type code. Types 1 and 101 give a 245-unit-wide entry and others 320, while 104 changes
     * the icon and marquee behavior.
     */
    private int menuType;
    private boolean showChecked;
    private TextView titleView;
    private ImageView checkIcon;
    /**
     * Read once; in touch-click mode setFocusState never draws the focused look.
     */
    private boolean clickInTouch = Feature.isClickInTouchScreen();

    public SubMenuView(@NonNull Context context) {
        super(context);
    }

    /**
     * Adds a new horizontal container each time it is called and stores title and value for the
     * getters. The value is also set as the title view's tag.
     */
    public void bind(int menuType, String title, String value, boolean showChecked) {
        this.menuType = menuType;
        this.showChecked = showChecked;
        this.title = title;
        this.value = value;
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams params;
        if (menuType == 101) {
            params = new LayoutParams(Utils.getRelativeWidth(245), Utils.getRelativeWidth(88));
        } else if (menuType == 1) {
            params = new LayoutParams(Utils.getRelativeWidth(245), Utils.getRelativeWidth(88));
        } else {
            params = new LayoutParams(Utils.getRelativeWidth(320), Utils.getRelativeWidth(88));
        }
        addView(container, params);
        titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTag(value);
        titleView.setPadding(Utils.getRelativeWidth(5), 0, Utils.getRelativeWidth(5), 0);
        titleView.setSingleLine();
        titleView.setTextColor(colorWhite);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(32));
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        container.addView(titleView, titleParams);
        if (showChecked && menuType != 104) {
            checkIcon = new ImageView(getContext());
            // A blank view 6 units wide spaces the icon away from the title.
            container.addView(new View(getContext()), new FrameLayout.LayoutParams(Utils.getRelativeWidth(6), FrameLayout.LayoutParams.MATCH_PARENT));
            ImageLoader2.with(getContext()).load(Resource.getImage("menu_checked_blue")).into(checkIcon);
            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(Utils.getRelativeWidth(28), Utils.getRelativeWidth(28));
            container.addView(checkIcon, params1);
        }
        Utils.setBackgroundDrawable(this, DrawableUtils.createDrawable(16, colorGray, 0, colorGray));
    }


    /**
     * With D-pad focus (selected and not touch-click), the entry turns bright blue with white text
     * and a white icon, and type 104 starts marquee scrolling. In touch-click mode, gaining focus
     * performs a click instead and then falls through to the normal look. Losing focus restores
     * end ellipsis for type 104. The normal look is the gray panel, plus blue text and a blue icon
     * for checked entries; unchecked entries keep white text.
     */
    public void setFocusState(boolean selected) {
        if (selected && !clickInTouch) {
            Utils.setBackgroundDrawable(this, DrawableUtils.createDrawable(16, colorBrightBlue, 0, colorBrightBlue));
            titleView.setTextColor(colorWhite);
            if (getMenuType() == 104) {
                titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                titleView.setSelected(true);
            }
            if (checkIcon != null) {
                ImageLoader2.with(getContext()).load(Resource.getImage("menu_checked_white")).into(checkIcon);
            }
        } else {
            if (selected) {
                performClick();
            } else {
                if (getMenuType() == 104) {
                    titleView.setEllipsize(TextUtils.TruncateAt.END);
                    titleView.setSelected(false);
                }
            }
            Utils.setBackgroundDrawable(this, DrawableUtils.createDrawable(16, colorGray, 0, colorGray));
            if (showChecked) {
                if (checkIcon != null) {
                    ImageLoader2.with(getContext()).load(Resource.getImage("menu_checked_blue")).into(checkIcon);
                }
                titleView.setTextColor(colorBlue);
            }
        }
    }

    /**
     * Changes the title and value returned by the getters and the text shown; bind must have run
     * first.
     */
    public void updateText(String title, String value) {
        this.title = title;
        this.value = value;
        titleView.setText(title);
    }


    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public int getMenuType() {
        return menuType;
    }

    public boolean isShowChecked() {
        return showChecked;
    }
}
