/*
 * Static helpers that show plain and rotated toasts. Every plain show path ends in
 * showToastWithGravity, which cancels the last toast, kept in a static field, before creating a
 * new one, so only one of these toasts shows at a time. Failures are logged rather than thrown.
 * The rotated path keeps its own toast and TextView in static fields, reuses them across calls,
 * and positions the text by angle through applyRotationRule.
 */
package com.hpplay.sdk.sink.business.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.ToastUtils;

public class ToastHelper {
    /**
     * Passed straight to Toast.makeText as its duration, where 1 matches Toast.LENGTH_LONG.
     */
    public static final int DURATION_LONG = 1;
    public static final int DURATION_EXTRA_LONG = 2;
    private static final String TAG = "LeboToast";
    /**
     * The last toast from showToastWithGravity, kept so that the next show or cancelToast can
     * cancel it.
     */
    private static Toast toast;
    private static int displayMode = 1;
    /**
     * Reused by showRotatedToast; rotatedText is the TextView inside its view.
     */
    private static Toast rotatedToast;
    private static TextView rotatedText;
    public static int defaultMode = DURATION_LONG;
    public static int flag = 0;

    public static void setDisplayMode(int mode) {
        displayMode = mode;
    }

    public static void showLocalizedToast(Context context, String messageKey, int duration) {
        showToast(context, Resource.getString(messageKey), duration);
    }

    public static void showToast(Context context, String message, int duration) {
        showToastDefault(context, message, duration, 0);
    }

    /**
     * Shows the toast only when ConfigControl.isLeboApk is true; otherwise nothing happens.
     */
    public static void showToastIfEnabled(Context context, String message, int duration) {
        if (ConfigControl.isLeboApk)
            showToastDefault(context, message, duration, 0);
    }

    /**
     * The offset argument is not forwarded; showToastWithGravity receives 0 and bottom gravity.
     */
    public static void showToastDefault(Context context, String message, int duration, int offset) {
        showToastWithGravity(context, message, duration, 0, Gravity.BOTTOM);
    }

    public static void showToastWithGravity(Context context, String message, int duration, int offset, int gravity) {
        // Cancelling first means a new message replaces the current one instead of queueing behind
        // it.
        cancelToast();
        SinkLog.i(TAG, "show");
        try {
            // Builds the toast with the application context rather than the caller's context,
            // which the static toast field would otherwise reference.
            toast = Toast.makeText(context.getApplicationContext(), message, duration);
            // Placed at the given gravity with zero x and y offsets.
            toast.setGravity(gravity, 0, 0);
            // Below Android 8.0 (API 26), and when Session reports a manufacturer other than the
            // one compared here, the toast is passed to ToastUtils.hook before it is shown.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && !"amlogic".equalsIgnoreCase(Session.getInstance().getManufacturer())) {
                ToastUtils.hook(toast);
            }
            toast.show();
            SinkLog.i(TAG, "show end");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public static void cancelToast() {
        try {
            if (toast != null) {
                toast.cancel();
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    private static void showRotatedToast(Context context, String message, int duration, int degrees) {
        // Maps any angle into 0..359: -90 gives (-90 + 360) % 360 = 270, and 450 gives (90 + 360)
        // % 360 = 90.
        int normalizedDegrees = (degrees % 360 + 360) % 360;
        // Reuse the existing toast view when possible
        if (rotatedToast != null && rotatedText != null) {
            try {
                // -2 is LayoutParams.WRAP_CONTENT; fresh params are built so that rules from the
                // previous angle do not carry over.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
                applyRotationRule(normalizedDegrees, params);
                rotatedText.setLayoutParams(params);
                rotatedText.setText(message);
                rotatedText.setRotation(normalizedDegrees);
                rotatedToast.setDuration(duration);
                rotatedToast.show();
                return;
            } catch (Exception e) {
                // If reuse throws, execution falls through and a new toast and view are built.
                SinkLog.w(TAG, e);
            }
        }

        // Built with the caller's context, unlike the plain path.
        rotatedToast = new Toast(context);
        rotatedToast.setDuration(duration);
        LinearLayout wrapper = new LinearLayout(context);
        RelativeLayout relativeLayout = new RelativeLayout(context);
        TextView textView = new TextView(context);
        int sidePadding = Utils.getRelativeWidth(20);
        int verticalPadding = Utils.getRelativeWidth(5);
        textView.setPadding(sidePadding, verticalPadding, sidePadding, verticalPadding);
        Utils.setBackgroundDrawable(textView, DrawableUtils.getBgDrawable(Utils.getRelativeWidth(25),
                Color.parseColor("#80000000")));
        textView.setText(message);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(30));
        textView.setRotation(normalizedDegrees);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        applyRotationRule(normalizedDegrees, params);
        relativeLayout.addView(textView, params);
        rotatedText = textView;
        // The wrapper sizes the RelativeLayout to the full screen, so the alignment rules place
        // the text against the screen edges rather than around the text itself.
        wrapper.addView(relativeLayout, new LinearLayout.LayoutParams(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT));
        rotatedToast.setView(wrapper);
        rotatedToast.show();
    }

    /**
     * Places the rotated text by angle: 90 on the left edge and 270 on the right, both vertically
     * centred; 180 at the top centre with a 50-unit margin; every other angle, including 0 and,
     * for example, 45, at the bottom centre with the same margin.
     */
    private static void applyRotationRule(int degrees, RelativeLayout.LayoutParams params) {
        int margin = Utils.getRelativeWidth(50);
        switch (degrees) {
            case 90:
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case 270:
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case 180:
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.topMargin = margin;
                break;
            default:
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.bottomMargin = margin;
                break;
        }
    }
}
