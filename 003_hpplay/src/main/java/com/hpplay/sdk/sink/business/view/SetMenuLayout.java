/*
 * Builds a vertical D-pad menu of SetMenuView rows from a list of MenuItem entries. setItems
 * copies the list and rebuilds everything. The rebuild creates a rounded background container
 * sized to fit all rows, a thin divider, and one focusable row per item, stacked with BELOW rules.
 * All rows share one focus listener and one click listener, and each row gets its own key
 * listener; these listeners read state back from this layout. The listener and controller fields
 * are set from outside, and the first row takes focus when the menu is built and again on show.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.controller.AbsMenuController;
import com.hpplay.sdk.sink.business.view.bean.MenuItem;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class SetMenuLayout extends RelativeLayout {
    /**
     * Sizes go through Utils.getRelativeWidth so they scale with the screen.
     */
    private static final int menuWidth = Utils.getRelativeWidth(422);
    private static final int menuItemHeight = Utils.getRelativeWidth(96);
    private final String logTag = "SetMenuLayout";
    private Context context;
    PlayerMenuListener listener;
    private RelativeLayout menuContainer;
    GradientDrawable focusBackground;
    private List<MenuItem> items;
    AbsMenuController controller;
    private View firstItem;

    public SetMenuLayout(Context context, List<MenuItem> items) {
        super(context);
        this.context = context;
        this.setItems(items);
    }

    /**
     * Copies the entries into its own list, so later changes to the caller's list do not reach the
     * menu; null gives a menu with no rows and a container of zero height.
     */
    public void setItems(List<MenuItem> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        rebuildMenu();
    }

    private void rebuildMenu() {
        if (items != null) {
            focusBackground = DrawableUtils.createCornerDrawable(Utils.getRelativeWidth(6), AbsMenuController.HIGHLIGHT_COLOR);
            this.removeAllViews();
            menuContainer = new RelativeLayout(context);
            menuContainer.setId(Utils.generateViewId());
            GradientDrawable menuDrawable = DrawableUtils.createCornerDrawable(Utils.getRelativeWidth(6), Color.parseColor("#33ffffff"));
            Utils.setBackgroundDrawable(menuContainer, menuDrawable);
            // For example, three items give a container three times menuItemHeight tall, with 25
            // relative units of margin on every side.
            LayoutParams layoutParams = new LayoutParams(menuWidth, menuItemHeight * items.size());
            int margin = Utils.getRelativeWidth(25);
            layoutParams.setMargins(margin, margin, margin, margin);
            this.addView(menuContainer, layoutParams);

            View split = new View(context);
            split.setBackgroundColor(Color.parseColor("#80000000"));
            LayoutParams splitLp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
            // The divider sits one row height down inside the container, at the lower edge of the
            // first row.
            splitLp.topMargin = Utils.getRelativeWidth(96);
            menuContainer.addView(split, splitLp);

            // IDs are generated for each row as it is built, so the next row can refer to the one
            // before it with a BELOW rule.
            int[] views = new int[items.size()];
            for (int i = 0; i < items.size(); i++) {
                views[i] = Utils.generateViewId();
                MenuItem item = items.get(i);
                SetMenuView menuView = new SetMenuView(context);
                menuView.setId(views[i]);
                // Left and right focus point back to the row itself, so horizontal D-pad moves
                // never leave the row; the key listener handles those keys instead.
                menuView.setNextFocusLeftId(views[i]);
                menuView.setNextFocusRightId(views[i]);
                menuView.setFocusable(true);
                menuView.setFocusableInTouchMode(true);
                menuView.setClickable(true);
                menuView.setOnFocusChangeListener(focusListener);
                menuView.setItem(item);
                LayoutParams lp = new LayoutParams(menuWidth, menuItemHeight);
                // Rows after the first stack under the row before them. The last row also keeps
                // down focus on itself and gets a bottom margin, but a menu with one item takes
                // only the first-row branch.
                if (i > 0) {
                    lp.addRule(RelativeLayout.BELOW, views[i - 1]);
                    if (i == items.size() - 1) {
                        lp.bottomMargin = Utils.getRelativeWidth(25);
                        menuView.setNextFocusDownId(views[i]);
                    }
                } else {
                    // The first row copies the container's top and left margins so the rows line
                    // up over the background, and it is kept as firstItem for show.
                    menuView.requestFocus();
                    lp.topMargin = layoutParams.topMargin;
                    lp.leftMargin = layoutParams.leftMargin;
                    firstItem = menuView;
                }
                // Rows are children of this layout, not of menuContainer, so they are drawn over
                // the container's background rather than inside it.
                this.addView(menuView, lp);
                menuView.setOnClickListener(clickListener);
                menuView.setOnKeyListener(new SetMenuKeyListener(this));
            }
        }
    }

    public void setListener(PlayerMenuListener listener) {
        this.listener = listener;
    }

    public void setController(AbsMenuController controller) {
        this.controller = controller;
    }

    public void show() {
        if (firstItem != null) {
            firstItem.requestFocus();
        }
    }

    private OnFocusChangeListener focusListener = new SetMenuFocusListener(this);

    private OnClickListener clickListener = new SetMenuClickListener(this);
}
