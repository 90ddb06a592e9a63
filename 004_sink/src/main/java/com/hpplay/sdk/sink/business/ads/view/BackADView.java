/*
 * Builds the back-ad overlay: a vertical, centred column with a fixed-size RelativeLayout that
 * callers fill through getRootLayout, and below it a hidden row holding an exit button and a
 * see-more button. Callers reveal the row with showButtons and move focus onto exit with
 * requestExitFocus. Both buttons share one focus listener, ButtonFocusListener, which swaps their
 * backgrounds between the normalBackground and focusBackground fields kept here. Left and right
 * focus moves wrap between the two buttons.
 */
package com.hpplay.sdk.sink.business.ads.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtil;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;

public class BackADView extends LinearLayout {
    private Context context;
    private RelativeLayout rootLayout;
    private LinearLayout buttonLayout;
    private Button exitButton;
    private Button seeMoreButton;
    /**
     * Package-private so ButtonFocusListener can read both drawables and fill focusBackground.
     * focusBackground stays null until the first focus change.
     */
    Drawable normalBackground = null;
    Drawable focusBackground = null;

    public BackADView(Context context) {
        super(context);
        this.context = context;
        // If initView throws partway through, the exception is only logged, and fields assigned
        // after the failing step stay null.
        try {
            initView();
        } catch (Exception e) {
            SinkLog.w("BADView", e);
        }
    }

    private void initView() {
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);

        rootLayout = new RelativeLayout(context);
        // Integer math gives exactly 896*5/4 = 1120 and 504*5/4 = 630 before SinkUtils.scale is
        // applied.
        LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(SinkUtils.scale(896 * 5 / 4), SinkUtils.scale(504 * 5 / 4));

        addView(rootLayout, rootLayoutParams);

        //隐藏中按钮的布局
        buttonLayout = new LinearLayout(context);
        buttonLayout.setGravity(Gravity.CENTER);
        buttonLayout.setOrientation(HORIZONTAL);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.topMargin = SinkUtils.scale(36);
        addView(buttonLayout, buttonLayoutParams);

        exitButton = new Button(context);
        exitButton.setFocusable(true);
        exitButton.setFocusableInTouchMode(true);
        exitButton.setText(Resource.getString("exit"));
        // Ids are needed so the next-focus links below can point at each button.
        exitButton.setId(SinkUtils.generateViewId());
        exitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scale(36));
        exitButton.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams exitButtonParams = new LinearLayout.LayoutParams(SinkUtils.scale(264), SinkUtils.scale(94));
        buttonLayout.addView(exitButton, exitButtonParams);

        seeMoreButton = new Button(context);
        seeMoreButton.setId(SinkUtils.generateViewId());
        seeMoreButton.setFocusable(true);
        seeMoreButton.setFocusableInTouchMode(true);
        seeMoreButton.setText(Resource.getString("see_more"));
        // This id replaces the one assigned a few lines up, and the focus links below read this
        // later value.
        seeMoreButton.setId(SinkUtils.generateViewId());
        seeMoreButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scale(36));
        seeMoreButton.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams seeMoreButtonParams = new LinearLayout.LayoutParams(SinkUtils.scale(264), SinkUtils.scale(94));
        seeMoreButtonParams.leftMargin = SinkUtils.scale(81);
        buttonLayout.addView(seeMoreButton, seeMoreButtonParams);

        // Left and right both point at the other button, so either arrow key toggles between the
        // two.
        exitButton.setNextFocusRightId(seeMoreButton.getId());
        exitButton.setNextFocusLeftId(seeMoreButton.getId());
        seeMoreButton.setNextFocusRightId(exitButton.getId());
        seeMoreButton.setNextFocusLeftId(exitButton.getId());

        exitButton.setOnFocusChangeListener(focusListener);
        seeMoreButton.setOnFocusChangeListener(focusListener);

        // The same Drawable instance is set on both buttons.
        normalBackground = DrawableUtil.createRoundRect(SinkUtils.scale(48), Color.parseColor("#2e3349"));
        SinkUtils.setBackground(exitButton, normalBackground);
        SinkUtils.setBackground(seeMoreButton, normalBackground);
        // The row starts hidden and only appears after showButtons.
        buttonLayout.setVisibility(View.GONE);

    }

    /**
     * Returns false for every key, so this view never consumes input.
     */
    public boolean handleKeyEvent(KeyEvent keyEvent) {
        return false;
    }

    public Button getExitButton() {
        return exitButton;
    }

    public Button getSeeMoreButton() {
        return seeMoreButton;
    }

    /**
     * The null check covers a constructor whose initView failed before the button was created.
     */
    public void requestExitFocus() {
        if (exitButton != null) {
            exitButton.requestFocus();
        }
    }

    public void showButtons() {
        if (buttonLayout != null) {
            buttonLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideButtons() {
        if (buttonLayout != null) {
            buttonLayout.setVisibility(View.GONE);
        }
    }

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    /**
     * Field initializers run before the constructor body, so this listener is already set when
     * initView attaches it.
     */
    private OnFocusChangeListener focusListener = new ButtonFocusListener(this);
}
