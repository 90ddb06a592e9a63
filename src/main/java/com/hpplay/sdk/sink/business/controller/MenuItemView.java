/*
 * Builds one menu row from a MenuItem: a clickable title, plus a horizontal strip with one
 * focusable SubMenuView per entry in data.values, linked left and right by generated ids.
 * setSelect shows or collapses that strip, animating its height up to a fixed margin and giving
 * focus to the row's default option, which is the first option or the checked one. Option focus,
 * option clicks and title clicks go to listener objects built with this row and its MenuListView.
 * handleMenuClick reports an option click to the list's listener and rewrites the stored item.
 * Which option counts as checked depends on the item type, and types 200 to 202 never have one.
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

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.business.view.SubMenuView;
import com.hpplay.sdk.sink.business.view.menu.MenuItem;
import com.hpplay.sdk.sink.protocol.DramaInfo;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.util.MenuUtils;
import com.hpplay.sdk.sink.util.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.util.List;

/**
 * One menu row: a clickable title above a horizontal strip of option views that is hidden unless
 * the row is selected.
 */
class MenuItemView extends LinearLayout {
    final MenuListView menuView;
    public TextView tvMenuTitle;
    public HorizontalScrollView scrollView;
    private Context context;

    MenuItem data;
    private View defaultFocus;
    int index;

