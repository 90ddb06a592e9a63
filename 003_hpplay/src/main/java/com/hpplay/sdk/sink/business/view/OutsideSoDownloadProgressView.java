/*
 * Shows a download progress overlay: a dimmed full-screen backdrop with a rounded card near the
 * bottom. The card holds a horizontal progress bar, a percentage label and a tip line. Building
 * the views also stores an adapter wrapping this view in the Session singleton as the outside
 * download listener. That gives download callbacks a path to the package-visible progressView,
 * percentText and tipText. release finishes the hosting Activity, clears that Session slot, and
 * ignores repeat calls.
 */
package com.hpplay.sdk.sink.business.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.api.IOutSideSoDownloadListener;
import com.hpplay.sdk.sink.business.widget.ProgressView;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

public class OutsideSoDownloadProgressView extends RelativeLayout {
    private static final String TAG = "OutsideSoDownloadProgressView";
    private Context context;
    private final IOutSideSoDownloadListener downloadListener;
    ProgressView progressView;
    TextView tipText;
    TextView percentText;
    /**
     * Multiplier for the card's corner radius, border width and text sizes. For example, text size
     * is the relative width of 22 * 1.2 = 26.4.
     */
    private double scale = 1.2d;
    /**
     * Volatile so that a release from another thread sees the flag once it is set.
     */
    private volatile boolean released = false;

    public OutsideSoDownloadProgressView(Context context) {
        super(context);
        this.downloadListener = new OutsideSoDownloadAdapter(this);
        this.context = context;
        initViews(context);
    }

    public void initViews(Context context) {
        // Resets the release guard, so a view built again can be released again.
        this.released = false;
        setBackgroundColor(Color.parseColor("#80000000"));
        RelativeLayout relativeLayout = new RelativeLayout(context);
        // The size arguments are scaled by 1.2 and truncated to int. For example, the border is
        // (int) (2.0 * 1.2) = 2.
        Utils.setBackgroundDrawable(relativeLayout,
                DrawableUtils.createDrawable((int) (Utils.getRelativeWidth(14) * this.scale),
                        Color.parseColor("#ccffffff"), (int) (2.0d * this.scale), Color.parseColor("#1a000000")));
        relativeLayout.setGravity(17);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        // Rules 12 and 14 are ALIGN_PARENT_BOTTOM and CENTER_HORIZONTAL. With the bottom margin
        // they centre the card 116 relative units above the bottom edge.
        layoutParams.addRule(12);
        layoutParams.addRule(14);
        layoutParams.bottomMargin = Utils.getRelativeWidth(116);
        addView(relativeLayout, layoutParams);
        LinearLayout linearLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(-2, -2);
        layoutParams2.leftMargin = Utils.getRelativeWidth(81);
        layoutParams2.rightMargin = Utils.getRelativeWidth(81);
        layoutParams2.topMargin = Utils.getRelativeWidth(27);
        // A generated id is needed so that the tip text can be placed below this row with rule 3
        // (BELOW).
        linearLayout.setId(Utils.generateViewId());
        // Orientation 0 is horizontal and gravity 16 centres the children vertically: the progress
        // bar first, then the percent label.
        linearLayout.setOrientation(0);
        linearLayout.setGravity(16);
        relativeLayout.addView(linearLayout, layoutParams2);
        this.progressView = new ProgressView(context);
        this.progressView.setFocusable(false);
        this.progressView.setFocusableInTouchMode(false);
        this.progressView.setTrackColor(Color.parseColor("#C2C6CC"));
        this.progressView.setProgressColor(Color.parseColor("#1A82FF"));
        this.progressView.setDuration(100L);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(Utils.getRelativeWidth(580),
                Utils.getRelativeWidth(60));
        linearLayout.addView(this.progressView, layoutParams3);
        this.percentText = new TextView(context);
        this.percentText.setText("0%");
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-2, -2);
        layoutParams4.leftMargin = Utils.getRelativeWidth(20);
        this.percentText.setTextColor(Color.parseColor("#272A2E"));
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the scaled relative width is applied as raw
        // pixels.
        this.percentText.setTextSize(0, Utils.getRelativeWidth(this.scale * 22.0d));
        linearLayout.addView(this.percentText, layoutParams4);
        this.tipText = new TextView(context);
        this.tipText.setText(Resource.getString("plugin_download_start"));
        this.tipText.setTextColor(Color.parseColor("#272A2E"));
        this.tipText.setTextSize(0, Utils.getRelativeWidth(this.scale * 22.0d));
        RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(-2, -2);
        layoutParams5.addRule(14);
        layoutParams5.addRule(3, linearLayout.getId());
        layoutParams5.topMargin = Utils.getRelativeWidth(2);
        layoutParams5.bottomMargin = Utils.getRelativeWidth(20);
        relativeLayout.addView(this.tipText, layoutParams5);
        // The listener stays in Session until release sets the slot back to null.
        Session.getInstance().mIOutSideSoDownloadListener = this.downloadListener;
    }

    public void setTipText(String str) {
        if (this.tipText != null) {
            this.tipText.setText(str);
        }
    }

    public void release() {
        if (this.released) {
            SinkLog.w(TAG, "release,ignore");
            return;
        }
        SinkLog.i(TAG, "release");
        this.released = true;
        // The cast needs the constructor's context to be an Activity. Any other Context throws
        // ClassCastException here, after released has already been set.
        if (this.context != null) {
            ((Activity) this.context).finish();
        }
        Session.getInstance().mIOutSideSoDownloadListener = null;
    }
}
