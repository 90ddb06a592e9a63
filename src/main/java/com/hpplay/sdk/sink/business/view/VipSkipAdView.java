/*
 * Builds and shows a small toast with a rounded, filled background, an image on the left and a
 * text label to its right, all sized through Utils.getRelativeWidth. delayShow waits 500 ms and
 * then calls show. show calls dismiss, schedules the inherited mRunnable 2000 ms later, and moves
 * this view into the given FrameLayout, centred at the bottom.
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
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

public class VipSkipAdView extends BaseToastView {
    private static final String TAG = "TIP_VipSkipAdView";

    public VipSkipAdView(Context context) {
        super(context);
        initVipSkipAdToast(context);
    }

    public void initVipSkipAdToast(Context context) {
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setColor(Color.parseColor("#E8D9AE"));
        bgDrawable.setCornerRadius(Utils.getRelativeWidth(14));
        setBackgroundDrawable(bgDrawable);
        setPadding(Utils.getRelativeWidth(75), Utils.getRelativeWidth(15), Utils.getRelativeWidth(75), Utils.getRelativeWidth(15));

        ImageView mErPic = new ImageView(context);
        // A generated id is needed so the label's RIGHT_OF rule below can refer to this image.
        mErPic.setId(Utils.generateViewId());
        RelativeLayout.LayoutParams qrParams = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(84), Utils.getRelativeWidth(72));
        qrParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        qrParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mErPic.setLayoutParams(qrParams);
        ImageProxy.with(context).load(Resource.getImagePath("vip_flag")).noFade().into(mErPic);
        addView(mErPic);

        TextView tipText = new TextView(context);
        tipText.setText(Resource.getString("vip_skip_ad"));
        RelativeLayout.LayoutParams tipTextLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tipText.setTextColor(Color.BLACK);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(34));
        tipTextLayoutParams.leftMargin = Utils.getRelativeWidth(31);
        tipTextLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        tipTextLayoutParams.addRule(RelativeLayout.RIGHT_OF, mErPic.getId());
        tipText.setLayoutParams(tipTextLayoutParams);
        addView(tipText);
    }

    public void delayShow(final FrameLayout parent) {
        // Uses the inherited mHandler directly; show runs 500 ms later on that handler's thread.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SinkLog.i(TAG, "delayShow");
                show(parent);
            }
        }, 500);
    }

    final void show(FrameLayout parent) {
        SinkLog.i(TAG, "show");
        dismiss();
        if (mHandler != null) {
            mHandler.postDelayed(mRunnable, 2000);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // Sits bottom-centred, lifted 116 scaled units above the parent's bottom edge.
        layoutParams.bottomMargin = Utils.getRelativeWidth(116);
        try {
            // A view can have only one parent, so it is removed from any current one first;
            // otherwise addView would throw IllegalStateException. Any exception here is only
            // logged, and the alpha below is still set.
            ViewGroup parents = (ViewGroup) getParent();
            if (parents != null) {
                parents.removeView(this);
            }
            parent.addView(this, layoutParams);
            this.bringToFront();
        } catch (Exception e) {
            SinkLog.i(TAG, "show," + e);
        }
        // Alpha is forced to 1 after placement so the toast is fully opaque whatever alpha it was
        // left with.
        setAlpha(1f);
    }
}
