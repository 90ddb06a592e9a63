/*
 * Stores the sink's settings in one app-private SharedPreferences file behind a single
 * process-wide instance, which is created on first use. The constructor picks the file name,
 * deletes retired keys, fills a map from some keys to feature ids, and creates the cipher.
 * initPreference or getInstance must supply that instance before any instance method is called.
 * The typed getters and setters pass straight through to the file and write with apply(). encrypt
 * and decrypt reshape strings with URL encoding plus CTCipher, and checkFeature asks ConfigControl
 * whether a mapped key's feature is enabled. The rotate plan is the only setting kept in memory
 * alone.
 */
package com.hpplay.sdk.sink.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.upgrade.support.AppIdHelper;
import com.hpplay.sdk.sink.util.CTCipher;
import com.hpplay.sdk.sink.util.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Besides the constants, the only state is the store handle, the feature map, the cipher and the
 * rotate plan. All of them except the rotate plan are fixed once the constructor returns.
 */
public class Preference {
    private static final String TAG = "Preference";
    /**
     * Assigned only inside the synchronized blocks of initPreference, and never reset anywhere in
     * this class. It stays null until the first call of initPreference, or of getInstance when an
     * application context is available.
     */
    private static Preference sPreference;
    /**
     * Assigned once in the constructor. Every typed getter and setter below goes straight to this
     * object, so concurrent access depends on SharedPreferences itself and not on any locking in
     * this class.
     */
    private SharedPreferences pref;
    /**
     * Starts at 0 and is read only through getRotatePlan, which disableLagCheck uses.
     */
    private int mRotatePlan = 0;

    public static final String DEVICE_NAME_DEFAULT = "\u4e50\u6295";
    /**
     * The public keys that follow are meant to be passed to the typed getters and setters. The
     * store has no schema, so the value type under a key is set only by which put method callers
     * use, and reading it with a different getter throws ClassCastException.
     */
    public static final String DEVICE_NAME_B = "device_name_b";
    public static final String MAXFPS = "Fps_Max";
    public static final String SHOWFPS = "show_fps";
    public static final String PREEMPTMODE_CLOUD = "preemptMode_cloud";
    public static final String PREEMPTMODE_LOCAL = "preemptMode_local";
    public static final String MIRROR_RESOLUTION = "mirror_resolution";

    public static final String KEY_LANGUAGE = "language";
    public static final String KEY_INIT_SERVER_STATE = "init_server_state";
    public static final String KEY_LOG_PRINT_MODE = "log_print_mode";
    public static final String KEY_STANDBY_DID = "key_standby_did";


    public static final String KEY_LOGO = "logo";

    public static final String KEY_AD_PLAYER = "key_ad_player";
    public static final String KEY_BACK_EXIT_DIRECTLY = "back_exit_directly";
    public static final String KEY_ONLY_SUPPORT_WELLER_DESKTOP = "only_support_weller_desktop";
    public static final String KEY_SERVER_PORTS = "server_ports";
    public static final String KEY_APPINFO = "appinfo";

    public static final String KEY_INSTALL_APP_LIST = "install_app_list";
    public static final String KEY_COMPANY_EHID = "company_account";
    public static final String KEY_COMPANY_FREE_SOURCE_DEVICES = "company_free_source_devices ";

    public static final String KEY_PIN_MODE = "pin_mode";

    public static final String KEY_LASTBLACKDES = "lastblackdes";

    public static final String KEY_DEVICE_TYPE = "device_type";
    public static final String KEY_DEVICE_CODE = "device_code";

    public static final String KEY_MULTIPLE_SPEED = "multiple_speed";
    public static final String KEY_VIDEO_LOGO = "video_logo";
    public static final String KEY_VIDEO_SURFACE_TYPE = "key_video_surface_type";
    public static final String KEY_DESKTOP_SERVICE_PROVIDER = "desktop_service_provider";
    public static final String KEY_SHOW_PROGRESS_WHEN_PAUSED = "show_progress_when_paused";
    public static final String KEY_JUMP_DOWNLAOD_PACKAGE = "jump_download_package ";
    public static final String KEY_PLAYER_FEEDBACK_URL = "feedback_url";
    public static final String KEY_FEATURE_CH = "feature_ch";
    public static final String KEY_SHOW_CLICK_FINISH_PLAY_UI = "key_show_click_finish_play_ui";
    public static final String KEY_CUSTOM_USER_ID = "key_custom_user_id"; // 自定义用户id
    public static final String KEY_NEW_INSTALLATION = "key_new_installation"; // 第一次安装


