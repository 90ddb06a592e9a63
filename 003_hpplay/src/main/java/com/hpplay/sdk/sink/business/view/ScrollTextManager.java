/*
 * Shows a single-line scrolling text banner inside a container supplied by the caller, styled from
 * settings stored as JSON in PreferenceStore. setContainer must be called before refresh. refresh
 * removes any earlier banner, reads the settings again and, when there is content text, builds and
 * adds a new layout. createScrollLayout applies the text, colors, size and speed, anchors the text
 * at the top or bottom, and then applies the show mode. In timed mode one shared hide task is
 * posted on the text view, and it is cancelled again whenever the banner is rebuilt or shown
 * again.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.feature.ScrollTextSetting;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.util.Utils;

public class ScrollTextManager {
    private static final String logTag = "ScrollTextManager";
    private final int displayMode = 1;
    private Context context;
    private RelativeLayout scrollLayout;
    private AutoScrollTextView scrollTextView;
    private ScrollTextSetting textSetting;
    private WindowManager windowManager;
    private ViewGroup container;

    public ScrollTextManager(Context context, WindowManager windowManager) {
        this.context = context;
        this.windowManager = windowManager;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    /**
     * Does nothing until a container is set. The old views are removed and the pending hide task
     * is cancelled before the references are dropped, so the task cannot run later for a view that
     * is gone.
     */
    public void refresh() {
        if (container != null) {
            if (scrollLayout != null) {
                scrollLayout.removeAllViews();
                container.removeView(scrollLayout);
                scrollLayout = null;
                if (scrollTextView != null) {
                    scrollTextView.removeCallbacks(hideTask);
                    scrollTextView = null;
                }
            }
            String json = PreferenceStore.getScrollTextObjJson();
            // An empty stored string leaves no banner, and textSetting keeps its earlier value.
            if (!TextUtils.isEmpty(json)) {
                textSetting = ScrollTextSetting.formJson(json);
                if (!TextUtils.isEmpty(textSetting.contentText)) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    RelativeLayout layout = createScrollLayout();
                    container.addView(layout, lp);
                }
            }
        }
    }

    /**
     * Reuses the layout and text view when they already exist and creates them otherwise.
     * textSetting must be set first, which refresh does just before calling this.
     */
    public RelativeLayout createScrollLayout() {
        if (scrollLayout == null) {
            scrollLayout = new RelativeLayout(context);
        }
        if (scrollTextView == null) {
            scrollTextView = new AutoScrollTextView(context);
        }
        scrollTextView.setText(textSetting.contentText);
        scrollTextView.setScrollTextColor(textSetting.textColor);
        scrollTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSetting.textSize);
        scrollTextView.setBackgroundColor(textSetting.bgColor);
        // rollingSpeed is converted to a float, so a stored 3 becomes 3.0f.
        scrollTextView.setScrollSpeed(Float.valueOf(textSetting.rollingSpeed).floatValue());
        scrollTextView.setSingleLine(true);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Only the value 1 aligns the banner to the parent top; 0 and every other value put it at
        // the bottom.
        if (textSetting.showPosition == 1) {//top
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {//bottom
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        scrollTextView.setPadding(20, 20, 20, 20);
        scrollLayout.setPadding(20, 20, 20, 20);
        scrollTextView.setMinWidth(Utils.getRelativeWidth(130));
        scrollTextView.setWindowManager(windowManager);
        scrollLayout.addView(scrollTextView, lp);
        setShowMode(textSetting.showType, textSetting.showTime);
        return scrollLayout;
    }

    /**
     * When nothing is stored, this returns fixed defaults without assigning the field: size 24,
     * speed 3, top position, hidden type and a time of 10000 ms.
     */
    private ScrollTextSetting loadSetting() {
        ScrollTextSetting textSetting = new ScrollTextSetting();
        String json = PreferenceStore.getScrollTextObjJson();
        if (!TextUtils.isEmpty(json)) {
            textSetting = ScrollTextSetting.formJson(json);
            this.textSetting = textSetting;
        } else {
            textSetting.textColor = Color.parseColor("#ffffff");
            textSetting.textSize = 24;
            textSetting.bgColor = Color.parseColor("#4a999999");
            textSetting.rollingSpeed = 3;
            textSetting.showPosition = 1;
            textSetting.showType = 0;
            textSetting.showTime = 10000;
        }
        return textSetting;
    }

    // showType: 0 hidden, 1 shown for a limited time, 2 always shown
    public void setShowMode(int mode, long time) {
        // A mode other than 0, 1 or 2 changes nothing.
        switch (mode) {
            case 0: {
                textSetting.showType = 0;
                hide();
                break;
            }
            case 1: {
                showForDuration(time);
                break;
            }
            case 2: {
                textSetting.showType = 2;
                show();
                break;
            }
        }
    }

    /**
     * Stores the duration and switches to timed mode before calling show, which is what makes show
     * post the hide task.
     */
    public void showForDuration(long showTime) {
        textSetting.showType = 1;
        textSetting.showTime = showTime;
        show();
    }

    /**
     * Only timed mode (showType 1) schedules the hide. The earlier post is removed first, so each
     * call restarts the timer: a 10000 ms show called again after 4000 ms hides the banner 10000
     * ms after the second call.
     */
    public void show() {
        if (scrollTextView != null) {
            scrollTextView.setVisibility(View.VISIBLE);
            if (textSetting.showType == 1) {
                scrollTextView.removeCallbacks(hideTask);
                scrollTextView.postDelayed(hideTask, textSetting.showTime);
            }
        }
    }

    public void hide() {
        if (scrollTextView != null) {
            // INVISIBLE keeps the view's space in the layout, unlike GONE.
            scrollTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A single shared instance, so removeCallbacks with this same reference can cancel the pending
     * post.
     */
    private Runnable hideTask = new ScrollTextHideTask(this);
}
