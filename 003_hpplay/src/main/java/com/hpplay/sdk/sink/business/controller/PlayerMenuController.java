/*
 * Builds and shows a bottom-anchored player menu overlay. setMenuState or refreshMenu rebuilds the
 * item list for the current menu type from CustomHelper, then replaces the child views with a
 * gradient container holding a MenuListView. show makes the overlay visible, sliding it up when
 * the feature allows, and arms an 8-second auto-hide. Every key dispatched through the view
 * re-arms that timer. The listener given to setMenuEntity is kept and reattached to each rebuilt
 * list, and setMenuState should run before show so the container exists for the animation.
 */
package com.hpplay.sdk.sink.business.controller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.business.view.FeedbackLayout;
import com.hpplay.sdk.sink.business.view.PlayerMenuListener;
import com.hpplay.sdk.sink.business.view.menu.MenuItem;
import com.hpplay.sdk.sink.cloud.CloudApiConfig;
import com.hpplay.sdk.sink.custom.CustomHelper;
import com.hpplay.sdk.sink.protocol.DramaInfo;
import com.hpplay.sdk.sink.protocol.DramaInfo.UrlBean;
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
    /**
     * Delays are in milliseconds: the menu hides 8000 ms after the last key, and the slide-up
     * lasts 300 ms.
     */
    private final int defaultType = 1, menuDismissDelay = 8000, animDuration = 300;
    /**
     * The gradient runs from opaque dark at the bottom (alpha FF) to fully transparent at the top.
     */
    private final static int START_COLOR = Color.parseColor("#FF1F2226");
    private final static int END_COLOR = Color.parseColor("#00000000");
    private MenuListView menuList;
    private RelativeLayout menuContainer;
    /**
     * Index selected when the list is built. buildMenuItems does not reset it, so a value from an
     * earlier build stays unless a new item overwrites it.
     */
    private int firstSelectPos = 0;
    private FeedbackLayout feedbackView;
    private List<MenuItem> menuItems = new ArrayList<>();
    PlayerMenuListener subMenuCallback;
    private Context context;
    private int menuType;
    private boolean animationSupported;

    public PlayerMenuController(@NonNull Context context) {
        super(context);
        this.context = context;
        animationSupported = Feature.isSupportMenuAnimation();
    }

    @Override
    public void setMenuState(int state) {
        menuType = state;
        buildMenuItems();
        buildMenuView();
    }

    @Override
    public void show() {
        showMenu();
    }

    @Override
    public void dismiss() {
        hideMenu();
    }

    /**
     * Always false; keys reach the menu through dispatchKeyEvent instead.
     */
    @Override
    public boolean handleKey(KeyEvent event) {
        return false;
    }

    /**
     * Stored so that buildMenuView can reattach it to every newly built list.
     */
    @Override
    public void setMenuEntity(PlayerMenuListener menuListener) {
        this.subMenuCallback = menuListener;
        if (menuList != null) {
            menuList.setListener(subMenuCallback);
        }
    }

    /**
     * 显示盒子的各功能Layout
     */
    private void showMenu() {
        SinkLog.i(TAG, "showMenu");
        // Translating from the container's height to 0 slides it up from below. For a 400-pixel
        // container it starts 400 pixels lower; if layout has not happened yet, the height is 0
        // and nothing moves.
        if (animationSupported && menuContainer != null) {
            setVisibility(View.VISIBLE);
            AnimationBuilder.getInstance().setTarget(menuContainer).translationY(menuContainer.getHeight(), 0).setDuration(animDuration).start();
        } else {
            setVisibility(View.VISIBLE);
        }
        delayDismissMenu();
    }

    private void hideMenu() {
        // Cancelling first stops a pending auto-hide from firing after the menu is already gone.
        removeCallbacks(dismissRunnable);
        setVisibility(View.GONE);
    }

    /**
     * The feedback view is created once and re-added whenever it has no parent, for example after
     * buildMenuView removed all children. hideAll drops the reference, so the next call builds a
     * new one.
     */
    public void showFeedback() {
        SinkLog.i(TAG, "MENU_PLAYER_FEEDBACK showFeedback");
        if (feedbackView == null) {
            feedbackView = new FeedbackLayout(context);
        }
        if (feedbackView.getParent() == null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(feedbackView,layoutParams);
        }
        feedbackView.showWebView(CloudApiConfig.faqUrl, menuType);
    }

    /**
     * CustomHelper fills four parallel lists that are read by the same index. The loop length
     * comes from textKeys, so typeKeys and imageKeys must be at least as long; descriptionKeys is
     * bounds-checked. An unknown menuType returns with the list left empty.
     */
    private void buildMenuItems() {
        menuItems.clear();
        String[] titleKeys = {}, imageKeys = {}, textKeys = {}, descriptionKeys = {};
        Integer[] typeKeys = {};
        switch (menuType) {
            case 1: {
                List<Integer> typeKey = new ArrayList<>();
                List<String> imageKey = new ArrayList<>();
                List<String> textKey = new ArrayList<>();
                List<String> descriptionKey = new ArrayList<>();
                CustomHelper.addPlayerMenuItemsWithContext(context, typeKey, imageKey, textKey, descriptionKey);
                typeKeys = new Integer[typeKey.size()];
                typeKey.toArray(typeKeys);
                descriptionKeys = new String[descriptionKey.size()];
                descriptionKey.toArray(descriptionKeys);
                imageKeys = new String[imageKey.size()];
                imageKey.toArray(imageKeys);
                textKeys = new String[textKey.size()];
                textKey.toArray(textKeys);
                break;
            }
            case 2:
                List<Integer> typeKey = new ArrayList<>();
                List<String> imageKey = new ArrayList<>();
                List<String> textKey = new ArrayList<>();
                List<String> descriptionKey = new ArrayList<>();
                CustomHelper.addMirrorMenuItems(context, typeKey, imageKey, textKey, descriptionKey);
                typeKeys = new Integer[typeKey.size()];
                typeKey.toArray(typeKeys);
                imageKeys = new String[imageKey.size()];
                imageKey.toArray(imageKeys);
                textKeys = new String[textKey.size()];
                textKey.toArray(textKeys);
                descriptionKeys = new String[descriptionKey.size()];
                descriptionKey.toArray(descriptionKeys);
                break;
            default:
                return;
        }
        int size = textKeys.length;
        for (int i = 0; i < size; i++) {
            MenuItem menuItem = new MenuItem();
            menuItem.type = typeKeys[i];
            menuItem.imagePath = Resource.getImagePath(imageKeys[i]);
            menuItem.title = Resource.getString(textKeys[i]);
            if (descriptionKeys != null && descriptionKeys.length > i) {
                menuItem.description = descriptionKeys[i];
            }
            ArrayList<String> subTitles = new ArrayList<>();
            // firstSelectPos is set before the url check, so it points here even when the item is
            // skipped for lack of urls. Null entries are skipped, and each remaining entry
            // contributes its name as a subtitle and its url list as a source. A resolution item
            // is then appended right after this one.
            if (menuItem.type == 104) {
                firstSelectPos = i;
                List sourceList = new ArrayList<>();
                OutParameters playerInfo = UISession.getInstance().getPlayParameters();
                SinkLog.i(TAG, "initData playerInfo urls:" + (playerInfo == null ? null : Arrays.toString(playerInfo.urls)));
                if (playerInfo == null || playerInfo.urls == null || playerInfo.urls.length == 0) {
                    SinkLog.i(TAG, "initData ignore playerInfo urls");
                    continue;
                }
                for (DramaInfo dramaInfoBean : playerInfo.urls) {
                    if (dramaInfoBean == null) {
                        SinkLog.w(TAG, "initData ignore null dramaInfo");
                        continue;
                    }
                    subTitles.add(dramaInfoBean.getName());
                    sourceList.add(dramaInfoBean.urls);
                }
                menuItem.sources = sourceList;// 选集每个选项的网址集合
                menuItem.subTitles = subTitles;
                menuItems.add(menuItem);
                addResolutionItem(playerInfo.urls);
            } else {
                // Only the first type-105 item counts, and only while firstSelectPos is still 0:
                // for items [a, 105, 105] it becomes 1.
                if (firstSelectPos == 0 && menuItem.type == 105) {
                    firstSelectPos = i;
                }
                ArrayList<String> subOptions = new ArrayList<>();
                // MenuUtils fills the visible subtitles and the matching option values for this
                // item type.
                MenuUtils.fillMenuOptions(menuItem.type, subTitles, subOptions);
                menuItem.options = subOptions;
                menuItem.subTitles = subTitles;
                menuItems.add(menuItem);
            }
        }
    }

    /**
     * A category is offered only if its count equals the number of entries. For 3 episodes each
     * listing std and high, std = 3 and high = 3 while super = 0, so two options are offered and
     * the item is added. The loop stops at the first null entry or null url list, which leaves
     * every count below size and offers nothing. The item is added only when more than one
     * category qualifies.
     */
    private void addResolutionItem(DramaInfo[] urls) {
        int resolutionStdCount = 0;
        int resolutionHighCount = 0;
        int resolutionSuperCount = 0;
        for (DramaInfo urlsBean : urls) {
            if (urlsBean == null || urlsBean.urls == null) {
                break;
            }
            for (UrlBean url : urlsBean.urls) {
                // 只有每一集都有的清晰度才会列出
                if ("std".equals(url.category)) {
                    resolutionStdCount++;
                } else if ("high".equals(url.category)) {
                    resolutionHighCount++;
                } else if ("super".equals(url.category)) {
                    resolutionSuperCount++;
                }
            }
        }

        ArrayList<String> subTitles = new ArrayList<>();
        ArrayList<String> subOptions = new ArrayList<>();
        int size = urls.length;
        if (resolutionStdCount == size) {
            subTitles.add(Resource.getString("mirror_fenbianlv_sd"));
            subOptions.add("std");
            SinkLog.i(TAG, "getVideoResolution 标清");
        }
        if (resolutionHighCount == size) {
            subTitles.add(Resource.getString("mirror_fenbianlv_hd"));
            subOptions.add("high");
            SinkLog.i(TAG, "getVideoResolution 高清");
        }
        if (resolutionSuperCount == size) {
            subTitles.add(Resource.getString("mirror_fenbianlv_fhd"));
            subOptions.add("super");
            SinkLog.i(TAG, "getVideoResolution 超清");
        }
        if (subTitles.size() > 1) {
            // 存在多个清晰度
            MenuItem menuItem = new MenuItem();
            menuItem.type = 106;
            menuItem.title = Resource.getString("KEY_video_player_resolution");
            menuItem.subTitles = subTitles;
            menuItem.options = subOptions;
            menuItems.add(menuItem);
        }
    }

    private void buildMenuView() {
        // Removing every child also detaches the feedback view, which showFeedback re-adds when
        // needed.
        removeAllViews();

        //营造阴影背景
        menuContainer = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int[] colors = {START_COLOR, END_COLOR};
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        Utils.setBackgroundDrawable(menuContainer, gradientDrawable);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(menuContainer, params);

        // The list height and bottom margin are relative sizes: Utils.getRelativeWidth(350) tall
        // and Utils.getRelativeWidth(40) from the bottom.
        MenuListView menuView = new MenuListView(context, new PlayerMenuClickListener(this));
        menuView.setItems(menuItems);
        SinkLog.i(TAG, "mFirstSelectPos:" + firstSelectPos);
        menuView.selectItem(firstSelectPos);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRelativeWidth(350));
        layoutParams.bottomMargin = Utils.getRelativeWidth(40);
        menuContainer.addView(menuView, layoutParams);
        menuList = menuView;
        menuList.setListener(subMenuCallback);
    }

    public void refreshMenu() {
        buildMenuItems();
        buildMenuView();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        SinkLog.i(TAG, "dispatchKeyEvent");
        // Every key, handled or not, pushes the auto-hide back by the full delay.
        delayDismissMenu();
        return super.dispatchKeyEvent(event);
    }

    /**
     * 菜单显示后，若没操作，自动隐藏
     */
    Runnable dismissRunnable = new CloseMenuRunnable(this);

    final void delayDismissMenu() {
        SinkLog.i(TAG, "delayDismissMenuView");
        // Removing before posting keeps at most one auto-hide pending.
        removeCallbacks(dismissRunnable);
        postDelayed(dismissRunnable, menuDismissDelay);
    }

    @Override
    public void hideAll() {
        removeCallbacks(dismissRunnable);
        feedbackView = null;
    }
}
