/*
 * Builds a vertical list of focusable SetMenuView rows over a rounded translucent backdrop sized
 * from the item count. setItems copies the list and calls rebuild, which clears all children and
 * recreates the backdrop, a divider line and one row per item. Each row is wired to the shared
 * focus and click listeners and to its own key listener. Those listeners read the package fields
 * background, listener and menuController, so setListener and setMenuController can be called
 * after building. show returns focus to the first row.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.controller.AbsMenuController;
import com.hpplay.sdk.sink.business.view.model.MenuItem;
import com.hpplay.sdk.sink.util.DrawableUtil;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.util.ArrayList;
import java.util.List;

public class SetMenuLayout extends RelativeLayout {

    /**
     * Scaled once when the class loads, so every row shares this size.
     */
    private static final int ITEM_WIDTH = SinkUtils.scaleIntToScreen(422);
    private static final int ITEM_HEIGHT = SinkUtils.scaleIntToScreen(96);
    GradientDrawable background;
    private android.view.View.OnFocusChangeListener focusListener = new
            SetMenuFocusListener(SetMenuLayout.this);
    private android.view.View.OnClickListener clickListener = new SetMenuClickListener
            (SetMenuLayout.this);
    private List<MenuItem> items;
    private RelativeLayout contentLayout;
    private Context context;
    private View firstItem;
    private final String tag = "SetMenuLayout";
    MenuClickListener listener;
    AbsMenuController menuController;

    public SetMenuLayout(Context context, List<MenuItem> items) {
        super(context);
        this.context = context;
        setItems(items);
    }

    /**
     * A null list counts as empty; the items are copied, so later changes to the caller's list do
     * not affect the menu.
     */
    public void setItems(List<MenuItem> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        rebuild();
    }

    private void rebuild() {
        if (items != null) {
            background = DrawableUtil.createGradientDrawable
                    (SinkUtils.scaleIntToScreen(6), AbsMenuController.BORDER_COLOR);
            removeAllViews();
            contentLayout = new RelativeLayout(context);
            contentLayout.setId(SinkUtils.generateViewId());
            GradientDrawable drawable = DrawableUtil.createGradientDrawable(SinkUtils.scaleIntToScreen(6),
                    Color.parseColor("#33ffffff"));
            SinkUtils.setViewBackground(contentLayout, drawable);
            // The backdrop is as tall as all rows together: three items give three times the
            // scaled 96 height.
            LayoutParams params = new LayoutParams(ITEM_WIDTH, ITEM_HEIGHT * items
                    .size());
            int margin = SinkUtils.scaleIntToScreen(25);
            params.setMargins(margin, margin, margin, margin);
            addView(contentLayout, params);
            View line = new View(context);
            line.setBackgroundColor(Color.parseColor("#80000000"));
            LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
            // The divider sits inside the backdrop one row height down, under the first row.
            lineParams.topMargin = SinkUtils.scaleIntToScreen(96);
            contentLayout.addView(line, lineParams);
            int[] itemIds = new int[items.size()];
            for (int i = 0; i < items.size(); i++) {
                itemIds[i] = SinkUtils.generateViewId();
                MenuItem item = items.get(i);

                SetMenuView menuView = new SetMenuView(context);
                menuView.setId(itemIds[i]);
                // Left and right focus point at the row itself, so horizontal keys keep focus
                // inside the menu.
                menuView.setNextFocusLeftId(itemIds[i]);
                menuView.setNextFocusRightId(itemIds[i]);

                menuView.setFocusable(true);
                menuView.setFocusableInTouchMode(true);
                menuView.setClickable(true);
                menuView.setOnFocusChangeListener(focusListener);
                menuView.setMenuItem(item);
                LayoutParams itemParams = new LayoutParams(ITEM_WIDTH, ITEM_HEIGHT);
                // Rows after the first stack below the previous one. With two or more rows, the
                // last gets a bottom margin and keeps down-focus on itself; with one row, neither
                // applies.
                if (i > 0) {
                    itemParams.addRule(RelativeLayout.BELOW, itemIds[i - 1]);
                    if (i == items.size() - 1) {
                        itemParams.bottomMargin = SinkUtils.scaleIntToScreen(25);
                        menuView.setNextFocusDownId(itemIds[i]);
                    }
                } else {
                    menuView.requestFocus();

                    // The first row copies the backdrop's top and left margins so the rows overlay
                    // the backdrop, which is a sibling rather than their parent.
                    itemParams.topMargin = params.topMargin;
                    itemParams.leftMargin = params.leftMargin;
                    firstItem = menuView;
                }
                addView(menuView, itemParams);
                menuView.setOnClickListener(clickListener);
                menuView.setOnKeyListener(new SetMenuKeyListener(SetMenuLayout.this));
            }
        }
    }

    public void setListener(MenuClickListener listener) {
        this.listener = listener;
    }

    public void setMenuController(AbsMenuController controller) {
        menuController = controller;
    }

    /**
     * Focus goes to the first row of the latest rebuild; if no rows have ever been built, this
     * does nothing.
     */
    public void show() {
        if (firstItem != null) {
            firstItem.requestFocus();
        }
    }
}
