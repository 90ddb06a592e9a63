/*
 * Builds the pause-ad overlay: a vertical, centred column with a fixed-size RelativeLayout that
 * callers fill through getRootLayout, and below it a hidden tip row. The row holds a text, an icon
 * and a second text, and showTip and hideTip toggle it. Both texts come from Resource strings, and
 * the icon is loaded through ImageLoader from the path Resource gives for pause_back.
 */
package com.hpplay.sdk.sink.business.ads.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader;

public class PauseADView extends LinearLayout {
    private Context context;
    private RelativeLayout rootLayout;
    private LinearLayout tipLayout;

    public PauseADView(Context context) {
        super(context);
        this.context = context;
        // Nothing catches here, so an exception in initView propagates out of the constructor.
        initView();
    }

    private void initView() {
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);

        rootLayout = new RelativeLayout(context);
        // Same size as the back-ad root: 896*5/4 = 1120 by 504*5/4 = 630, then scaled.
        LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(SinkUtils.scale(896 * 5 / 4), SinkUtils.scale(504 * 5 / 4));
        addView(rootLayout, rootLayoutParams);

        //暂停广告提示的布局
        tipLayout = new LinearLayout(context);
        tipLayout.setGravity(Gravity.CENTER);
        tipLayout.setOrientation(HORIZONTAL);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.topMargin = SinkUtils.scale(36);
        addView(tipLayout, buttonLayoutParams);

        TextView textView1 = new TextView(context);
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scale(50));
        textView1.setTextColor(Color.WHITE);
        textView1.setText(Resource.getString("pause_ad_tip_1"));
        LinearLayout.LayoutParams textLayoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipLayout.addView(textView1, textLayoutParams1);

        ImageView image = new ImageView(context);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(SinkUtils.scale(53), SinkUtils.scale(53));
        // The equal left and right margins space the icon evenly between the two texts.
        imageParams.rightMargin = imageParams.leftMargin = SinkUtils.scale(20);
        tipLayout.addView(image, imageParams);
        // The image view is already in the row when the load starts, so the icon fills in place.
        ImageLoader.with(context)
                .load(Resource.getImagePath("pause_back"))
                .into(image);

        TextView textView2 = new TextView(context);
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scale(50));
        textView2.setTextColor(Color.WHITE);
        textView2.setText(Resource.getString("pause_ad_tip_2"));
        LinearLayout.LayoutParams textLayoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipLayout.addView(textView2, textLayoutParams2);
        // The tip is hidden until showTip is called.
        tipLayout.setVisibility(View.GONE);
    }

    /**
     * Returns false for every key, so this view never consumes input.
     */
    public boolean handleKeyEvent(KeyEvent keyEvent) {
        return false;
    }

    public void showTip() {
        // The null check keeps showTip and hideTip usable even if the layout was never built.
        if (tipLayout != null) {
            tipLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideTip() {
        if (tipLayout != null) {
            tipLayout.setVisibility(View.GONE);
        }
    }

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

}
