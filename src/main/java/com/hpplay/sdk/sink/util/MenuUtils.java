/*
 * Builds the option lists for the player and mirror settings menus and works out which option
 * label matches the current setting. getSubMenu appends display names and their string values to
 * two lists the caller passes in, keeping them in the same order and choosing the entries by a
 * numeric menu id. getMenuCheckedStr reads stored preferences, session state or the running player
 * for the same id and returns the label to mark as selected, often by indexing into the names the
 * caller built. The crop menu filters its four modes through a four-digit availability mask, and
 * the preempt menus build their switch label from the stored preempt mode.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.bean.TrackBean;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.feature.PinCodeSetting;
import com.hpplay.sdk.sink.player.PlayerSetting;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MenuUtils {
    private static final String TAG = "MenuUtils";
    /**
     * Value given to the device-list entry of the preempt menus, so that entry can be told apart
     * from the numeric switch value beside it.
     */
    public static final String PREEMPT_DEVICE_LIST = "preempt_dev";//设备列表
    /**
     * Fallback mask used whenever the configured mask or the stored display mode is rejected; it
     * enables all four crop modes.
     */
    private static final String MIRROR_VIDEO_DISPLAY_MODE_MENU = "1111"; //镜像全局显示方式，固定长度为4，
// 每位表示同一类型第几个模式，值为 1 表示可用

    //get切换播放器设置项
    public static void getSubMenu(int menuId, List<String> menuNames, List<String> menuValue) {
        // Entries are appended without clearing either list, and names and values stay
        // index-aligned, so the value at position i belongs to the name at position i. An id with
        // no case adds nothing.
        switch (menuId) {
            case 1://镜像渲染方式
                menuNames.add(Resource.getString("surface_auto_adapt"));
                menuNames.add(Resource.getString("surface_surfaceview"));
                menuNames.add(Resource.getString("surface_glsurfaceview"));
                menuNames.add(Resource.getString("surface_softdecode"));
                menuNames.add(Resource.getString("surface_glsurfaceview_extended"));
                // Values skip 3, so from the fourth entry on the stored surface type no longer
                // equals the list position; getMenuCheckedStr shifts it back.
                menuValue.add(String.valueOf(0));
                menuValue.add(String.valueOf(1));
                menuValue.add(String.valueOf(2));
                menuValue.add(String.valueOf(4));
                menuValue.add(String.valueOf(5));
                break;

            case 2://分辨率
                menuNames.add(Resource.getString("mirror_fenbianlv_sd"));
                menuNames.add(Resource.getString("mirror_fenbianlv_hd"));
                menuNames.add(Resource.getString("mirror_fenbianlv_fhd"));
                // Values are width*height strings. getMenuCheckedStr matches only 1920x1080 and
                // 1280x720 exactly and labels any other stored resolution with the middle entry.
                menuValue.add("1280*720");
                menuValue.add("1280*1080");
                menuValue.add("1920*1080");
                break;
            case 4:
                menuNames.add(Resource.getString("surface_auto_adapt"));//自适应
                menuNames.add(Resource.getString("mirror_reset_open"));//开启
                menuNames.add(Resource.getString("mirror_reset_close"));//关闭
                menuValue.add(String.valueOf(0));//自适应
                menuValue.add(String.valueOf(1));//开启
                menuValue.add(String.valueOf(2));//关闭
                break;
            case 5://PIN码显示方式
                menuNames.add(Resource.getString("mirror_pin_dismiss"));
                menuNames.add(Resource.getString("mirror_pin_auto_dismiss"));
                menuNames.add(Resource.getString("mirror_pin_shows"));
                menuValue.add(String.valueOf(0));
                menuValue.add(String.valueOf(1));
                menuValue.add(String.valueOf(2));
                break;
            case 3://FPS
                menuNames.add(Resource.getString("surface_auto_choose"));
                menuNames.add("30FPS");
                menuNames.add("60FPS");
                menuValue.add("0");
                menuValue.add("30");
                menuValue.add("60");
                break;

            case 6://视频裁切
                // Names and values go through the same mask and the same stored display mode, so
                // both lists get the same entries in the same order. Example: mask "0011" with
                // stored mode 0 keeps auto fit and top align, with values "0" and "2".
                List<String> dispArr = getDisplayModeValueArr(PreferenceStore.getDisplayModeMenu(), new String[]{Resource.getString("mi_auto_fit"), Resource.getString("mirror_screen_top_align"),
                        Resource.getString("mirror_screen_center_align"), Resource.getString("mirror_screen_bottom_align")});
                if (dispArr != null) {
                    menuNames.addAll(dispArr);
                }
                List<String> valArr = getDisplayModeValueArr(PreferenceStore.getDisplayModeMenu(), new String[]{String.valueOf(0), String.valueOf(2),
                        String.valueOf(3), String.valueOf(4)});
                if (valArr != null) {
                    menuValue.addAll(valArr);
                }
                break;

            case 7://镜像显示方式 原始/全屏
                menuNames.add(Resource.getString("mirror_original"));
                menuNames.add(Resource.getString("mirror_fullscreen"));
                // Full screen is stored as display mode 8, which is what getMenuCheckedStr checks
                // for this menu.
                menuValue.add(String.valueOf(0));
                menuValue.add(String.valueOf(8));

                break;

            case 302:
                menuNames.add(Resource.getString("open"));
                menuNames.add(Resource.getString("close"));
                menuValue.add(String.valueOf(1));
                menuValue.add(String.valueOf(0));
                break;

            case 107:// 音轨
                // Each value is the track's position in the player's audio track list, not a track
                // id. With no player view the menu stays empty.
                AbsPlayerView absPlayerView = UILife.getInstance().getPlayerView();
                if (absPlayerView != null) {
                    List<TrackBean> tracks = absPlayerView.getAudioTrackList();
                    for (int i = 0; i < tracks.size(); i++) {
                        menuNames.add(tracks.get(i).name);
                        menuValue.add(String.valueOf(i));
                    }
                }
                break;
            case 108://画面旋转
                menuNames.add(Resource.getString("close"));
                menuNames.add(Resource.getString("open"));
                menuValue.add("0");
                menuValue.add("1");
                break;
            case 100://render
                menuNames.add(Resource.getString("surface_auto_choose"));
                menuNames.add(Resource.getString("player_system"));
                menuNames.add(Resource.getString("player_lebo"));
                menuValue.add(String.valueOf(0));
                menuValue.add(String.valueOf(1));
                menuValue.add(String.valueOf(2));
                break;
            case 103://surface
                menuNames.add(Resource.getString("surface_auto_choose"));
                menuNames.add(Resource.getString("surface_surfaceview"));
                menuNames.add(Resource.getString("surface_glsurfaceview"));
                menuValue.add(String.valueOf(0));
                menuValue.add(String.valueOf(1));
                menuValue.add(String.valueOf(2));
                break;
            case 110: //字幕
                // Same scheme as the audio tracks: each value is a position in the subtitle track
                // list.
                AbsPlayerView absPlayerView1 = UILife.getInstance().getPlayerView();
                if (absPlayerView1 != null) {
                    List<TrackBean> tracks = absPlayerView1.getSubtitleTrackList();
                    for (int i = 0; i < tracks.size(); i++) {
                        menuNames.add(tracks.get(i).name);
                        menuValue.add(String.valueOf(i));
                    }
                }
                break;

            case 300://显示方式 自适应/全屏
                menuNames.add(Resource.getString("mi_auto_fit"));
                menuNames.add(Resource.getString("mi_full_screen"));
                menuValue.add(String.valueOf(0));
                menuValue.add(String.valueOf(1));
                break;

            case 102:// decode 硬解/软解
                menuNames.add(Resource.getString("surface_auto_choose"));
                menuNames.add(Resource.getString("play_decode_hard"));
                menuNames.add(Resource.getString("play_decode_soft"));
                menuValue.add(String.valueOf(0));
                menuValue.add(String.valueOf(1));
                menuValue.add(String.valueOf(2));
                break;
            case 101://播放速度
                // Names are the number plus a localized suffix. The plain number values are what
                // getMenuCheckedStr compares against the current speed.
                menuNames.add("0.5" + Resource.getString("player_speed"));
                menuNames.add("0.75" + Resource.getString("player_speed"));
                menuNames.add("1.0" + Resource.getString("player_speed"));
                menuNames.add("1.25" + Resource.getString("player_speed"));
                menuNames.add("1.5" + Resource.getString("player_speed"));
                menuNames.add("2.0" + Resource.getString("player_speed"));
                menuValue.add("0.5");
                menuValue.add("0.75");
                menuValue.add("1.0");
                menuValue.add("1.25");
                menuValue.add("1.5");
                menuValue.add("2.0");
                break;
            case 105://播放器解码器
                // This branch leaves out the system player entry, so its three entries carry
                // values 0, 3 and 2. Positions therefore do not line up with the four-entry list
                // in the other branch.
                if (Feature.isLeBoDongle()) {
                    menuNames.add(Resource.getString("surface_auto_choose"));
                    menuNames.add(Resource.getString("KEY_video_player_lebo_hard_decode"));
                    menuNames.add(Resource.getString("KEY_video_player_lebo_soft_decode"));
                    menuValue.add(String.valueOf(0));
                    menuValue.add(String.valueOf(3));
                    menuValue.add(String.valueOf(2));
                } else {
                    menuNames.add(Resource.getString("surface_auto_choose"));
                    menuNames.add(Resource.getString("KEY_video_player_system"));
                    menuNames.add(Resource.getString("KEY_video_player_lebo_hard_decode"));
                    menuNames.add(Resource.getString("KEY_video_player_lebo_soft_decode"));
                    menuValue.add(String.valueOf(0));
                    menuValue.add(String.valueOf(1));
                    menuValue.add(String.valueOf(3));
                    menuValue.add(String.valueOf(2));
                }
                break;
            
            case 200: //抢占开关，云端设备列表
                // result holds the switch label and its value, "0" or "2". The second entry uses
                // PREEMPT_DEVICE_LIST as its value instead of a number.
                String[] result = getPreemptSwitchStr(menuId);
                menuNames.add(result[0]);
                menuNames.add(Resource.getString("preempt_list_cloud"));
                menuValue.add(result[1]);
                menuValue.add(PREEMPT_DEVICE_LIST);
                break;
            case 201: //抢占开关，本地设备列表
                String[] result1 = getPreemptSwitchStr(menuId);
                menuNames.add(result1[0]);
                menuNames.add(Resource.getString("preempt_list_local"));
                menuValue.add(result1[1]);
                menuValue.add(PREEMPT_DEVICE_LIST);
                break;
            case 202:
                menuNames.add(Resource.getString("play_player_feedback"));
                menuValue.add(String.valueOf(0));
                break;
        }
    }

    /**
     * Returns "" for an id with no case and for cases whose state matches no label. Cases that
     * index menuList with a stored or player value expect it to lie within the array, as built by
     * getSubMenu for the same id.
     */
    public static String getMenuCheckedStr(Context context, int menuId, String[] menuList, String[] menuValue) {
        String ret = "";
        int type;
        switch (menuId) {
            case 300://显示方式 自适应/全屏
                // Any mode other than 0 reads as full screen.
                type = PreferenceStore.getDisplayMode();
                if (type == 0) {
                    ret = Resource.getString("mi_auto_fit");
                } else {
                    ret = Resource.getString("mi_full_screen");
                }
                break;
            case 302: //视频播放进度条显示隐藏
                if (PreferenceStore.getMiShowProgress() == 1) {
                    ret = Resource.getString("open");
                } else {
                    ret = Resource.getString("close");
                }
                break;
            case 103://surface view
                int select = PreferenceStore.getVideoSurfaceType();
                // A stored index past the end of the list falls back to the first entry, the auto
                // option.
                if (select < menuList.length) {
                    ret = menuList[select];
                } else {
                    ret = menuList[0];
                }
                break;
            case 102:
                OutParameters parameters = UILife.getInstance().getCurrentPlayerInfo();
                // The running player's decoder number is used directly as a position in menuList.
                // With no player, the first entry is shown.
                ret = parameters != null ? menuList[parameters.videoDecoder] : menuList[0];
                break;
            case 109://清晰度
                // With no clarity recorded in the session, the last entry is chosen. Otherwise the
                // stored clarity text itself is returned, whether or not it appears in menuList.
                if (TextUtils.isEmpty(Session.getInstance().vodClarity)) {
                    ret = menuList[menuList.length - 1];
                } else {
                    ret = Session.getInstance().vodClarity;
                }
                break;
            case 3://FPS
                type = PreferenceStore.getStoredFpsMax();
                // 0 means no cap and shows the auto label. A value such as 60 builds "60FPS",
                // matching the names from getSubMenu.
                if (type == 0) {
                    ret = Resource.getString("surface_auto_choose");
                } else {
                    ret = type + "FPS";
                }
                break;
            case 1://镜像渲染方式
                // Example with the five-entry list: stored 4 becomes index 3, stored 5 hits the
                // clamp and becomes index 4, and stored 0 to 3 are used as they are.
                int surfaceType = PreferenceStore.getSurfaceType();
                // 取值跳过了3，大于3的值对应前一个菜单项
                if (surfaceType >= menuList.length) {
                    surfaceType = menuList.length - 1;
                } else if (surfaceType > 3 && surfaceType < menuList.length) {
                    surfaceType--;
                }
                ret = menuList[surfaceType];
                break;
            case 100://play type system lebo
                // The stored player type is used as the list position, matching values 0 to 2 from
                // getSubMenu.
                ret = menuList[PreferenceStore.getPlayerType()];
                break;
            case 7://镜像显示方式 原始/全屏
                int vPro = PreferenceStore.getDisplayMode();
                if (vPro == 8) {
                    ret = menuList[1];
                } else {
                    ret = menuList[0];
                }
                break;
            case 5://PIN码显示方式
                // Defaults to 1, the auto-dismiss entry, when neither the session nor the store
                // gives a type.
                int pinShowType = 1;
                PinCodeSetting pinCodeSetting = Session.getInstance().getPinCodeSetting();
                if (pinCodeSetting != null) {
                    pinShowType = pinCodeSetting.showType;
                    // A showType of -1 in the session setting falls back to its isShow flag: shown
                    // maps to 2 and hidden maps to 0.
                    if (pinShowType == -1) {
                        pinShowType = pinCodeSetting.isShow ? 2 : 0;
                    }
                } else {
                    int storedShowType = PreferenceStore.getMirrorPinShowType();
                    if (storedShowType != -1) {
                        pinShowType = storedShowType;
                    }
                }
                ret = menuList[pinShowType];
                break;
            case 106://点播分辨率
                // Any other resolution text leaves the result empty.
                String videoResolution = DramaUtil.getCurrentVideoResolution();
                if ("std".equals(videoResolution)) {
                    ret = Resource.getString("mirror_fenbianlv_sd");
                } else if ("high".equals(videoResolution)) {
                    ret = Resource.getString("mirror_fenbianlv_hd");
                } else if ("super".equals(videoResolution)) {
                    ret = Resource.getString("mirror_fenbianlv_fhd");
                }
                break;
            case 108://画面旋转
                if (Session.getInstance().isEnablePlayerAngleRotate == 0) {
                    ret = Resource.getString("close");
                } else {
                    ret = Resource.getString("open");
                }
                break;

            case 6:{//视频裁切 CROP_FIT CROP_TOP CROP_CENTER CROP_BOTTOM
                // Mode 1 gets the full-screen label, which is not among the crop options
                // getSubMenu offers. Any unlisted mode leaves the result empty.
                int cropMode = PreferenceStore.getDisplayMode();
                SinkLog.i(TAG, "show, MENU_MIRROR_VIDEO_CROP,cropMode " + cropMode);
                switch (cropMode) {
                    case 0:
                        ret = Resource.getString("mi_auto_fit");
                        break;
                    case 1:
                        ret = Resource.getString("mi_full_screen");
                        break;
                    case 3:
                        ret = Resource.getString("mirror_screen_center_align");
                        break;
                    case 4:
                        ret = Resource.getString("mirror_screen_bottom_align");
                        break;
                    case 2:
                        ret = Resource.getString("mirror_screen_top_align");
                        break;
                    default:
                        break;
                }
                break;
            }
            case 4://自适应reset状态
                // The stored reset value 0, 1 or 2 is used as the position, in the same order as
                // the values from getSubMenu.
                ret = menuList[PreferenceStore.getResetPlayerWhenMirror()];
                break;
            case 2://分辨率
                int[] res = PreferenceStore.getMirrorResolution(context);
                // If the stored resolution does not hold exactly two numbers, the result stays
                // empty.
                if (res.length == 2) {
                    if (res[0] == 1920 && res[1] == 1080) {
                        ret = Resource.getString("mirror_fenbianlv_fhd");
                    } else if (res[0] == 1280 && res[1] == 720) {
                        ret = Resource.getString("mirror_fenbianlv_sd");
                    } else {
                        ret = Resource.getString("mirror_fenbianlv_hd");
                    }
                }
                break;
            case 101://播放速度
                // Starts as the 1.0 label, so an unmatched or non-positive speed still shows
                // normal speed.
                ret = "1.0" + Resource.getString("player_speed");
                AbsPlayerView mediaPlayer = null;
                PlayController playController = UILife.getInstance().getPlayController();
                if (playController != null) {
                    mediaPlayer = playController.getVideoMediaPlayer();
                }
                // The live player's speed is preferred; without a player the saved setting is
                // used.
                float speed = 1.0f;
                if (mediaPlayer != null) {
                    speed = mediaPlayer.getSpeed();
                } else {
                    speed = PlayerSetting.getInstance().getPlaySpeed();
                }
                if (speed > 0) {
                    for (int i = 0; i < menuValue.length; i++) {
                        // BigDecimal.compareTo ignores scale, so "1.0" equals a speed of 1. The
                        // float widens to double exactly, so 0.5, 0.75, 1.25, 1.5 and 2.0 all
                        // match their strings. Each menuValue entry must parse as a number.
                        if (new BigDecimal(menuValue[i]).compareTo(BigDecimal.valueOf(speed)) == 0) {
                            ret = menuList[i];
                            break;
                        }
                    }
                }
                break;
            case 105: //播放器解码器
                type = PreferenceStore.getPlayerType();
                if (type == 0) {
                    ret = Resource.getString("surface_auto_choose");
                } else if (type == 1) {
                    ret = Resource.getString("KEY_video_player_system");
                } else {
                    // For the other player types, the decoder comes from the running player if
                    // there is one, else from the stored choice. Only 2 counts as soft decode.
                    int videoType = PreferenceStore.getVideoDecode();
                    OutParameters parameters2 = UILife.getInstance().getCurrentPlayerInfo();
                    int decoderType = parameters2 != null ? parameters2.videoDecoder : videoType;
                    if (decoderType == 2) {
                        ret = Resource.getString("KEY_video_player_lebo_soft_decode");
                    } else {
                        ret = Resource.getString("KEY_video_player_lebo_hard_decode");
                    }
                }
                break;
        }
        return ret;
    }

    /**
     * Menu 200 reads preempt mode 100 and menu 201 reads mode 101. Modes 0 and 1 both become "0",
     * shown as off, and any other mode becomes "2", shown as on. Returns the label followed by the
     * value.
     */
    private static String[] getPreemptSwitchStr(int menuId) {
        String value;
        int mode = menuId == 200 ?
                PreferenceStore.getPreemptMode(100) : PreferenceStore.getPreemptMode(101);
        if (mode == 0 || mode == 1) {
            value = String.valueOf(0);
        } else {
            value = String.valueOf(2);
        }
        return new String[]{getPreemptShow(value), value};
    }

    public static String getPreemptShow(String value) {
        String ret = "";
        // Only "0" reads as off; any other value, including null, reads as on. Example: "2" gives
        // the preempt_enable text, then " : ", then the preempt_open text.
        if (String.valueOf(0).equals(value)) {
            ret = Resource.getString("preempt_close");
        } else {
            ret = Resource.getString("preempt_open");
        }
        ret = Resource.getString("preempt_enable") + " : " + ret;
        return ret;
    }


    /**
     * @param value    设备配置的镜像全部显示方式，固定长度为4，每位表示同一类型第几个模式，值为 1 表示可用；
     * @param fullMode 镜像全部显示方式，与menu item一一对应
     * @return List
     * 根据显示方式初始值，得到设置列表对应的显示项列表
     */
    private static List<String> getDisplayModeValueArr(String value, String[] fullMode) {
        // Returns null unless exactly four labels or values are given, one for each mask digit.
        if (fullMode == null || fullMode.length != 4) {
            SinkLog.w(TAG, "fullValue is invalid");
            return null;
        }
        // An empty mask, one whose trimmed length is not 4, or one with non-digits falls back to
        // all enabled. The trimmed value is used below.
        if (TextUtils.isEmpty(value) || value.trim().length() != 4 || !TextUtils.isDigitsOnly(value.trim())) {
            SinkLog.w(TAG, "getDisplayModeValueArr,value is invalid");
            value = MIRROR_VIDEO_DISPLAY_MODE_MENU;
        }
        // The mask is reversed so its last digit governs fullMode[0]. For example, "0011" becomes
        // "1100", which enables the first two entries.
        String valid = new StringBuffer(value.trim()).reverse().toString();
        int initMode = PreferenceStore.getDisplayMode();
        // If the stored display mode is 1, or the mask does not enable it, all four entries are
        // offered instead of the masked set.
        if (initMode == 1 || !isValidDisplayMode(initMode, valid)) {
            SinkLog.w(TAG, "getDisplayModeValueArr,initMode is invalid");
            valid = MIRROR_VIDEO_DISPLAY_MODE_MENU;
        }
        char[] arr = valid.toCharArray();
        List<String> dispArr = new ArrayList<>();
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] == '1') {
                dispArr.add(fullMode[i]);
            }
        }
        return dispArr;
    }

    /**
     * Maps a display mode to a mask position: 0 checks position 0, and modes 2 to 4 check position
     * mode-1, where values 2, 3 and 4 sit in the crop list. Mode 1, negative modes and modes past
     * the mask's length are rejected.
     */
    private static boolean isValidDisplayMode(int mode, String arrStr) {
        if (mode == 0 && arrStr.charAt(0) == '1') {
            return true;
        } else if (mode <= 1) {
            return false;
        } else if (mode <= arrStr.length() && arrStr.charAt(mode - 1) == '1') {
            return true;
        }
        return false;
    }
}
