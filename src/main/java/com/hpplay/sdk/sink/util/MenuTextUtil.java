/*
 * Supplies labels and values for settings menus keyed by integer ids. fillMenuOptions appends, for
 * one key, the visible names and the matching stored values to two caller-owned lists, index for
 * index, so a chosen position picks the value to save. getMenuItemText reads the current setting
 * from preferences, the session or the running player and returns the label to show, often by
 * indexing into the names built for the same key. The preempt and display-mode menus rely on
 * private helpers that read preferences to decide which entries or summary to produce.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.business.BusinessManager;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.bean.TrackBean;
import com.hpplay.sdk.sink.config.Feature;
import com.hpplay.sdk.sink.feature.PinCodeSetting;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.store.SinkPreferences;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MenuTextUtil {
    private static final String TAG = "MenuUtils";
    private static final String DEFAULT_MODE_MASK = "1111";
    public static final String PREEMPT_DEVICE_KEY = "preempt_dev";

    /**
     * Appends to names and values without clearing them, and an unknown key adds nothing. The two
     * lists stay aligned only if the caller passes them empty or of equal length.
     */
    public static void fillMenuOptions(int key, List<String> names, List<String> values) {
        switch (key) {
            case 1:
                names.add(Resource.getString("surface_auto_adapt"));
                names.add(Resource.getString("surface_surfaceview"));
                names.add(Resource.getString("surface_glsurfaceview"));
                names.add(Resource.getString("surface_softdecode"));
                // The values skip 3. The fourth name pairs with value 4, which getMenuItemText
                // maps back to names[3].
                values.add(String.valueOf(0));
                values.add(String.valueOf(1));
                values.add(String.valueOf(2));
                values.add(String.valueOf(4));
                break;
            case 2:
                names.add(Resource.getString("mirror_fenbianlv_sd"));
                names.add(Resource.getString("mirror_fenbianlv_hd"));
                names.add(Resource.getString("mirror_fenbianlv_fhd"));
                // Values are width*height strings, and the middle entry pairs the hd label with
                // 1280*1080.
                values.add("1280*720");
                values.add("1280*1080");
                values.add("1920*1080");
                break;
            case 3:
                names.add(Resource.getString("surface_auto_choose"));
                names.add("30FPS");
                names.add("60FPS");
                values.add("0");
                values.add("30");
                values.add("60");
                break;
            case 4:
                names.add(Resource.getString("surface_auto_adapt"));
                names.add(Resource.getString("mirror_reset_open"));
                names.add(Resource.getString("mirror_reset_close"));
                values.add(String.valueOf(0));
                values.add(String.valueOf(1));
                values.add(String.valueOf(2));
                break;
            case 5:
                names.add(Resource.getString("mirror_pin_dismiss"));
                names.add(Resource.getString("mirror_pin_auto_dismiss"));
                names.add(Resource.getString("mirror_pin_shows"));
                values.add(String.valueOf(0));
                values.add(String.valueOf(1));
                values.add(String.valueOf(2));
                break;
            case 6:
                // Both lists are filtered by the same mask logic, so while the display-mode
                // preference is unchanged, names and values come out aligned. The positions map to
                // display modes 0, 2, 3 and 4. The four-entry arrays always pass the helper's
                // length check.
                List<String> showNames = getMenuItemsByMask(SinkPreferences.getDisplayModeMenu(),
                        new String[]{Resource.getString("mi_auto_fit"),
                                Resource.getString("mirror_screen_top_align"),
                                Resource.getString("mirror_screen_center_align"),
                                Resource.getString("mirror_screen_bottom_align")});
                if (showNames != null) {
                    names.addAll(showNames);
                }
                List<String> showValues = getMenuItemsByMask(SinkPreferences.getDisplayModeMenu(),
                        new String[]{
                                String.valueOf(0),
                                String.valueOf(2),
                                String.valueOf(3),
                                String.valueOf(4)});
                if (showValues != null) {
                    values.addAll(showValues);
                }
                break;
            case 7:
                names.add(Resource.getString("mirror_original"));
                names.add(Resource.getString("mirror_fullscreen"));
                // Full screen is stored as display mode 8, and getMenuItemText shows names[1] only
                // for 8.
                values.add(String.valueOf(0));
                values.add(String.valueOf(8));
                break;
            case 100:
                names.add(Resource.getString("surface_auto_choose"));
                names.add(Resource.getString("player_system"));
                names.add(Resource.getString("player_lebo"));
                values.add(String.valueOf(0));
                values.add(String.valueOf(1));
                values.add(String.valueOf(2));
                break;
            case 101:
                // The values parse as decimals, so getMenuItemText can compare them with the
                // player's current speed.
                names.add("0.5" + Resource.getString("player_speed"));
                names.add("0.75" + Resource.getString("player_speed"));
                names.add("1.0" + Resource.getString("player_speed"));
                names.add("1.25" + Resource.getString("player_speed"));
                names.add("1.5" + Resource.getString("player_speed"));
                names.add("2.0" + Resource.getString("player_speed"));
                values.add("0.5");
                values.add("0.75");
                values.add("1.0");
                values.add("1.25");
                values.add("1.5");
                values.add("2.0");
                break;
            case 102:
                names.add(Resource.getString("surface_auto_choose"));
                names.add(Resource.getString("play_decode_hard"));
                names.add(Resource.getString("play_decode_soft"));
                values.add(String.valueOf(0));
                values.add(String.valueOf(1));
                values.add(String.valueOf(2));
                break;
            case 103:
                names.add(Resource.getString("surface_auto_choose"));
                names.add(Resource.getString("surface_surfaceview"));
                names.add(Resource.getString("surface_glsurfaceview"));
                values.add(String.valueOf(0));
                values.add(String.valueOf(1));
                values.add(String.valueOf(2));
                break;
            case 105:
                // The system-player entry is left out when Feature.isSystemPlayerHidden() is true,
                // so list positions shift. Hard decode is stored as 3 and soft decode as 2.
                names.add(Resource.getString("surface_auto_choose"));
                values.add(String.valueOf(0));
                if (!Feature.isSystemPlayerHidden()) {
                    names.add(Resource.getString("KEY_video_player_system"));
                    values.add(String.valueOf(1));
                }
                names.add(Resource.getString("KEY_video_player_lebo_hard_decode"));
                names.add(Resource.getString("KEY_video_player_lebo_soft_decode"));
                values.add(String.valueOf(3));
                values.add(String.valueOf(2));
                break;
            case 107:
                AbsPlayerView playerView = BusinessManager.getInstance().getCurrentPlayerView();
                if (playerView != null) {
                    // Values are positions in the track list, as strings; for example, the third
                    // track stores "2".
                    List<TrackBean> trackList = playerView.getAudioTracks();
                    for (int i = 0; i < trackList.size(); i++) {
                        TrackBean trackBean = trackList.get(i);
                        names.add(trackBean.name);
                        values.add(String.valueOf(i));
                    }
                }
                break;
            case 200:
                // The first entry shows the stored preempt mode as a summary label and its value.
                // The second entry carries PREEMPT_DEVICE_KEY instead of a number.
                String[] pair1 = getPreemptPair(200);
                names.add(pair1[0]);
                names.add(Resource.getString("preempt_list_cloud"));
                values.add(pair1[1]);
                values.add(PREEMPT_DEVICE_KEY);
                break;
            case 201:
                String[] pair2 = getPreemptPair(201);
                names.add(pair2[0]);
                names.add(Resource.getString("preempt_list_local"));
                values.add(pair2[1]);
                values.add(PREEMPT_DEVICE_KEY);
                break;
            case 202:
                names.add(Resource.getString("play_player_feedback"));
                values.add(String.valueOf(0));
                break;
            case 300:
                names.add(Resource.getString("mi_auto_fit"));
                names.add(Resource.getString("mi_full_screen"));
                values.add(String.valueOf(0));
                values.add(String.valueOf(1));
                break;
            case 302:
                // Open is listed first but stored as 1, and close is stored as 0.
                names.add(Resource.getString("open"));
                names.add(Resource.getString("close"));
                values.add(String.valueOf(1));
                values.add(String.valueOf(0));
                break;
        }
    }


    /**
     * Returns an empty string for ids with no case. Several cases index names with a stored
     * preference, so names must be the array that fillMenuOptions built for the same id, and the
     * stored value must be a valid position; otherwise an ArrayIndexOutOfBoundsException follows.
     */
    public static String getMenuItemText(Context context, int id, final String[] names, final String[] values) {
        String text = "";
        switch (id) {
            case 1:
                int surfaceType = SinkPreferences.getSurfaceType();
                // Surface type 4 sits at position 3 because the option values skip 3, while types
                // 0–2 index directly.
                if (surfaceType == 4) {
                    text = names[3];
                } else {
                    text = names[surfaceType];
                }
                break;
            case 2:
                int[] resolution = SinkPreferences.getMirrorResolution(context);
                // The text stays empty unless exactly two numbers come back. 1920x1080 shows as
                // fhd, 1280x720 as sd, and any other pair, 1280x1080 included, as hd.
                if (resolution.length == 2) {
                    if (resolution[0] == 1920 && resolution[1] == 1080) {
                        text = Resource.getString("mirror_fenbianlv_fhd");
                    } else if (resolution[0] == 1280 && resolution[1] == 720) {
                        text = Resource.getString("mirror_fenbianlv_sd");
                    } else {
                        text = Resource.getString("mirror_fenbianlv_hd");
                    }
                }
                break;
            case 3:
                int index = SinkPreferences.getStoredMaxFps();
                if (index == 0) {
                    text = Resource.getString("surface_auto_choose");
                } else {
                    // Example: a stored 60 shows as "60FPS".
                    text = index + "FPS";
                }
                break;
            case 4:
                int index1 = SinkPreferences.getResetPlayerWhenMirror();
                text = names[index1];
                break;
            case 5:
                int index2 = 0;
                // A pin setting from the session takes precedence over preferences. If its
                // showType is -1, isShow decides instead: shown maps to position 2 and hidden to
                // 0. Without a session setting, a stored -1 defaults to position 1, the
                // auto-dismiss entry.
                PinCodeSetting pinCodeSetting = SessionManager.getInstance().getPinCodeSetting();
                if (pinCodeSetting != null) {
                    int pinShowTypeFromSetcmd = pinCodeSetting.showType;
                    if (pinShowTypeFromSetcmd == -1) {
                        index2 = pinCodeSetting.isShow ? 2 : 0;
                    } else {
                        index2 = pinShowTypeFromSetcmd;
                    }
                } else {
                    int pinShowTypeFromSPF = SinkPreferences.getMirrorPinShowType();
                    if (pinShowTypeFromSPF == -1) {
                        index2 = 1;
                    } else {
                        index2 = pinShowTypeFromSPF;
                    }
                }
                text = names[index2];
                break;
            case 6:
                int cropMode = SinkPreferences.getDisplayMode();
                SinkLog.i(TAG, "show, MENU_MIRROR_VIDEO_CROP,cropMode " + cropMode);
                // Covers modes 0–4. Any other stored mode, such as the 8 written by the key 7
                // menu, leaves the text empty.
                switch (cropMode) {
                    case 0:
                        text = Resource.getString("mi_auto_fit");
                        break;
                    case 1:
                        text = Resource.getString("mi_full_screen");
                        break;
                    case 2:
                        text = Resource.getString("mirror_screen_top_align");
                        break;
                    case 3:
                        text = Resource.getString("mirror_screen_center_align");
                        break;
                    case 4:
                        text = Resource.getString("mirror_screen_bottom_align");
                        break;
                }
                break;
            case 7:
                int displayMode = SinkPreferences.getDisplayMode();
                // Only mode 8 counts as full screen; every other mode shows the first entry.
                text = displayMode == 8 ? names[1] : names[0];
                break;
            case 100:
                int storedType = SinkPreferences.getPlayerType();
                text = names[storedType];
                break;
            case 101:
                // Starts with the 1.0 label, which is kept when there is no player, when the speed
                // is 0 or below, or when no value matches.
                text = "1.0" + Resource.getString("player_speed");
                float curSpeed = 0;
                PlayController playController = BusinessManager.getInstance().getPlayController();
                AbsPlayerView playerView = playController != null ? playController.getPlayerView() : null;
                if (playerView != null) {
                    curSpeed = playerView.getSpeed();
                }
                if (curSpeed > 0) {
                    for (int i = 0; i < values.length; i++) {
                        // compareTo ignores scale, and the listed speeds are exact in binary. For
                        // example, 1.5f becomes 1.5, matches "1.5" and selects names[4].
                        if (new BigDecimal(values[i]).compareTo(BigDecimal.valueOf(curSpeed)) == 0) {
                            text = names[i];
                            break;
                        }
                    }
                }
                break;
            case 102:
                int decodeType = 0;

                // The decoder of the current playback decides. With no playback, position 0, the
                // automatic entry, is shown.
                OutParameters parameters = BusinessManager.getInstance().getCurrentOutParameters();
                if (parameters != null) {
                    decodeType = parameters.videoDecoder;
                }
                text = names[decodeType];
                break;
            case 103:
                int type = SinkPreferences.getVideoSurfaceType();
                // A stored type out of range falls back to the first entry instead of throwing.
                text = type < names.length ? names[type] : names[0];
                break;
            case 105:
                // Labels are looked up directly rather than through names, because the positions
                // in names shift when the system entry is hidden. For player types other than 0
                // and 1, the current playback's decoder overrides the stored one; 2 means soft,
                // and anything else means hard.
                int playerTypeIndex = SinkPreferences.getPlayerType();
                if (playerTypeIndex == 0) {
                    text = Resource.getString("surface_auto_choose");
                } else if (playerTypeIndex == 1) {
                    text = Resource.getString("KEY_video_player_system");
                } else {
                    int decodeType1 = SinkPreferences.getVideoDecode();
                    OutParameters parameters1 = BusinessManager.getInstance().getCurrentOutParameters();
                    if (parameters1 != null) {
                        decodeType1 = parameters1.videoDecoder;
                    }
                    if (decodeType1 == 2) {
                        text = Resource.getString("KEY_video_player_lebo_soft_decode");
                    } else {
                        text = Resource.getString("KEY_video_player_lebo_hard_decode");
                    }
                }
                break;
            case 106:
                String quality = MirrorQualityUtil.getMirrorQuality();
                // Equals is called on the literal, so a null quality is handled. Any unrecognised
                // quality gives an empty label.
                if ("std".equals(quality)) {
                    text = Resource.getString("mirror_fenbianlv_sd");
                } else if ("high".equals(quality)) {
                    text = Resource.getString("mirror_fenbianlv_hd");
                } else if ("super".equals(quality)) {
                    text = Resource.getString("mirror_fenbianlv_fhd");
                } else {
                    text = "";
                }
                break;
            case 300:
                text = SinkPreferences.getDisplayMode() == 0 ? Resource.getString("mi_auto_fit") : Resource.getString("mi_full_screen");
                break;
            case 302:
                // Only a stored 1 reads as open; any other value shows close.
                text = SinkPreferences.getMiShowProgress() == 1 ? Resource.getString("open") : Resource.getString("close");
                break;
        }
        return text;
    }


    /**
     * Key 200 reads preempt-mode slot 100, and any other key reads slot 101. Modes 0 and 1
     * collapse to "0", which is shown with the preempt_close label; every other mode becomes "2",
     * shown with preempt_open. The result is {summary, value}.
     */
    private static String[] getPreemptPair(int menuKey) {
        int preemptMode;
        if (menuKey == 200) {
            preemptMode = SinkPreferences
                    .getPreemptMode(100);
        } else {
            preemptMode = SinkPreferences
                    .getPreemptMode(101);
        }
        String modeValue;
        if (preemptMode == 0 || preemptMode == 1) {
            modeValue = String.valueOf(0);
        } else {
            modeValue = String.valueOf(2);
        }
        String summary = getPreemptSummary(modeValue);
        return new String[]{summary, modeValue};
    }


    /**
     * Only "0" selects the close label; any other string, null included, gives the open label. The
     * result reads as the enable label, then " : ", then the state.
     */
    public static String getPreemptSummary(String modeValue) {
        String type = String.valueOf(0).equals(modeValue)
                ? Resource.getString("preempt_close")
                : Resource.getString("preempt_open");
        return Resource.getString("preempt_enable") + " : " + type;
    }

    /**
     * mask is a four-digit preference string in which each '1' keeps an entry. It is reversed
     * first, so its last character controls fullValue[0]; for example, "0011" reverses to "1100"
     * and keeps the first two entries. An invalid mask, or a current display mode that is 1 or not
     * kept by the mask, resets to all four entries. For example, with "0011" and mode 3, position
     * 2 is '0', so all four are returned. Digits other than 1 drop their entry.
     */
    private static List<String> getMenuItemsByMask(String mask, String[] fullValue) {
        if (fullValue == null || fullValue.length != DEFAULT_MODE_MASK.length()) {
            SinkLog.w(TAG, "fullValue is invalid");
            return null;
        }
        if (TextUtils.isEmpty(mask) || mask.trim().length() != DEFAULT_MODE_MASK.length()
                || !TextUtils.isDigitsOnly(mask.trim())) {
            SinkLog.w(TAG, "getDisplayModeValueArr,value is invalid");
            mask = DEFAULT_MODE_MASK;
        }
        String reverseMask = new StringBuffer(mask.trim()).reverse().toString();
        int initMode = SinkPreferences.getDisplayMode();
        if (initMode == 1 ||
                !isModeBitSet(initMode, reverseMask)) {
            SinkLog.w(TAG, "getDisplayModeValueArr,initMode is invalid");
            reverseMask = DEFAULT_MODE_MASK;
        }
        char[] menuMask = reverseMask.toCharArray();
        List<String> ret = new ArrayList<>();
        for (int i = 0, length = menuMask.length; i < length; i++) {
            if (menuMask[i] == '1') {
                ret.add(fullValue[i]);
            }
        }
        return ret;
    }


    /**
     * Maps a display mode to its mask position: 0 to position 0, and modes 2–4 to mode − 1,
     * matching the values 0, 2, 3, 4 in fillMenuOptions. Mode 1, negative modes and modes beyond
     * the mask length return false.
     */
    private static boolean isModeBitSet(int mode, String menuMask) {
        return mode == 0 && menuMask.charAt(0) == '1' ||
                mode > 1 && mode <= menuMask.length() && menuMask.charAt(mode - 1) == '1';
    }
}
