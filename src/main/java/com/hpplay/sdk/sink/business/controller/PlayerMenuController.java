/*
 * Builds and runs the player settings menu: a bottom-aligned panel holding a MenuListView, plus an
 * optional full-size feedback layout. setSettingType and updateMenu rebuild everything in two
 * steps: initData turns the menu types supplied by SeekCalculatorFactory, the current player's
 * episode URLs and any clarity list into mMenuBeanList, then initView rebuilds the view tree
 * around that list. While the menu is visible, every key event, list click and show call restarts
 * a delayed Runnable. When it fires, it asks mChangeListener to close the menu rather than hiding
 * the view itself. mChangeListener is stored in a field so each rebuilt list view gets it again.
 */
package com.hpplay.sdk.sink.business.controller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.view.FeedbackLayout;
import com.hpplay.sdk.sink.business.view.PlayerSetFragment;
import com.hpplay.sdk.sink.business.view.bean.MenuBean;
import com.hpplay.sdk.sink.cloud.CloudAPI;
import com.hpplay.sdk.sink.custom.SeekCalculatorFactory;
import com.hpplay.sdk.sink.protocol.DramaInfo;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.util.MenuUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkLog;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.anim.AnimationBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlayerMenuController extends AbsMenuController {
    private static final String TAG = "PlayerMenuController";
    private static final int COLOR_BACKGROUND_BOTTOM = Color.parseColor("#FF1F2226");
    private static final int COLOR_BACKGROUND_TOP = Color.parseColor("#00000000");

    private final int WHAT_HIDE_MENU = 1;
    private final int DELAY_DISMISS = 8000;
    private MenuListView mListView;
    private RelativeLayout mRoot;
    private Context mContext;
    private final int ANIM_DURATION = 300;
    private boolean isSupportAnimation;
    private int mFirstSelectPos = 0;
    private  ArrayList<String> mClarityList = null;
    private int mSettingType;
    private List<MenuBean> mMenuBeanList = new ArrayList<>();
    private FeedbackLayout mFeedbackLayout;
    /**
     * Kept so that initView can attach it to every new MenuListView, since setOnChangeListener may
     * be called before the list exists.
     */
    PlayerSetFragment.OnChangeMenuListener mChangeListener;

    public PlayerMenuController(Context context) {
        super(context);
        mContext = context;
        isSupportAnimation = Feature.isSupportMenuAnimation();
    }

    @Override
    public void setSettingType(int type) {
        mSettingType = type;
        initData();
        initView();
    }

    @Override
    public void setClarityList(ArrayList<String> clarityList) {
        mClarityList = clarityList;
    }

    @Override
    public void show() {
        showMenu();
    }

    @Override
    public void dismiss() {
        hideMenu();
    }

    @Override
    public void setOnChangeListener(PlayerSetFragment.OnChangeMenuListener listener) {
        mChangeListener = listener;
        if (mListView != null) {
            mListView.setOnChangeListener(listener);
        }
    }

    private void showMenu() {
        SinkLog.i(TAG, "showMenu");
        // Makes the view visible and slides the root up from its own height to 0.
        if (isSupportAnimation && mRoot != null) {
            setVisibility(VISIBLE);
            AnimationBuilder.newInstance().with(mRoot).transY(mRoot.getHeight(), 0.0F).setDuration(ANIM_DURATION).start();
        } else {
            setVisibility(VISIBLE);
        }
        delayDismissMenuView();
    }

    private void hideMenu() {
        // Cancelling the pending close keeps a hidden menu from later asking the listener to close
        // it again.
        removeCallbacks(mRunnable);
        setVisibility(GONE);
    }

    /**
     * The feedback layout is made once per view build and covers the whole controller. Later calls
     * only reload its web view.
     */
    public void showFeedback() {
        SinkLog.i(TAG, "MENU_PLAYER_FEEDBACK showFeedback");
        if (mFeedbackLayout == null) {
            mFeedbackLayout = new FeedbackLayout(mContext);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            this.addView(mFeedbackLayout, layoutParams);
        }
        mFeedbackLayout.showWebView(CloudAPI.sPlayerFeedbackUrl, mSettingType);
    }

    private void initData() {
        // Setting types other than 1 and 2 return early after this clear, leaving an empty menu
        // for initView to show.
        mMenuBeanList.clear();
        List<Integer> typeList = new ArrayList<>();
        List<String> iconList = new ArrayList<>();
        List<String> titleList = new ArrayList<>();
        List<String> tipsList = new ArrayList<>();
        Integer[] menuTypes;
        String[] icons;
        String[] titles;
        String[] tips;
        switch (mSettingType) {
            case 1:
                // For setting type 1, a non-empty clarity list puts the clarity entry (type 109)
                // before the entries that fillPlayerMenu appends.
                if (mClarityList != null && mClarityList.size() > 0) {
                    typeList.add(109);
                    tipsList.add("");
                    iconList.add("");
                    titleList.add("player_clarity_list ");
                }
                SeekCalculatorFactory.fillPlayerMenu(mContext, typeList, iconList, titleList, tipsList);
                menuTypes = new Integer[typeList.size()];
                typeList.toArray(menuTypes);
                tips = new String[tipsList.size()];
                tipsList.toArray(tips);
                icons = new String[iconList.size()];
                iconList.toArray(icons);
                titles = new String[titleList.size()];
                titleList.toArray(titles);
                break;
            case 2:
                SeekCalculatorFactory.fillServerPlayerMenu(mContext, typeList, iconList, titleList, tipsList);
                menuTypes = new Integer[typeList.size()];
                typeList.toArray(menuTypes);
                icons = new String[iconList.size()];
                iconList.toArray(icons);
                titles = new String[titleList.size()];
                titleList.toArray(titles);
                tips = new String[tipsList.size()];
                tipsList.toArray(tips);
                break;
            default:
                return;
        }
        // Titles decide how many entries there are, so typeList and iconList must be at least as
        // long as titleList. Tips are optional and checked by length.
        for (int i = 0; i < titles.length; i++) {
            MenuBean menuBean = new MenuBean();
            menuBean.menuType = menuTypes[i];
            menuBean.icon = Resource.getImagePath(icons[i]);
            menuBean.title = Resource.getString(titles[i]);
            if (tips.length > i) {
                menuBean.tip = tips[i];
            }
            List<String> showList = new ArrayList<>();
            // Entry type 104 is built from the current player's episode array and is chosen as the
            // initial selection. With no player info or no URLs it is dropped, and so is the
            // resolution entry that would follow it.
            if (menuBean.menuType == 104) {
                mFirstSelectPos = i;
                // Raw list of each episode's UrlBean array, kept in the same order as the names in
                // showList.
                List urlsList = new ArrayList<>();
                OutParameters outParameters = UILife.getInstance().getCurrentPlayerInfo();
                SinkLog.i(TAG, "initData playerInfo urls:" + Arrays.toString(outParameters != null ? outParameters.urls : null));
                if (outParameters == null || outParameters.urls == null || outParameters.urls.length == 0) {
                    SinkLog.i(TAG, "initData ignore playerInfo urls");
                    continue;
                }
                DramaInfo[] arr = outParameters.urls;
                for (DramaInfo dramaInfo : arr) {
                    // Null episodes are skipped here. getVideoResolution still gets the full array,
                    // where a null entry stops the counting.
                    if (dramaInfo == null) {
                        SinkLog.w(TAG, "initData ignore null dramaInfo");
                        continue;
                    }
                    showList.add(dramaInfo.getName());
                    urlsList.add(dramaInfo.urls);
                }
                menuBean.mUrlArr = urlsList;
                menuBean.mShowArr = showList;
                mMenuBeanList.add(menuBean);
                // Called after the episode entry is added, so any resolution entry (type 106)
                // comes right after it in the list.
                getVideoResolution(arr);
            } else if (menuBean.menuType == 109) {
                if (mClarityList != null && mClarityList.size() > 0) {
                    List<String> valueList = new ArrayList<>();
                    // Values are list indices as strings. For example, clarity ["720P","1080P"]
                    // gives shown ["720P","1080P"] and values ["0","1"].
                    for (int j = 0; j < mClarityList.size(); j++) {
                        showList.add(mClarityList.get(j));
                        valueList.add("" + j);
                    }
                    menuBean.mValueArr = valueList;
                    menuBean.mShowArr = showList;
                    mMenuBeanList.add(menuBean);
                }
            } else if (menuBean.menuType == 108) {
                // Skipped when Samsung rotation applies with clarity options present.
                if (Feature.isSamsungRotation() && mClarityList != null && mClarityList.size() > 0) {
                    // The entry is dropped from the list, but its index i is still used up.
                    continue;
                }
                ArrayList<String> valueList = new ArrayList<>();
                MenuUtils.getSubMenu(menuBean.menuType, showList, valueList);
                menuBean.mValueArr = valueList;
                menuBean.mShowArr = showList;
                mMenuBeanList.add(menuBean);
            } else {
                // Type 105 becomes the initial selection only if no earlier entry set a nonzero
                // position.
                if (mFirstSelectPos == 0 && menuBean.menuType == 105) {
                    mFirstSelectPos = i;
                }
                ArrayList<String> valueList = new ArrayList<>();
                List<String> idsList = showList;
                MenuUtils.getSubMenu(menuBean.menuType, idsList, valueList);
                menuBean.mValueArr = valueList;
                menuBean.mShowArr = showList;
                mMenuBeanList.add(menuBean);
            }
        }
    }


    /**
     * Adds a resolution choice entry (type 106) only when at least two of the std, high and super
     * categories are present in every episode.
     */
    private void getVideoResolution(DramaInfo[] arr) {
        int stdCount = 0;
        int superCount = 0;
        int highCount = 0;
        loop:
        for (DramaInfo dramaInfo : arr) {
            DramaInfo.UrlBean[] urlBeans = dramaInfo != null ? dramaInfo.urls : null;
            if (urlBeans != null) {
                for (DramaInfo.UrlBean urlBean : urlBeans) {
                    if ("std".equals(urlBean.category)) {
                        stdCount++;
                    } else if ("high".equals(urlBean.category)) {
                        highCount++;
                    } else if ("super".equals(urlBean.category)) {
                        superCount++;
                    }
                }
            } else {
                // A null episode or null URL array ends the counting, so the counts usually fall
                // short of arr.length and no category qualifies.
                break loop;
            }
        }
        // A resolution is offered only when every episode provides it
        List<String> showList = new ArrayList<>();
        List<String> valueList = new ArrayList<>();
        int countLen = arr.length;
        // Example: three episodes, each with std and high, and only one with super, give std=3,
        // high=3, super=1. SD and HD are offered, and 2 options are enough to add the entry.
        if (stdCount == countLen) {
            showList.add(Resource.getString("mirror_fenbianlv_sd"));
            valueList.add("std");
            SinkLog.i(TAG, "getVideoResolution 标清");
        }
        if (highCount == countLen) {
            showList.add(Resource.getString("mirror_fenbianlv_hd"));
            valueList.add("high");
            SinkLog.i(TAG, "getVideoResolution 高清");
        }
        if (superCount == countLen) {
            showList.add(Resource.getString("mirror_fenbianlv_fhd"));
            valueList.add("super");
            SinkLog.i(TAG, "getVideoResolution 超清");
        }
        // A single qualifying category gives nothing to choose, so no entry is added.
        if (showList.size() > 1) {
            MenuBean menuBean = new MenuBean();
            menuBean.menuType = 106;
            menuBean.title = Resource.getString("KEY_video_player_resolution");
            menuBean.mShowArr = showList;
            menuBean.mValueArr = valueList;
            mMenuBeanList.add(menuBean);
        }
    }


    private void initView() {
        // All children are removed, including any feedback layout. mFeedbackLayout is cleared so
        // showFeedback makes and adds it again.
        this.removeAllViews();
        mFeedbackLayout = null;
        mRoot = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The gradient runs from opaque dark at the bottom to fully transparent at the top, behind
        // the list.
        int[] gradient = {COLOR_BACKGROUND_BOTTOM, COLOR_BACKGROUND_TOP};
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, gradient);
        Utils.setBackgroundDrawable(mRoot, gradientDrawable);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.addView(mRoot, layoutParams);

        // Clicks in the list restart the auto-close timer, just as key events do.
        MenuListView menuListView = new MenuListView(mContext, new OnClickListener() {
            @Override
            public void onClick() {
                delayDismissMenuView();
            }
        });
        menuListView.setMenuBeanList(mMenuBeanList);
        SinkLog.i(TAG, "mFirstSelectPos:" + mFirstSelectPos);
        // mFirstSelectPos is an index into the source arrays from initData, not into
        // mMenuBeanList, which can skip entries.
        menuListView.setSelection(mFirstSelectPos);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRelativeWidth(350));
        params.bottomMargin = Utils.getRelativeWidth(40);
        mRoot.addView(menuListView, params);
        mListView = menuListView;
        mListView.setOnChangeListener(mChangeListener);
    }


    /**
     * Rebuilds from the current player info and clarity list, discarding any feedback layout that
     * is showing.
     */
    public void updateMenu() {
        initData();
        initView();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        SinkLog.i(TAG, "dispatchKeyEvent");
        // Every key restarts the close timer before the normal dispatch, so a user who is
        // navigating keeps the menu open.
        delayDismissMenuView();
        return super.dispatchKeyEvent(event);
    }

    public interface OnClickListener {
        void onClick();
    }

    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mChangeListener != null) {
                mChangeListener.onCloseMenu();
            }
        }
    };

    /**
     * Removing before posting means only one close is pending at a time, and each call pushes it a
     * full 8000 ms forward.
     */
    final void delayDismissMenuView() {
        SinkLog.i(TAG, "delayDismissMenuView");
        removeCallbacks(mRunnable);
        postDelayed(mRunnable, DELAY_DISMISS);
    }


    @Override
    public boolean dispatchKeyBack(KeyEvent event) {
        // Returning false leaves back-key handling to the caller.
        return false;
    }

    @Override
    public void release() {
        // Stops any pending close request. Clearing the reference makes the next showFeedback
        // create a fresh layout.
        removeCallbacks(mRunnable);
        mFeedbackLayout = null;
    }
}
