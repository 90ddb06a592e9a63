/*
 * Shows a QR-code ad as a positioned overlay inside this layout. show2 marks the ad as showing and
 * builds a LinearLayout whose look depends on qrStyle and backgroundUrl, placed by the bean's
 * position. It then generates the QR bitmap through AsyncManager with QRBitmapCallable. Only when
 * QRBitmapResultListener gets a bitmap are the layout attached, the start reported and the
 * auto-hide scheduled; a null bitmap goes to notifyError. notifyEnd reports the shown time at most
 * once per show, and release ends a shown ad, recycles the bitmap and cancels the hide.
 */
package com.hpplay.sdk.sink.business.ads.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader2;

public class QRADController extends BaseADController {

    private final String tag = "AD_QRADController";
    TextView titleView;
    ImageView qrImageView;
    /**
     * Kept so release can recycle it; set by QRBitmapResultListener.
     */
    Bitmap qrBitmap;
    private Context context;
    /**
     * Millisecond time of notifyStart, or -1 when the ad has not started or its end was already
     * reported; notifyEnd turns it into seconds.
     */
    private long startTime = -1;
    private boolean showing = false;
    /**
     * Once set, blocks further end reports until the next show2 resets it.
     */
    private boolean ended = false;

    private int leftMargin = Utils.getRelativeWidth(66);
    private int rightMargin = Utils.getRelativeWidth(66);
    private int topMargin = Utils.getRelativeWidth(66);
    /**
     * Default gaps from the parent edges, with the bottom one larger than the rest; setMargins or
     * qrStyle 1 replaces them.
     */
    private int bottomMargin = Utils.getRelativeWidth(146);

    /**
     * Posted by QRBitmapResultListener with the bean's duration unless alwaysShow is set, and
     * removed in release.
     */
    Runnable delayedHide = new DelayedHideTask(this);

    public QRADController(Context context) {
        super(context);
        this.context = context;
    }


