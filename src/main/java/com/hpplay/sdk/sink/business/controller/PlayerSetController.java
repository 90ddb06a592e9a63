/*
 * Builds and drives a slide-in player settings menu: a column of menu rows, each of which opens a
 * detail panel (an option list, a harassment filter, or a feedback web view). setSettingType must
 * run first, because it fills the menu data and builds every view before show or dismiss can
 * animate them. A main-looper handler carries the delayed steps: hiding the view left behind after
 * a transition, restoring row focus, and auto-closing after eight idle seconds. mLastShowView
 * records whether the top-level panel or a detail panel is on screen, and back handling and
 * dismiss use it. Key events go through dispatchKeyEvent: the feedback layout sees them first,
 * then back is handled, and other keys are swallowed while a transition is running.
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
import com.hpplay.sdk.sink.business.view.PlayerSetFragment;
import com.hpplay.sdk.sink.business.view.SetHarassLayout;
import com.hpplay.sdk.sink.business.view.SetMenuView;
import com.hpplay.sdk.sink.business.view.SetOptionLayout;
import com.hpplay.sdk.sink.business.view.bean.MenuBean;
import com.hpplay.sdk.sink.business.view.bean.SetOptionBean;
import com.hpplay.sdk.sink.cloud.CloudAPI;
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

/**
 * Extends AbsMenuController, from which it uses addView, transView, alphaView, scaleView and the
 * layout values CELL_WIDTH, CELL_HEIGHT, SHADOW_WIDTH, mPanelShowX, mPanelHideX and FOCUS_COLOR,
 * none of which are declared here.
 */
public class PlayerSetController extends AbsMenuController {
    private final String TAG = "PlayerSetController";
    TextView mTitleView;
    RelativeLayout mPanelLayout;
    /**
     * Keyed by menuType and filled once in initView with the detail layout that a row opens; menu
     * types that fall into the default case get no entry, so clicking such a row only logs and
     * returns.
     */
    Map<Integer, RelativeLayout> mMenuDetailMap = new HashMap<>();
    /**
     * Set only when the feedback row is clicked; while non-null, every key event is offered to it
     * first. Back and release clear it.
     */
    FeedbackLayout mFeedbackLayout;
    /**
     * The panel currently on screen: mPanelLayout at top level, or a detail layout after a row
     * click. Back compares it with mPanelLayout to choose between returning and closing.
     */
    private View mLastShowView;
    /**
     * Last row that gained focus; makeFocus and back navigation return focus to it.
     */
    View mLastFocusMenuView;
    private View mShadowView;
    /**
     * Message codes for the handler below: hide a view after a transition, re-request row focus,
     * and auto-close.
     */
    private final int WHAT_HIDE_MENU = 1;
    private final int WHAT_CHECK_FOCUS = 2;
    private final int WHAT_DELAY_DISMISS = 3;
    /**
     * Idle timeout of 8000 ms; delayDismissMenu restarts it on each key or focus change.
     */
    private final int DELAY_DISMISS = 8 * 1000;

    /**
     * Inset above the first row and below the last row inside the panel background.
     */
    private final int PADDING = Utils.getRelativeWidth(0.48f);
    /**
     * Row order follows this list; mOptionBeanMap only holds entries for indices that had a tip.
     */
    private List<MenuBean> mMenuBeanList = new ArrayList<>();
    private Map<Integer, SetOptionBean> mOptionBeanMap = new HashMap<>();
    PlayerSetFragment.OnChangeMenuListener mChangeListener;
    private Context mContext;
    private ViewGroup mRootView;
    /**
     * Read once; on touch-screen remotes no row takes focus at build time and a focus change also
     * clicks the row.
     */
    boolean mIsClickInTouchScreen = Feature.isClickInTouchScreen(); // 是否是触屏遥控器
    /**
     * When false, alpha and scale changes are skipped, translations run with duration 0, and
     * hidden views are removed at once instead of after 400 ms.
     */
    boolean isSupportAnimation = Feature.isSupportMenuAnimation();
    GradientDrawable mFocusDrawable;
    /**
     * Kept so it can be passed to the feedback web view when that row is opened.
     */
    int mSettingType;
    /**
     * Registered on option and harassment layouts so focus moves inside a detail panel also keep
     * the menu from auto-closing.
     */
    private onSubMenuFocusChangeListener mSubMenuFocusChangeListener = new onSubMenuFocusChangeListener() {
        @Override
        public void onSubMenuFocusChange() {
            delayDismissMenu();
        }
    };

