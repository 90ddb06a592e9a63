/*
 * Builds and drives a side settings menu. setSettingType loads menu data and builds a panel of
 * SetMenuView cells, plus one detail layout for each supported menu type, kept in mMenuDetailMap.
 * Clicking a cell moves the panel out and its detail in through inDetailView, and a back key-up
 * inside a detail reverses this through outDetailView. One main-looper handler carries three
 * delayed messages: an 8 second auto-dismiss that keys, clicks and sub-menu focus changes restart,
 * a 300 ms focus check after show, and a 400 ms hide of the view leaving the screen. mLastShowView
 * records which layer is in front and decides what dismiss and back act on, so setSettingType must
 * run before show.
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
import com.hpplay.sdk.sink.custom.b;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayerSetController extends AbsMenuController {
    private final String TAG = "PlayerSetController";

    private final int WHAT_HIDE_MENU = 1;
    private final int WHAT_CHECK_FOCUS = 2;

    private final int WHAT_DELAY_DISMISS = 3;
    /**
     * Auto-dismiss delay in milliseconds, 8000; delayDismissMenu and the sub-menu listener restart
     * it.
     */
    private final int DELAY_DISMISS = 8 * 1000;

    /**
     * Inset above the first cell and below the last one; the panel background adds it twice to its
     * height.
     */
    private final int PADDING = Utils.getRelativeWidth(0.47999998927116394);
    private List<MenuBean> mMenuBeanList = new ArrayList<>();

    private View mShadowView;
    /**
     * The layer currently in front, either mPanelLayout or a detail layout; while it is null,
     * dismiss only cancels messages and returns.
     */
    private View mLastShowView;
    TextView mTitleView;
    RelativeLayout mPanelLayout;
    /**
     * Last cell that gained focus; makeFocus and a back from a detail give focus back to it.
     */
    View mLastFocusMenuView;
    /**
     * Filled in initView; only menu types handled by its switch get an entry, so lookups for other
     * types return null.
     */
    Map<Integer, RelativeLayout> mMenuDetailMap = new HashMap<>();
    /**
     * Holds an option bean only for entries that had a tip, keyed by menu type.
     */
    private Map<Integer, SetOptionBean> mOptionBeanMap = new HashMap<>();
    private Context mContext;

    private boolean isShown = false;
    /**
     * Set when a hide is scheduled and cleared in hideMenu; while the menu is shown and this is
     * true, non-back keys are swallowed.
     */
    private boolean isAnimating = false;
    /**
     * Read once when the controller is created; when true, no cell gets initial focus and no focus
     * check is posted.
     */
    boolean mIsClickInTouchScreen = Feature.isClickInTouchScreen();

    private ViewGroup mRootView;

    /**
     * Set when a feedback detail is opened; it gets the first chance at every key event and is
     * cleared on back or release.
     */
    FeedbackLayout mFeedbackLayout;
    GradientDrawable mFocusDrawable;

    /**
     * Given to the detail layouts so that focus moves inside them restart the auto-dismiss timer,
     * as delayDismissMenu does for the panel.
     */
    private onSubMenuFocusChangeListener mSubMenuFocusChangeListener = new onSubMenuFocusChangeListener() {
        @Override
        public void onSubMenuFocusChange() {
            mHandler.removeMessages(WHAT_DELAY_DISMISS);
            mHandler.sendEmptyMessageDelayed(WHAT_DELAY_DISMISS, DELAY_DISMISS);
        }
    };

    public interface onSubMenuFocusChangeListener {
        void onSubMenuFocusChange();
    }

    /**
     * Bound to the main looper so hides, dismisses and focus requests run on the UI thread; every
     * message, known or not, is reported handled.
     */
    private LBHandler mHandler = new LBHandler(Looper.getMainLooper(), TAG, new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == WHAT_HIDE_MENU) {
                hideMenu((View) msg.obj);
            } else if (msg.what == WHAT_DELAY_DISMISS) {
                dismiss();
            } else if (msg.what == WHAT_CHECK_FOCUS) {
                makeFocus();
            }
            return true;
        }
    });

    /**
     * Runs 300 ms after show; it requests focus only when the remembered cell has lost it, so an
     * extra run does nothing.
     */
    final void makeFocus() {
        if (mLastFocusMenuView != null && !mLastFocusMenuView.hasFocus()) {
            mLastFocusMenuView.requestFocus();
        }
    }

    /**
     * Runs once the outgoing animation time is up, or at once without animation support.
     * isAnimating is cleared first, so even a null view unblocks keys. The panel is only set GONE
     * and stays attached, while detail layouts are detached; inDetailView and outDetailView re-add
     * a layout only when its parent is null.
     */
    final void hideMenu(View tempView) {
        isAnimating = false;
        if (tempView == null) {
            return;
        }
        if (tempView == mPanelLayout) {
            mPanelLayout.clearAnimation();
            mPanelLayout.setVisibility(View.GONE);
            SinkLog.i(TAG, "hideMenu visibility:" + mPanelLayout.getVisibility());
        } else {
            if (tempView.getParent() != null) {
                ((ViewGroup) tempView.getParent()).removeView(tempView);
            }
        }
    }

    /**
     * The timer restarts before anything else. Only SetMenuView clicks act, and a type with no
     * detail layout makes inDetailView log and return.
     */
    private View.OnClickListener mMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            delayDismissMenu();
            if (v instanceof SetMenuView) {
                MenuBean menuBean = ((SetMenuView) v).getMenuBean();
                RelativeLayout detailLayout = mMenuDetailMap.get(menuBean.menuType);
                if (detailLayout instanceof FeedbackLayout) {
                    mFeedbackLayout = (FeedbackLayout) detailLayout;
                }
                inDetailView(menuBean, detailLayout, mPanelLayout);
            }
        }
    };

    /**
     * Only focus gains are recorded, so losing focus leaves the last cell in place.
     */
    private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                mLastFocusMenuView = v;
            }
        }
    };

    /**
     * Read once; when false, alpha and scale changes are skipped, moves get zero duration and the
     * outgoing view is hidden at once.
     */
    boolean isSupportAnimation = Feature.isSupportMenuAnimation();

    /**
     * tempLayout is the detail and tempView the panel. A feedback detail keeps the current title
     * and is not moved. The panel is scaled to 0, the detail is made visible, faded to 1 and moved
     * to mPanelShowX, and the panel is then queued for hideMenu, which sets it GONE.
     */
    final void inDetailView(MenuBean menuBean, RelativeLayout tempLayout, View tempView) {
        SinkLog.i(TAG, "inDetailView " + tempLayout + " / " + tempView);
        if (tempLayout == null) {
            SinkLog.w(TAG, "inDetailView,value is invalid");
            return;
        }

        if (!isFeedbackView(tempLayout)) {
            if (mTitleView != null) {
                mTitleView.setText(menuBean.title);
            }
        }
        if (tempLayout.getParent() == null) {
            addView(tempLayout);
        }
        handleScaleView(tempView, 0f, 0f);
        tempLayout.setVisibility(View.VISIBLE);
        handleAlphaView(tempLayout, 1.0f);
        if (!isFeedbackView(tempLayout)) {
            handleTransView(tempLayout, mPanelShowX);
        }
        mLastShowView = tempLayout;
        handleCalculateAnimation(tempView);
    }

    /**
     * Reverse of inDetailView: tempLayout is the panel and tempView the outgoing detail. The
     * detail's target x is minus the panel width minus the panel x; for a panel 400 wide at x 50
     * that is -450.
     */
    private void outDetailView(String title, RelativeLayout tempLayout, View tempView) {
        SinkLog.i(TAG, "outDetailView " + tempLayout + " / " + tempView);
        if (tempLayout == null || tempView == null) {
            SinkLog.w(TAG, "outDetailView,value is invalid");
            return;
        }

        if (mTitleView != null) {
            mTitleView.setText(title);
        }

        if (tempLayout.getParent() == null) {
            SinkLog.i(TAG, "outDetailView add view");
            addView(tempLayout);
        }

        if (!isFeedbackView(tempView)) {
            handleTransView(tempView, 0 - mPanelLayout.getWidth() - mPanelLayout.getX());
        }
        // Needed because hideMenu set the panel GONE when the detail opened.
        tempLayout.setVisibility(View.VISIBLE);

        SinkLog.i(TAG, "outDetailView " + tempLayout.getChildCount());
        // Undoes the scale to 0 applied in inDetailView.
        handleScaleView(tempLayout, 1.0f, 1.0f);
        mLastShowView = tempLayout;
        // Queues the detail for removal from its parent after the move.
        handleCalculateAnimation(tempView);
    }

    /**
     * initData runs first because the background height, the separators and the cells all depend
     * on mMenuBeanList. The shadow starts at minus SHADOW_WIDTH, and show moves it to 0.
     */
    private void initView(int settingType) {
        initData(settingType);
        mShadowView = new View(mContext);
        mShadowView.setX(0 - SHADOW_WIDTH);
        RelativeLayout.LayoutParams shadowParams = new RelativeLayout.LayoutParams(SHADOW_WIDTH, Utils.SCREEN_HEIGHT);
        addView(mShadowView, shadowParams);

        int mShadowColor = Color.parseColor("#000000");
        int mBgColor = Color.parseColor("#00000000");//完全透明
        // Runs from opaque black on the left to fully transparent on the right.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT
                , new int[]{mShadowColor, mBgColor});
        Utils.setBackgroundDrawable(mShadowView, gradientDrawable);

        mTitleView = new TextView(mContext);
        mTitleView.setId(Utils.generateViewId());
        mTitleView.setText(Resource.getString("player_menu_txt"));
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(44));
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT
                , RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = Utils.getRelativeWidth(90);
        titleParams.leftMargin = Utils.getRelativeWidth(84);
        addView(mTitleView, titleParams);

        mPanelLayout = new RelativeLayout(mContext);
        mPanelLayout.setId(Utils.generateViewId());
        // The panel starts at mPanelHideX; show moves it to mPanelShowX.
        mPanelLayout.setX(mPanelHideX);
        RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(454), RelativeLayout.LayoutParams.WRAP_CONTENT);
        panelParams.topMargin = Utils.getRelativeWidth(200);
        addView(mPanelLayout, panelParams);

        View mPanelBgView = new View(mContext);
        mPanelBgView.setBackgroundColor(Color.parseColor("#1affffff"));
        // Height covers every cell plus top and bottom padding; with 4 cells it is 4 * CELL_HEIGHT
        // + 2 * PADDING.
        RelativeLayout.LayoutParams panelBgParams = new RelativeLayout.LayoutParams(CELL_WIDTH, CELL_HEIGHT * mMenuBeanList.size() + PADDING * 2);
        panelBgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mPanelLayout.addView(mPanelBgView, panelBgParams);

        // Adds n - 1 one-pixel separators, each at a cell boundary; with 3 cells they sit at
        // CELL_HEIGHT + PADDING and 2 * CELL_HEIGHT + PADDING.
        for (int i = 1; i < mMenuBeanList.size(); i++) {
            View cellView = new View(mContext);
            cellView.setBackgroundColor(Color.BLACK);
            RelativeLayout.LayoutParams cellViewParams = new RelativeLayout.LayoutParams(CELL_WIDTH, 1);
            cellViewParams.topMargin = CELL_HEIGHT * i + PADDING;
            cellViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mPanelLayout.addView(cellView, cellViewParams);
        }

        // Ids are generated in the loop before use, so each cell can be placed BELOW the cell
        // before it.
        int[] cellIds = new int[mMenuBeanList.size()];
        for (int i = 0; i < mMenuBeanList.size(); i++) {
            cellIds[i] = Utils.generateViewId();
            final MenuBean menuBean = mMenuBeanList.get(i);
            SetMenuView setMenuView = new SetMenuView(mContext);
            setMenuView.setId(cellIds[i]);
            // Left and right point to the cell itself, so D-pad left or right keeps focus where it
            // is.
            setMenuView.setNextFocusLeftId(cellIds[i]);
            setMenuView.setNextFocusRightId(cellIds[i]);
            setMenuView.setFocusable(true);
            setMenuView.setFocusableInTouchMode(true);
            setMenuView.setClickable(true);
            setMenuView.setOnFocusChangeListener(mFocusChangeListener);
            setMenuView.setMenuBean(menuBean);
            RelativeLayout.LayoutParams cellParams = new RelativeLayout.LayoutParams(CELL_WIDTH, CELL_HEIGHT);
            cellParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            if (i > 0) {
                cellParams.addRule(RelativeLayout.BELOW, cellIds[i - 1]);
            } else {
                // The first cell takes initial focus unless clicks come from a touch screen.
                if (!mIsClickInTouchScreen) {
                    //先聚焦焦点
                    setMenuView.requestFocus();
                    mLastFocusMenuView = setMenuView;
                }
                cellParams.topMargin = PADDING;
            }

            // The last cell gets the bottom padding and points down to itself, so focus cannot
            // leave the panel downward.
            if (i == mMenuBeanList.size() - 1) {
                cellParams.bottomMargin = PADDING;
                setMenuView.setNextFocusDownId(cellIds[i]);
            }
            mPanelLayout.addView(setMenuView, cellParams);

            setMenuView.setOnClickListener(mMenuClickListener);
            // Every key on a cell restarts the timer; returning false lets the key go on to normal
            // handling.
            setMenuView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    delayDismissMenu();
                    return false;
                }
            });

            // The menu type picks the detail layout. Option layouts receive the option bean for
            // their type, which is null when that entry had no tip. The feedback layout gets no
            // hidden x and no focus listener, and other types get no detail at all.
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
                    SetOptionLayout tempLayout = new SetOptionLayout(mContext);
                    tempLayout.setOnSubMenuFocusChangeListener(mSubMenuFocusChangeListener);
                    tempLayout.setOptionBean(mOptionBeanMap.get(menuBean.menuType));
                    tempLayout.setX(mPanelHideX);
                    RelativeLayout.LayoutParams tempParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    // Option layouts start 284 relative units from the top; harass and feedback
                    // layouts fill from the top.
                    tempParams.topMargin = Utils.getRelativeWidth(284);
                    tempLayout.setLayoutParams(tempParams);
                    mMenuDetailMap.put(menuBean.menuType, tempLayout);
                    break;
                case 200:
                case 201:
                    SetHarassLayout harassLayout = new SetHarassLayout(mContext);
                    harassLayout.setOnMenuFocusChangeListener(mSubMenuFocusChangeListener);
                    harassLayout.setMenuType(menuBean.menuType);
                    harassLayout.setX(mPanelHideX);
                    harassLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    mMenuDetailMap.put(menuBean.menuType, harassLayout);
                    break;
                case 202:
                    FeedbackLayout feedbackLayout = new FeedbackLayout(mContext);
                    feedbackLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    mMenuDetailMap.put(menuBean.menuType, feedbackLayout);
                    break;
                default:
                    break;

            }
        }
        // After building, the panel is the front layer.
        mLastShowView = mPanelLayout;
    }

    /**
     * Removing before sending keeps at most one dismiss pending, so the menu closes 8 seconds
     * after the last activity.
     */
    final void delayDismissMenu() {
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_DELAY_DISMISS);
            mHandler.sendEmptyMessageDelayed(WHAT_DELAY_DISMISS, DELAY_DISMISS);
        }
    }

    /**
     * Clears the earlier data first so repeated calls do not pile up entries. Only setting types 1
     * and 2 load data; any other value returns with empty lists, so initView builds a panel with
     * no cells.
     */
    private void initData(int settingType) {
        mMenuBeanList.clear();
        mOptionBeanMap.clear();
        List<Integer> menuTypes = new ArrayList<>();
        List<String> icons = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        List<String> tips = new ArrayList<>();
        Integer[] menuTypeArrays;
        String[] iconArrays;
        String[] titleArrays;
        String[] tipArrays;
        switch (settingType) {
            // The lists passed to b.b are copied into arrays after the call, and whatever they
            // hold becomes the menu.
            case 2:
                b.b(mContext, menuTypes, icons, titles, tips);
                menuTypeArrays = new Integer[menuTypes.size()];
                menuTypes.toArray(menuTypeArrays);
                iconArrays = new String[icons.size()];
                icons.toArray(iconArrays);
                titleArrays = new String[titles.size()];
                titles.toArray(titleArrays);
                tipArrays = new String[tips.size()];
                tips.toArray(tipArrays);
                break;
            case 1:
                b.a(menuTypes, icons, titles, tips);
                menuTypeArrays = new Integer[menuTypes.size()];
                menuTypes.toArray(menuTypeArrays);
                tipArrays = new String[tips.size()];
                tips.toArray(tipArrays);
                iconArrays = new String[icons.size()];
                icons.toArray(iconArrays);
                titleArrays = new String[titles.size()];
                titles.toArray(titleArrays);
                break;
            default:
                return;
        }

        // The icon count sets the loop length, and menu types and titles are read at the same
        // index. Tips may be fewer: entries past the last tip get no option bean.
        for (int i = 0; i < iconArrays.length; i++) {
            MenuBean menuBean = new MenuBean();
            menuBean.menuType = menuTypeArrays[i];

            menuBean.icon = Resource.getImagePath(iconArrays[i]);
            menuBean.title = Resource.getString(titleArrays[i]);
            mMenuBeanList.add(menuBean);

            if (i < tipArrays.length) {
                SetOptionBean optionBean = new SetOptionBean();
                optionBean.title = menuBean.title;
                optionBean.menuType = menuBean.menuType;
                optionBean.tip = tipArrays[i];
                mOptionBeanMap.put(optionBean.menuType, optionBean);
            }
        }
    }

    PlayerSetFragment.OnChangeMenuListener mChangeListener;
    int mSettingType;

    /**
     * No views are built here; they are created later in setSettingType.
     */
    public PlayerSetController(Context context, ViewGroup rootView) {
        super(context);
        this.mContext = context;
        mRootView = rootView;
        //焦点出示化
        mFocusDrawable = DrawableUtils.getBgDrawable(Utils.getRelativeWidth(6), FOCUS_COLOR);
    }

    /**
     * The panel moves in with an overshoot over 400 ms, and the shadow moves to 0 linearly over
     * 300 ms. handleCalculateAnimation(null) only clears isAnimating, 400 ms later, so non-back
     * keys are ignored while the menu enters. Then the dismiss timer is restarted and a focus
     * check is posted.
     */
    @Override
    public void show() {
        SinkLog.i(TAG, "show");
        isShown = true;
        handleTransView(mPanelLayout, mPanelShowX);
        handleTransView(mShadowView, 0.0f, getAnimateDuration(300), new LinearInterpolator());
        handleAlphaView(mTitleView, 1.0f);
        handleCalculateAnimation(null);

        if (null != mHandler) {
            mHandler.removeMessages(WHAT_DELAY_DISMISS);
            mHandler.sendEmptyMessageDelayed(WHAT_DELAY_DISMISS, DELAY_DISMISS);
            if (!mIsClickInTouchScreen) {
                mHandler.sendMessageDelayed(mHandler.obtainMessage(WHAT_CHECK_FOCUS), 300);
            }
        }
    }

    /**
     * Pending focus and dismiss messages are cancelled first. Whichever layer is in front, panel
     * or detail, is moved off the left edge, except a feedback view; the shadow goes back to minus
     * SHADOW_WIDTH, and the title fades and is set GONE.
     */
    @Override
    public void dismiss() {
        if (null != mHandler) {
            mHandler.removeMessages(WHAT_CHECK_FOCUS);
            mHandler.removeMessages(WHAT_DELAY_DISMISS);
        }
        if (null == mLastShowView) {
            SinkLog.i(TAG, "dismiss ignore");
            return;
        }
        SinkLog.i(TAG, "dismiss " + mPanelLayout.getX());
        isShown = false;
        if (!isFeedbackView(mLastShowView)) {
            handleTransView(mLastShowView, 0 - mPanelLayout.getWidth() - mPanelLayout.getX());
        }
        handleTransView(mShadowView, 0 - SHADOW_WIDTH, getAnimateDuration(300), new LinearInterpolator());
        handleAlphaView(mTitleView, 0.0f);
        mTitleView.setVisibility(View.GONE);
    }

    /**
     * mLastShowView是否是FeedbackLayout或者其子类
     */
    private boolean isFeedbackView(View mLastShowView) {
        if (null != mLastShowView && mLastShowView instanceof FeedbackLayout) {
            return true;
        }
        return false;
    }

    /**
     * Unlike alpha and scale, moves are not skipped without animation support; they get a duration
     * of 0 instead.
     */
    private int getAnimateDuration(int second) {
        if (!isSupportAnimation) {
            return 0;
        }
        return second;
    }

    private void handleAlphaView(View view, float alpha) {
        if (isSupportAnimation) {
            alphaView(view, alpha);
        }
    }

    private void handleScaleView(View view, float scaleX, float scaleY) {
        if (isSupportAnimation) {
            scaleView(view, scaleX, scaleY);
        }
    }

    /**
     * Default move uses an overshoot with tension 0.8 over 400 ms, or 0 ms without animation
     * support.
     */
    private void handleTransView(View view, float x) {
        handleTransView(view, x, new OvershootInterpolator(0.8f));
    }

    private void handleTransView(View view, float x, Interpolator interpolator) {
        handleTransView(view, x, getAnimateDuration(400), interpolator);
    }

    private void handleTransView(View view, float x, int duration, Interpolator interpolator) {
        transView(view, x, duration, interpolator);
    }

    @Override
    public boolean isShown() {
        return isShown;
    }

    /**
     * Schedules hideMenu for tempView after 400 ms, the scale duration. A newer call replaces a
     * pending one, so only the latest outgoing view is hidden.
     */
    private void calculateAnimation(View tempView) {
        SinkLog.i(TAG, "calculateAnimation");
        isAnimating = true;
        if (null != mHandler) {
            if (mHandler.hasMessages(WHAT_HIDE_MENU)) {
                mHandler.removeMessages(WHAT_HIDE_MENU);
            }
            mHandler.sendMessageDelayed(mHandler.obtainMessage(WHAT_HIDE_MENU, tempView), 400);//缩放动画时长:400ms
        }
    }

    /**
     * Without animation support the outgoing view is hidden at once and isAnimating is never set.
     */
    private void handleCalculateAnimation(final View tempView) {
        if (!isSupportAnimation) {
            hideMenu(tempView);
            return;

        }
        calculateAnimation(tempView);
    }

    @Override
    public void setClarityList(ArrayList<String> datas) {
    }

    /**
     * Each call rebuilds the menu data and the whole view tree for the given type.
     */
    @Override
    public void setSettingType(int type) {
        this.mSettingType = type;
        initView(type);
    }

    @Override
    public void setOnChangeListener(PlayerSetFragment.OnChangeMenuListener listener) {
        mChangeListener = listener;
    }

    /**
     * While shown, both down and up are consumed but only up acts, so one press is handled once.
     * Inside a detail, the panel returns and focus goes back to the last cell; on the panel, the
     * listener is asked to close the menu. Returns false while hidden.
     */
    @Override
    public boolean dispatchKeyBack(KeyEvent event) {
        if (isShown()) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (null != mLastShowView && mLastShowView != mPanelLayout) {
                    handleCalculateAnimation(mLastShowView);

                    outDetailView(Resource.getString("player_menu_txt"), mPanelLayout, mLastShowView);
                    if (mLastFocusMenuView != null) {
                        mLastFocusMenuView.requestFocus();
                    }
                } else {
                    if (null != mChangeListener) {
                        mChangeListener.onCloseMenu();
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * An open feedback layout sees the key first; if it consumes the key, the timer is not
     * restarted. A consumed back drops the feedback reference so later keys take the normal path,
     * and other keys are swallowed while the menu is shown and animating.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mFeedbackLayout != null) {
            if (mFeedbackLayout.dispatchKeyEvent(event)) {
                return true;
            }
        }
        //按键后重新延时消失时间
        delayDismissMenu();
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (dispatchKeyBack(event)) {
                    if (mFeedbackLayout != null) {
                        mFeedbackLayout = null;
                    }
                    return true;
                }
                break;
            default:
                if (isShown() && isAnimating) {
                    return true;
                }
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Cancels the pending focus and dismiss messages and drops the feedback layout reference.
     */
    @Override
    public void release() {
        SinkLog.w(TAG, "release");
        removeHandleMsg();
        if (mFeedbackLayout != null) {
            mFeedbackLayout = null;
        }
    }

    /**
     * Shared by release; it cancels the focus check and the auto-dismiss.
     */
    final void removeHandleMsg() {
        if (null != mHandler) {
            mHandler.removeMessages(WHAT_CHECK_FOCUS);
            mHandler.removeMessages(WHAT_DELAY_DISMISS);
        }
    }
}