    @Override
    public void show2() {
        super.show2();
        SinkLog.i(tag, "showAD ");
        // Set before anything else, so release still reports an end even if buildView bails out or
        // the QR bitmap never arrives.
        showing = true;
        ended = false;
        if (listener != null) {
            listener.onADShow(this);
        }
        // Nothing is attached here; buildView only starts the async QR generation, and the result
        // listener attaches the layout with its layoutParams.
        buildView();
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    /**
     * Overwrites the fields, so the new margins persist for every later buildView call.
     */
    public void setMargins(int left, int top, int right, int bottom) {
        leftMargin = left;
        topMargin = top;
        rightMargin = right;
        bottomMargin = bottom;
    }

    private void buildView() {
        if (effectiveBean == null) {
            // With no bean nothing is built or started, and the listener has only seen onADShow.
            return;
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // qrStyle 1 shrinks the margins to 40/30/40/30 relative units before positioning; because
        // setMargins writes the fields, the tighter margins also stay for later builds.
        if (effectiveBean.qrStyle == 1) {
            //Logo区域 二维码放大
            setMargins(Utils.getRelativeWidth(40), Utils.getRelativeWidth(30), Utils.getRelativeWidth(40), Utils.getRelativeWidth(30));
        }
        // Each position anchors to one or two parent edges and applies margins only on those
        // edges. For example, 9 aligns right and bottom with rightMargin and bottomMargin, while 5
        // is centered with no margin.
        switch (effectiveBean.position) {
            case 2://上居中
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.topMargin = topMargin;
                break;
            case 3://右上角
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.rightMargin = rightMargin;
                layoutParams.topMargin = topMargin;
                break;
            case 4://左中
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.leftMargin = leftMargin;
                break;
            case 5://正中间
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                break;
            case 6://右中
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.rightMargin = rightMargin;
                break;
            case 7://左下角
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.leftMargin = leftMargin;
                layoutParams.bottomMargin = bottomMargin;
                break;
            case 8://下居中
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.bottomMargin = bottomMargin;
                break;
            case 9://右下角
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.rightMargin = rightMargin;
                layoutParams.bottomMargin = bottomMargin;
                break;
            // Position 1 and any unknown value fall back to the top-left corner.
            case 1://左上角
            default:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.leftMargin = leftMargin;
                layoutParams.topMargin = topMargin;
                break;
        }
        // Style 1 uses the wide title banner. Other styles use the plain framed QR when there is
        // no background URL, and the background image card otherwise.
        if (effectiveBean.qrStyle == 1) {
            addTitleQR(layout);
        } else {
            if (TextUtils.isEmpty(effectiveBean.backgroundUrl)) {
                fillQRLayout(layout);
            } else {
                addBackgroundQR(layout);
            }
        }

        //获取二维码
        AsyncManager.getInstance().exeCallableOnMainCallback("qrAd", new QRBitmapCallable(this),
            new QRBitmapResultListener(this, layout, layoutParams));
    }

    private void fillQRLayout(LinearLayout layout) {
        // Padded frame of 22 relative units with a semi-transparent rounded background around a
        // 190 by 190 QR image.
        int padding = Utils.getRelativeWidth(22);
        layout.setPadding(padding, padding, padding, padding);
        Utils.setBackgroundDrawable(layout, DrawableUtils.createCornerDrawable(Utils.getRelativeWidth(10), Color.parseColor("#80464646")));
        // A title view is created only for a non-empty title with titlePosition 2 or 8. The code
        // below places it above the QR for 2 and below it for 8, with a 7-unit gap.
        if (!TextUtils.isEmpty(effectiveBean.title) && (effectiveBean.titlePosition == 2 || effectiveBean.titlePosition == 8)) {
            titleView = new TextView(context);
            titleView.setText(effectiveBean.title);
            titleView.setTextColor(Color.parseColor("#ffffff"));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(20));
            titleView.setIncludeFontPadding(false);
        }

        //二维码区域
        qrImageView = new ImageView(context);
        qrImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(190), Utils.getRelativeWidth(190));
        if (titleView != null) {//有标题
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            LinearLayout.LayoutParams titleViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (effectiveBean.titlePosition == 2) {
                layout.addView(titleView, titleViewLayoutParams);
                imageLayoutParams.topMargin = Utils.getRelativeWidth(7);
                layout.addView(qrImageView, imageLayoutParams);

            } else if (effectiveBean.titlePosition == 8) {
                layout.addView(qrImageView, imageLayoutParams);
                titleViewLayoutParams.topMargin = Utils.getRelativeWidth(7);
                layout.addView(titleView, titleViewLayoutParams);
            }

        } else {
            layout.addView(qrImageView, imageLayoutParams);
        }
    }

