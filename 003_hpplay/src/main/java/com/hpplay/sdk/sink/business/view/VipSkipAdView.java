/*
 * Builds a small toast-style banner, a rounded light panel with an icon on the left and a line of
 * text to its right. It attaches the banner bottom-centered in a FrameLayout. The layout is built
 * once in the constructor, and the delayed hiding uses handler and hideRunnable inherited from
 * BaseToastView.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader2;

public class VipSkipAdView extends BaseToastView {
    private static final String TAG = "TIP_VipSkipAdView";

    public VipSkipAdView(Context context) {
        super(context);
        buildLayout(context);
    }

    /**
     * The icon gets a generated id so the text can be placed RIGHT_OF it, 31 units away. Both
     * children are centered vertically inside the 15-unit top and bottom padding.
     */
    public void buildLayout(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor("#E8D9AE"));
        drawable.setCornerRadius(Utils.getRelativeWidth(14));
        setBackgroundDrawable(drawable);
        setPadding(Utils.getRelativeWidth(75), Utils.getRelativeWidth(15), Utils.getRelativeWidth(75), Utils.getRelativeWidth(15));
        ImageView iv = new ImageView(context);
        iv.setId(Utils.generateViewId());
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(84), Utils.getRelativeWidth(72));
        p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        p.addRule(RelativeLayout.CENTER_VERTICAL);
        iv.setLayoutParams(p);
        ImageLoader2.with(context).load(Resource.getImage("vip_flag")).applyDefaults().into(iv);
        addView(iv);
        TextView tv = new TextView(context);
        tv.setText(Resource.getString("vip_skip_ad"));
        RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(34));
        p2.leftMargin = Utils.getRelativeWidth(31);
        p2.addRule(RelativeLayout.CENTER_VERTICAL);
        p2.addRule(RelativeLayout.RIGHT_OF, iv.getId());
        tv.setLayoutParams(p2);
        addView(tv);
    }


    /**
     * Calls dismiss() first, then posts hideRunnable with a 2000 ms delay when a handler exists,
     * so each attach schedules a hide two seconds later.
     */
    @Override
    public void attachTo(FrameLayout viewGroup) {
        dismiss();
        if (handler != null) {
            handler.postDelayed(hideRunnable, 2 * 1000);
        }
        // -2 is WRAP_CONTENT for both sizes. The banner sits 116 units above the bottom edge,
        // centered horizontally.
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(-2, -2);
        p.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        p.bottomMargin = Utils.getRelativeWidth(116);
        try {
            // A view can have only one parent, so it is removed from any current one before being
            // added. Any exception here is logged rather than thrown.
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                parent.removeView(this);
            }
            viewGroup.addView(this, p);
        } catch (Exception e) {
            SinkLog.i(TAG, "show," + e);
        }
        // Resets opacity to full, whether or not the add succeeded.
        setAlpha(1.0f);
    }
}
