/*
 * Builds an overlay that shows the current pin code in one rounded text view, placed at one of six
 * edges or corners of a host container, and controls whether it is hidden, shown for a set time,
 * or always shown. attachTo must run first: it loads the setting if needed and creates
 * pinCodeLayout and pinCodeText, which the position and visibility methods use. The setting is
 * loaded lazily from preference JSON, the session, or built-in defaults. Timed display posts
 * hideRunnable on the text view, and hide() removes it while hidePending is set. setPinCodeText
 * hands the new text to a task posted on the text view's queue.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.feature.PinCodeSetting;
import com.hpplay.sdk.sink.pincode.PinCodeCreator;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.util.Utils;

public class PinCodeManager {
    private static final String TAG = "PinCodeManage";
    private Context context;

    private RelativeLayout pinCodeLayout;
    TextView pinCodeText;
    /**
     * Shared by every method here and loaded lazily by attachTo or getSetting; the visibility
     * methods read or write it directly, so it must already be loaded when they are called.
     */
    private PinCodeSetting setting;
    private ViewGroup container;

    /**
     * Set when a timed hide has been posted, so hide() can cancel it.
     */
    boolean hidePending = false;
    Runnable hideRunnable = new PinCodeResetTask(this);

    public PinCodeManager(Context context) {
        this.context = context;
    }

    public void attachTo(ViewGroup container) {
        this.container = container;
        if (setting == null) {
            setting = loadSetting();
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The layout fills the container, and the text view is positioned inside it, so the
        // container's size sets the available area.
        this.container.addView(buildLayout(setting.contentTextColor, setting.bgColor, setting.contentTextSize), layoutParams);
    }

    /**
     * A zero argument keeps the value already in the setting. attachTo passes the setting's own
     * fields, so here each assignment either writes back the same value or is skipped.
     */
    private RelativeLayout buildLayout(int color, int bg_color, int size) {
        if (size != 0) {
            setting.contentTextSize = size;
        }
        if (color != 0) {
            setting.contentTextColor = color;
        }
        if (bg_color != 0) {
            setting.bgColor = bg_color;
        }

        pinCodeLayout = new RelativeLayout(context);
        pinCodeText = new TextView(context);
        pinCodeText.setId(Utils.generateViewId());
        PinCodeCreator pinCodeCreator = PinCodeCreator.getInstance();
        if (pinCodeCreator != null) {
            // If no creator instance exists, the text view is left without text.
            pinCodeText.setText("投屏码 " + pinCodeCreator.getPinCode());

        }

        // The size is applied as raw pixels, not scaled text units.
        pinCodeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, setting.contentTextSize);
        pinCodeText.setTextColor(setting.contentTextColor);
        RelativeLayout.LayoutParams pinLayoutParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // 1~6：左上、上中、右上、右下、下中、左下
        switch (setting.pinCodePosition) {
            case 1:
                pinLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                pinLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case 2:
                pinLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                pinLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                break;
            case 3:
                pinLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                pinLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case 4:
                pinLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                pinLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case 5:
                pinLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                pinLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                break;
            case 6:
                pinLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                pinLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            // Any value outside 1 to 6 falls back to the top-right corner, which is the same as
            // position 3.
            default:
                pinLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                pinLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
        }
        // The padding is a fixed 20 pixels on each side, while the minimum width and corner radius
        // are scaled through getRelativeWidth.
        pinCodeText.setPadding(20, 20, 20, 20);
        Utils.setBackgroundDrawable(pinCodeText, createBackground(setting.bgColor));
        pinCodeText.setMinWidth(Utils.getRelativeWidth(130));
        pinCodeLayout.addView(pinCodeText, pinLayoutParam);
        // Applies the stored show type as soon as the view exists. For example, type 1 with the
        // default 15000 ms shows the code and hides it 15 s later.
        applyShowType(setting.showType, setting.pinCodeShowTime);
        return pinCodeLayout;
    }

    private GradientDrawable createBackground(int color) {
        int cornerRadius = Utils.getRelativeWidth(15);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(cornerRadius); //设置圆角大小
        return drawable;
    }


    /**
     * Moves the existing text view by removing it and adding it back with new rules. Values other
     * than 1 to 6 leave it where it is. This needs the layout built by attachTo, and it does not
     * store the new position in the setting.
     */
    public void setPinCodePosition(int pinCodePosition) {
        RelativeLayout.LayoutParams pinLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        switch (pinCodePosition) {
            case 1:
                pinCodeLayout.removeView(pinCodeText);
                pinLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                pinLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                pinCodeLayout.addView(pinCodeText, pinLayoutParam);
                break;
            case 2:
                pinCodeLayout.removeView(pinCodeText);
                pinLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                pinLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                pinCodeLayout.addView(pinCodeText, pinLayoutParam);
                break;
            case 3:
                pinCodeLayout.removeView(pinCodeText);
                pinLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                pinLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                pinCodeLayout.addView(pinCodeText, pinLayoutParam);
                break;
            case 4:
                pinCodeLayout.removeView(pinCodeText);
                pinLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                pinLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                pinCodeLayout.addView(pinCodeText, pinLayoutParam);
                break;
            case 5:
                pinCodeLayout.removeView(pinCodeText);
                pinLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                pinLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                pinCodeLayout.addView(pinCodeText, pinLayoutParam);
                break;
            case 6:
                pinCodeLayout.removeView(pinCodeText);
                pinLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                pinLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                pinCodeLayout.addView(pinCodeText, pinLayoutParam);
                break;
        }
    }

    public void setPinCodeText(String hintPinCode) {
        if (pinCodeText != null) {
            // Posting delays the update until the text view's message queue runs it, so callers on
            // other threads do not touch the view directly.
            pinCodeText.post(new PinCodeShowTask(this, hintPinCode));
        }
    }

    public View getView() {
        return pinCodeLayout;
    }

    /**
     * INVISIBLE keeps the view's space in the layout. Any pending timed hide is cancelled first so
     * it cannot run after a later show.
     */
    public void hide() {
        if (pinCodeText != null) {
            if (hidePending) {
                pinCodeText.removeCallbacks(hideRunnable);
            }
            pinCodeText.setVisibility(View.INVISIBLE);
        }
    }

    public void show() {
        if (pinCodeText != null) {
            pinCodeText.setVisibility(View.VISIBLE);
            // Only timed mode schedules a hide, and each call posts another one after
            // pinCodeShowTime milliseconds.
            if (setting.showType == 1) {
                hidePending = true;
                pinCodeText.postDelayed(hideRunnable, setting.pinCodeShowTime);
            }
        }
    }

    /**
     * For type 1 this keeps the show time already held in the setting.
     */
    public void setShowType(int type) {
        applyShowType(type, setting.pinCodeShowTime);
    }

    // 0：隐藏，1：限时显示，2：常显
    private void applyShowType(int type, long arg) {
        // Any other type is ignored and leaves the setting and visibility unchanged. Type 1 takes
        // arg as the new duration.
        switch (type) {
            case 0:
                setting.showType = 0;
                hide();
                break;
            case 1:
                showForDuration(arg);
                break;
            case 2:
                setting.showType = 2;
                show();
                break;
        }
    }

    /**
     * Maps the flag to always shown or hidden, so any timed mode is replaced.
     */
    public void setShown(boolean shown) {
        if (shown) {
            setting.showType = 2;
            show();
        } else {
            setting.showType = 0;
            hide();
        }
    }

    private void showForDuration(long lastingMilliseconds) {
        setting.showType = 1;
        setting.pinCodeShowTime = lastingMilliseconds;
        show();
    }

    /**
     * Preference JSON takes priority and replaces the session setting completely. Without JSON,
     * only a two-element point and a positive text size are kept from the session, and colours,
     * show type, position and duration are overwritten with defaults. For example, a session text
     * size of 0 becomes getRelativeWidth(24).
     */
    private PinCodeSetting loadSetting() {
        Session session = Session.getInstance();
        PinCodeSetting customSetting = session.getPinCodeSetting();
        // if the pin code setting not load from session now
        // we just go to default
        if (customSetting == null) {
            customSetting = new PinCodeSetting();
        }

        // whether we have load pin code setting from preference
        String pinSetJson = PreferenceStore.getPinShowObjJson();
        if (!TextUtils.isEmpty(pinSetJson)) {
            // Besides filling the local variable, this assigns the field directly.
            setting = PinCodeSetting.formJson(pinSetJson);
            customSetting = setting;
        } else {
            if (customSetting.point == null
                    || customSetting.point.length != 2) {
                customSetting.point = new int[]{Utils.getRelativeWidth(20), Utils.getRelativeWidth(30)};
            }
            if (customSetting.contentTextSize <= 0) {
                customSetting.contentTextSize = Utils.getRelativeWidth(24);
            }
            customSetting.contentTextColor = Color.WHITE;
            customSetting.bgColor = Color.parseColor("#1a999999");
            customSetting.showType = 0;
            customSetting.pinCodePosition = 3;
            customSetting.pinCodeShowTime = 1000L * 15;
        }


        return customSetting;
    }

    public PinCodeSetting getSetting() {
        // Loads the setting on first access so callers can read it before attachTo.
        if (setting == null) {
            setting = loadSetting();
        }
        return setting;
    }
}