    public static final String KEY_WATER_MARK_INFO = "auto_water_mark_info";

    public static final String KEY_SHOW_FAVORITE_WINDOW = "show_favorite_window";
    public static final String KEY_CONFIG_SHOW_FAVORITE_WINDOW = "config_show_favorite_window";
    public static final String KEY_VOD_CONFIG_TEXT = "key_vod_config_text";

    public static final String KEY_LOCAL_MIRROR_HEART = "local_mirror_heart";


    public static final String KEY_SDK_CONFIG = "bus_con";

    public static final String KEY_SOCK_WAIT_TIMEOUT = "sock_wait_timeout";
    public static final String KEY_VOLUME_TYPE = "prefer_volume_type";
    public static final String KEY_SONIC_TIMEOUT = "sonic_timeout";
    public static final String KEY_GET_AVCNAME_STATUS = "get_avcname_status";
    //发布者模式
    public static final String KEY_PUBLISH_SONIC = "publish_sonic";
    public static final String KEY_PUBLISH_P2P = "publish_P2P";
    public static final String KEY_PUBLISH_BLUETOOTH = "publish_bluetooth";
    public static final String KEY_BROWSE_BLUETOOTH = "browse_bluetooth";

    public static final String KEY_ENV_REPORT_TIME = "env_report_time";

    // 存储的网络延迟时间
    public static final String KEY_NET_DELAY = "net_delay";

    public static final String KEY_AD_CONNECT_TIMEOUT = "ad_connect_timeout";
    public static final String KEY_AD_RETRY_COUNT = "ad_retry_count";
    public static final String KEY_CALLBACK_ERROR_IMMEDIATY = "key_callback_error_immediaty";
    public static final String KEY_INIT_SERVER_ERROR = "init_server_error";

    // 暂停广告增加相关参数
    public static final String KEY_PAUSE_AD_RETRY_COUNT = "pause_ad_retry_count";
    public static final String KEY_PAUSE_AD_CONNECT_TIMEOUT = "pause_ad_connect_timeout";
    public static final String KEY_PAUSE_AD_PLAY_FAILED_MAX = "pause_ad_play_failed_max";

    public static final String KEY_CUSTOMLAUNCH_MODE = "player_customLaunch_mode";

    public static final String KEY_RESETMIRRORPLAYER_INT = "resetPlayerWhenMirror_int";

    public static final String KEY_VIDEOFRAME_TYPE = "videoframe_type";
    public static final String KEY_AUDIOFRAME_TYPE = "audioframe_type";
    public static final String KEY_VIDEO_SETTING = "video_setting";
    public static final String KEY_MIRROR_SETTING = "mirror_setting";
    public static final String KEY_AUDIO_TIMEOUT = "prefer_audio_timeout";
    public static final String KEY_AUDIO_DROPFRAME = "prefer_audio_dropframe";
    public static final String KEY_AUDIO_BUFFERSIZE = "prefer_audio_buffersize";
    public static final String KEY_AUDIOFOCUS_SETTING = "key_audiofocus_setting";

    public static final String KEY_CAST_VIDEO_COST_CONFIG = "key_video_cast_cost_config";
    //读取是否显示详细投射日志的配置项
    public static final String KEY_SHOW_DETAIL_CAST_INFO = "show_detail_cast_info";
    public static final String KEY_MULTIPLE_TYPE = "prefer_multiple_type";
    public static final String KEY_RESUME_PLAY_TEXT = "key_resume_play_text";
    public static final String KEY_PLAYER_RETRY = "player_retry_flog";
    public static final String KEY_AUDIO_PROTOCOL = "key_audio_protocol";
    public static final String KEY_PIN_SHOW_OBJ_JSON_STR = "pin_show_obj_json_str";
    public static final String KEY_PLAYER_CONFIG_OBJ_JSON_STR = "player_config_obj_json_str";
    public static final String KEY_SCROLL_TEXT_OBJ_JSON_STR = "scroll_text_obj_json_str";

