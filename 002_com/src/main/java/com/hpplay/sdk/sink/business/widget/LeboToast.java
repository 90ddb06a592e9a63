/*
 * Shows short text messages as platform toasts, keeping the last toast in a static field so each
 * new show cancels the one before it. The show overloads funnel into the five-argument form, which
 * builds the toast from the application context, sets gravity and shows it, logging instead of
 * throwing on failure. A rotated variant builds a custom full-screen toast whose text view is
 * turned and pinned to the matching screen edge, then reuses that toast and text view on later
 * calls.
 */
package com.hpplay.sdk.sink.business.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hpplay.sdk.sink.adapter.b;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.ToastUtils;
import com.hpplay.sdk.sink.util.Utils;

public class LeboToast {
    private static final String TAG = "LeboToast";

    public static final int TOAST_SYSTEM = 1;
    public static final int TOAST_ROTATE = 2;
    public static int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static int LENGTH_LONG = Toast.LENGTH_LONG;
    private static int sToastType = TOAST_SYSTEM;
    /**
     * Last toast made by show; cancelToast acts only on this one, not on the rotated toast.
     */
    private static Toast mToast = null;
    /**
     * Cached together with mRotateContentTxt; reuse needs both to be set.
     */
    private static Toast mRotateToast = null;
    private static TextView mRotateContentTxt = null;

    public static void setToastType(int type) {
        sToastType = type;
    }

    public static void showResource(Context context, String res, int duration) {
        show(context, Resource.getString(res), duration);
    }

    public static void show(Context context, String text, int duration) {
        show(context, text, duration, 0);
    }

    /**
     * Shows nothing unless b.f is true.
     */
    public static void showOnlyLebo(Context context, String text, int duration) {
        if (b.f) {
            show(context, text, duration, 0);
        }
    }

    public static void show(Context context, String text, int duration, int rotate) {
        show(context, text, duration, 0, Gravity.BOTTOM);
    }

    /**
     * Cancelling first keeps toasts from queueing behind one another. Below Android O, and unless
     * the session manufacturer matches the one excluded name, the toast passes through
     * ToastUtils.hook before it is shown. Any exception is logged and swallowed, so a failed show
     * still returns normally.
     */
    public static void show(Context context, String text, int duration, int rotate, int gravity) {
        cancelToast();
        SinkLog.i(TAG, "show");
        try {
            mToast = Toast.makeText(context.getApplicationContext(), text, duration);
            mToast.setGravity(gravity, 0, 0);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                    && !"amlogic".equalsIgnoreCase(Session.getInstance().getManufacturer())) {
                ToastUtils.hook(mToast);
            }
            mToast.show();
            SinkLog.i(TAG, "show end");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * Does nothing when no toast has been shown; an exception from cancel is logged, not thrown.
     */
    public static void cancelToast() {
        try {
            if (mToast != null) mToast.cancel();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    private static void showRotate(Context ctx, String text, int duration, int rotate) {
        // Maps any angle into 0..359, negatives included: -90 gives (-90 + 360) % 360 = 270, and
        // 450 gives (90 + 360) % 360 = 90.
        rotate = (rotate % 360 + 360) % 360;
        // 复用已有的旋转Toast
        if (null != mRotateToast && null != mRotateContentTxt) {
            try {
                // Fresh params each call, because addRule adds to existing rules and old params
                // would keep the previous edge. If anything here throws, control falls through and
                // a new toast is built.
                RelativeLayout.LayoutParams reParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                setToastPosition(rotate, reParams);
                mRotateContentTxt.setLayoutParams(reParams);
                mRotateContentTxt.setText(text);
                mRotateContentTxt.setRotation(rotate);
                mRotateToast.setDuration(duration);
                mRotateToast.show();
                return;
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        mRotateToast = new Toast(ctx);
        mRotateToast.setDuration(duration);

        LinearLayout toastLayout = new LinearLayout(ctx);
        RelativeLayout toastTxtLayout = new RelativeLayout(ctx);
        final TextView toastTxt = new TextView(ctx);

        int paddingHor = Utils.getRelativeWidth(20);
        int paddingVer = Utils.getRelativeWidth(5);
        toastTxt.setPadding(paddingHor, paddingVer, paddingHor, paddingVer);
        int radio = Utils.getRelativeWidth(25);
        Utils.setBackgroundDrawable(toastTxt,
                DrawableUtils.getBgDrawable(radio, Color.parseColor("#80000000")));
        toastTxt.setText(text);
        toastTxt.setTextColor(Color.WHITE);
        toastTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(30));
        toastTxt.setRotation(rotate);
        int width = Utils.SCREEN_WIDTH;
        int height = Utils.SCREEN_HEIGHT;

        RelativeLayout.LayoutParams relField = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setToastPosition(rotate, relField);
        toastTxtLayout.addView(toastTxt, relField);
        mRotateContentTxt = toastTxt;
        // The outer layout is given the full screen size, so the RelativeLayout rules place the
        // text against the screen edges.
        LinearLayout.LayoutParams linField = new LinearLayout.LayoutParams(width, height);
        toastLayout.addView(toastTxtLayout, linField);
        mRotateToast.setView(toastLayout);
        mRotateToast.show();
    }

    /**
     * Only 90, 180 and 270 get their own placement; 0 and any other value fall to the default
     * bottom centre. Top and bottom placements get the margin, while the side placements sit flush
     * against the edge.
     */
    private static void setToastPosition(int rotate, RelativeLayout.LayoutParams params) {
        int margin = Utils.getRelativeWidth(50);
        switch (rotate) {
            default: //正常
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.bottomMargin = margin;
                break;
            case 90://逆时针旋转90°
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case 180://旋转180°
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.topMargin = margin;
                break;
            case 270://逆时针旋转270°
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
        }
    }
}