    private void addBackgroundQR(LinearLayout layout) {

        SinkLog.i(tag, "createBgQRView");
        RelativeLayout lay = new RelativeLayout(context);
        // Card of 244 by 330 relative units (488/2 and 660/2 in integer math), with the background
        // image fit-centered over it.
        layout.addView(lay, new LinearLayout.LayoutParams(Utils.getRelativeWidth(488 / 2), Utils.getRelativeWidth(660 / 2)));

        ImageView backgroundImageView = new ImageView(context);
        backgroundImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        lay.addView(backgroundImageView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        qrImageView = new ImageView(context);
        RelativeLayout.LayoutParams imgLp = new RelativeLayout.LayoutParams(
            Utils.getRelativeWidth(312 / 2), Utils.getRelativeWidth(312 / 2));
        imgLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        imgLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The 156-unit QR sits horizontally centered, 17 units above the card's bottom edge.
        imgLp.bottomMargin = Utils.getRelativeWidth(34 / 2);
        lay.addView(qrImageView, imgLp);
        // Starts invisible; showing it is left to ShowQrCallback, which receives the background
        // load result.
        qrImageView.setVisibility(INVISIBLE);
        String backgroundUrl = effectiveBean.backgroundUrl;
        ImageLoader2.with(context).load(backgroundUrl).applyDefaults().build().into(
            backgroundImageView, new ShowQrCallback(this));
    }

    private void addTitleQR(LinearLayout layout) {
        SinkLog.i(tag, "createBgTitleQRView");
        RelativeLayout lay = new RelativeLayout(context);
        // Wide banner of 585 by 226 relative units, with the background image fit-centered over
        // it.
        layout.addView(lay, new LinearLayout.LayoutParams(Utils.getRelativeWidth(1170 / 2), Utils.getRelativeWidth(452 / 2)));
        ImageView backgroundImageView = new ImageView(context);
        backgroundImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        lay.addView(backgroundImageView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        if (effectiveBean != null && !TextUtils.isEmpty(effectiveBean.title)) {
            String str = effectiveBean.title;
            // Titles longer than 13 characters are cut; for example, a 20-character title keeps
            // only its first 13.
            String title = str.length() > 13 ? str.substring(0, 13) : str;
            titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextColor(Color.WHITE);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(26));
            titleView.setIncludeFontPadding(false);

            RelativeLayout.LayoutParams titleViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            titleViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            titleViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            titleViewLayoutParams.bottomMargin = Utils.getRelativeWidth(19);
            // The 226-unit left margin puts the title to the right of the 188-unit QR, which
            // starts 20 units in.
            titleViewLayoutParams.leftMargin = Utils.getRelativeWidth(226);
            lay.addView(titleView, titleViewLayoutParams);
            // Hidden, like the QR, until ShowQrAndBackgroundCallback handles the background load.
            titleView.setVisibility(INVISIBLE);
        }
        //二维码
        qrImageView = new ImageView(context);
        RelativeLayout.LayoutParams imgLp = new RelativeLayout.LayoutParams(
            Utils.getRelativeWidth(376 / 2), Utils.getRelativeWidth(376 / 2));
        imgLp.addRule(RelativeLayout.CENTER_VERTICAL);
        imgLp.leftMargin = Utils.getRelativeWidth(40 / 2);
        lay.addView(qrImageView, imgLp);
        qrImageView.setVisibility(INVISIBLE);
        String backgroundUrl = effectiveBean.backgroundUrl;
        ImageLoader2.with(context).load(backgroundUrl).applyDefaults().build().into(
            backgroundImageView, new ShowQrAndBackgroundCallback(this));
    }

    /**
     * Records the start time that notifyEnd converts into a shown duration.
     */
    final void notifyStart() {
        SinkLog.i(tag, "makeStart");
        startTime = System.currentTimeMillis();
        if (this.listener != null) {
            this.listener.onADStart(this);
        }

    }

    final void notifyError() {
        SinkLog.i(tag, "makeError");
        if (this.listener != null) {
            // Error code 208011 is reported before the end, so the listener sees the failure
            // first.
            this.listener.onADError(this, "208011");
        }
        notifyEnd();
    }

    final void notifyEnd() {
        if (this.ended) {
            return;
        }
        // Without a listener, ended stays false, so a later call made with a listener can still
        // report.
        if (this.listener != null) {
            SinkLog.i(tag, "makeADEnd");
            ended = true;
            if (startTime > 0) {
                // Shown time in whole seconds, rounded: 2600 ms elapsed gives round(2.6) = 3. The
                // value -1 means notifyStart never ran.
                this.listener.onADEnd(this, (int) Math.round((System.currentTimeMillis() - startTime) / 1000.0));
                startTime = -1;
            } else {
                this.listener.onADEnd(this, -1);
            }
        }
    }

    @Override
    public int getADType() {
        return effectiveBean.adType;
    }

    @Override
    public void release() {
        SinkLog.i(tag, "release");
        // Only an ad that went through show2 gets an end report here; notifyEnd's own guard
        // prevents a second one.
        if (showing) {
            notifyEnd();
        }
        if (qrBitmap != null) {
            qrBitmap.recycle();
            qrBitmap = null;
        }
        // Cancels the pending auto-hide so it cannot run on a released controller.
        removeCallbacks(delayedHide);
    }

}
