/*
 * Builds and drives a left-side overlay menu for the player. setSettingType fills the item list
 * from SeekCalculatorFactory and creates the shade, title, item column and per-type detail panels;
 * the detail panels stay detached until they are first opened. show and dismiss slide the current
 * panel and the shade in or out. A main-looper handler, whose callback gets this controller,
 * carries the auto-hide timer, a delayed show message and an end-of-animation message. Every key
 * restarts the auto-hide timer, each Back release steps back one level, and other keys are
 * swallowed while an animation is flagged; currentLayout decides where Back and dismiss act.
 */
package com.hpplay.sdk.sink.custom.mi;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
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
import com.hpplay.sdk.sink.custom.SeekCalculatorFactory;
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
     * The only setting type loadMenuBeans fills; any other value leaves menuBeans empty, so
     * buildMenu creates no items and firstItemView stays null.
     */
    private final int settingTypeMain = 1;

    private final int msgShowMenu = 2;
    private final int msgAutoHide = 3;
    /**
     * Delay in milliseconds before the auto-hide message fires; dispatchKeyEvent re-arms it on
     * every key, and show posts the same 8000 ms as a literal.
     */
    private final int autoHideDelay = 8000;

    private LBHandler handler;

    private View shadeView;
    private TextView titleView;
    private List<MenuBean> menuBeans = new ArrayList<>();
    private final int menuWidth;
    View firstItemView;

    RelativeLayout menuLayout;
    Map<Integer, RelativeLayout> layoutsByType = new HashMap<>();
    RelativeLayout currentLayout;

    private boolean showing = false;
    /**
     * Negative of the 454-unit menu column width, so a panel at this X sits just past the left
     * screen edge.
     */
    private int hiddenOffsetX = 0 - Utils.getRelativeWidth(454);

    private int visibleOffsetX = Utils.getRelativeWidth(63);
    /**
     * Set true by scheduleAnimation; while the menu is showing and this is true, dispatchKeyEvent
     * consumes every non-Back key.
     */
    boolean animating = false;
    protected PlayerSetFragment.OnChangeMenuListener changeListener;
    PlayerSetFragment.OnChangeMenuListener menuChangeListener;

    private View.OnClickListener itemClickListener;
    private View.OnFocusChangeListener itemFocusListener;

    GradientDrawable focusDrawable;

    private Context context;

    public MiMenuController(Context context) {
        super(context);
        this.menuWidth = Utils.getRelativeWidth(610);
        // The handler runs on the main looper, so its messages and the view changes they trigger
        // happen on the UI thread.
        this.handler = new LBHandler(Looper.getMainLooper(), this.logTag, new MiMenuHandler(this));
        this.menuChangeListener = new MiMenuListener(this);
        this.itemClickListener = new MiMenuClickListener(this);
        this.itemFocusListener = new MiMenuFocusListener(this);
        this.context = context;
        this.focusDrawable = DrawableUtils.getBgDrawable(Utils.getRelativeWidth(6), FOCUS_COLOR);
    }

    private void buildMenu(int settingType) {
        int i;
        this.loadMenuBeans(settingType);
        this.shadeView = new View(this.context);
        // The shade starts one full menu width to the left, off screen; show slides it to 0 and
        // dismiss back to -menuWidth, each over 300 ms.
        this.shadeView.setX((float) (0 - this.menuWidth));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.menuWidth, Utils.SCREEN_HEIGHT);
        this.addView(this.shadeView, layoutParams);
        // Horizontal gradient from opaque black at the left edge to fully transparent at the
        // right, darkening the video behind the menu.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor("#000000"), Color.parseColor("#00000000")});
        Utils.setBackgroundDrawable(this.shadeView, gradientDrawable);
        this.titleView = new TextView(this.context);
        this.titleView.setId(Utils.generateViewId());
        this.titleView.setText(Resource.getString("player_menu_txt"));
        // -1 is Color.WHITE.
        this.titleView.setTextColor(-1);
        this.titleView.setTextSize(0, (float) Utils.getRelativeWidth(46));

        layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        layoutParams.topMargin = Utils.getRelativeWidth(91);
        layoutParams.leftMargin = Utils.getRelativeWidth(86);
        this.addView(this.titleView, layoutParams);

        this.menuLayout = new RelativeLayout(this.context);
        this.menuLayout.setId(Utils.generateViewId());
        // The item column starts hidden off screen; show slides it to visibleOffsetX.
        this.menuLayout.setX((float) this.hiddenOffsetX);
        layoutParams = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(454), -2);
        layoutParams.topMargin = Utils.getRelativeWidth(354);
        this.addView(this.menuLayout, layoutParams);

        View shade = new View(this.context);
        shade.setBackgroundColor(Color.parseColor("#1affffff"));
        // Background panel tall enough for every cell plus one pixel per cell for the separators,
        // centered in menuLayout (rule 13 is CENTER_IN_PARENT).
        RelativeLayout.LayoutParams shadeParams = new RelativeLayout.LayoutParams(CELL_WIDTH, (CELL_HEIGHT + 1) * this.menuBeans.size());
        shadeParams.addRule(13);
        this.menuLayout.addView(shade, shadeParams);

        // One 1-pixel black separator goes above each item except the first; with 3 items they
        // land at CELL_HEIGHT+25 and 2*CELL_HEIGHT+25 relative units, the tops of items 1 and 2,
        // because item 0 starts at a 25-unit top margin and the items stack directly below it.
        for (i = 1; i < this.menuBeans.size(); i++) {
            View item = new View(this.context);
            item.setBackgroundColor(-16777216);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(CELL_WIDTH, 1);
            params.topMargin = (CELL_HEIGHT * i) + Utils.getRelativeWidth(25);
            params.addRule(14);
            this.menuLayout.addView(item, params);
        }

        int[] ids = new int[this.menuBeans.size()];
        for (i = 0; i < this.menuBeans.size(); i++) {
            ids[i] = Utils.generateViewId();
            MenuBean menuBean = this.menuBeans.get(i);
            SetMenuView view = new SetMenuView(this.context);
            view.setId(ids[i]);
            // Left and right focus point back to the item itself, so horizontal D-pad presses
            // never move focus out of the column.
            view.setNextFocusLeftId(ids[i]);
            view.setNextFocusRightId(ids[i]);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.setClickable(true);
            view.setOnFocusChangeListener(this.itemFocusListener);
            view.setMenuBean(menuBean);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(CELL_WIDTH, CELL_HEIGHT);
            layoutParams2.addRule(14);
            if (i > 0) {
                // Rule 3 is BELOW: each item stacks under the previous one's generated id, which
                // is why ids are generated before the views are added.
                layoutParams2.addRule(3, ids[i - 1]);
                // The last item gets a bottom margin that matches the first item's top margin, and
                // down-focus pointing to itself so focus cannot leave the bottom of the list.
                if (i == this.menuBeans.size() - 1) {
                    layoutParams2.bottomMargin = Utils.getRelativeWidth(25);
                    view.setNextFocusDownId(ids[i]);
                    view.disableArrow();
                }
            } else {
                // The first item takes focus at build time and is remembered, so focusFirstItem
                // and the Back-to-main path can restore focus to it.
                view.requestFocus();
                this.firstItemView = view;
                layoutParams2.topMargin = Utils.getRelativeWidth(25);
            }
            this.menuLayout.addView(view, layoutParams2);
            view.setOnClickListener(this.itemClickListener);
            view.setOnKeyListener(new MenuKeyListener(this));

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
            params.topMargin = Utils.getRelativeWidth(354);
            // Only types 300 and 301 get a detail panel, stored in layoutsByType but not yet added
            // to this view; showDetailView attaches it on first use.
            switch (menuBean.menuType) {
                case 300:
                    SetOptionBean optionBean = new SetOptionBean();
                    optionBean.menuType = menuBean.menuType;
                    optionBean.title = menuBean.title;
                    SetOptionLayout optionLayout = new SetOptionLayout(this.context, optionBean);
                    optionLayout.setX((float) this.hiddenOffsetX);
                    optionLayout.setLayoutParams(params);
                    this.layoutsByType.put(menuBean.menuType, optionLayout);
                    break;
                case 301:
                    // Type 301 opens a submenu with a single 302 entry, and an option panel for
                    // 302 is registered too; dispatchKeyBack relies on 301 being present to go
                    // back from 302 to this submenu.
                    List<MenuBean> items = new ArrayList<>();

                    MenuBean bean = new MenuBean();
                    bean.menuType = 302;
                    bean.title = Resource.getString("mi_show_progress");
                    bean.icon = Resource.getImagePath("mi_menu_progress_normal");
                    items.add(bean);
                    SetMenuLayout setMenuLayout = new SetMenuLayout(this.context, items);
                    setMenuLayout.setX((float) this.hiddenOffsetX);
                    setMenuLayout.setLayoutParams(params);
                    this.layoutsByType.put(menuBean.menuType, setMenuLayout);

                    SetOptionBean progressItem = new SetOptionBean();
                    progressItem.menuType = bean.menuType;
                    progressItem.title = bean.title;
                    SetOptionLayout progressOption = new SetOptionLayout(this.context, progressItem);
                    RelativeLayout.LayoutParams hideProgressParams = new RelativeLayout.LayoutParams(-2, -2);
                    hideProgressParams.topMargin = params.topMargin;
                    progressOption.setLayoutParams(hideProgressParams);
                    progressOption.setX((float) this.hiddenOffsetX);
                    this.layoutsByType.put(bean.menuType, progressOption);
                    break;
            }
        }
        // The main column is the starting panel for Back handling and dismiss.
        this.currentLayout = this.menuLayout;
    }

    private void loadMenuBeans(int settingType) {
        // Clearing first lets a repeated setSettingType rebuild the list instead of appending
        // duplicates.
        this.menuBeans.clear();
        List<Integer> resTypes = new ArrayList<>();
        List<String> resImgPaths = new ArrayList<>();
        List<String> resTitles = new ArrayList<>();
        switch (settingType) {
            case settingTypeMain:
                // The factory fills three parallel lists in which the same index describes one
                // menu item.
                SeekCalculatorFactory.fillMenuItems(resTypes, resImgPaths, resTitles, null);
                Integer[] typesArray = new Integer[resTypes.size()];
                resTypes.toArray(typesArray);
                String[] imagesArray = new String[resImgPaths.size()];
                resImgPaths.toArray(imagesArray);
                String[] titlesArray = new String[resTitles.size()];
                resTitles.toArray(titlesArray);
                // The loop runs over the image count and indexes types and titles with the same j,
                // so those lists must be at least as long or the lookup throws
                // ArrayIndexOutOfBoundsException.
                for (int j = 0; j < imagesArray.length; j++) {
                    MenuBean menuBean = new MenuBean();
                    menuBean.menuType = typesArray[j];
                    menuBean.icon = Resource.getImagePath(imagesArray[j]);
                    menuBean.title = titlesArray[j];
                    this.menuBeans.add(menuBean);
                }
                return;
            default:
                return;
        }
    }

    /**
     * Opens a detail panel from the main column: the source view is scaled to zero, the panel
     * slides in to visibleOffsetX, becomes currentLayout, and an end-of-animation message is
     * queued carrying the source view.
     */
    final void showDetailView(String title, RelativeLayout detailLayout, View currentView) {
        SinkLog.i(this.logTag, "showDetailView " + detailLayout + " / " + currentView);
        if (this.titleView != null) {
            this.titleView.setText(title);
        }

        if (detailLayout != null) {
            // A panel with no parent has never been shown, so it is attached here once; later
            // calls reuse it.
            if (detailLayout.getParent() == null) {

                this.addView(detailLayout);
            }
            this.scaleView(currentView, 0.0f, 0.0f);
            detailLayout.setVisibility(View.VISIBLE);
            detailLayout.setAlpha(1.0f);
            this.transView(detailLayout, this.visibleOffsetX);
            this.currentLayout = detailLayout;
            this.scheduleAnimation(currentView);
        }
    }

    /**
     * Variant used when Back returns from the 302 panel to the 301 submenu: the source slides out
     * to the left while the target is scaled back to full size.
     */
    private void showDetailViewScaled(String title, RelativeLayout detailLayout, View currentView) {
        SinkLog.i(this.logTag, "showDetailView " + detailLayout + " / " + currentView);

        if (this.titleView != null) {
            this.titleView.setText(title);
        }

        if (detailLayout != null) {
            if (detailLayout.getParent() == null) {
                SinkLog.i(this.logTag, "showDetailView add view");

                this.addView(detailLayout);
            }
            // set currentView invisible, have animation
            this.transView(currentView, 0 - this.menuLayout.getWidth() - this.menuLayout.getX());
            detailLayout.setVisibility(View.VISIBLE);
            SinkLog.i(this.logTag, "showDetailView " + detailLayout.getChildCount());
            // set detailView show, no animation
            this.scaleView(detailLayout, 1.0f, 1.0f);
            this.currentLayout = detailLayout;
            this.scheduleAnimation(currentView);
        }
    }

    @Override
    public void show() {
        SinkLog.i(this.logTag, "show");
        this.showing = true;
        this.transView(this.menuLayout, (float) this.visibleOffsetX);
        this.transView(this.shadeView, 0.0f, 300, new LinearInterpolator());
        this.alphaView(this.titleView, 1.0f);
        this.scheduleAnimation(null);
        if (this.handler != null) {
            this.handler.removeMessages(this.msgAutoHide);
            this.handler.sendEmptyMessageDelayed(this.msgAutoHide, 8000L);
            this.handler.sendMessageDelayed(this.handler.obtainMessage(this.msgShowMenu), 300L);
        }
    }

    @Override
    public void dismiss() {
        // Pending show and auto-hide messages are dropped first so neither fires after the menu
        // starts closing.
        if (this.handler != null) {
            this.handler.removeMessages(this.msgShowMenu);
            this.handler.removeMessages(this.msgAutoHide);
        }
        // Before buildMenu has run there is nothing to move, so the call is ignored and showing
        // keeps its value.
        if (this.currentLayout == null) {
            SinkLog.i(this.logTag, "dismiss ignore");
        } else {
            SinkLog.i(this.logTag, "dismiss " + this.menuLayout.getX());
            this.showing = false;
            // The target is -(width + current X) of the main column; with width 454 and X 63 it is
            // -517, and it is applied to whichever panel is currently on screen.
            this.transView(this.currentLayout, 0 - this.menuLayout.getWidth() - this.menuLayout.getX());
            this.transView(this.shadeView, (float) (0 - this.menuWidth), 300, new LinearInterpolator());
            this.alphaView(this.titleView, 0.0f);
        }
    }

    public boolean isShowing() {
        return this.showing;
    }

    /**
     * Uses message code 1, distinct from msgShowMenu (2) and msgAutoHide (3); a pending one is
     * replaced, so only the latest transition's end message is delivered, 400 ms later, with the
     * outgoing view as its payload.
     */
    private void scheduleAnimation(View currentView) {
        SinkLog.i(this.logTag, "calculateAnimation");
        this.animating = true;
        if (this.handler != null) {
            if (this.handler.hasMessages(1)) {
                this.handler.removeMessages(1);
            }
            this.handler.sendMessageDelayed(this.handler.obtainMessage(1, currentView), 400L);
        }
    }

    @Override
    public void setSettingType(int settingType) {
        // Each call builds a new set of views from the beans for the given type.
        this.buildMenu(settingType);
    }

    @Override
    public void setClarityList(ArrayList<String> strings) {
        // Clarity lists are not used by this menu; the call is only logged.
        SinkLog.i(this.logTag, "setClarityList");
    }

    final void focusFirstItem() {
        // Skips the request when the first item already has focus, avoiding a redundant
        // focus-change callback.
        if (this.firstItemView != null && !this.firstItemView.hasFocus()) {
            this.firstItemView.requestFocus();
        }
    }

    @Override
    public void setOnChangeListener(PlayerSetFragment.OnChangeMenuListener listener) {
        this.changeListener = listener;
    }

    @Override
    public boolean dispatchKeyBack(KeyEvent event) {
        // Returning false lets dispatchKeyEvent pass Back on to the superclass when the menu is
        // hidden.
        if (!this.isShowing()) {
            return false;
        }
        // Navigation happens on key release only, but both down and up are consumed below while
        // the menu is showing.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (this.currentLayout instanceof SetOptionLayout) {
                SetOptionBean optionBean = ((SetOptionLayout) this.currentLayout).getOptionBean();
                // menu back from sub-menu which don't have sub item
                if (optionBean != null && optionBean.menuType == 302) {
                    SetMenuLayout parentLayout = (SetMenuLayout) this.layoutsByType.get(301);
                    parentLayout.show();
                    this.showDetailViewScaled(Resource.getString("mi_player_set"), parentLayout, this.currentLayout);
                    return true;
                }
            }
            // Any other detail panel returns straight to the main column, restoring its title,
            // visibility and focus on the first item.
            if (this.currentLayout != null && this.currentLayout != this.menuLayout) {
                // back to menu
                // set title
                this.titleView.setText(Resource.getString("player_menu_txt"));
                this.menuLayout.setVisibility(View.VISIBLE);
                // The main column is restored at zero alpha and full scale, while the detail panel
                // slides back to hiddenOffsetX.
                this.menuLayout.setAlpha(0.0f);
                // set menu show, no animation
                this.scaleView(this.menuLayout, 1.0f, 1.0f);
                // have animation
                this.transView(this.currentLayout, (float) this.hiddenOffsetX);
                this.alphaView(this.currentLayout, 1.0f);
                this.scheduleAnimation(this.currentLayout);
                this.currentLayout = this.menuLayout;
                if (this.firstItemView != null) {
                    this.firstItemView.requestFocus();
                }
            } else if (this.changeListener != null) {
                this.changeListener.onCloseMenu();
            }
        }
        // Every Back event, down or up, is consumed while the menu is showing.
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Any key counts as activity and pushes the auto-hide back to a full 8 seconds.
        if (this.handler != null) {
            this.handler.removeMessages(this.msgAutoHide);
            this.handler.sendEmptyMessageDelayed(this.msgAutoHide, (long) this.autoHideDelay);
        }
        switch (keyCode) {
            // Key code 4 is KeyEvent.KEYCODE_BACK.
            case 4: // keycode_back
                if (this.dispatchKeyBack(event)) {
                    return true;
                }
                break;
            default:
                // While a transition is flagged, D-pad and other keys are consumed so focus cannot
                // move mid-animation.
                if (this.isShowing() && this.animating) {
                    return true;
                }
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void release() {
        SinkLog.i(this.logTag, "release");
        // Removes the show and auto-hide messages so neither runs after release.
        if (this.handler != null) {
            this.handler.removeMessages(this.msgShowMenu);
            this.handler.removeMessages(this.msgAutoHide);
        }
    }
}
