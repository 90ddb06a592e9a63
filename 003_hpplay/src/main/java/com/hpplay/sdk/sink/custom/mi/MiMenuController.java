/*
 * Builds and drives a slide-in side menu. setMenuState fills the item list and creates a mask, a
 * title, the main item list and detached detail layouts; show and dismiss then animate these on
 * and off screen, and BACK moves between the main list and its detail layouts. currentLayout
 * tracks the layout in front, and optionLayouts holds detail layouts by item id, which are
 * attached on first display. An LBHandler carries a timeout that every key re-arms, a hide message
 * posted after show, and an animation message posted 400 ms after each transition. setMenuState
 * must run before show, which uses mainLayout without a null check.
 */
package com.hpplay.sdk.sink.custom.mi;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.controller.AbsMenuController;
import com.hpplay.sdk.sink.business.view.MenuListLayout;
import com.hpplay.sdk.sink.business.view.OnMenuListener;
import com.hpplay.sdk.sink.business.view.SetMenuView;
import com.hpplay.sdk.sink.business.view.SetOptionLayout;
import com.hpplay.sdk.sink.business.view.bean.MenuItemBean;
import com.hpplay.sdk.sink.business.view.bean.OptionBean;
import com.hpplay.sdk.sink.custom.CustomHelper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtil;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MiMenuController extends AbsMenuController {
    protected OnMenuListener menuListener;
    private final String tag = "MI_MenuController";
    GradientDrawable background;
    private List<MenuItemBean> items = new ArrayList<>();
    /**
     * Created for main-list items 300 and 301, plus 302 for the single entry of the 301 list; each
     * starts detached at hiddenX.
     */
    Map<Integer, RelativeLayout> optionLayouts = new HashMap<>();
    private boolean showing = false;
    private final int msgCalculate = 1;
    private final int msgHideMenu = 2;
    private final int msgTimeout = 3;
    /**
     * Delay in ms for msgTimeout; every key passing through dispatchKeyEvent restarts it.
     */
    private final int timeoutMs = 8000;
    RelativeLayout mainLayout;
    RelativeLayout currentLayout;
    private View mask;
    private TextView titleView;
    private final int menuWidth = Utils.getRelativeWidth(610);
    /**
     * The negative of the 454-unit main list width, so a layout placed here sits just left of the
     * screen edge.
     */
    private int hiddenX = 0 - Utils.getRelativeWidth(454);
    private int slideOffset = Utils.getRelativeWidth(63);
    /**
     * Set by calculateAnimation; while it is true and the menu is showing, dispatchKeyEvent
     * consumes every key except BACK. Nothing in this class clears it.
     */
    boolean animating = false;
    View firstItem;
    private LBHandler handler;
    OnMenuListener viewListener;
    private View.OnClickListener clickListener;
    private View.OnFocusChangeListener focusListener;
    private Context context;

    public MiMenuController(Context context) {
        super(context);
        this.context = context;
        background = DrawableUtil.createCornerDrawable(Utils.getRelativeWidth(6), HIGHLIGHT_COLOR);
        handler = new LBHandler(tag, new MenuMessageHandler(this));
        viewListener = new MenuEventForwarder(this);
        clickListener = new MenuItemClickListener(this);
        focusListener = new MenuFocusListener(this);
    }

    private void buildMenu(int menuState) {
        // Items must be loaded first, because the background height, the divider count and the
        // per-item views below are all sized from items.
        loadItems(menuState);

        mask = new View(context);
        // The mask starts one menu width left of the screen; show slides it to x 0 and dismiss
        // slides it back.
        mask.setX(0 - menuWidth);
        RelativeLayout.LayoutParams maskParams = new RelativeLayout.LayoutParams(menuWidth, Utils.SCREEN_HEIGHT);
        addView(mask, maskParams);

        // Opaque black on the left fading to transparent on the right.
        GradientDrawable maskDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor("#000000"), Color.parseColor("#00000000")});
        Utils.setBackgroundDrawable(mask, maskDrawable);

        titleView = new TextView(context);
        titleView.setId(Utils.generateViewId());
        titleView.setText(Resource.getString("player_menu_txt"));
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(46));
        RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParam.topMargin = Utils.getRelativeWidth(91);
        titleParam.leftMargin = Utils.getRelativeWidth(86);
        addView(titleView, titleParam);

        mainLayout = new RelativeLayout(context);
        mainLayout.setId(Utils.generateViewId());
        mainLayout.setX(hiddenX);
        RelativeLayout.LayoutParams menuParam = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(454), RelativeLayout.LayoutParams.WRAP_CONTENT);
        menuParam.topMargin = Utils.getRelativeWidth(354);
        addView(mainLayout, menuParam);

        View bg = new View(context);
        bg.setBackgroundColor(Color.parseColor("#1affffff"));
        // One ITEM_HEIGHT plus one pixel per item, leaving room for the one-pixel dividers; for
        // example, 3 items give 3 * ITEM_HEIGHT + 3.
        RelativeLayout.LayoutParams bgParam = new RelativeLayout.LayoutParams(MENU_WIDTH, ITEM_HEIGHT * items.size() + items.size() * 1);
        bgParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        mainLayout.addView(bg, bgParam);

        // Starting at 1 gives n items n-1 dividers. Each sits at an item boundary, shifted by the
        // same 25-unit margin given to the first item.
        for (int i = 1; i < items.size(); i++) {
            View line = new View(context);
            line.setBackgroundColor(Color.BLACK);
            RelativeLayout.LayoutParams lineParam = new RelativeLayout.LayoutParams(MENU_WIDTH, 1);
            lineParam.topMargin = ITEM_HEIGHT * i + Utils.getRelativeWidth(25);
            lineParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mainLayout.addView(line, lineParam);
        }

        int[] ids = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            ids[i] = Utils.generateViewId();

            MenuItemBean item = items.get(i);
            SetMenuView view = new SetMenuView(context);
            view.setId(ids[i]);
            // Left and right focus point back at the item itself, so horizontal keys cannot move
            // focus out of the list.
            view.setNextFocusLeftId(ids[i]);
            view.setNextFocusRightId(ids[i]);

            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.setClickable(true);
            view.setOnFocusChangeListener(focusListener);
            view.setItem(item);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MENU_WIDTH, ITEM_HEIGHT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            if (i > 0) {
                params.addRule(RelativeLayout.BELOW, ids[i - 1]);
                // The last item keeps down-focus on itself and is passed to disable(). With a
                // single item this branch is never reached, so that item is neither disabled nor
                // given the bottom margin.
                if (i == items.size() - 1) {
                    params.bottomMargin = Utils.getRelativeWidth(25);
                    view.setNextFocusDownId(ids[i]);
                    view.disable();
                }
            } else {
                // The first item takes initial focus and is kept so that handleKey and
                // focusFirstItem can return focus to it.
                view.requestFocus();
                firstItem = view;
                params.topMargin = Utils.getRelativeWidth(25);
            }
            mainLayout.addView(view, params);

            view.setOnClickListener(clickListener);
            // Each item gets its own key listener, while the click and focus listeners are shared.
            view.setOnKeyListener(new MenuKeyListener(this));

            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Uses the same top offset as mainLayout, so a detail layout lines up with the list it
            // replaces.
            layoutParam.topMargin = Utils.getRelativeWidth(354);
            switch (item.id) {
                // Created but not attached; the detail-view methods add it on first display.
                case 300: {
                    OptionBean itemBean = new OptionBean();
                    itemBean.id = item.id;
                    itemBean.name = item.name;
                    SetOptionLayout l = new SetOptionLayout(context, itemBean);
                    l.setX(hiddenX);
                    l.setLayoutParams(layoutParam);
                    optionLayouts.put(item.id, l);
                }
                break;
                case 301: {
                    // Item 301 gets a one-entry list (id 302) plus a separate option page for that
                    // entry, so both 301 and 302 end up in optionLayouts.
                    List<MenuItemBean> options = new ArrayList<>();
                    MenuItemBean progressItem = new MenuItemBean();
                    progressItem.id = 302;
                    progressItem.name = Resource.getString("mi_show_progress");
                    progressItem.icon = Resource.getDrawable("mi_menu_progress_normal");
                    options.add(progressItem);
                    MenuListLayout l = new MenuListLayout(context, options);
                    l.setX(hiddenX);
                    l.setLayoutParams(layoutParam);
                    optionLayouts.put(item.id, l);

                    OptionBean option = new OptionBean();
                    option.id = progressItem.id;
                    option.name = progressItem.name;
                    SetOptionLayout op = new SetOptionLayout(context, option);
                    RelativeLayout.LayoutParams opParam = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    opParam.topMargin = layoutParam.topMargin;
                    op.setLayoutParams(opParam);
                    op.setX(hiddenX);
                    optionLayouts.put(progressItem.id, op);
                }
                break;
            }
        }

        currentLayout = mainLayout;
    }

    private void loadItems(int menuState) {
        // Cleared so that a repeated call does not append to earlier items; any menu state other
        // than 1 leaves the list empty.
        items.clear();
        List<Integer> ids = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        List<String> subs = new ArrayList<>();
        switch (menuState) {
            case 1: {
                // CustomHelper fills three parallel lists. The loop below is bounded by titles, so
                // ids and subs need at least as many entries, or the array reads throw.
                CustomHelper.addPlayerMenuItems(ids, titles, subs, null);
                Integer[] id = new Integer[ids.size()];
                ids.toArray(id);
                String[] t = new String[titles.size()];
                titles.toArray(t);
                String[] s = new String[subs.size()];
                subs.toArray(s);
                for (int i = 0; i < t.length; i++) {
                    MenuItemBean item = new MenuItemBean();
                    item.id = id[i];
                    // The title strings are used as drawable resource names for the icons, and the
                    // sub strings become the item names.
                    item.icon = Resource.getDrawable(t[i]);
                    item.name = s[i];
                    items.add(item);
                }
            }
            break;
        }
    }

    private void showDetailView(String title, RelativeLayout detail, View current) {
        SinkLog.i(tag, "showDetailView " + detail + " / " + current);
        if (titleView != null) {
            titleView.setText(title);
        }
        if (detail != null) {
            // Detail layouts start detached, so the first display attaches them and later displays
            // reuse the attached instance.
            if (detail.getParent() == null) {
                addView(detail);
            }
            // Here current is passed to animateScaleAlpha with 0, 0 and the detail to animateScale
            // with slideOffset, the reverse pairing of showDetailViewSlide.
            animateScaleAlpha(current, 0, 0);
            detail.setVisibility(View.VISIBLE);
            detail.setAlpha(1);
            animateScale(detail, slideOffset);
            currentLayout = detail;
            // The layout being left is handed to the animation message.
            calculateAnimation(current);
        }
    }

    private void showDetailViewSlide(String title, RelativeLayout detail, View current) {
        SinkLog.i(tag, "showDetailView " + detail + " / " + current);
        if (titleView != null) {
            titleView.setText(title);
        }
        if (detail != null) {
            if (detail.getParent() == null) {
                SinkLog.i(tag, "showDetailView add view");
                addView(detail);
            }
            // The target is the same off-screen x that dismiss uses: with mainLayout 454 wide at x
            // 63, it is -517.
            animateScale(current, 0 - mainLayout.getWidth() - mainLayout.getX());
            detail.setVisibility(View.VISIBLE);
            SinkLog.i(tag, "showDetailView " + detail.getChildCount());
            animateScaleAlpha(detail, 1, 1);

            currentLayout = detail;
            calculateAnimation(current);
        }
    }

    @Override
    public void show() {
        SinkLog.i(tag, "show");
        showing = true;
        animateScale(mainLayout, slideOffset);
        animateX(mask, 0, 300, new LinearInterpolator());
        fadeAlpha(titleView, 1F);
        calculateAnimation(null);
        // Removing first keeps a single pending timeout across repeated show calls. The hide
        // message follows 300 ms later, the same duration as the mask slide.
        if (handler != null) {
            handler.removeMessages(msgTimeout);
            handler.sendEmptyMessageDelayed(msgTimeout, timeoutMs);
            handler.sendMessageDelayed(handler.obtainMessage(msgHideMenu), 300);
        }
    }

    @Override
    public void dismiss() {
        // Pending hide and timeout messages are cancelled even when there is nothing to animate.
        if (handler != null) {
            handler.removeMessages(msgHideMenu);
            handler.removeMessages(msgTimeout);
        }
        // currentLayout is set only by buildMenu and the detail paths, so null means setMenuState
        // has not run.
        if (currentLayout == null) {
            SinkLog.i(tag, "dismiss ignore");
            return;
        }
        SinkLog.i(tag, "dismiss " + mainLayout.getX());
        showing = false;
        // Whichever layout is in front, main or detail, is sent to the off-screen x computed from
        // mainLayout's width and position.
        animateScale(currentLayout, 0 - mainLayout.getWidth() - mainLayout.getX());
        animateX(mask, 0 - menuWidth, 300, new LinearInterpolator());
        fadeAlpha(titleView, 0F);
    }

    public boolean isShowing() {
        return showing;
    }

    private void calculateAnimation(View focusItem) {
        SinkLog.i(tag, "calculateAnimation");
        // 动画进行中，按键在处理完成前被屏蔽
        animating = true;
        if (handler != null) {
            // Only the latest call's focusItem is delivered, 400 ms after that call; earlier
            // pending messages are dropped.
            if (handler.hasMessages(msgCalculate)) {
                handler.removeMessages(msgCalculate);
            }
            handler.sendMessageDelayed(handler.obtainMessage(msgCalculate, focusItem), 400);
        }
    }

    @Override
    public void setMenuState(int menuState) {
        buildMenu(menuState);
    }

    /**
     * Does nothing before buildMenu, or when the first item already holds focus.
     */
    final void focusFirstItem() {
        if (firstItem != null && !firstItem.hasFocus()) {
            firstItem.requestFocus();
        }
    }

    @Override
    public void setMenuEntity(OnMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public boolean handleKey(KeyEvent keyEvent) {
        // While showing, every action returns true, so BACK down events are consumed too, but only
        // ACTION_UP changes anything. When hidden it returns false and the key goes to the
        // superclass.
        if (isShowing()) {
            switch (keyEvent.getAction()) {
                case KeyEvent.ACTION_UP: {
                    // 处理视频设置
                    if (currentLayout instanceof SetOptionLayout) {
                        OptionBean mb = ((SetOptionLayout) currentLayout).getOptionBean();
                        // From the 302 option page, BACK returns to the 301 list rather than the
                        // main list. The cast relies on buildMenu having stored 301 as a
                        // MenuListLayout, and the break skips the main-list branch below.
                        if (mb != null && mb.id == 302) {// 播放进度
                            RelativeLayout lay = optionLayouts.get(301);
                            MenuListLayout pl = (MenuListLayout) lay;
                            pl.show();
                            // 返回播放设置列表
                            showDetailViewSlide(Resource.getString("mi_player_set"), pl, currentLayout);
                            break;
                        }
                    }
                    // From any other detail layout, mainLayout is brought back starting at alpha 0
                    // and the detail is moved to hiddenX.
                    if (currentLayout != null && currentLayout != mainLayout) {
                        // 切换到主播放菜单
                        titleView.setText(Resource.getString("player_menu_txt"));
                        mainLayout.setVisibility(View.VISIBLE);
                        mainLayout.setAlpha(0);
                        animateScaleAlpha(mainLayout, 1, 1);
                        animateScale(currentLayout, hiddenX);
                        fadeAlpha(currentLayout, 1);
                        calculateAnimation(currentLayout);
                        currentLayout = mainLayout;
                        //如果是子菜单，则再按一次退出菜单界面
                        if (firstItem != null) {
                            firstItem.requestFocus();
                        }
                    } else if (menuListener != null) {
                        menuListener.onCloseMenu();
                    }
                }
                break;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any key, including those swallowed below, restarts the 8000 ms timeout.
        if (handler != null) {
            handler.removeMessages(msgTimeout);
            handler.sendEmptyMessageDelayed(msgTimeout, timeoutMs);
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (handleKey(event)) {
                    return true;
                }
                break;
            default:
                // Non-back keys are swallowed during a transition, so focus cannot move while the
                // animating flag is set.
                if (isShowing() && animating) {
                    return true;
                }
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void hideAll() {
        SinkLog.i(tag, "release");
        // Performs the same message cleanup as dismiss, without moving any view.
        if (handler != null) {
            handler.removeMessages(msgHideMenu);
            handler.removeMessages(msgTimeout);
        }
    }
}