    //自定义登录持久化项
    public static final String KEY_IM_ROOT_B = "im_root_b";
    public static final String KEY_SERVER_HID = "server_hid";
    public static final String KEY_SERVER_UID = "server_uid";
    public static final String KEY_REG_TIME = "reg_time";
    public static final String KEY_DEVICE_FUNCLIST_INFO = "device_funclist_info"; // 存储功能列表
    public static final String KEY_REDIRECT_CONFIG_DATA = "redirect_new_config_data"; // 转向新数据
    public static final String KEY_REDIRECT_SEARCH_FLAG = "redirect_new_search_flag"; // 寻找新设备的flag
    public static final String KEY_SDK_CONFIG_DATA = "sdk_config_data";

    public static final String KEY_POP_MODE = "prefer_pop_mode";

    public static final String KEY_CAST_PORT = "cast_port";
    public static final String KEY_PREFER_IP = "prefer_ip";
    public static final String KEY_AUTO_DELETE_SOURCE_DEVICE_DAYS = "auto_delete_source_device_day";


    /**
     * This key differs from the retired KEY_LELINKFP_DATA, which the constructor deletes on every
     * start. This key is not removed there, so its value survives restarts. The same holds for
     * DEVICE_NAME_B and KEY_IM_ROOT_B compared with DEVICE_NAME and KEY_IM_ROOT.
     */
    public static final String KEY_LELINKFP_DATA_B = "key_lelinkfp_data_b";

    public static final String KEY_RTC_PROTOCOL = "key_rtc_protocol";
    public static final String KEY_USER_SESSION_ID = "user_session_id";
    public static final String KEY_RESOURCE_ID_TV_VIPZYW_QY_SQGM = "resource_id_tv_vipzyw_qy_sqgm";
    public static final String KEY_RESOURCE_ID_MEETING_QR = "resource_id_meeting_qr";
    public static final String KEY_TELE_CONTROL_PORT = "key_tele_control_port";
    public static final String KEY_NATIVE_CIBN_CONTROL_SWITCH = "native_cibn_control_switch";
    public static final String KEY_REMOTEPORT = "key_remote_port";
    public static final String KEY_PLAYER_CLOUD_CONFIG = "player_cloud_config";
    public static final String KEY_SURFACE_TYPE = "key_surface_type";
    public static final String KEY_PLAYER_TYPE = "key_player_type";
    public static final String KEY_WR_SWITCH = "wr_switch";
    public static final String KEY_LOG_ONLINE_CONFIG = "key_gol_online_config";
    public static final String KEY_MDNS_ENABLE = "mdns_enable";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_MIRROR_SOURCE_INFO_SHOW = "mirror_source_info_show";
    public static final String KEY_SPEED_TIPS_SHOW = "speed_tips_show";
    public static final String KEY_MIRROR_PIN_SHOW_TYPE = "mirror_pin_show_type";
    public static final String KEY_MIRROR_MENU_ICON_SHOW = "mirror_menu_show";

    public static final String KEY_AUTH_FAIL_TIME = "auth_fail_time";

    public static final String KEY_LELINKFP_2 = "lelinkfp_2";
    public static final String KEY_SO_LOAD_RESULT = "so_load_result";

    //以下为鉴权相关
    public static final String KEY_PREEMPT_VIEW_SHOW = "key_preempt_view_show";
    public static final String KEY_AUTH_PREID = "auth_pre_id";
    public static final String KEY_AUTH_BIND_STATUS = "auth_bind_status";
    public static final String KEY_AUTH_URL = "auth_url";
    public static final String KEY_AUTH_PWD = "auth_pwd";
    public static final String KEY_AUTH_DOMAIN = "auth_domain";
    public static final String KEY_AUTH_SWITCH = "auth_switch";
    public static final String KEY_AUTH_TID = "auth_tid";

