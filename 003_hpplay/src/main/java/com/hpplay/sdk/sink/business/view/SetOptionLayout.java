/*
 * Builds a vertical list of choices for one setting, picked by the numeric type of a MenuOption,
 * and marks the choice now in effect. setOptionBean rebuilds everything through initView. initView
 * fills parallel label and value arrays, sizes a rounded background panel to the row count, stacks
 * PlayerMenu rows over it and adds an optional description below. show() reads the current setting
 * from PreferenceStore, Session, the play parameters or the player, turns it into a label, and
 * marks each row whose title equals that label. Clicks and keys go to SetOptionClickListener and
 * SetOptionKeyListener, which receive this layout and can reach its package-private fields.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.business.controller.AbsMenuController;
import com.hpplay.sdk.sink.business.controller.SubMenuFocusListener;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.business.view.bean.MenuOption;
import com.hpplay.sdk.sink.business.widget.PlayerMenu;
import com.hpplay.sdk.sink.feature.PinCodeSetting;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetOptionLayout extends RelativeLayout {
    /**
     * Four-character mask with every display mode turned on. filterValues falls back to it, and
     * its length is also the number of texts and mask digits filterValues expects.
     */
    private static final String TAG_VALUE = "1111";
    private final String tag = "SetOptionLayout";
    private Context context;
    /**
     * Package-private like callback, menuController and menus, so other classes in this package,
     * including the listeners this class creates, can reach them.
     */
    MenuOption optionBean;
    /**
     * Row labels and the values stored for them, kept index-aligned: row i shows displayNames[i]
     * and carries values[i] as its view tag. show() also indexes displayNames directly with stored
     * setting numbers.
     */
    private String[] displayNames;
    private String[] values;
    PlayerMenuListener callback;
    private SubMenuFocusListener menuPresenter;
    AbsMenuController menuController;
    /**
     * Label-to-value pairs filled by bindValues. Its size, not the array length, sets the number
     * of rows, the number of separators and the panel height. Two equal labels would collapse into
     * one entry.
     */
    private Map<String, String> valueMap = new HashMap<>();
    private RelativeLayout container;
    PlayerMenu[] menus;
    /**
     * Read once at construction. When true, show() marks the current row but does not move focus
     * to it.
     */
    private boolean clickInTouch = Feature.isClickInTouchScreen();
    private OnClickListener clickListener = new SetOptionClickListener(this);

    /**
     * Builds no views; nothing appears until setOptionBean is called.
     */
    public SetOptionLayout(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Builds the views at once, while menuPresenter is still null. Rows made here therefore get no
     * presenter, and a later setMenuPresenter does not reach them until setOptionBean runs again.
     */
    public SetOptionLayout(Context context, MenuOption optionBean) {
        super(context);
        this.context = context;
        setOptionBean(optionBean);
    }

    /**
     * Rebuilds the whole view tree for the current optionBean. Each case assigns labels and
     * values, while any other type hits default and keeps whatever arrays are already held.
     */
    private void initView() {
        // Drops the rows and tip of any previous option, so a second setOptionBean does not stack
        // views on top of the old ones.
        removeAllViews();
        SinkLog.i(tag, "initView " + optionBean);
        if (optionBean != null) {
            SinkLog.i(tag, "initView " + optionBean.type);
            switch (optionBean.type) {
                //屏幕适配
                case 1:
                    displayNames = new String[]{Resource.getString("surface_auto_adapt"), Resource.getString
                            ("surface_surfaceview"), Resource.getString("surface_glsurfaceview"), Resource.getString("surface_softdecode"),
                            Resource.getString("surface_glsurfaceview_extended")};
                    // Value 3 is absent, so index and stored value differ for the last two
                    // entries; show() maps 4 and 5 back one row, 5 to the final row.
                    values = new String[]{String.valueOf(0), String.valueOf(1), String.valueOf(2),
                            String.valueOf(4)
                            , String.valueOf(5)};
                    break;

                //分辨率
                case 2:
                    displayNames = new String[]{"1920X1080 " + Resource.getString("mirror_fenbianlv_fhd"), "1280X720 " + Resource.getString
                            ("mirror_fenbianlv_sd"), "1280X1080 " + Resource.getString("mirror_fenbianlv_hd")};
                    values = new String[]{"1920*1080", "1280*720", "1280*1080"};
                    break;
                //fps设置
                case 3:
                    displayNames = new String[]{Resource.getString("surface_auto_choose"), "30FPS", "60FPS"};
                    values = new String[]{"0", "30", "60"};
                    break;
                //播放重置
                case 4:
                    displayNames = new String[]{Resource.getString("surface_auto_adapt"), Resource.getString("mirror_reset_open"), Resource
                            .getString("mirror_reset_close")};
                    values = new String[]{String.valueOf(0), String.valueOf(1), String.valueOf(2)};
                    break;
                //pin码显示
                case 5:
                    displayNames = new String[]{Resource.getString("mirror_pin_dismiss"), Resource.getString("mirror_pin_auto_dismiss"),
                            Resource.getString("mirror_pin_shows")};
                    values = new String[]{String.valueOf(0), String.valueOf(1), String.valueOf(2)};
                    break;
                //显示模式
                case 6:
                    // Both arrays pass through the same mask and stored mode, so labels and values
                    // stay aligned. With mask "0101", reversed to "1010", and a stored mode of 0
                    // or 3, only auto fit (0) and center align (3) remain.
                    displayNames = filterValues(PreferenceStore.getDisplayModeMenu(), new String[]{
                            Resource.getString("mi_auto_fit"), Resource.getString("mirror_screen_top_align"), Resource.getString
                            ("mirror_screen_center_align"), Resource.getString("mirror_screen_bottom_align")});

                    values = filterValues(PreferenceStore.getDisplayModeMenu(), new String[]{String.valueOf
                            (0), String.valueOf(2), String.valueOf(3), String
                            .valueOf(4)
                    });
                    break;
                // Only two rows; show() picks the second one when the stored display mode is 8.
                case 7:
                    displayNames = new String[]{Resource.getString("mirror_original"), Resource.getString("mirror_fullscreen")
                    };
                    values = new String[]{String.valueOf(0), String.valueOf(8)
                    };
                    break;
                //进度显示开关
                case 302:
                    displayNames = new String[]{
                            Resource.getString("open"),
                            Resource.getString("close")};
                    values = new String[]{
                            String.valueOf(1),
                            String.valueOf(0)};
                    break;
                //播放器
                case 100:
                    displayNames = new String[]{Resource.getString("surface_auto_choose"), Resource.getString("player_system"), Resource
                            .getString("player_lebo")};
                    values = new String[]{String.valueOf(0), String.valueOf(1), String.valueOf(2)};
                    break;
                //倍速设置
                case 101:
                    displayNames = new String[]{"0.5X", "0.75X", "1.0X", "1.25X", "1.5X", "2.0X"};
                    values = new String[]{"0.5", "0.75", "1.0", "1.25", "1.5", "2.0"};
                    break;
                //解码方式
                case 102:
                    displayNames = new String[]{Resource.getString("surface_auto_choose"), Resource.getString("play_decode_hard"), Resource
                            .getString("play_decode_soft")};
                    values = new String[]{String.valueOf(0), String.valueOf(1), String.valueOf(2)};
                    break;
                //渲染方式
                case 103:
                    displayNames = new String[]{Resource.getString("surface_auto_choose"), Resource.getString("surface_surfaceview"),
                            Resource.getString("surface_glsurfaceview")};
                    values = new String[]{String.valueOf(0), String.valueOf(1), String.valueOf(2)};
                    break;
                //自适应/全屏切换
                case 300:
                    displayNames = new String[]{Resource.getString("mi_auto_fit"), Resource.getString("mi_full_screen")};
                    values = new String[]{String.valueOf(0), String.valueOf(1)};
                    break;
                default:
                    break;
            }
            // Pairs are stored only when both arrays have the same length. Otherwise the map is
            // not extended and no rows are added for this option.
            bindValues(displayNames, values);
            // Background panel only: the rows are added to this layout, not to the container, and
            // placed over it with ALIGN_LEFT and ALIGN_TOP/BELOW. That placement is why the panel
            // needs a generated id.
            container = new RelativeLayout(context);
            container.setId(Utils.generateViewId());
            GradientDrawable drawable = DrawableUtils.createCornerDrawable(Utils.getRelativeWidth(6), Color.parseColor
                    ("#33ffffff"));
            Utils.setBackgroundDrawable(container, drawable);
            // Height is one 96-unit row per entry, e.g. three entries give 288 units, matching the
            // rows stacked below.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(422), Utils
                    .getRelativeWidth(96) * valueMap.size());
            int verticalMargin = Utils.getRelativeWidth(25);
            // The 25-unit margin offsets the panel from this layout's edges. Rows get the same
            // offset by aligning to the panel.
            params.setMargins(verticalMargin, verticalMargin, verticalMargin, verticalMargin);
            addView(container, params);
            // Starts at 1 so a one-pixel separator sits on each border between rows and none above
            // the first row; n rows get n-1 lines.
            for (int i = 1; i < valueMap.size(); i++) {
                View tempLine = new View(context);
                tempLine.setBackgroundColor(Color.parseColor("#80000000"));
                RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                        .MATCH_PARENT, 1);
                lineParams.topMargin = Utils.getRelativeWidth(96) * i;
                container.addView(tempLine, lineParams);
            }
            int[] ids = new int[valueMap.size()];
            menus = new PlayerMenu[valueMap.size()];
            for (int i = 0; i < valueMap.size(); i++) {
                ids[i] = Utils.generateViewId();
                PlayerMenu menu = new PlayerMenu(context);
                menu.setController(menuPresenter);
                menu.setId(ids[i]);
                setViewFocusable(menu, true);
                // Left and right focus point back to the row itself, so D-pad left/right cannot
                // move focus out of the list.
                menu.setNextFocusLeftId(menu.getId());
                menu.setNextFocusRightId(menu.getId());
                menu.setTitle(displayNames[i]);
                // The value to store for this row is carried on the view tag. show() matches rows
                // by title, not by this tag.
                menu.setTag(values[i]);
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(422),
                        Utils.getRelativeWidth(96));
                p.addRule(RelativeLayout.ALIGN_LEFT, container.getId());
                // Each later row goes below the previous row's id, and the first aligns with the
                // panel top. The last row's down focus points at itself so focus stops at the
                // bottom. A single-row list skips this because its only row takes the else branch.
                if (i > 0) {
                    p.addRule(RelativeLayout.BELOW, ids[i - 1]);
                    if (i == valueMap.size() - 1) {
                        menu.setNextFocusDownId(menu.getId());
                    }
                } else {
                    p.addRule(RelativeLayout.ALIGN_TOP, container.getId());
                }
                addView(menu, p);
                // One click listener is shared by every row, while each row gets its own key
                // listener; both are given this layout.
                menu.setOnClickListener(clickListener);
                menu.setOnKeyListener(new SetOptionKeyListener(this));
                menus[i] = menu;
            }
        }

        // The tip is added only when there is a description, placed 54 units below the panel.
        // Without one, the warning is logged even when rows were built.
        if (optionBean != null && !TextUtils.isEmpty(optionBean.description)) {
            TextView tip = new TextView(context);
            tip.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(32));
            tip.setTextColor(Color.WHITE);
            tip.setGravity(Gravity.LEFT);
            tip.setText(optionBean.description);
            tip.setPadding(0, 0, 0, 0);
            tip.setIncludeFontPadding(false);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(422), RelativeLayout
                    .LayoutParams.WRAP_CONTENT);
            p.addRule(BELOW, container.getId());
            p.topMargin = Utils.getRelativeWidth(54);
            p.leftMargin = Utils.getRelativeWidth(25);
            addView(tip, p);
        } else {
            SinkLog.w(tag, "initView,mOptionBean is invalid");
        }
    }

    /**
     * Sets focusable, focusable-in-touch-mode and clickable together, so a row reacts the same way
     * to D-pad and touch.
     */
    private void setViewFocusable(View v, boolean focusable) {
        v.setFocusable(focusable);
        v.setFocusableInTouchMode(focusable);
        v.setClickable(focusable);
    }

    /**
     * Replaces the option and rebuilds the views at once. Call setMenuPresenter before this so the
     * new rows receive the presenter.
     */
    public void setOptionBean(MenuOption optionBean) {
        this.optionBean = optionBean;
        initView();
    }

    public MenuOption getOptionBean() {
        return optionBean;
    }

    public void setCallback(PlayerMenuListener callback) {
        this.callback = callback;
    }

    public void setMenuPresenter(SubMenuFocusListener menuPresenter) {
        this.menuPresenter = menuPresenter;
    }

    public void setMenuController(AbsMenuController menuController) {
        this.menuController = menuController;
    }

    /**
     * Works out selectedTag, the label of the setting now in effect, then marks every row whose
     * title equals it. If no case sets a label, or the label is absent from the list, no row is
     * marked and focus does not move.
     */
    public void show() {
        if (optionBean != null) {
            String selectedTag = "";
            switch (optionBean.type) {
                //播放器
                case 100:
                    // The stored player type is used directly as a row index, in the order of the
                    // values built for type 100.
                    int playerType = PreferenceStore.getPlayerType();
                    selectedTag = displayNames[playerType];
                    break;
                //解码方式
                case 102:
                    // The decoder number from the play parameters indexes the labels directly.
                    // Without parameters, the first (auto) row is chosen.
                    OutParameters out = getOutParameters();
                    if (out != null) {
                        selectedTag = displayNames[out.videoDecoder];
                    } else {
                        selectedTag = displayNames[0];
                    }
                    break;
                //渲染方式
                case 103:
                    int surfaceType = PreferenceStore.getVideoSurfaceType();
                    // Surface types beyond the list length fall back to the first, auto row.
                    selectedTag = surfaceType < displayNames.length ? displayNames[surfaceType] : displayNames[0];
                    break;
                //倍速设置
                case 101:
                    // Speed comes from the live player view. With no controller or view it stays
                    // 0, and the 1.0X row is chosen.
                    AbsPlayerView pl = getPlayerView();
                    float speed = 0f;
                    if (pl != null) {
                        speed = pl.getSpeed();
                    }
                    SinkLog.i(tag, "show speed:" + speed);
                    if (speed > 0) {
                        boolean match = false;
                        for (int i = 0; i < values.length; i++) {
                            // Compared as BigDecimal so scale does not matter: a speed of 1.5f
                            // becomes 1.5, equals "1.5" at index 4 and gives "1.5X". A speed such
                            // as 1.1f widens to 1.100000023841858 and matches nothing, so the
                            // default below applies.
                            if (new BigDecimal(values[i]).compareTo(BigDecimal.valueOf(speed)) == 0) {
                                selectedTag = displayNames[i];
                                match = true;
                                break;
                            }
                        }
                        if (!match) {
                            // "1.0X" is the literal label of the third row, so this fallback still
                            // marks a row.
                            selectedTag = "1.0X";
                        }
                    } else {
                        selectedTag = "1.0X";
                    }
                    break;
                //屏幕适配
                case 1:
                    // Values 0 to 2 index the list directly, while 4 selects displayNames[3].
                    int type = PreferenceStore.getSurfaceType();
                    //取值5对应列表最后一项
                    if (type == 4 || type == 5) {
                        selectedTag = displayNames[type - 1];
                    } else {
                        selectedTag = displayNames[type];
                    }
                    break;
                //分辨率
                case 2:
                    // Only exact 1920x1080 and 1280x720 get their own rows, and any other
                    // two-element resolution marks the 1280X1080 row. The labels are rebuilt from
                    // the same resource strings as in initView so the titles match. A result of
                    // any other length leaves selectedTag empty.
                    int[] screenResolution = PreferenceStore.getMirrorResolution(context);
                    if (screenResolution.length == 2) {
                        if (screenResolution[0] == 1920 && screenResolution[1] == 1080) {
                            selectedTag = "1920X1080 " + Resource.getString("mirror_fenbianlv_fhd");
                        } else if (screenResolution[0] == 1280 && screenResolution[1] == 720) {
                            selectedTag = "1280X720 " + Resource.getString("mirror_fenbianlv_sd");
                        } else {
                            selectedTag = "1280X1080 " + Resource.getString("mirror_fenbianlv_hd");
                        }
                    }
                    break;
                //pin码显示
                case 5:
                    // A session pin setting takes precedence over the stored preference. Its
                    // showType -1 defers to isShow: shown maps to row 2, hidden to row 0. Without
                    // a session setting, a stored -1 defaults to row 1.
                    PinCodeSetting pin = Session.getInstance().getPinCodeSetting();
                    int showPin;
                    if (pin != null) {
                        showPin = pin.showType;
                        if (showPin == -1) {
                            if (pin.isShow) {
                                showPin = 2;
                            } else {
                                showPin = 0;
                            }
                        }
                    } else {
                        showPin = PreferenceStore.getMirrorPinShowType();
                        if (showPin == -1) {
                            showPin = 1;
                        }
                    }
                    selectedTag = displayNames[showPin];

                    break;
                //fps设置
                case 3:
                    // 0 means no cap and shows the auto label. 30 or 60 build "30FPS" or "60FPS",
                    // and any other number matches no row.
                    int fps = PreferenceStore.getFpsMax();
                    if (fps == 0) {
                        selectedTag = Resource.getString("surface_auto_choose");
                    } else {
                        selectedTag = fps + "FPS";
                    }
                    break;
                //播放重置
                case 4:
                    // The stored reset choice indexes the three rows directly.
                    int pos = PreferenceStore.getResetPlayerWhenMirror();
                    selectedTag = displayNames[pos];
                    break;
                //显示模式
                case 6:
                    // Mode numbers follow the values in initView: 0, 2, 3 and 4. Mode 1 maps to
                    // the full-screen label, which this option's list does not contain, so no row
                    // is marked.
                    int cropMode = PreferenceStore.getDisplayMode();
                    SinkLog.i(tag, "show, MENU_MIRROR_VIDEO_CROP,cropMode " + cropMode);
                    switch (cropMode) {
                        case 0:
                            selectedTag = Resource.getString("mi_auto_fit");
                            break;
                        case 1:
                            selectedTag = Resource.getString("mi_full_screen");
                            break;
                        case 2:
                            selectedTag = Resource.getString("mirror_screen_top_align");
                            break;
                        case 3:
                            selectedTag = Resource.getString("mirror_screen_center_align");
                            break;
                        case 4:
                            selectedTag = Resource.getString("mirror_screen_bottom_align");
                            break;
                        default:
                            break;
                    }
                    break;
                case 7:
                    int flag = PreferenceStore.getDisplayMode();
                    // 8 marks the fullscreen row; every other mode marks the original row.
                    selectedTag = flag == 8 ? displayNames[1] : displayNames[0];
                    break;
                //自适应/全屏切换
                case 300:
                    int switchTag = PreferenceStore.getDisplayMode();
                    // Only 0 selects auto fit; any non-zero mode selects full screen.
                    selectedTag = switchTag == 0 ? Resource.getString("mi_auto_fit") : Resource
                            .getString("mi_full_screen");
                    break;
                //进度显示开关
                case 302:
                    int progressTag = PreferenceStore.getMiShowProgress();
                    // 1 selects open; any other stored value selects close.
                    selectedTag = progressTag == 1 ? Resource.getString("open") :
                            Resource.getString("close");
                    break;
                default:
                    break;
            }
            // Checks every row instead of stopping at the first match, so each non-matching row is
            // explicitly unmarked. In touch-click mode, focus is left where it is.
            for (int i = 0; i < menus.length; i++) {
                PlayerMenu menu = menus[i];
                if (TextUtils.equals(menu.getTitle(), selectedTag)) {
                    menu.setIconSelected(true);
                    if (!clickInTouch) {
                        menu.requestFocus();
                    }
                } else {
                    menu.setIconSelected(false);
                }
            }
        }
    }

    /**
     * Fills valueMap only when both arrays have equal length. A mismatch adds nothing, and
     * initView then builds no new rows.
     */
    private void bindValues(String[] names, String[] values) {
        if (names.length == values.length) {
            for (int i = 0; i < names.length; i++) {
                valueMap.put(names[i], values[i]);
            }
        }
    }

    /**
     * Re-enables focus and clicks on every row built by the last initView.
     */
    public void refreshVipAuthUi() {
        SinkLog.i(tag, "notifyRefreshVipAuthUI");
        for (PlayerMenu menu : menus) {
            setViewFocusable(menu, true);
        }
    }

    /**
     * Returns null when no PlayController is registered or the controller has no player view.
     */
    private AbsPlayerView getPlayerView() {
        AbsPlayerView playerView = null;
        PlayController controller = UISession.getInstance().getPlayController();
        if (controller != null) {
            playerView = controller.getPlayerView();
        }
        return playerView;
    }

    /**
     * Parameters of the current playback, taken from the UI session. show() falls back to the
     * first row when this is null.
     */
    private OutParameters getOutParameters() {
        return UISession.getInstance().getPlayParameters();
    }

    /**
     * @param fullValue 设置哪些选项显示，按照0000格式共4位，反转后每一位对应一个值；0表示不显示，1表示支持显示
     * @param texts     对应fullValue的字符串
     * @return 需要显示的字符串，texts无效时返回null
     */
    public String[] filterValues(String fullValue, String[] texts) {
        // Returns null unless exactly four texts are given. The mask is checked in trimmed form,
        // and an empty, wrong-length or non-digit mask becomes all-on.
        String[] result = null;
        if (texts != null && texts.length == TAG_VALUE.length()) {
            if (TextUtils.isEmpty(fullValue) || (fullValue.trim().length() != TAG_VALUE.length()) || !android.text.TextUtils.isDigitsOnly(fullValue.trim())) {
                SinkLog.w(tag, "getDisplayModeValueArr,value is invalid");
                fullValue = TAG_VALUE;
            }
            // Reversed so that the character at index i controls texts[i]: a stored "0011" becomes
            // "1100" and keeps texts[0] and texts[1].
            fullValue = new StringBuffer(fullValue.trim()).reverse().toString();
            // If the stored display mode is 1, or the mask would hide its row, the mask is reset
            // to all-on. E.g. mask "1100" with mode 3 checks index 2, finds '0' and shows all
            // four.
            int initMode = PreferenceStore.getDisplayMode();
            if (initMode == 1 || !isModeEnabled(initMode, fullValue)) {
                SinkLog.w(tag, "getDisplayModeValueArr,initMode is invalid");
                fullValue = TAG_VALUE;
            }
            char[] chars = fullValue.toCharArray();
            List<String> displayMode = new ArrayList<>();
            for (int i = 0, length = chars.length; i < length; i++) {
                char c = chars[i];
                // Only the character '1' keeps an entry, and '0' or any other digit drops it. The
                // order of texts is preserved.
                if (c == '1') {
                    displayMode.add(texts[i]);
                }
            }
            result = displayMode.toArray(new String[displayMode.size()]);
        } else {
            SinkLog.w(tag, "fullValue is invalid");
        }
        return result;
    }

    /**
     * Mode 0 checks the first mask character. Modes 2 up to the mask length check character mode-1
     * (mode 2 → index 1, mode 4 → index 3), matching the 0, 2, 3, 4 values in initView. Mode 1 and
     * any other number return false.
     */
    public boolean isModeEnabled(int mode, String value) {
        return (mode == 0 && value.charAt(0) == '1') || (mode > 1
                && mode <= value.length() && value.charAt(mode - 1) == '1');
    }
}
