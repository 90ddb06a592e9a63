/*
 * Builds and drives one option list in the player and mirroring settings panel, a column of
 * selectable rows for a single setting chosen by the bean's menuType. setOptionBean fills parallel
 * label and value arrays for that type and initView lays out one PlayerMenu row per entry over a
 * rounded background box. show() reads the current setting from PreferenceStore, the session or
 * the live player, turns it into a label, and selects the row whose text equals it. A click or a
 * D-pad right press selects that row and reports menuType, the row text and its value tag to the
 * change listener.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.controller.AbsMenuController;
import com.hpplay.sdk.sink.business.controller.PlayerSetController;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.business.view.bean.SetOptionBean;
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
import java.util.Map;

/**
 * RelativeLayout holding the background box, the option rows stacked inside it and an optional tip
 * text below. Rows are rebuilt on every setOptionBean call, so any listener handed to rows at
 * build time must be set before that call.
 */
public class SetOptionLayout extends RelativeLayout {
    private final String TAG = "SetOptionLayout";
    private Context mContext;
    /**
     * Maps each display label to its stored value; its entry count sets how many rows and
     * separators are built, and it is keyed by label text.
     */
    private Map<String, String> mOptionTargetMap = new HashMap<String, String>();
    /**
     * Rows in display order, index i holding mShowArr[i] as text and mValueArr[i] as tag; null
     * until a non-null bean has been laid out.
     */
    PlayerMenu[] mMenus;
    SetOptionBean mOptionBean;

    /**
     * Read once at construction; when true, show() selects the current row without moving focus to
     * it.
     */
    private boolean mIsClickInTouchScreen = Feature.isClickInTouchScreen();
    /**
     * Labels for the current menuType; show() matches stored settings against these strings, so a
     * label change must be mirrored in show().
     */
    private String[] mShowArr;
    /**
     * Values parallel to mShowArr; each becomes the tag of its row and is what the change listener
     * receives on click.
     */
    private String[] mValueArr;
    PlayerSetFragment.OnChangeMenuListener mChangeListener;
    AbsMenuController mMenuController;
    /**
     * Passed to each PlayerMenu only while initView runs, so setting it after setOptionBean has no
     * effect on existing rows.
     */
    private PlayerSetController.onSubMenuFocusChangeListener mSubMenuFocusChangeListener;
    /**
     * Default four-digit mask with every display mode enabled, used when the configured mask or
     * the stored mode is unusable.
     */
    private static final String MIRROR_VIDEO_DISPLAY_MODE_MENU = "1111";
    /**
     * Background box sized to the row count; rows and the tip are positioned relative to its id.
     */
    private RelativeLayout mChooseRL;