    public static final String KEY_PLAY_END_CONFIG = "play_end_config";
    public static final String KEY_PLAY_DOLBY_AUDIO = "key_play_dolby_audio";
    public static final String KEY_CLOUD_MIRROR_HEART = "cloud_mirror_heart";
    public static final String KEY_FULL_MIRROR_DEVICE = "full_mirror_device";
    public static final String KEY_AUTHMODE = "authmode";
    public static final String KEY_DID_DATA = "perssion_did_data";
    public static final String KEY_DID_TYPE = "key_did_type";
    public static final String KEY_BLACKLIST_FLAG = "auth_blacklist_flag";
    public static final String KEY_IS_HISENSE_SYSTEM = "is_hisense_system";
    public static final String KEY_SINK_SUPPORT_MIRROR2WR = "key_sink_support_mirror2wr";
    public static final String KEY_SINK_VIP_TYPE = "sink_vip_type";

    public static final String KEY_LELINK_FP_ENABLE = "lelink_fp_enable";
    public static final String KEY_LELIINK_FP_ASSISTANT_STATUS = "lelink_fp_assistant_status";
    public static final String KEY_LELINK_DATA = "key_lelink_data";
    public static final String KEY_RAOP_DATA = "key_raop_data";
    public static final String KEY_SAVE_CLOUD_MIRROR_STREAM = "key_save_cloud_mirror_stream";

    public static final String KEY_HOTEL_CHARGE_MODE = "key_hotel_charge_mode";
    public static final String KEY_HOTEL_MAC_TYPE = "key_hotel_mac_type";
    public static final String KEY_MIRROR_MENU_SHOW_TYPE = "mirror_menu_show_type";
    public static final String KEY_MIRROR_SMOOTH_MODE = "smooth_mode";
    public static final String KEY_skyworth_dongle_4k_video_time = "skyworth_dongle_4k_video_time";
    public static final String KEY_skyworth_dongle_4k_video_tips = "skyworth_4k_video_tips";

    //rtc 上传log
    public static final String KEY_SWITCH_UPLOAD_LOG = "switch_upload_log";
    public static final String KEY_SWITCH_ZEGO_RTC_UPLOAD_LOG = "switch_zego_rtc_upload_log";
    public static final String KEY_SWITCH_NE_RTC_UPLOAD_LOG = "switch_ne_rtc_upload_log";
    public static final String KEY_LOG_DIR = "log_dir";
    public static final String KEY_LOG_COLLECT = "log_collect";
    public static final String KEY_HISENSE_SCALE_ENABLE = "hisense_scale_enable";
    public static final String KEY_HISENSE_SCALE_TIP = "hisense_scale_tip";

    public static final String KEY_LAN_MIRROR_FREE_CHANNEL = "key_lan_mirror_free_channel";
    public static final String KEY_MOVE_EVENT_STEP = "key_move_event_step";
    public static final String KEY_MUSICUI_ENABLE = "musicui_enable";
    public static final String CUID_SPLIT = ";";
    public static final int CUID_MAX = 100;
    public static final String KEY_SET_ACTIVITY_ORIENTATION = "set_activity_orienttation";
    public static final String KEY_OPEN_SERVICE_AGREE = "open_service_agree";
    public static final String KEY_AGREED_SERVICE = "agreed_service";

    public static final String KEY_SDK_CALLBACK = "sdk_callback";

    public static final String KEY_SHOW_HARASS_MENU = "show_harass_menu";
    public static final String KEY_MI_SHOW_PROGRESS = "mi_show_progress";
    public static final String KEY_SUPER_DEVICE_ID = "super_device_id";
    public static final String KEY_SDK_LOGIN_TIME = "key_sdk_new_login_time";
    public static final String KEY_SDK_LOGOUT_TIME = "key_sdk_logout_time";
    public static final String KEY_BROADCAST_STATE = "broadcast_state";
    public static final String KEY_VIDEO_PAUSE_AD_FAILED_COUNT = "key_video_pause_ad_failed_count";
    public static final String KEY_VIDEO_LIST_AD_SPACE_TIME = "video_list_ad_space_time";
    public static final String KEY_LOW_LATENCY = "low_latency_1";
    public static final String KEY_PLAY_CLOSE_SPEED = "key_play_close_speed";
    public static final String KEY_PLAY_END_RECOMMEND = "key_play_end_recommendSwitch"; //退出时推荐
    public static final String KEY_SHOW_MIRROR_MONITOR = "show_mirror_monitor";
    public static final String KEY_MIRROR_SYNC = "mirror_sync_flog";
    public static final String DISPLAY_MIRROR_MODE = "display_mirror_mode";
    public static final String DISPLAY_MODE = "display_mode";
    public static final String KEY_DISPLAY_MODE_MENU = "display_mode_menu";

