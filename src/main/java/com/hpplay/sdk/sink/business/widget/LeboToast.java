/*
 * Static helpers that show short messages as Android toasts, keeping one toast at a time in
 * mToast. Every public show overload ends in the five-argument show, which first cancels the
 * previous toast and then builds, positions and shows a new one. showResource looks the text up by
 * key first, and showOnlyLebo shows it only when ConfigControl.isLeboApk is set. A separate
 * private path builds a custom toast with rotated text and caches that Toast and its TextView in
 * mRotateToast and mRotateContentTxt for reuse.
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

import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.ToastUtils;
import com.hpplay.sdk.sink.util.Utils;

public class LeboToast {
    private static final String TAG = "LeboToast";
    /**
     * These two values equal Toast.LENGTH_LONG (1) and Toast.LENGTH_SHORT (0), so callers can pass
     * them straight through to Toast.makeText and setDuration.
     */
    public static int LENGTH_LONG = 1;
    public static int LENGTH_SHORT = 0;
    public static final int TOAST_SYSTEM = 1;
    public static final int TOAST_ROTATE = 2;
    /**
     * Cached together with mRotateContentTxt; the reuse path in showRotate needs both to be
     * non-null.
     */
    private static Toast mRotateToast;
    private static int sToastType = TOAST_SYSTEM;
    private static TextView mRotateContentTxt;
    /**
     * Last toast made by show, kept so cancelToast can hide it before the next one appears.
     */
    private static Toast mToast;

    public static void setToastType(int type) {
        sToastType = type;
    }

    /**
     * The key is resolved through Resource.getString, and the result goes through the same
     * cancel-and-show path as plain text.
     */
    public static void showResource(Context context, String res, int length) {
        String errorStr = Resource.getString(res);
        show(context, errorStr, length);
    }

    public static void show(Context context, String text, int length) {
        show(context, text, length, 0);
    }

    /**
     * Does nothing when ConfigControl.isLeboApk is false, so callers need no check of their own.
     */
    public static void showOnlyLebo(Context context, String text, int length) {
        if (ConfigControl.isLeboApk) {
            show(context, text, length, 0);
        }
    }

    public static void show(Context context, String text, int length, int degree) {
        show(context, text, length, 0, Gravity.BOTTOM);
    }

    /**
     * This is where every public show overload ends up; gravity sets the anchor edge with zero x
     * and y offsets.
     */
    public static void show(Context context, String text, int length, int degree, int gravity) {
        // Cancelling first stops toasts from queueing up, so only the newest message stays
        // visible.
        cancelToast();
        SinkLog.i(TAG, "show");
        try {
            // The application context is used, so the toast holds no reference to the caller's
            // context.
            mToast = Toast.makeText(context.getApplicationContext(), text, length);
            mToast.setGravity(gravity, 0, 0);
            // ToastUtils.hook is applied only below API 26 and when the session's manufacturer is
            // not the one excluded string, compared ignoring case.
            if (Build.VERSION.SDK_INT < 26 && !"amlogic".equalsIgnoreCase(Session.getInstance().getManufacturer())) {
                ToastUtils.hook(mToast);
            }
            mToast.show();
            SinkLog.i(TAG, "show end");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * The toast reference is kept after cancel, so calling this twice just cancels the same toast
     * again.
     */
    public static void cancelToast() {
        try {
            if (mToast != null) {
                mToast.cancel();
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * Shows a custom toast whose text is rotated by the given degree.
     */
    private static void showRotate(Context context, String text, int length, int degree) {
        //correct degree. correct range should be 0,90,180,270.
        int rotate = (degree % 360 + 360) % 360;
        // Reuse path: new layout params move the cached text for the new angle. For example,
        // degree -90 normalizes to 270 and puts the text on the right edge. If anything throws
        // here, the code falls through and builds a fresh toast.
        if (mRotateToast != null && mRotateContentTxt != null) {
            try {

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                setToastPosition(rotate, lp);
                mRotateContentTxt.setLayoutParams(lp);
                mRotateContentTxt.setText(text);
                mRotateContentTxt.setRotation(rotate);
                mRotateToast.setDuration(length);
                mRotateToast.show();
                return;
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }

        // Fresh build: a new Toast replaces the cached one, and its view is a LinearLayout
        // wrapping a RelativeLayout that holds one padded TextView on a rounded translucent
        // background.
        mRotateToast = new Toast(context);
        mRotateToast.setDuration(length);
        LinearLayout llContainer = new LinearLayout(context);
        RelativeLayout contentContainer = new RelativeLayout(context);

        TextView contentTxt = new TextView(context);

        int paddingHorizontal = Utils.getRelativeWidth(20);
        int paddingVerticalS = Utils.getRelativeWidth(5);
        contentTxt.setPadding(paddingHorizontal, paddingVerticalS, paddingHorizontal, paddingVerticalS);
        Utils.setBackgroundDrawable(contentTxt, DrawableUtils.getBgDrawable(Utils.getRelativeWidth(25),
                Color.parseColor("#80000000")));
        contentTxt.setText(text);
        contentTxt.setTextColor(Color.WHITE);
        contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(30));
        contentTxt.setRotation(rotate);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setToastPosition(rotate, lp);
        contentContainer.addView(contentTxt, lp);

        // Cached so the next call can change text, rotation and position without rebuilding the
        // views.
        mRotateContentTxt = contentTxt;

        // The inner container is sized to the full screen, so setToastPosition's parent-edge rules
        // and margins are measured against the whole screen.
        llContainer.addView(contentContainer, new
                LinearLayout.LayoutParams(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT));
        mRotateToast.setView(llContainer);

        mRotateToast.show();
    }

    /**
     * Places the text near the screen edge that matches the rotation. 90 aligns it to the left and
     * 270 to the right, both vertically centered with no margin. 180 puts it at the top center
     * with offsetDistance as the top margin.
     */
    private static void setToastPosition(int rotateValue, RelativeLayout.LayoutParams lp) {
        //indicate distance between center(vertical or horizontal) and boundary(top or bottom...) of toast container.
        int offsetDistance = Utils.getRelativeWidth(50);
        switch (rotateValue) {
            case 90:

                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case 180:

                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lp.topMargin = offsetDistance;
                break;
            case 270:

                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            // Covers 0 and any angle that is not a right angle. For example, 45 shows at the
            // bottom center, offsetDistance above the edge.
            default:
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.bottomMargin = offsetDistance;
                break;
        }
    }
}
