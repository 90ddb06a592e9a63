/*
 * Builds, entirely in code, a full-screen manager for devices that have asked to cast to this
 * receiver. It shows an optional row of three connection-mode items, then a strip of up to three
 * device cards (allowed, not yet allowed, rejected) with arrow buttons between them. init reads
 * the cached users for one source type from PreemptSaver, sorts them into three lists by state and
 * builds every view, wiring cells, title rows and arrows to listener classes that call back into
 * this view. Other methods find views again by tag strings ("bgfocus"+group, "title"+group) and by
 * child position, so the build order is a contract. Moving or removing a device goes through
 * animateRemove and animateToGroup, which share the snapshot overlay in animatingView and the
 * removing and moving flags.
 */
package com.hpplay.sdk.sink.business.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hpplay.sdk.sink.preempt.PreemptSaver;
import com.hpplay.sdk.sink.preempt.bean.CachedUser;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * A RelativeLayout holding a heading and an outer ScrollView; every child is created in init
 * rather than inflated from XML.
 */
public class PreemptDeviceManagerView extends RelativeLayout {
    private final String logTag = "PT_PreemptDeviceManagerView";
    public static final int LOCAL_TYPE = 0;
    /**
     * CLOUD_TYPE is passed to addTipCard as group id 1, the allowed-devices group.
     */
    public static final int CLOUD_TYPE = 1;

    /**
     * Source type last passed to init.
     */
    private int sourceType;
    /**
     * Outer vertical scroller for the mode block and device panel; each device card has its own
     * inner ScrollView, separate from this one.
     */
    ScrollView scrollView;
    /**
     * The horizontal row holding the three mode items, assigned in createModeSwitchLayout;
     * highlightMode searches it for their icons. The local variable of the same name in init is
     * the outer wrapper with the heading, not this row.
     */
    private LinearLayout modeContainer;
    /**
     * Bitmap snapshot overlay of a cell being moved: created by snapshotView, moved by
     * animateToGroup, and detached at the start of the next animateRemove.
     */
    View animatingView;
    TextView switchListText;
    /**
     * Vertical lists inside each card's scroller, set by addDeviceSection; child 0 of each is the
     * group's title row and device cells follow it.
     */
    LinearLayout allowListLayout;
    LinearLayout noAllowListLayout;
    LinearLayout rejectListLayout;
    /**
     * Read by toggleSwitch, which expects children 0 and 1 to be views that can take focus and
     * child 2 to be a TextView.
     */
    View switchContainer;
    /**
     * Only created when isLargeScreen is true; every use of it in this class checks for null
     * first.
     */
    ImageView leftArrowView;
    ImageView rightArrowView;
    private TextView listTitleView;

    Context context;
    /**
     * Group id (1, 2 or 3) that is currently highlighted; it defaults to 1, the allowed group, and
     * picks which title row onAttachedToWindow looks up.
     */
    private int currentMode = 1;
    /**
     * Read through getSelectedIndex, getLastIndex and isChanged; the package-private fields here
     * can also be changed by the listener classes in this package.
     */
    int selectedIndex;
    private int lastIndex;
    boolean changed;
    /**
     * Holds 0 or 1; toggleSwitch flips between them and ignores any other value.
     */
    int switchState;
    boolean touchDisabled;
    View selectedView;
    private List<CachedUser> allowDevices;
    private List<CachedUser> noAllowDevices;
    private List<CachedUser> rejectDevices;

    /**
     * Width of every card, device cell and focus highlight; it starts at 500 relative units, and
     * init may shrink it to fit the screen before any card is built.
     */
    private int cellWidth;
    /**
     * Height of title rows and device cells, and also the vertical offset animateToGroup adds so
     * that a moved cell lands below a group's title row.
     */
    int cellHeight;
    /**
     * Set true when a removal or move animation starts; none of this class's methods sets them
     * back to false after the constructor.
     */
    boolean removing;
    boolean moving;
    /**
     * Base duration in ms: the fade in animateRemove adds 20 to it, giving 420 ms, and
     * animateToGroup uses it unchanged.
     */
    int animDuration;

    /**
     * View ids for the mode wrapper and the three items; the item ids are also set as Integer tags
     * on each item's check icon, which is what highlightMode searches for.
     */
    private static final int MODE_LAYOUT_ID = 65537;
    private static final int FREE_MODE_ID = 65538;
    private static final int AUTH_MODE_ID = 65539;
    private static final int SAVE_MODE_ID = 65540;

    private final int bgColor;
    private final int dividerLightColor = Color.parseColor("#4cffffff");
    private final int itemBgColor = Color.parseColor("#10ffffff");
    private final int borderColor = Color.parseColor("#3d3d3d");
    private final int cardBgColor = Color.parseColor("#4c000000");
    private final int cardStrokeColor = Color.parseColor("#4cffffff");
    private final int dividerColor = Color.parseColor("#33ffffff");
    private final int focusFillColor = Color.parseColor("#3370FF");
    private final int focusColor = Color.parseColor("#3370FF");
    private final int textColorWhite = Color.parseColor("#FFFFFF");
    private final int subtitleColor = Color.parseColor("#70FFFFFF");