    public static final String KEY_USER_NICK_NAME = "user_nick_name";
    public static final String KEY_USER_IMG_URL = "user_img_url";
    public static final String KEY_RENDER_MEDIA = "render_media";

    public static final String KEY_HARASS_TIME_OUT = "harass_time_out";
    public static final String KEY_IJKPLAYER_H265_MEDIACODEC = "ijkplayer_h265_mediacodec"; // ijk硬解h265开关
    public static final String KEY_LOADINGVIEW_STATE = "key_loadingview_state"; // loading页状态
    public static final String KEY_MIRROR_LAG_STATE = "key_mirror_lag_state"; // 镜像卡顿状态
    public static final String KEY_LELINKPLAYER_USEABLE = "key_lelinkplayer_useable";
    public static final String KEY_REPORT_INVALID_DEV_STAMP = "report_invalid_dev_stamp";
    public static final String KEY_LICENSE = "key_lcs_data"; // 鉴权信息存储key
    public static final String KEY_USER_LICENSE = "key_user_lcs_data";
    public static final String KEY_WIFI_BSSID = "key_wifi_bssid";
    public static final String KEY_WIFI_SSID = "key_wifi_ssid";

    public static final String KEY_LOADING_IMG = "loading_img";
    public static final String KEY_LOADING_IMG_SHOWED = "loading_img_showed";
    public static final String KEY_LOADING_IMG_TIME = "loading_img_time";
    public static final String KEY_LOADING_PAGE_TIME = "key_loading_page_time";
    public static final String KEY_MIRROR_LOGO = "mirror_logo";
    public static final String KEY_MIRROR_LOGO_HIDE = "mirror_Logo_hide";
    public static final String KEY_MIRROR_LOADING_VIEW = "mirror_loading_view";

    public static final String KEY_DLNA_ENABLE = "dlna_enable";
    public static final String KEY_DLNA_UPC = "dlna_upc";
    public static final String KEY_DLNA_UUID = "dlna_uuid";
    public static final String KEY_DLNA_CONFIG = "dlna_config";
    public static final String KEY_DLNA_INTERVAL = "dlna_interval";
    public static final String DLNA_NAME_ALIAS = "dlna_name_alias";
    public static final String KEY_PHOTO_SAVE_DIR = "photo_dir";
    public static final String KEY_MIRROR_DECODER = "mirror_decoder";
    public static final String KEY_VIDEO_DECODE = "video_decode";

    public static final String KEY_PERMISSION_MODE = "key_permission_mode";
    public static final String KEY_PERMISSION_SN = "key_permission_sn";
    public static final String KEY_PERMISSION_BACKPATH = "key_permission_backpath";
    public static final String KEY_CUSTOMER_ID_SETTING = "customer_id_setting";
    public static final String KEY_CONFERENCE_IV = "conference_iv";
    public static final String KEY_CONFERENCE_PINCODE_DATA = "conference_pincode_data";
    public static final String KEY_HTTPSERVER_STATE = "key_httpserver_state";
    public static final String KEY_IM_MONITOR_CONFIG = "key_im_monitor_config";

    /**
     * These private retired keys appear only in the constructor's remove calls, and no accessor in
     * this class reads them. They exist so that values left by earlier runs are deleted from the
     * store.
     */
    @Deprecated
    private final String KEY_NOTIFY_SIZE_CHANGED = "notify_size_changed";
    /**
     * im服务地址
     */
    @Deprecated
    private final String KEY_IM_ROOT = "im_root";
    @Deprecated
    private final String KEY_LELINKFP_DATA = "key_lelinkfp_data";
    @Deprecated
    private final String KEY_PRE_LOGIN = "pre_login";
    @Deprecated
    private final String KEY_LOGOIN_PARAMS = "key_login_params";
    @Deprecated
    private final String KEY_LOGOIN_PARAMS_TIME = "key_login_params_time";
    @Deprecated
    private final String DEVICE_NAME = "device_name";
    @Deprecated
    private final String KEY_DEVICE_SCANNER_DATE = "device_scanner_date";
    @Deprecated
    private final String KEY_DEVICE_SCANNER_PRE = "device_scanner_pre";
    @Deprecated
    private final String KEY_IP_TYPE = "ip_type";

