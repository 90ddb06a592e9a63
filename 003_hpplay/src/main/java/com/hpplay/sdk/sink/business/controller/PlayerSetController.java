/*
 * Builds and drives a slide-in settings menu for either a player session (state 1) or a mirror
 * session (state 2). setMenuState loads the rows from CustomHelper and builds the views. show then
 * slides the row list in, and a row click or D-pad right opens that row's detail layout through
 * enterDetailView. Back returns through exitDetailView or closes the menu. A main-looper handler
 * runs three delayed jobs: finishing a hide after the 400 ms slide, restoring row focus, and
 * closing the menu after 8 s with no key or focus activity. currentView, focusedView, animating
 * and menuShowing are shared by all these paths. setMenuState must run before show, dismiss or key
 * handling, since those use the views it creates.
 */
package com.hpplay.sdk.sink.business.controller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.view.FeedbackLayout;
import com.hpplay.sdk.sink.business.view.PlayerMenuListener;
import com.hpplay.sdk.sink.business.view.SetHarassLayout;
import com.hpplay.sdk.sink.business.view.SetMenuView;
import com.hpplay.sdk.sink.business.view.SetOptionLayout;
import com.hpplay.sdk.sink.business.view.bean.MenuItem;
import com.hpplay.sdk.sink.business.view.bean.MenuOption;
import com.hpplay.sdk.sink.cloud.CloudApiConfig;
import com.hpplay.sdk.sink.custom.CustomHelper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Layout constants such as MENU_WIDTH, ITEM_HEIGHT, HIDDEN_OFFSET and MARGIN_TOP, and the helpers
 * addView, animateX, fadeAlpha and animateScaleAlpha, come from the base class.
 */