    public MenuItemView(MenuListView menuView, Context context, MenuItem data) {
        super(context);
        this.menuView = menuView;
        this.context = context;
        this.data = data;
        // Every size in this row goes through Utils.getRelativeWidth rather than being a raw
        // constant.
        this.setPadding(Utils.getRelativeWidth(120), Utils.getRelativeWidth(32), Utils.getRelativeWidth(120), 0);
        this.setOrientation(VERTICAL);
        //标题
        this.tvMenuTitle = new TextView(this.context);
        this.tvMenuTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        // COMPLEX_UNIT_PX makes the value from getRelativeWidth a raw pixel size, with no further
        // density scaling by TextView.
        this.tvMenuTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(32));
        this.tvMenuTitle.setId(Utils.generateViewId());
        LinearLayout.LayoutParams tvParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.addView(this.tvMenuTitle, tvParams);
        this.tvMenuTitle.setClickable(true);
        this.tvMenuTitle.setOnClickListener(new TitleClickListener(this, menuView));
        //选项容器
        this.scrollView = new HorizontalScrollView(this.context);
        this.scrollView.setFocusable(false);
        this.scrollView.setHorizontalScrollBarEnabled(false);
        LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The strip starts at MATCH_PARENT height, but setSelect later sets it to 0 when the row
        // is not selected and animates it when the row is selected.
        this.addView(scrollView, containerParams);
        LinearLayout container = new LinearLayout(this.context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams containerFrameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        container.setPadding(0, Utils.getRelativeWidth(32), 0, 0);
        this.scrollView.addView(container, containerFrameParams);
        //item集合
        List<String> values = data.values;
        List<String> texts = data.texts;
        List urls = data.urls;
        container.removeAllViews();
        // All ids are generated before any option exists, so each option can name its neighbours'
        // ids as focus targets while the views are still being built.
        int ids[] = new int[values.size()];
        for (int i = 0; i < values.size(); i++) {
            ids[i] = Utils.generateViewId();
        }
        for (int i = 0; i < values.size(); i++) {
            SubMenuView subMenuView = new SubMenuView(this.context);
            subMenuView.setId(ids[i]);
            subMenuView.setFocusable(true);
            subMenuView.setFocusableInTouchMode(true);
            // The left and right neighbours are clamped at both ends, so the edge options point
            // focus at themselves. With one option, both ids are its own.
            int next = i - 1;
            if (next < 0) {
                next = 0;
            }
            int last = i + 1;
            if (last > values.size() - 1) {
                last = values.size() - 1;
            }
            subMenuView.setNextFocusLeftId(ids[next]);
            subMenuView.setNextFocusRightId(ids[last]);
            // Focus goes by default to the first option. The last option found checked replaces
            // it.
            if (i == 0) {
                defaultFocus = subMenuView;
            }
            // The label is looked up before the checked test because the type 107 test parses the
            // label, not the value.
            String title = resolveLabel(i, texts, urls);
            boolean showChecked = isMenuChecked(data, values.get(i), title, i);
            if (showChecked) {
                defaultFocus = subMenuView;
            }
            subMenuView.bind(data.type, values.get(i), title, showChecked);
            subMenuView.setOnFocusChangeListener(new MenuFocusListener(this, menuView, subMenuView));
            subMenuView.setOnClickListener(new MenuClickListener(this, menuView, subMenuView));
            // Each option is 80 relative units tall with a 40-unit gap on its right.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRelativeWidth(80));
            lp.rightMargin = Utils.getRelativeWidth(40);
            container.addView(subMenuView, lp);
        }
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * 设置item选中状态，动画显示item子项
     */
    public void setSelect(boolean select, boolean animation) {
        // The title is rebuilt from data.title on each call, so the subtitle shows only while the
        // row is selected. For example, title "Speed" and subTitle "1.0x" become "Speed  (1.0x)",
        // and deselecting restores "Speed".
        String title = data.title;
        if (select && !TextUtils.isEmpty(data.subTitle)) {
            title += "  (" + data.subTitle + ")";
        }
        tvMenuTitle.setText(title);
        // The same 112-unit value is both the edge distance for smooth scrolling and the target
        // height of the option strip.
        int margin = Utils.getRelativeWidth(112);
        // The row scrolls along while animating only if it lies within the margin of the top or
        // bottom of the list content.
        final boolean smoothScroll = (getY() < margin) || (menuView.getChildAt(0).getHeight() - getY() - this.getHeight() < margin);
        final ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
        if (select) {
            // The animation runs for 400 ms from the strip's current height to the margin.
            // HeightAnimatorListener applies each frame and is given the smoothScroll flag.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(scrollView.getHeight(), margin).setDuration(400);
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.addUpdateListener(new HeightAnimatorListener(this, valueAnimator, layoutParams, smoothScroll));
            valueAnimator.start();
        } else {
            // Collapsing is immediate, with no animation.
            layoutParams.height = 0;
            scrollView.setLayoutParams(layoutParams);
        }

        tvMenuTitle.setTextColor(select ? MenuListView.COLOR_SELECTED : MenuListView.COLOR_NORMAL);
        if (select) {
            // This fails if the row has no options, because defaultFocus is then still null.
            defaultFocus.requestFocus();
        }
    }

    /**
     * 获取要显示的文本
     */
    private String resolveLabel(int i, List<String> texts, List<DramaInfo.UrlBean[]> urls) {
        // Texts take precedence over urls. With only urls, the label is the option's index, for
        // example "3" for the fourth option. With neither list, the label is empty.
        if (texts != null) {
            return texts.get(i);
        } else if (urls != null) {
            return String.valueOf(i) + "";
        }
        return "";
    }

    /**
     * 预占处理
     */

    final void handleMenuClick(final SubMenuView subMenuView, final int index) {
        // The "preempt_dev" option only forwards its menu type to onClickMenu and leaves the
        // stored item unchanged.
        if ("preempt_dev".equals(subMenuView.getValue())) {
            if (menuView.listener != null) {
                menuView.listener.onClickMenu(subMenuView.getMenuType());
            }
        } else {
            try {
                String value = subMenuView.getValue();
                // This toggles the status: value "0" gives status "2", and any other value, such
                // as "2", gives "0".
                String status =
                        (String.valueOf(0).equals(value))
                                ? String.valueOf(2)
                                : String.valueOf(0);
                if (menuView.listener != null) {
                    // The listener hears of the new status before the stored item is updated, and
                    // it gets an empty string as the second argument.
                    menuView.listener.onChangedMenu(subMenuView.getMenuType(), "", status);
                }
                // Only slot 0 of the item's values and texts is rewritten. A bad index or a
                // missing list ends in the catch, which logs it.
                MenuItem data = menuView.items.get(index);
                data.values.set(0, status);
                // The label shown for slot 0 is derived from the new status by MenuUtils.
                data.texts.set(0, MenuUtils.buildPreemptLabel(status));
            } catch (Exception e) {
                SinkLog.w("MenuListView", e);
            }
        }
    }

    /**
     * 判断子项是否为当前选中项
     */
    private boolean isMenuChecked(MenuItem menuItem, String value, String text, int i) {
        if (menuItem.type != 200 && menuItem.type != 201 && menuItem.type != 202) {
            if (menuItem.type == 104) {
                OutParameters parameters = UISession.getInstance().getPlayParameters();
                if (parameters != null) {
                    try {
                        // Type 104 is checked when any URL bean in the i-th URL group has the
                        // playing dramaID. An out-of-range group or a null field is caught and
                        // logged, and the result stays false.
                        for (DramaInfo.UrlBean urlBean : parameters.urls[i].urls) {
                            if (parameters.dramaID.equals(urlBean.id)) {
                                return true;
                            }
                        }
                    } catch (Exception e) {
                        SinkLog.w("MenuListView", e);
                    }
                }
            } else if (menuItem.type == 107) {
                PlayController playController = UISession.getInstance().getPlayController();
                if (playController != null) {
                    // Type 107 compares the option's label, read as an integer, with the player's
                    // selected track. Without a PlayController it stays unchecked.
                    int selectedTrack = playController.getSelectedTrack();
                    // Throws NumberFormatException if the label is not an integer.
                    if (Integer.parseInt(text) == selectedTrack) {
                        return true;
                    }
                }
            } else {
                String[] menuTexts = new String[menuItem.values.size()];
                menuItem.values.toArray(menuTexts);
                String[] menuValues = new String[menuItem.texts.size()];
                menuItem.texts.toArray(menuValues);
                // Other types ask MenuUtils for a text built from the type and the arrays copied
                // from the item's values and texts. The option is checked when that text equals
                // its value.
                String defaultText = MenuUtils.getMenuValueText(context, menuItem.type, menuTexts, menuValues);
                return TextUtils.equals(defaultText, value);
            }
        }
        return false;
    }
}
