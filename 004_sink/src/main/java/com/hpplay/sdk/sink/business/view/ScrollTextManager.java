/*
 * Shows a single-line scrolling text banner over a container the caller supplies, using settings
 * read from stored JSON. Call setContainer, then show. show discards any banner and pending hide
 * timer left by an earlier call, parses the stored settings, and adds a fresh full-size layout
 * from buildView if the settings carry text. buildView applies the style and position, then calls
 * setShowType, which hides the text, shows it, or shows it and schedules a delayed hide message.
 * That message goes to ScrollTextCallback. The handler, the message code and the setting object
 * are shared across these steps.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.feature.ScrollTextSetting;
import com.hpplay.sdk.sink.store.SinkPreferences;
import com.hpplay.sdk.sink.util.SinkUtils;

public class ScrollTextManager {
    private static final String TAG = "ScrollTextManager";
    private RelativeLayout layout;
    private AutoScrollTextView textView;
    private Context context;
    private WindowManager windowManager;
    /**
     * Bound to the Looper of the constructing thread, so construct on a thread that has one; its
     * callback receives the timed hide message.
     */
    private Handler handler;
    private ViewGroup container;
    private ScrollTextSetting setting;
    /**
     * Message code for the timed hide; ScrollTextCallback acts on code 1.
     */
    private final int state = 1;

    public ScrollTextManager(Context context, WindowManager wm) {
        handler = new Handler(new ScrollTextCallback(this));
        this.context = context;
        this.windowManager = wm;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void show() {
        // Only a banner added by an earlier show is torn down; removing the pending message stops
        // an old timer from hiding the new banner.
        if (container != null && layout != null) {
            layout.removeAllViews();
            container.removeView(layout);

            layout = null;
            textView = null;
            if (handler != null && handler.hasMessages(state)) {
                handler.removeMessages(state);
            }
        }
        String json = SinkPreferences.getScrollTextJson();
        // Nothing is shown when no JSON is stored or its content text is empty, and any previous
        // banner has already been removed by this point.
        if (!TextUtils.isEmpty(json)) {
            setting = ScrollTextSetting.formJson(json);
            if (!TextUtils.isEmpty(setting.contentText)) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                        (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams
                                .MATCH_PARENT);
                // The container must have been set; the banner layout fills it while the text row
                // is pinned to its top or bottom.
                container.addView(buildView(), layoutParams);
            }
        }
    }

    /**
     * Relies on setting already being loaded; it reuses existing views, which show resets to null,
     * so each show builds new ones.
     */
    public RelativeLayout buildView() {
        if (layout == null) {
            layout = new RelativeLayout(context);
        }
        if (textView == null) {
            textView = new AutoScrollTextView(context);
        }
        textView.setText(setting.contentText);
        textView.setScrollTextColor(setting.textColor);
        // Text size is taken as raw pixels, not scaled units.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, setting.textSize);
        textView.setBackgroundColor(setting.bgColor);
        textView.setScrollSpeed(Float.valueOf(setting.rollingSpeed));
        textView.setSingleLine(true);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout
                .LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A showPosition of 1 pins the row to the top; any other value, including 0, pins it to
        // the bottom.
        if (setting.showPosition == 1) {
            textParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        textView.setPadding(20, 20, 20, 20);
        layout.setPadding(20, 20, 20, 20);
        textView.setMinWidth(SinkUtils.scaleIntToScreen(130));
        textView.setWindowManager(windowManager);
        layout.addView(textView, textParams);
        // Visibility is applied before the layout is attached to the container.
        setShowType(setting.showType, setting.showTime);
        return layout;
    }

    /**
     * Type 0 hides, 1 shows for timeMs milliseconds, and 2 shows with no timer; other values
     * change nothing. Types 0 and 2 also write back into setting, so later showView calls follow
     * them.
     */
    public void setShowType(int type, long timeMs) {
        switch (type) {
            case 0:
                setting.showType = 0;
                hideView();
                break;
            case 1:
                showFor(timeMs);
                break;
            case 2:
                setting.showType = 2;
                showView();
                break;
            default:
        }
    }

    public void showFor(long timeMs) {
        setting.showType = 1;
        setting.showTime = timeMs;
        showView();
    }

    public void showView() {
        if (textView != null) {
            textView.setVisibility(View.VISIBLE);
            // Only timed mode schedules a hide, and any pending hide is cancelled first so the
            // timer restarts. Example: showFor(5000), then showFor(5000) three seconds later,
            // hides about eight seconds after the first call.
            if (setting.showType == 1 && handler != null) {
                if (handler.hasMessages(state)) {
                    handler.removeMessages(state);
                }
                handler.sendEmptyMessageDelayed(state, setting.showTime);
            }
        }
    }

    /**
     * INVISIBLE keeps the row's space in the layout; a pending hide timer is left in place.
     */
    public void hideView() {
        if (textView != null) {
            textView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns the stored settings and also stores them in setting. When none are stored it returns
     * defaults (textSize 24, showTime 10000 ms, showType 0) without touching setting.
     */
    private ScrollTextSetting loadSetting() {
        ScrollTextSetting st = new ScrollTextSetting();
        String json = SinkPreferences.getScrollTextJson();
        if (!TextUtils.isEmpty(json)) {
            this.setting = ScrollTextSetting.formJson(json);
            st = this.setting;
        } else {
            st.textColor = Color.parseColor("#ffffff");
            st.textSize = 24;
            st.bgColor = Color.parseColor("#4a999999");
            st.rollingSpeed = 3;
            st.showPosition = 1;
            st.showType = 0;
            st.showTime = 10 * 1000;
        }
        return st;
    }
}
