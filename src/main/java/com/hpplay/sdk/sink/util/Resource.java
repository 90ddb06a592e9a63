/*
 * Serves localized UI texts, asset image paths, decoded images and audio paths from the app's
 * "hpplay" asset folder through one lazily created instance. Creating the instance lists that
 * folder, picks a language map, and starts a background task that runs init. init clears the four
 * language maps, starts background scans that add image entries for each language folder, records
 * the audio folder, and loads strings.properties for the selected language only. Static getters
 * call checkInstance and then read the selected map; image lookups fall back to English. Until the
 * background work finishes, lookups return empty text or null, and updateLanguage switches maps
 * and reloads only when the resolved language changes.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

// Constant string keys for image and text resources.
public class Resource {
    /**
     * KEY_ constants are passed to getString, which looks them up among the entries that
     * initStrMap reads from the current language's strings.properties; an unknown or empty entry
     * gives "".
     */
    public static final String KEY_display_original = "mirror_original";//原始比例
    public static final String KEY_display_fullscreen = "mirror_fullscreen";//填充全屏
    public static final String KEY_cancel = "cancel";
    public static final String KEY_open = "open";
    public static final String KEY_reject = "reject";
    public static final String KEY_exit = "exit";
    public static final String KEY_close = "close";
    public static final String KEY_delete = "delete";

    public static final String KEY_allow = "allow";
    public static final String KEY_refuse = "refuse";
    public static final String KEY_pin_code = "pin_code";
    public static final String KEY_back_exit = "back_exit";
    public static final String KEY_preempt_enable = "preempt_enable";
    public static final String KEY_preempt_open = "preempt_open";
    public static final String KEY_preempt_close = "preempt_close";
    public static final String KEY_player_lebo = "player_lebo";
    public static final String KEY_lelink_fp_assistant = "lelink_fp_assistant";
    public static final String KEY_audio_uncontrol = "audio_uncontrol";
    public static final String KEY_mac_cp = "mac_cp";
    public static final String KEY_pc_cp = "pc_cp";
    public static final String KEY_android_phone = "android_phone";
    public static final String KEY_ios_phone = "ios_phone";
    public static final String KEY_loading_timeout = "loading_timeout";
    public static final String KEY_AD = "ad";
    public static final String KEY_SECOND = "second";
    public static final String KEY_checkdetail = "checkdetail";

    public static final String KEY_black_try_connect = "black_try_connect";
    public static final String KEY_black_reject = "black_reject";
    public static final String KEY_black_enter = "black_enter";
    public static final String KEY_has_device = "has_device";
    public static final String KEY_list_tip = "list_tip";
    public static final String KEY_list_reject = "list_reject";
    public static final String KEY_list_no_tip = "list_no_tip";
    public static final String KEY_device_manager_title = "device_manager_title";
    public static final String KEY_local_device_manager_list = "local_device_manager_list";
    public static final String KEY_cloud_device_manager_list = "cloud_device_manager_list";
    public static final String KEY_local_device_manager = "local_device_manager";
    public static final String KEY_cloud_device_manager = "cloud_device_manager";
    public static final String KEY_device_manager_deviceList_title = "device_manager_deviceList_title";
    public static final String KEY_device_manager_switch_mode_title = "device_manager_switch_mode_title";

    public static final String KEY_harass_code_tip = "harass_code_tip";
    public static final String KEY_auth_failed = "auth_failed";
    public static final String KEY_des_num_verify_mode = "des_num_verify_mode";
    public static final String KEY_label_num_verify_mode = "label_num_verify_mode";
    public static final String KEY_des_auth_mode = "des_auth_mode";
    public static final String KEY_label_auth_mode = "label_auth_mode";
    public static final String KEY_des_free_mode = "des_free_mode";
    public static final String KEY_label_free_mode = "label_free_mode";
    public static final String KEY_des_save_mode = "des_save_mode";
    public static final String KEY_label_save_mode = "label_save_mode";

    public static final String KEY_cibn_app_auth_failed = "cibn_app_auth_failed";
    public static final String KEY_cibn_content_auth_failed = "cibn_content_auth_failed";
    public static final String KEY_cibn_lebotouping = "cibn_lebotouping";
    public static final String KEY_lebotouping = "lebotouping";

    public static final String KEY_mirror_pin = "mirror_pin";
    public static final String KEY_mirror_reset = "mirror_reset";
    public static final String KEY_mirror_screen_align = "mirror_screen_align";
    public static final String KEY_mirror_pin_show = "mirror_pin_shows";
    public static final String KEY_mirror_pin_dismiss = "mirror_pin_dismiss";
    public static final String KEY_mirror_pin_auto_dismiss = "mirror_pin_auto_dismiss";
    public static final String KEY_mirror_reset_open = "mirror_reset_open";
    public static final String KEY_mirror_reset_close = "mirror_reset_close";
    public static final String KEY_mirror_screen_top_align = "mirror_screen_top_align";
    public static final String KEY_mirror_screen_center_align = "mirror_screen_center_align";
    public static final String KEY_mirror_screen_bottom_align = "mirror_screen_bottom_align";
    public static final String KEY_mirror_fenbianlv = "mirror_fenbianlv";
    public static final String KEY_mirror_fhd = "mirror_fenbianlv_fhd";
    public static final String KEY_mirror_hd = "mirror_fenbianlv_hd";
    public static final String KEY_mirror_sd = "mirror_fenbianlv_sd";
    public static final String KEY_mirror_zuidazhenlv = "mirror_zuidazhenlv";
    public static final String KEY_mirror_play_error = "mirror_play_error";
    public static final String KEY_mirror_video_quality_bad = "mirror_video_quality_bad";
    public static final String KEY_mirror_downtime_tip = "mirror_downtime_tip";

    public static final String KEY_plugin_download_start = "plugin_download_start";
    public static final String KEY_plugin_download_downloading = "plugin_download_downloading";
    public static final String KEY_plugin_download_end = "plugin_download_end";
    public static final String KEY_plugin_download_fail = "plugin_download_fail";
    /**
     * Holds the same string as KEY_plugin_download_fail, so both constants return the same text.
     */
    public static final String KEY_plugin_download_res_not_match = "plugin_download_fail";
    public static final String KEY_ask_connect = "ask_connect";
    public static final String KEY_connect_yes_or_not = "connect_yes_or_not";
    public static final String KEY_cloud_ask_connect = "cloud_ask_connect";
    public static final String KEY_common_connect = "common_connect";
    public static final String KEY_reject_devices = "reject_devices";
    public static final String KEY_allow_devices = "allow_devices";
    public static final String KEY_no_allow_devices = "no_allow_devices";
    public static final String KEY_have_a_taste = "have_a_taste";
    public static final String KEY_allow_once = "allow_once";
    public static final String KEY_allow_interim = "all_interim";
    public static final String KEY_ask_favorite = "ask_favorite";
    public static final String KEY_do_not_consider = "do_not_consider";
    public static final String KEY_preempt_pic_ensure_wrong = "preempt_pic_ensure_wrong";
    public static final String KEY_buy_now = "buy_now";
    public static final String KEY_music_play_error = "music_play_error";
    public static final String KEY_play_decode_soft = "play_decode_soft";
    public static final String KEY_play_decode_hard = "play_decode_hard";
    public static final String KEY_play_speed = "play_speed";
    public static final String KEY_play_speed_change_failed = "play_speed_change_failed";
    public static final String KEY_play_speed_change_succeeded = "play_speed_change_succeeded";
    public static final String KEY_play_speed_no_hint = "play_speed_no_hint";
    public static final String KEY_player_clarity_list = "player_clarity_list ";
    public static final String KEY_player_audio_track = "player_audio_track";
    public static final String KEY_player_subtitle_track = "player_subtitle_track";
    public static final String KEY_player_speed_tips_txt1 = "player_speed_tips_txt_1";
    public static final String KEY_player_speed_tips_txt2 = "player_speed_tips_txt_2";
    public static final String KEY_player_speed = "player_speed";
    public static final String KEY_player_change = "player_change";
    public static final String KEY_player_mode = "play_player_mode";
    public static final String KEY_player_system = "player_system";
    public static final String KEY_player_decode = "play_player_decode";
    public static final String KEY_de_weak_30 = "de_weak_30";
    public static final String KEY_de_weak_60 = "de_weak_60";
    public static final String KEY_low_memory = "KEY_low_memory";
    public static final String KEY_network_error = "KEY_network_error";
    public static final String KEY_mirror_receive_data_timeout = "mirror_receive_data_timeout";
    public static final String KEY_mirror_source_offline = "mirror_source_offline";
    public static final String KEY_WIRED_NET = "key_wired_net";
    public static final String KEY_NET_ERR = "key_net_error";
    public static final String KEY_push_mirror_video_quality_bad = "push_mirror_video_quality_bad";
    public static final String KEY_pause_ad_tip_1 = "pause_ad_tip_1";
    public static final String KEY_pause_ad_tip_2 = "pause_ad_tip_2";
    public static final String KEY_player_loading_tip_loading = "player_loading_tip_loading";
    public static final String KEY_player_loading_tip_casting = "player_loading_tip_casting";
    public static final String KEY_player_loading_tip_menu = "player_loading_tip_menu";
    public static final String KEY_buy_vip_by_ok = "buy_vip_by_ok";
    public static final String KEY_quit_secret_voice = "quit_secret_voice";
    public static final String KEY_mirror_tip_screen_align = "mirror_tip_screen_align";
    public static final String KEY_player_angle_rotate = "player_angle_rotate";
    public static final String KEY_player_angle_rotate_des = "player_angle_rotate_des";
    public static final String KEY_mi_player_set = "mi_player_set";
    public static final String KEY_mi_screen_rate = "mi_screen_rate";
    public static final String KEY_mi_auto_fit = "mi_auto_fit";
    public static final String KEY_mi_full_screen = "mi_full_screen";
    public static final String KEY_mi_show_progress = "mi_show_progress";
    public static final String KEY_player_menu_txt = "player_menu_txt";
    public static final String KEY_player_setting = "player_setting";
    public static final String KEY_auto_choose = "surface_auto_choose";
    public static final String KEY_auto_adapt = "surface_auto_adapt";
    public static final String KEY_player_video_list = "player_video_list";
    public static final String KEY_open_app_fail_tip = "KEY_open_app_fail_tip";
    public static final String KEY_mirror_loading_failed = "KEY_mirror_loading_failed";
    public static final String KEY_music_loading_failed = "KEY_music_loading_failed";
    public static final String KEY_photo_play_error = "KEY_photo_play_error";
    public static final String KEY_press_ok_key_to_app = "KEY_press_ok_to_app";
    public static final String KEY_press_ok_key_to_h5 = "KEY_press_ok_to_h5";
    public static final String KEY_preempt_local = "preempt_local";
    public static final String KEY_preempt_cloud = "preempt_cloud";
    public static final String KEY_preempt_list_cloud = "preempt_list_cloud";
    public static final String KEY_preempt_list_local = "preempt_list_local";
    public static final String KEY_player_feedback = "play_player_feedback";
    public static final String KEY_preempt_pic_get_fail = "preempt_pic_get_fail";
    public static final String KEY_preempt_pic_verify_tip = "preempt_pic_verify_tip";
    public static final String KEY_preempt_num_verify_code = "preempt_num_verify_code";
    public static final String KEY_media_default_title = "media_default_title";
    public static final String KEY_Subtitle_title = "KEY_Subtitle_title";

    public static final String KEY_play_error_url_timeout = "play_error_url_timeout";
    public static final String KEY_mirror_unsupport = "mirror_play_unsupport";
    public static final String KEY_ehid_encrypt_fail_tip = "KEY_ehid_encrypt_fail_tip";
    public static final String KEY_ehid_encrypt_fail_button = "KEY_ehid_encrypt_fail_button";
    public static final String KEY_hisense_forbidden_toast = "hisense_forbidden_toast";
    public static final String KEY_hisense_forbidden_toast_2 = "hisense_forbidden_toast_2";

    public static final String KEY_existing_accounts = "existing_accounts";//已有账号
    public static final String KEY_enter_short_video = "enter_short_video";
    public static final String KEY_exit_short_video = "exit_short_video";
    public static final String KEY_help_and_advise = "help_and_advise";
    public static final String KEY_lebo_uer_service_agreement = "KEY_lebo_uer_service_agreement";//用户服务协议
    public static final String KEY_agreement = "KEY_agreement";//投屏用户服务协议
    public static final String KEY_agree_then_continue = "KEY_agree_then_continue";//同意并继续
    public static final String KEY_ijk_decode_failed = "ijk_decode_failed";

    public static final String KEY_plugin_is_not_support = "KEY_plugin_is_not_support";

    /**
     * IMG_ constants are passed to the image getters without the "IMG_" prefix; getLocalImagePath
     * adds the prefix, so each value must equal an image file's name without its extension inside
     * a language folder.
     */
    public static final String IMG_black_user_bg = "black_user_bg";
    public static final String IMG_source = "source";
    public static final String IMG_video_play = "video_play";
    public static final String IMG_video_seek_ff = "video_seek_ff";
    public static final String IMG_video_seek_rew = "video_seek_rew";
    public static final String IMG_video_anchor = "video_anchor";
    public static final String IMG_watermark = "watermark";
    public static final String IMG_vip_flag = "vip_flag";
    public static final String IMG_player_controller = "player_controller";
    public static final String IMG_set_resolution = "set_resolution";
    public static final String IMG_set_player_angel_rotate = "set_player_angel_rotate";
    public static final String IMG_set_frame = "set_frame";
    public static final String IMG_set_player = "set_player";
    public static final String IMG_set_harass_global = "set_harass_global";
    public static final String IMG_set_harass_local = "set_harass_local";
    public static final String IMG_set_mirror_reset = "set_mirror_reset";
    public static final String IMG_set_mirror_pin = "set_mirror_pin";
    public static final String IMG_set_mirror_model = "set_mirror_model";
    public static final String IMG_set_play_decode = "set_play_decode";
    public static final String IMG_set_play_feedback = "set_play_feedback";
    public static final String IMG_set_arrow = "set_arrow";
    public static final String IMG_set_arrow_right = "set_arrow_right";
    public static final String IMG_set_arrow_left = "set_arrow_left";
    public static final String IMG_set_speed = "set_speed";
    public static final String IMG_set_play_surface = "set_play_surface";
    public static final String IMG_photo_save_ok = "photo_save_ok";
    public static final String IMG_photo_save_fail = "photo_save_fail";
    public static final String IMG_video_pause = "video_pause";
    public static final String IMG_pause_back = "pause_back";
    public static final String IMG_pause = "pause";
    public static final String IMG_music_bg = "music_bg";
    public static final String IMG_music_album_bg = "music_album_bg";
    public static final String IMG_music_default_album = "music_default_album";
    public static final String IMG_hisense_ok_lock = "hisense_ok_lock";
    public static final String IMG_hisense_bubble_bg1 = "hisense_bubble_bg1";
    public static final String IMG_hisense_bubble_bg2 = "hisense_bubble_bg2";
    public static final String IMG_hisense_scale = "hisense_scale";
    public static final String IMG_hisense_up = "hisense_up";
    public static final String IMG_hisense_down = "hisense_down";
    public static final String IMG_hisense_bg_mask = "hisense_bg_mask";
    public static final String IMG_hisense_big_lock_off = "hisense_big_lock_off";
    public static final String IMG_hisense_big_lock_on = "hisense_big_lock_on";
    public static final String IMG_hisense_small_lock_off = "hisense_small_lock_off";
    public static final String IMG_hisense_small_lock_on = "hisense_small_lock_on";
    public static final String IMG_player_menu = "player_menu";
    public static final String IMG_click_finish = "click_finish";
    public static final String IMG_mi_menu_aspect_ratio_normal = "mi_menu_aspect_ratio_normal";
    public static final String IMG_mi_menu_progress_normal = "mi_menu_progress_normal";
    public static final String IMG_mi_menu_setting_normal = "mi_menu_setting_normal";
    public static final String IMG_mi_menu_version = "mi_menu_version";
    public static final String IMG_video_post_load_fail = "video_post_load_fail";
    public static final String IMG_left_arrow = "left_arrow";
    public static final String IMG_icon_net_normal_2 = "icon_net_normal_2";
    public static final String IMG_icon_net_weak = "icon_net_weak";
    public static final String IMG_icon_net_weak_2 = "icon_net_weak_2";
    public static final String IMG_icon_net_bad = "icon_net_bad";
    public static final String IMG_icon_net_bad_2 = "icon_net_bad_2";
    public static final String IMG_icon_net_worst = "icon_net_worst";
    public static final String IMG_menu_select = "menu_select";
    public static final String IMG_icon_mode_selected = "icon_mode_selected";
    public static final String IMG_menu_checked_white = "menu_checked_white";
    public static final String IMG_menu_checked_blue = "menu_checked_blue";
    public static final String IMG_load_failed = "load_failed";

    public static final String IMG_QuDong_click_finish = "click_finish_qudong";
    public static final String IMG_skyworth_dongle_video_anchor = "skyworth_dongle_video_anchor";
    public static final String IMG_skyworth_dongle_4k_video = "skyworth_dongle_4k_video";
    public static final String IMG_skyworth_dongle_pause = "skyworth_dongle_pause";
    public static final String IMG_skyworth_dongle_play = "skyworth_dongle_play";
    public static final String IMG_skyworth_dongle_player_control_top = "skyworth_dongle_player_controller_top";
    public static final String IMG_skyworth_dongle_player_control_bottom = "skyworth_dongle_player_controller_bottom";
    public static final String IMG_light = "light";

    private static final String TAG = "Resource";
    /**
     * Created once by initInstance and kept for the life of the process; release does not clear
     * it.
     */
    private static Resource instance;

    /**
     * Must match the literal "IMG_" that ImageScanRunnable writes into the maps, or image lookups
     * find nothing.
     */
    private final String IMG_KEY_PRE = "IMG_";

    /**
     * Must match the literal that ImageScanRunnable puts before each path, because
     * getLocalImageBitmap strips exactly this many characters plus one to get the asset-relative
     * path.
     */
    private final String IMG_VALUE_PRE = "file:///android_asset";

    /**
     * Used both for listing folders in init and ImageScanRunnable and for opening images and
     * string files.
     */
    AssetManager assets = null;

    public static final String KEY_white_allow = "allow_white";
    public static final String KEY_white_no_use = "white_no_use";
    public static final String KEY_ts = "ts";
    public static final String KEY_version = "version";

    public static final String KEY_sign_in_now = "sign_in_now";
    public static final String KEY_see_more = "see_more";

    public static final String KEY_usb_mirror_default_content = "usb_mirror_default_content";
    public static final String KEY_usb_mirror_request_error = "usb_mirror_request_error";
    public static final String KEY_tip_mirror_reset = "tip_mirror_reset";
    public static final String KEY_toast_url_set_choice = "toast_url_set_choice";
    public static final String KEY_toast_url_set_choice_2 = "toast_url_set_choice_2";
    public static final String KEY_toast_mirror_set_choice = "toast_mirror_set_choice";
    public static final String KEY_tip_mirror_pin = "tip_mirror_pin";

    public static final String KEY_surface_glsurfaceview = "surface_glsurfaceview";
    public static final String KEY_surface_softdecode = "surface_softdecode";
    public static final String KEY_surface_surfaceview = "surface_surfaceview";
    public static final String KEY_surface_type = "surface_type";
    public static final String KEY_tip_surface_type = "tip_surface_type";

    public static final String KEY_switch_list = "switch_list";
    public static final String KEY_trans_list = "trans_list";
    public static final String KEY_tip_resolution = "tip_resolution";
    public static final String KEY_tip_max_fps = "tip_max_fps";
    public static final String KEY_remain_ex_time = "remain_ex_time";
    public static final String KEY_vip_skip_ad = "vip_skip_ad";
    public static final String KEY_video_play_error = "video_play_error";

    public static final String KEY_slow_mirror_network = "KEY_slow_mirror_network";

    public static final String KEY_tip_ding_mirror_function = "KEY_tip_ding_mirror_function";
    public static final String KEY_tip_video_post_title = "KEY_tip_video_post_title";
    public static final String KEY_sdcard_short = "sdcard_short";

    public static final String KEY_video_player_system = "KEY_video_player_system";
    public static final String KEY_video_player_resolution = "KEY_video_player_resolution";
    public static final String KEY_source_device_mac = "source_device_mac";

    public static final String KEY_video_player_lebo_hard_decode = "KEY_video_player_lebo_hard_decode";
    public static final String KEY_video_player_lebo_soft_decode = "KEY_video_player_lebo_soft_decode";

    public static final String KEY_tip_photo_save = "KEY_tip_photo_save";
    public static final String KEY_tip_photo_save_saving = "KEY_tip_photo_save_saving";
    public static final String KEY_tip_photo_save_ok = "KEY_tip_photo_save_ok";
    public static final String KEY_tip_photo_save_short = "KEY_tip_photo_save_short";
    public static final String KEY_tip_photo_save_fail = "KEY_tip_photo_save_fail";

    public static final String KEY_surface_glsurfaceview_extended = "surface_glsurfaceview_extended";

    public static final String KEY_source_device_android = "source_device_android";
    public static final String KEY_source_device_windows = "source_device_windows";

    public static final String KEY_source_device_apple = "source_device_apple";
    public static final String KEY_source_device_ios = "source_device_ios";
    public static final String KEY_source_device_unknown = "source_device_unknown";
    public static final String KEY_source_device_is_playing = "source_device_is_playing";
    public static final String KEY_source_device_is_mirroring = "source_device_is_mirroring";

    public static final String KEY_unsupported_seek = "unsupported_seek";
    public static final String KEY_unsupported_resolution = "unsupported_resolution";
    public static final String KEY_unsupported_video_source = "unsupported_decode";
    public static final String KEY_unsupported_resolution_2 = "unsupported_resolution_2";
    public static final String KEY_unsupported_4k = "unsupported_4k";

    public static final String KEY_restore_mirror_when_network_bad = "KEY_restore_mirror_when_network_bad";

    public static final String KEY_set_rate_failed = "set_rate_failed";
    public static final String KEY_set_rate_tip = "set_rate_tip";

    public static final String KEY_timeout_loading_step_1 = "timeout_loading_step_1";
    public static final String KEY_timeout_loading_step_2 = "timeout_loading_step_2";


    public static final String KEY_video_format_not_support = "KEY_video_format_not_support";

    public static final String KEY_reject_once = "reject_once";
    public static final String KEY_temp_forbid_preemp = "temp_forbid_preemp";

    public static final String KEY_tip_iphone_usb_mirror_function = "KEY_tip_iphone_usb_mirror_function";

    /**
     * Placeholder tokens are plain marker strings; nothing in this class replaces them, so callers
     * substitute them in the text they get back.
     */
    public static final String PLACEHOLDER_PLAYER_SET_CHOICE = "_PLAYER_SET_CHOICE_";
    /*set rate success tip*/
    public static final String PLACEHOLDER_SET_RATE_TIP = "__SET_RATE_TIP__";

    /**
     * Top asset folder; its subfolders named en, zh, zhhk, ja and audio are the only ones init
     * uses.
     */
    private final String ROOT_FOLDER_NAME = "hpplay";

    private static final String STRINGS_FILE_NAME = "strings.properties";

    public static final String PLACEHOLDER_UID = "__UID__";//uid参数
    public static final String PLACEHOLDER_VERSION = "__VERSION__";//当前版本参数
    public static final String PLACEHOLDER_TS = "__TS__";// 当前时间参数
    public static final String PLACEHOLDER_MAC = "__MAC__";// 当前MAC
    public static final String PLACEHOLDER_MEDIA = "__MEDIA__";// 尺寸
    public static final String PLACEHOLDER_TIME = "__TIME__";//升级时间
    public static final String PLACEHOLDER_NAME = "__NAME__";// 大屏名称
    public static final String PLACEHOLDER_IP = "__IP__";// 大屏IP

    /**
     * These codes are also the values read from the "language" preference, where -1 means no
     * stored choice.
     */
    private static final int LANGUAGE_EN = 0;
    private static final int LANGUAGE_ZH = 1;
    private static final int LANGUAGE_ZHHK = 2;
    private static final int LANGUAGE_JA = 3;

    /**
     * Read by isSupportInternational together with sDomainType; while both keep their default 0,
     * Japanese is replaced by English.
     */
    public static int sInternation;
    public static int sDomainType;

    /**
     * Names of the entries directly under ROOT_FOLDER_NAME, read once in the constructor; null if
     * listing failed, in which case init loads no images and sets no audio folder.
     */
    private String[] files = null;
    /**
     * Always one of the four maps below or null; other methods find the current language by
     * comparing this reference with each map, not by content.
     */
    private Map<String, String> mMap; // 当前map
    /**
     * Concurrent maps, because background scan tasks write image entries while UI code may be
     * reading.
     */
    private Map<String, String> enMap = new ConcurrentHashMap<>();
    private Map<String, String> zhMap = new ConcurrentHashMap<>();
    private Map<String, String> zhhkMap = new ConcurrentHashMap<>();
    private Map<String, String> jaMap = new ConcurrentHashMap<>();

    private Context mContext;
    /**
     * Empty until init finds a non-empty "audio" folder; a later init does not reset it.
     */
    private String mAudioDir = "";

    /**
     * The context is kept for later language checks and asset access. checkLanguage runs last so
     * that files is already set when the background init starts.
     */
    private Resource(Context context) {
        mContext = context;
        assets = context.getAssets();
        try {
            files = assets.list(ROOT_FOLDER_NAME);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        checkLanguage();
    }

    /**
     * Only the first call creates the instance; later calls, even with another context, only log.
     */
    public static void initInstance(Context context) {
        synchronized (Resource.class) {
            SinkLog.i(TAG, "initInstance Resource");
            synchronized (Resource.class) {
                if (instance == null) {
                    instance = new Resource(context);
                }
            }
        }
    }

    /**
     * Falls back to the application context from Utils so that the static getters also work if
     * initInstance was never called.
     */
    private static void checkInstance() {
        if (instance == null) {
            Context context = Utils.getApplication();
            initInstance(context);
        }
    }

    /**
     * Returns "" rather than null when no instance exists or the key has no text, so callers can
     * show the result directly.
     */
    public static String getString(String key) {
        checkInstance();
        if (instance == null) {
            SinkLog.w(TAG, "getString failed, key:" + key);
            return "";
        }
        return instance.getLocalString(key);
    }

    /**
     * Returns an asset url, not a file path, or null if the key is unknown in both the current and
     * the English map.
     */
    public static String getImagePath(String key) {
        checkInstance();
        if (instance == null) {
            return null;
        }
        return instance.getLocalImagePath(key);
    }

    public static Bitmap getImageBitmap(String key) {
        checkInstance();
        if (instance == null) {
            return null;
        }
        return instance.getLocalImageBitmap(key);
    }

    /**
     * Works only for images whose decoded bitmap carries a nine-patch chunk; plain images or
     * unknown keys give null. The empty Rect means the drawable gets zero padding.
     */
    public static Drawable getNinePatchDrawable(String key, Context context) {
        Bitmap bitmap = getImageBitmap(key);
        if (bitmap == null) {
            SinkLog.w(TAG, "getNinePatchDrawable failed");
            return null;
        }
        byte[] chunk = bitmap.getNinePatchChunk();
        if (NinePatch.isNinePatchChunk(chunk)) {
            return new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), null);
        } else {
            SinkLog.w(TAG, "getNinePatchDrawable failed 2");
            return null;
        }
    }

    /**
     * Wraps the decoded bitmap in a new drawable on every call; nothing is cached, so each call
     * decodes the asset again.
     */
    public static Drawable getImageDrawable(String key) {
        checkInstance();
        if (instance == null) {
            return null;
        }
        return instance.getLocalImageDrawable(key);
    }

    /**
     * Joins the audio folder with the key, so the key must be a file name inside hpplay/audio;
     * returns null while no audio folder has been found.
     */
    public static String getAudioPath(String key) {
        checkInstance();
        if (instance == null) {
            return null;
        }
        return instance.getLocalAudioPath(key);
    }

    /**
     * Resolves the language the same way as at startup and reloads only when it differs from the
     * current map. Returns true only when it switched.
     */
    public static boolean updateLanguage(Context context) {
        if (context == null) {
            return false;
        }
        checkInstance();
        if (instance != null) {
            int newlanguage = getLanguage(context);
            return instance.changeLocalLanguage(newlanguage);
        }
        return false;
    }

    // 优先使用配置中保存的语言，没有配置时按系统语言判断
    public static int getLanguage(Context context) {
        // A stored value other than -1 skips the locale check entirely, so a user choice overrides
        // the system language.
        int newlanguage = Preference.getInstance().getInt("language", -1);
        if (newlanguage == -1) {
            try {
                Configuration config = context.getResources().getConfiguration();//获取设置的配置信息
                String language = config.locale.getLanguage();
                String country = config.locale.getCountry();
                // endsWith on the language code, so only the end of the code is compared. Any
                // other language, or an exception while reading the configuration, falls back to
                // English.
                if (language.endsWith("ja")) {
                    newlanguage = LANGUAGE_JA;
                } else if (language.endsWith("zh")) {
                    if (country.equals("HK") || country.equals("TW")) {
                        newlanguage = LANGUAGE_ZHHK;
                    } else {
                        newlanguage = LANGUAGE_ZH;
                    }
                } else {
                    newlanguage = LANGUAGE_EN;
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
                newlanguage = LANGUAGE_EN;
            }
        }
        // Normalizes the result so the method can only return one of the four codes: an unknown
        // stored value becomes Chinese, and Japanese needs international support.
        switch (newlanguage) {
            case LANGUAGE_EN:
            case LANGUAGE_ZH:
            case LANGUAGE_ZHHK:
                break;
            case LANGUAGE_JA:
                // 非国际域，语言置为英文
                if (!isSupportInternational()) {
                    newlanguage = LANGUAGE_EN;
                }
                break;
            default:
                SinkLog.e(TAG, "no crash, never should be here, language:" + newlanguage);
                newlanguage = LANGUAGE_ZH;
        }
        return newlanguage;
    }

    /**
     * True when sDomainType is 2 or sInternation is 1; both are static fields this file never
     * assigns, so they must be set elsewhere before a language is resolved.
     */
    public static boolean isSupportInternational() {
        if (sDomainType == 2) {
            return true;
        }
        return (sInternation == 1);
    }

    /**
     * English text is drawn 3 units smaller, e.g. 24 becomes 21; sizes for the other languages
     * pass through unchanged.
     */
    public static int getTextSize(Context context, int size) {
        int language = getLanguage(context);
        if (language == LANGUAGE_EN) {
            size -= 3;
        }
        return size;
    }

    /**
     * The returned codes equal the asset folder names that init loads from for the same language.
     */
    public static String getLanguageDes(Context context) {
        checkInstance();
        String des = "";
        switch (getLanguage(context)) {
            case LANGUAGE_EN:
                des = "en";
                break;
            case LANGUAGE_ZH:
                des = "zh";
                break;
            case LANGUAGE_ZHHK:
                des = "zhhk";
                break;
            case LANGUAGE_JA:
                des = "ja";
                break;
            default:
                break;
        }
        return des;
    }

    /**
     * Only logs; the instance, maps and audio folder stay loaded.
     */
    public static void release() {
        SinkLog.i(TAG, "release");
    }

    /**
     * checkLanguage makes sure mMap is set before the lookup. The log names the map and its size,
     * which counts image entries as well as texts, to show whether the strings were loaded at all.
     */
    private String getLocalString(String key) {
        checkLanguage();
        String value = mMap.get(key);
        if (TextUtils.isEmpty(value)) {
            // 通过判断，获得打印关键字符
            String mapPrint = "invalid map";
            if (mMap == enMap) {
                mapPrint = "enMap " + mMap.size();
            } else if (mMap == zhMap) {
                mapPrint = "zhMap " + mMap.size();
            } else if (mMap == zhhkMap) {
                mapPrint = "zhhkMap " + mMap.size();
            } else if (mMap == jaMap) {
                mapPrint = "jaMap " + mMap.size();
            }
            SinkLog.w(TAG, "getLocalString " + key + " failed, " + mapPrint);
            return "";
        }
        return value;
    }

    /**
     * Looks in the current language first and then in English, so a language folder only needs the
     * images that differ from the English ones.
     */
    private String getLocalImagePath(String key) {
        String path;
        checkLanguage();
        path = mMap.get(IMG_KEY_PRE + key);
        if (TextUtils.isEmpty(path)) {
            path = enMap.get(IMG_KEY_PRE + key);
        }
        return path;
    }

    /**
     * Decodes the asset each call. Any failure to open or decode is logged and gives null, the
     * same as an unknown key.
     */
    private Bitmap getLocalImageBitmap(String key) {
        Bitmap bit = null;
        String path = getLocalImagePath(key);
        if (TextUtils.isEmpty(path)) {
            SinkLog.i(TAG, "getLocalImageBitmap ignore");
            return null;
        }
        try {
            // 去掉前缀及其后的路径分隔符，得到assets内的相对路径
            String assetPath = path.substring(IMG_VALUE_PRE.length() + 1, path.length());
            InputStream tempin = assets.open(assetPath);
            bit = BitmapFactory.decodeStream(tempin);
            tempin.close();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return bit;
    }

    /**
     * Uses the BitmapDrawable constructor without Resources, so the drawable gets no density
     * information from the display.
     */
    private Drawable getLocalImageDrawable(String key) {
        Bitmap bit = getLocalImageBitmap(key);
        if (bit == null) {
            return null;
        }
        return new BitmapDrawable(bit);
    }

    private String getLocalAudioPath(String key) {
        // 如果没有音频目录，则返回空
        if (TextUtils.isEmpty(mAudioDir)) {
            return null;
        }
        return ContextPath.jointPath(mAudioDir, key);
    }

    /**
     * The old language must be read before mMap is reassigned, otherwise the comparison would
     * always see the new map. init then runs on the caller's thread: it clears every map, reloads
     * strings at once and leaves the image scans to background tasks.
     */
    private boolean changeLocalLanguage(int language) {
        int oldlanguage = getLocalLanguage();
        switch (language) {
            case LANGUAGE_EN:
                mMap = enMap;
                break;
            case LANGUAGE_ZH:
                mMap = zhMap;
                break;
            case LANGUAGE_ZHHK:
                mMap = zhhkMap;
                break;
            case LANGUAGE_JA:
                mMap = jaMap;
                break;
            default:
                break;
        }
        if (language != oldlanguage) {
            SinkLog.i(TAG, "setLocalLanguage change language " + oldlanguage + " to " + language);
            init();
            return true;
        }
        return false;
    }

    /**
     * Maps the current map reference back to its code; -1 if mMap matches none of the four.
     */
    private int getLocalLanguage() {
        // getLanguage always returns one of the four codes, so after this call mMap is set.
        if (mMap == null) {
            checkLanguage();
        }
        if (mMap == enMap) {
            return LANGUAGE_EN;
        } else if (mMap == zhMap) {
            return LANGUAGE_ZH;
        } else if (mMap == zhhkMap) {
            return LANGUAGE_ZHHK;
        } else if (mMap == jaMap) {
            return LANGUAGE_JA;
        }
        return -1;
    }

    /**
     * Does something only while mMap is null, so the language is picked once. Later changes go
     * through changeLocalLanguage.
     */
    private void checkLanguage() {
        if (mMap == null) {
            int newlanguage = getLanguage(mContext);
            switch (newlanguage) {
                case LANGUAGE_EN:
                    mMap = enMap;
                    break;
                case LANGUAGE_ZH:
                    mMap = zhMap;
                    break;
                case LANGUAGE_ZHHK:
                    mMap = zhhkMap;
                    break;
                case LANGUAGE_JA:
                    mMap = jaMap;
                    break;
                default:
                    break;
            }
            SinkLog.i(TAG, "checkLanguage init language map " + newlanguage);
            // Loading runs on AsyncManager, so the constructor returns before any text or image is
            // available.
            Runnable env = new InitRunnable(this);
            AsyncManager.getInstance().exeRunnable("ckLanguage", env, null);
        }
    }

    /**
     * Clears all four maps first, so lookups made during a reload see empty maps. Each language
     * folder gets its image scan, but only the current language gets its strings, which is why
     * switching languages calls this again.
     */
    final void init() {
        SinkLog.i(TAG, "init");
        enMap.clear();
        zhMap.clear();
        zhhkMap.clear();
        jaMap.clear();
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                String file = files[i];
                try {
                    // Folders with no entries are skipped, and names other than the four languages
                    // and "audio" are ignored.
                    String[] aLen = assets.list(ContextPath.jointPath(ROOT_FOLDER_NAME, file));
                    if (aLen.length > 0) {
                        if ("en".equals(file)) {
                            initMap(ContextPath.jointPath(ROOT_FOLDER_NAME, file), enMap);
                        } else if ("zh".equals(file)) {
                            initMap(ContextPath.jointPath(ROOT_FOLDER_NAME, file), zhMap);
                        } else if ("zhhk".equals(file)) {
                            initMap(ContextPath.jointPath(ROOT_FOLDER_NAME, file), zhhkMap);
                        } else if ("ja".equals(file)) {
                            initMap(ContextPath.jointPath(ROOT_FOLDER_NAME, file), jaMap);
                        } else if ("audio".equals(file)) {
                            mAudioDir = ContextPath.jointPath(ROOT_FOLDER_NAME, file);
                        }
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
        // Runs after the scans are started but not after they finish, so string entries and image
        // entries arrive in any order.
        initStrMap();
    }

    /**
     * Scans the folder for images in the background and adds each as "IMG_" + its name without
     * extension, pointing at its asset url.
     */
    private void initMap(String folderName, Map<String, String> map) {
        // The scan runs on a separate background task even when init itself runs in the
        // background, so returning from init does not mean the images are in the map.
        AsyncManager.getInstance().exeRunnable("initMap", new ImageScanRunnable(this, folderName, map), null);
    }

    /**
     * Adds the texts of the current language from the asset file "strings.properties" in its
     * folder (ROOT_FOLDER_NAME/en, zh, zhhk or ja), read as UTF-8 key=value lines. A missing file
     * leaves the map with images only.
     */
    private void initStrMap() {
        // The folder is derived from mMap, so strings are loaded only for the language selected at
        // this moment.
        String folder = null;
        if (mMap == enMap) {
            folder = "en";
        } else if (mMap == zhMap) {
            folder = "zh";
        } else if (mMap == zhhkMap) {
            folder = "zhhk";
        } else if (mMap == jaMap) {
            folder = "ja";
        }
        // A null folder means mMap is not one of the four maps, and no strings are loaded.
        if (folder == null) {
            return;
        }
        InputStream is = null;
        try {
            is = assets.open(ContextPath.jointPath(ROOT_FOLDER_NAME, folder, STRINGS_FILE_NAME));
            Properties properties = new Properties();
            // Read as UTF-8 because Properties.load on a raw stream would use ISO-8859-1 and break
            // non-Latin text. A key repeated in the file keeps its last value.
            properties.load(new InputStreamReader(is, "UTF-8"));
            for (String key : properties.stringPropertyNames()) {
                // Entries are written into the existing map, which already holds or is receiving
                // image entries under "IMG_" keys.
                mMap.put(key, properties.getProperty(key));
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "initStrMap " + folder + " " + e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
    }

    /**
     * The check is case-insensitive, so "Logo.PNG" counts; only these six extensions are treated
     * as images.
     */
    final boolean isImage(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        String name = fileName.toLowerCase();
        return name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg")
                || name.endsWith(".webp") || name.endsWith(".gif") || name.endsWith(".bmp");
    }

    /** The file name without its extension, e.g. "menu_select" for "menu_select.png". */
    final String getSimpleFileName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        // Cuts at the last dot, so "a.b.png" gives "a.b". A name whose only dot is its first
        // character, like ".png", is kept whole because the index must be above 0.
        int index = fileName.lastIndexOf('.');
        return index > 0 ? fileName.substring(0, index) : fileName;
    }

    /**
     * Runs init on the AsyncManager thread for the first load started by checkLanguage.
     */
    private static class InitRunnable implements Runnable {
        final Resource resource;

        InitRunnable(Resource resource) {
            this.resource = resource;
        }

        public void run() {
            resource.init();
        }
    }

    /**
     * Scans one language folder and fills the given map; the map is the one init cleared for that
     * language.
     */
    private static class ImageScanRunnable implements Runnable {
        final Resource resource;
        final String folderName;
        final Map map;

        ImageScanRunnable(Resource resource, String folderName, Map map) {
            this.resource = resource;
            this.folderName = folderName;
            this.map = map;
        }

        public void run() {
            try {
                // Lists only the folder's direct entries, so images in subfolders are not found.
                String[] fileNames = resource.assets.list(this.folderName);
                if (fileNames == null || fileNames.length <= 0) {
                    return;
                }

                for(int i = 0; i < fileNames.length; ++i) {
                    String fileName = fileNames[i];
                    if (resource.isImage(fileName)) {
                        // Builds the same key and url format that getLocalImagePath and
                        // getLocalImageBitmap expect; if two files differ only in extension, the
                        // one listed later replaces the earlier entry.
                        this.map.put("IMG_" + resource.getSimpleFileName(fileName), ContextPath.jointPath("file:///android_asset", this.folderName, fileName));
                    }
                }
            } catch (Exception e) {
                // Any listing error ends this scan, so the map keeps only the entries already
                // added.
                SinkLog.w("Resource", e);
            }

        }
    }
}