    /**
     * Bound to the main looper so the view changes in each case run on the UI thread, whatever
     * thread sends the message.
     */
    private LBHandler mHandler = new LBHandler(Looper.getMainLooper(), TAG, new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            SinkLog.i(TAG, "handleMessage");
            switch (msg.what) {
                case WHAT_HIDE_MENU:
                    // msg.obj is the view given to calculateAnimation; show passes null, which
                    // hideMenu accepts and only clears isAnimating.
                    hideMenu((View) msg.obj);
                    break;
                case WHAT_CHECK_FOCUS:
                    makeFocus();
                    break;
                case WHAT_DELAY_DISMISS:
                    SinkLog.i(TAG, "handleMessage WHAT_DELAY_DISMISS");
                    if (mChangeListener != null) {
                        // Auto-close only asks the listener to close; no view is hidden by this
                        // controller here.
                        mChangeListener.onCloseMenu();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    /**
     * Set true by show and false by dismiss; back and the animation key block depend on it.
     */
    private boolean isShown = false;
    /**
     * Set in calculateAnimation and cleared only in hideMenu, so non-back keys are swallowed for
     * the 400 ms after each transition.
     */
    private boolean isAnimating = false;

    public PlayerSetController(Context context, ViewGroup viewGroup) {
        super(context);
        mContext = context;
        mRootView = viewGroup;
        // Built once and set as the background of whichever row has focus.
        mFocusDrawable = DrawableUtils.getBgDrawable(Utils.getRelativeWidth(6), FOCUS_COLOR);
    }

    /**
     * 隐藏菜单
     */
    final void hideMenu(View view) {
        // Runs when a transition's delay ends, or at once without animation support, so clearing
        // isAnimating here re-enables key handling.
        isAnimating = false;
        if (view == null) {
            return;
        }
        // The top-level panel is only hidden because back reuses it; detail layouts are detached,
        // and inDetailView and outDetailView add them again when getParent() is null.
        if (view == mPanelLayout) {
            mPanelLayout.clearAnimation();
            mPanelLayout.setVisibility(View.GONE);
            SinkLog.i(TAG, "hideMenu visibility:" + mPanelLayout.getVisibility());
        } else {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    /**
     * initData runs first because the background height, the separator count and the row count all
     * come from mMenuBeanList.
     */
    private void initView(int settingType) {
        initData(settingType);
        mShadowView = new View(mContext);
        // The shadow starts one shadow-width left of the screen; show slides it to x 0 and dismiss
        // slides it back.
        mShadowView.setX(0 - SHADOW_WIDTH);
        addView(mShadowView, new RelativeLayout.LayoutParams(SHADOW_WIDTH, Utils.SCREEN_HEIGHT));
        // Horizontal gradient from opaque black on the left to fully transparent on the right.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor("#000000"), Color.parseColor("#00000000")});
        Utils.setBackgroundDrawable(mShadowView, drawable);

        mTitleView = new TextView(mContext);
        mTitleView.setId(Utils.generateViewId());
        mTitleView.setText(Resource.getString("player_menu_txt"));
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(44));
        RelativeLayout.LayoutParams layoutParams0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams0.topMargin = Utils.getRelativeWidth(90);
        layoutParams0.leftMargin = Utils.getRelativeWidth(84);
        addView(mTitleView, layoutParams0);

        mPanelLayout = new RelativeLayout(mContext);
        mPanelLayout.setId(Utils.generateViewId());
        // The panel starts at the hidden X and show slides it to mPanelShowX.
        mPanelLayout.setX(mPanelHideX);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(454), RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = Utils.getRelativeWidth(200);
        addView(mPanelLayout, layoutParams);
        View bgView = new View(mContext);
        bgView.setBackgroundColor(Color.parseColor("#1affffff"));
        // Height covers every row plus the inset at both ends; for example four rows give 4 *
        // CELL_HEIGHT + 2 * PADDING. With no rows only the two insets remain.
        RelativeLayout.LayoutParams bgViewLayoutParams = new RelativeLayout.LayoutParams(CELL_WIDTH, CELL_HEIGHT * mMenuBeanList.size() + PADDING * 2);
        bgViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mPanelLayout.addView(bgView, bgViewLayoutParams);

        // Starting at 1 puts one line between each pair of neighbouring rows, so n rows get n - 1
        // lines; line i sits at CELL_HEIGHT * i + PADDING, the top edge of row i.
        for (int i = 1; i < mMenuBeanList.size(); i++) {
            View separateLine = new View(mContext);
            separateLine.setBackgroundColor(Color.BLACK);
            RelativeLayout.LayoutParams separateLineLayoutParams = new RelativeLayout.LayoutParams(CELL_WIDTH, 1);
            separateLineLayoutParams.topMargin = CELL_HEIGHT * i + PADDING;
            separateLineLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mPanelLayout.addView(separateLine, separateLineLayoutParams);
        }

        // IDs are generated before use so each row can be placed BELOW the one before it.
        int[] ids = new int[mMenuBeanList.size()];
        for (int i = 0; i < mMenuBeanList.size(); i++) {
            ids[i] = Utils.generateViewId();
            final MenuBean menuBean = mMenuBeanList.get(i);
            SetMenuView setMenuView = new SetMenuView(mContext);
            setMenuView.setId(ids[i]);
            // Left and right focus point back at the row itself so D-pad focus stays in the
            // column; the key listener below handles those keys instead.
            setMenuView.setNextFocusLeftId(ids[i]);
            setMenuView.setNextFocusRightId(ids[i]);
            setMenuView.setFocusable(true);
            setMenuView.setFocusableInTouchMode(true);
            setMenuView.setClickable(true);
            setMenuView.setOnFocusChangeListener(mFocusChangeListener);
            setMenuView.setMenuBean(menuBean);
            RelativeLayout.LayoutParams setMenuViewLayoutParams = new RelativeLayout.LayoutParams(CELL_WIDTH, CELL_HEIGHT);
            setMenuViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            if (i > 0) {
                setMenuViewLayoutParams.addRule(RelativeLayout.BELOW, ids[i - 1]);
            } else {
                // Only non-touch remotes give the first row focus at build time, and it is
                // remembered for later focus restoration.
                if (!mIsClickInTouchScreen) {
                    setMenuView.requestFocus();
                    mLastFocusMenuView = setMenuView;
                }
                setMenuViewLayoutParams.topMargin = PADDING;
            }
            // The last row gets the bottom inset, and its down focus points to itself so focus
            // cannot leave the column downward.
            if (i == mMenuBeanList.size() - 1) {
                setMenuViewLayoutParams.bottomMargin = PADDING;
                setMenuView.setNextFocusDownId(ids[i]);
            }
            mPanelLayout.addView(setMenuView, setMenuViewLayoutParams);
            setMenuView.setOnClickListener(mMenuClickListener);
            setMenuView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Right opens the row's detail through a click on key up; both down and up are
                    // consumed so no default focus search runs.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            v.performClick();
                        }
                        SinkLog.i(TAG, "dispatch KEYCODE_DPAD_RIGHT event for menu");
                        return true;
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                        // Left closes the whole menu on key up, also consuming both key actions.
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            if (mChangeListener != null) {
                                mChangeListener.onCloseMenu();
                            }
                        }
                        SinkLog.i(TAG, "dispatch KEYCODE_DPAD_LEFT event for menu");
                        return true;
                    }
                    return false;
                }
            });