    /**
     * One shared listener instance, set on every group title row and every device cell.
     */
    android.view.View.OnFocusChangeListener focusChangeListener;

    /**
     * Every other constructor chains here. It only fills defaults and creates no child views;
     * those come from init.
     */
    public PreemptDeviceManagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bgColor = Color.parseColor("#23242B");
        allowDevices = new ArrayList<>();
        noAllowDevices = new ArrayList<>();
        rejectDevices = new ArrayList<>();
        // Sizes are scaled from reference units by Utils.getRelativeWidth.
        cellWidth = Utils.getRelativeWidth(500);
        cellHeight = Utils.getRelativeWidth(74);
        selectedIndex = 0;
        lastIndex = 0;
        changed = false;
        switchState = 0;
        touchDisabled = false;
        selectedView = null;
        removing = false;
        moving = false;
        animDuration = 400;
        focusChangeListener = new PreemptFocusChangeListener(this);
    }

    public PreemptDeviceManagerView(Context context) {
        this(context, null);
    }

    public PreemptDeviceManagerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void init(int type) {
        this.sourceType = type;
        SinkLog.i(logTag, "init " + type);
        removeAllViews();
        context = getContext();
        // Users are sorted by state: 1 to allowed, 2 to rejected, 3 to not yet allowed; null
        // entries and any other state are dropped.
        List<CachedUser> deviceList = PreemptSaver.getInstance(context).getBeans(type);
        for (CachedUser user : deviceList) {
            if (user == null) {
                continue;
            }
            switch (user.state) {
                case 1:
                    allowDevices.add(user);
                    break;
                case 2:
                    rejectDevices.add(user);
                    break;
                case 3:
                    noAllowDevices.add(user);
                    break;
            }
        }

        setBackgroundColor(bgColor);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleParams.leftMargin = Utils.getRelativeWidth(128);
        titleParams.topMargin = Utils.getRelativeWidth(96);
        TextView titleText = new TextView(context);
        titleText.setId(TITLE_ID);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(64));
        titleText.setTextColor(textColorWhite);
        titleText.setText(Resource.getString("device_manager_title"));
        addView(titleText, titleParams);
        // The scroller sits below the heading through the BELOW rule on TITLE_ID and leaves 90
        // relative units free at the bottom.
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentParams.bottomMargin = Utils.getRelativeWidth(90);
        contentParams.addRule(RelativeLayout.BELOW, TITLE_ID);
        scrollView = new ScrollView(context);
        addView(scrollView, contentParams);
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        scrollView.addView(contentLayout, contentParams);
        // The mode block and the list heading share a width of 1664 relative units, centred by the
        // content layout's horizontal gravity.
        LinearLayout.LayoutParams modeContainerParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(1664), LayoutParams.WRAP_CONTENT);
        modeContainerParams.topMargin = Utils.getRelativeWidth(96);
        // createModeSwitchLayout also stores the inner mode row in the modeContainer field; this
        // local holds the outer wrapper, including its heading.
        LinearLayout modeContainer = createModeSwitchLayout();
        modeContainer.setId(MODE_LAYOUT_ID);
        contentLayout.addView(modeContainer, modeContainerParams);
        LinearLayout.LayoutParams deviceListTitleParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(1664), LayoutParams.WRAP_CONTENT);
        deviceListTitleParams.topMargin = Utils.getRelativeWidth(96);
        deviceListTitleParams.bottomMargin = Utils.getRelativeWidth(28);
        TextView deviceListTitleView = new TextView(context);
        deviceListTitleView.setGravity(Gravity.LEFT);
        deviceListTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
        deviceListTitleView.setTextColor(textColorWhite);
        deviceListTitleView.setText(Resource.getString("device_manager_deviceList_title"));
        contentLayout.addView(deviceListTitleView, deviceListTitleParams);
        LinearLayout.LayoutParams deviceListViewParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(1664), LayoutParams.WRAP_CONTENT);
        LinearLayout deviceListView = new LinearLayout(context);
        deviceListView.setOrientation(LinearLayout.VERTICAL);
        // Rounded, translucent panel behind the list heading and the card strip.
        Utils.setBackgroundDrawable(deviceListView, DrawableUtils.createDrawable(16, itemBgColor, 0, borderColor));
        contentLayout.addView(deviceListView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.leftMargin = Utils.getRelativeWidth(40);
        LinearLayout titleLayout = new LinearLayout(this.context);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        deviceListView.addView(titleLayout, titleLayoutParams);
        listTitleView = new TextView(this.context);
        // Source type 100 keeps the mode selector visible and uses the cloud heading; any other
        // value hides the whole mode block and uses the local heading.
        if (type == 100) {
            listTitleView.setText(Resource.getString("cloud_device_manager_list"));
        } else {
            modeContainer.setVisibility(GONE);
            listTitleView.setText(Resource.getString("local_device_manager_list"));
        }
        listTitleView.setTextColor(Color.WHITE);
        listTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(32));
        android.widget.LinearLayout.LayoutParams listTitleViewParams = new android.widget.LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        listTitleViewParams.topMargin = Utils.getRelativeWidth(40);
        titleLayout.addView(listTitleView, listTitleViewParams);
        this.switchListText = new TextView(this.context);
        this.switchListText.setTextColor(Color.parseColor("#30ffffff"));
        this.switchListText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) Utils.getRelativeWidth(28));
        this.switchListText.setText(Resource.getString("switch_list"));
        this.switchListText.setGravity(Gravity.LEFT);
        android.widget.LinearLayout.LayoutParams switchListParams = new android.widget.LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        switchListParams.leftMargin = Utils.getRelativeWidth(18);
        switchListParams.topMargin = Utils.getRelativeWidth(40);
        titleLayout.addView(this.switchListText, switchListParams);
        LinearLayout layout = new LinearLayout(this.context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = params.rightMargin = Utils.getRelativeWidth(25);
        deviceListView.addView(layout, params);
        // Caps cellWidth so the cards fit the screen. isLargeScreen returns true, so the cap is
        // width / 3.8: a 1920 px screen gives (int) 505.26 = 505, and cellWidth is reduced only if
        // it is above 505. A screen width of zero or less leaves it unchanged.
        int width = Utils.getScreenWidth(context);
        int originalCellWidth = cellWidth;
        int maxCellWidth;
        if (isLargeScreen()) {
            maxCellWidth = (int) (width / 3.8);
        } else {
            maxCellWidth = (int) (width / 2.8);
        }
        if (maxCellWidth > 0 && cellWidth > maxCellWidth) {
            cellWidth = maxCellWidth;
        }
        // Cards run left to right as allowed (group 1), left arrow, not yet allowed (group 3),
        // right arrow, rejected (group 2). Both arrows start invisible until updateModeIndicator
        // shows them.
        if (isLargeScreen()) {
            addTipCard(CLOUD_TYPE, layout);
            leftArrowView = new ImageView(context);
            leftArrowView.setColorFilter(Color.WHITE);
            leftArrowView.setVisibility(INVISIBLE);
            ImageLoader2.getInstance(context).load(Resource.getImagePath("left_arrow")).into(leftArrowView);
            android.widget.LinearLayout.LayoutParams arrowParams = new android.widget.LinearLayout.LayoutParams(
                    Utils.getRelativeWidth(20), Utils.getRelativeWidth(37));
            arrowParams.leftMargin = arrowParams.rightMargin = Utils.getRelativeWidth(15);
            layout.addView(leftArrowView, arrowParams);
            leftArrowView.setOnClickListener(new DeviceArrowClickListener(this));
        }
        addTipCard(3, layout);
        rightArrowView = new ImageView(context);
        rightArrowView.setColorFilter(Color.WHITE);
        rightArrowView.setVisibility(INVISIBLE);
        // The right arrow loads the same image as the left one; updateModeIndicator sets each
        // arrow's direction by rotating it 0 or 180 degrees.
        ImageLoader2.getInstance(context).load(Resource.getImagePath("left_arrow")).into(rightArrowView);
        android.widget.LinearLayout.LayoutParams rightArrowParams = new android.widget.LinearLayout.LayoutParams(
                Utils.getRelativeWidth(20), Utils.getRelativeWidth(37));
        rightArrowParams.leftMargin = rightArrowParams.rightMargin = Utils.getRelativeWidth(15);
        layout.addView(rightArrowView, rightArrowParams);
        addTipCard(2, layout);
        // Arrow clicks are handled by listener classes that receive this view.
        rightArrowView.setOnClickListener(new FocusArrowClickListener(this));
    }


    /**
     * Builds a heading and a row of three mode items, each 521 by 160 relative units with 40
     * between them. The stored preemption mode decides which item's check icon starts visible: 0
     * for free, 2 for auth, 5 for save. Any other value leaves all three icons hidden.
     */
    private LinearLayout createModeSwitchLayout() {
        int mode = PreferenceStore.getPreemptMode(100);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TextView titleView = new TextView(context);
        titleView.setText(Resource.getString("device_manager_switch_mode_title"));
        titleView.setTextColor(textColorWhite);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(40));
        layout.addView(titleView, titleParams);
        LinearLayout.LayoutParams modeContainerParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(1664), LayoutParams.WRAP_CONTENT);
        modeContainerParams.topMargin = Utils.getRelativeWidth(24);
        modeContainer = new LinearLayout(context);
        modeContainer.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(modeContainer, modeContainerParams);
        LinearLayout.LayoutParams freeParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(521), Utils.getRelativeWidth(160));
        LinearLayout freeLayout = createModeItem(FREE_MODE_ID, "label_free_mode", "des_free_mode", mode == 0);
        freeLayout.setFocusable(true);
        freeLayout.requestFocus();
        modeContainer.addView(freeLayout, freeParams);
        LinearLayout.LayoutParams authParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(521), Utils.getRelativeWidth(160));
        authParams.leftMargin = Utils.getRelativeWidth(40);
        LinearLayout authLayout = createModeItem(AUTH_MODE_ID, "label_auth_mode", "des_auth_mode", mode == 2);
        modeContainer.addView(authLayout, authParams);
        LinearLayout.LayoutParams saveParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(521), Utils.getRelativeWidth(160));
        LinearLayout saveLayout = createModeItem(SAVE_MODE_ID, "label_save_mode", "des_save_mode", mode == 5);
        saveParams.leftMargin = Utils.getRelativeWidth(40);
        modeContainer.addView(saveLayout, saveParams);
        return layout;
    }

    /**
     * Shows the check icon tagged with modeId and hides the other two. The tags are Integer
     * objects set in createModeItem, so the int argument is boxed and matched with equals. If
     * modeId matches no icon, findViewWithTag returns null; the resulting exception is caught and
     * logged after all three icons are already hidden.
     */
    final void highlightMode(int modeId) {
        try {
            if (modeContainer != null && modeContainer.getChildCount() > 0) {
                View freeView = modeContainer.findViewWithTag(FREE_MODE_ID);
                View authView = modeContainer.findViewWithTag(AUTH_MODE_ID);
                View saveView = modeContainer.findViewWithTag(SAVE_MODE_ID);
                freeView.setVisibility(INVISIBLE);
                authView.setVisibility(INVISIBLE);
                saveView.setVisibility(INVISIBLE);
                View modeIcon = modeContainer.findViewWithTag(modeId);
                modeIcon.setVisibility(VISIBLE);
            }
        } catch (Exception e) {
            SinkLog.w(logTag, e);
        }
    }

    /**
     * Builds one mode item that can take focus: a state-list background, label and description
     * text, and a check icon. The same id is used as the item's view id and as the icon's tag, so
     * a lookup by tag lands on the icon, not the item.
     */
    private LinearLayout createModeItem(int id, String label, String description, boolean selected) {
        LinearLayout modeItemLayout = new LinearLayout(context);
        modeItemLayout.setId(id);

        modeItemLayout.setBackgroundDrawable(createItemBackground());
        modeItemLayout.setGravity(Gravity.CENTER_VERTICAL);
        modeItemLayout.setOrientation(LinearLayout.HORIZONTAL);
        modeItemLayout.setFocusable(true);
        LinearLayout.LayoutParams modeItemLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        modeItemLayoutParams.leftMargin = Utils.getRelativeWidth(40);
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        modeItemLayout.addView(contentLayout, modeItemLayoutParams);
        android.widget.LinearLayout.LayoutParams labelParams = new android.widget.LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TextView labelView = new TextView(context);
        labelView.setTextColor(textColorWhite);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(32));
        labelView.setText(Resource.getString(label));
        contentLayout.addView(labelView, labelParams);
        android.widget.LinearLayout.LayoutParams descParams = new android.widget.LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        descParams.topMargin = Utils.getRelativeWidth(12);
        TextView descView = new TextView(context);
        descView.setTextColor(subtitleColor);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(28));
        descView.setText(Resource.getString(description));
        contentLayout.addView(descView, descParams);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(60), Utils.getRelativeWidth(60));
        iconParams.leftMargin = Utils.getRelativeWidth(12);
        ImageView iconView = new ImageView(context);
        iconView.setTag(id);
        Utils.setBackgroundDrawable(iconView, Resource.getImagePath("icon_mode_selected"));
        modeItemLayout.addView(iconView, iconParams);
        if (selected) {
            iconView.setVisibility(VISIBLE);
        } else {
            iconView.setVisibility(INVISIBLE);
        }
        // Key and click handling for the item is delegated to listener classes that receive this
        // view.
        modeItemLayout.setOnKeyListener(new ScrollToEndKeyListener(this));
        modeItemLayout.setOnClickListener(new PreemptButtonClickListener(this));
        return modeItemLayout;
    }

    /**
     * Always returns true, so init always builds the allowed card and the left arrow and always
     * uses the 3.8 divisor.
     */
    final boolean isLargeScreen() {
        return true;
    }

    /**
     * Appends one vertical column to the card strip: a bordered card cellWidth wide and 368
     * relative units tall, with a tip line underneath. The tip text depends on the group id (1, 2
     * or 3); any other id leaves it empty. addDeviceSection fills the card.
     */
    private void addTipCard(int sourceType, LinearLayout parent) {
        LinearLayout layout = new LinearLayout(this.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        parent.addView(layout, layoutParam);
        RelativeLayout rootLayout = new RelativeLayout(this.context);
        Utils.setBackgroundDrawable(rootLayout, DrawableUtils.createDrawable(16, cardBgColor, 0, cardStrokeColor));
        android.widget.LinearLayout.LayoutParams rootLayoutParam = new android.widget.LinearLayout.LayoutParams(cellWidth, Utils.getRelativeWidth(368));
        rootLayoutParam.topMargin = Utils.getRelativeWidth(35);
        layout.addView(rootLayout, rootLayoutParam);
        TextView tipView = new TextView(this.context);
        tipView.setTextColor(Color.parseColor("#99ffffff"));
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(22));
        android.widget.LinearLayout.LayoutParams tipViewParams = new android.widget.LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipViewParams.topMargin = Utils.getRelativeWidth(24);
        tipViewParams.bottomMargin = Utils.getRelativeWidth(48);
        layout.addView(tipView, tipViewParams);
        switch (sourceType) {
            case 1:
                tipView.setText(Resource.getString("list_no_tip"));
                break;
            case 2:
                tipView.setText(Resource.getString("list_reject"));
                break;
            case 3:
                tipView.setText(Resource.getString("list_tip"));
                break;
        }
        addDeviceSection(sourceType, rootLayout);
    }


    /**
     * Fills one card. A focus highlight tagged "bgfocus"+groupId is added first, so it is drawn
     * beneath the scroller that follows; it is one row tall and stays hidden until
     * updateModeIndicator shows it for the active group. The scroller holds a vertical list whose
     * child 0 is the group's title row, tagged "title"+groupId, followed by one cell per device.
     */
    private void addDeviceSection(int groupId, RelativeLayout parent) {
        View focusView = new View(context);
        Utils.setBackgroundDrawable(focusView, DrawableUtils.createDrawable(Utils.getRelativeWidth(4), focusFillColor, 2,
                focusColor));
        focusView.setVisibility(INVISIBLE);
        focusView.setTag("bgfocus" + groupId);
        parent.addView(focusView, new RelativeLayout.LayoutParams(cellWidth, Utils.getRelativeWidth(74)));
        ScrollView scrollView = new ScrollView(this.context);
        scrollView.setFillViewport(true);
        scrollView.setVerticalScrollBarEnabled(false);
        // The scroller itself never takes focus, so directional focus moves between the title row
        // and the cells inside it.
        scrollView.setFocusable(false);
        scrollView.setFocusableInTouchMode(false);
        parent.addView(scrollView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        android.widget.LinearLayout layout = new android.widget.LinearLayout(this.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(layout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        RelativeLayout rl = new RelativeLayout(this.context);
        rl.setTag("title" + groupId);
        layout.addView(rl, new LinearLayout.LayoutParams(cellWidth, cellHeight));
        TextView text = new TextView(this.context);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(30));
        text.setGravity(Gravity.CENTER);
        rl.addView(text, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        View view = new View(this.context);
        view.setBackgroundColor(dividerColor);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        // RelativeLayout rule 12 is ALIGN_PARENT_BOTTOM, so the one-pixel divider sits on the
        // row's bottom edge.
        params.addRule(12);
        rl.addView(view, params);
        switch (groupId) {
            case 1:
                text.setText(Resource.getString("allow_devices"));
                break;
            case 2:
                text.setText(Resource.getString("reject_devices"));
                break;
            case 3:
                text.setText(Resource.getString("no_allow_devices"));
                break;
        }
        // The title row can take focus and gets the shared focus listener; its key listener is
        // handed the group id and this list.
        rl.setFocusable(true);
        rl.setFocusableInTouchMode(true);
        rl.setOnFocusChangeListener(focusChangeListener);
        rl.setOnClickListener(new FocusRequestClickListener(this));
        rl.setOnKeyListener(new PreemptRowKeyListener(this, groupId, layout));
        // An unknown group id gets an empty list, so its card shows only the title row.
        List<CachedUser> data;
        switch (groupId) {
            case 1:
                data = allowDevices;
                break;
            case 2:
                data = rejectDevices;
                break;
            case 3:
                data = noAllowDevices;
                break;
            default:
                data = new ArrayList<CachedUser>();
                break;
        }
        // Users with no usable name make createCell return null and are skipped, so the list can
        // hold fewer cells than data has users.
        for (int i = 0; i < data.size(); i++) {
            CachedUser bean = data.get(i);
            RelativeLayout dev = createCell(bean);
            if (dev != null) {
                layout.addView(dev);
            }
        }
        if (groupId == 1) {
            allowListLayout = layout;
        } else if (groupId == 3) {
            noAllowListLayout = layout;
        } else if (groupId == 2) {
            rejectListLayout = layout;
        }
    }

    /**
     * Reads the CachedUser stored as the tag of the cell's name view. This depends on the child
     * order set in createDeviceCell: 0 delete button, 1 cancel button, 2 name, 3 divider. If the
     * view at index 2 is not a TextView, or its tag has another type, the ClassCastException is
     * logged and null is returned.
     */
    private CachedUser getDeviceFromCell(RelativeLayout cellView) {
        try {
            TextView textView = (TextView) cellView.getChildAt(2);
            if (textView != null) {
                return (CachedUser) textView.getTag();
            }
        } catch (Exception e) {
            SinkLog.w(logTag, e);
        }
        return null;
    }

    /**
     * Builds a cell using the shared cellHeight.
     */
    private RelativeLayout createCell(CachedUser value) {
        return createDeviceCell(value, cellHeight);
    }

    /**
     * Builds one device row, cellWidth by cellHeight, or returns null when getDeviceName finds no
     * name. The delete and cancel buttons start invisible and sit 28 and 120 relative units from
     * the right edge, side by side. Neither button can take focus, so key focus stays on the cell.
     */
    private RelativeLayout createDeviceCell(CachedUser value, int cellHeight) {
        String name = getDeviceName(value);
        if (TextUtils.isEmpty(name)) {
            SinkLog.w(logTag, "getCellRL,value is invalid");
            return null;
        }
        RelativeLayout cell = new RelativeLayout(this.context);
        cell.setFocusable(true);
        cell.setFocusableInTouchMode(true);
        cell.setLayoutParams(new android.widget.LinearLayout.LayoutParams(cellWidth, cellHeight));
        TextView deleteView = new TextView(this.context);
        deleteView.setText(Resource.getString("delete"));
        deleteView.setVisibility(INVISIBLE);
        deleteView.setTextColor(Color.WHITE);
        deleteView.setGravity(Gravity.CENTER);
        deleteView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(24));
        Utils.setBackgroundDrawable(deleteView, DrawableUtils.createGradientDrawable(4, "#80ffffff"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(80), Utils.getRelativeWidth(36));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.rightMargin = Utils.getRelativeWidth(28);
        cell.addView(deleteView, params);
        TextView cancelView = new TextView(this.context);
        cancelView.setText(Resource.getString("cancel"));
        cancelView.setVisibility(INVISIBLE);
        cancelView.setGravity(Gravity.CENTER);
        cancelView.setTextColor(Color.WHITE);
        cancelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(24));
        cancelView.setIncludeFontPadding(false);
        Utils.setBackgroundDrawable(cancelView, DrawableUtils.createGradientDrawable(4, "#80ffffff"));
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(80), Utils.getRelativeWidth(36));
        params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params1.addRule(RelativeLayout.CENTER_VERTICAL);
        params1.rightMargin = Utils.getRelativeWidth(120);
        cell.addView(cancelView, params1);
        cancelView.setFocusable(false);
        cancelView.setFocusableInTouchMode(false);
        deleteView.setFocusable(false);
        deleteView.setFocusableInTouchMode(false);
        TextView nameView = new TextView(this.context);
        nameView.setTextColor(Color.WHITE);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(28));
        nameView.setGravity(Gravity.CENTER);
        // The user object is kept as the name view's tag; getDeviceFromCell reads it back from
        // child 2, so this child must stay third.
        nameView.setTag(value);
        nameView.setText(name);
        RelativeLayout.LayoutParams nameViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        cell.addView(nameView, nameViewParams);
        View focusView = new View(this.context);
        focusView.setBackgroundColor(dividerColor);
        RelativeLayout.LayoutParams focusViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        focusViewParams.addRule(12);
        cell.addView(focusView, focusViewParams);
        // Button focus and click handling go to listener classes; the delete listener also
        // receives the cell the button belongs to.
        cancelView.setOnFocusChangeListener(new FocusBackgroundListener(this));
        cancelView.setOnClickListener(new ClickShowMenuListener(this));
        deleteView.setOnFocusChangeListener(new DeviceFocusListener(this));
        deleteView.setOnClickListener(new DeviceItemClickListener(this, cell));
        // The cell shares focusChangeListener with the title rows.
        cell.setOnClickListener(new DeviceResetClickListener(this));
        cell.setOnFocusChangeListener(focusChangeListener);
        cell.setOnKeyListener(new PreemptDeviceKeyListener(this));
        return cell;
    }

    /**
     * Picks the first non-empty value of alias, name and identifier; for example, an empty alias
     * and a name of "TV" give "TV". If all three are empty, or the user is null, the result is
     * empty and createDeviceCell skips the user.
     */
    private String getDeviceName(CachedUser value) {
        if (value == null) {
            return "";
        }
        String ret;
        ret = value.alias;
        if (TextUtils.isEmpty(ret)) {
            ret = value.name;
            if (TextUtils.isEmpty(ret)) {
                ret = value.getIdentifier();
                if (TextUtils.isEmpty(ret)) {
                    SinkLog.i(logTag, "getValidName has no valid name:" + value);
                    ret = "";
                }
            }
        }
        return ret;
    }


    /**
     * Removes child from parent using one of two animations, after detaching any overlay left by
     * an earlier call. With is false, a snapshot overlay of the child is kept in animatingView for
     * a later animateToGroup, the child fades out over animDuration + 20 = 420 ms, and a runnable
     * posted with the same delay removes it. With is true, the row's height shrinks to 1 px over
     * 200 ms, removing is set, and two runnables are posted to run at 200 ms, after the shrink.
     */
    final void animateRemove(View child, ViewGroup parent, boolean is) {
        if (this.animatingView != null) {
            if (this.animatingView.getParent() != null) {
                ((ViewGroup) this.animatingView.getParent()).removeView(this.animatingView);
            }
            this.animatingView = null;
        }
        int i = animDuration;
        if (!is) {
            this.animatingView = snapshotView(child);
            child.animate().alpha(0.0f).setDuration((long) (i + 20)).start();
            child.postDelayed(new RemoveViewRunnable(this, parent, child), (long) (i + 20));
            return;
        }
        ViewGroup.LayoutParams param = child.getLayoutParams();
        // The animator runs from the current height down to 1 px, not 0; its update listener is
        // handed the child's layout params and the child.
        ValueAnimator anim = ValueAnimator.ofInt(child.getHeight(), 1);
        anim.addUpdateListener(new HeightUpdateListener(this, param, child));
        anim.setDuration(200);
        anim.start();
        this.removing = true;
        child.postDelayed(new ClearAnimatingRunnable(this), 200);
        child.postDelayed(new RemoveViewAndFocusRunnable(this, parent, child), 200);
    }

    /**
     * Posts an AddPreemptViewRunnable carrying the user and the target group, so it runs on a
     * later turn of the message loop, and sets removing. If a snapshot overlay exists, moving is
     * set and the overlay flies to the group's screen position shifted down by cellHeight, past
     * the title row. AnticipateOvershootInterpolator with tension 1.0 pulls back slightly before
     * moving and overshoots before settling.
     */
    private void animateToGroup(CachedUser value, ViewGroup group) {
        group.post(new AddPreemptViewRunnable(this, value, group));
        this.removing = true;
        if (this.animatingView != null) {
            int[] location = new int[2];
            group.getLocationOnScreen(location);
            if (location.length >= 2) {
                this.moving = true;
                this.animatingView.animate().x((float) location[0]).y((float) (location[1] + this.cellHeight)).setDuration((long) this.animDuration)
                        .setInterpolator(new AnticipateOvershootInterpolator(1.0f)).start();
            }
        }
    }

    /**
     * Sets both focusable and focusable-in-touch-mode on every view in the array; a null entry
     * throws.
     */
    private void setFocusableAll(View[] views, boolean enabled) {
        for (int i = 0; i < views.length; i++) {
            View view = views[i];
            view.setFocusable(enabled);
            view.setFocusableInTouchMode(enabled);
        }
    }


    /**
     * Records the highlighted group and refreshes the focus highlights and arrows; mode here is a
     * group id (1, 2 or 3), not a connection mode.
     */
    public void setMode(int mode) {
        int type = mode;
        this.currentMode = type;
        updateModeIndicator(type);
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public boolean isChanged() {
        return this.changed;
    }

    public int getLastIndex() {
        return this.lastIndex;
    }

    public int getSwitchState() {
        return this.switchState;
    }

    /**
     * Flips switchState between 0 and 1, animating the switch container's children when it is a
     * ViewGroup. From 0, children 0 and 1 lose focusability, the label (child 2) slides to end 30
     * relative units left of child 1, a runnable posted after the 200 ms slide receives both
     * views, and child 1 is asked for focus. From 1, the label slides back to the centre, children
     * 0 and 1 are hidden and the container takes focus. The state flips even when no container is
     * set.
     */
    public void toggleSwitch() {
        SinkLog.i(this.logTag, "changeMode = " + this.switchState);
        if (this.switchState == 0) {
            if (this.switchContainer != null && (this.switchContainer instanceof ViewGroup)) {
                View root = ((ViewGroup) this.switchContainer).getChildAt(0);
                View top = ((ViewGroup) this.switchContainer).getChildAt(1);
                TextView beanText = (TextView) ((ViewGroup) this.switchContainer).getChildAt(2);
                setFocusableAll(new View[]{root, top}, false);
                // Target x: with child 1 at x 600, a 200 px label and 30 units scaling to 30 px,
                // the label moves to 600 - 200 - 30 = 370.
                beanText.animate().x(top.getX() - ((float) beanText.getWidth()) - ((float) Utils.getRelativeWidth(30))).setDuration(200).start();
                this.switchContainer.postDelayed(new ShowViewsRunnable(this, root, top), 200);
                top.requestFocus();
            }
            this.switchState = 1;
        } else if (this.switchState == 1) {
            if (this.switchContainer != null && (this.switchContainer instanceof ViewGroup)) {
                View root = ((ViewGroup) this.switchContainer).getChildAt(0);
                View top = ((ViewGroup) this.switchContainer).getChildAt(1);
                TextView beanText = (TextView) ((ViewGroup) this.switchContainer).getChildAt(2);
                setFocusableAll(new View[]{root, top}, false);
                // Centring uses integer division: a 500 px container and a 200 px label give 250 -
                // 100 = 150.
                beanText.animate().x((float) ((this.switchContainer.getWidth() / 2) - (beanText.getWidth() / 2))).setDuration(200).start();
                root.setVisibility(INVISIBLE);
                top.setVisibility(INVISIBLE);
                this.switchContainer.requestFocus();
            }
            this.switchState = 0;
        }
    }

    /**
     * Shows the focus highlight of the group equal to mode and hides the other two. Arrows: group
     * 1 shows only the left arrow, rotated 180; group 2 shows only the right arrow, at 0; group 3
     * shows both, the left at 0 and the right at 180. Any other value hides all three highlights
     * and leaves the arrows as they were.
     */
    final void updateModeIndicator(int mode) {
        int visible = VISIBLE;
        int invisible = INVISIBLE;
        boolean has = mode == 1;
        View view0 = findViewWithTag("bgfocus1");
        if (view0 != null) {
            view0.setVisibility(has ? visible : invisible);
        }
        View view1 = findViewWithTag("bgfocus3");
        view1.setVisibility(mode == 3 ? visible : invisible);
        boolean v2 = mode == 2;
        View view2 = findViewWithTag("bgfocus2");
        view2.setVisibility(v2 ? visible : invisible);

        switch (mode) {
            case 1:
                if (leftArrowView != null) {
                    leftArrowView.setVisibility(VISIBLE);
                    leftArrowView.setRotation(180);
                }
                rightArrowView.setVisibility(INVISIBLE);
                break;
            case 2:
                if (leftArrowView != null) {
                    leftArrowView.setVisibility(INVISIBLE);
                }
                rightArrowView.setVisibility(VISIBLE);
                rightArrowView.setRotation(0);
                break;
            case 3:
                if (leftArrowView != null) {
                    leftArrowView.setVisibility(VISIBLE);
                    leftArrowView.setRotation(0);
                }
                rightArrowView.setVisibility(VISIBLE);
                rightArrowView.setRotation(180);
                break;
        }
    }

    /**
     * After attach, finds the title row of currentMode and posts an EmptyRunnable on it 100 ms
     * later; before init has run no title row exists, so nothing is posted.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        View view = findViewWithTag("title" + this.currentMode);
        if (view != null) {
            view.postDelayed(new EmptyRunnable(this), 100);
        }
    }


    /**
     * Copies the child's drawing cache into a new bitmap, which lets the cache be disabled
     * straight away, and shows it in an ImageView of the child's size added on top of this view.
     * The overlay is placed at the child's on-screen coordinates and given a translucent dark
     * background.
     */
    private View snapshotView(View child) {
        child.setDrawingCacheEnabled(true);
        Bitmap bmp = Bitmap.createBitmap(child.getDrawingCache());
        child.setDrawingCacheEnabled(false);
        ImageView view = new ImageView(this.context);
        view.setImageBitmap(bmp);
        view.setLayoutParams(new ViewGroup.LayoutParams(child.getWidth(), child.getHeight()));
        int[] location = new int[2];
        child.getLocationOnScreen(location);
        addView(view);
        if (location.length >= 2) {
            view.setX((float) location[0]);
            view.setY((float) location[1]);
        }
        view.setBackgroundColor(Color.parseColor("#66000000"));
        return view;
    }

    /**
     * View id of the page heading, used by the BELOW rule that places the outer scroller under it.
     */
    private static final int TITLE_ID = 65536;

    /**
     * StateListDrawable uses the first entry whose states all match. An unfocused, unpressed,
     * unchecked view gets the faint fill. A focused, unpressed view fails the first entry's
     * not-focused condition and gets the focus-colour fill. Both drawables come from
     * DrawableUtils.createDrawable with the same 16 and 0 arguments and differ only in fill
     * colour.
     */
    public static Drawable createItemBackground() {
        final int[] defaultStates = {-android.R.attr.state_focused, -android.R.attr.state_pressed,
                -android.R.attr.state_pressed, -android.R.attr.state_checked};
        final int[] focusedStates = {android.R.attr.state_focused, -android.R.attr.state_pressed};
        StateListDrawable background = new StateListDrawable();
        GradientDrawable defaultDrawable = DrawableUtils.createDrawable(16, Color.parseColor("#10FFFFFF"), 0, Color.parseColor("#10FFFFFF"));
        GradientDrawable focusedDrawable = DrawableUtils.createDrawable(16, Color.parseColor("#3370FF"), 0, Color.parseColor("#10FFFFFF"));
        background.addState(defaultStates, defaultDrawable);
        background.addState(focusedStates, focusedDrawable);
        return background;
    }
}