    /**
     * The public retired keys are also deleted whenever the constructor runs, which is once per
     * process. Any value a caller writes under one of them lasts only until the next process
     * start.
     */
    @Deprecated
    public static final String KEY_ROTATE_TV = "rortate_tv";
    @Deprecated
    public static final String KEY_FIRST_INSTALL = "first_install";
    @Deprecated
    public static final String KEY_APPSECRET = "key_app_secret"; // 应用密钥
    @Deprecated
    public static final String KEY_APPKEY = "key_appkey"; // 应用key
    @Deprecated
    public static final String KEY_AD_ENABLE = "ad_enable";
    @Deprecated
    public static final String KEY_DATAREPORT_ENABLE = "datareport_enable";

    /**
     * Filled only in the constructor and read by checkFeature through getInstance(). Its values
     * are feature ids handed to ConfigControl, and nothing here interprets them.
     */
    protected Map<String, Integer> mAPIMap = new HashMap<>();
    private SecureRandom mRandom = new SecureRandom();
    /**
     * Set as the constructor's last step. It is used only by encrypt and decrypt.
     */
    private CTCipher mCTCipher;


    /**
     * Builds the singleton and runs once per process, guarded by initPreference. The file name
     * depends on AppIdHelper.isDebugMode(), so debug and release builds read separate stores and
     * never see each other's values.
     */
    private Preference(Context context) {
        // Example of the naming: package a.b gives the file "a.b_preferences", or
        // "a.b_preferences_debug" in debug mode. The non-debug name is the same one Android's
        // PreferenceManager uses for default shared preferences, so both APIs address one file.
        String name = context.getPackageName();
        String prefName = name + "_preferences";
        if (AppIdHelper.isDebugMode()) {
            prefName = name + "_preferences" + "_debug";
        }
        // MODE_PRIVATE restricts the file to this app. Within one process, getSharedPreferences
        // returns the same object for the same name, so other code that opens this name sees the
        // same in-memory values.
        pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        // Clears retired keys on every start. Each remove is applied on its own, and removing a
        // key that is absent does nothing, so repeating this is harmless. KEY_AD_ENABLE and
        // KEY_DATAREPORT_ENABLE are deleted here but still stay in mAPIMap below.
        pref.edit().remove(KEY_IP_TYPE).apply();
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
        pref.edit().remove(KEY_APPKEY).apply();
        pref.edit().remove(KEY_APPSECRET).apply();
        pref.edit().remove(KEY_AD_ENABLE).apply();
        pref.edit().remove(KEY_DATAREPORT_ENABLE).apply();


        // Maps a preference key to a feature id that checkFeature passes to
        // ConfigControl.isFeatureEnabled. Keys missing from this map are never blocked by
        // checkFeature.
        mAPIMap.put(KEY_DLNA_ENABLE, 0x00060001);
        // HashMap.put replaces any earlier id for the same key, so each key must appear at most
        // once here or only its last id counts. Each key in this list appears once.
        mAPIMap.put(KEY_DLNA_UPC, 0x00060002);
        mAPIMap.put(KEY_AD_ENABLE, 0x00060003);
        mAPIMap.put(KEY_DATAREPORT_ENABLE, 0x00060004);
        mAPIMap.put(KEY_MDNS_ENABLE, 0x00060006);
        mAPIMap.put(KEY_CAST_PORT, 0x00060007);

        mAPIMap.put(KEY_VIDEO_LOGO, 0x00060010);
        mAPIMap.put(KEY_MIRROR_LOGO, 0x00060011);
        mAPIMap.put(KEY_PERMISSION_MODE, 0x00060012);
        mAPIMap.put(KEY_DID_TYPE, 0x00060013);
        mAPIMap.put(KEY_PERMISSION_SN, 0x00060014);
        mAPIMap.put(KEY_PERMISSION_BACKPATH, 0x00060015);

        mAPIMap.put(KEY_APPINFO, 0x00060018);
        mAPIMap.put(KEY_LOGO, 0x00060019);
        mAPIMap.put(KEY_PIN_MODE, 0x00060020);
        mAPIMap.put(KEY_LELINKPLAYER_USEABLE, 0x00010010);
        // The cipher is created last, so encrypt and decrypt rely on the constructor having
        // finished, which initPreference ensures before any instance is returned.
        mCTCipher = new CTCipher("lbfgd");
    }


