/*
 * Full-screen loading overlay that a player adds to a container supplied by the caller. It holds a
 * spinner view from CustomHelper, optional title, tip and message texts, and a line showing the
 * current download speed. setContainer must be called before any show method, because showing does
 * nothing without a container. Showing attaches the view once and starts two runnables that repost
 * themselves on this view: NetSpeedUpdater samples TrafficStats receive bytes through getNetSpeed
 * and writes the rate to speedText, and SpinnerRefresher keeps invalidating the spinner. dismiss
 * removes both callbacks and detaches the view, and style chooses margins and spinner shape in
 * both the constructor and updateLayout.
 */
package com.hpplay.sdk.sink.business.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.TrafficStats;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.player.BasePlayerView;
import com.hpplay.sdk.sink.custom.CustomHelper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

import java.math.BigDecimal;

public class LoadingView extends RelativeLayout {
    private static final String TAG = "LoadingView";
    View spinnerView;
    TextView speedText;
    private ViewGroup container;
    /**
     * Receive-byte counter at the previous speed sample; 0 means there is no sample yet, and
     * getNetSpeed treats 0 as a baseline still to be seeded.
     */
    private long lastTrafficBytes = 0;
    /**
     * Delay in ms before the next speed sample, and also the window getNetSpeed divides by;
     * package-visible so NetSpeedUpdater can read and set it.
     */
    int speedInterval = 0;
    /**
     * Repost delay for SpinnerRefresher, written by startSpinner and by the refresher itself.
     */
    int spinnerInterval = 0;
    private TextView titleText;
    private Runnable speedRunnable = new NetSpeedUpdater(this);
    private Runnable spinnerRunnable = new SpinnerRefresher(this);
    private TextView messageText;
    private TextView tipText;
    private boolean visible = false;
    private Context context;
    /**
     * Only 1 is tested for: 1 gives the wide spinner bar and larger top margins, and any other
     * value gives the 110-unit square spinner.
     */
    private int style;

