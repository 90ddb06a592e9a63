/*
 * Builds, entirely in code, a D-pad driven screen for sorting remembered sender devices into three
 * columns and for choosing a preempt mode. init(type) must run first: it reads devices from
 * PreemptSaver, sorts them by listType (1 into the first column, 3 into the middle one, 2 into the
 * last), and creates the title, the mode selector (kept visible only when type is 100), the
 * columns and the two arrows between them. Key listeners on the cells move focus, move a device to
 * a neighbouring column or delete it, and write the change through PreemptSaver and, for some
 * moves and for deletes, through PreemptManager.removeUser. One shared focus listener keeps the
 * arrows, column scroll, highlight bar, tip text and row state in step with the focused cell. The
 * isAnimating and isTranslating flags make key handlers swallow input until running animations
 * finish.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hpplay.sdk.sink.adapter.ChannelCheck;
import com.hpplay.sdk.sink.preempt.PreemptManager;
import com.hpplay.sdk.sink.preempt.PreemptSaver;
import com.hpplay.sdk.sink.preempt.bean.CachedPreemptBean;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * Being a RelativeLayout root lets copyView add floating snapshots on top of all other children
 * and place them freely with setX/setY.
 */
public class PreemptDeviceManagerView extends RelativeLayout {
    private final String TAG = "PT_PreemptDeviceManagerView";
    /**
     * These constants serve as the cell edit state held in currentMode. MODEL_EDIT also serves as
     * list type 1, the first column, and that value is built into the "bgfocus1" and "title1"
     * tags, so changing it changes which column those tags name.
     */
    public static final int MODEL_NORMAL = 0;
    public static final int MODEL_EDIT = 1;
    Context mContext;
    ScrollView mScrollView;
    private TextView titleView;
    private LinearLayout switchModeLayout;
    LinearLayout listViewOne;
    LinearLayout listViewTwo;
    LinearLayout listViewThree;
    ImageView arrowOne;
    ImageView arrowTwo;
    TextView tipView;
    View currentFocusView;
    /**
     * Fixed view ids. The four ID_MODE_* values are also set as Integer tags on each mode tile's
     * checkmark, which is how changeModeSelected finds those checkmarks.
     */
    private static final int ID_TITLE = 0x10000;
    private static final int ID_SWITCH_LAYOUT = 0x10001;
    private static final int ID_MODE_FREE = 0x10002;
    private static final int ID_MODE_AUTH = 0x10003;
    private static final int ID_MODE_SAVE = 0x10004;
    private static final int ID_MODE_NUM_VERIFY = 0x10005;
    private int mNetType;
    /**
     * Written by setType and read by onAttachedToWindow. It uses the same 1/3/2 column codes as
     * CachedPreemptBean.listType, so it selects which column's highlight and arrows appear.
     */
    private int mUserType = 1; // 1主列表 3 noPermission列表 2System Reject
    /**
     * Index of the focused view inside its column: 0 is the title cell and devices start at 1. The
     * shared focus listener updates it and getCurrentRow reads it.
     */
    int currentRow = 0;
    private int currentColumn = 0;  //0是第1列，1是第2列...
    /**
     * True when the focused view is the last child of its column. A column holding only its title
     * cell reports row 0 as last.
     */
    boolean isLast = false;
    /**
     * Whether the focused device cell shows its delete and cancel buttons. changeMode flips it,
     * and the focus listener flips it back when a view gains focus while it is MODEL_EDIT.
     */
    int currentMode = MODEL_NORMAL;
    /**
     * Set just before a cell is removed from its column, so the next focus callback is posted with
     * a 10 ms delay instead of 0. That callback clears it again.
     */
    boolean isNeedDelayAnimation = false;
    /**
     * Last view that gained focus through the shared listener. The arrow click handlers forward
     * synthetic key events to it.
     */
    View mLastFocusCell = null;
    /**
     * Devices with listType 1, shown in the first column (listViewOne).
     */
    private List<CachedPreemptBean> mAllowList = new ArrayList<>();
    /**
     * Devices with listType 3, shown in the middle column (listViewTwo).
     */
    private List<CachedPreemptBean> mRejectList = new ArrayList<>();
    /**
     * Devices with listType 2, shown in the last column (listViewThree).
     */
    private List<CachedPreemptBean> mBlackList = new ArrayList<>();
    /**
     * Starts at 500 relative units. init may lower it to a fraction of the screen width before any
     * column is built, and every column box, highlight bar and cell then uses it.
     */
    private int cellWidth = Utils.getRelativeWidth(500);
    int cellHeight = Utils.getRelativeWidth(74);
    /**
     * Set for about 200 ms by height animations and focus scrolling, and for the whole insert in
     * addMChild. Title cells consume every key while it is true.
     */
    boolean isAnimating = false;
    /**
     * Set while a floating snapshot flies to its new column. Device cells consume every key while
     * it is true, so a second move cannot start mid-flight.
     */
    boolean isTranslating = false;
    /**
     * Duration in ms of the snapshot flight and of the delayed finish step in addMChild.
     * removeMChild fades a moved cell over this value plus 20 ms.
     */
    int animationTime = 400;
    /**
     * Eight-digit colours are #AARRGGBB, so a value such as #4cffffff is white with partial alpha.
     * Six-digit ones are opaque.
     */
    private final int COLOR_BACKGROUND = Color.parseColor("#23242B");
    private final int COLOR_TITLE_LINE = Color.parseColor("#4cffffff");
    private final int COLOR_PANEL_BACKGROUND = Color.parseColor("#10ffffff");
    private final int COLOR_PANEL_BORDER = Color.parseColor("#3d3d3d");
    private final int COLOR_LIST_BACKGROUND = Color.parseColor("#4c000000");
    private final int COLOR_LIST_BORDER = Color.parseColor("#4cffffff");
    private final int COLOR_CELL_LINE = Color.parseColor("#33ffffff");
    private final int COLOR_SELECTOR_BACKGROUND = Color.parseColor("#3370FF");
    private final int COLOR_SELECTOR_BORDER = Color.parseColor("#3370FF");
    private final int COLOR_WHITE = Color.parseColor("#FFFFFF");
    private final int COLOR_WHITE_70 = Color.parseColor("#70FFFFFF");

    public PreemptDeviceManagerView(Context context) {
        this(context, null);
    }

    public PreemptDeviceManagerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The constructors create no children. Nothing is shown, and the listeners have no views to
     * work with, until init is called.
     */
    public PreemptDeviceManagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Rebuilds the whole screen for the given type. Type 100 gets the cloud heading and keeps the
     * mode selector; any other value gets the local heading with the selector hidden.
     */
    public void init(int type) {
        mNetType = type;
        SinkLog.i(TAG, "init " + type);
        // Drops any views from an earlier build before everything is created again.
        removeAllViews();
        mContext = getContext();
        // Devices come from PreemptSaver for this type. Null entries are skipped. A listType other
        // than 1, 2 or 3 matches no case, so such a device appears in no column.
        List<CachedPreemptBean> list = PreemptSaver.getInstance(mContext).getDevices(type);
        for (CachedPreemptBean cachedPreemptBean : list) {
            if (cachedPreemptBean == null) {
                continue;
            }
            switch (cachedPreemptBean.listType) {
                case 1:
                    mAllowList.add(cachedPreemptBean);
                    break;
                case 3:
                    mRejectList.add(cachedPreemptBean);
                    break;
                case 2:
                    mBlackList.add(cachedPreemptBean);
                    break;
            }
        }
        // The title sits at fixed margins in the top left. The scroll view below is anchored to it
        // through ID_TITLE.
        setBackgroundColor(COLOR_BACKGROUND);
        RelativeLayout.LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleParams.leftMargin = Utils.getRelativeWidth(128);
        titleParams.topMargin = Utils.getRelativeWidth(96);
        TextView titleText = new TextView(mContext);
        titleText.setId(ID_TITLE);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(64));
        titleText.setTextColor(COLOR_WHITE);
        titleText.setText(Resource.getString("device_manager_title"));
        addView(titleText, titleParams);