    /**
     * Creates the shared instance only on the first call, under the class lock, so two threads
     * cannot build two instances. Later calls ignore the context they are given and return the
     * existing instance.
     */
    public static Preference initPreference(Context context) {
        synchronized (Preference.class) {
            if (sPreference == null) {
                sPreference = new Preference(context);
            }
        }
        // The return sits outside the lock. Once the field is set it is never cleared, so every
        // later caller gets the same object whatever context it passes.
        return sPreference;
    }


    /**
     * Falls back to Utils.getApplication() when initPreference has not been called yet. If that
     * also returns null, this throws NullPointerException rather than returning null. The nested
     * initPreference call takes the same class lock again, which is allowed because Java monitors
     * are reentrant.
     */
    public static Preference getInstance() {
        synchronized (Preference.class) {
            if (sPreference == null) {
                // Utils.getApplication is asked only when no instance exists yet. A non-null
                // result becomes the context the store is built from, exactly as if the caller had
                // called initPreference.
                Context context = Utils.getApplication();
                if (context != null) {
                    return initPreference(context);
                }
                // The exception leaves the synchronized block, which releases the class lock. A
                // later call can therefore retry once an application context is available.
                throw new NullPointerException("pls call initPreference first");
            }
        }
        // This is reached only when the instance already existed on entry, because the branch
        // above either returns or throws.
        return sPreference;
    }

    /**
     * True only for rotate plans 1 and 10; every other value, including the default 0, leaves lag
     * checking on.
     */
    public boolean disableLagCheck() {
        // Trace: after setRotatePlan(10) this returns true, and after setRotatePlan(2), or with no
        // call at all (0), it returns false.
        int rotatePlan = getRotatePlan();
        return rotatePlan == 1 || rotatePlan == 10;
    }


    /**
     * Kept in memory only, not written to SharedPreferences, so the value goes back to 0 each time
     * the process starts.
     */
    public void setRotatePlan(int rotatePlan) {
        // Any int is accepted without a range check. Only 1 and 10 change the result of
        // disableLagCheck.
        this.mRotatePlan = rotatePlan;
    }

    public int getRotatePlan() {
        return this.mRotatePlan;
    }

    /**
     * Defaults to 1 for official or test builds and to 0 otherwise. A stored value always
     * overrides this default.
     */
    public int getLogCollect() {
        // The || binds tighter than ?:, so the default is 1 when either flag is set. Trace: with
        // isLeboApk true and nothing stored the result is 1. If 0 was stored earlier with putInt
        // the result is 0 in any build.
        return getInt(Preference.KEY_LOG_COLLECT, ConfigControl.isLeboApk || ConfigControl.isTestBuild ? 1 : 0);
    }

    /**
     * Returns def only when the key is absent. A key stored with another type makes
     * SharedPreferences throw ClassCastException instead of returning def.
     */
    public String getString(String key, String def) {
        return pref.getString(key, def);
    }

    /**
     * All writers use apply(), which updates memory at once and writes to disk in the background.
     * A read that follows in this process sees the new value, but it may be lost if the process
     * dies before the disk write finishes.
     */
    public void putString(String key, String value) {
        // A null value has the same effect as remove(key), so a later getString returns the
        // caller's default.
        pref.edit().putString(key, value).apply();
    }

    /**
     * Like getString, this returns def only for an absent key. A value stored as long or String
     * under the same key throws ClassCastException, because no conversion is made.
     */
    public int getInt(String key, int def) {
        return pref.getInt(key, def);
    }

    /**
     * Writes with apply(), the same as putString. If two puts are made to one key in quick
     * succession, the later one wins in memory at once.
     */
    public void putInt(String key, int value) {
        pref.edit().putInt(key, value).apply();
    }

