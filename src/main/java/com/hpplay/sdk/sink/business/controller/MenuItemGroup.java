/*
 * Builds one expandable entry of the player menu. The entry is a vertical layout with a clickable
 * title above a horizontal scrolling row of focusable sub-items, built from a MenuItem's texts,
 * values and drama URLs. setSelect expands the row with a MenuExpandListener animation, or
 * collapses it to zero height, then recolours the title and moves focus to the chosen sub-item.
 * Clicks on the title go through TitleClickListener, and clicks on sub-items through
 * SubMenuClickListener. Toggle-style sub-items call back into onItemClick, which flips the stored
 * state in the list's menu data. The group's index must match its position in the list, because
 * both listeners compare or pass it.
 */
package com.hpplay.sdk.sink.business.controller;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.BusinessManager;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.view.SubMenuView;
import com.hpplay.sdk.sink.business.view.menu.MenuItem;
import com.hpplay.sdk.sink.protocol.DramaInfo;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.util.MenuTextUtil;
import com.hpplay.sdk.sink.util.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.util.List;

class MenuItemGroup extends LinearLayout {

    /**
     * Parent list that owns the selection state, the menu listener and the shared menu data.
     */
    final MenuListView menuListView;
    /**
     * Position of this group in menuListView, set by setIndex. The value is compared with
     * menuListView.selectedIndex and passed to onItemClick.
     */
    int index;
    public TextView tvMenuTitle;
    public HorizontalScrollView scrollView;
    MenuItem menuData;
    private Context context;
    /**
     * Sub-item that receives focus when the group is selected. It defaults to the first item and
     * is replaced by any checked item.
     */
    private View selectedView;

    public MenuItemGroup(MenuListView menuListView, Context context, MenuItem menuData) {
        super(context);
        this.menuListView = menuListView;
        this.context = context;
        this.menuData = menuData;
        setPadding(
                SinkUtils.scaleIntToScreen(120),
                SinkUtils.scaleIntToScreen(32),
                SinkUtils.scaleIntToScreen(120),
                0);
        setOrientation(LinearLayout.VERTICAL);
        tvMenuTitle = new TextView(this.context);
        tvMenuTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        tvMenuTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleIntToScreen(32));
        tvMenuTitle.setId(SinkUtils.generateViewId());
        LayoutParams menuTitleLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(tvMenuTitle, menuTitleLayoutParams);
        tvMenuTitle.setClickable(true);
        // Title clicks select this group by index, rather than changing any value.
        tvMenuTitle.setOnClickListener(new TitleClickListener(this, menuListView));
        // 二级菜单
        // second-level menu
        scrollView = new HorizontalScrollView(this.context);
        // Only the sub-items take focus, so D-pad moves go straight between them instead of
        // stopping on the container.
        scrollView.setFocusable(false);
        scrollView.setHorizontalScrollBarEnabled(false);
        LayoutParams scrollLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(scrollView, scrollLayoutParams);
        LinearLayout linearLayout = new LinearLayout(this.context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // FrameLayout params are used because HorizontalScrollView lays out its single child as a
        // FrameLayout does.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        linearLayout.setPadding(0, SinkUtils.scaleIntToScreen(32), 0, 0);
        scrollView.addView(linearLayout, layoutParams);
        List<String> text = menuData.texts;
        List<String> values = menuData.values;

        List<DramaInfo.UrlBean[]> jsonList = menuData.dramaUrls;
        // update menu
        updateData(menuData, text, values, jsonList, linearLayout);
    }

