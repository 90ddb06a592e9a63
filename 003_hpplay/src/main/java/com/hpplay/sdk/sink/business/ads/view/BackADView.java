/*
 * Builds a centred vertical layout holding a fixed-size content container above a row of two
 * buttons, exit and see-more, which starts hidden. Left and right focus on each button point to
 * the other, so D-pad navigation alternates between them. A shared BackFocusListener swaps their
 * backgrounds as focus moves. Callers reach the container and buttons through the getters and
 * toggle the row with showButtons and hideButtons.
 */
package com.hpplay.sdk.sink.business.ads.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

public class BackADView extends LinearLayout {
    private Context context;
    private RelativeLayout container;
    private LinearLayout buttonLayout;
    private Button exitButton;
    private Button seeMoreButton;
    /**
     * Package-visible so BackFocusListener can read the normal background and lazily store the
     * focused one here; both buttons share the same drawables.
     */
    Drawable normalBackground = null;
    Drawable focusBackground = null;

    /**
     * Field initialisers run before the constructor body, so the listener already exists when
     * initViews attaches it.
     */
    private View.OnFocusChangeListener focusListener = new BackFocusListener(this);

    public BackADView(Context context) {
        super(context);
        this.context = context;
        try {
            initViews();
        } catch (Exception e) {
            SinkLog.w("BADView", e);
        }
    }

    private void initViews() {
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);
        container = new RelativeLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(1120), Utils.getRelativeWidth(630));
        addView(container, layoutParams);

        buttonLayout = new LinearLayout(this.context);
        buttonLayout.setGravity(Gravity.CENTER);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        // -2 is WRAP_CONTENT, so the row takes the size of its buttons.
        LayoutParams linearLayoutParams = new LayoutParams(-2, -2);
        linearLayoutParams.topMargin = Utils.getRelativeWidth(36);
        addView(buttonLayout, linearLayoutParams);

        exitButton = new Button(context);
        exitButton.setFocusable(true);
        exitButton.setFocusableInTouchMode(true);
        exitButton.setText(Resource.getString("exit"));
        exitButton.setId(Utils.generateViewId());
        // Unit 0 is pixels, matching the relative-width sizes used for the layout.
        exitButton.setTextSize(0, Utils.getRelativeWidth(36));
        exitButton.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(264), Utils.getRelativeWidth(94));
        buttonLayout.addView(exitButton, buttonLayoutParams);

        seeMoreButton = new Button(context);
        seeMoreButton.setId(Utils.generateViewId());
        seeMoreButton.setFocusable(true);
        seeMoreButton.setFocusableInTouchMode(true);
        seeMoreButton.setText(Resource.getString("see_more"));
        seeMoreButton.setId(Utils.generateViewId());
        seeMoreButton.setTextSize(0, Utils.getRelativeWidth(36));
        seeMoreButton.setTextColor(Color.WHITE);

        LinearLayout.LayoutParams buttonLayoutParams2 = new LinearLayout.LayoutParams(Utils.getRelativeWidth(264), Utils.getRelativeWidth(94));
        buttonLayoutParams2.leftMargin = Utils.getRelativeWidth(81);
        buttonLayout.addView(seeMoreButton, buttonLayoutParams2);
        // Both directions lead to the other button, so pressing left or right from either one
        // moves to its partner.
        exitButton.setNextFocusRightId(seeMoreButton.getId());
        exitButton.setNextFocusLeftId(seeMoreButton.getId());

        seeMoreButton.setNextFocusRightId(exitButton.getId());
        seeMoreButton.setNextFocusLeftId(exitButton.getId());
        exitButton.setOnFocusChangeListener(focusListener);
        seeMoreButton.setOnFocusChangeListener(focusListener);

        normalBackground = DrawableUtils.createCornerDrawable(Utils.getRelativeWidth(48), Color.parseColor("#2e3349"));
        Utils.setBackgroundDrawable(exitButton, normalBackground);
        Utils.setBackgroundDrawable(seeMoreButton, normalBackground);
        // The row stays hidden until showButtons is called.
        buttonLayout.setVisibility(View.GONE);
    }

    /**
     * Always returns false, so the key is never consumed here.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        return false;
    }

    public Button getExitButton() {
        return exitButton;
    }

    public Button getSeeMoreButton() {
        return seeMoreButton;
    }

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

    public RelativeLayout getContainer() {
        return container;
    }
}