    public LoadingView(Context context, int style) {
        super(context);
        SinkLog.i(TAG, "LoadingView");
        this.context = context;
        this.style = style;
        setGravity(Gravity.CENTER_HORIZONTAL);
        spinnerView = CustomHelper.createProgressView(context, style);
        spinnerView.setId(Utils.generateViewId());
        spinnerView.setBackgroundColor(Color.TRANSPARENT);
        addView(spinnerView);
        titleText = new TextView(context);
        titleText.setId(Utils.generateViewId());
        titleText.setTextColor(Color.WHITE);
        titleText.setMaxEms(16);
        titleText.setSingleLine();
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setMaxLines(1);
        // Caps the title at half the screen width; with a single line and an end ellipsis, longer
        // titles are cut short with an ellipsis.
        titleText.setMaxWidth(Utils.getScreenWidth(context) / 2);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_HORIZONTAL);
        // These params are replaced by updateLayout, which sets the title's final position for the
        // current orientation.
        params.topMargin = Utils.getRelativeWidth(style == 0 ? 350 : 450);
        addView(titleText, params);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(50));
        messageText = new TextView(context);
        messageText.setTextColor(Color.WHITE);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(32));
        LayoutParams messageParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The message sits 55 units above the landscape title position for either style (295
        // against 350, 395 against 450).
        int marginTop = style == 0 ? 295 : 395;
        messageParams.topMargin = Utils.getRelativeWidth(marginTop);
        messageParams.addRule(CENTER_HORIZONTAL);
        addView(messageText, messageParams);
        // Runs here, after the spinner and title exist but before the tip and speed texts, because
        // updateLayout only touches those two views; calling it earlier would dereference a null
        // title.
        updateLayout();
        tipText = new TextView(context);
        tipText.setId(Utils.generateViewId());
        tipText.setTextColor(Color.WHITE);
        LayoutParams tipParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipParams.addRule(CENTER_HORIZONTAL);
        // The tip and speed texts stack under the spinner by id, which is why those views get
        // generated ids while messageText needs none.
        tipParams.addRule(RelativeLayout.BELOW, spinnerView.getId());
        tipParams.topMargin = Utils.getRelativeWidth(20);
        addView(tipText, tipParams);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(30));
        tipText.setText(Resource.getString("player_loading_tip_menu"));
        // Stays hidden until a show call passes a non-empty tip.
        tipText.setVisibility(GONE);
        speedText = new TextView(context);
        speedText.setId(Utils.generateViewId());
        speedText.setTextColor(Color.WHITE);
        speedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(30));
        LayoutParams speedParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        speedParams.addRule(CENTER_HORIZONTAL);
        speedParams.addRule(RelativeLayout.BELOW, tipText.getId());
        speedParams.topMargin = Utils.getRelativeWidth(10);
        addView(speedText, speedParams);
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    private long getTotalRxBytes() {
        return TrafficStats.getTotalRxBytes();
    }

    private long getTotalTxBytes() {
        return TrafficStats.getTotalTxBytes();
    }

    // Download speed in KB/s since the previous sample, rounded to one decimal
    public double getNetSpeed(int space) {
        // For space 1000 ms and 2048 new bytes, speed is 2048 / 1024 / 1.0 = 2.0; a non-positive
        // space would divide by zero or give a negative window, so the method logs and returns 0.
        double cur = 0;
        if (space <= 0) {
            SinkLog.w(TAG, "getNetSpeed invalid space");
        } else {
            long aftertRxBytes = getTotalRxBytes();
            // With no baseline, the first call records the current count and reports 0.0, since
            // diff becomes 0.
            if (lastTrafficBytes == 0) {
                lastTrafficBytes = aftertRxBytes;
            }
            long diff = aftertRxBytes - lastTrafficBytes;
            // Storing the new count makes each call measure only the bytes received since the
            // previous call, so calls must be spaced by the same space value that is passed in.
            lastTrafficBytes = aftertRxBytes;
            double speed = diff / 1024.0 / (space / 1000.0);
            try {
                BigDecimal bigDecimal = BigDecimal.valueOf(speed);
                // Rounds HALF_UP to one decimal, so 5.25 becomes 5.3; if rounding throws, cur
                // stays 0.
                cur = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return cur;
    }

    private void startSpinner() {
        if (this != null) {
            // Clears any pending refresh first, so repeated show calls keep a single spinner loop;
            // the first refresh waits 500 ms.
            removeCallbacks(spinnerRunnable);
            spinnerInterval = 500;
            postDelayed(spinnerRunnable, spinnerInterval);
        }
    }

    private void stopSpinner() {
        if (this != null) {
            removeCallbacks(spinnerRunnable);
        }
    }

    private void startSpeedUpdate() {
        // The baseline is taken now, so the first sample 100 ms later measures only that window:
        // 512 bytes gives 512 / 1024 / 0.1 = 5.0 KB/s, after which NetSpeedUpdater switches to
        // 1000 ms.
        lastTrafficBytes = getTotalRxBytes();
        removeCallbacks(speedRunnable);
        if (speedText != null) {
            // Clears the previous reading so a stale speed is not shown while the first sample is
            // pending.
            speedText.setText("");
        }
        speedInterval = 100;
        postDelayed(speedRunnable, speedInterval);
    }

    private void stopSpeedUpdate() {
        removeCallbacks(speedRunnable);
    }

    public void show() {
        showTitleAndTip(null, null);
    }

    public void showTitleAndTip(String title, String tip) {
        showTitleTipAndMessage(title, tip, null);
    }

    /**
     * show and showTitleAndTip pass null for the texts they lack, and null or empty hides the
     * matching view and clears its text, so each call fully replaces what the previous call set.
     */
    public void showTitleTipAndMessage(String title, String tip, String message) {
        SinkLog.i(TAG, "show " + title + " /  " + tip + " /  " + message);
        // Without a container nothing happens, and visible stays false.
        if (container != null) {
            SinkLog.i(TAG, "show");
            visible = true;
            if (TextUtils.isEmpty(title)) {
                titleText.setVisibility(GONE);
                titleText.setText("");
            } else {
                titleText.setVisibility(VISIBLE);
                titleText.setText(title);
            }
            if (TextUtils.isEmpty(tip)) {
                tipText.setVisibility(GONE);
                tipText.setText("");
            } else {
                tipText.setVisibility(VISIBLE);
                tipText.setText(tip);
            }
            if (TextUtils.isEmpty(message)) {
                messageText.setVisibility(GONE);
                messageText.setText("");
            } else {
                messageText.setVisibility(VISIBLE);
                messageText.setText(message);
            }
            // Adding a view that already has a parent throws, so repeated show calls only refresh
            // the texts and restart the runnables.
            if (getParent() == null) {
                container.addView(this);
            }
            startSpeedUpdate();
            startSpinner();
        }
    }

    public void dismiss() {
        SinkLog.i(TAG, "dismiss");
        // Callbacks are removed before detaching so that neither runnable keeps reposting on a
        // removed view.
        stopSpeedUpdate();
        stopSpinner();
        if (getParent() != null) {
            container.removeView(this);
        }
        visible = false;
        // Resets the baseline so getNetSpeed would seed afresh; startSpeedUpdate also reseeds it
        // on the next show.
        lastTrafficBytes = 0;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the title and spinner positions that depend on orientation after a rotation.
        updateLayout();
    }

    private void updateLayout() {
        if (context != null) {
            // Any orientation other than portrait counts as landscape here.
            boolean landscape = DeviceUtils.getScreenOrientation(context) != Configuration.ORIENTATION_PORTRAIT;
            LayoutParams titleParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            titleParams.addRule(CENTER_HORIZONTAL);
            if (landscape) {
                titleParams.topMargin = Utils.getRelativeWidth(style == 0 ? 350 : 450);
            } else {
                // In portrait the title sits 5 units above the spinner instead of at a fixed
                // margin.
                titleParams.addRule(RelativeLayout.ABOVE, spinnerView.getId());
                titleParams.bottomMargin = Utils.getRelativeWidth(5);
            }
            titleText.setLayoutParams(titleParams);
            // When BasePlayerView.defaultDecodeMode is 2, the square spinner is used with a fixed
            // centred margin, whatever the style or orientation.
            if (BasePlayerView.defaultDecodeMode == 2) {
                LayoutParams spinnerParams = new LayoutParams(Utils.getRelativeWidth(110), Utils.getRelativeWidth(110));
                spinnerParams.addRule(CENTER_HORIZONTAL);
                // The top margin centres a 250-unit block vertically: with SCREEN_HEIGHT 1080 and
                // getRelativeWidth(250) returning 250, the margin is (1080 - 250) / 2 = 415.
                spinnerParams.topMargin = (Utils.SCREEN_HEIGHT - Utils.getRelativeWidth(250)) / 2;
                spinnerView.setLayoutParams(spinnerParams);
            } else {
                switch (style) {
                    case 1:
                        // Style 1 uses a wide thin bar of 1080 by 40 units, placed 520 units down
                        // in landscape and vertically centred in portrait.
                        LayoutParams spinnerParams = new LayoutParams(Utils.getRelativeWidth(1080), Utils.getRelativeWidth
                                (40));
                        spinnerParams.addRule(CENTER_HORIZONTAL);
                        if (landscape) {
                            spinnerParams.topMargin = Utils.getRelativeWidth(520);
                        } else {
                            spinnerParams.addRule(CENTER_VERTICAL);
                        }
                        spinnerView.setLayoutParams(spinnerParams);
                        break;
                    default:
                        // Reuses the variable declared in case 1; switch cases share one scope, so
                        // only an assignment happens here.
                        spinnerParams = new LayoutParams(Utils.getRelativeWidth(110), Utils.getRelativeWidth(110));
                        spinnerParams.addRule(CENTER_HORIZONTAL);
                        if (landscape) {
                            spinnerParams.topMargin = (Utils.SCREEN_HEIGHT - Utils.getRelativeWidth(250)) / 2;
                        } else {
                            spinnerParams.addRule(CENTER_VERTICAL);
                        }
                        spinnerView.setLayoutParams(spinnerParams);
                        break;
                }
            }
        }
    }

    public boolean isShowing() {
        return visible;
    }

    public TextView getTitleText() {
        return titleText;
    }

    public TextView getTipText() {
        return tipText;
    }
}
