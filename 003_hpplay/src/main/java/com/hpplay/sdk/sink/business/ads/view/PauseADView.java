/*
 * Builds a centred vertical layout with a fixed-size content container above a hidden tip row made
 * of a text, a small icon and a second text. The icon image is loaded through ImageLoader2 from a
 * resource path. showTip and hideTip toggle the row, and getContainer hands out the container.
 */
package com.hpplay.sdk.sink.business.ads.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader2;

public class PauseADView extends LinearLayout {
    private Context context;
    private RelativeLayout container;
    private LinearLayout tipLayout;

    public PauseADView(Context context) {
        super(context);
        this.context = context;
        // Unlike BackADView, construction is not wrapped in a try, so an exception here reaches
        // the caller.
        initViews();
    }

    private void initViews() {
        TextView tv1;
        ImageView iv;
        TextView tv2;
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);
        container = new RelativeLayout(context);
        LayoutParams layoutParams = new LayoutParams(Utils.getRelativeWidth(1120), Utils.getRelativeWidth(630));
        addView(container, layoutParams);

        tipLayout = new LinearLayout(context);
        tipLayout.setGravity(Gravity.CENTER);
        tipLayout.setOrientation(LinearLayout.HORIZONTAL);
        // -2 is WRAP_CONTENT in both dimensions, so the row is as wide as its three children.
        LayoutParams linearLayoutParams = new LayoutParams(-2, -2);
        linearLayoutParams.topMargin = Utils.getRelativeWidth(36);
        addView(tipLayout, linearLayoutParams);

        tv1 = new TextView(context);
        // Unit 0 is pixels.
        tv1.setTextSize(0, Utils.getRelativeWidth(50));
        tv1.setTextColor(Color.WHITE);
        tv1.setText(Resource.getString("pause_ad_tip_1"));
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(-2, -2);
        tipLayout.addView(tv1, buttonLayoutParams);

        iv = new ImageView(context);
        // The icon is a 53 by 53 relative-width square with equal margins of 20 on both sides,
        // separating it from the two texts.
        buttonLayoutParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(53), Utils.getRelativeWidth(53));
        buttonLayoutParams.leftMargin = buttonLayoutParams.rightMargin = Utils.getRelativeWidth(20);
        tipLayout.addView(iv, buttonLayoutParams);
        ImageLoader2.with(context)
                .load(Resource.getImagePath("pause_back"))
                .into(iv);

        tv2 = new TextView(context);
        tv2.setTextSize(0, Utils.getRelativeWidth(50));
        tv2.setTextColor(Color.WHITE);
        tv2.setText(Resource.getString("pause_ad_tip_2"));
        buttonLayoutParams = new LinearLayout.LayoutParams(-2, -2);
        tipLayout.addView(tv2, buttonLayoutParams);
        // Hidden until showTip is called.
        tipLayout.setVisibility(GONE);
    }

    /**
     * Always returns false, so key events pass through unhandled.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        return false;
    }

    public void showTip() {
        if (tipLayout != null) {
            tipLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideTip() {
        if (tipLayout != null) {
            tipLayout.setVisibility(View.GONE);
        }
    }

    public RelativeLayout getContainer() {
        return container;
    }
}
