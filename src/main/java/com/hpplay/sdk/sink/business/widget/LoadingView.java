/*
 * Full-screen loading overlay that sets itself up as a vertical stack: a top image, a fixed-height
 * band holding a progress view with labels, and a bottom image. show fills or hides the title,
 * message and source-info labels, attaches the view to the parent given by setParent, and starts
 * two repeating runnables on the view's own message queue. One runnable redraws the progress view;
 * the other samples total received bytes and writes a KB/S rate into the speed label. dismiss
 * stops both runnables, detaches the view and resets the byte baseline, so show and dismiss must
 * be called in pairs.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.player.AbsControllerView;
import com.hpplay.sdk.sink.custom.SeekCalculatorFactory;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

import java.math.BigDecimal;

public class LoadingView extends LinearLayout {
    private static final String TAG = "LoadingView";
    private Context mContext;
    private TextView mTitleView;
    private TextView mContentView;
    private TextView mSourceInfoTextView;
    private ViewGroup mParent;
    /**
     * Total received bytes from the previous sample; 0 means there is no baseline yet.
     */
    private long mPreRxBytes = 0;
    /**
     * Delay in milliseconds before the next speed sample, also used as the time base for the rate:
     * 100 for the first sample, 1000 after that.
     */
    int mNetSpace = 0;
    /**
     * Redraw delay for the progress view: 500 ms before the first redraw, then 100 ms.
     */
    int mProgessSpace = 0;
    /**
     * Passed to SeekCalculatorFactory, and value 1 selects the wide-bar layout in updateConfig.
     */
    private int mType;
    private ImageView mTopImage, mBottomImage;
    TextView mSpeedView;
    View mProgressView;

    public LoadingView(Context context, int type) {
        super(context);
        mContext = context;
        mType = type;
        setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(VERTICAL);
        mTopImage = new ImageView(mContext);
        // The top and bottom images get height 0 with weight 1 each, so they split the space left
        // by the fixed band evenly and keep the band vertically centered.
        LinearLayout.LayoutParams midLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        midLp.weight = 1f;
        addView(mTopImage, midLp);

        RelativeLayout contentLayout = new RelativeLayout(mContext);
        contentLayout.setGravity(Gravity.CENTER);
        // The content band is getRelativeWidth(300) tall, and every label is positioned inside it
        // relative to the progress view.
        midLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRelativeWidth(300));
        midLp.gravity = Gravity.CENTER_VERTICAL;
        addView(contentLayout, midLp);

        // The kind of progress view depends on type; it gets a generated id so the labels can use
        // it as an anchor.
        mProgressView = SeekCalculatorFactory.createProgressView(mContext, type);
        mProgressView.setId(Utils.generateViewId());
        mProgressView.setBackgroundColor(Color.TRANSPARENT);
        contentLayout.addView(mProgressView);

        // This has to run after mProgressView exists, because updateConfig sets its layout params
        // directly.
        updateConfig();

        mTitleView = new TextView(mContext);
        mTitleView.setId(Utils.generateViewId());
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setMaxEms(16);
        mTitleView.setSingleLine();
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mTitleView.setMaxLines(1);
        // The title stays on one line and is capped at half the screen width, with an ellipsis at
        // the end.
        mTitleView.setMaxWidth(Utils.getScreenWidth(mContext) / 2);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = Utils.getRelativeWidth(20);
        layoutParams.addRule(RelativeLayout.ABOVE, mProgressView.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentLayout.addView(mTitleView, layoutParams);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(50));

        mSourceInfoTextView = new TextView(mContext);
        mSourceInfoTextView.setTextColor(Color.WHITE);
        mSourceInfoTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(32));
        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = Utils.getRelativeWidth(55);
        // Source info sits above the title, which sits above the progress view, so the labels
        // stack upward from the progress view.
        layoutParams.addRule(RelativeLayout.ABOVE, mTitleView.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentLayout.addView(mSourceInfoTextView, layoutParams);

        mContentView = new TextView(mContext);
        mContentView.setId(Utils.generateViewId());
        mContentView.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                .LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The message sits below the progress view and starts hidden with a default tip; show
        // replaces that text or hides it again.
        lp.addRule(RelativeLayout.BELOW, mProgressView.getId());
        lp.topMargin = Utils.getRelativeWidth(20);
        contentLayout.addView(mContentView, lp);
        mContentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(30));
        mContentView.setText(Resource.getString("player_loading_tip_menu"));
        mContentView.setVisibility(GONE);

        mSpeedView = new TextView(mContext);
        mSpeedView.setId(Utils.generateViewId());
        mSpeedView.setTextColor(Color.WHITE);
        mSpeedView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(30));
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                .LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The speed label is anchored below the message label and gets its text from
        // mSpeedRunnable.
        lp.addRule(RelativeLayout.BELOW, mContentView.getId());
        lp.topMargin = Utils.getRelativeWidth(10);
        contentLayout.addView(mSpeedView, lp);

        mBottomImage = new ImageView(mContext);
        midLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        midLp.weight = 1f;
        addView(mBottomImage, midLp);
    }

    /**
     * Either argument may be empty, in which case that image is left unchanged; the second
     * argument is loaded into the bottom image as a path as well.
     */
    public void addImage(String path, String title) {
        if (!TextUtils.isEmpty(path)) {
            ImageProxy.with(mContext).load(path).noFade().into(mTopImage);
            mTopImage.setVisibility(VISIBLE);
        }
        if (!TextUtils.isEmpty(title)) {
            ImageProxy.with(mContext).load(title).noFade().into(mBottomImage);
            mBottomImage.setVisibility(VISIBLE);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the weighted space, so the content band does not move.
     */
    public void removeImage() {
        mTopImage.setVisibility(INVISIBLE);
        mBottomImage.setVisibility(INVISIBLE);
    }

    /**
     * Must be called before show, which returns early while no parent is set.
     */
    public void setParent(ViewGroup mParentView) {
        mParent = mParentView;
    }

    private long getNetworkRxBytes() {
        return TrafficStats.getTotalRxBytes();
    }

    private long getNetworkTxBytes() {
        return TrafficStats.getTotalTxBytes();
    }

    /**
     * Returns KB per second over the last space milliseconds, rounded half-up to one decimal. For
     * example, 51200 new bytes with space 100 gives 51200/1024/0.1 = 500.0. A space of 0 or less
     * returns 0 instead of dividing by zero.
     */
    public double getNetSpeed(final int space) {
        if (space <= 0) {
            SinkLog.w(TAG, "getNetSpeed invalid space");
            return 0;
        }
        long ip = getNetworkRxBytes();
        // With no baseline, the current count becomes the baseline, so this first call reports
        // 0.0.
        if (mPreRxBytes == 0) {
            mPreRxBytes = ip;
        }
        long nowRxBytes = ip - mPreRxBytes;
        // The baseline moves forward on every call, so each result covers only the bytes since the
        // previous call.
        mPreRxBytes = ip;
        double result = nowRxBytes / 1024.0 / (space / 1000.0);//转为KB
        try {
            BigDecimal decimal = BigDecimal.valueOf(result);
            return decimal
                    .setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return 0;
    }

    /**
     * Removing the callback first keeps repeated show calls from starting a second redraw chain.
     */
    private void startProgessView() {
        removeCallbacks(mProgressRunnable);
        mProgessSpace = 500;
        postDelayed(mProgressRunnable, mProgessSpace);
    }

    private void stopProgessView() {
        removeCallbacks(mProgressRunnable);
    }

    private void startCalculateNetSpeed() {
        // The baseline is taken now, so the first sample 100 ms later measures only bytes received
        // since show.
        mPreRxBytes = getNetworkRxBytes();
        removeCallbacks(mSpeedRunnable);
        if (mSpeedView != null)
            mSpeedView.setText("");
        // A first interval of 100 ms shows a rate almost at once; the runnable then switches to
        // 1000 ms.
        mNetSpace = 100;
        postDelayed(mSpeedRunnable, mNetSpace);
    }

    private void stopCalculateNetSpeed() {
        removeCallbacks(mSpeedRunnable);
    }

    private boolean isShowing = false;

    public void show() {
        show(null, null);
    }

    public void show(String tittle, String msg) {
        show(tittle, msg, null);
    }

    /**
     * Empty or null text hides a label and clears it, so text from an earlier call never lingers.
     */
    public void show(String tittle, String msg, String srcinfo) {
        SinkLog.i(TAG, "show " + tittle + " / " + " " + msg + " / " + " " + srcinfo);
        // Without a parent nothing changes, isShowing stays false and no timers start.
        if (mParent == null) {
            return;
        }
        SinkLog.i(TAG, "show");
        isShowing = true;
        if (TextUtils.isEmpty(tittle)) {
            mTitleView.setVisibility(GONE);
            mTitleView.setText("");
        } else {
            mTitleView.setVisibility(VISIBLE);
            mTitleView.setText(tittle);
        }
        if (TextUtils.isEmpty(msg)) {
            mContentView.setVisibility(GONE);
            mContentView.setText("");
        } else {
            mContentView.setVisibility(VISIBLE);
            mContentView.setText(msg);
        }

        if (TextUtils.isEmpty(srcinfo)) {
            mSourceInfoTextView.setVisibility(GONE);
            mSourceInfoTextView.setText("");
        } else {
            mSourceInfoTextView.setVisibility(VISIBLE);
            mSourceInfoTextView.setText(srcinfo);
        }

        // The view is added only when it has no parent, since adding a view that already has one
        // throws.
        if (getParent() == null) {
            mParent.addView(this);
        }

        // Both timers restart on every show, which also resets the speed label and the byte
        // baseline.
        startCalculateNetSpeed();
        startProgessView();
    }

    public void dismiss() {
        SinkLog.i(TAG, "dismiss");
        stopCalculateNetSpeed();
        stopProgessView();
        // The view is removed from mParent whenever it has any parent, which assumes that parent
        // is mParent.
        if (getParent() != null) {
            mParent.removeView(this);
        }
        isShowing = false;
        // Clearing the baseline makes a later direct getNetSpeed call report 0 instead of counting
        // bytes received while hidden.
        mPreRxBytes = 0;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateConfig();
    }

    /**
     * Also runs on configuration changes, because its sizes depend on screen dimensions.
     */
    private void updateConfig() {
        if (mContext == null)
            return;
        DeviceUtils.getScreenOrientation(mContext);
        // The MI controller uses a 110-unit square centered horizontally, with a top margin of
        // half of SCREEN_HEIGHT minus 250 units, instead of vertical centering within the band.
        if (AbsControllerView.FEATURE_MEDIA_CONTROLLER == AbsControllerView.MEDIA_CONTROLLER_MI) {
            //使loading圈水平居中
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(110),
                    Utils.getRelativeWidth(110));
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.topMargin = (Utils.SCREEN_HEIGHT - Utils.getRelativeWidth(250)) / 2;
            mProgressView.setLayoutParams(lp);
        } else {
            // Every type other than 1 gets the 110-unit square spinner centered in the band.
            if (mType != 1) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(110),
                        Utils.getRelativeWidth(110));
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                mProgressView.setLayoutParams(lp);
            } else {
                // Type 1 gets a wide bar, 1080 by 40 units, centered both ways.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(1080),
                        Utils.getRelativeWidth(40));
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                mProgressView.setLayoutParams(lp);
            }
        }
    }

    public boolean isShowing() {
        return isShowing;
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public TextView getContentView() {
        return mContentView;
    }

    private Runnable mSpeedRunnable = new Runnable() {
        @Override
        public void run() {
            // This check skips the update if the view is gone or the interval is not positive,
            // which would make getNetSpeed return 0 anyway.
            if (mSpeedView != null && mNetSpace > 0) {
                mSpeedView.setText(getNetSpeed(mNetSpace) + "KB/S");
            }
            // After the first short sample, readings settle to once per second and each one covers
            // one second of traffic.
            mNetSpace = 1 * 1000;
            LoadingView.this.postDelayed(this, mNetSpace);
        }
    };

    /**
     * Redraws the progress view every 100 ms until stopProgessView removes it from the queue.
     */
    private Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mProgressView != null) {
                mProgressView.invalidate();
            }
            mProgessSpace = 100;
            LoadingView.this.postDelayed(this, mProgessSpace);
        }
    };

}