    /**
     * The key's value is gone from memory immediately, so every getter then returns the caller's
     * default for it.
     */
    public void remove(String key) {
        pref.edit().remove(key).apply();
    }

    /**
     * Booleans are stored as their own type. A key written here must be read with getBoolean and
     * not with getInt.
     */
    public void putBoolean(String key, boolean value) {
        pref.edit().putBoolean(key, value).apply();
    }

    /**
     * Returns def when the key is absent. Reading a key that holds a different type throws
     * ClassCastException.
     */
    public boolean getBoolean(String key, boolean def) {
        return pref.getBoolean(key, def);
    }

    /**
     * Longs are a separate type from ints in SharedPreferences. A value written here must be read
     * with getLong, and a key written with putInt cannot be read back with getLong.
     */
    public void putLong(String key, long value) {
        pref.edit().putLong(key, value).apply();
    }

    /**
     * Returns def only when the key is absent. There is no widening from a stored int, so an int
     * stored under the key throws ClassCastException.
     */
    public long getLong(String key, long def) {
        return pref.getLong(key, def);
    }

    /**
     * On failure this returns the input unchanged, so the caller cannot tell whether encoding
     * happened.
     */
    private String urlEncode(String value) {
        // The input is kept as the fallback, so an exception below leaves the result equal to the
        // input.
        String result = value;
        try {
            // Spaces become "+" and reserved characters become %XX in UTF-8. For example "a b&c"
            // becomes "a+b%26c". A null input makes encode throw, the exception is caught, and
            // null is returned.
            result = URLEncoder.encode(value, "utf-8");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return result;
    }

    /**
     * Like urlEncode, this returns the input unchanged on failure.
     */
    private String urlDecode(String value) {
        String result = value;
        try {
            // "+" turns back into a space and %XX sequences become UTF-8 characters, so "a+b%26c"
            // gives "a b&c". A "%" that is not followed by two hex digits throws
            // IllegalArgumentException, which is caught, and the input is returned unchanged.
            result = URLDecoder.decode(value, "utf-8");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return result;
    }

    /**
     * The value is URL-encoded before it is encrypted, and decrypt undoes these steps in reverse
     * order, so the order of the two calls must match. Null or empty input gives "" rather than
     * null. If the cipher throws, the plain input is returned unchanged.
     */
    public String encrypt(String value) {
        // This early return also keeps null away from urlEncode and the cipher. encrypt(null) and
        // encrypt("") both give "", not null.
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        String result = value;
        try {
            // URL encoding runs first, so the cipher only sees ASCII text such as "a+b%26c" for "a
            // b&c". decrypt has to apply urlDecode after the cipher to get back the original
            // characters.
            result = mCTCipher.encrypt(urlEncode(value));
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return result;
    }

    /**
     * Null or empty input gives "". If decryption throws, the stored text is returned as it is, so
     * a value that was never encrypted reads back unchanged.
     */
    public String decrypt(String value) {
        // An empty stored value gives "". decrypt(encrypt("")) therefore round-trips to "".
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        String result = value;
        try {
            // The cipher runs first and URL decoding second, reversing the order used in encrypt.
            // If the cipher throws, urlDecode is skipped and the raw stored text is returned.
            result = urlDecode(mCTCipher.decrypt(value));
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return result;
    }

    /**
     * Returns false only when the key is in mAPIMap and its feature id is reported as disabled;
     * unmapped keys always pass. Calls getInstance(), so this can throw if no instance or
     * application context exists.
     */
    public static boolean checkFeature(String key) {
        // The && short-circuits, so an unmapped key such as KEY_USER_ID returns true without
        // consulting ConfigControl at all. For a mapped key such as KEY_DLNA_ENABLE, containsKey
        // is checked first, so get returns the id put in the constructor. The result is false only
        // when ConfigControl reports that id as disabled.
        if (getInstance().mAPIMap.containsKey(key) && !ConfigControl.getInstance().isFeatureEnabled(getInstance().mAPIMap.get(key))) {
            // This message is logged only on the refusal path. Allowed keys return without
            // logging.
            SinkLog.i(TAG, "checkFeature none");
            return false;
        }
        return true;
    }
}
