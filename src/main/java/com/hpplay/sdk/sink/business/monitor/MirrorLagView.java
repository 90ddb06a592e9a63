/*
 * Shows a short-lived network-quality hint while mirroring: a rounded translucent strip holding an
 * icon and a line of text, hidden until the first lag report. netLag maps a reported delay to a
 * level, picks the icon from the level and the text from the gateway round-trip time, then fades
 * the strip in. It also posts a delayed main-looper message that fades the strip out. The handler
 * is shared between reports and cleared on release, which runs when the view leaves its window.
 */
package com.hpplay.sdk.sink.business.monitor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.cloud.QualityCollection;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.anim.AnimationBuilder;

public class MirrorLagView extends RelativeLayout {
    private final String TAG = "MirrorLagView";
    /**
     * Levels returned by getNetLevel, ordered from best to worst.
     */
    public static final int NET_SMOOTH = 0;// 极限流畅,无提示
    public static final int NET_WEAK = 1;// 网络较差
    public static final int NET_BAD = 2;//网络很差
    public static final int NET_WORST = 3;//当前网络不佳，该设备或投屏设备网络不佳。

    private ImageView mNetImageView;
    private TextView mNetTipsView;
    private LinearLayout mRootView;
    private Context mContext;

    private LBHandler mHandler;
    /**
     * Only one dismiss message is queued at a time, and later reports do not push it back. The
     * hint therefore fades 3 seconds after the report that queued it, even if lag continues.
     */
    private final int WHAT_DISMISS_NETTIPS = 1;
    private final long NETTIPS_DISMISS_DELAY = 3000L;


    public MirrorLagView(Context context) {
        super(context);
        mHandler = new LBHandler(Looper.getMainLooper(), TAG, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == WHAT_DISMISS_NETTIPS) {
                    dismissTipsView();
                }
                return false;
            }
        });
        mContext = context;
        initView();
    }

    public void netLag(int delay) {
        // Read before the switch but used only for the non-smooth levels, to choose the text.
        float gatewayRtt = QualityCollection.getInstance().getGatewayRtt();
        int level = getNetLevel(delay);
        switch (level) {
            case NET_SMOOTH:// 极限流畅时,关闭提示框
                // A smooth report only schedules hiding; it never shows the strip or changes its
                // icon or text.
                if (mHandler != null && !mHandler.hasMessages(WHAT_DISMISS_NETTIPS)) {
                    mHandler.sendEmptyMessageDelayed(WHAT_DISMISS_NETTIPS, NETTIPS_DISMISS_DELAY);
                }
                return;
            case NET_WEAK:// 网络较差
                Utils.setBackgroundDrawable(mNetImageView, Resource.getImagePath("icon_net_weak"));
                break;
            case NET_BAD:// 网络很差
                Utils.setBackgroundDrawable(mNetImageView, Resource.getImagePath("icon_net_bad"));
                break;
            case NET_WORST:// 当前网络不佳，该设备或投屏设备网络不佳。
                Utils.setBackgroundDrawable(mNetImageView, Resource.getImagePath("icon_net_worst"));
                break;
        }
        // With no gateway measurement (zero or negative), the general NET_TIPS1 text is used.
        // Below 200, NET_TIPS3 names the casting device; otherwise NET_TIPS2 names this device.
        if (gatewayRtt <= 0) {
            mNetTipsView.setText(NET_TIPS1);
        } else if (gatewayRtt < 200) {
            mNetTipsView.setText(NET_TIPS3);
        } else {
            mNetTipsView.setText(NET_TIPS2);
        }
        showTipsView();
        if (mHandler != null && !mHandler.hasMessages(WHAT_DISMISS_NETTIPS)) {
            mHandler.sendEmptyMessageDelayed(WHAT_DISMISS_NETTIPS, NETTIPS_DISMISS_DELAY);
        }
    }

    /**
     * Thresholds are half-open: below 150 is smooth, 150 to 399 weak, 400 to 499 bad, and 500 or
     * more worst. For example, a delay of 420 gives NET_BAD.
     */
    public static int getNetLevel(int delay) {
        if (delay < 150) {
            return NET_SMOOTH;
        } else if (delay < 400) {
            return NET_WEAK;
        } else if (delay < 500) {
            return NET_BAD;
        } else {
            return NET_WORST;
        }
    }

    private void showTipsView() {
        SinkLog.i(TAG, "showTipsView mRootView = " + mRootView);
        if (mRootView != null) {
            // A fade-out leaves the view VISIBLE at alpha 0. Making it visible and fading to 1
            // therefore restores it from either the initial GONE state or a faded one.
            mRootView.setVisibility(VISIBLE);
            alphaView(mRootView, 1000, 1.0f);
        }
    }

    final void dismissTipsView() {
        SinkLog.i(TAG, "dismissTipsView mRootView = " + mRootView);
        if (mRootView != null) {
            // Only alpha changes here; the view stays VISIBLE and keeps its layout space.
            alphaView(mRootView, 1000, 0.0f);
        }
    }

    private static final String NET_TIPS1 = "当前网络不佳";
    private static final String NET_TIPS2 = "该设备网络不佳";
    private static final String NET_TIPS3 = "投屏设备网络不佳";

    private GradientDrawable getBackgroundDrwable(int color) {
        // The corner radius scales through the same relative-width helper used for the other
        // sizes.
        int cornor = Utils.getRelativeWidth(8);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(cornor);
        return drawable;
    }

    private void initView() {
        SinkLog.i(TAG, "initView");
        int imgWidth = Utils.getRelativeWidth(40);
        int leftDrawbleRightPadding = Utils.getRelativeWidth(14);
        int leftTextRightPadding = Utils.getRelativeWidth(16);
        int leftPadding = Utils.getRelativeWidth(10);
        int textSize = Utils.getRelativeWidth(24);

        mRootView = new LinearLayout(mContext);
        mRootView.setOrientation(LinearLayout.HORIZONTAL);
        mRootView.setGravity(Gravity.CENTER_VERTICAL);
        // Width wraps the content, and the height of -1 matches the parent.
        LayoutParams rootParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, -1);
        int color = Color.parseColor("#66000000");
        Utils.setBackgroundDrawable(mRootView, getBackgroundDrwable(color));
        addView(mRootView, rootParams);

        mNetImageView = new ImageView(mContext);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imgWidth, imgWidth);
        imageParams.leftMargin = leftDrawbleRightPadding;
        mRootView.addView(mNetImageView, imageParams);

        mNetTipsView = new TextView(mContext);
        mNetTipsView.setTextColor(Color.WHITE);
        mNetTipsView.setText(NET_TIPS1);
        mNetTipsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(-2, -2);
        tipParams.leftMargin = leftPadding;
        tipParams.rightMargin = leftTextRightPadding;
        mRootView.addView(mNetTipsView, tipParams);
        // Starts hidden; showTipsView is the only place that makes it visible.
        mRootView.setVisibility(GONE);
    }

    public void release() {
        SinkLog.i(TAG, "release");
        if (mHandler != null) {
            // After this the handler is null, so netLag still updates the view but no longer
            // schedules dismissal.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * 透明度渐变
     *
     * @param view     需要处理的view
     * @param duration 动画执续时长
     * @param alphaEnd 透明度
     */
    protected void alphaView(View view, int duration, float alphaEnd) {//0~1，完全透明到完全不透明
        // Starting from the current alpha rather than a fixed value means each fade begins at the
        // view's present opacity.
        float start = view.getAlpha();
        AnimationBuilder.newInstance()
                .with(view)
                .alpha(start, alphaEnd)
                .setDuration(duration)
                .start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }
}
