/*
 * Draws a full-screen dimmed overlay with a centered white rounded card. The card holds a picture
 * loaded from imagePath, a fixed tip string from resources, and a countdown view. The whole layout
 * is built once, in the constructor. Of the ViewController methods, only setEntryType does
 * anything: it passes its value on as countdown progress. The others return null or false, or do
 * nothing, so this view never consumes a key event.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.widget.RoundImageView;
import com.hpplay.sdk.sink.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader2;

public class PreemptConnectDialog2 extends RelativeLayout implements ViewController {
    private final String logTag = "PT_PreemptConnectDialog";
    private Context context;
    private CountdownView countdownView;
    /**
     * Multiplier applied only to the card's corner radius and border width, not to the child
     * views.
     */
    private double scale = 1.2;

    public PreemptConnectDialog2(Context context, int entryType, String imagePath) {
        super(context);
        SinkLog.i(logTag, "PreemptConnectDialog " + entryType);
        this.context = context;
        // The imagePath string is passed on unchanged and used as the image source for the picture.
        setupLayout(imagePath);
    }

    public void setupLayout(String imagePath) {
        setBackgroundColor(Color.parseColor("#80000000"));
        LinearLayout container = new LinearLayout(context);
        // The radius is getRelativeWidth(40) times 1.2, truncated to an int, and the border width
        // (int)(2 * 1.2) truncates to 2.
        GradientDrawable bgDrawable = DrawableUtils.createDrawable((int) (Utils.getRelativeWidth(40) * scale), Color.parseColor("#ffffff"), (int) (2 * scale), Color.parseColor("#1a000000"));
        Utils.setBackgroundDrawable(container, bgDrawable);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER);
        // WRAP_CONTENT together with CENTER_IN_PARENT lets the card size itself to its children
        // and sit in the middle of the overlay.
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(container, containerParams);

        RoundImageView pic = new RoundImageView(context);
        // The radius 40 is passed as given, not through getRelativeWidth like the other sizes
        // here.
        pic.setRadius(40);
        LinearLayout.LayoutParams picParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(244), Utils.getRelativeWidth(281));
        picParams.gravity = Gravity.CENTER_HORIZONTAL;
        picParams.topMargin = Utils.getRelativeWidth(44);
        container.addView(pic, picParams);
        ImageLoader2.with(context).load(imagePath).into(pic);

        TextView title = new TextView(context);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER_HORIZONTAL;
        titleParams.topMargin = Utils.getRelativeWidth(14);
        titleParams.leftMargin = Utils.getRelativeWidth(40);
        titleParams.rightMargin = Utils.getRelativeWidth(40);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(40));
        title.setTextColor(Color.parseColor("#17181A"));
        title.setText(Resource.getString("preempt_pic_verify_tip"));
        container.addView(title, titleParams);

        // Kept in a field so that setEntryType can update it after the layout is built.
        countdownView = new CountdownView(context);
        LinearLayout.LayoutParams queueParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(100), Utils.getRelativeWidth(100));
        queueParams.gravity = Gravity.CENTER_HORIZONTAL;
        queueParams.topMargin = Utils.getRelativeWidth(40);
        queueParams.bottomMargin = Utils.getRelativeWidth(66);
        container.addView(countdownView, queueParams);
    }

    @Override
    public String getViewName() {
        return null;
    }

    @Override
    public void setCallback(InputPreemptBean bean) {

    }

    @Override
    public void setViewListener(ChooseListener listener) {

    }

    /**
     * Whatever the parameter's name, its value is used directly as the countdown progress.
     */
    @Override
    public void setEntryType(int entryType) {
        if (countdownView != null) {
            countdownView.setProgress(entryType);
        }
    }

    /**
     * Returning false leaves every key event unhandled by this view.
     */
    @Override
    public boolean onKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    public void release() {

    }
}
