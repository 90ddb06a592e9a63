/*
 * Renders one menu row: a 62-unit icon on the left, a white title taken from a MenuItem, and a
 * right-aligned arrow image that starts hidden. setItem fills in the icon and title, and
 * setArrowVisible shows or hides the arrow. disable stops that toggling for good, because nothing
 * sets enabled back to true.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.view.bean.MenuItem;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader2;

public class SetMenuView extends RelativeLayout {
    private ImageView icon;
    private TextView titleView;
    private ImageView arrowView;
    private MenuItem item;
    private boolean enabled = true;
    private Context context;

    /**
     * Children are built at once, so setItem and setArrowVisible can be called right after
     * construction.
     */
    public SetMenuView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams params = new LayoutParams(Utils.getRelativeWidth(62), Utils.getRelativeWidth(62));
        params.leftMargin = Utils.getRelativeWidth(23);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(icon, params);

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        // The base size of 33 first goes through Resource.adjustOffset and is then scaled to
        // screen width.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(Resource.adjustOffset(context, 33)));
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A left margin of 107 clears the icon, which takes 23 of margin plus 62 of width.
        params.leftMargin = Utils.getRelativeWidth(107);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(titleView, params);

        arrowView = new ImageView(context);
        params = new LayoutParams(Utils.getRelativeWidth(16), Utils.getRelativeWidth(29));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.rightMargin = Utils.getRelativeWidth(31);
        addView(arrowView, params);
        ImageLoader2.with(context)
                .load(Resource.getImagePath("set_arrow"))
                .into(arrowView);
        // Hidden until setArrowVisible(true) is called on an enabled row.
        arrowView.setVisibility(GONE);
    }

    /**
     * item must be non-null. The icon is loaded through ImageLoader2 from item.icon, the title is
     * set directly, and the item is kept for getItem.
     */
    public void setItem(MenuItem item) {
        this.item = item;
        ImageLoader2.with(context)
                .load(item.icon)
                .into(icon);

        titleView.setText(item.title);
    }


    /**
     * Afterwards setArrowVisible is ignored, so the arrow keeps whatever visibility it had at this
     * point.
     */
    public void disable() {
        this.enabled = false;
    }

    public MenuItem getItem() {
        return this.item;
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden arrow takes no layout space.
     */
    public void setArrowVisible(boolean isVisibleArrow) {
        if (enabled && arrowView != null) {
            if (isVisibleArrow) {
                arrowView.setVisibility(View.VISIBLE);
            } else {
                arrowView.setVisibility(View.GONE);
            }
        }
    }
}
