/*
 * Keeps the SDK's settings in one private SharedPreferences file, behind a single shared instance.
 * The constructor chooses the file name and removes values under retired keys on every start. It
 * also builds the table that checkFeature uses to gate some keys on a ConfigControl feature id,
 * and it creates the cipher used by encrypt and decrypt. The typed getters and setters pass
 * straight through to SharedPreferences, and every write uses apply(). The rotate plan is the only
 * state kept in memory rather than in the file.
 */
package com.hpplay.sdk.sink.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.upgrade.support.BuildConfigSupport;
import com.hpplay.sdk.sink.util.CTCipher;
import com.hpplay.sdk.sink.util.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class Preference {
    private static final String TAG = "Preference";
    /**
     * The single instance, created under the Preference.class lock by initPreference or by the
     * fallback in getInstance. It stays null until one of them runs, and it is never replaced
     * afterwards.
     */
    private static Preference sPreference;

    /**
     * Each constant's value is the name stored on disk, so editing a value orphans the data saved
     * under the old name. Callers must keep reading and writing through the same constant.
     */
    public static final String KEY_LELINK_DATA = "key_lelink_data";
    public static final String KEY_LELINKFP_2 = "lelinkfp_2";
    public static final String KEY_INIT_SERVER_STATE = "init_server_state";
    public static final String KEY_INIT_SERVER_ERROR = "init_server_error";
    public static final String KEY_REDIRECT_SEARCH_FLAG = "redirect_search_flag";
    public static final String KEY_LELINKFP_DATA_B = "key_lelinkfp_data_b";

    public static final String KEY_IM_ROOT_B = "im_root_b";
    public static final String KEY_REG_TIME = "reg_time";
    public static final String KEY_SERVER_HID = "server_hid";
    public static final String KEY_SERVER_UID = "server_uid";
    public static final String KEY_CAST_PORT = "cast_port";
    public static final String KEY_SERVER_PORTS = "server_ports";
    public static final String KEY_MDNS_ENABLE = "mdns_enable";   //是否使用mdns
    public static final String KEY_DLNA_ENABLE = "dlna_enable";   //是否使用dlna
    public static final String KEY_DLNA_UPC = "dlna_upc";
    public static final String KEY_DLNA_UUID = "dlna_uuid";
    public static final String KEY_DLNA_CONFIG = "dlna_config";
    public static final String KEY_DLNA_INTERVAL = "dlna_interval";
    public static final String KEY_DEVICE_CODE = "device_code";
    public static final String KEY_USER_ID = "user_id";

    public static final String KEY_APPINFO = "appinfo";
    public static final String KEY_LOGO = "logo";
    public static final String KEY_VIDEO_LOGO = "video_logo";   //视频投影的logo
    public static final String KEY_MIRROR_LOGO = "mirror_logo"; //屏幕镜像的logo
    public static final String KEY_LOADING_IMG = "loading_img";

    public static final String KEY_USER_SESSION_ID = "user_session_id";
    public static final String KEY_AUTH_DOMAIN = "auth_domain";     //认证使用地址
    public static final String KEY_AUTH_URL = "auth_url";           //认证使用地址
    public static final String KEY_AUTH_BIND_STATUS = "auth_bind_status";
    public static final String KEY_AUTH_PWD = "auth_pwd";           //认证的密码
    public static final String KEY_AUTH_PREID = "auth_pre_id";
    public static final String KEY_AUTH_TID = "auth_tid";
    public static final String KEY_AUTH_FAIL_TIME = "auth_fail_time";
    public static final String KEY_AUTHMODE = "authmode";
    public static final String KEY_BLACKLIST_FLAG = "auth_blacklist_flag"; //黑名单标志
    public static final String KEY_AUTH_SWITCH = "auth_switch";  //auth认证开关
    public static final String KEY_LASTBLACKDES = "lastblackdes";

    public static final String KEY_PREFER_IP = "prefer_ip";
    public static final String KEY_NET_DELAY = "net_delay";
    public static final String KEY_SOCK_WAIT_TIMEOUT = "sock_wait_timeout";
    public static final String KEY_INSTALL_APP_LIST = "install_app_list";
    public static final String KEY_VIDEO_SETTING = "video_setting";
    public static final String KEY_MIRROR_SETTING = "mirror_setting";
    public static final String KEY_MOVE_EVENT_STEP = "key_move_event_step";
    public static final String KEY_LANGUAGE = "language";
    public static final String KEY_DEVICE_TYPE = "device_type";
    public static final String KEY_FEATURE_CH = "feature_ch";
    public static final String KEY_CUSTOMLAUNCH_MODE = "player_customLaunch_mode";
    public static final String DISPLAY_MIRROR_MODE = "display_mirror_mode";
    public static final String KEY_LOW_LATENCY = "low_latency_1";
    public static final String SHOWFPS = "show_fps";
    public static final String MAXFPS = "Fps_Max";
    public static final String MIRROR_RESOLUTION = "mirror_resolution";
    public static final String KEY_SHOW_DETAIL_CAST_INFO = "show_detail_cast_info";
    public static final String KEY_BROADCAST_STATE = "broadcast_state";
    public static final String KEY_GET_AVCNAME_STATUS = "get_avcname_status";
    public static final String KEY_PLAYER_CLOUD_CONFIG = "player_cloud_config";
    public static final String KEY_BACK_EXIT_DIRECTLY = "back_exit_directly";//播放页面按返回键直接退出

    /**
     * These private retired keys exist only so the constructor can remove whatever was stored
     * under them.
     */
    @Deprecated
    private final String KEY_NOTIFY_SIZE_CHANGED = "notify_size_changed";
    public static final String DLNA_NAME_ALIAS = "dlna_name_alias";
    @Deprecated
    private final String DEVICE_NAME = "device_name";
    public static final String DEVICE_NAME_B = "device_name_b";
    @Deprecated
    private final String KEY_LELINKFP_DATA = "key_lelinkfp_data";
    @Deprecated
    private final String KEY_IM_ROOT = "im_root";
    @Deprecated
    private final String KEY_IP_TYPE = "ip_type";
    @Deprecated
    private final String KEY_PRE_LOGIN = "pre_login";
    @Deprecated
    private final String KEY_LOGOIN_PARAMS = "key_login_params";
    @Deprecated
    private final String KEY_LOGOIN_PARAMS_TIME = "key_login_params_time";
    @Deprecated
    private final String KEY_DEVICE_SCANNER_DATE = "device_scanner_date";
    @Deprecated
    private final String KEY_DEVICE_SCANNER_PRE = "device_scanner_pre";
    /**
     * Although still public, these retired keys are removed again each time the constructor runs,
     * so anything written under them lasts only until the next construction.
     */
    @Deprecated
    public static final String KEY_ROTATE_TV = "rortate_tv";
    @Deprecated
    public static final String KEY_FIRST_INSTALL = "first_install";
    /**
     * The constructor removes this key and KEY_APPSECRET using string literals that match these
     * values, so changing the constant alone would not change what gets removed.
     */
    @Deprecated
    public static final String KEY_APPKEY = "key_appkey";
    @Deprecated
    public static final String KEY_APPSECRET = "key_app_secret";
    @Deprecated
    public static final String KEY_AD_ENABLE = "ad_enable";
    @Deprecated
    public static final String KEY_DATAREPORT_ENABLE = "datareport_enable";

    public static final String KEY_MULTIPLE_SPEED = "multiple_speed";

    public static final String KEY_POP_MODE = "prefer_pop_mode";
    public static final String KEY_VIDEO_DECODE = "video_decode";            //视频解码方式
    public static final String KEY_AUDIO_TIMEOUT = "prefer_audio_timeout";
    public static final String KEY_AUDIO_DROPFRAME = "prefer_audio_dropframe";
    public static final String KEY_AUDIO_BUFFERSIZE = "prefer_audio_buffersize";   //音频缓冲大小
    public static final String KEY_VOLUME_TYPE = "prefer_volume_type"; //音量控制方式
    public static final String KEY_MULTIPLE_TYPE = "prefer_multiple_type";

    public static final String KEY_AUDIOFRAME_TYPE = "audioframe_type";
    public static final String KEY_VIDEOFRAME_TYPE = "videoframe_type";

    public static final String KEY_CUSTOMER_ID_SETTING = "customer_id_setting";
    public static final String KEY_TELE_CONTROL_PORT = "key_tele_control_port";
    public static final String DISPLAY_MODE = "display_mode";
    public static final String KEY_DISPLAY_MODE_MENU = "display_mode_menu";
    public static final String KEY_MIRROR_MENU_SHOW_TYPE = "mirror_menu_show_type";
    public static final String KEY_AUDIO_PROTOCOL = "key_audio_protocol";
    public static final String KEY_RTC_PROTOCOL = "key_rtc_protocol";
    public static final String KEY_MIRROR_SOURCE_INFO_SHOW = "mirror_source_info_show";
    public static final String KEY_MIRROR_MENU_ICON_SHOW = "mirror_menu_show";
    public static final String KEY_HTTPSERVER_STATE = "key_httpserver_state";
    public static final String KEY_PLAYER_TYPE = "key_player_type";
    public static final String KEY_SURFACE_TYPE = "key_surface_type";
    public static final String KEY_AD_PLAYER = "key_ad_player";
    public static final String KEY_VIDEO_SURFACE_TYPE = "key_video_surface_type";
    public static final String KEY_LELINKPLAYER_USEABLE = "key_lelinkplayer_useable";
    public static final String KEY_IJKPLAYER_H265_MEDIACODEC = "ijkplayer_h265_mediacodec";
    public static final String KEY_MIRROR_SYNC = "mirror_sync_flog";
    public static final String KEY_PLAYER_RETRY = "player_retry_flog";
    public static final String KEY_RAOP_DATA = "key_raop_data";
    public static final String KEY_LOADING_IMG_SHOWED = "loading_img_showed";
    public static final String KEY_WATER_MARK_INFO = "auto_water_mark_info"; //水印标识
    public static final String KEY_MIRROR_SMOOTH_MODE = "smooth_mode"; // 镜像流畅模式
    public static final String KEY_RENDER_MEDIA = "render_media";
    public static final String KEY_MIRROR_LOADING_VIEW = "mirror_loading_view";
    public static final String KEY_SDK_CONFIG = "bus_con";
    public static final String KEY_SDK_CONFIG_DATA = "sdk_config_data";
    public static final String KEY_SDK_CALLBACK = "sdk_callback";
    public static final String KEY_LOADING_IMG_TIME = "loading_img_time";
    public static final String KEY_LOG_COLLECT = "log_collect";
    public static final String KEY_LOG_DIR = "log_dir";
    public static final String KEY_LOG_PRINT_MODE = "log_print_mode";
    public static final String KEY_PLAY_END_CONFIG = "play_end_config";
    public static final String KEY_PIN_SHOW_OBJ_JSON_STR = "pin_show_obj_json_str";
    public static final String KEY_SCROLL_TEXT_OBJ_JSON_STR = "scroll_text_obj_json_str";
    public static final String KEY_PLAYER_CONFIG_OBJ_JSON_STR = "player_config_obj_json_str";
    public static final String KEY_MI_SHOW_PROGRESS = "mi_show_progress";
    public static final String KEY_DESKTOP_SERVICE_PROVIDER = "desktop_service_provider";
    public static final String KEY_ENV_REPORT_TIME = "env_report_time";
    public static final String KEY_MUSICUI_ENABLE = "musicui_enable";
    public static final String KEY_FULL_MIRROR_DEVICE = "full_mirror_device";
    public static final String KEY_RESETMIRRORPLAYER_INT = "resetPlayerWhenMirror_int";
    public static final String KEY_LOADINGVIEW_STATE = "key_loadingview_state";
    public static final String KEY_CONFIG_SHOW_FAVORITE_WINDOW = "config_show_favorite_window";
    public static final String KEY_SHOW_FAVORITE_WINDOW = "show_favorite_window";
    public static final String KEY_SHOW_PROGRESS_WHEN_PAUSED = "show_progress_when_paused";
    public static final String KEY_PLAYER_FEEDBACK_URL = "feedback_url";
    public static final String KEY_WR_SWITCH = "wr_switch";
    public static final String KEY_AD_CONNECT_TIMEOUT = "ad_connect_timeout";
    public static final String KEY_AD_RETRY_COUNT = "ad_retry_count";
    public static final String KEY_SHOW_HARASS_MENU = "show_harass_menu";
    public static final String KEY_SET_ACTIVITY_ORIENTATION = "set_activity_orienttation";
    public static final String KEY_HARASS_TIME_OUT = "harass_time_out";
    public static final String KEY_SDK_LOGIN_TIME = "key_sdk_new_login_time";
    public static final String KEY_SDK_LOGOUT_TIME = "key_sdk_logout_time";
    public static final String KEY_AUDIOFOCUS_SETTING = "key_audiofocus_setting";
    public static final String KEY_CLOUD_MIRROR_HEART = "cloud_mirror_heart";
    public static final String KEY_LOCAL_MIRROR_HEART = "local_mirror_heart";
    public static final String KEY_MIRROR_DECODER = "mirror_decoder";
    public static final String KEY_OPEN_SERVICE_AGREE = "open_service_agree";
    public static final String KEY_RESOURCE_ID_MEETING_QR = "resource_id_meeting_qr";
    public static final String KEY_RESOURCE_ID_TV_VIPZYW_QY_SQGM = "resource_id_tv_vipzyw_qy_sqgm";
    public static final String KEY_COMPANY_EHID = "company_account";
    /**
     * The trailing space is part of the stored name. Any code that types the string by hand
     * instead of using the constant reaches a different entry.
     */
    public static final String KEY_COMPANY_FREE_SOURCE_DEVICES = "company_free_source_devices ";
    public static final String KEY_AUTO_DELETE_SOURCE_DEVICE_DAYS = "auto_delete_source_device_day";
    public static final String KEY_REPORT_INVALID_DEV_STAMP = "report_invalid_dev_stamp";
    public static final String KEY_CONFERENCE_IV = "conference_iv";
    public static final String KEY_CONFERENCE_PINCODE_DATA = "conference_pincode_data";
    public static final String KEY_REMOTEPORT = "key_remote_port";
    public static final String KEY_PREEMPT_VIEW_SHOW = "key_preempt_view_show";
    public static final String KEY_SHOW_MIRROR_MONITOR = "show_mirror_monitor";
    public static final String KEY_SPEED_TIPS_SHOW = "speed_tips_show";

    public static final String KEY_SWITCH_UPLOAD_LOG = "switch_upload_log";
    public static final String KEY_SWITCH_NE_RTC_UPLOAD_LOG = "switch_ne_rtc_upload_log";
    public static final String KEY_SWITCH_ZEGO_RTC_UPLOAD_LOG = "switch_zego_rtc_upload_log";

    public static final String KEY_PUBLISH_P2P = "publish_P2P";
    public static final String KEY_PUBLISH_SONIC = "publish_sonic";
    public static final String KEY_PUBLISH_BLUETOOTH = "publish_bluetooth";
    public static final String KEY_BROWSE_BLUETOOTH = "browse_bluetooth";
    public static final String KEY_SUPER_DEVICE_ID = "super_device_id";
    public static final String KEY_ONLY_SUPPORT_WELLER_DESKTOP = "only_support_weller_desktop";
    public static final String KEY_SONIC_TIMEOUT = "sonic_timeout";

    public static final String KEY_PIN_MODE = "pin_mode";
    public static final String KEY_PHOTO_SAVE_DIR = "photo_dir";
    public static final String KEY_MIRROR_PIN_SHOW_TYPE = "mirror_pin_show_type";

    public static final String PREEMPTMODE_CLOUD = "preemptMode_cloud";
    public static final String PREEMPTMODE_LOCAL = "preemptMode_local";

    public static final String KEY_PERMISSION_MODE = "key_permission_mode";
    public static final String KEY_PERMISSION_SN = "key_permission_sn";
    public static final String KEY_PERMISSION_BACKPATH = "key_permission_backpath";
    public static final String KEY_DID_TYPE = "key_did_type";
    public static final String KEY_DID_DATA = "perssion_did_data";

    public static final String KEY_HISENSE_SCALE_ENABLE = "hisense_scale_enable";
    public static final String KEY_HISENSE_SCALE_TIP = "hisense_scale_tip";
    public static final int CUID_MAX = 100;
    public static final String CUID_SPLIT = ";";
    public static final String DEVICE_NAME_DEFAULT = "乐投";

    public static final String KEY_IS_HISENSE_SYSTEM = "is_hisense_system";

    public static final String KEY_LICENSE = "key_lcs_data";
    public static final String KEY_SAVE_CLOUD_MIRROR_STREAM = "key_save_cloud_mirror_stream";
    public static final String KEY_VIDEO_LIST_AD_SPACE_TIME = "video_list_ad_space_time";
    public static final String KEY_NEW_INSTALLATION = "key_new_installation";

    public static final String KEY_IM_MONITOR_CONFIG = "key_im_monitor_config";

    public static final String KEY_LOG_ONLINE_CONFIG = "key_gol_online_config";

    public static final String KEY_skyworth_dongle_4k_video_tips = "skyworth_4k_video_tips";
    public static final String KEY_skyworth_dongle_4k_video_time = "skyworth_dongle_4k_video_time";

    public static final String KEY_MIRROR_LOGO_HIDE = "mirror_Logo_hide";


    public static final String KEY_LELINK_FP_ENABLE = "lelink_fp_enable";
    public static final String KEY_LELIINK_FP_ASSISTANT_STATUS = "lelink_fp_assistant_status";

    public static final String KEY_SINK_VIP_TYPE = "sink_vip_type";

    public static final String KEY_AGREED_SERVICE = "agreed_service";

    public static final String KEY_DEVICE_FUNCLIST_INFO = "device_funclist_info";

    public static final String KEY_NATIVE_CIBN_CONTROL_SWITCH = "native_cibn_control_switch";
    /**
     * The trailing space here is also part of the stored key name.
     */
    public static final String KEY_JUMP_DOWNLAOD_PACKAGE = "jump_download_package ";

    /**
     * Held only in memory and never written to pref, so it starts at 0 in every new process until
     * setRotatePlan is called. disableLagCheck reads it.
     */
    private int mRotatePlan = 0;
    /**
     * Maps a preference key to the feature id that checkFeature passes to ConfigControl. A key
     * missing from this map is never gated.
     */
    protected Map<String, Integer> mAPIMap = new HashMap<>();
    private SecureRandom mRandom = new SecureRandom();
    /**
     * The backing store. All reads and writes below go through it, and it is assigned exactly
     * once, in the constructor.
     */
    private SharedPreferences pref;
    /**
     * Created once in the constructor with a fixed argument and shared by encrypt and decrypt.
     */
    private CTCipher mCTCipher;

    /**
     * Private, so the only way in is initPreference, which holds the class lock and so keeps the
     * one-time cleanup and setup from running twice.
     */
    private Preference(Context context) {
        // For package "a.b" the file is "a.b_preferences", or "a.b_preferences_debug" in a debug
        // build, so debug and release builds never read each other's values.
        String p = context.getPackageName() + "_preferences";
        if (BuildConfigSupport.isDebug()) {
            p += "_debug";
        }
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        pref = context.getSharedPreferences(p, 0);
        // drop values stored under keys that are no longer used
        pref.edit().remove(KEY_IP_TYPE).apply();
        // Each removal commits on its own through apply(), which writes asynchronously, so the
        // constructor does not wait on disk. Removing an absent key changes nothing, which makes
        // it harmless to repeat this on every construction.
        pref.edit().remove(KEY_NOTIFY_SIZE_CHANGED).apply();
        pref.edit().remove(DEVICE_NAME).apply();
        pref.edit().remove(KEY_IM_ROOT).apply();
        pref.edit().remove(KEY_LELINKFP_DATA).apply();
        pref.edit().remove(KEY_PRE_LOGIN).apply();
        pref.edit().remove(KEY_LOGOIN_PARAMS).apply();
        pref.edit().remove(KEY_LOGOIN_PARAMS_TIME).apply();
        pref.edit().remove(KEY_DEVICE_SCANNER_DATE).apply();
        pref.edit().remove(KEY_DEVICE_SCANNER_PRE).apply();
        pref.edit().remove(KEY_ROTATE_TV).apply();
        pref.edit().remove(KEY_FIRST_INSTALL).apply();
        // These literals equal KEY_APPKEY and KEY_APPSECRET.
        pref.edit().remove("key_appkey").apply();
        pref.edit().remove("key_app_secret").apply();
        pref.edit().remove(KEY_AD_ENABLE).apply();
        pref.edit().remove(KEY_DATAREPORT_ENABLE).apply();
        // keys that are only usable when the matching feature id is enabled
        mAPIMap.put(KEY_DLNA_ENABLE, 393217);
        // checkFeature hands each id in this table unchanged to ConfigControl.isFeatureEnabled. A
        // key can carry only one id, so a later put for the same key replaces the earlier one.
        mAPIMap.put(KEY_DLNA_UPC, 393218);
        mAPIMap.put(KEY_AD_ENABLE, 393219);
        mAPIMap.put(KEY_DATAREPORT_ENABLE, 393220);
        mAPIMap.put(KEY_MDNS_ENABLE, 393222);
        mAPIMap.put(KEY_CAST_PORT, 393223);

        mAPIMap.put(KEY_VIDEO_LOGO, 393232);
        mAPIMap.put(KEY_MIRROR_LOGO, 393233);

        mAPIMap.put(KEY_PERMISSION_MODE, 393234);
        mAPIMap.put(KEY_DID_TYPE, 393235);
        mAPIMap.put(KEY_PERMISSION_SN, 393236);
        mAPIMap.put(KEY_PERMISSION_BACKPATH, 393237);

        mAPIMap.put(KEY_APPINFO, 393240);
        mAPIMap.put(KEY_LOGO, 393241);

        mAPIMap.put(KEY_PIN_MODE, 393248);
        mAPIMap.put(KEY_LELINKPLAYER_USEABLE, 65552);
        // Created last. Because construction only happens through initPreference, no caller can
        // reach encrypt or decrypt before the cipher exists.
        mCTCipher = new CTCipher("lbfgd");
    }

    /**
     * Idempotent: only the first call builds the instance, using that caller's context, and later
     * calls ignore their context and return the same object.
     */
    public static Preference initPreference(Context context) {
        synchronized (Preference.class) {
            if (null == sPreference) {
                sPreference = new Preference(context);
            }
            return sPreference;
        }
    }

    /**
     * Prefers an instance that already exists. Otherwise it builds one from
     * Utils.getApplication(), and it throws NullPointerException with a hint only when no
     * application context is available either.
     */
    public static Preference getInstance() {
        synchronized (Preference.class) {
            if (null == sPreference) {
                Context context = Utils.getApplication();
                if (context != null) {
                    // Calling initPreference while already holding the Preference.class monitor
                    // works because Java monitors are reentrant, and the null check inside
                    // initPreference is then simply repeated.
                    return initPreference(context);
                } else {
                    throw new NullPointerException("pls call initPreference first");
                }
            }
            return sPreference;
        }
    }

    /**
     * Returns true only when the in-memory rotate plan is 1 or 10. At the default plan of 0, or
     * any other value, the switch matches nothing and false is returned.
     */
    public boolean disableLagCheck() {
        boolean state = false;
        switch (getRotatePlan()) {
            case 1:
            case 10:
                state = true;
                break;
        }
        return state;
    }

    /**
     * Affects only this process. The value is not saved, so disableLagCheck falls back to plan 0
     * after a restart.
     */
    public void setRotatePlan(int rotatePlan) {
        mRotatePlan = rotatePlan;
    }

    public int getRotatePlan() {
        return mRotatePlan;
    }

    /**
     * A stored value always wins. With nothing stored, internal and test builds report 1 and all
     * other builds report 0. For example, a release build that never wrote KEY_LOG_COLLECT gets 0.
     */
    public int getLogCollect() {
        boolean isTest = ConfigControl.IS_INTERNAL_APK || ConfigControl.IS_TEST_BUILD;
        return getInt(KEY_LOG_COLLECT, isTest ? 1 : 0);
    }

    /**
     * Returns defValue only when the key is absent. SharedPreferences throws ClassCastException if
     * the key holds a value of another type, so each key must always be read with the same typed
     * getter used to write it.
     */
    public String getString(String key, String defValue) {
        return pref.getString(key, defValue);
    }

    /**
     * apply() updates the in-memory copy at once, so a following getString sees the new value,
     * while the disk write happens in the background. Passing null removes the key.
     */
    public void putString(String key, String value) {
        pref.edit().putString(key, value).apply();
    }

    /**
     * Like getString, this throws ClassCastException if the key was stored as a different type,
     * for example through putString.
     */
    public int getInt(String key, int defValue) {
        return pref.getInt(key, defValue);
    }

    /**
     * The write becomes visible immediately to getInt and reaches disk asynchronously.
     */
    public void putInt(String key, int value) {
        pref.edit().putInt(key, value).apply();
    }

    /**
     * Removing a key that is absent does nothing. After removal, getters return their defValue.
     */
    public void remove(String key) {
        pref.edit().remove(key).apply();
    }

    /**
     * The in-memory copy updates at once, and getBoolean sees the new value before it is
     * persisted.
     */
    public void putBoolean(String key, boolean value) {
        pref.edit().putBoolean(key, value).apply();
    }

    /**
     * Throws ClassCastException if the key holds a non-boolean value.
     */
    public boolean getBoolean(String key, boolean defValue) {
        return pref.getBoolean(key, defValue);
    }

    /**
     * Written with apply(), so a crash before the background write finishes can lose this value.
     */
    public void putLong(String key, long value) {
        pref.edit().putLong(key, value).apply();
    }

    /**
     * Returns defValue when the key is absent, and throws ClassCastException if an int or another
     * type was stored under the key.
     */
    public long getLong(String key, long defValue) {
        return pref.getLong(key, defValue);
    }

    /**
     * Encodes as UTF-8 form data: for example "a b&c" becomes "a+b%26c". If encoding throws, the
     * failure is logged and the input is returned unchanged.
     */
    private String urlEncode(String value) {
        try {
            value = URLEncoder.encode(value, "utf-8");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return value;
    }

    /**
     * Inverse of urlEncode, so "a+b%26c" gives back "a b&c". A malformed escape such as "%zz"
     * throws IllegalArgumentException, which is caught and logged, and then the input is returned
     * undecoded.
     */
    private String urlDecode(String value) {
        try {
            value = URLDecoder.decode(value, "utf-8");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return value;
    }

    /**
     * Null or empty input always yields "". Any other input is first URL-encoded, so the cipher
     * only ever sees ASCII, and is then passed to the cipher. If either step throws, the
     * assignment never happens and the original plaintext is returned after a warning is logged.
     */
    public String encrypt(String value) {
        if (TextUtils.isEmpty(value)) {
            value = "";
        } else {
            try {
                // Encoding must come before the cipher, because decrypt undoes the two steps in
                // the reverse order.
                value = mCTCipher.encrypt(urlEncode(value));
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return value;
    }

    /**
     * Null or empty input yields "". Otherwise the cipher runs first and URL-decoding second,
     * mirroring encrypt. If the cipher throws, the input string is returned unchanged. A decode
     * failure after a successful cipher step still returns the deciphered but undecoded text,
     * because urlDecode handles its own exception.
     */
    public String decrypt(String value) {
        if (TextUtils.isEmpty(value)) {
            value = "";
        } else {
            try {
                value = urlDecode(mCTCipher.decrypt(value));
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return value;
    }

    /**
     * Static, and it calls getInstance, so it throws NullPointerException when no instance and no
     * application context exist. A key missing from mAPIMap returns true without asking
     * ConfigControl. For example, checkFeature(KEY_LANGUAGE) is true, while
     * checkFeature(KEY_DLNA_ENABLE) returns isFeatureEnabled(393217).
     */
    public static boolean checkFeature(String key) {
        boolean state = true;
        if (getInstance().mAPIMap.containsKey(key)) {
            state = ConfigControl.getInstance().isFeatureEnabled(getInstance().mAPIMap.get(key));
            if (!state) {
                // Logged only when a mapped key's feature is off. Unmapped keys never produce this
                // log.
                SinkLog.i(TAG, "checkFeature none");
            }
        }
        return state;
    }
}