    /**
     * Rebuilds the sub-item row from scratch. It creates one SubMenuView per text, wires left and
     * right focus and listeners, and picks the item to focus. The number of items is taken from
     * text, so values must be at least as long when it is non-null.
     */
    private void updateData(MenuItem menuData, List<String> text, List<String> values,
                            List<DramaInfo.UrlBean[]> jsonList, LinearLayout linearLayout) {
        linearLayout.removeAllViews();
        // Cache for focus to jump to the specified View
        int[] ids = new int[text.size()];
        for (int i = 0; i < text.size(); i++) {
            ids[i] = SinkUtils.generateViewId();
        }
        for (int i = 0; i < text.size(); i++) {
            final SubMenuView secondaryMenuItem = new SubMenuView(context);
            secondaryMenuItem.setId(ids[i]);
            secondaryMenuItem.setFocusable(true);
            secondaryMenuItem.setFocusableInTouchMode(true);
            // The neighbours are clamped to the row. With 3 items, item 0 has left ids[0] (itself)
            // and right ids[1], and item 2 has left ids[1] and right ids[2] (itself), so focus
            // stops at both ends.
            int prevId = Math.max(i - 1, 0);
            int nextId = Math.min(i + 1, text.size() - 1);
            secondaryMenuItem.setNextFocusLeftId(ids[prevId]);
            secondaryMenuItem.setNextFocusRightId(ids[nextId]);
            if (i == 0) {
                this.selectedView = secondaryMenuItem;
            }
            String value = getItemText(i, values, jsonList);
            // If several items report checked, the last one wins the selectedView slot.
            boolean checked = isChecked(menuData, text.get(i), value, i);
            if (checked) {
                this.selectedView = secondaryMenuItem;
            }
            secondaryMenuItem.setData(menuData.type, text.get(i), value, checked);
            secondaryMenuItem.setOnFocusChangeListener(new SubMenuFocusListener(this, menuListView, secondaryMenuItem));
            secondaryMenuItem.setOnClickListener(new SubMenuClickListener(this, menuListView, secondaryMenuItem));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, SinkUtils.scaleIntToScreen(80));
            params.rightMargin = SinkUtils.scaleIntToScreen(40);
            linearLayout.addView(secondaryMenuItem, params);
        }
    }

    /**
     * Must be called with the group's position in the list, since the listeners compare and pass
     * this index.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Shows or hides the group's sub-item row. Selecting adds the subtitle to the title, animates
     * the row open, uses the selected colour and focuses the chosen item. Deselecting restores the
     * plain title and collapses the row at once.
     */
    public void setSelect(boolean isSelect, boolean animated) {
        String titleText = menuData.title;
        if (isSelect && !TextUtils.isEmpty(menuData.subTitle)) {
            titleText = titleText + "  (" + menuData.subTitle + ")";
        }
        tvMenuTitle.setText(titleText);
        int screenH = SinkUtils.scaleIntToScreen(112);
        // A group counts as at the edge when its top is within 112 scaled pixels of the list
        // content's top, or its bottom is that close to the content's end. For example, a group at
        // y 50 is at the edge, and the expand animation then scrolls it toward the centre.
        boolean isEdge = getY() < screenH ||
                menuListView.getChildAt(0).getHeight() - getY() - getHeight() < screenH;
        ViewGroup.LayoutParams param = scrollView.getLayoutParams();
        if (isSelect) {
            // The animation starts from the row's current height, so reselecting a group that is
            // already partly open continues from there for 400 ms.
            ValueAnimator va = ValueAnimator.ofInt(scrollView.getHeight(), screenH).setDuration(400);
            va.setInterpolator(new AccelerateDecelerateInterpolator());
            va.addUpdateListener(new MenuExpandListener(this, va, param, isEdge));
            va.start();
        } else {
            // Collapsing is immediate with no animation. A running expand animation stops on its
            // own because the selected index no longer matches.
            param.height = 0;
            scrollView.setLayoutParams(param);
        }
        tvMenuTitle.setTextColor(isSelect ? MenuListView.selectedTextColor : MenuListView.normalTextColor);
        if (isSelect) {
            selectedView.requestFocus();
        }
    }

    /**
     * Chooses the value string for an item at the given position. The values list takes priority.
     * Drama menus without values use the position itself, such as "2" for the third item.
     * Otherwise the value is empty.
     */
    private String getItemText(int position, List<String> values, List<DramaInfo.UrlBean[]> jsonList) {
        if (values != null) {
            return values.get(position);
        } else if (jsonList != null) {
            return String.valueOf(position);
        }
        return "";
    }

    /**
     * 二级菜单是否选中
     * Whether the secondary menu item is checked
     */
    private boolean isChecked(MenuItem menuData, String text, String data1, int index) {
        // Decides whether a sub-item is shown as checked, depending on the menu type. The caller
        // uses the result both for the item's display and to pick the item that gets focus.
        boolean checked = false;
        switch (menuData.type) {
            // Types 200, 201 and 202 are never marked checked.
            case 200:
            case 201:
            case 202:
                break;
            case 104:
                OutParameters parameters = BusinessManager.getInstance().getCurrentParameters();
                if (parameters != null) {
                    try {
                        // For type 104, the item at this index is checked when any of the current
                        // playback's URL entries for that index has an id equal to the current
                        // drama id. Any exception here is logged and leaves the item unchecked.
                        for (DramaInfo.UrlBean url : parameters.urls[index].urls) {
                            if (parameters.dramaID.equals(url.id)) {
                                checked = true;
                                break;
                            }
                        }
                    } catch (Exception e) {
                        SinkLog.w("MenuListView", e);
                    }
                }
                break;
            case 107: {
                PlayController playController = BusinessManager.getInstance().getPlayController();
                if (playController != null) {
                    int selectIndex = playController.getSelectedAudioTrack();
                    // For type 107, the item value is read as an audio track number and compared
                    // with the player's selected track.
                    int menuIndex = Integer.parseInt(data1);
                    checked = (menuIndex == selectIndex);
                }
                break;
            }
            default:
                String[] values = new String[menuData.texts.size()];
                menuData.texts.toArray(values);
                String[] defaultVaules = new String[menuData.values.size()];
                menuData.values.toArray(defaultVaules);
                // For all other types, MenuTextUtil works out which text is currently checked from
                // the full text and value arrays. Only the item whose text equals that result is
                // checked.
                String unit = MenuTextUtil.getCheckedText(context, menuData.type, values, defaultVaules);
                if (TextUtils.equals(unit, text)) {
                    checked = true;
                }
                break;
        }
        return checked;
    }

    /**
     * Handles clicks on toggle-style items. A "preempt_dev" value is reported as a plain menu
     * click. Any other value flips the state, notifies the listener, then writes the new state
     * into the group's entry in the list's menu data so the next refresh shows it.
     */
    final void onItemClick(SubMenuView clickView, int index) {
        if ("preempt_dev".equals(clickView.getValue())) {
            if (menuListView.menuListener != null) {
                menuListView.menuListener.onClickMenu(clickView.getMenuType());
            }
        } else {
            try {
                String value = clickView.getValue();
                String state;
                // The value "0" becomes state "2", and any other value becomes "0". The listener
                // gets an empty text with the new state.
                if (String.valueOf(0).equals(value)) {
                    state = String.valueOf(2);
                } else {
                    state = String.valueOf(0);
                }
                if (menuListView.menuListener != null) {
                    menuListView.menuListener.onChangedMenu(clickView.getMenuType(), "", state);
                }
                // 刷新菜单数据
                // Refresh the menu data
                MenuItem menuData1 = menuListView.menuItems.get(index);
                // Only the first text and value are rewritten, because toggle menus keep their
                // current state there. A menu with empty lists ends up in the catch block.
                menuData1.texts.set(0, MenuTextUtil.getStateText(state));
                menuData1.values.set(0, state);
            } catch (Exception e) {
                SinkLog.w("MenuListView", e);
            }
        }
    }

}
