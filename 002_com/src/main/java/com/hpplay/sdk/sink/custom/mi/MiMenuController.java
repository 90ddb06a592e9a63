/*
 * Builds and drives a slide-in settings menu for the player, laid out inside this
 * RelativeLayout-based controller. setSettingType calls buildMenu, which fills menuBeans through
 * loadMenuItems and then creates the shadow, the title and a column of focusable rows. It also
 * prebuilds off-screen detail panels keyed by menu type in detailLayouts. show, dismiss and the
 * back-key path slide whichever panel currentLayout holds, using transView, scaleView and
 * alphaView. Main-looper handler messages 1, 2 and 3 schedule follow-up work after each
 * transition. buildMenu must run before show, dismiss or back handling, because menuLayout,
 * shadowView and titleView are only created there.
 */
package com.hpplay.sdk.sink.custom.mi;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.controller.AbsMenuController;
import com.hpplay.sdk.sink.business.view.PlayerSetFragment;
import com.hpplay.sdk.sink.business.view.SetMenuLayout;
import com.hpplay.sdk.sink.business.view.SetMenuView;
import com.hpplay.sdk.sink.business.view.SetOptionLayout;
import com.hpplay.sdk.sink.business.view.bean.MenuBean;
import com.hpplay.sdk.sink.business.view.bean.SetOptionBean;
import com.hpplay.sdk.sink.custom.MiMenuUtils;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MiMenuController extends AbsMenuController {
    private final String logTag = "MI_MenuController";
    /**
     * loadMenuItems fills rows only for settingTypeMenu; any other type leaves menuBeans empty, so
     * buildMenu builds a column with no rows.
     */
    private final int settingTypeMenu = 1;
    private final int settingTypeClarity = 2;
    private final int settingTypeAudio = 3;
    /**
     * Delay in milliseconds for handler message 3; show and every dispatched key remove the
     * pending message and post it again, restarting the 8000 ms countdown.
     */
    private final int autoHideDelay = 8000;

    private List<MenuBean> menuBeans = new ArrayList<>();
    private final int shadowWidth;
    private View shadowView;
    RelativeLayout menuLayout;
    private TextView titleView;
    protected PlayerSetFragment.OnChangeMenuListener changeMenuListener;
    /**
     * Negative x equal to the 454-unit column width, so a panel placed here ends exactly at the
     * left screen edge and is fully off-screen.
     */
    private int hiddenOffset;
    private int shownX;
    private boolean shown = false;
    //二级菜单，按菜单类型索引
    Map<Integer, RelativeLayout> detailLayouts = new HashMap<>();
    //当前显示的菜单视图
    RelativeLayout currentLayout;
    /**
     * Set true by scheduleAnimationCheck; while it is true and the menu is showing,
     * dispatchKeyEvent swallows every key except back.
     */
    boolean animating;
    private LBHandler handler;

    /**
     * The first menu row; back navigation and requestDefaultFocus return focus here.
     */
    View defaultFocusView;
    private View.OnClickListener itemClickListener;
    private View.OnFocusChangeListener itemFocusListener;
    GradientDrawable focusDrawable;
    private Context context;

    public MiMenuController(Context context) {
        super(context);
        this.context = context;
        shadowWidth = Utils.getRelativeWidth(610);
        hiddenOffset = 0 - Utils.getRelativeWidth(454);
        shownX = Utils.getRelativeWidth(63);
        animating = false;
        focusDrawable = DrawableUtils.getBgDrawable(Utils.getRelativeWidth(6), FOCUS_COLOR);
        // The handler is bound to the main looper, so MenuCallback runs its messages on the UI
        // thread, where these views may be touched.
        handler = new LBHandler(Looper.getMainLooper(), logTag, new MenuCallback(this));
        // Assigns the field declared further down; the listener objects receive this controller so
        // they can call back into it.
        menuChangeHandler = new MenuChangeListener(this);
        itemClickListener = new MenuClickListener(this);
        itemFocusListener = new MenuFocusListener(this);
    }

    // 按照类型构建菜单
    private void buildMenu(int settingType) {
        // Rows are loaded first because their count sets the highlight height and the number of
        // dividers below.
        loadMenuItems(settingType);

        shadowView = new View(context);
        // The shadow starts one full shadowWidth left of the screen; show slides it to x = 0 over
        // 300 ms.
        shadowView.setX(0 - shadowWidth);
        addView(shadowView, new RelativeLayout.LayoutParams(shadowWidth, Utils.SCREEN_HEIGHT));
        GradientDrawable shadowDrawable = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{Color.parseColor("#000000"), Color.parseColor("#00000000")});
        Utils.setBackgroundDrawable(shadowView, shadowDrawable);
        titleView = new TextView(context);
        titleView.setId(Utils.generateViewId());
        titleView.setText(Resource.getString("player_menu_txt"));
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(46));
        RelativeLayout.LayoutParams tpms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tpms.topMargin = Utils.getRelativeWidth(91);
        tpms.leftMargin = Utils.getRelativeWidth(86);
        addView(titleView, tpms);
        menuLayout = new RelativeLayout(context);
        menuLayout.setId(Utils.generateViewId());
        menuLayout.setX(hiddenOffset);
        RelativeLayout.LayoutParams mlps = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(454), RelativeLayout.LayoutParams.WRAP_CONTENT);
        mlps.topMargin = Utils.getRelativeWidth(354);
        addView(menuLayout, mlps);
        View highlight = new View(context);
        highlight.setBackgroundColor(Color.parseColor("#1affffff"));
        // The highlight is one pixel taller per row than a cell, which covers the 1-pixel
        // dividers; for 3 rows it is 3 * CELL_HEIGHT + 3.
        RelativeLayout.LayoutParams hlps = new RelativeLayout.LayoutParams(CELL_WIDTH, (CELL_HEIGHT + 1) * menuBeans.size());
        hlps.addRule(RelativeLayout.CENTER_IN_PARENT);
        menuLayout.addView(highlight, hlps);

        // Starting at 1 gives n - 1 dividers for n rows. Each top margin of 25 + i * CELL_HEIGHT
        // matches the first row's 25-unit top margin plus i cells, so the divider sits under row i
        // - 1.
        for (int i = 1; i < menuBeans.size(); i++) {
            View divider = new View(context);
            divider.setBackgroundColor(Color.parseColor("#000000"));
            RelativeLayout.LayoutParams dps = new RelativeLayout.LayoutParams(CELL_WIDTH, 1);
            dps.topMargin = Utils.getRelativeWidth(25) + i * CELL_HEIGHT;
            dps.addRule(RelativeLayout.CENTER_HORIZONTAL);
            menuLayout.addView(divider, dps);
        }

        // All ids are generated inside the loop before they are needed, so each row can be placed
        // BELOW the id of the previous row.
        int[] ids = new int[menuBeans.size()];
        for (int i = 0; i < menuBeans.size(); i++) {
            ids[i] = Utils.generateViewId();
            MenuBean menuBean = menuBeans.get(i);
            SetMenuView box = new SetMenuView(context);
            box.setId(ids[i]);
            // Left and right focus point back at the row itself, so horizontal keys never move
            // focus out of the column.
            box.setNextFocusLeftId(ids[i]);
            box.setNextFocusRightId(ids[i]);
            box.setFocusable(true);
            box.setFocusableInTouchMode(true);
            box.setClickable(true);
            box.setOnFocusChangeListener(itemFocusListener);
            box.setMenuBean(menuBean);
            RelativeLayout.LayoutParams bps = new RelativeLayout.LayoutParams(CELL_WIDTH, CELL_HEIGHT);
            bps.addRule(RelativeLayout.CENTER_HORIZONTAL);
            if (i > 0) {
                bps.addRule(RelativeLayout.BELOW, ids[i - 1]);
                // Only the last row of two or more gets the bottom margin, the self-pointing down
                // focus and no arrow. A single-row menu takes the i == 0 branch instead and keeps
                // its arrow.
                if (i == menuBeans.size() - 1) {
                    bps.bottomMargin = Utils.getRelativeWidth(25);
                    box.setNextFocusDownId(ids[i]);
                    box.disableArrow();
                }
            } else {
                // The first row takes focus when it is built and is remembered as the default
                // focus for later restores.
                box.requestFocus();
                defaultFocusView = box;
                bps.topMargin = Utils.getRelativeWidth(25);
            }
            menuLayout.addView(box, bps);
            box.setOnClickListener(itemClickListener);
            box.setOnKeyListener(new MenuKeyListener(this));
            RelativeLayout.LayoutParams dplp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            dplp.topMargin = Utils.getRelativeWidth(354);
            // Detail panels are created here but not attached; showDetailView and
            // showSubDetailView call addView only when a panel has no parent yet.
            switch (menuBean.menuType) {
                // Type 300 opens a single option panel directly.
                case 300:
                    SetOptionBean option = new SetOptionBean();
                    option.menuType = menuBean.menuType;
                    option.title = menuBean.title;
                    SetOptionLayout layout = new SetOptionLayout(context, option);
                    layout.setX(hiddenOffset);
                    layout.setLayoutParams(dplp);
                    detailLayouts.put(menuBean.menuType, layout);
                    break;
                // Type 301 gets a nested menu holding one type-302 entry, and the 302 option panel
                // is stored as well. dispatchKeyBack depends on both keys being present to go from
                // 302 back to 301.
                case 301:
                    //该菜单还有二级菜单
                    List<MenuBean> mMenuBeans = new ArrayList<>();
                    MenuBean menuItem = new MenuBean();
                    menuItem.menuType = 302;
                    menuItem.title = Resource.getString("mi_show_progress");
                    menuItem.icon = Resource.getImagePath("mi_menu_progress_normal");
                    mMenuBeans.add(menuItem);
                    SetMenuLayout lay = new SetMenuLayout(context, mMenuBeans);
                    lay.setX(hiddenOffset);
                    lay.setLayoutParams(dplp);
                    detailLayouts.put(menuBean.menuType, lay);
                    RelativeLayout.LayoutParams detailParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    detailParams.topMargin = dplp.topMargin;
                    SetOptionBean option1 = new SetOptionBean();
                    option1.menuType = menuItem.menuType;
                    option1.title = menuItem.title;
                    SetOptionLayout layout1 = new SetOptionLayout(context, option1);
                    layout1.setLayoutParams(detailParams);
                    layout1.setX(hiddenOffset);
                    detailLayouts.put(menuItem.menuType, layout1);
                    break;
                default:
                    break;
            }
        }
        // Starting at menuLayout marks the top level, which dispatchKeyBack treats as the close
        // case.
        currentLayout = menuLayout;
    }

    // 加载菜单项
    private void loadMenuItems(int settingType) {
        // The list is cleared before the type check, so a repeated call never keeps old items, and
        // a non-menu type ends with an empty list.
        menuBeans.clear();
        List<Integer> mMenus = new ArrayList<>();
        List<String> mIcons = new ArrayList<>();
        List<String> mTitles = new ArrayList<>();
        if (settingType != settingTypeMenu) {
            return;
        }
        // MiMenuUtils fills three parallel lists in which index i describes the same item.
        MiMenuUtils.buildDlnaMenu(mMenus, mIcons, mTitles, null);
        Integer[] menuTypes = new Integer[mMenus.size()];
        mMenus.toArray(menuTypes);
        String[] menuIcons = new String[mIcons.size()];
        mIcons.toArray(menuIcons);
        String[] menuTitles = new String[mTitles.size()];
        mTitles.toArray(menuTitles);
        // The count comes from the icon list, so the type and title lists must be at least as long
        // or the array access throws.
        for (int i = 0; i < menuIcons.length; i++) {
            MenuBean bean = new MenuBean();
            bean.menuType = menuTypes[i];
            bean.icon = Resource.getImagePath(menuIcons[i]);
            bean.title = menuTitles[i];
            menuBeans.add(bean);
        }
    }

    /**
     * Moves one level deeper: fromView is scaled to zero and the detail panel slides to shownX and
     * becomes currentLayout. With a null detailView only the title changes.
     */
    final void showDetailView(String title, RelativeLayout detailView, View fromView) {
        SinkLog.i(logTag, "showDetailView " + detailView + " / " + fromView);
        if (titleView != null) {
            titleView.setText(title);
        }
        if (detailView != null) {
            if (detailView.getParent() == null) {
                addView(detailView);
            }
            scaleView(fromView, 0, 0);
            detailView.setVisibility(VISIBLE);
            detailView.setAlpha(1);
            transView(detailView, shownX);
            currentLayout = detailView;
            scheduleAnimationCheck(fromView);
        }
    }

    /**
     * Goes from the 302 option panel back to its 301 nested menu. fromView is slid to -(menu width
     * + menu x), for example -(454 + 63) = -517 when the column sits at shownX 63, and the nested
     * menu is scaled back to full size.
     */
    private void showSubDetailView(String title, RelativeLayout detailView, View fromView) {
        SinkLog.i(logTag, "showDetailView " + detailView + " / " + fromView);
        if (titleView != null) {
            titleView.setText(title);
        }
        if (detailView != null) {
            if (detailView.getParent() == null) {
                SinkLog.i(logTag, "showDetailView add view");
                addView(detailView);
            }
            transView(fromView, 0 - menuLayout.getWidth() - menuLayout.getX());
            detailView.setVisibility(VISIBLE);
            SinkLog.i(logTag, "showDetailView " + detailView.getChildCount());
            scaleView(detailView, 1f, 1f);
            currentLayout = detailView;
            scheduleAnimationCheck(fromView);
        }
    }

    /**
     * 显示菜单信息
     */
    @Override
    public void show() {
        // The menu slides in to shownX, the shadow slides to 0 in 300 ms and the title fades in.
        // Message 3 is restarted and message 2 is posted after the 300 ms slide.
        SinkLog.i(logTag, "show");
        shown = true;
        transView(menuLayout, shownX);
        transView(shadowView, 0, 300, new LinearInterpolator());
        alphaView(titleView, 1);
        scheduleAnimationCheck(null);
        if (handler != null) {
            handler.removeMessages(3);
            handler.sendEmptyMessageDelayed(3, autoHideDelay);
            handler.sendMessageDelayed(handler.obtainMessage(2), 300);
        }
    }

    @Override
    public void dismiss() {
        // Messages 2 and 3 are cancelled first so neither runs after the menu starts hiding.
        if (handler != null) {
            handler.removeMessages(2);
            handler.removeMessages(3);
        }
        // currentLayout stays null until buildMenu runs, so dismissing before any setSettingType
        // does nothing.
        if (currentLayout == null) {
            SinkLog.i(logTag, "dismiss ignore");
            return;
        }
        SinkLog.i(logTag, "dismiss " + menuLayout.getX());
        shown = false;
        // Whatever panel is current, main menu or detail, slides off by the same -(width + x)
        // distance used for the column.
        transView(currentLayout, 0 - menuLayout.getWidth() - menuLayout.getX());
        transView(shadowView, 0 - shadowWidth, 300, new LinearInterpolator());
        alphaView(titleView, 0);
    }

    public boolean isMenuShowing() {
        return shown;
    }

    /**
     * Only one message 1 is kept pending. A new transition drops the earlier one and restarts the
     * 400 ms window with the new fromView as its payload.
     */
    private void scheduleAnimationCheck(View fromView) {
        SinkLog.i(logTag, "calculateAnimation");
        animating = true;
        if (handler != null) {
            if (handler.hasMessages(1)) {
                handler.removeMessages(1);
            }
            handler.sendMessageDelayed(handler.obtainMessage(1, fromView), 400);
        }
    }

    @Override
    public void setSettingType(int settingType) {
        buildMenu(settingType);
    }

    @Override
    public void setClarityList(ArrayList<String> clarityList) {
        SinkLog.i(logTag, "setClarityList");
    }

    final void requestDefaultFocus() {
        if (defaultFocusView != null) {
            if (!defaultFocusView.hasFocus()) {
                defaultFocusView.requestFocus();
            }
        }
    }

    PlayerSetFragment.OnChangeMenuListener menuChangeHandler;

    @Override
    public void setOnChangeListener(PlayerSetFragment.OnChangeMenuListener listener) {
        changeMenuListener = listener;
    }

    @Override
    public boolean dispatchKeyBack(KeyEvent event) {
        // While the menu shows, every back event is consumed, but only ACTION_UP acts, so the
        // matching ACTION_DOWN is swallowed without effect.
        if (isMenuShowing()) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                //处于二级菜单详细页应返回二级菜单
                if (currentLayout instanceof SetOptionLayout) {
                    //判断是否处于详细页
                    SetOptionBean bean = ((SetOptionLayout) currentLayout).getOptionBean();
                    if (bean != null) {
                        // Back from the 302 option panel returns to its parent 301 nested menu
                        // instead of the main menu.
                        if (bean.menuType == 302) {
                            SetMenuLayout menuInMenu = (SetMenuLayout) detailLayouts.get(301);
                            menuInMenu.show();
                            showSubDetailView(Resource.getString("mi_player_set"), menuInMenu, currentLayout);
                            return true;
                        }
                    }
                }
                // At the top level back asks the listener to close the menu; from any other panel
                // it restores the main column.
                if (currentLayout == null || currentLayout == menuLayout) {
                    if (changeMenuListener != null) {
                        changeMenuListener.onCloseMenu();
                    }
                } else {
                    titleView.setText(Resource.getString("player_menu_txt"));
                    menuLayout.setVisibility(View.VISIBLE);
                    // The main column is made visible at alpha 0 and scaled to full size, while
                    // the current panel slides back to hiddenOffset.
                    menuLayout.setAlpha(0);
                    scaleView(menuLayout, 1, 1);
                    transView(currentLayout, hiddenOffset);
                    alphaView(currentLayout, 1);
                    // This receives the outgoing panel, so it must run before currentLayout is
                    // reassigned on the next line.
                    scheduleAnimationCheck(currentLayout);
                    currentLayout = menuLayout;
                    if (defaultFocusView != null) {
                        defaultFocusView.requestFocus();
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any key, handled here or not, restarts the message 3 countdown.
        if (handler != null) {
            handler.removeMessages(3);
            handler.sendEmptyMessageDelayed(3, autoHideDelay);
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (dispatchKeyBack(event)) {
                    return true;
                } else {
                    break;
                }
            default:
                // Non-back keys are consumed mid-transition so focus cannot move while panels are
                // still sliding.
                if (isMenuShowing() && animating) {
                    return true;
                }
                break;
        }
        // Back with the menu hidden, and all other unconsumed keys, go to the superclass.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void release() {
        SinkLog.i(logTag, "release");
        // Removes pending messages 2 and 3; a pending message 1 is left in the queue.
        if (handler != null) {
            handler.removeMessages(2);
            handler.removeMessages(3);
        }
    }

}