        // The outer ScrollView takes everything under the title except a 90-unit bottom strip. It
        // holds one vertical content layout, so the mode selector and the device panel scroll
        // together.
        LayoutParams scrollViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        scrollViewParams.bottomMargin = Utils.getRelativeWidth(90);
        scrollViewParams.addRule(RelativeLayout.BELOW, ID_TITLE);
        mScrollView = new ScrollView(mContext);
        addView(mScrollView, scrollViewParams);

        LinearLayout contentLayout = new LinearLayout(mContext);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mScrollView.addView(contentLayout, scrollViewParams);

        //送投切换模式
        LinearLayout.LayoutParams switchModeParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(1664), LinearLayout.LayoutParams.WRAP_CONTENT);
        switchModeParams.topMargin = Utils.getRelativeWidth(96);
        // The selector is built for every type; the type check further down hides it unless type
        // is 100.
        switchModeLayout = createSwitchModeLayout();
        switchModeLayout.setId(ID_SWITCH_LAYOUT);
        contentLayout.addView(switchModeLayout, switchModeParams);

        LinearLayout.LayoutParams deviceListTitleParms = new LinearLayout.LayoutParams(Utils.getRelativeWidth(1664), LinearLayout.LayoutParams.WRAP_CONTENT);
        deviceListTitleParms.topMargin = Utils.getRelativeWidth(96);
        deviceListTitleParms.bottomMargin = Utils.getRelativeWidth(28);
        TextView listTitleView = new TextView(mContext);
        listTitleView.setGravity(Gravity.LEFT);
        listTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
        listTitleView.setTextColor(COLOR_WHITE);
        listTitleView.setText(Resource.getString("device_manager_deviceList_title"));
        contentLayout.addView(listTitleView, deviceListTitleParms);


        LinearLayout.LayoutParams columnLinearParms = new LinearLayout.LayoutParams(Utils.getRelativeWidth(1664), LinearLayout.LayoutParams.WRAP_CONTENT);

        // Rounded panel with radius 16. It holds the heading row and the row of columns.
        LinearLayout columnLinear = new LinearLayout(mContext);
        columnLinear.setOrientation(LinearLayout.VERTICAL);
        Utils.setBackgroundDrawable(columnLinear, DrawableUtils.getBgDrawable(16, COLOR_PANEL_BACKGROUND,
                0, COLOR_PANEL_BORDER));
        contentLayout.addView(columnLinear, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        LinearLayout.LayoutParams titleLinearParms = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleLinearParms.leftMargin = Utils.getRelativeWidth(40);

        LinearLayout titleLinear = new LinearLayout(mContext);
        titleLinear.setOrientation(LinearLayout.HORIZONTAL);
        columnLinear.addView(titleLinear, titleLinearParms);

        titleView = new TextView(mContext);
        // With type 100 the cloud list heading is shown and the selector stays visible. Every
        // other type hides the selector, which also decides where initial focus is sent at the end
        // of init.
        if (type == 100) {
            titleView.setText(Resource.getString("cloud_device_manager_list"));
        } else {
            switchModeLayout.setVisibility(View.GONE);
            titleView.setText(Resource.getString("local_device_manager_list"));
        }
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(32));
        LinearLayout.LayoutParams titleTitleParms = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleTitleParms.topMargin = Utils.getRelativeWidth(40);
        titleLinear.addView(titleView, titleTitleParms);
        // Tip beside the panel heading. The focus listener swaps its text between switch_list
        // (title cell focused) and trans_list (device cell focused).
        tipView = new TextView(mContext);
        tipView.setTextColor(Color.parseColor("#30ffffff"));
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(28));
        tipView.setText(Resource.getString("switch_list"));
        tipView.setGravity(Gravity.LEFT);
        LinearLayout.LayoutParams tipChangeParms = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tipChangeParms.leftMargin = Utils.getRelativeWidth(18);
        tipChangeParms.topMargin = Utils.getRelativeWidth(40);
        titleLinear.addView(tipView, tipChangeParms);

        // Children of this row are added in the order column one, arrowOne, column two, arrowTwo,
        // column three. This gives the left-to-right layout that the key handlers assume.
        LinearLayout threeColumnLinear = new LinearLayout(mContext);
        threeColumnLinear.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams threeColumnLinearParms = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        threeColumnLinearParms.leftMargin = threeColumnLinearParms.rightMargin = Utils.getRelativeWidth(25);
        columnLinear.addView(threeColumnLinear, threeColumnLinearParms);
        // Caps the cell width so the columns fit across the screen. For a 1920-pixel screen with
        // the first column shown, 1920 / 3.8 gives 505, and cellWidth drops to 505 only if its
        // relative 500 is wider. A non-positive result leaves it unchanged.
        int maxWidth = Utils.getScreenWidth(mContext);
        int resultWidth = cellWidth;
        if (showWhiteList()) {
            resultWidth = (int) (maxWidth / 3.8);
        } else {
            resultWidth = (int) (maxWidth / 2.8);
        }
        if (resultWidth > 0 && cellWidth > resultWidth) {
            cellWidth = resultWidth;
        }
        // showWhiteList returns true here, so the first column and arrowOne are always built. Null
        // checks on arrowOne and listViewOne elsewhere cover the case where it is false.
        if (showWhiteList()) {
            // MODEL_EDIT (1) builds the first column from mAllowList and stores its list in
            // listViewOne.
            initListView(MODEL_EDIT, threeColumnLinear);
            arrowOne = new ImageView(mContext);
            // The arrow starts invisible. setCurrentFocusVisible shows and rotates it once a
            // column gains focus.
            arrowOne.setColorFilter(Color.WHITE);
            arrowOne.setVisibility(View.INVISIBLE);
            ImageProxy.with(mContext).load(Resource.getImagePath("left_arrow")).into(arrowOne);
            LinearLayout.LayoutParams arrowLineParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(20), Utils.getRelativeWidth(37));
            arrowLineParams.leftMargin = arrowLineParams.rightMargin = Utils.getRelativeWidth(15);
            threeColumnLinear.addView(arrowOne, arrowLineParams);
            // A click on the arrow replays a D-pad ACTION_UP on the last focused cell: right if
            // the cell sits in column one, left if it sits in column two. Cells act on ACTION_UP
            // for left and right, so this moves the device, or moves focus for a title cell, just
            // as the key would.
            arrowOne.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mLastFocusCell != null) {
                        if (mLastFocusCell.hasFocus()) {
                            if (mLastFocusCell.getParent() == listViewOne) {
                                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
                                mLastFocusCell.dispatchKeyEvent(keyEvent);
                            } else if (mLastFocusCell.getParent() == listViewTwo) {
                                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT);
                                mLastFocusCell.dispatchKeyEvent(keyEvent);
                            }
                        }
                    }
                }
            });
            // Centres the arrow on the first row. 35 is the top margin of each column box; to it
            // are added half a cell and minus half the arrow. With a 74-pixel cell and a 37-pixel
            // arrow that is 35 + 37 - 18.5 = 53.5.
            arrowOne.setY(Utils.getRelativeWidth(35) + (float) cellHeight / 2 - (float) arrowLineParams.height / 2);
        }
        // Type 3 builds the middle column from mRejectList into listViewTwo. It is created before
        // arrowTwo is added, so that arrow lands between columns two and three.
        initListView(3, threeColumnLinear);

        arrowTwo = new ImageView(mContext);
        arrowTwo.setColorFilter(Color.WHITE);
        arrowTwo.setVisibility(View.INVISIBLE);
        ImageProxy.with(mContext).load(Resource.getImagePath("left_arrow")).into(arrowTwo);
        LinearLayout.LayoutParams arrowLineParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(20), Utils.getRelativeWidth(37));
        arrowLineParams.leftMargin = arrowLineParams.rightMargin = Utils.getRelativeWidth(15);
        threeColumnLinear.addView(arrowTwo, arrowLineParams);
        // Type 2 builds the last column from mBlackList into listViewThree.
        initListView(2, threeColumnLinear);
        // Same replay as arrowOne's handler, one column further right: right from column two, left
        // from column three.
        arrowTwo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLastFocusCell != null) {
                    if (mLastFocusCell.hasFocus()) {
                        if (mLastFocusCell.getParent() == listViewTwo) {
                            KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
                            mLastFocusCell.dispatchKeyEvent(keyEvent);
                        } else if (mLastFocusCell.getParent() == listViewThree) {
                            KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT);
                            mLastFocusCell.dispatchKeyEvent(keyEvent);
                        }
                    }
                }
            }
        });
        // When the selector is hidden its tiles cannot take focus, so focus is sent into the first
        // column that exists. A LinearLayout that is not focusable passes the request on to its
        // first focusable descendant, the title cell.
        if (switchModeLayout != null && switchModeLayout.getVisibility() != View.VISIBLE) { //切换模式
            if (listViewOne != null) {
                listViewOne.requestFocus();
            } else if (listViewTwo != null) {
                listViewTwo.requestFocus();
            }
        }
    }


    /**
     * 最上层 切换模式区域
     */
    private LinearLayout createSwitchModeLayout() {
        // The stored mode for key 100 picks the tile that starts checked: 0 free, 2 auth, 5 save,
        // 6 num-verify. Any other value leaves every checkmark hidden.
        int model = PreferenceStore.getPreemptMode(100);
        LinearLayout switchModeLayout = new LinearLayout(mContext);
        switchModeLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams switchModeTitleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TextView switchModeTitleView = new TextView(mContext);
        switchModeTitleView.setText(Resource.getString("device_manager_switch_mode_title"));
        switchModeTitleView.setTextColor(COLOR_WHITE);
        switchModeTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(40));
        switchModeLayout.addView(switchModeTitleView, switchModeTitleParams);


        LinearLayout.LayoutParams modesLinearParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(1664), LinearLayout.LayoutParams.WRAP_CONTENT);
        modesLinearParams.topMargin = Utils.getRelativeWidth(24);
        LinearLayout modesLayout = new LinearLayout(mContext);
        modesLayout.setOrientation(LinearLayout.HORIZONTAL);
        switchModeLayout.addView(modesLayout, modesLinearParams);

        LinearLayout.LayoutParams FreemodeParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(521), Utils.getRelativeWidth(160));
        LinearLayout freeModeLinear = createModeItem(ID_MODE_FREE, "label_free_mode", "des_free_mode", model == 0);
        freeModeLinear.setFocusable(true);
        // The free tile, first in the row, is the one asked to take focus when the selector is
        // built.
        freeModeLinear.requestFocus();
        modesLayout.addView(freeModeLinear, FreemodeParams);

        LinearLayout.LayoutParams AuthmodeParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(521), Utils.getRelativeWidth(160));
        AuthmodeParams.leftMargin = Utils.getRelativeWidth(40);
        LinearLayout authModeLinear = createModeItem(ID_MODE_AUTH, "label_auth_mode", "des_auth_mode", model == 2);
        modesLayout.addView(authModeLinear, AuthmodeParams);

        LinearLayout.LayoutParams SavemodeParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(521), Utils.getRelativeWidth(160));
        LinearLayout saveModeLinear = createModeItem(ID_MODE_SAVE, "label_save_mode", "des_save_mode", model == 5);
        SavemodeParams.leftMargin = Utils.getRelativeWidth(40);
        modesLayout.addView(saveModeLinear, SavemodeParams);

        if (!ChannelCheck.isAppH()) {
            LinearLayout.LayoutParams ScreenCodemodeParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(521), Utils.getRelativeWidth(160));
            authModeLinear = createModeItem(ID_MODE_NUM_VERIFY, "label_num_verify_mode", "des_num_verify_mode", model == 6);
            ScreenCodemodeParams.topMargin = Utils.getRelativeWidth(40);
            switchModeLayout.addView(authModeLinear, ScreenCodemodeParams);
        }

        return switchModeLayout;
    }

    /**
     * Hides every mode checkmark by its Integer tag, then shows the one whose tag equals id, the
     * container id of the clicked tile. A tag that is not found makes findViewWithTag return null.
     * The resulting exception is logged and the remaining updates are skipped.
     */
    final void changeModeSelected(int id) {
        try {
            if (switchModeLayout != null && switchModeLayout.getChildCount() > 0) {
                switchModeLayout.findViewWithTag(ID_MODE_FREE).setVisibility(View.INVISIBLE);
                switchModeLayout.findViewWithTag(ID_MODE_AUTH).setVisibility(View.INVISIBLE);
                switchModeLayout.findViewWithTag(ID_MODE_SAVE).setVisibility(View.INVISIBLE);
                if (!ChannelCheck.isAppH()) {
                    switchModeLayout.findViewWithTag(ID_MODE_NUM_VERIFY).setVisibility(View.INVISIBLE);
                }
                switchModeLayout.findViewWithTag(id).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }


    /**
     * Builds one selectable mode tile. The container gets tag as its id, text labels sit on the
     * left, and a checkmark ImageView carries the same value as its tag, which is what
     * changeModeSelected looks up. The click handler maps the id back to a stored mode value.
     */
    private LinearLayout createModeItem(int tag, String title, String des, boolean isSelect) {
        LinearLayout rl = new LinearLayout(mContext);
        rl.setId(tag);
        // The state list drawable from getDeviceManagerBg paints the tile blue while it is focused
        // and translucent otherwise.
        rl.setBackgroundDrawable(getDeviceManagerBg());
        rl.setGravity(Gravity.CENTER_VERTICAL);
        rl.setOrientation(LinearLayout.HORIZONTAL);
        rl.setFocusable(true);
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        parms.leftMargin = Utils.getRelativeWidth(40);
        LinearLayout linear = new LinearLayout(mContext);
        linear.setOrientation(LinearLayout.VERTICAL);

        rl.addView(linear, parms);

        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TextView tipView = new TextView(mContext);
        tipView.setTextColor(COLOR_WHITE);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(32));
        tipView.setText(Resource.getString(title));
        linear.addView(tipView, tipParams);

        LinearLayout.LayoutParams desParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        desParams.topMargin = Utils.getRelativeWidth(12);
        TextView desView = new TextView(mContext);
        desView.setTextColor(COLOR_WHITE_70);
        desView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(28));
        desView.setText(Resource.getString(des));
        linear.addView(desView, desParams);

        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(60), Utils.getRelativeWidth(60));
        imageParams.leftMargin = Utils.getRelativeWidth(12);
        ImageView dialogImageView = new ImageView(mContext);
        dialogImageView.setTag(tag);
        Utils.setBackgroundDrawable(dialogImageView, Resource.getImagePath("icon_mode_selected"));
        rl.addView(dialogImageView, imageParams);
        if (isSelect) {
            dialogImageView.setVisibility(View.VISIBLE);
        } else {
            dialogImageView.setVisibility(View.INVISIBLE);
        }
        // Only the num-verify tile, alone on the lowest selector row, scrolls the outer
        // ScrollView: to the bottom on DPAD_DOWN and back to the top on DPAD_UP. The scroll is
        // posted so it runs after the key is handled. Returning false lets normal focus movement
        // still happen.
        if (tag == ID_MODE_NUM_VERIFY) {
            rl.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) && event.getAction() == KeyEvent.ACTION_DOWN) {
                        PreemptDeviceManagerView.this.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mScrollView != null) {
                                    mScrollView.fullScroll(View.FOCUS_DOWN);
                                }
                            }
                        });
                    } else if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) && event.getAction() == KeyEvent.ACTION_DOWN) {
                        PreemptDeviceManagerView.this.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mScrollView != null) {
                                    mScrollView.smoothScrollTo(0, 0);
                                }
                            }
                        });
                    }
                    return false;
                }
            });
        }
        // Saves the mode for key 100 from the clicked tile's id (free 0, auth 2, save 5,
        // num-verify 6), then moves the checkmark to that tile.
        rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case ID_MODE_FREE:
                        PreferenceStore.setPreemptMode(0, 100);
                        break;
                    case ID_MODE_AUTH:
                        PreferenceStore.setPreemptMode(2, 100);
                        break;
                    case ID_MODE_SAVE:
                        PreferenceStore.setPreemptMode(5, 100);
                        break;
                    case ID_MODE_NUM_VERIFY:
                        PreferenceStore.setPreemptMode(6, 100);
                        break;
                }
                changeModeSelected(v.getId());
            }
        });
        return rl;
    }

    /**
     * Builds one column: a rounded box of fixed height 368 whose contents come from initDataList,
     * and a caption under it chosen by userType (1, 2 or 3). Each column is appended to
     * listlinear, so the order of calls fixes the left-to-right order of the columns.
     */
    private void initListView(int userType, LinearLayout listlinear) {
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        listlinear.addView(linearLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        RelativeLayout rl = new RelativeLayout(mContext);
        Utils.setBackgroundDrawable(rl, DrawableUtils.getBgDrawable(16, COLOR_LIST_BACKGROUND, 0, COLOR_LIST_BORDER));
        LinearLayout.LayoutParams mcParams = new LinearLayout.LayoutParams(cellWidth, Utils.getRelativeWidth(368));
        mcParams.topMargin = Utils.getRelativeWidth(35);
        linearLayout.addView(rl, mcParams);
        TextView textView = new TextView(mContext);
        textView.setTextColor(Color.parseColor("#99ffffff"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(22));
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.topMargin = Utils.getRelativeWidth(24);
        textParams.bottomMargin = Utils.getRelativeWidth(48);
        linearLayout.addView(textView, textParams);
        switch (userType) {
            case MODEL_EDIT:
                textView.setText(Resource.getString("list_no_tip"));
                break;
            case 2:
                textView.setText(Resource.getString("list_reject"));
                break;
            case 3:
                textView.setText(Resource.getString("list_tip"));
                break;
        }
        initDataList(userType, rl);
    }

    /**
     * Fills a column box, and the order of its children matters. Index 0 of rl is the highlight
     * bar tagged "bgfocus" plus userType and index 1 is the ScrollView, because the focus listener
     * and addMChild fetch the bar with getChildAt(0) from the ScrollView's parent. Inside, listLL
     * holds the title cell at index 0 followed by one cell per device.
     */
    private void initDataList(int userType, RelativeLayout rl) {
        View focusView = new View(mContext);
        // Highlight bar, one cell tall. It stays hidden until setCurrentFocusVisible picks this
        // column, and the focus listener slides it to the focused row.
        Utils.setBackgroundDrawable(focusView, DrawableUtils.getBgDrawable(Utils.getRelativeWidth(4), COLOR_SELECTOR_BACKGROUND, 2, COLOR_SELECTOR_BORDER));
        focusView.setVisibility(View.INVISIBLE);
        focusView.setTag("bgfocus" + userType);
        LayoutParams focusParams = new LayoutParams(cellWidth, Utils.getRelativeWidth(74));
        rl.addView(focusView, focusParams);
        // The inner ScrollView cannot take focus, so D-pad focus stays on the cells. Scrolling is
        // done by the focus listener with scrollTo.
        ScrollView scrollView = new ScrollView(mContext);
        scrollView.setFillViewport(true);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setFocusable(false);
        scrollView.setFocusableInTouchMode(false);
        rl.addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        final LinearLayout listLL = new LinearLayout(mContext);
        listLL.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(listLL, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        RelativeLayout titleCell = new RelativeLayout(mContext);
        // The "title" plus userType tag lets onAttachedToWindow find this cell, and makes the
        // focus listener show the switch_list tip for it.
        titleCell.setTag("title" + userType);
        listLL.addView(titleCell, new LinearLayout.LayoutParams(cellWidth, cellHeight));
        TextView title = new TextView(mContext);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(30));
        title.setGravity(Gravity.CENTER);
        titleCell.addView(title, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        View lineView = new View(mContext);
        lineView.setBackgroundColor(COLOR_CELL_LINE);
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        titleCell.addView(lineView, lineParams);

        List<CachedPreemptBean> mList;
        // The list type picks both the data and the heading: 1 uses mAllowList, 2 uses mBlackList
        // and 3 uses mRejectList. Any other value gives an empty column.
        switch (userType) {
            case MODEL_EDIT:
                mList = mAllowList;
                title.setText(Resource.getString("allow_devices"));
                break;
            case 2:
                mList = mBlackList;
                title.setText(Resource.getString("reject_devices"));
                break;
            case 3:
                mList = mRejectList;
                title.setText(Resource.getString("no_allow_devices"));
                break;
            default:
                mList = new ArrayList<>();
                break;
        }
        // A device with no usable name gets null from getCellRL and is left out.
        for (int index = 0; index < mList.size(); index++) {
            RelativeLayout cellRL = getCellRL(mList.get(index));
            if (cellRL == null) {
                continue;
            }
            listLL.addView(cellRL);
        }

        titleCell.setFocusable(true);
        titleCell.setFocusableInTouchMode(true);
        titleCell.setOnFocusChangeListener(onFocusChangeListener);

        titleCell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.requestFocus();
            }
        });
        // Title cells consume every key while isAnimating is set. UP returns false so the
        // framework can move focus out of the column, for example up to the mode selector. LEFT
        // and RIGHT act only on ACTION_UP and jump to a neighbouring column's title cell; DOWN
        // acts only on ACTION_DOWN and goes to the first device. The other action of each of these
        // keys is still consumed.
        titleCell.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (isAnimating) {
                    return true;
                }
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        return false;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (event.getAction() != KeyEvent.ACTION_UP) {
                            break;
                        }
                        // From column one, right goes to column two; from the middle column it
                        // goes to column three. Column three has no case, so the key is consumed
                        // and focus stays.
                        switch (userType) {
                            case MODEL_EDIT:
                                listViewTwo.getChildAt(0).requestFocus();
                                break;
                            case 3:
                                listViewThree.getChildAt(0).requestFocus();
                                break;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (event.getAction() != KeyEvent.ACTION_DOWN) {
                            break;
                        }
                        // Moves down only when the column holds at least one device besides its
                        // title cell.
                        if (listLL.getChildCount() > 1) {
                            listLL.getChildAt(1).requestFocus();
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (event.getAction() != KeyEvent.ACTION_UP) {
                            break;
                        }
                        // From the middle column, left goes to column one when it exists; from
                        // column three it goes to the middle. Column one has no case.
                        switch (userType) {
                            case 3:
                                if (listViewOne != null) {
                                    listViewOne.getChildAt(0).requestFocus();
                                }
                                break;
                            case 2:
                                listViewTwo.getChildAt(0).requestFocus();
                                break;
                        }
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });

        // Stores the list by type: 1 to listViewOne, 3 to listViewTwo, 2 to listViewThree. The key
        // and focus handlers tell columns apart by comparing a parent against these fields.
        switch (userType) {
            case MODEL_EDIT:
                listViewOne = listLL;
                break;
            case 2:
                listViewThree = listLL;
                break;
            case 3:
                listViewTwo = listLL;
                break;
        }
    }

    /**
     * Reads the bean from child 2 of a cell, which getCellRL sets up as the name TextView with the
     * bean as its tag. A title cell has only two children, so getChildAt returns null and the
     * result is null. A failing cast is caught and also gives null.
     */
    final CachedPreemptBean getCellData(RelativeLayout rl) {
        try {
            TextView title = (TextView) rl.getChildAt(2);
            if (title != null) {
                return (CachedPreemptBean) title.getTag();
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }

    /**
     * Cell of normal height, used for the initial column contents.
     */
    private RelativeLayout getCellRL(CachedPreemptBean cachedPreemptBean) {
        return getCellRL(cachedPreemptBean, cellHeight);
    }

    /**
     * Builds a device cell of height celHeight; addMChild passes 1 and then grows it. Returns null
     * when getValidName finds nothing. Child order is fixed: 0 delete button, 1 cancel button, 2
     * name text holding the bean, 3 bottom line. getCellData and changeMode read children by these
     * indices.
     */
    final RelativeLayout getCellRL(CachedPreemptBean cachedPreemptBean, int celHeight) {
        String title = getValidName(cachedPreemptBean);
        if (TextUtils.isEmpty(title)) {
            SinkLog.w(TAG, "getCellRL,value is invalid");
            return null;
        }
        final RelativeLayout cellRL = new RelativeLayout(mContext);
        cellRL.setFocusable(true);
        cellRL.setFocusableInTouchMode(true);
        LinearLayout.LayoutParams rlParams = new LinearLayout.LayoutParams(cellWidth, celHeight);
        cellRL.setLayoutParams(rlParams);
        TextView okDelText = new TextView(mContext);
        okDelText.setText(Resource.getString("delete"));
        // The buttons start invisible and unfocusable. changeMode shows them and makes them
        // focusable only in edit mode.
        okDelText.setVisibility(INVISIBLE);
        okDelText.setTextColor(Color.WHITE);
        okDelText.setGravity(Gravity.CENTER);
        okDelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(24));
        Utils.setBackgroundDrawable(okDelText, DrawableUtils.getRelativeBgDrawable(4, "#80ffffff"));
        LayoutParams okDelTextParams = new LayoutParams(Utils.getRelativeWidth(80), Utils.getRelativeWidth(36));
        okDelTextParams.addRule(ALIGN_PARENT_RIGHT);
        okDelTextParams.addRule(CENTER_VERTICAL);
        okDelTextParams.rightMargin = Utils.getRelativeWidth(28);
        cellRL.addView(okDelText, okDelTextParams);

        TextView cancelText = new TextView(mContext);
        cancelText.setText(Resource.getString("cancel"));
        cancelText.setVisibility(View.INVISIBLE);
        cancelText.setGravity(Gravity.CENTER);
        cancelText.setTextColor(Color.WHITE);
        cancelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(24));
        cancelText.setIncludeFontPadding(false);
        Utils.setBackgroundDrawable(cancelText, DrawableUtils.getRelativeBgDrawable(4, "#80ffffff"));
        RelativeLayout.LayoutParams cancelTextParams = new LayoutParams(Utils.getRelativeWidth(80), Utils.getRelativeWidth(36));
        cancelTextParams.addRule(ALIGN_PARENT_RIGHT);
        cancelTextParams.addRule(CENTER_VERTICAL);
        // The cancel button sits 120 units from the right edge, to the left of the delete button
        // at 28 units. Both buttons are 80 units wide.
        cancelTextParams.rightMargin = Utils.getRelativeWidth(120);
        cellRL.addView(cancelText, cancelTextParams);

        makeBtnFocusable(new View[]{cancelText, okDelText}, false);

        TextView nameText = new TextView(mContext);
        nameText.setTextColor(Color.WHITE);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(28));
        nameText.setGravity(Gravity.CENTER);
        nameText.setTag(cachedPreemptBean);
        nameText.setText(title);
        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        parms.addRule(RelativeLayout.CENTER_IN_PARENT);
        cellRL.addView(nameText, parms);

        View lineView = new View(mContext);
        lineView.setBackgroundColor(COLOR_CELL_LINE);
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cellRL.addView(lineView, lineParams);

        cancelText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Utils.setBackgroundDrawable(v, DrawableUtils.getRelativeBgDrawable(4, hasFocus ? "#11B9F7" : "#80ffffff"));
            }
        });
        // The click handlers check visibility because the buttons stay in the layout while hidden.
        cancelText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getVisibility() == View.VISIBLE) {
                    // The button is visible only in edit mode, so changeMode here leaves edit
                    // mode.
                    changeMode();
                }
            }
        });

        okDelText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Utils.setBackgroundDrawable(v, DrawableUtils.getRelativeBgDrawable(4, hasFocus ? "#FE475D" : "#80ffffff"));
            }
        });
        // Delete. The button's grandparent is the column list. The cell collapses and is removed,
        // with focus handed to its neighbour. The bean is then read from the cell's name text,
        // deleted from PreemptSaver and removed from PreemptManager.
        okDelText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getVisibility() == View.VISIBLE) {
                    LinearLayout parentView = (LinearLayout) v.getParent().getParent();
                    if (parentView == null) {
                        return;
                    }
                    removeMChild(cellRL, parentView, true);
                    CachedPreemptBean cachedPreemptBean = getCellData(cellRL);
                    if (cachedPreemptBean != null) {
                        PreemptSaver.getInstance(mContext).delete(cachedPreemptBean);
                        PreemptManager.getInstance(mContext).removeUser(cachedPreemptBean);
                    }
                }
            }
        });
        // A click focuses the cell and forces currentMode to normal, so changeMode always enters
        // edit mode and shows the buttons.
        cellRL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.requestFocus();
                currentMode = MODEL_NORMAL;
                changeMode();
            }
        });
        cellRL.setOnFocusChangeListener(onFocusChangeListener);
        // Key handling for device cells. Keys are swallowed while a snapshot is flying or once the
        // cell has left its list. The column is found by comparing the parent with the three list
        // fields, defaulting to 1.
        cellRL.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(final View v, int keyCode, KeyEvent event) {
                final LinearLayout listLL = (LinearLayout) v.getParent();
                if (isTranslating || listLL == null) {
                    return true;
                }
                int listType = MODEL_EDIT;
                if (listLL == listViewOne) {
                    listType = MODEL_EDIT;
                } else if (listLL == listViewTwo) {
                    listType = 3;
                } else if (listLL == listViewThree) {
                    listType = 2;
                }
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            // indexOfChild gives -1 for a view that is not in the list; the clamp
                            // turns that into 0, and then nothing moves. Moving up from the first
                            // device reaches the title cell at index 0.
                            int keyPosition = Math.max(0, Math.min(listLL.indexOfChild(v), listLL.getChildCount() - 1));
                            if (keyPosition > 0) {
                                listLL.getChildAt(keyPosition - 1).requestFocus();
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            // DOWN returns true even on the last row, so focus never leaves a
                            // column downward.
                            int keyPosition = Math.max(0, Math.min(listLL.indexOfChild(v), listLL.getChildCount() - 1));
                            if (keyPosition < listLL.getChildCount() - 1) {
                                listLL.getChildAt(keyPosition + 1).requestFocus();
                            }
                        }
                        return true;

                    // RIGHT on ACTION_UP moves the device one column right. From column one it
                    // goes to the middle with listType 3. From the middle it goes to the last
                    // column with listType 2, and this move also removes the device from
                    // PreemptManager. The last column has no right move.
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (event.getAction() != KeyEvent.ACTION_UP) {
                            break;
                        }
                        if (listType == MODEL_EDIT) {
                            final CachedPreemptBean data = getCellData((RelativeLayout) v);
                            if (data != null) {
                                // removeMChild and addMChild are posted in this order on the same
                                // view, so the snapshot made by removeMChild exists when addMChild
                                // starts flying it to the target column. The saved listType
                                // changes at once, before either of them runs.
                                v.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeMChild(v, listLL, false);
                                    }
                                });
                                v.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        addMChild(data, listViewTwo);
                                    }
                                });
                                PreemptSaver.getInstance(mContext).updateListType(data, 3);
                            }
                        } else if (listType == 3) {
                            final CachedPreemptBean data = getCellData((RelativeLayout) v);
                            if (data != null) {
                                v.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeMChild(v, listLL, false);
                                    }
                                });
                                v.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        addMChild(data, listViewThree);
                                    }
                                });
                                PreemptSaver.getInstance(mContext).updateListType(data, 2);
                                PreemptManager.getInstance(mContext).removeUser(data);
                            }
                        }
                        break;
                    // LEFT on ACTION_UP moves the device back. From the middle it goes to column
                    // one with listType 1, but only while showWhiteList is true; from the last
                    // column it goes to the middle with listType 3. Nothing moves from column one.
                    // Both LEFT and RIGHT end in true, so their ACTION_DOWN is consumed as well.
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (event.getAction() != KeyEvent.ACTION_UP) {
                            break;
                        }
                        if (listType == 3) {
                            if (!showWhiteList()) {
                                return true;
                            }
                            final CachedPreemptBean data = getCellData((RelativeLayout) v);
                            if (data != null) {
                                v.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeMChild(v, listLL, false);
                                    }
                                });
                                v.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        addMChild(data, listViewOne);
                                    }
                                });
                                PreemptSaver.getInstance(mContext).updateListType(data, 1);
                            }
                        } else if (listType == 2) {
                            final CachedPreemptBean data = getCellData((RelativeLayout) v);
                            if (data != null) {
                                v.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeMChild(v, listLL, false);
                                    }
                                });
                                v.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        addMChild(data, listViewTwo);
                                    }
                                });
                                PreemptSaver.getInstance(mContext).updateListType(data, 3);
                            }
                        }
                        return true;
                    default:
                        return false;
                }
                return true;
            }
        });
        return cellRL;
    }

    /**
     * Picks the text shown for a device: the name, else the mac, else getUids(), else the empty
     * string, which getCellRL treats as a reason to skip the device. A null bean also gives the
     * empty string.
     */
    private String getValidName(CachedPreemptBean cachedPreemptBean) {
        if (cachedPreemptBean == null) {
            return "";
        }
        String value = cachedPreemptBean.name;
        if (!TextUtils.isEmpty(value)) {
            return value;
        }

        value = cachedPreemptBean.mac;
        if (!TextUtils.isEmpty(value)) {
            return value;
        }

        value = cachedPreemptBean.getUids();
        if (!TextUtils.isEmpty(value)) {
            return value;
        }

        SinkLog.i(TAG, "getValidName has no valid name:" + cachedPreemptBean);
        return "";
    }

    /**
     * Snapshot of a cell that is being moved, added on top of this view by copyView. At most one
     * exists at a time; it is removed by the next removeMChild or by the finish step in addMChild.
     */
    View mFloatView;

    /**
     * Removes a cell from its column in one of two ways. With isRotate false (a move), a snapshot
     * is taken, the cell fades out, and it is removed after animationTime + 20 ms, leaving focus
     * to addMChild. With isRotate true (a delete), the cell's height shrinks to 1 over 200 ms; it
     * is then removed and focus goes to the view now at its index.
     */
    final void removeMChild(final View view, final ViewGroup parent, boolean isRotate) {
        // Clears any leftover snapshot so that only one floats at a time.
        if (mFloatView != null) {
            if (mFloatView.getParent() != null) {
                ((ViewGroup) mFloatView.getParent()).removeView(mFloatView);
            }
            mFloatView = null;
        }
        if (!isRotate) {
            // The snapshot is taken before the fade starts, so it shows the cell at full opacity.
            mFloatView = copyView(view);

            view.animate().alpha(0).setDuration(animationTime + 20).start();
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isNeedDelayAnimation = true;
                    parent.indexOfChild(view);
                    parent.removeView(view);
                    view.setOnFocusChangeListener(null);
                }
            }, animationTime + 20);
        } else {
            final ViewGroup.LayoutParams viewParams = view.getLayoutParams();
            // Animates the layout height and reapplies the params on each frame, so the rows below
            // slide up.
            ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), 1);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    viewParams.height = (Integer) animation.getAnimatedValue();
                    view.setLayoutParams(viewParams);
                }
            });
            long duration = 200;
            animator.setDuration(duration);
            animator.start();
            isAnimating = true;
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isAnimating = false;
                }
            }, duration);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isNeedDelayAnimation = true;
                    int position = parent.indexOfChild(view);
                    parent.removeView(view);
                    view.setOnFocusChangeListener(null);
                    // Clamped to the new last index. Deleting the only device from [title, device]
                    // removes index 1, leaves one child and focuses index 0, the title cell.
                    // Deleting index 2 of three children focuses index 1.
                    position = Math.max(0, Math.min(position, parent.getChildCount() - 1));
                    parent.getChildAt(position).requestFocus();
                }
            }, duration);
        }

    }

    /**
     * Inserts a new cell for the bean at index 1, right under the title, and animates it in. The
     * insert itself is posted, while the snapshot flight below starts at once; isAnimating is set
     * right away, before the insert runs.
     */
    final void addMChild(final CachedPreemptBean mirrorUserData, final ViewGroup parent) {
        parent.post(new Runnable() {
            @Override
            public void run() {
                final RelativeLayout view = getCellRL(mirrorUserData, 1);
                if (view == null) {
                    SinkLog.w(TAG, "addMChild,value is invalid");
                    return;
                }
                // parent is the column list. Its grandparent is the column box, whose child 0 is
                // the highlight bar; the bar is hidden while the insert runs.
                final View bgFocusView = ((ViewGroup) parent.getParent().getParent()).getChildAt(0);
                if (bgFocusView != null) {
                    bgFocusView.setAlpha(0);
                }
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                // Index 1 keeps the title cell first, so a moved device always appears at the top
                // of its new column.
                parent.addView(view, 1);
                view.setAlpha(0);
                // Focusing the new cell runs the shared focus listener, which scrolls the column
                // and moves the highlight bar to the top row.
                view.requestFocus();
                final ViewGroup.LayoutParams viewParams = view.getLayoutParams();
                ValueAnimator animator = ValueAnimator.ofInt(1, cellHeight);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        viewParams.height = (Integer) animation.getAnimatedValue();
                        view.setLayoutParams(viewParams);
                    }
                });
                animator.setDuration(200);
                animator.start();
                if (arrowOne != null) {
                    // Puts the arrows level with the new cell in the second row: cellHeight times
                    // 2, minus half the gap between cell and arrow. With cellHeight 74 and a
                    // 37-pixel arrow, integer math gives 148 - (74 - 37) / 2 = 148 - 18 = 130.
                    arrowOne.animate().y(cellHeight * 2 - (cellHeight - arrowOne.getHeight()) / 2).setDuration(200).start();
                }
                arrowTwo.animate().y(cellHeight * 2 - (cellHeight - arrowTwo.getHeight()) / 2).setDuration(200).start();

                // After animationTime the cell becomes opaque, the highlight bar returns, the
                // snapshot is removed and both flags clear, which lets keys through again.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.setBackgroundColor(0);
                            view.setAlpha(1);
                        }
                        if (bgFocusView != null) {
                            bgFocusView.setAlpha(1);
                        }
                        if (mFloatView != null) {
                            if (mFloatView.getParent() != null) {
                                ((ViewGroup) mFloatView.getParent()).removeView(mFloatView);
                            }
                            mFloatView = null;
                        }
                        isAnimating = false;
                        isTranslating = false;
                    }
                }, animationTime);
            }
        });
        isAnimating = true;
        // The snapshot flies to the target column's screen position plus one cell height, the slot
        // under its title. The anticipate-overshoot interpolator first pulls it slightly back,
        // then carries it past the end before it settles.
        if (mFloatView != null) {
            int[] location = new int[2];
            parent.getLocationOnScreen(location);
            if (location.length >= 2) {
                isTranslating = true;
                mFloatView.animate()
                        .x(location[0])
                        .y(location[1] + cellHeight)
                        .setDuration(animationTime)
                        .setInterpolator(new AnticipateOvershootInterpolator(1))
                        .start();
            }
        }
    }

    /**
     * Sets both focusable flags together, so disabled buttons are skipped by both D-pad and touch
     * focus.
     */
    final void makeBtnFocusable(View[] views, boolean enable) {
        for (int index = 0; index < views.length; index++) {
            views[index].setFocusable(enable);
            views[index].setFocusableInTouchMode(enable);
        }
    }

    /**
     * Shared by every title and device cell, for both gaining and losing focus. The work is posted
     * with a 0 ms delay, or 10 ms right after a removal.
     */
    OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(final View v, final boolean hasFocus) {
            if (hasFocus) {
                mLastFocusCell = v;
            }
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Aligns each arrow with the focused row: the row top, plus the 35-unit box
                    // margin, plus half a row, minus half an arrow.
                    if (arrowOne != null) {
                        arrowOne.setY(v.getY() + Utils.getRelativeWidth(35) + v.getHeight() / 2 -
                                arrowOne.getHeight() / 2);
                    }
                    arrowTwo.setY(v.getY() + Utils.getRelativeWidth(35) + v.getHeight() / 2 -
                            arrowTwo.getHeight() / 2);
                    // A removed cell has no parent, so for it only the arrows move.
                    LinearLayout parent = (LinearLayout) v.getParent();
                    if (parent == null) {
                        return;
                    }
                    // Relies on the chain cell → column list → ScrollView → column box, whose
                    // child 0 is the highlight bar.
                    final ScrollView scrollView = (ScrollView) parent.getParent();
                    final View bgFocusView = ((ViewGroup) scrollView.getParent()).getChildAt(0);
                    // Scroll target that puts the cell's top at mid-height. Cells in the top half
                    // would give a negative value, which is clamped to 0. For example, y 444 in a
                    // 368-tall ScrollView gives 444 - 184 = 260.
                    int destyScroll = (int) Math.max(0, v.getY() - scrollView.getHeight() / 2);
                    ValueAnimator animator = ValueAnimator.ofInt(scrollView.getScrollY(), destyScroll);
                    animator.setDuration(200);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            scrollView.scrollTo(0, (Integer) animation.getAnimatedValue());
                        }
                    });
                    animator.start();
                    // Works out where the bar must sit within the box. If the content left below
                    // the target is shorter than the viewport, the list cannot scroll that far, so
                    // the position is measured from the bottom; otherwise it is y minus the
                    // target. Example: 7 rows of 74 give a height of 518; for y 444 and target
                    // 260, 518 - 260 = 258 < 368, so the bar goes to 368 - (518 - 444) = 294,
                    // which matches the maximum scroll of 150.
                    float childDestyY = parent.getHeight() - destyScroll < scrollView.getHeight() ?
                            scrollView.getHeight() - (parent.getHeight() - v.getY()) : v.getY() - destyScroll;
                    // The bar glides only if it is already visible in this column; otherwise it
                    // jumps. setCurrentFocusVisible runs later in this runnable, so after a column
                    // switch the new bar is still hidden here and does not slide in from its old
                    // spot.
                    if (bgFocusView.getVisibility() == View.VISIBLE) {
                        ValueAnimator animator1 = ValueAnimator.ofFloat(bgFocusView.getY(), childDestyY);
                        animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float value = (Float) animation.getAnimatedValue();
                                bgFocusView.setY(value);
                            }
                        });
                        animator1.setDuration(200);
                        animator1.start();
                    } else {
                        bgFocusView.setY(childDestyY);
                    }
                    // Title cells ignore keys for these 200 ms.
                    isAnimating = true;
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isAnimating = false;
                        }
                    }, 200);
                    // Shows the highlight bar and arrows for the column that the view belongs to.
                    if (v.getParent() == listViewOne) {
                        setCurrentFocusVisible(MODEL_EDIT);
                    } else if (v.getParent() == listViewTwo) {
                        setCurrentFocusVisible(3);
                    } else if (v.getParent() == listViewThree) {
                        setCurrentFocusVisible(2);
                    }
                    if (hasFocus) {
                        if ((v.getTag() != null && v.getTag().toString().contains("title"))) {
                            tipView.setText(Resource.getString("switch_list"));
                        } else {
                            tipView.setText(Resource.getString("trans_list"));
                        }
                    }
                    // Index inside the column, with the title cell at 0.
                    currentRow = parent.indexOfChild(v);
                    isLast = currentRow == parent.getChildCount() - 1;
                    // In edit mode, a newly focused view ends edit mode through changeMode.
                    // changeMode acts on currentFocusView, which still holds the previously
                    // focused cell because it is reassigned only after this call.
                    if (currentMode == MODEL_EDIT && hasFocus) {
                        changeMode();
                    }
                    currentFocusView = v;
                    isNeedDelayAnimation = false;
                }
            }, isNeedDelayAnimation ? 10 : 0);
        }
    };

    /**
     * Lets the host choose which column shows its highlight bar and arrows. It needs init to have
     * built the columns, since setCurrentFocusVisible looks up their highlight bars.
     */
    public void setType(int type) {
        mUserType = type;
        setCurrentFocusVisible(type);
    }

    public int getCurrentRow() {
        return currentRow;
    }

    public boolean isLastRow() {
        return isLast;
    }

    public int getCurrentColumn() {
        return currentColumn;
    }

    public int getMode() {
        return currentMode;
    }

    /**
     * Toggles edit mode on currentFocusView, a device cell whose children 0, 1 and 2 are delete,
     * cancel and name. Entering edit mode slides the name left until it ends 30 units before the
     * cancel button; after 200 ms both buttons become focusable and cancel is focused, and they
     * are shown only if edit mode is still on by then. Leaving edit mode recentres the name, hides
     * the buttons and returns focus to the cell.
     */
    public void changeMode() {
        SinkLog.i(TAG, "changeMode = " + currentMode);
        switch (currentMode) {
            case MODEL_NORMAL:
                if (currentFocusView != null && currentFocusView instanceof ViewGroup) {
                    final View deleteBtn = ((ViewGroup) currentFocusView).getChildAt(0);
                    final View cancelBtn = ((ViewGroup) currentFocusView).getChildAt(1);
                    final TextView nameText = (TextView) ((ViewGroup) currentFocusView).getChildAt(2);
                    // The buttons stay unfocusable during the slide, so focus cannot land on a
                    // button that is still hidden.
                    makeBtnFocusable(new View[]{deleteBtn, cancelBtn}, false);
                    nameText.animate().x(cancelBtn.getX() - nameText.getWidth() - Utils.getRelativeWidth(30)).setDuration(200).start();
                    currentFocusView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (currentMode == MODEL_EDIT) {
                                deleteBtn.setVisibility(View.VISIBLE);
                                cancelBtn.setVisibility(View.VISIBLE);
                            }
                            makeBtnFocusable(new View[]{deleteBtn, cancelBtn}, true);
                            cancelBtn.requestFocus();
                        }
                    }, 200);
                    cancelBtn.requestFocus();
                }
                // The mode flips even when there is no focused cell.
                currentMode = MODEL_EDIT;
                break;
            case MODEL_EDIT:
                if (currentFocusView != null && currentFocusView instanceof ViewGroup) {
                    final View deleteBtn = ((ViewGroup) currentFocusView).getChildAt(0);
                    final View cancelBtn = ((ViewGroup) currentFocusView).getChildAt(1);
                    final TextView nameText = (TextView) ((ViewGroup) currentFocusView).getChildAt(2);
                    makeBtnFocusable(new View[]{deleteBtn, cancelBtn}, false);
                    // Centres the name: half the cell width minus half the text width.
                    nameText.animate().x(currentFocusView.getWidth() / 2 - nameText.getWidth() / 2).setDuration(200).start();
                    deleteBtn.setVisibility(View.INVISIBLE);
                    cancelBtn.setVisibility(View.INVISIBLE);
                    currentFocusView.requestFocus();
                }
                currentMode = MODEL_NORMAL;
                break;
        }
    }

    /**
     * Shows the highlight bar of only the column named by tag (1, 3 or 2) and sets the arrows.
     * Rotation 0 is used where a move from that column goes left and 180 where it goes right.
     * Column one shows arrowOne at 180, the middle column shows arrowOne at 0 and arrowTwo at 180,
     * and the last column shows arrowTwo at 0.
     */
    final void setCurrentFocusVisible(int tag) {
        // "bgfocus1" is missing when the first column was not built, so it is the only bar that is
        // null-checked.
        View dialogView = findViewWithTag("bgfocus" + MODEL_EDIT);
        if (dialogView != null) {
            dialogView.setVisibility(tag == MODEL_EDIT ? VISIBLE : INVISIBLE);
        }
        findViewWithTag("bgfocus" + 3).setVisibility(tag == 3 ? VISIBLE : INVISIBLE);
        findViewWithTag("bgfocus" + 2).setVisibility(tag == 2 ? VISIBLE : INVISIBLE);
        switch (tag) {
            case 1:
                if (arrowOne != null) {
                    arrowOne.setVisibility(VISIBLE);
                    arrowOne.setRotation(180);
                }
                arrowTwo.setVisibility(INVISIBLE);
                break;
            case 2:
                if (arrowOne != null) {
                    arrowOne.setVisibility(INVISIBLE);
                }
                arrowTwo.setVisibility(VISIBLE);
                arrowTwo.setRotation(0);
                break;
            case 3:
                if (arrowOne != null) {
                    arrowOne.setVisibility(VISIBLE);
                    arrowOne.setRotation(0);
                }
                arrowTwo.setVisibility(VISIBLE);
                arrowTwo.setRotation(180);
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        View focusView = findViewWithTag("title" + mUserType);
        if (focusView != null) {
            focusView.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 100);
        }
    }

    /**
     * Draws the view into its drawing cache and shows that bitmap in a new ImageView of the same
     * size, added to this root and dimmed by a translucent black background. The view's screen
     * coordinates are used directly as local X/Y, so the copy covers the original cell when this
     * view's origin is at the screen's top-left.
     */
    private View copyView(View view) {
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        ImageView imageView = new ImageView(mContext);
        imageView.setImageBitmap(bitmap);
        int width = view.getWidth();
        int height = view.getHeight();
        imageView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        addView(imageView);
        if (location.length >= 2) {
            imageView.setX(location[0]);
            imageView.setY(location[1]);
        }
        imageView.setBackgroundColor(Color.parseColor("#66000000"));
        return imageView;
    }

    /**
     * Background for the mode tiles. The first matching state wins: the translucent fill applies
     * when the tile is not focused, pressed or checked, and the blue fill applies when it is
     * focused and not pressed.
     */
    public static Drawable getDeviceManagerBg() {
        int[] enabled_check_checked = new int[]{-android.R.attr.state_focused, -android.R.attr.state_pressed, -android.R.attr.state_pressed, -android.R.attr.state_checked};
        int[] focused = new int[]{android.R.attr.state_focused, -android.R.attr.state_pressed};
        StateListDrawable stateListDrawable = new StateListDrawable();
        GradientDrawable bg0 = DrawableUtils.getBgDrawable(16, Color.parseColor("#10FFFFFF"), 0, Color.parseColor("#10FFFFFF"));
        GradientDrawable bg2 = DrawableUtils.getBgDrawable(16, Color.parseColor("#3370FF"), 0, Color.parseColor("#10FFFFFF"));
        stateListDrawable.addState(enabled_check_checked, bg0);
        stateListDrawable.addState(focused, bg2);
        return stateListDrawable;
    }

    /**
     * Always true here, so the first column and arrowOne are built and left moves into column one
     * are allowed.
     */
    final boolean showWhiteList() {
        return true;
    }
}