            // Detail layouts are created here but not attached; inDetailView adds each one on its
            // first click.
            int menuType = menuBean.menuType;
            switch (menuType) {
                // 选项类菜单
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
                case 103: {
                    SetOptionLayout optionLayout = new SetOptionLayout(mContext);
                    optionLayout.setOnSubMenuFocusChangeListener(mSubMenuFocusChangeListener);
                    // Uses the bean stored by initData for this type; a type whose index had no
                    // tip gets null from the map.
                    optionLayout.setOptionBean(mOptionBeanMap.get(menuBean.menuType));
                    // Starts at the hidden X; inDetailView slides it to mPanelShowX.
                    optionLayout.setX(mPanelHideX);
                    RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    layoutParams1.topMargin = Utils.getRelativeWidth(284);
                    optionLayout.setLayoutParams(layoutParams1);
                    mMenuDetailMap.put(menuBean.menuType, optionLayout);
                    break;
                }
                // 骚扰过滤菜单
                case 200:
                case 201: {
                    SetHarassLayout harassLayout = new SetHarassLayout(mContext);
                    harassLayout.setOnMenuFocusChangeListener(mSubMenuFocusChangeListener);
                    harassLayout.setMenuType(menuBean.menuType);
                    harassLayout.setX(mPanelHideX);
                    RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    harassLayout.setLayoutParams(layoutParams2);
                    mMenuDetailMap.put(menuBean.menuType, harassLayout);
                    break;
                }
                // 反馈菜单
                case 202: {
                    // The feedback layout gets no X offset, and isFeedbackView keeps every slide
                    // away from it, so only visibility and alpha change for it.
                    FeedbackLayout feedbackLayout = new FeedbackLayout(mContext);
                    RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    feedbackLayout.setLayoutParams(layoutParams2);
                    mMenuDetailMap.put(menuBean.menuType, feedbackLayout);
                    break;
                }
                default:
                    break;
            }
        }
        // Top level is on screen after build.
        mLastShowView = mPanelLayout;

    }

    /**
     * Type 1 fills rows from SeekCalculatorFactory without a context and type 2 with one; any
     * other type returns with both collections cleared, so initView builds a panel with no rows.
     */
    private void initData(int settingType) {
        mMenuBeanList.clear();
        mOptionBeanMap.clear();
        List<Integer> menuList = new ArrayList<>();
        List<String> iconList = new ArrayList<>();
        List<String> titleList = new ArrayList<>();
        List<String> tips = new ArrayList<>();
        Integer[] menuTypes;
        String[] menuTips;
        switch (settingType) {
            case 1:
                SeekCalculatorFactory.fillMenuItems(menuList, iconList, titleList, tips);
                menuTypes = new Integer[menuList.size()];
                menuList.toArray(menuTypes);
                menuTips = new String[tips.size()];
                tips.toArray(menuTips);
                break;
            case 2:
                SeekCalculatorFactory.fillMenuItemsWithContext(mContext, menuList, iconList, titleList, tips);
                menuTypes = new Integer[menuList.size()];
                menuList.toArray(menuTypes);

                menuTips = new String[tips.size()];
                tips.toArray(menuTips);
                break;
            default:
                return;
        }
        String[] menuIcons = new String[iconList.size()];
        iconList.toArray(menuIcons);
        String[] menuTextKeys = new String[titleList.size()];
        titleList.toArray(menuTextKeys);

        // The icon count drives the loop, and menuTypes and menuTextKeys are read at the same
        // index, so those lists must be at least as long as the icon list.
        for (int i = 0; i < menuIcons.length; i++) {
            MenuBean menuBean = new MenuBean();
            menuBean.menuType = menuTypes[i];
            // Icon and title entries are resource names, turned here into an image path and a
            // display string.
            menuBean.icon = Resource.getImagePath(menuIcons[i]);
            menuBean.title = Resource.getString(menuTextKeys[i]);
            mMenuBeanList.add(menuBean);
            // Tips may be shorter than the icon list; indices past the last tip get no option
            // bean.
            if (i < menuTips.length) {
                SetOptionBean optionBean = new SetOptionBean();
                optionBean.title = menuBean.title;
                optionBean.menuType = menuBean.menuType;
                optionBean.tip = menuTips[i];
                mOptionBeanMap.put(optionBean.menuType, optionBean);
            }
        }
    }

    /**
     * Called from a row click with mPanelLayout as lastFocusMenuView: the panel shrinks to scale
     * 0, the detail fades in and slides to mPanelShowX, and the panel is hidden after the
     * transition.
     */
    final void inDetailView(MenuBean menuBean, RelativeLayout layout, View lastFocusMenuView) {
        SinkLog.i(TAG, "inDetailView " + layout + " / " + lastFocusMenuView);
        if (layout == null) {
            SinkLog.w(TAG, "inDetailView,value is invalid");
            return;
        }

        // Feedback keeps the current title; other details show the row's title.
        if (!isFeedbackView(layout) && mTitleView != null) {
            mTitleView.setText(menuBean.title);
        }
        if (layout.getParent() == null) {
            addView(layout);
        }
        handleScaleView(lastFocusMenuView, 0, 0);
        // Made visible before the alpha and slide so the transition is drawn.
        layout.setVisibility(View.VISIBLE);
        handleAlphaView(layout, 1);
        if (!isFeedbackView(layout)) {
            handleTransView(layout, mPanelShowX);
        }
        mLastShowView = layout;
        // The old view is hidden 400 ms later, or at once without animation support.
        handleCalculateAnimation(lastFocusMenuView);
    }

    /**
     * Reverse of inDetailView: targetToAdd (the panel) is made visible and scaled back to 1,
     * targetToRemove slides off to the left, and is detached after the delay.
     */
    private void outDetailView(String title, RelativeLayout targetToAdd, View targetToRemove) {
        SinkLog.i(TAG, "outDetailView " + targetToAdd + " / " + targetToRemove);
        if (targetToAdd == null || targetToRemove == null) {
            SinkLog.w(TAG, "outDetailView,value is invalid");
            return;
        }
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
        if (targetToAdd.getParent() == null) {
            SinkLog.i(TAG, "outDetailView add view");
            addView(targetToAdd);
        }
        if (!isFeedbackView(targetToRemove)) {
            // Target X is minus the panel's width and current X; for example width 400 at x 100
            // gives -500, which places the view fully off the left edge.
            handleTransView(targetToRemove, 0 - mPanelLayout.getWidth() - mPanelLayout.getX());
        }
        // The panel was set GONE by hideMenu when the detail opened, so it must be made visible
        // again here.
        targetToAdd.setVisibility(View.VISIBLE);
        SinkLog.i(TAG, "outDetailView " + targetToAdd.getChildCount());
        handleScaleView(targetToAdd, 1f, 1f);
        mLastShowView = targetToAdd;
        handleCalculateAnimation(targetToRemove);
    }

    @Override
    public void show() {
        SinkLog.i(TAG, "show");
        isShown = true;
        handleTransView(mPanelLayout, mPanelShowX);
        handleTransView(mShadowView, 0, getAnimateDuration(300), new LinearInterpolator());
        handleAlphaView(mTitleView, 1);

        handleCalculateAnimation(null);
        // Restarts the 8 s auto-close, and on non-touch remotes re-requests row focus after 300
        // ms, once the slide has begun.
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_DELAY_DISMISS);
            mHandler.sendEmptyMessageDelayed(WHAT_DELAY_DISMISS, DELAY_DISMISS);
            if (!mIsClickInTouchScreen) {
                mHandler.sendMessageDelayed(mHandler.obtainMessage(WHAT_CHECK_FOCUS), 300);
            }
        }
    }

    @Override
    public void dismiss() {
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_CHECK_FOCUS);
            mHandler.removeMessages(WHAT_DELAY_DISMISS);
        }
        if (mLastShowView == null) {
            SinkLog.i(TAG, "dismiss ignore");
            return;
        }
        SinkLog.i(TAG, "dismiss " + mPanelLayout.getX());
        isShown = false;
        if (!isFeedbackView(mLastShowView)) {
            // Slides whichever panel is showing off to the left; the feedback layout is not moved.
            handleTransView(mLastShowView, 0 - mPanelLayout.getWidth() - mPanelLayout.getX());
        }
        // The shadow goes back to one shadow-width off screen over 300 ms at a linear rate.
        handleTransView(mShadowView, 0 - SHADOW_WIDTH, getAnimateDuration(300), new LinearInterpolator());
        handleAlphaView(mTitleView, 0);
        mTitleView.setVisibility(View.GONE);
    }

    /**
     * Feedback layouts are never slid and keep the title; callers use this check to skip those
     * steps.
     */
    private boolean isFeedbackView(View view) {
        return view != null && view instanceof FeedbackLayout;
    }

    /**
     * For example 300 stays 300 with animation support and becomes 0 without it.
     */
    private int getAnimateDuration(int duration) {
        return isSupportAnimation ? duration : 0;
    }

    /**
     * Without animation support no alpha change happens, so the view keeps whatever alpha it had.
     */
    private void handleAlphaView(View view, float alpha) {
        if (isSupportAnimation) {
            alphaView(view, alpha);
        }
    }

    /**
     * Without animation support no scale change happens, so the view keeps its current scale.
     */
    private void handleScaleView(View view, float scaleX, float scaleY) {
        if (isSupportAnimation) {
            scaleView(view, scaleX, scaleY);
        }
    }

    /**
     * Default slide: overshoot with tension 0.8 over 400 ms, or 0 ms without animation support.
     */
    private void handleTransView(View view, float targetX) {
        handleTransView(view, targetX, new OvershootInterpolator(0.8f));
    }

    private void handleTransView(View view, float targetX, Interpolator interpolator) {
        handleTransView(view, targetX, getAnimateDuration(400),interpolator);
    }

    /**
     * Translation always runs, even without animation support (duration 0), so positions are still
     * updated.
     */
    private void handleTransView(View view, float targetX, int duration, Interpolator interpolator) {
        transView(view, targetX, duration, interpolator);
    }

    @Override
    public boolean isShown() {
        return isShown;
    }


    /**
     * Any pending hide is cancelled first, so only the latest target is hidden; the 400 ms delay
     * matches the default slide duration.
     */
    private void calculateAnimation(View targetToRemove) {
        SinkLog.i(TAG, "calculateAnimation");
        isAnimating = true;
        if (mHandler != null) {
            if (mHandler.hasMessages(WHAT_HIDE_MENU)) {
                mHandler.removeMessages(WHAT_HIDE_MENU);
            }
            mHandler.sendMessageDelayed(mHandler.obtainMessage(WHAT_HIDE_MENU, targetToRemove), 400);
        }
    }

    /**
     * Without animation support the old view is hidden at once and isAnimating never becomes true.
     */
    private void handleCalculateAnimation(View targetToRemove) {
        if (!isSupportAnimation) {
            hideMenu(targetToRemove);
        } else {
            calculateAnimation(targetToRemove);
        }
    }

    @Override
    public void setSettingType(int type) {
        // Must be called before show, because it builds the menu data and every view.
        mSettingType = type;
        initView(type);
    }

    /**
     * Clarity lists are not used by this menu.
     */
    @Override
    public void setClarityList(ArrayList<String> list) {
    }

    @Override
    public void setOnChangeListener(PlayerSetFragment.OnChangeMenuListener listener) {
        mChangeListener = listener;
    }

    /**
     * Requests focus only when the remembered row has lost it, for example when something else
     * took focus while the panel slid in.
     */
    final void makeFocus() {
        if (mLastFocusMenuView != null && !mLastFocusMenuView.hasFocus()) {
            mLastFocusMenuView.requestFocus();
        }
    }

    /**
     * Attached only to SetMenuView rows, so both casts below hold.
     */
    private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // On gain the row takes the shared focus background, becomes the remembered row,
            // restarts the auto-close timer, and on touch-screen remotes is clicked so focusing
            // opens its detail.
            if (hasFocus) {
                Utils.setBackgroundDrawable(v, mFocusDrawable);
                mLastFocusMenuView = v;
                ((SetMenuView) v).select(true);
                if (mIsClickInTouchScreen) {// 触屏遥控器时焦点改变自动点击
                    v.performClick();
                }
                delayDismissMenu();
                if (mIsClickInTouchScreen) {
                    v.performClick();
                }
            } else {
                // On loss the background is cleared and the row is deselected.
                v.setBackgroundColor(Color.TRANSPARENT);
                ((SetMenuView) v).select(false);
            }
            if (isSupportAnimation) {
                // The focused row grows to 1.05 and returns to 1 when focus leaves.
                float scale = hasFocus ? 1.05f : 1f;
                v.animate().scaleX(scale).scaleY(scale).setInterpolator(new OvershootInterpolator()).start();
            }
        }
    };


    private View.OnClickListener mMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every row click ends here; the detail layout is chosen by the row's menuType.
            MenuBean menuBean = ((SetMenuView) v).getMenuBean();
            SinkLog.i(TAG, "onClick");
            if (menuBean != null) {
                SinkLog.i(TAG, "onClick  menuBean.menuType: " + menuBean.menuType);
                mTitleView.setText(menuBean.title);
                RelativeLayout layout = mMenuDetailMap.get(menuBean.menuType);
                // Types with no built detail stop here without any transition.
                if (layout == null) {
                    SinkLog.w(TAG, "mMenuClickListener,value is invalid");
                    return;
                }
                int menuType = menuBean.menuType;
                switch (menuType) {
                    // 选项类菜单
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
                    case 103: {
                        // The listener and controller are handed over on each click before the
                        // option panel is shown.
                        SetOptionLayout optionLayout = (SetOptionLayout) layout;
                        optionLayout.setOnChangeListener(mChangeListener);
                        optionLayout.setMenuController(PlayerSetController.this);
                        optionLayout.show();
                        break;
                    }
                    // 骚扰过滤菜单
                    case 200:
                    case 201: {
                        SetHarassLayout harassLayout = (SetHarassLayout) layout;
                        harassLayout.setOnChangeListener(mChangeListener);
                        harassLayout.setMenuController(PlayerSetController.this);
                        harassLayout.show();
                        break;
                    }
                    // 反馈菜单
                    case 202: {
                        // The auto-close is stopped while feedback is open, and restarts on the
                        // next key that reaches delayDismissMenu.
                        removeHandleMsg();
                        mFeedbackLayout = (FeedbackLayout) layout;
                        // A failure to load the web view is only logged; the feedback panel is
                        // still shown below.
                        try {
                            mFeedbackLayout.showWebView(CloudAPI.sPlayerFeedbackUrl, mSettingType);
                        } catch (Exception e) {
                            SinkLog.w(TAG, e);
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Runs for every type that has a layout, including types not matched by the
                // switch.
                inDetailView(menuBean, layout, mPanelLayout);
            }
        }
    };

    @Override
    public boolean dispatchKeyBack(KeyEvent event) {
        // While shown, back is consumed on both down and up but acts only on up; when not shown it
        // is passed on.
        if (isShown()) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (mLastShowView != null && mLastShowView != mPanelLayout) {
                    // outDetailView schedules a hide for the same view, which replaces this
                    // message.
                    handleCalculateAnimation(mLastShowView);
                    outDetailView(Resource.getString("player_menu_txt"), mPanelLayout, mLastShowView);
                    // Focus goes back to the row that opened the detail.
                    if (mLastFocusMenuView != null) {
                        mLastFocusMenuView.requestFocus();
                    }
                } else {
                    if (mChangeListener != null) {
                        // At top level, back closes the whole menu through the listener.
                        mChangeListener.onCloseMenu();
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Restarts the 8000 ms idle countdown; called on focus changes, sub-menu focus changes and
     * most keys.
     */
    final void delayDismissMenu() {
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_DELAY_DISMISS);
            mHandler.sendEmptyMessageDelayed(WHAT_DELAY_DISMISS, DELAY_DISMISS);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mFeedbackLayout != null) {
            if(mFeedbackLayout.dispatchKeyEvent(event)){
                return true;
            }
        }
        delayDismissMenu();
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (isShown()) {
                if (dispatchKeyBack(event)) {
                    // After a consumed back the feedback reference is dropped, so later keys are
                    // no longer routed to it.
                    if(mFeedbackLayout != null){
                        mFeedbackLayout = null;
                    }
                    return true;
                }
            }
        } else {
            if (isShown() && isAnimating) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void release() {
        SinkLog.w(TAG, "release");
        removeHandleMsg();
        if(mFeedbackLayout != null){
            mFeedbackLayout = null;
        }
    }

    /**
     * Removes focus and auto-close messages but leaves any pending hide message queued.
     */
    final void removeHandleMsg(){
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_CHECK_FOCUS);
            mHandler.removeMessages(WHAT_DELAY_DISMISS);
        }
    }

    /**
     * 设置界面焦点改变时，回调给主界面的事件
     */
    public interface onSubMenuFocusChangeListener {
        /**
         * The implementation in this class restarts the auto-close timer.
         */
        void onSubMenuFocusChange();
    }
}