    /**
     * Shared click handler for all rows; it marks exactly the clicked row as selected, whether the
     * click came from touch or from performClick on D-pad right.
     */
    private OnClickListener mClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            for (int i = 0; i < mMenus.length; i++) {
                if (mMenus[i] == view) {
                    mMenus[i].select(true);
                } else {
                    mMenus[i].select(false);
                }
            }
            // The change is only reported when both a listener and a bean exist; the selection
            // change above happens either way.
            if (mChangeListener != null && mOptionBean != null) {
                // The tag is the row's entry from mValueArr, for example "1.25" for the 1.25X
                // speed row.
                String value = view.getTag().toString();
                PlayerMenu playerMenu = (PlayerMenu) view;
                mChangeListener.onChangedMenu(mOptionBean.menuType, playerMenu.getText(), value);
            }
        }
    };

    public SetOptionLayout(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Builds the rows at once, before any listener can be set, so these rows get a null
     * focus-change listener unless setOptionBean is called again later.
     */
    public SetOptionLayout(Context context, SetOptionBean bean) {
        super(context);
        this.mContext = context;
        setOptionBean(bean);
    }

    /**
     * Fills mShowArr and mValueArr for the bean's menuType, then creates the box, separators, rows
     * and tip. Existing children are removed first, but mOptionTargetMap keeps earlier entries.
     */
    private void initView() {
        // Clears rows from a previous bean so repeated setOptionBean calls do not stack views.
        removeAllViews();
        SinkLog.i(TAG, "initView " + mOptionBean);
        if (mOptionBean != null) {
            SinkLog.i(TAG, "initView " + mOptionBean.menuType);
            switch (mOptionBean.menuType) {
                case 1: // surface type
                    mShowArr = new String[]{
                            Resource.getString("surface_auto_adapt"),
                            Resource.getString("surface_surfaceview"),
                            Resource.getString("surface_glsurfaceview"),
                            Resource.getString("surface_softdecode"),
                            Resource.getString("surface_glsurfaceview_extended")
                    };
                    // Value 3 is skipped, so the row index differs from the stored value for the
                    // last two rows. show() corrects for this when the stored value is 4 or 5.
                    mValueArr = new String[]{
                            String.valueOf(0),
                            String.valueOf(1),
                            String.valueOf(2),
                            String.valueOf(4),
                            String.valueOf(5)
                    };
                    break;
                case 2: // mirror resolution
                    mShowArr = new String[]{
                            "1920X1080 " + Resource.getString("mirror_fenbianlv_fhd"),
                            "1280X720 " + Resource.getString("mirror_fenbianlv_sd"),
                            "1280X1080 " + Resource.getString("mirror_fenbianlv_hd")
                    };
                    // Values use "*" while labels use "X"; show() works on labels only, so it
                    // never parses these strings.
                    mValueArr = new String[]{"1920*1080", "1280*720", "1280*1080"};
                    break;
                case 3: // mirror fps
                    mShowArr = new String[]{
                            Resource.getString("surface_auto_choose"),
                            "30FPS",
                            "60FPS"
                    };
                    // Value 0 stands for the automatic choice; show() maps a stored 0 back to the
                    // auto label.
                    mValueArr = new String[]{"0", "30", "60"};
                    break;
                case 5: // mirror pin show
                    mShowArr = new String[]{
                            Resource.getString("mirror_pin_dismiss"),
                            Resource.getString("mirror_pin_auto_dismiss"),
                            Resource.getString("mirror_pin_shows")
                    };
                    mValueArr = new String[]{
                            String.valueOf(0),
                            String.valueOf(1),
                            String.valueOf(2)
                    };
                    break;
                case 4: // mirror reset
                    mShowArr = new String[]{
                            Resource.getString("surface_auto_adapt"),
                            Resource.getString("mirror_reset_open"),
                            Resource.getString("mirror_reset_close")
                    };
                    mValueArr = new String[]{
                            String.valueOf(0),
                            String.valueOf(1),
                            String.valueOf(2)
                    };
                    break;
                case 100: // player type
                    mShowArr = new String[]{
                            Resource.getString("surface_auto_choose"),
                            Resource.getString("player_system"),
                            Resource.getString("player_lebo")
                    };
                    mValueArr = new String[]{
                            String.valueOf(0),
                            String.valueOf(1),
                            String.valueOf(2)
                    };
                    break;
                case 101: // playback speed
                    mShowArr = new String[]{
                            "0.5X",
                            "0.75X",
                            "1.0X",
                            "1.25X",
                            "1.5X",
                            "2.0X"
                    };
                    // Kept as decimal strings so show() can compare them numerically with the
                    // player's float speed.
                    mValueArr = new String[]{"0.5", "0.75", "1.0", "1.25", "1.5", "2.0"};
                    break;
                case 102: // decoder
                    mShowArr = new String[]{
                            Resource.getString("surface_auto_choose"),
                            Resource.getString("play_decode_hard"),
                            Resource.getString("play_decode_soft")
                    };
                    mValueArr = new String[]{
                            String.valueOf(0),
                            String.valueOf(1),
                            String.valueOf(2)
                    };
                    break;
                case 103: // player surface type
                    mShowArr = new String[]{
                            Resource.getString("surface_auto_choose"),
                            Resource.getString("surface_surfaceview"),
                            Resource.getString("surface_glsurfaceview")
                    };
                    mValueArr = new String[]{
                            String.valueOf(0),
                            String.valueOf(1),
                            String.valueOf(2)
                    };
                    break;
                case 300: // mirror video crop
                    mShowArr = new String[]{
                            Resource.getString("mi_auto_fit"),
                            Resource.getString("mi_full_screen")
                    };
                    mValueArr = new String[]{
                            String.valueOf(0),
                            String.valueOf(1)
                    };
                    break;
                case 6: // mirror video display mode
                    // Both arrays go through the same mask and the same stored display mode, so
                    // filtered labels and values stay aligned index by index. Value 1 is absent,
                    // and mode m from 2 to 4 sits at index m-1 in the full list.
                    mShowArr = getDisplayModeValueArr(PreferenceStore.getDisplayModeMenu(), new String[]{
                            Resource.getString("mi_auto_fit"),
                            Resource.getString("mirror_screen_top_align"),
                            Resource.getString("mirror_screen_center_align"),
                            Resource.getString("mirror_screen_bottom_align")
                    });
                    mValueArr = getDisplayModeValueArr(PreferenceStore.getDisplayModeMenu(), new String[]{
                            String.valueOf(0),
                            String.valueOf(2),
                            String.valueOf(3),
                            String.valueOf(4)
                    });
                    break;
                case 7: // mirror video mode
                    mShowArr = new String[]{
                            Resource.getString("mirror_original"),
                            Resource.getString("mirror_fullscreen")
                    };
                    // Value 8 is the full-screen mode; show() selects row 1 only when the stored
                    // display mode is exactly 8.
                    mValueArr = new String[]{
                            String.valueOf(0),
                            String.valueOf(8)
                    };
                    break;
                case 302: // show progress
                    mShowArr = new String[]{
                            Resource.getString("open"),
                            Resource.getString("close")
                    };
                    // "Open" comes first but carries value 1, so row order is not value order
                    // here.
                    mValueArr = new String[]{
                            String.valueOf(1),
                            String.valueOf(0)
                    };
                    break;
            }
            // Arrays of different lengths leave the map unchanged, and the row count then comes
            // from whatever the map already holds.
            initOptionTargetMap(mShowArr, mValueArr);
            mChooseRL = new RelativeLayout(mContext);
            mChooseRL.setId(Utils.generateViewId());
            // Box example: with three rows the box is 422 by 288 relative units (3 × 96), with a
            // 25-unit margin on every side and a translucent white fill.
            GradientDrawable bgD = DrawableUtils.getBgDrawable(Utils.getRelativeWidth(6), Color.parseColor("#33ffffff"));
            Utils.setBackgroundDrawable(mChooseRL, bgD);
            LayoutParams rl = new LayoutParams(Utils.getRelativeWidth(422), Utils.getRelativeWidth(96) * mOptionTargetMap.size());
            int margin = Utils.getRelativeWidth(25);
            rl.setMargins(margin, margin, margin, margin);
            addView(mChooseRL, rl);
            // Separators start at i = 1, so n rows get n-1 one-pixel lines at 96·i from the top,
            // for example at 96 and 192 for three rows.
            for (int i = 1; i < mOptionTargetMap.size(); i++) {
                View line = new View(mContext);
                line.setBackgroundColor(Color.parseColor("#80000000"));
                LayoutParams lineP = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
                lineP.topMargin = Utils.getRelativeWidth(96) * i;
                mChooseRL.addView(line, lineP);
            }
            int[] ids = new int[mOptionTargetMap.size()];
            mMenus = new PlayerMenu[mOptionTargetMap.size()];
            // Each row gets a fresh id before layout so the next row can reference it with a BELOW
            // rule.
            for (int i = 0; i < mOptionTargetMap.size(); i++) {
                ids[i] = Utils.generateViewId();
                PlayerMenu playerMenu = new PlayerMenu(mContext);
                playerMenu.setOnMenuFocusChangeListener(mSubMenuFocusChangeListener);
                playerMenu.setId(ids[i]);
                // Rows are always made focusable and clickable here; notifyRefreshVipAuthUI
                // reapplies the same flags later.
                setMenuFocusable(playerMenu, true);
                // Left and right focus point back at the row itself, so horizontal navigation
                // never moves focus out of the list; those keys are handled by the key listener
                // instead.
                playerMenu.setNextFocusLeftId(playerMenu.getId());
                playerMenu.setNextFocusRightId(playerMenu.getId());
                playerMenu.setText(mShowArr[i]);
                playerMenu.setTag(mValueArr[i]);
                LayoutParams p = new LayoutParams(Utils.getRelativeWidth(422), Utils.getRelativeWidth(96));
                p.addRule(RelativeLayout.ALIGN_LEFT, mChooseRL.getId());
                // The first row pins to the box top and each later row hangs below its
                // predecessor, so rows line up with the 96-unit separator spacing.
                if (i > 0) {
                    p.addRule(RelativeLayout.BELOW, ids[i - 1]);
                    // Down from the last row targets itself, keeping focus inside the list at the
                    // bottom.
                    if (i == mOptionTargetMap.size() - 1) {
                        playerMenu.setNextFocusDownId(playerMenu.getId());
                    }
                } else {
                    p.addRule(RelativeLayout.ALIGN_TOP, mChooseRL.getId());
                }
                addView(playerMenu, p);
                playerMenu.setOnClickListener(mClickListener);
                // Only left and right are handled here; up and down return false and fall through
                // to normal focus movement between rows.
                playerMenu.setOnKeyListener(new OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int i, KeyEvent keyEvent) {
                        // Right is consumed on both press and release but clicks only on release,
                        // so one key press gives exactly one selection.
                        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                                view.performClick();
                            }
                            SinkLog.i(TAG, "dispatch KEYCODE_DPAD_RIGHT event for menu");
                            return true;
                        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                            if (keyEvent.getAction() == KeyEvent.ACTION_UP && mMenuController != null) {
                                return mMenuController.dispatchKeyBack(keyEvent);
                            }
                            SinkLog.i(TAG, "dispatch KEYCODE_DPAD_LEFT event for menu");
                            return true;
                        }
                        return false;
                    }
                });
                mMenus[i] = playerMenu;
            }
        }
        // The tip goes 54 units below the box and 25 units in from the left, matching the box
        // margin.
        if (mOptionBean != null && !TextUtils.isEmpty(mOptionBean.tip)) {
            TextView textView = new TextView(mContext);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(32));
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.LEFT);
            textView.setText(mOptionBean.tip);
            textView.setPadding(0, 0, 0, 0);
            textView.setIncludeFontPadding(false);
            LayoutParams pp = new LayoutParams(Utils.getRelativeWidth(422), LayoutParams.WRAP_CONTENT);
            pp.addRule(BELOW, mChooseRL.getId());
            pp.topMargin = Utils.getRelativeWidth(54);
            pp.leftMargin = Utils.getRelativeWidth(25);
            addView(textView, pp);
        } else {
            // Also reached when the bean is valid but has no tip text.
            SinkLog.w(TAG, "initView,mOptionBean is invalid");
        }
    }

    /**
     * Sets all three flags together so a row is never focusable but unclickable or the reverse.
     */
    private void setMenuFocusable(View menu, boolean focusable) {
        menu.setFocusable(focusable);
        menu.setFocusableInTouchMode(focusable);
        menu.setClickable(focusable);
    }

    /**
     * Replaces the bean and rebuilds every row; set the sub-menu focus listener before calling
     * this.
     */
    public void setOptionBean(SetOptionBean bean) {
        this.mOptionBean = bean;
        initView();
    }

    public SetOptionBean getOptionBean() {
        return mOptionBean;
    }

    /**
     * Read at click time, so it can be set before or after the rows are built.
     */
    public void setOnChangeListener(PlayerSetFragment.OnChangeMenuListener changeListener) {
        this.mChangeListener = changeListener;
    }

    public void setOnSubMenuFocusChangeListener(PlayerSetController.onSubMenuFocusChangeListener onfocusChange) {
        this.mSubMenuFocusChangeListener = onfocusChange;
    }

    /**
     * Read at key time; without it, D-pad left is consumed and does nothing.
     */
    public void setMenuController(AbsMenuController l) {
        this.mMenuController = l;
    }

    /**
     * Turns the current stored or live setting into a label string, then selects the row whose
     * text equals it. An empty or unmatched label leaves every row unselected and nothing focused.
     */
    public void show() {
        if (mOptionBean == null) {
            return;
        }
        String chooseValue = "";
        switch (mOptionBean.menuType) {
            case 1: // surface type
                int choose = PreferenceStore.getSurfaceType();
                // Stored surface types are 0,1,2,4,5. Values 4 and 5 move back one row because
                // of the skipped 3, so 4 lands on the soft decode row and 5 on the extended row.
                if (choose == 4 || choose == 5) { // 软解和扩展glSurface一样
                    chooseValue = mShowArr[choose - 1];
                } else {
                    chooseValue = mShowArr[choose];
                }
                break;
            case 2: // mirror resolution
                int[] resolution = PreferenceStore.getMirrorResolution(mContext);
                // Only a two-element result is matched; any pair other than 1920×1080 or 1280×720
                // shows the 1280X1080 row, and any other length leaves no row selected.
                if (resolution.length == 2) {
                    if (resolution[0] == 1920 && resolution[1] == 1080) {
                        chooseValue = "1920X1080 " + Resource.getString("mirror_fenbianlv_fhd");
                    } else if (resolution[0] == 1280 && resolution[1] == 720) {
                        chooseValue = "1280X720 " + Resource.getString("mirror_fenbianlv_sd");
                    } else {
                        chooseValue = "1280X1080 " + Resource.getString("mirror_fenbianlv_hd");
                    }
                }
                break;
            case 3: // mirror fps
                // A stored 30 builds "30FPS" and matches its row; a value other than 0, 30 or 60
                // builds a label with no row.
                int choose7 = PreferenceStore.getStoredFpsMax();
                if (choose7 == 0) {
                    chooseValue = Resource.getString("surface_auto_choose");
                } else {
                    chooseValue = choose7 + "FPS";
                }
                break;
            case 5: // mirror pin show
                int choose5;
                // The session's pin setting takes priority over the stored preference.
                PinCodeSetting pinCodeSetting = Session.getInstance().getPinCodeSetting();
                if (pinCodeSetting != null) {
                    choose5 = pinCodeSetting.showType;
                    // A showType of -1 is resolved from isShow: true gives row 2 (shown), false
                    // gives row 0 (dismissed).
                    if (choose5 == -1) {
                        choose5 = pinCodeSetting.isShow ? 2 : 0;
                    }
                } else {
                    choose5 = PreferenceStore.getMirrorPinShowType();
                    // With no session setting, a stored -1 falls back to row 1, the auto-dismiss
                    // option.
                    if (choose5 == -1) {
                        choose5 = 1;
                    }
                }
                chooseValue = mShowArr[choose5];
                break;
            case 4: // mirror reset
                // The stored value is used directly as a row index, matching values 0 to 2 in
                // mValueArr.
                int choose6 = PreferenceStore.getResetPlayerWhenMirror();
                chooseValue = mShowArr[choose6];
                break;
            case 100: // player type
                int paidPlayerType = PreferenceStore.getPlayerType();
                chooseValue = mShowArr[paidPlayerType];
                break;
            case 102: // decoder
                // Reads the decoder from the current playback info rather than preferences; with
                // no info the auto row (index 0) is shown.
                OutParameters videoInfo = getPlayInfo();
                if (videoInfo != null) {
                    chooseValue = mShowArr[videoInfo.videoDecoder];
                } else {
                    chooseValue = mShowArr[0];
                }
                break;
            case 103: // player surface type
                int saveSurfaceType = PreferenceStore.getVideoSurfaceType();
                // Stored values past the last row fall back to the auto row instead of indexing
                // out of range.
                if (saveSurfaceType < mShowArr.length) {
                    chooseValue = mShowArr[saveSurfaceType];
                } else {
                    chooseValue = mShowArr[0];
                }
                break;
            case 101: // playback speed
                // Starts from the 1.0X label, which stays selected when there is no player or the
                // reported speed is 0 or below.
                chooseValue = "1.0X";
                float speed = 0f;
                AbsPlayerView playerView = getPlayerView();
                if (playerView != null) {
                    speed = playerView.getSpeed();
                }
                SinkLog.i(TAG, "show speed:" + speed);
                // compareTo compares numeric value and ignores scale, so a player speed of 1.25f
                // widens to 1.25 and matches the "1.25" row; a speed with no listed value keeps
                // 1.0X.
                if (speed > 0) {
                    for (int i = 0; i < mValueArr.length; i++) {
                        BigDecimal localValue = new BigDecimal(mValueArr[i]);
                        BigDecimal nowValue = BigDecimal.valueOf(speed);
                        if (localValue.compareTo(nowValue) == 0) {
                            chooseValue = mShowArr[i];
                            break;
                        }
                    }
                }
                break;
            case 300: // mirror video crop
                // Any stored mode other than 0 shows the full-screen label.
                int cropType = PreferenceStore.getDisplayMode();
                chooseValue = cropType == 0 ? Resource.getString("mi_auto_fit") : Resource.getString("mi_full_screen");
                break;
            case 6: // mirror video display mode
                int displayMode = PreferenceStore.getDisplayMode();
                SinkLog.i(TAG, "show, MENU_MIRROR_VIDEO_CROP,cropMode " + displayMode);
                // Maps the stored mode to its label; mode 1 yields the full-screen label, which is
                // not among this menu's rows, so nothing is selected.
                switch (displayMode) {
                    case 0:
                        chooseValue = Resource.getString("mi_auto_fit");
                        break;
                    case 1:
                        chooseValue = Resource.getString("mi_full_screen");
                        break;
                    case 2:
                        chooseValue = Resource.getString("mirror_screen_top_align");
                        break;
                    case 3:
                        chooseValue = Resource.getString("mirror_screen_center_align");
                        break;
                    case 4:
                        chooseValue = Resource.getString("mirror_screen_bottom_align");
                        break;
                    default:
                        break;
                }
                break;
            case 7: // mirror video mode
                int videoMode = PreferenceStore.getDisplayMode();
                // Any stored mode other than 8 selects the original row.
                chooseValue = videoMode == 8 ? mShowArr[1] : mShowArr[0];
                break;
            case 302: // show progress
                int showProgress = PreferenceStore.getMiShowProgress();
                // Any stored value other than 1 shows the close label.
                chooseValue = showProgress == 1 ? Resource.getString("open") : Resource.getString("close");
                break;
            default:
                break;
        }
        // Matching is by exact label text, so stored values turn into a selection only through the
        // labels built above.
        for (int i = 0; i < mMenus.length; i++) {
            PlayerMenu menu = mMenus[i];
            if (TextUtils.equals(menu.getText(), chooseValue)) {
                menu.select(true);
                // In touch mode the row is highlighted but focus is left where it is.
                if (!mIsClickInTouchScreen) {
                    menu.requestFocus();
                }
            } else {
                menu.select(false);
            }
        }
    }

    /**
     * Pairs labels with values by index only when both arrays have the same length.
     */
    private void initOptionTargetMap(String[] array, String[] itemArray) {
        if (array.length == itemArray.length) {
            for (int i = 0; i < array.length; i++) {
                mOptionTargetMap.put(array[i], itemArray[i]);
            }
        }
    }

    /**
     * Makes every row focusable and clickable again; relies on mMenus having been built by a
     * non-null bean.
     */
    public void notifyRefreshVipAuthUI() {
        SinkLog.i(TAG, "notifyRefreshVipAuthUI");
        for (PlayerMenu menu : mMenus) {
            setMenuFocusable(menu, true);
        }
    }

    /**
     * Returns the video player of the current play controller, or null when there is no
     * controller; used only for the speed menu.
     */
    private AbsPlayerView getPlayerView() {
        PlayController playController = UILife.getInstance().getPlayController();
        if (playController != null) {
            return playController.getVideoMediaPlayer();
        }
        return null;
    }

    /**
     * Current playback parameters, used only by the decoder menu.
     */
    private OutParameters getPlayInfo() {
        return UILife.getInstance().getCurrentPlayerInfo();
    }

    /**
     * @param displayModeValue 四位配置值，每位为1表示对应模式可选
     * @param fullValue        展示的默认文案
     * @return 需要展示的模式数组
     */
    public String[] getDisplayModeValueArr(String displayModeValue, String[] fullValue) {
        // Anything other than a four-entry label or value array cannot line up with the four mask
        // digits, so null is returned.
        if (fullValue == null || fullValue.length != 4) {
            SinkLog.w(TAG, "fullValue is invalid");
            return null;
        }
        // The mask must be exactly four digits after trimming, otherwise it falls back to "1111".
        if (TextUtils.isEmpty(displayModeValue) || displayModeValue.trim().length() != 4 || !TextUtils.isDigitsOnly(displayModeValue.trim())) {
            SinkLog.w(TAG, "getDisplayModeValueArr,value is invalid");
            displayModeValue = MIRROR_VIDEO_DISPLAY_MODE_MENU;
        }
        // Reversed so character i controls fullValue[i]: for mask "0101", the reversed "1010"
        // keeps auto fit and center align.
        displayModeValue = new StringBuffer(displayModeValue.trim()).reverse().toString();
        int initMode = PreferenceStore.getDisplayMode();
        // If the stored mode is full screen (1) or is switched off in the mask, all four entries
        // are kept so the current mode still has a row.
        if (initMode == 1 || !isValidDisplayMode(initMode, displayModeValue)) {
            SinkLog.w(TAG, "getDisplayModeValueArr,initMode is invalid");
            displayModeValue = MIRROR_VIDEO_DISPLAY_MODE_MENU;
        }
        char[] c = displayModeValue.toCharArray();
        ArrayList<String> l = new ArrayList<>();
        // Only '1' digits enable an entry; any other digit accepted by the digit check counts as
        // off.
        for (int i = 0, len = c.length; i < len; i++) {
            if (c[i] == '1') {
                l.add(fullValue[i]);
            }
        }
        return l.toArray(new String[l.size()]);
    }

    /**
     * 是否是有效的类型，即对应值是否为1
     *
     * @param initMode     需要验证的模式
     * @param displayValue 四位配置值，每位为1表示对应模式可选
     * @return 是否有效
     */
    public boolean isValidDisplayMode(int initMode, String displayValue) {
        // Mode 0 (auto fit) is controlled by the first character of the reversed mask.
        if (initMode == 0 && displayValue.charAt(0) == '1') { // 自适应
            return true;
        } else if (initMode > 1 && initMode <= displayValue.length() && displayValue.charAt(initMode - 1) == '1') {
            return true;
        }
        return false;
    }
}