public class PlayerSetController extends AbsMenuController {
    private final String TAG = "PlayerSetController";
    /**
     * The handler's message codes: finish a hide, restore row focus, and auto-close.
     */
    private final int MSG_CALCULATE_ANIMATION = 1;
    private final int MSG_FOCUS_MENU = 2;
    private final int MSG_DELAY_DISMISS = 3;
    /**
     * Inactivity timeout; resetDismissTimer restarts it on every dispatched key and every focus
     * change.
     */
    private final int DISMISS_DELAY_MS = 8000;
    /**
     * Padding above the first row and below the last; it also shifts each divider down past the
     * top padding.
     */
    private final int itemMargin = Utils.getRelativeWidth(0.48f);
    private Context context;
    private ViewGroup container;
    private List<MenuItem> menuItems = new ArrayList<MenuItem>();
    /**
     * Detail layout for each menuType, created in buildMenu and looked up by the click listener; a
     * type with no entry cannot be opened.
     */
    Map<Integer, RelativeLayout> optionLayouts = new HashMap<Integer, RelativeLayout>();
    /**
     * Filled by loadMenuData only for rows whose index has an option key, so get can return null
     * for later rows.
     */
    private Map<Integer, MenuOption> menuOptions = new HashMap<Integer, MenuOption>();
    private View menuBackground;
    TextView titleView;
    RelativeLayout menuLayout;
    /**
     * The view now on screen: menuLayout or an open detail layout; null until buildMenu runs,
     * which makes dismiss a no-op.
     */
    private View currentView;
    /**
     * Last focused row; refocusMenu and the back-from-detail path give it focus again.
     */
    View focusedView;
    private boolean menuShowing = false;
    /**
     * True from calculateAnimation until the delayed hide runs; while true, dispatchKeyEvent
     * swallows every key except back.
     */
    private boolean animating = false;
    boolean clickInTouchScreen = Feature.isClickInTouchScreen();
    PlayerMenuListener menuCloseListener;
    FeedbackLayout feedbackLayout;
    /**
     * Detail layouts call this when their own focus moves, so browsing inside a detail page also
     * keeps the menu from auto-closing.
     */
    private SubMenuFocusListener subMenuListener = new SubMenuFocusListener() {

        @Override
        public void onSubMenuFocusChange() {
            resetDismissTimer();
        }
    };
    /**
     * Bound to the main looper, so all three jobs run on the UI thread alongside the view code.
     */
    private LBHandler handler = new LBHandler(Looper.getMainLooper(),
            "PlayerSetController", new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            SinkLog.i(TAG, "handleMessage");
            switch (msg.what) {
                case MSG_CALCULATE_ANIMATION:
                    // msg.obj is the view given to calculateAnimation, and may be null (see show).
                    hideView((View) msg.obj);
                    break;
                case MSG_FOCUS_MENU:
                    refocusMenu();
                    break;
                case MSG_DELAY_DISMISS:
                    SinkLog.i(TAG, "handleMessage WHAT_DELAY_DISMISS");
                    // Auto-close goes through the listener rather than dismiss, leaving the owner
                    // to take the menu down.
                    if (menuCloseListener != null) {
                        menuCloseListener.onCloseMenu();
                    }
                    break;
            }
            return false;
        }
    });
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only SetMenuView rows get this listener (see buildMenu), so the cast holds.
            MenuItem menuBean = ((SetMenuView) v).getItem();
            RelativeLayout mOptionLayout;
            SinkLog.i(TAG, "onClick");
            if (menuBean != null) {
                SinkLog.i(TAG, "onClick  menuBean.menuType: " + menuBean.menuType);
                titleView.setText(menuBean.title);
                // The layout was built in buildMenu for the same menuType; a type that fell to
                // default there has no layout, and the click is dropped.
                mOptionLayout = optionLayouts.get(menuBean.menuType);
                if (mOptionLayout == null) {
                    SinkLog.w(TAG, "mMenuClickListener,value is invalid");
                    return;
                }
                // These groups match the ones in buildMenu, so each cast matches the class created
                // for that type.
                switch (menuBean.menuType) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 100:
                    case 101:
                    case 102:
                    case 103:
                        SetOptionLayout optionLayout = (SetOptionLayout) mOptionLayout;
                        optionLayout.setCallback(menuCloseListener);
                        optionLayout.setMenuController(PlayerSetController.this);
                        optionLayout.show();
                        break;
                    case 200:
                    case 201:
                        SetHarassLayout mSetHarassLayout = (SetHarassLayout) mOptionLayout;
                        mSetHarassLayout.setHarassListener(menuCloseListener);
                        mSetHarassLayout.setMenuController(PlayerSetController.this);
                        mSetHarassLayout.show();
                        break;
                    case 202:
                        // On the feedback page, the auto-close and refocus jobs are cancelled, so
                        // the page is not closed after 8 s.
                        cancelMessages();
                        feedbackLayout = (FeedbackLayout) mOptionLayout;
                        try {
                            // menuType here is the controller's menu state from setMenuState (1 or
                            // 2), not the row's type.
                            feedbackLayout.showWebView(CloudApiConfig.faqUrl, menuType);
                        } catch (Exception ex) {
                            SinkLog.w(TAG, ex);
                        }
                        break;
                    default:
                        break;
                }
                // Runs for every type that has a layout, after the type-specific setup above.
                enterDetailView(menuBean, mOptionLayout, menuLayout);
            }
        }
    };
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        public void onFocusChange(View v, boolean hasFocus) {
            float scale;
            if (hasFocus) {
                // Highlights the row with the shared rounded drawable and records it for later
                // refocus.
                Utils.setBackgroundDrawable(v, focusDrawable);
                focusedView = v;
                ((SetMenuView) v).setArrowVisible(true);
                if (clickInTouchScreen) {
                    v.performClick();
                }
                resetDismissTimer();
                if (clickInTouchScreen) {
                    v.performClick();
                }
            } else {
                // 0 is fully transparent, so this clears the highlight.
                v.setBackgroundColor(0);
                ((SetMenuView) v).setArrowVisible(false);
            }
            if (supportAnimation) {
                // A focused row grows by 5% with an overshoot, and shrinks back to 1.0 when it
                // loses focus.
                scale = hasFocus ? 1.05f : 1.0f;
                v.animate().scaleX(scale).scaleY(scale)
                        .setInterpolator(new android.view.animation.OvershootInterpolator()).start();
            }
        }
    };
    GradientDrawable focusDrawable;
    boolean supportAnimation;
    int menuType;

    public PlayerSetController(Context context, ViewGroup container) {
        super(context);
        // Read once, so toggling the feature later does not affect this controller.
        supportAnimation = Feature.isSupportMenuAnimation();
        this.context = context;
        this.container = container;
        // Rounded highlight with a corner radius of 6 relative-width units.
        focusDrawable = DrawableUtils.createCornerDrawable(Utils.getRelativeWidth(6),
                HIGHLIGHT_COLOR);
    }

    /**
     * Completes a hide. The main list stays attached but becomes GONE so it can be shown again,
     * while a detail layout is detached and later re-attached by enterDetailView or
     * exitDetailView. animating is cleared even for a null view.
     */
    private void hideView(View view) {
        animating = false;
        if (view != null) {
            if (view == menuLayout) {
                menuLayout.clearAnimation();
                menuLayout.setVisibility(View.GONE);
                SinkLog.i(TAG, "hideMenu visibility:" + menuLayout.getVisibility());
            } else if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    /**
     * 创建菜单
     * @param type 菜单类型
     */
    private void buildMenu(int type) {
        // For any state other than 1 or 2, loadMenuData leaves the lists empty, and the menu is
        // built with no rows.
        loadMenuData(type);
        RelativeLayout.LayoutParams params;
        SetMenuView menuView;

        // The shade starts a full MENU_HEIGHT left of the screen; show slides it to x = 0 and
        // dismiss slides it back.
        menuBackground = new View(context);
        menuBackground.setX(0 - MENU_HEIGHT);
        params = new RelativeLayout.LayoutParams(MENU_HEIGHT, Utils.SCREEN_HEIGHT);
        addView(menuBackground, params);
        // Black at the left edge, fading to transparent on the right, behind the menu.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{Color.parseColor("#000000"), Color.parseColor("#00000000")});
        Utils.setBackgroundDrawable(menuBackground, gradientDrawable);

        titleView = new TextView(context);
        titleView.setId(Utils.generateViewId());
        titleView.setText(Resource.getString("player_menu_txt"));
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(44));
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = Utils.getRelativeWidth(90);
        params.leftMargin = Utils.getRelativeWidth(84);
        addView(titleView, params);

        menuLayout = new RelativeLayout(context);
        menuLayout.setId(Utils.generateViewId());
        // The list starts at HIDDEN_OFFSET; show slides it to x = MARGIN_TOP.
        menuLayout.setX(HIDDEN_OFFSET);
        params = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(454),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = Utils.getRelativeWidth(200);
        addView(menuLayout, params);

        View backgroundView = new View(context);
        backgroundView.setBackgroundColor(Color.parseColor("#1affffff"));
        // Panel height is the rows plus the top and bottom padding; for example, 4 rows give 4 *
        // ITEM_HEIGHT + 2 * itemMargin, centred in the list.
        params = new RelativeLayout.LayoutParams(MENU_WIDTH, ITEM_HEIGHT * menuItems.size()
                + itemMargin * 2);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        menuLayout.addView(backgroundView, params);

        // There are n - 1 dividers, one between each pair of rows. Divider i sits at ITEM_HEIGHT *
        // i + itemMargin, the bottom edge of row i - 1.
        for (int i = 1; i < menuItems.size(); i++) {
            View divider = new View(context);
            divider.setBackgroundColor(Color.BLACK);
            params = new RelativeLayout.LayoutParams(MENU_WIDTH, 1);
            params.topMargin = ITEM_HEIGHT * i + itemMargin;
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            menuLayout.addView(divider, params);
        }

        // Ids are kept per row so that each row can be placed BELOW the previous row's id.
        int[] menuIds = new int[menuItems.size()];

        for (int i = 0; i < menuItems.size(); i++) {
            menuIds[i] = Utils.generateViewId();
            final MenuItem item = menuItems.get(i);
            menuView = new SetMenuView(context);
            menuView.setId(menuIds[i]);
            // Left and right focus point back to the row itself, so the D-pad cannot move focus
            // out sideways; the key listener below handles those keys instead.
            menuView.setNextFocusLeftId(menuIds[i]);
            menuView.setNextFocusRightId(menuIds[i]);
            menuView.setFocusable(true);
            menuView.setFocusableInTouchMode(true);
            menuView.setClickable(true);
            menuView.setOnFocusChangeListener(focusListener);
            menuView.setItem(item);
            params = new RelativeLayout.LayoutParams(MENU_WIDTH, ITEM_HEIGHT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);

            if (i > 0) {
                params.addRule(RelativeLayout.BELOW, menuIds[i - 1]);
            } else {
                // Without touch-click mode, the first row takes focus at once so the D-pad works
                // right away.
                if (!clickInTouchScreen) {
                    menuView.requestFocus();
                    focusedView = menuView;
                }

                params.topMargin = itemMargin;
            }

            if (i == menuItems.size() - 1) {
                params.bottomMargin = itemMargin;
                // The last row's down focus points to itself, so focus stops at the bottom of the
                // list.
                menuView.setNextFocusDownId(menuIds[i]);
            }

            menuLayout.addView(menuView, params);
            menuView.setOnClickListener(clickListener);
            menuView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Right opens the row on key up only, but both down and up are consumed, so
                    // one press opens it once.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            v.performClick();
                        }
                        SinkLog.i(TAG, "dispatch KEYCODE_DPAD_RIGHT event for menu");
                        return true;
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                        // Left closes the whole menu through the listener on key up; the down
                        // event is consumed too.
                        if (event.getAction() == KeyEvent.ACTION_UP && menuCloseListener != null) {
                            menuCloseListener.onCloseMenu();
                        }
                        SinkLog.i(TAG, "dispatch KEYCODE_DPAD_LEFT event for menu");
                        return true;
                    }
                    return false;
                }
            });

            // Each row's detail layout is created here but not attached, placed off-screen at
            // HIDDEN_OFFSET; enterDetailView attaches it on first use.
            switch (item.menuType) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 100:
                case 101:
                case 102:
                case 103:
                    SetOptionLayout optionLayout = new SetOptionLayout(context);
                    optionLayout.setMenuPresenter(subMenuListener);
                    // May pass null when this row had no option key in loadMenuData.
                    optionLayout.setOptionBean(menuOptions.get(item.menuType));
                    optionLayout.setX(HIDDEN_OFFSET);
                    params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    // Option pages sit 284 relative-width units down, below the title; harass and
                    // feedback pages fill the whole controller.
                    params.topMargin = Utils.getRelativeWidth(284);
                    optionLayout.setLayoutParams(params);
                    optionLayouts.put(item.menuType, optionLayout);
                    break;
                case 200:
                case 201:
                    SetHarassLayout mSetHarassLayout = new SetHarassLayout(context);
                    mSetHarassLayout.setMenuListener(subMenuListener);
                    mSetHarassLayout.setMenuType(item.menuType);
                    mSetHarassLayout.setX(HIDDEN_OFFSET);
                    mSetHarassLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    optionLayouts.put(item.menuType, mSetHarassLayout);
                    break;
                case 202:
                    FeedbackLayout mFeedbackLayout = new FeedbackLayout(context);
                    mFeedbackLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    optionLayouts.put(item.menuType, mFeedbackLayout);
                    break;
                default:
                    break;
            }
        }
        // The row list is the starting screen for dismiss and handleKey.
        currentView = menuLayout;
    }

    /**
     * Fills four parallel lists through CustomHelper; state 2 also passes the context. Index i of
     * the type, image and title lists describes row i, and the loop is bounded by the image count.
     * Options go only to rows that have a key: for example, 5 rows with 3 option keys give options
     * to rows 0 to 2 only.
     */
    private void loadMenuData(int menuType) {
        // Clearing first lets a later setMenuState reload without stale rows or options.
        menuItems.clear();
        menuOptions.clear();
        List<Integer> types = new ArrayList<>();
        List<String> imgs = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        List<String> optionKeys = new ArrayList<>();
        Integer[] menuTypes = null;
        String[] menuImages = null;
        String[] menuTitles = null;
        String[] menuOptionTitles = null;
        switch (menuType) {
            case 1:
                CustomHelper.addPlayerMenuItems(types, imgs, titles, optionKeys);
                menuTypes = new Integer[types.size()];
                types.toArray(menuTypes);
                menuOptionTitles = new String[optionKeys.size()];
                optionKeys.toArray(menuOptionTitles);
                menuImages = new String[imgs.size()];
                imgs.toArray(menuImages);
                menuTitles = new String[titles.size()];
                titles.toArray(menuTitles);
                break;
            case 2:
                CustomHelper.addMirrorMenuItems(context, types, imgs, titles, optionKeys);
                menuTypes = new Integer[types.size()];
                types.toArray(menuTypes);
                menuImages = new String[imgs.size()];
                imgs.toArray(menuImages);
                menuTitles = new String[titles.size()];
                titles.toArray(menuTitles);
                menuOptionTitles = new String[optionKeys.size()];
                optionKeys.toArray(menuOptionTitles);
                break;
            default:
                return;
        }
        MenuItem item;
        MenuOption option;
        for (int i = 0; i < menuImages.length; i++) {
            item = new MenuItem();
            // menuTypes holds Integer values, so a null entry would fail when unboxed here.
            item.menuType = menuTypes[i];
            item.icon = Resource.getImagePath(menuImages[i]);
            item.title = Resource.getString(menuTitles[i]);
            menuItems.add(item);
            if (i < menuOptionTitles.length) {
                option = new MenuOption();
                option.title = item.title;
                option.menuType = item.menuType;
                option.optionKey = menuOptionTitles[i];
                menuOptions.put(option.menuType, option);
            }
        }
    }

    /**
     * 进入二级页面
     */
    private void enterDetailView(MenuItem menuBean, RelativeLayout optionLayout, View exitView) {
        SinkLog.i(TAG, "inDetailView " + optionLayout + " / " + exitView);
        if (optionLayout == null) {
            SinkLog.w(TAG, "inDetailView,value is invalid");
            return;
        }
        // The feedback page keeps whatever title is already showing.
        if (!isFeedbackView(optionLayout) && titleView != null) {
            titleView.setText(menuBean.title);
        }

        // hideView detaches detail layouts, so each visit attaches the layout again if needed.
        if (optionLayout.getParent() == null) {
            addView(optionLayout);
        }
        animatePosition(exitView, 0, 0);
        optionLayout.setVisibility(View.VISIBLE);
        animateAlpha(optionLayout, 1);

        if (!isFeedbackView(optionLayout))
            animateSlideIn(optionLayout, MARGIN_TOP);
        currentView = optionLayout;
        hideOrAnimateView(exitView);
    }

    /**
     * 退出二级菜单页面
     */
    private void exitDetailView(String menuName, RelativeLayout optionLayout, View enterView) {
        SinkLog.i(TAG, "outDetailView " + optionLayout + " / " + enterView);
        if (optionLayout == null || enterView == null) {
            SinkLog.w(TAG, "outDetailView,value is invalid");
            return;
        }
        if (titleView != null) {
            titleView.setText(menuName);
        }
        // The row list is only made GONE by hideView and stays attached, so this add normally does
        // not run for it.
        if (optionLayout.getParent() == null) {
            SinkLog.i(TAG, "outDetailView add view");
            addView(optionLayout);
        }

        if (!isFeedbackView(enterView))
            animateSlideIn(enterView, 0 - menuLayout.getWidth() - menuLayout.getX());
        optionLayout.setVisibility(View.VISIBLE);
        SinkLog.i(TAG, "outDetailView " + optionLayout.getChildCount());
        // Scale and alpha go back to 1 to undo the shrink from enterDetailView.
        animatePosition(optionLayout, 1, 1);
        currentView = optionLayout;
        hideOrAnimateView(enterView);
    }

    /**
     * Slides the list and shade in and fades the title in. It then restarts the 8 s auto-close
     * and, without touch-click mode, gives focus back to the saved row after 300 ms.
     */
    @Override
    public void show() {
        SinkLog.i(TAG, "show");
        menuShowing = true;
        animateSlideIn(menuLayout, MARGIN_TOP);
        animateWithDuration(menuBackground, 0, animDelayOrZero(300), new LinearInterpolator());
        animateAlpha(titleView, 1);
        // A null view hides nothing; it only sets animating for 400 ms, so keys are ignored during
        // the slide-in.
        hideOrAnimateView(null);
        if (handler != null) {
            handler.removeMessages(MSG_DELAY_DISMISS);
            handler.sendEmptyMessageDelayed(MSG_DELAY_DISMISS, DISMISS_DELAY_MS);
            if (!clickInTouchScreen)
                handler.sendMessageDelayed(handler.obtainMessage(MSG_FOCUS_MENU), 300);
        }
    }

    @Override
    public void dismiss() {
        if (handler != null) {
            handler.removeMessages(MSG_FOCUS_MENU);
            handler.removeMessages(MSG_DELAY_DISMISS);
        }
        if (currentView == null) {
            SinkLog.i(TAG, "dismiss ignore");
            return;
        }
        SinkLog.i(TAG, "dismiss " + menuLayout.getX());
        menuShowing = false;
        if (!isFeedbackView(currentView))
            animateSlideIn(currentView, 0 - menuLayout.getWidth() - menuLayout.getX());
        animateWithDuration(menuBackground, 0 - MENU_HEIGHT, animDelayOrZero(300),
                new LinearInterpolator());
        animateAlpha(titleView, 0);
        titleView.setVisibility(View.GONE);
    }

    private boolean isFeedbackView(View view) {
        if (view != null && view instanceof FeedbackLayout) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Collapses durations to 0 when animation is off, so moves happen at once.
     */
    private int animDelayOrZero(int delay) {
        return supportAnimation ? delay : 0;
    }

    /**
     * Without animation support, alpha is never changed here.
     */
    private void animateAlpha(View opacity, float alpha) {
        if (supportAnimation) {
            fadeAlpha(opacity, alpha);
        }
    }

    private void animatePosition(View enterView, float enterScale, float exitScale) {
        if (supportAnimation) {
            animateScaleAlpha(enterView, enterScale, exitScale);
        }
    }

    /**
     * A 400 ms slide with a mild overshoot of 0.8, used for the list and the detail pages.
     */
    private void animateSlideIn(View view, float x) {
        animateWithInterpolator(view, x, new OvershootInterpolator(0.8f));
    }

    private void animateWithInterpolator(View view, float x, Interpolator interpolator) {
        animateWithDuration(view, x, animDelayOrZero(400), interpolator);
    }

    private void animateWithDuration(View view, float x, int duration, Interpolator interpolator) {
        animateX(view, x, duration, interpolator);
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    /**
     * Queues hideView to run after the 400 ms slide. An earlier pending hide is removed first, so
     * only the latest request runs.
     */
    private void calculateAnimation(View view) {
        SinkLog.i(TAG, "calculateAnimation");
        animating = true;
        if (handler != null) {
            if (handler.hasMessages(MSG_CALCULATE_ANIMATION))
                handler.removeMessages(MSG_CALCULATE_ANIMATION);
            handler.sendMessageDelayed(handler.obtainMessage(MSG_CALCULATE_ANIMATION, view), 400);
        }
    }

    private void hideOrAnimateView(View mEnterView) {
        if (!supportAnimation) {
            hideView(mEnterView);
        } else {
            calculateAnimation(mEnterView);
        }
    }

    @Override
    public void setMenuState(int menuType) {
        this.menuType = menuType;
        buildMenu(menuType);
    }

    @Override
    public void setMenuEntity(PlayerMenuListener mMenuCloseListener) {
        this.menuCloseListener = mMenuCloseListener;
    }

    /**
     * Asks for focus only if the row lost it, for example after a detail page took focus.
     */
    final void refocusMenu() {
        if (focusedView != null && !focusedView.hasFocus()) {
            focusedView.requestFocus();
        }
    }

    /**
     * Handles back. While the menu shows, both key actions are consumed, but work happens on key
     * up only. From the row list, back closes the menu through the listener; from a detail page,
     * it slides back to the list and gives focus back to the row that opened the page.
     */
    @Override
    public boolean handleKey(KeyEvent event) {
        if (isMenuShowing()) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (currentView == null || currentView == menuLayout) {
                    if (menuCloseListener != null) {
                        menuCloseListener.onCloseMenu();
                    }
                } else {
                    // Queues the hide of the page that is leaving; exitDetailView queues the same
                    // view again after making the row list current.
                    hideOrAnimateView(currentView);
                    exitDetailView(Resource.getString("player_menu_txt"), menuLayout, currentView);
                    if (focusedView != null) {
                        focusedView.requestFocus();
                    }
                }
            }
            return true;
        }
        return false;
    }

    final void resetDismissTimer() {
        if (handler != null) {
            handler.removeMessages(MSG_DELAY_DISMISS);
            handler.sendEmptyMessageDelayed(MSG_DELAY_DISMISS, DISMISS_DELAY_MS);
        }
    }

    /**
     * An open feedback page gets each key first. Any key it does not consume restarts the
     * auto-close timer. Back goes to handleKey; while a slide is running, other keys are
     * swallowed.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (feedbackLayout != null) {
            if (feedbackLayout.dispatchKeyEvent(event)) {
                return true;
            }
        }

        resetDismissTimer();
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (handleKey(event)) {
                    // After back is handled, the feedback page no longer receives keys first.
                    if (feedbackLayout != null)
                        feedbackLayout = null;
                    return true;
                }
                break;
            default:
                if (isMenuShowing() && animating) {
                    return true;
                }
                break;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void hideAll() {
        SinkLog.w(TAG, "release");
        cancelMessages();
        if (feedbackLayout != null) {
            feedbackLayout = null;
        }
    }

    /**
     * Only the focus and auto-close jobs are removed, so a queued hide from calculateAnimation
     * still runs.
     */
    final void cancelMessages() {
        if (handler != null) {
            handler.removeMessages(MSG_FOCUS_MENU);
            handler.removeMessages(MSG_DELAY_DISMISS);
        }
    }

}
