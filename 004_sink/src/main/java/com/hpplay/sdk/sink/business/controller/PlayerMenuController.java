/*
 * Builds and shows the bottom player menu and its feedback panel. setMenuType or refresh rebuilds
 * menuItems from CustomFactory data for the menu type, then rebuilds the view tree around a
 * MenuListView. show() slides the menu container up when property animation is on and starts an
 * eight-second hide timer; every key dispatched through the view restarts it, and dismiss() or
 * release() cancels it. The click listener is kept in a field so each rebuilt list view gets it
 * again.
 */
package com.hpplay.sdk.sink.business.controller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.BusinessManager;
import com.hpplay.sdk.sink.business.view.FeedbackLayout;
import com.hpplay.sdk.sink.business.view.MenuClickListener;
import com.hpplay.sdk.sink.business.view.menu.MenuItem;
import com.hpplay.sdk.sink.cloud.CloudConfig;
import com.hpplay.sdk.sink.config.Feature;
import com.hpplay.sdk.sink.protocol.DramaInfo;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.util.MenuTextUtil;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.anim.ViewAnimator;
import com.hpplay.sdk.sink.custom.CustomFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlayerMenuController extends AbsMenuController {
    private final static String TAG = "PlayerMenuController";

    private final static int MENU_BACKGROUND_COLOR = Color.parseColor("#a9000000");
    private final static int GRADIENT_START_COLOR = Color.parseColor("#00000000");
    private final static int GRADIENT_END_COLOR = Color.parseColor("#FF1F2226");

    private final int MSG_HIDE_MENU = 1;
    private final int HIDE_DELAY = 8000;
    /**
     * Scaled menu height, used both as the container height and as the starting Y offset of the
     * slide-in animation.
     */
    private final int menuHeight = SinkUtils.getScaledSize(600);
    private final int ANIMATION_DURATION = 300;

    private Context context;//上下文
    private int firstSelectPos = 0;
    private int menuType;
    private boolean useAnimation;//是否使用属性动画

    private MenuListView menuListView;
    private FeedbackLayout feedbackLayout;
    private List<MenuItem> menuItems = new ArrayList<>();
    /**
     * Runs on the main looper; the MSG_HIDE_MENU message sent by doShow and dispatchKeyEvent is
     * handled by MenuTimeoutCallback.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new MenuTimeoutCallback(this));//控制定时器

    public PlayerMenuController(@NonNull Context context) {
        super(context);
        this.context = context;
        useAnimation = Feature.isPropertyAnimationEnabled();
    }

    @Override
    public void setMenuType(int flag) {
        menuType = flag;
        initData();
        initView();
    }

    @Override
    public void show() {
        doShow();
    }

    @Override
    public void dismiss() {
        doDismiss();
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        return false;
    }

    MenuClickListener menuListener;

    @Override
    public void setMenuClickListener(MenuClickListener l) {
        // Stored so initView can pass it to any list view built later; a list view that already
        // exists gets it at once.
        this.menuListener = l;
        if (menuListView != null) {
            menuListView.setMenuClickListener(l);
        }
    }

    private void doShow() {
        // Without animation, or before initView has built the container, the menu simply becomes
        // visible.
        if (useAnimation && menuContainer != null) {
            setVisibility(VISIBLE);
            ViewAnimator.getInstance().with(menuContainer).translationY(menuHeight, 0.0F).duration(ANIMATION_DURATION).start();
        } else {
            setVisibility(VISIBLE);
        }
        if (handler != null) {
            // Removing any pending message first means only one hide timer is running, restarted
            // at 8000 ms.
            handler.removeMessages(MSG_HIDE_MENU);
            handler.sendEmptyMessageDelayed(MSG_HIDE_MENU, HIDE_DELAY);
        }
    }

    private void doDismiss() {
        if (handler != null) {
            handler.removeMessages(MSG_HIDE_MENU);
        }
        setVisibility(GONE);
    }

    private RelativeLayout menuContainer;

    /**
     * The feedback layout is created lazily and then reused; release() and a view rebuild drop the
     * reference so the next call creates a new one.
     */
    public void showFeedback() {

        SinkLog.i(TAG, "MENU_PLAYER_FEEDBACK showFeedback");
        if (feedbackLayout == null) {
            feedbackLayout = new FeedbackLayout(context);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            addView(feedbackLayout, p);
        }
        feedbackLayout.showFeedback(CloudConfig.feedbackConfig, menuType);

    }

    /**
     * Clears menuItems, fills parallel lists from CustomFactory and turns them into MenuItem
     * entries. Any menu type other than 1 or 2 returns right after the clear, leaving the menu
     * empty.
     */
    private void initData() {
        menuItems.clear();
        Integer[] iconResArray;
        String[] titles;
        String[] extras;
        String[] titleKeys;
        String[] descKeys;

        List<Integer> iconResArrayList = new ArrayList<>();
        List<String> titleList = new ArrayList<>();
        List<String> descList = new ArrayList<>();
        List<String> extraList = new ArrayList<>();
        switch (menuType) {
            case 1:
                CustomFactory.getPlayerMenu(context, iconResArrayList, titleList, descList, extraList);
                iconResArray = new Integer[iconResArrayList.size()];
                iconResArrayList.toArray(iconResArray);
                extras = new String[extraList.size()];
                extraList.toArray(extras);
                titleKeys = new String[titleList.size()];
                titleList.toArray(titleKeys);
                descKeys = new String[descList.size()];
                descList.toArray(descKeys);
                break;
            case 2:
                CustomFactory.getSlideBarMenu(context, iconResArrayList, titleList, descList, extraList);
                iconResArray = new Integer[iconResArrayList.size()];
                iconResArrayList.toArray(iconResArray);
                titleKeys = new String[titleList.size()];
                titleList.toArray(titleKeys);
                descKeys = new String[descList.size()];
                descList.toArray(descKeys);
                extras = new String[extraList.size()];
                extraList.toArray(extras);
                break;
            default:
                return;
        }
        // The loop runs over the description keys, so the icon id and title key arrays are read at
        // the same index; extras are optional and read only when long enough. titleKeys supply the
        // drawable name for the icon and descKeys the string key for the title.
        for (int i = 0; i < descKeys.length; i++) {
            MenuItem item = new MenuItem();
            item.id = iconResArray[i];
            item.icon = Resource.getDrawable(titleKeys[i]);
            item.title = Resource.getString(descKeys[i]);
            if (extras != null && extras.length > i) {
                item.extra = extras[i];
            }
            List<String> itemTitiles = new ArrayList<>();
            // Item 104 becomes the episode list built from the current player info and is marked
            // as the first selection; it is added only when there is at least one episode URL
            // entry, and null entries are skipped.
            if (item.id == 104) {
                firstSelectPos = i;
                List list = new ArrayList<>();
                OutParameters outParameters = BusinessManager.getInstance().getPlayerInfo();
                SinkLog.i(TAG, "initData playerInfo urls:"
                        + (outParameters == null ? null : Arrays.toString(outParameters.urls)));
                if (outParameters != null && outParameters.urls != null && outParameters.urls.length != 0) {
                    DramaInfo[] dramaInfo = outParameters.urls;
                    for (DramaInfo info : dramaInfo) {
                        if (info == null) {
                            SinkLog.w(TAG, "initData ignore null dramaInfo");
                            continue;
                        }
                        itemTitiles.add(info.getName());
                        list.add(info.urls);
                    }
                    item.dramaUrls = list;
                    item.options = itemTitiles;
                    menuItems.add(item);
                    // A resolution item may follow the episode list, built from the same episode
                    // array.
                    addResolutionOptions(dramaInfo);
                } else {
                    SinkLog.i(TAG, "initData ignore playerInfo urls");
                }
            } else {
                // Item 105 becomes the first selection only while firstSelectPos is still 0, so a
                // 104 item found at a nonzero index keeps priority.
                if (firstSelectPos == 0 && item.id == 105) {
                    firstSelectPos = i;
                }
                List<String> subItems = new ArrayList<>();
                // Other items get their option labels and values from MenuTextUtil by item id.
                MenuTextUtil.fillOptions(item.id, itemTitiles, subItems);
                item.optionValues = subItems;
                item.options = itemTitiles;
                menuItems.add(item);
            }
        }
    }

    /**
     * Offers a resolution item only for categories that every episode has. With 3 episodes that
     * each list "std" and "high" but only one listing "super", the counts are 3, 3 and 1, so two
     * options are found and item 106 is added with "std" and "high". A single shared category adds
     * no item.
     */
    private void addResolutionOptions(DramaInfo[] dramaInfo) {
        int sdCount = 0;
        int hdCount = 0;
        int fhdCount = 0;
        for (DramaInfo info : dramaInfo) {
            if (info == null) {
                // A null episode or one without URLs stops counting, which leaves counts below the
                // episode total and so removes those categories.
                break;
            }
            DramaInfo.UrlBean[] urlBeans = info.urls;
            if (urlBeans == null) {// 如果所有剧集中有一个没有url属性，那么忽略分辨率选择
                break;
            }
            for (DramaInfo.UrlBean urlBean : urlBeans) {
                String category = urlBean.category;
                if ("std".equals(category)) {// 标清
                    sdCount++;
                } else if ("high".equals(category)) {// 高清
                    hdCount++;
                } else if ("super".equals(category)) {// 超清
                    fhdCount++;
                }
            }
        }
        // The total includes null entries, so a null episode also keeps every category from
        // matching.
        int count = dramaInfo.length;
        List<String> resolutionTitles = new ArrayList<>();
        List<String> resolutionCategories = new ArrayList<>();
        if (sdCount == count) {// 表示所有剧集都有标清分辨率选项
            resolutionTitles.add(Resource.getString("mirror_fenbianlv_sd"));
            resolutionCategories.add("std");
            SinkLog.i(TAG, "getVideoResolution 标清");
        }
        if (hdCount == count) {// 表示所有剧集都有高清分辨率选项
            resolutionTitles.add(Resource.getString("mirror_fenbianlv_hd"));
            resolutionCategories.add("high");
            SinkLog.i(TAG, "getVideoResolution 高清");
        }
        if (fhdCount == count) {// 表示所有剧集都有超清分辨率选项
            resolutionTitles.add(Resource.getString("mirror_fenbianlv_fhd"));
            resolutionCategories.add("super");
            SinkLog.i(TAG, "getVideoResolution 超清");
        }
        if (resolutionTitles.size() > 1) {
            MenuItem item = new MenuItem();
            item.id = 106;
            item.title = Resource.getString("KEY_video_player_resolution");
            item.options = resolutionTitles;
            item.optionValues = resolutionCategories;
            menuItems.add(item);
        }
    }

    /**
     * Rebuilds the whole view tree: old children are removed and the feedback layout reference is
     * dropped, so showFeedback creates a new one.
     */
    private void initView() {
        removeAllViews();
        feedbackLayout = null;
        menuContainer = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, menuHeight);
        // setBackground needs API 16; older devices get the solid menu background color instead of
        // the gradient.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
            int[] colors = new int[]{GRADIENT_START_COLOR, GRADIENT_END_COLOR};
            gradientDrawable.setColors(colors);
            gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            menuContainer.setBackground(gradientDrawable);
        } else {
            menuContainer.setBackgroundColor(MENU_BACKGROUND_COLOR);
        }
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(menuContainer, p);
        // The list is scaled to 350 high and placed 40 above the bottom of the 600-high container.
        MenuListView l = new MenuListView(context);
        l.setData(menuItems);
        SinkLog.i(TAG, "mFirstSelectPos:" + firstSelectPos);
        l.setFirstSelectPos(firstSelectPos);
        RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                SinkUtils.getScaledSize(350));
        p2.bottomMargin = SinkUtils.getScaledSize(40);
        p2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        menuContainer.addView(l, p2);
        menuListView = l;
        // The stored listener is reapplied because this list view replaces any earlier one.
        menuListView.setMenuClickListener(menuListener);
    }

    /**
     * Rebuilds both data and view, for example after the player info changes.
     */
    public void refresh() {
        initData();
        initView();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (handler != null) {
            handler.removeMessages(MSG_HIDE_MENU);
            handler.sendEmptyMessageDelayed(MSG_HIDE_MENU, HIDE_DELAY);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void release() {
        if (handler != null) {
            handler.removeMessages(MSG_HIDE_MENU);
        }
        feedbackLayout = null;
    }

}
