/*
 * Shows a small translucent badge, with a network icon and a text tip, when mirroring jitter
 * points to a poor network, then fades it out after a delay. Callers pass jitter values to netLag.
 * It maps each value to one of four levels with getNetLevel, sets the icon, picks the tip from the
 * gateway round-trip time in QualityCollection, fades the badge in, and arms a main-looper handler
 * message that fades it out three seconds later. On detach, release clears pending messages and
 * drops the handler, and netLag checks the handler for null before scheduling.
 */
package com.hpplay.sdk.sink.business.monitor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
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
    private Context mContext;
    public static final int NET_SMOOTH = 0;//网络良好
    public static final int NET_WEAK = 1;//网络一般
    public static final int NET_BAD = 2;//网络较差
    public static final int NET_WORST = 3;//网络特别差
    private LinearLayout mRootView;
    private ImageView mNetImageView;
    private TextView mNetTipsView;
    private final int WHAT_DISMISS_NETTIPS = 1;
    private final long NETTIPS_DISMISS_DELAY = 3000;
    /**
     * The handler is bound to the main looper, so the dismissal fade always runs on the UI thread.
     */
    private LBHandler mHandler = new LBHandler(Looper.getMainLooper(), "MirrorLagView", new LBHandler.Callback() {
        @Override
        public void onMessage(Message msg) {
            if (msg.what == WHAT_DISMISS_NETTIPS) {
                dismissTipsView();
            }
        }
    });

    private static final String NET_TIPS1 = "当前网络不佳";
    private static final String NET_TIPS2 = "该设备网络不佳";
    private static final String NET_TIPS3 = "投屏设备网络不佳";

    /**
     * Thresholds are in the same unit as jitter: below 150 is smooth, below 400 weak, below 500
     * bad, and 500 or more worst. For example, jitter 420 fails the first two tests and passes the
     * third, giving NET_BAD.
     */
    public static int getNetLevel(int jitter) {
        return jitter < 150 ? NET_SMOOTH : (jitter < 400 ? NET_WEAK : (jitter < 500 ? NET_BAD : NET_WORST));
    }

    public MirrorLagView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public void netLag(int jitter){
        //投屏方和盒子网络差优先提示盒子网络差
        float gatewayRtt = QualityCollection.getInstance().getGatewayRtt();
        int netLevel = getNetLevel(jitter);
        // A smooth level leaves the icon as it was; the badge keeps its last image.
        switch (netLevel) {
            case NET_SMOOTH:
                break;
            case NET_WEAK:
                Utils.setBackgroundDrawable(mNetImageView, Resource.getImagePath("icon_net_weak"));
                break;
            case NET_BAD:
                Utils.setBackgroundDrawable(mNetImageView, Resource.getImagePath("icon_net_bad"));
                break;
            case NET_WORST:
                Utils.setBackgroundDrawable(mNetImageView, Resource.getImagePath("icon_net_worst"));
                break;
        }
        // For a non-smooth level, the tip depends on gateway RTT: zero or negative selects
        // NET_TIPS1, under 200 selects NET_TIPS3, and 200 or more selects NET_TIPS2. For example,
        // an RTT of 250 shows NET_TIPS2.
        if (netLevel != NET_SMOOTH) {
            if (gatewayRtt <= 0f) {
                mNetTipsView.setText(NET_TIPS1);
            } else {
                if (gatewayRtt < 200) {
                    mNetTipsView.setText(NET_TIPS3);
                } else {
                    mNetTipsView.setText(NET_TIPS2);
                }
            }
            showTipsView();
            // A dismissal is armed only when none is pending, so repeated bad reports do not push
            // the fade-out later. The badge fades three seconds after the first report of a burst,
            // even if later reports follow.
            if (mHandler != null && !mHandler.hasMessages(WHAT_DISMISS_NETTIPS)) {
                mHandler.sendEmptyMessageDelayed(WHAT_DISMISS_NETTIPS, NETTIPS_DISMISS_DELAY);
            }
        } else {
            // A smooth reading changes nothing visible but still schedules a fade-out if none is
            // pending.
            if (mHandler != null && !mHandler.hasMessages(WHAT_DISMISS_NETTIPS)) {
                mHandler.sendEmptyMessageDelayed(WHAT_DISMISS_NETTIPS, NETTIPS_DISMISS_DELAY);
            }
        }
    }

    /**
     * Makes the badge visible and fades its alpha from the current value to 1 over one second.
     */
    private void showTipsView() {
        SinkLog.i(TAG, "showTipsView mRootView = " + mRootView);
        if (mRootView != null) {
            mRootView.setVisibility(View.VISIBLE);
            alphaView(mRootView, 1000, 1);
        }
    }

    /**
     * Fades to alpha 0 but leaves the view VISIBLE, so the next showTipsView starts its fade from
     * wherever this one stopped.
     */
    final void dismissTipsView() {
        SinkLog.i(TAG, "dismissTipsView mRootView = " + mRootView);
        if (mRootView != null) {
            alphaView(mRootView, 1000, 0);
        }
    }

    private GradientDrawable getBackgroundDrwable(int color) {
        int cornerRadius = Utils.getRelativeWidth(8);
        GradientDrawable bgs = new GradientDrawable();
        bgs.setColor(color);
        bgs.setCornerRadius(cornerRadius);
        return bgs;
    }

    private void initView() {
        SinkLog.i(TAG, "initView");
        mRootView = new LinearLayout(mContext);
        mRootView.setOrientation(LinearLayout.HORIZONTAL);
        mRootView.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams rlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        Utils.setBackgroundDrawable(mRootView, getBackgroundDrwable(Color.parseColor("#66000000")));
        addView(mRootView, rlp);

        mNetImageView = new ImageView(mContext);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(Utils.getRelativeWidth(40),
                Utils.getRelativeWidth(40));
        lp1.leftMargin = Utils.getRelativeWidth(14);
        mRootView.addView(mNetImageView, lp1);

        mNetTipsView = new TextView(mContext);
        mNetTipsView.setTextColor(Color.WHITE);
        mNetTipsView.setText(NET_TIPS1);
        mNetTipsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(24));
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp2.leftMargin = Utils.getRelativeWidth(10);
        lp2.rightMargin = Utils.getRelativeWidth(16);
        mRootView.addView(mNetTipsView, lp2);
        // The badge stays hidden until the first non-smooth report calls showTipsView.
        mRootView.setVisibility(View.GONE);
    }

    /**
     * Removes every pending message, then drops the handler; netLag's null checks make later calls
     * skip scheduling.
     */
    public void release() {
        SinkLog.i(TAG, "release");
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    protected void alphaView(View view, int duration, float endAlpha) {
        AnimationBuilder.newInstance().with(view).alpha(view.getAlpha(), endAlpha).setDuration(duration).start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }
}
