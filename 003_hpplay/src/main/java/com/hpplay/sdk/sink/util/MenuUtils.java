/*
 * Builds and reads back the settings menus: for a numeric menu ID it fills two parallel lists, the
 * display labels and the values they stand for, and it finds the label to show for the setting now
 * in effect. Most current values come from PreferenceStore, and a few come from the live session,
 * player view or play parameters. getMenuValueText often uses a stored value directly as an index
 * into the options array it is given, so that array must list labels in value order, as
 * fillMenuOptions does for those menus. The display-crop menu is filtered by a four-digit mask
 * through getDisplayModeValues and isModeBitSet. The two preempt menus get their first entry from
 * getPreemptModeInfo.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.bean.TrackBean;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.feature.PinCodeSetting;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MenuUtils {
    private static final String TAG = "MenuUtils";
    /**
     * Mask with every display-crop mode turned on. Its length of four also fixes how long a stored
     * mask and the fullValue array must be.
     */
    private static final String DEFAULT_MODE = "1111";
    /**
     * Value of the second entry in both preempt menus (200 and 201), which sits beside the
     * preempt-list label.
     */
    public static final String PREEMPT_DEV = "preempt_dev";

    /**
     * Appends matching label and value entries for menuId, so options.get(i) pairs with
     * opValues.get(i) in every case. An unknown ID adds nothing. Both lists are only appended to,
     * so a caller passes empty lists to get just this menu's entries.
     */
    public static void fillMenuOptions(int menuId, List<String> options, List<String> opValues) {
        switch (menuId) {
            case 5: // pin code display
                options.add(Resource.getString("mirror_pin_dismiss"));
                options.add(Resource.getString("mirror_pin_auto_dismiss"));
                options.add(Resource.getString("mirror_pin_shows"));
                opValues.add(String.valueOf(0));
                opValues.add(String.valueOf(1));
                opValues.add(String.valueOf(2));
                break;
            case 100: // player
                options.add(Resource.getString("surface_auto_choose"));
                options.add(Resource.getString("player_system"));
                options.add(Resource.getString("player_lebo"));
                opValues.add(String.valueOf(0));
                opValues.add(String.valueOf(1));
                opValues.add(String.valueOf(2));
                break;
            case 101: // player speed
                options.add("0.5" + Resource.getString("player_speed"));
                options.add("0.75" + Resource.getString("player_speed"));
                options.add("1.0" + Resource.getString("player_speed"));
                options.add("1.25" + Resource.getString("player_speed"));
                options.add("1.5" + Resource.getString("player_speed"));
                options.add("2.0" + Resource.getString("player_speed"));
                opValues.add("0.5");
                opValues.add("0.75");
                opValues.add("1.0");
                opValues.add("1.25");
                opValues.add("1.5");
                opValues.add("2.0");
                break;
            case 102: // video decoder
                options.add(Resource.getString("surface_auto_choose"));
                options.add(Resource.getString("play_decode_hard"));
                options.add(Resource.getString("play_decode_soft"));
                opValues.add(String.valueOf(0));
                opValues.add(String.valueOf(1));
                opValues.add(String.valueOf(2));
                break;
            case 103: // video surface
                options.add(Resource.getString("surface_auto_choose"));
                options.add(Resource.getString("surface_surfaceview"));
                options.add(Resource.getString("surface_glsurfaceview"));
                opValues.add(String.valueOf(0));
                opValues.add(String.valueOf(1));
                opValues.add(String.valueOf(2));
                break;
            case 1: // mirror surface
                options.add(Resource.getString("surface_auto_adapt"));
                options.add(Resource.getString("surface_surfaceview"));
                options.add(Resource.getString("surface_glsurfaceview"));
                options.add(Resource.getString("surface_softdecode"));
                options.add(Resource.getString("surface_glsurfaceview_extended"));
                opValues.add(String.valueOf(0));
                opValues.add(String.valueOf(1));
                opValues.add(String.valueOf(2));
                // Value 3 is skipped here: the software-decode label stands for 4 and the extended
                // GL label stands for 5.
                opValues.add(String.valueOf(4));
                opValues.add(String.valueOf(5));
                break;
            case 4: // reset player on mirror
                options.add(Resource.getString("surface_auto_adapt"));
                options.add(Resource.getString("mirror_reset_open"));
                options.add(Resource.getString("mirror_reset_close"));
                opValues.add(String.valueOf(0));
                opValues.add(String.valueOf(1));
                opValues.add(String.valueOf(2));
                break;
            case 2: // mirror resolution
                options.add(Resource.getString("mirror_fenbianlv_sd"));
                options.add(Resource.getString("mirror_fenbianlv_hd"));
                options.add(Resource.getString("mirror_fenbianlv_fhd"));
                opValues.add("1280*720");
                opValues.add("1280*1080");
                opValues.add("1920*1080");
                break;
            case 3: // mirror max fps
                options.add(Resource.getString("surface_auto_choose"));
                options.add("30FPS");
                options.add("60FPS");
                opValues.add("0");
                opValues.add("30");
                opValues.add("60");
                break;
            case 6: // mirror video crop
                // Labels and values go through the same stored mask and the same current display
                // mode, so the two lists keep the same length and order. With the default mask all
                // four modes appear, with values 0, 2, 3 and 4.
                List<String> modeList = getDisplayModeValues(PreferenceStore.getDisplayModeMenu()
                        , new String[]{
                                Resource.getString("mi_auto_fit")
                                , Resource.getString("mirror_screen_top_align")
                                , Resource.getString("mirror_screen_center_align")
                                , Resource.getString("mirror_screen_bottom_align")});
                if (modeList != null) {
                    options.addAll(modeList);
                }
                List<String> modeValueList = getDisplayModeValues(PreferenceStore.getDisplayModeMenu()
                        , new String[]{
                                String.valueOf(0)
                                , String.valueOf(2)
                                , String.valueOf(3)
                                , String.valueOf(4)});
                if (modeValueList != null) {
                    opValues.addAll(modeValueList);
                }
                break;
            case 7: // mirror screen ratio
                options.add(Resource.getString("mirror_original"));
                options.add(Resource.getString("mirror_fullscreen"));
                opValues.add(String.valueOf(0));
                opValues.add(String.valueOf(8));
                break;
            case 108:
                options.add(Resource.getString("close"));
                options.add(Resource.getString("open"));
                opValues.add("0");
                opValues.add("1");
                break;
            case 200: { // cloud preempt list
                // Label and value for the on/off entry come from getPreemptModeInfo, so the value
                // is either "0" or "2".
                String[] modeInfo = getPreemptModeInfo(200);
                options.add(modeInfo[0]);
                options.add(Resource.getString("preempt_list_cloud"));
                opValues.add(modeInfo[1]);
                opValues.add(PREEMPT_DEV);
                break;
            }
            case 201: { // local preempt list
                String[] modeInfo = getPreemptModeInfo(201);
                options.add(modeInfo[0]);
                options.add(Resource.getString("preempt_list_local"));
                opValues.add(modeInfo[1]);
                opValues.add(PREEMPT_DEV);
                break;
            }
            case 202:
                options.add(Resource.getString("play_player_feedback"));
                opValues.add(String.valueOf(0));
                break;
            case 107: // video tracks
                // The track menu needs a live video view; without one both lists stay empty. Each
                // value is the track's position in getTrackList, not an ID held by the track.
                AbsPlayerView videoView = UISession.getInstance().getVideoView();
                if (videoView != null) {
                    List<TrackBean> trackList = videoView.getTrackList();
                    for (int i = 0; i < trackList.size(); i++) {
                        options.add(trackList.get(i).name);
                        opValues.add(String.valueOf(i));
                    }
                }
                break;
            case 300:
                options.add(Resource.getString("mi_auto_fit"));
                options.add(Resource.getString("mi_full_screen"));
                opValues.add(String.valueOf(0));
                opValues.add(String.valueOf(1));
                break;
            case 302:
                options.add(Resource.getString("open"));
                options.add(Resource.getString("close"));
                opValues.add("1");
                opValues.add("0");
                break;
            case 105: { // mirror player
                options.add(Resource.getString("surface_auto_choose"));
                opValues.add(String.valueOf(0));
                // When Feature.isLeBoDongle() is true the system-player entry is left out, so the
                // hard-decode entry moves from index 2 to index 1. Look entries up by value, not
                // by position.
                if (!Feature.isLeBoDongle()) {
                    options.add(Resource.getString("KEY_video_player_system"));
                    opValues.add(String.valueOf(1));
                }
                options.add(Resource.getString("KEY_video_player_lebo_hard_decode"));
                options.add(Resource.getString("KEY_video_player_lebo_soft_decode"));
                // Hard decode is stored as 3 and soft decode as 2, the reverse of the label order.
                opValues.add(String.valueOf(3));
                opValues.add(String.valueOf(2));
                break;
            }
        }
    }

    /**
     * Returns the label to show beside menuId for its current setting. IDs with no case here, such
     * as 107, 200, 201 and 202, get an empty string. Cases 5, 100, 4 and 102 index options with
     * the raw value, so that value must fall inside the array.
     */
    public static String getMenuValueText(Context ctx, int menuId, String[] options, String[] opValues) {
        int OpValue = 0;
        String text = "";
        switch (menuId) {
            case 5: // pin code display
                // A session pin setting takes priority. Its showType of -1 means no explicit type,
                // so isShow picks 2 (shows) or 0 (dismiss). Without a session setting, a stored -1
                // falls back to 1, the auto-dismiss entry.
                PinCodeSetting pinSetting = Session.getInstance().getPinCodeSetting();
                if (pinSetting != null) {
                    OpValue = pinSetting.showType;
                    if (OpValue == -1) {
                        OpValue = pinSetting.isShow ? 2 : 0;
                    }
                } else {
                    OpValue = PreferenceStore.getMirrorPinShowType();
                    if (OpValue == -1) {
                        OpValue = 1;
                    }
                }
                text = options[OpValue];
                break;
            case 100: // player
                OpValue = PreferenceStore.getPlayerType();
                text = options[OpValue];
                break;
            case 101: // player speed
                // This default label stays when there is no player view, when the speed is not
                // positive, or when no option matches the speed.
                text = "1.0" + Resource.getString("player_speed");
                AbsPlayerView playerView = null;
                PlayController playController = UISession.getInstance().getPlayController();
                if (playController != null) {
                    playerView = playController.getPlayerView();
                }
                float currSpeed = 0;
                if (playerView != null) {
                    currSpeed = playerView.getSpeed();
                }
                if (currSpeed > 0) {
                    for (int i = 0; i < opValues.length; i++) {
                        // BigDecimal.compareTo ignores scale, so "1.0" equals the speed 1.0f. The
                        // float is widened to double first, which is exact for 0.5, 0.75, 1.25,
                        // 1.5 and 2.0. A speed such as 1.1f becomes 1.100000023841858, matches
                        // nothing and leaves the 1.0 label.
                        if (new BigDecimal(opValues[i]).compareTo(BigDecimal.valueOf(currSpeed)) == 0) {
                            text = options[i];
                            break;
                        }
                    }
                }
                break;
            case 102: // video decoder
                OutParameters playParams = UISession.getInstance().getPlayParameters();
                // Without play parameters OpValue stays 0, the auto-choose entry.
                if (playParams != null) {
                    OpValue = playParams.videoDecoder;
                }
                text = options[OpValue];
                break;
            case 103: // video surface
                OpValue = PreferenceStore.getVideoSurfaceType();
                // A stored surface type past the end of the list falls back to the first label,
                // auto-choose.
                if (OpValue < options.length) {
                    text = options[OpValue];
                } else {
                    text = options[0];
                }
                break;
            case 1: // mirror surface
                OpValue = PreferenceStore.getSurfaceType();
                // Maps a stored value to a position in the five-entry list, which has no value 3.
                // Stored 4 becomes index 3, and stored 5 or more clamps to the last index, 4.
                // Values 0 to 3 are used as they are.
                if (OpValue >= options.length) {
                    OpValue = options.length - 1;
                } else if (OpValue > 3 && OpValue < options.length) {
                    OpValue = OpValue - 1;
                }
                text = options[OpValue];
                break;
            case 4: // reset player on mirror
                OpValue = PreferenceStore.getResetPlayerWhenMirror();
                text = options[OpValue];
                break;
            case 2: // mirror resolution
                int[] resolution = PreferenceStore.getMirrorResolution(ctx);
                // Only an exact 1920x1080 or 1280x720 gets its own label. Any other two-value
                // resolution shows the middle label, and an array of any other length shows
                // nothing.
                if (resolution.length == 2) {
                    if (resolution[0] == 1920 && resolution[1] == 1080) {
                        text = Resource.getString("mirror_fenbianlv_fhd");
                    } else if (resolution[0] == 1280 && resolution[1] == 720) {
                        text = Resource.getString("mirror_fenbianlv_sd");
                    } else {
                        text = Resource.getString("mirror_fenbianlv_hd");
                    }
                } else {
                    text = "";
                }
                break;
            case 3: // mirror max fps
                int fpsValue = PreferenceStore.getFpsMax();
                // 0 means automatic. Any other stored cap is shown as its number, so 45 shows
                // "45FPS" even though the menu has no such entry.
                if (fpsValue == 0) {
                    text = Resource.getString("surface_auto_choose");
                } else {
                    text = fpsValue + "FPS";
                }
                break;
            case 6: // mirror video crop
                int mode = PreferenceStore.getDisplayMode();
                SinkLog.i(TAG, "show, MENU_MIRROR_VIDEO_CROP,cropMode " + mode);
                // Mode 1 (full screen) gets a label here although the crop menu never lists it. An
                // unlisted mode leaves the text empty.
                switch (mode) {
                    case 0:
                        text = Resource.getString("mi_auto_fit");
                        break;
                    case 1:
                        text = Resource.getString("mi_full_screen");
                        break;
                    case 2:
                        text = Resource.getString("mirror_screen_top_align");
                        break;
                    case 4:
                        text = Resource.getString("mirror_screen_bottom_align");
                        break;
                    case 3:
                        text = Resource.getString("mirror_screen_center_align");
                        break;
                }
                break;
            case 7: // mirror screen ratio
                int ratioValue = PreferenceStore.getDisplayMode();
                // Reads the same display-mode preference as the crop menu. Only 8 counts as full
                // screen; every other mode shows the original label.
                text = ratioValue == 8 ? options[1] : options[0];
                break;
            case 300:
                int cropMode = PreferenceStore.getDisplayMode();
                // Any nonzero mode, including 8 or a crop mode, is labelled full screen here.
                text = cropMode == 0 ? Resource.getString("mi_auto_fit") : Resource.getString("mi_full_screen");
                break;
            case 108:
                OpValue = Session.getInstance().isEnablePlayerAngleRotate;
                text = OpValue == 0 ? Resource.getString("close") : Resource.getString("open");
                break;
            case 105: // mirror player
                int playType = PreferenceStore.getPlayerType();
                // Player types 0 and 1 have fixed labels. Any other type shows the decode choice
                // instead: live play parameters override the stored decode setting, and only 2
                // means soft decode.
                if (playType == 0) {
                    text = Resource.getString("surface_auto_choose");
                } else if (playType == 1) {
                    text = Resource.getString("KEY_video_player_system");
                } else {
                    int decodeType = PreferenceStore.getVideoDecode();
                    OutParameters params = UISession.getInstance().getPlayParameters();
                    if (params != null) {
                        decodeType = params.videoDecoder;
                    }
                    if (decodeType == 2) {
                        text = Resource.getString("KEY_video_player_lebo_soft_decode");
                    } else {
                        text = Resource.getString("KEY_video_player_lebo_hard_decode");
                    }
                }
                break;
            case 106: // video source quality
                String currentCategory = DramaUtil.getCurrentCategory();
                // Maps the current source category to the resolution labels. The string literal is
                // on the left, so a null category is safe and, like any unknown category, shows
                // nothing.
                if ("std".equals(currentCategory)) {
                    text = Resource.getString("mirror_fenbianlv_sd");
                } else if ("high".equals(currentCategory)) {
                    text = Resource.getString("mirror_fenbianlv_hd");
                } else if ("super".equals(currentCategory)) {
                    text = Resource.getString("mirror_fenbianlv_fhd");
                } else {
                    text = "";
                }
                break;
            case 302: {
                OpValue = PreferenceStore.getMiMode();
                // Only 1 reads as open; any other stored value shows close.
                text = OpValue == 1 ? Resource.getString("open") : Resource.getString("close");
                break;
            }
        }
        return text;
    }

    /**
     * @return [0]label,[1]value
     */
    private static String[] getPreemptModeInfo(int index) {
        // Reads the preempt mode from preference key 100 for menu 200 and from key 101 for any
        // other index, then collapses it. A mode of 0 or 1 becomes value "0" with the closed
        // label; anything else becomes "2" with the open label. For example, a stored 2 yields the
        // open label paired with "2".
        int modeValue;
        if (index == 200) {
            modeValue = PreferenceStore.getPreemptMode(100);
        } else {
            modeValue = PreferenceStore.getPreemptMode(101);
        }
        String value;
        String label;
        if (modeValue != 0
                && modeValue != 1) {
            value = String.valueOf(2);
            label = buildPreemptLabel(value);
        } else {
            value = String.valueOf(0);
            label = buildPreemptLabel(value);
        }
        return new String[]{label, value};
    }

    /**
     * Builds "<enable label> : <state>". Only the exact string "0" gives the closed state; "2",
     * any other text or null gives the open state.
     */
    public static String buildPreemptLabel(String key) {
        String text;
        if (String.valueOf(0).equals(key)) {
            text = Resource.getString("preempt_close");
        } else {
            text = Resource.getString("preempt_open");
        }
        return Resource.getString("preempt_enable") + " : " + text;
    }

    /**
     * Filters fullValue by a four-digit mask and returns null only when fullValue is null or not
     * four entries long. A missing, wrong-length or non-digit mask becomes "1111", and any digit
     * other than '1' counts as off. The mask is reversed so that its rightmost digit controls
     * fullValue[0]. For example, a stored "1011" reverses to "1101" and keeps entries 0, 1 and 3,
     * dropping entry 2. If the current mode is 1, or its own bit is off, the mask resets to "1111"
     * so the mode in use is never hidden.
     */
    private static List<String> getDisplayModeValues(String value, String[] fullValue) {
        if (fullValue == null || fullValue.length != DEFAULT_MODE.length()) {
            SinkLog.w(TAG, "fullValue is invalid");
            return null;
        }
        if (TextUtils.isEmpty(value) || value.trim().length() != DEFAULT_MODE.length()
                || !TextUtils.isDigitsOnly(value.trim())) {
            SinkLog.w(TAG, "getDisplayModeValueArr,value is invalid");
            value = DEFAULT_MODE;
        }
        value = new StringBuffer(value.trim()).reverse().toString();
        int currInitMode = PreferenceStore.getDisplayMode();
        if (currInitMode == 1 || !isModeBitSet(currInitMode, value)) {
            SinkLog.w(TAG, "getDisplayModeValueArr,initMode is invalid");
            value = DEFAULT_MODE;
        }
        char[] chars = value.toCharArray();
        List<String> list = new ArrayList<>();
        for (int i = 0, len = chars.length; i < len; i++) {
            char c = chars[i];
            if (c == '1') {
                list.add(fullValue[i]);
            }
        }
        return list;
    }

    /**
     * @param value 反转后的模式值
     */
    private static boolean isModeBitSet(int index, String value) {
        // Maps a display mode to its position in the reversed mask: mode 0 uses position 0, and
        // modes 2 to 4 use positions 1 to 3 (mode minus one). Mode 1, negative modes and modes
        // past the mask length always give false.
        if (index == 0 && value.charAt(0) == '1') {
            return true;
        }
        if (index > 1 && index <= value.length() && value.charAt(index - 1) == '1') {
            return true;
        }
        return false;
    }
}
