/*
 * Builds a picture-verification prompt: a translucent full-screen backdrop with a centred white
 * card holding a rounded image, a tip text and a countdown. Among the IPreemptViewControl methods
 * only updateCountdown does real work; focus, bean and listener calls are ignored, key events are
 * never consumed and getCode yields null.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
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
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

public class PreemptPicConnectDialog extends RelativeLayout implements IPreemptViewControl {
    private final String TAG = "PT_PreemptConnectDialog";
    private Context mContext;
    private CountdownView mCountTextView;
    /**
     * Multiplies the two size arguments of the card background: (int)(2 * 1.2) truncates to 2, so
     * the second stays 2 while the first grows by a fifth before truncating.
     */
    private double scale = 1.2;

    public PreemptPicConnectDialog(Context context, int netType, String code) {
        super(context);
        SinkLog.i(TAG, "PreemptConnectDialog " + netType);
        mContext = context;
        // The code string from the constructor is passed on as the image source loaded into the
        // rounded image.
        init(code);
    }


    /**
     * Children stack vertically in a wrap-content card centred in this layout: image (244×281
     * relative units, 44 above), tip text, then the countdown with 40 above and 66 below.
     */
    public void init(String imagePath) {
        LinearLayout mContent;

        setBackgroundColor(Color.parseColor("#80000000"));

        mContent = new LinearLayout(mContext);
        Utils.setBackgroundDrawable(mContent, DrawableUtils.getBgDrawable((int) (Utils.getRelativeWidth(40) * scale), Color.parseColor("#ffffff"), (int) (2 * scale), Color.parseColor("#1a000000")));
        mContent.setOrientation(LinearLayout.VERTICAL);
        mContent.setGravity(Gravity.CENTER);
        LayoutParams contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mContent, contentParams);
        RoundImageView imageView = new RoundImageView(mContext);
        imageView.setRadius(40);
        LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(244), Utils.getRelativeWidth(281));
        imageViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        imageViewLayoutParams.topMargin = Utils.getRelativeWidth(44);
        mContent.addView(imageView, imageViewLayoutParams);

        // Whatever ImageProxy resolves from the passed string fills the image; the card's size
        // does not depend on it, since the image has fixed dimensions.
        ImageProxy.with(mContext).load(imagePath).into(imageView);

        // 文本
        TextView textView = new TextView(mContext);
        LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        textViewLayoutParams.topMargin = Utils.getRelativeWidth(14);
        textViewLayoutParams.leftMargin = Utils.getRelativeWidth(40);
        textViewLayoutParams.rightMargin = Utils.getRelativeWidth(40);
        textView.setTextSize(0, Utils.getRelativeWidth(40));
        textView.setTextColor(Color.parseColor("#17181A"));
        textView.setText(Resource.getString("preempt_pic_verify_tip"));
        mContent.addView(textView, textViewLayoutParams);

        mCountTextView = new CountdownView(mContext);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(100), Utils.getRelativeWidth(100));
        progressParams.gravity = Gravity.CENTER_HORIZONTAL;
        progressParams.topMargin = Utils.getRelativeWidth(40);
        progressParams.bottomMargin = Utils.getRelativeWidth(66);
        mContent.addView(mCountTextView, progressParams);

    }

    @Override
    public void setPreemptBean(InputPreemptBean bean) {

    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        // Never consumes a key, so PreemptConnectView.handleKeyEvent reports false and the caller
        // keeps the event.
        return false;
    }

    @Override
    public void makeFocus() {

    }

    @Override
    public void updateCountdown(int progress) {
        // Forwards the value unchanged to the CountdownView; no range is enforced here.
        if (mCountTextView != null) {
            mCountTextView.setProgress(progress);
        }
    }

    @Override
    public String getCode() {
        return null;
    }

    @Override
    public void setOnChooseListener(PreemptConnectDialog.OnChooseListener onChooseListener) {

    }
}
