/*
 * Shows one picture ad inside this view, counts its display time down on the main looper and
 * reports load, start, patch, error and end events to the listener. show2 builds the views and
 * then calls loadImage. Once a picture is in place, the image callbacks call showAD, which posts
 * the countdown task, stamps showStartTime, reports the start and reveals the overlay bar.
 * updateCountdown re-posts countdownTask each second until the remaining milliseconds reach zero,
 * and then ends the ad. The started, ended, countdown and showStartTime fields are shared by these
 * steps and by the two image callbacks. release stops the task and drops the listener.
 */
package com.hpplay.sdk.sink.business.ads.controller.pic;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.ads.controller.BaseADController;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader2;

public class PicADController extends BaseADController {
    protected String logTag = "AD_PicADController";
    private final int countdownInterval = 1000;
    Context context;
    ImageView imageView;
    private RelativeLayout container;
    /**
     * Remaining display time in milliseconds. loadImage sets it from effectiveBean.duration, and
     * each updateCountdown lowers it by 1000.
     */
    protected int countdown = 0;
    /**
     * Wall-clock time in ms at which the ad became visible, or -1 while it is not shown.
     * notifyPatch moves it forward and notifyEnd resets it.
     */
    protected long showStartTime = -1L;
    /**
     * started is set by loadImage and makes release send an end event. ended keeps notifyEnd from
     * reporting twice for one load.
     */
    private boolean started = false;
    private boolean ended = false;
    /**
     * When false, showAD leaves the overlay bar hidden. It only has an effect if it is set before
     * the image finishes loading.
     */
    private boolean showOverlay = true;
    /**
     * Becomes true in updateSkipTip once the configured skip time has passed. isFullScreen returns
     * this value.
     */
    private boolean skippable = false;
    private TextView countdownView;
    private TextView tipView;
    private LBHandler handler;
    /**
     * showAD posts this on the main-looper handler and updateCountdown re-posts it every 1000 ms.
     * release removes it.
     */
    private Runnable countdownTask = new CountdownRunnable(this);

    public PicADController(Context context) {
        super(context);
        // The handler is bound to the main looper, so the countdown callbacks touch views on the
        // UI thread.
        handler = new LBHandler(Looper.getMainLooper(), logTag);
        this.context = context;
    }

    /**
     * Builds the picture view and a top bar with a countdown label on the right and a tip on the
     * left. effectiveBean must already be set, because its fields choose the layout.
     */
    private void initViews() {
        SinkLog.i(logTag, "init");
        this.imageView = new ImageView(this.context);
        this.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int width = Utils.SCREEN_WIDTH;
        int height = Utils.SCREEN_HEIGHT;
        RelativeLayout.LayoutParams paramsBackground = new RelativeLayout.LayoutParams(width, height);
        // With adType 1001 the picture takes one cell a third of the screen in each direction, for
        // example 640x360 on a 1920x1080 screen.
        if (effectiveBean.adType == 1001) {
            // 分屏效果图片显示
            width = (int) (Utils.SCREEN_WIDTH / 3f);
            height = (int) (Utils.SCREEN_HEIGHT / 3f);
            paramsBackground.width = width;
            paramsBackground.height = height;
            // The top uses the row index ceil(position/3)-1 and the left the column index
            // (position-1)%3. For example, position 5 gives row 1 and column 1, so on a 1920x1080
            // screen the top is 360 and the left is 640.
            int x = (int) ((Math.ceil(effectiveBean.position / 3f) - 1) * Utils.SCREEN_HEIGHT / 3.0);//Y轴方向的偏移值
            int y = (int) (((effectiveBean.position - 1) % 3) * Utils.SCREEN_WIDTH / 3.0);//X轴方向的偏移值
            SinkLog.i(logTag, "createADController top: " + x + "  left: " + y);
            // x is applied as the top margin and y as the left margin.
            paramsBackground.leftMargin = y;
            paramsBackground.topMargin = x;
        }
        this.addView(this.imageView, paramsBackground);
        // The overlay bar spans the full width at the top and holds the countdown and tip labels.
        // It starts hidden and showAD reveals it.
        this.container = new RelativeLayout(this.context);
        RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsText.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.addView(this.container, paramsText);
        RelativeLayout.LayoutParams paramsCountDown = null;
        // With hideCountdown the right label only shows the ad word from resources, or the
        // built-in fallback string. In that case showAD never starts the countdown.
        if (effectiveBean.hideCountdown) {
            this.countdownView = createPlainTextView(this.context);
            this.countdownView.setPadding(Utils.getRelativeWidth(37), Utils.getRelativeWidth(10), Utils.getRelativeWidth(37), Utils.getRelativeWidth(10));
            String ad = Resource.getString("ad");
            if (TextUtils.isEmpty(ad)) {
                ad = "广告";
                SinkLog.w(logTag, "updateCountdown get ad string failed");
            }
            this.countdownView.setText(ad);
            paramsCountDown = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            paramsCountDown.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (effectiveBean.adType == 1000) {
            this.countdownView = createTextView(this.context);
            paramsCountDown = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, Utils.getRelativeWidth(70));
            paramsCountDown.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            paramsCountDown.topMargin = Utils.getRelativeWidth(30);
            paramsCountDown.rightMargin = paramsCountDown.topMargin;
            this.countdownView.setPadding(Utils.getRelativeWidth(20), 0, Utils.getRelativeWidth(20), 0);
        }
        if ((this.countdownView != null) && (paramsCountDown != null))
            this.container.addView(this.countdownView, paramsCountDown);

        this.tipView = this.createTextView(this.context);
        RelativeLayout.LayoutParams paramsTextLeft = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, Utils.getRelativeWidth(65));
        paramsTextLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        this.tipView.setPadding(Utils.getRelativeWidth(37), Utils.getRelativeWidth(0), Utils.getRelativeWidth(37), Utils.getRelativeWidth(0));
        paramsTextLeft.topMargin = Utils.getRelativeWidth(35);
        paramsTextLeft.leftMargin = paramsTextLeft.topMargin;
        this.container.addView(this.tipView, paramsTextLeft);
        // Visibility 4 is INVISIBLE, so the tip keeps its space but is not drawn. A non-empty
        // tipText switches it to VISIBLE (0).
        this.tipView.setVisibility(4);
        if (effectiveBean != null && !TextUtils.isEmpty(effectiveBean.tipText)) {
            this.tipView.setVisibility(0);
            this.tipView.setText(effectiveBean.tipText);
        }

