/*
 * A vertical, scrollable menu list. It keeps a list of MenuItem data and builds one MenuItemView
 * per entry inside an inner LinearLayout. It tracks a selected index that the D-pad up and down
 * keys move. Selecting an index deselects the other rows at once and selects the chosen row after
 * a short post delay. Call setItems, or rebuildItems after changing items, before selectItem,
 * because selection walks the current child views.
 */
package com.hpplay.sdk.sink.business.controller;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.hpplay.sdk.sink.business.view.PlayerMenuListener;
import com.hpplay.sdk.sink.business.view.menu.MenuItem;
import com.hpplay.sdk.sink.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MenuListView extends ScrollView {
    private static final String TAG = "MenuListView";
    static final int COLOR_SELECTED = Color.parseColor("#FFFFFF");
    static final int COLOR_NORMAL = Color.parseColor("#B8C2CC");

    private Context context;
    private LinearLayout container;
    List<MenuItem> items = new ArrayList<>();
    /**
     * Index of the selected row. HeightAnimatorListener compares each row's index with this on
     * every frame.
     */
    int selectedIndex = 0;
    PlayerMenuListener listener;
    MenuActionListener clickListener;

    public MenuListView(Context context, MenuActionListener clickListener) {
        super(context);
        this.context = context;
        this.clickListener = clickListener;
        setFillViewport(true);
        setFocusable(false);
        setVerticalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setItems(List<MenuItem> items) {
        this.items = items;
        rebuildItems();
    }

    public void setListener(PlayerMenuListener listener) {
        this.listener = listener;
    }

    /**
     * 生成item
     */
    public void rebuildItems() {
        container.removeAllViews();
        // One view id is made per item up front, so each row can be given its own id and linked to
        // the row above it.
        int ids[] = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            ids[i] = Utils.generateViewId();
        }
        MenuItem item;
        for (int i = 0; i < items.size(); i++) {
            item = items.get(i);
            MenuItemView itemView = new MenuItemView(this, context, item);
            itemView.setId(ids[i]);
            itemView.setFocusable(false);
            itemView.setIndex(i);
            container.addView(itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The first row has no upward focus link. Every other row points up to the one before
            // it, so row 2 links to ids[1].
            if (i != 0) {
                itemView.setNextFocusUpId(ids[i - 1]);
            }
        }
    }

    /**
     * 选择要打开的menu
     */
    public void selectItem(int index) {
        selectItem(index, false);
    }

    public void selectItem(int index, boolean animation) {
        // The index is stored before the loop, so animations of rows that lose selection see the
        // change and stop.
        selectedIndex = index;
        for (int i = 0; i < container.getChildCount(); i++) {
            MenuItemView itemView = (MenuItemView) container.getChildAt(i);
            if (index == i) {
                // The chosen row is selected 5 ms later, through SelectItemRunnable. An index with
                // no matching child leaves every row deselected.
                itemView.postDelayed(new SelectItemRunnable(this, itemView, animation), 5);
            } else {
                itemView.setSelect(false, animation);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Up and down keys are consumed on both press and release, but they move the selection
        // only on ACTION_UP. With 3 items, down from index 2 gives min(2, 3) = 2, and up from 0
        // gives max(0, -1) = 0. Down does not animate; up does.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    selectItem(Math.min(items.size() - 1, selectedIndex + 1));
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    selectItem(Math.max(0, selectedIndex - 1), true);
                }
                return true;
        }
        // All other keys go to the ScrollView as usual.
        return super.dispatchKeyEvent(event);
    }


}
