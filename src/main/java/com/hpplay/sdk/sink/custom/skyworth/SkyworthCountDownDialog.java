/*
 * Modal, non-cancelable notice shown before a 4K source plays. It is a rounded panel with an
 * image, a warning text and a countdown line that runs from 8 to 0 and then closes the dialog. The
 * constructor creates the timer, sets up the window and layout, and starts the timer last. The
 * timer callbacks and the initial text all go through updateCountDown, which writes to the
 * TextView created in buildLayout. Detaching from the window cancels the timer.
 */
package com.hpplay.sdk.sink.custom.skyworth;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 4K片源播放倒计时dialog
 */

public class SkyworthCountDownDialog extends Dialog {
    private final String tag = "SkyworthCountDownDialog";
    private Context context;
    private TextView countDownText;
    private CountDownTimer countDownTimer;
    private static final String COUNTDOWN_FORMAT = "%d秒后自动退出";

    public SkyworthCountDownDialog(Context context) {
        super(context);
        // The timer runs 8 s in total with a tick every 500 ms. Each tick truncates to whole
        // seconds, so 7600 ms left shows 7, and a number is usually written on two ticks in a row.
        countDownTimer = new CountDownTimer(TimeUnit
                .SECONDS.toMillis(8), 500) {

            @Override
            public void onTick(long millisUntilFinished) {
                int seconds = (int) (millisUntilFinished / 1000);
                updateCountDown(seconds);
            }

            @Override
            public void onFinish() {
                updateCountDown(0);
                try {
                    // Any exception from dismiss is logged and swallowed, so the timer callback
                    // does not throw.
                    dismiss();
                } catch (Exception e) {
                    SinkLog.w(tag, e);
                }

            }
        };
        this.context = context;
        // initWindow must run before setContentView, because Android rejects requestFeature once
        // content has been added. The timer starts last, so updateCountDown never runs before
        // countDownText exists.
        initWindow();
        setContentView(buildLayout());
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        countDownTimer.start();
    }

    private void initWindow() {
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
            View decorView = dialogWindow.getDecorView();
            // The transparent decor lets only the rounded GradientDrawable panel show, not the
            // default dialog background.
            decorView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private View buildLayout() {
        // The FrameLayout root centres a fixed 629 x 446 panel, sized through
        // Utils.getRelativeWidth, with a grey stroke and rounded corners.
        FrameLayout rootLayout = new FrameLayout(context);
        GradientDrawable gd = new GradientDrawable();
        int strokeWidth = Utils.getRelativeWidth(3);
        gd.setStroke(strokeWidth, Color.parseColor("#666666"));
        gd.setCornerRadius(Utils.getRelativeWidth(10));
        gd.setColor(Color.parseColor("#e2e2e2"));
        LinearLayout mainLayout = new LinearLayout(context);
        Utils.setBackgroundDrawable(mainLayout, gd);
        mainLayout.setGravity(Gravity.CENTER);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams rootLp = new FrameLayout.LayoutParams(Utils.getRelativeWidth(629),
                Utils.getRelativeWidth(446));
        rootLp.gravity = Gravity.CENTER;
        mainLayout.setLayoutParams(rootLp);
        rootLayout.addView(mainLayout);
        ImageView iconTv = new ImageView(context);
        LinearLayout.LayoutParams imageTvParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(335),
                Utils.getRelativeWidth(104));
        imageTvParams.setMargins(0, Utils.getRelativeWidth(32), 0,
                Utils.getRelativeWidth(30));
        ImageProxy.with(context).load(Resource.getImagePath("skyworth_dongle_4k_video")).into(iconTv);
        mainLayout.addView(iconTv, imageTvParams);
        TextView messageTv = new TextView(context);
        messageTv.setGravity(Gravity.CENTER);
        messageTv.setTextColor(Color.parseColor("#333333"));
        messageTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                Utils.getRelativeWidth(35));
        messageTv.setText("即将播放的4K片源消耗资源较多，请使用5V电源适配器给极光快投供电" + "," +
                "否则可能出现因供电不足导致黑屏等异常");
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = Utils.getRelativeWidth(53);
        layoutParams.setMargins(margin, 0, margin, Utils.getRelativeWidth(33));
        mainLayout.addView(messageTv, layoutParams);
        View divideLine = new View(context);
        divideLine.setBackgroundColor(Color.parseColor("#666666"));
        mainLayout.addView(divideLine, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                Utils.getRelativeWidth(3)));

        countDownText = new TextView(context);
        countDownText.setGravity(Gravity.CENTER);
        countDownText.setTextColor(Color.parseColor("#666666"));
        countDownText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                Utils.getRelativeWidth(35));
        // Shows 8 as the starting value until the first tick replaces it.
        updateCountDown(8);
        LinearLayout.LayoutParams countDownParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mainLayout.addView(countDownText, countDownParams);
        return rootLayout;

    }

    /**
     * Formats with the default locale, so 5 yields "5秒后自动退出". It depends on countDownText and is
     * only valid after buildLayout has run.
     */
    final void updateCountDown(int seconds) {
        countDownText.setText(String.format(Locale.getDefault(), COUNTDOWN_FORMAT, seconds));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here stops onTick and onFinish from updating or dismissing a dialog that is
        // no longer on screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

}
