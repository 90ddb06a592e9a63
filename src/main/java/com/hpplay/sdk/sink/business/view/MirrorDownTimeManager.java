/*
 * Shows a mirroring countdown as two side-by-side labels: a tip giving the limit in whole minutes
 * and the remaining time as hh:mm:ss. createDownTimeView builds the row hidden and must come
 * before the other calls, which use mRootView. setRemainTime and setDowntime fill the labels and
 * reveal the row through a post, so they can be called off the UI thread. handleKeyEvent counts
 * consecutive centre-key presses and, on the 20th while the row is visible, passes mVipType to the
 * VIP purchase callback held by Session.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.api.IAppVipBuyControl;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtil;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

public class MirrorDownTimeManager {
    private static final String TAG = "MirrorDownTimeManager";
    TextView mDownTimeTxt;
    TextView mDownTimeTipTxt;
    LinearLayout mRootView;
    /**
     * Counts consecutive DPAD_CENTER key-downs; any other key event resets it, and so does hiding
     * the view with GONE.
     */
    private int mPressMenuKeyCount = 0;
    private int mVipType;
    /**
     * Countdown length in seconds, set by the first setRemainTime call that finds it at zero or
     * below.
     */
    private int mTotalTime;

    public View createDownTimeView(Context context, int vipType) {
        SinkLog.i(TAG, "createLogoView");
        mVipType = vipType;
        mRootView = new LinearLayout(context);
        mRootView.setOrientation(LinearLayout.HORIZONTAL);


        mDownTimeTipTxt = new TextView(context);


        mDownTimeTipTxt.setBackgroundDrawable(DrawableUtil.getFloatMeetingCodeBg(Color.parseColor("#FCE3CB"), new float[]{16, 16, 0, 0, 0, 0, 16, 16}));

        mDownTimeTipTxt.setTextColor(Color.parseColor("#663014"));
        mDownTimeTipTxt.setPadding(Utils.getRelativeWidth(16), Utils.getRelativeWidth(16), Utils.getRelativeWidth(16), Utils.getRelativeWidth(16));
        mDownTimeTipTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(24));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mRootView.addView(mDownTimeTipTxt, layoutParams);

        mDownTimeTxt = new TextView(context);
        mDownTimeTxt.setBackgroundDrawable(DrawableUtil.getFloatMeetingCodeBg(Color.parseColor("#FBDABA"), new float[]{0, 0, 16, 16, 16, 16, 0, 0}));
        mDownTimeTxt.setTextColor(Color.parseColor("#FF5A47"));
        mDownTimeTxt.setPadding(Utils.getRelativeWidth(16), Utils.getRelativeWidth(16), Utils.getRelativeWidth(16), Utils.getRelativeWidth(16));
        mDownTimeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(24));
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mRootView.addView(mDownTimeTxt, layoutParams);
        mRootView.setVisibility(View.GONE);
        return mRootView;

    }

    public void setDowntime(final long time, final int downTotalTime) {
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                // The row starts GONE and the first update reveals it, but a row hidden with
                // INVISIBLE stays hidden.
                if (mRootView.getVisibility() == View.GONE) {
                    mRootView.setVisibility(View.VISIBLE);
                }
                mDownTimeTipTxt.setText(String.format(Resource.getString("mirror_downtime_tip"), downTotalTime));
                mDownTimeTxt.setText(formatDownTime(time));
            }
        });
    }

    /**
     * Takes the seconds left of the countdown, one call a second; the first call gives the limit
     * (remainTime + 1), which the tip shows in whole minutes.
     */
    public void setRemainTime(int remainTime) {
        if (mTotalTime <= 0) {
            mTotalTime = remainTime + 1;
        }
        // Example: a first call with 299 sets mTotalTime to 300, so the tip shows (300 + 59) / 60
        // = 5 minutes, rounded up, and the time shows 00:04:59. Later calls keep 300, and a
        // negative remainder is shown as 00:00:00.
        setDowntime(Math.max(remainTime, 0) * 1000L, (mTotalTime + 59) / 60);
    }

    public static String formatDownTime(long time) {
        int touShu = 1000;
        // Example: 3725000 ms gives 3725 s, then 62 min and 1 h, so the result is 01:02:05.
        long f = time / touShu;
        long fk = f / 60;
        long shk = fk / 60;
        long fkk = fk % 60;
        long mk = f % 60;
        String downTime = "";
        // hours are only shown while below ten
        if (shk < 10) {
            downTime += "0" + shk + ":";
        }
        if (fkk < 10) {
            downTime += "0" + fkk + ":";
        } else {
            downTime += fkk + ":";
        }
        if (mk < 10) {
            downTime += "0" + mk;
        } else {
            downTime += mk;
        }
        return downTime;
    }

    public void setViewVisibility(int visibility) {
        SinkLog.i(TAG, "setViewVisibility,visibility: " + visibility);
        mRootView.setVisibility(visibility);
        if (visibility == View.GONE) {
            mPressMenuKeyCount = 0;
        }
    }

    public boolean handleKeyEvent(KeyEvent keyEvent) {
        // Holding the key sends repeated ACTION_DOWN events, while its ACTION_UP falls into the
        // reset branch, so only an unbroken hold reaches 20.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            mPressMenuKeyCount++;
            // The test is exactly 20, not at least 20, so one hold fires the callback once and
            // further repeats pass the count without firing again.
            if (mPressMenuKeyCount == 20) {
                if (mRootView.getVisibility() == View.VISIBLE) {
                    SinkLog.i(TAG, "handleKeyEvent,long press ok key");
                    IAppVipBuyControl appVipBuyControl = Session.getInstance().mAppVipBuyControl;
                    if (appVipBuyControl != null) {
                        appVipBuyControl.vipBuyCallback(mVipType);
                    }
                }
            }
        } else {
            mPressMenuKeyCount = 0;
        }
        // The event is never consumed, so the caller's normal key handling still runs.
        return false;
    }
}