        // 8 is GONE. showAD sets the bar to VISIBLE only when showOverlay is true.
        this.container.setVisibility(8);
    }

    public void setShowOverlay(boolean showOverlay) {
        this.showOverlay = showOverlay;
    }

    @Override
    public void show2() {
        // initViews must run first because loadImage draws into imageView.
        this.initViews();
        this.loadImage(false);
    }

    /**
     * Resets the lifecycle flags for a new run, reports the load, reloads the countdown from
     * duration and fetches the picture with cache and retry. skipCountdown travels through
     * PicLoadCallback to showAD. When it is true no countdown task is posted, so the countdown
     * does not end the ad.
     */
    public void loadImage(boolean skipCountdown) {
        this.started = true;
        this.ended = false;
        if (this.listener != null) {
            this.listener.onADLoad(this);
        }

        this.countdown = this.effectiveBean.duration;
        SinkLog.i(this.logTag, "updateAD countdown: " + this.countdown);
        SinkLog.i(this.logTag, "updateAD mEffectiveBean.sourceUrl: " + this.effectiveBean.sourceUrl);
        ImageLoader2.with(this.context).load(this.effectiveBean.sourceUrl).withCache().withRetry().into(this.imageView, new PicLoadCallback(this, skipCountdown));
    }

    /**
     * Called by either image callback once a picture is displayed. The countdown is posted only
     * when it is not skipped, the handler still exists (release nulls it) and hideCountdown is
     * off.
     */
    void showAD(boolean skipCountdown) {
        SinkLog.i(this.logTag, "showAD onSuccess");
        if (!skipCountdown && this.handler != null && !this.effectiveBean.hideCountdown) {
            this.handler.post(this.countdownTask);
        }

        // The start time is stamped before onADStart, so patch and end durations count from here.
        this.showStartTime = System.currentTimeMillis();
        this.notifyStart();
        if (this.showOverlay) {
            this.container.setVisibility(0);
        }

    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        if (this.imageView != null) {
            this.imageView.setScaleType(scaleType);
        }
    }

    private void notifyStart() {
        SinkLog.i(this.logTag, "makeStart");
        if (this.listener != null) {
            this.listener.onADStart(this);
        }

    }

    /**
     * Reports whole seconds shown since the last stamp, truncated, and then restarts the stamp so
     * each patch covers only its own interval. For example, 2700 ms reports 2. Before showAD it
     * reports -1.
     */
    protected void notifyPatch() {
        SinkLog.i(this.logTag, "makePatch");
        if (this.listener != null) {
            if (this.showStartTime > 0L) {
                long elapsed = System.currentTimeMillis() - this.showStartTime;
                this.listener.onADPatch(this, (int) elapsed / 1000);
                this.showStartTime = System.currentTimeMillis();
            } else {
                this.listener.onADPatch(this, -1);
            }
        }

    }

    /**
     * Reports the failure to the listener and then takes the normal end path.
     */
    final void notifyError() {
        SinkLog.i(this.logTag, "makeError");
        if (this.listener != null) {
            this.listener.onADError(this, "208005");
        }

        this.notifyEnd();
    }

    /**
     * Sends onADEnd at most once per load. Elapsed time is rounded to the nearest second, so 2700
     * ms gives 3, and -1 is sent if the ad never became visible. Without a listener nothing
     * happens and ended stays false.
     */
    private void notifyEnd() {
        if (!this.ended && this.listener != null) {
            SinkLog.i(this.logTag, "makeADEnd");
            this.ended = true;
            if (this.showStartTime > 0L) {
                long elapsed = System.currentTimeMillis() - this.showStartTime;
                this.listener.onADEnd(this, (int) Math.round((double) elapsed / 1000.0D));
                this.showStartTime = -1L;
            } else {
                this.listener.onADEnd(this, -1);
            }
        }

    }

    /**
     * At zero or below this ends the ad. Otherwise it shows the remaining seconds, subtracts 1000
     * and schedules the next run. With duration 2500 the label reads 3, 2, 1 (2.5 and 0.5 round
     * up), and the fourth run ends the ad.
     */
    protected void updateCountdown() {
        SinkLog.i(this.logTag, "updateCountDown " + this.countdown);
        if (this.countdown <= 0) {
            this.notifyEnd();
        } else {
            if (!this.effectiveBean.hideCountdown && this.countdownView != null) {
                String ad = Resource.getString("ad");
                if (TextUtils.isEmpty(ad)) {
                    ad = "广告";
                    SinkLog.w(this.logTag, "updateCountdown get ad string failed");
                }

                int leftTime = (int) Math.round((double) this.countdown / 1000.0D);
                // A remainder under 500 ms rounds to 0 but is shown as 1, for example 400 ms.
                if (leftTime == 0) {
                    leftTime = 1;
                }

                this.updateSkipTip(ad + " " + leftTime);
            }

            this.countdown -= 1000;
            this.handler.postDelayed(this.countdownTask, 1000L);
        }

    }

    /**
     * Appends a skip hint when skipTime (in seconds) is positive. Elapsed time is duration minus
     * remaining countdown. With duration 10000 and skipTime 5, the first call sees 0 ms elapsed
     * and shows a 5-second wait through the ts template. From 5000 ms on, skippable turns true and
     * only skipText follows the bar.
     */
    protected void updateSkipTip(String text) {
        SinkLog.i(this.logTag, "updateSkipTip " + this.skippable + " duration:" + this.getDuration() + " left:" + this.countdown + " skip:" + this.effectiveBean.skipTime);
        String prefix = "";
        String skipText;
        if (this.effectiveBean.skipTime > 0) {
            int current = this.getDuration() - this.countdown;
            skipText = this.effectiveBean.skipText;
            if (current >= this.effectiveBean.skipTime * 1000) {
                this.skippable = true;
                if (!TextUtils.isEmpty(this.effectiveBean.skipText)) {
                    prefix = " | " + skipText;
                }
            } else if (!TextUtils.isEmpty(this.effectiveBean.skipText)) {
                // The remaining wait, rounded to whole seconds and never below 1, replaces __TS__
                // in the ts resource.
                int seconds = Math.max(1, Math.round((this.effectiveBean.skipTime * 1000 - current) / 1000.0F));
                prefix = " | " + Resource.getString("ts").replace("__TS__", "" + seconds) + skipText;
            }
        }

        if (this.countdownView != null) {
            skipText = text + prefix;
            // Text after the bar gets the fixed hex color and a white span is laid from the start.
            // Any error while setting spans falls back to plain text.
            if (skipText.contains("|")) {
                try {
                    int index = skipText.indexOf("|");
                    SpannableString spannableString = new SpannableString(skipText);
                    spannableString.setSpan(new ForegroundColorSpan(-1), 0, spannableString.length() - index + 1, 34);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#efd43c")), index + 1, spannableString.length(), 34);
                    this.countdownView.setText(spannableString);
                } catch (Exception ex) {
                    SinkLog.w(this.logTag, ex);
                    this.countdownView.setText(skipText);
                }
            } else {
                this.countdownView.setText(skipText);
            }
        }

    }

    protected int getDuration() {
        SinkLog.i(this.logTag, "getDuration " + this.effectiveBean.duration);
        return this.effectiveBean.duration;
    }

    @Override
    public int getADType() {
        return this.effectiveBean.adType;
    }

    @Override
    public boolean isFullScreen() {
        return this.skippable;
    }

    /**
     * Sends an end event if a load was started, stops the pending countdown, and drops the handler
     * and listener so later image callbacks report nothing.
     */
    @Override
    public void release() {
        SinkLog.i(this.logTag, "release");
        if (this.started) {
            this.notifyEnd();
        }

        if (this.handler != null) {
            this.handler.removeCallbacks(this.countdownTask);
            this.handler = null;
        }

        this.listener = null;
    }
}
