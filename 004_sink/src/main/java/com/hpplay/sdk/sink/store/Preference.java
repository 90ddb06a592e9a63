/*
 * Keeps the app's settings in the default SharedPreferences behind one shared Preference instance.
 * The instance is created by getInstance(context); getInstanceFromApp falls back to finding the
 * Application through reflection and throws if that fails. When the instance is built, it deletes
 * a set of retired keys and builds a table that maps some keys to numeric feature codes.
 * checkFeature later uses that table to ask ConfigControl whether a feature is allowed. Typed
 * get/put helpers wrap the stored values, encrypt/decrypt run strings through URL encoding and a
 * StringCipher, and an in-memory mode value is held apart from storage.
 */
package com.hpplay.sdk.sink.store;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.hpplay.sdk.sink.config.ConfigControl;
import com.hpplay.sdk.sink.util.SinkLog;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * 读写配置文件
 */
public class Preference {
    public static final String DEFAULT_NAME = "屏享";
    /**
     * The deprecated private keys name entries that the constructor deletes from storage; several
     * of them are deleted there by literal strings with the same text rather than through the
     * field.
     */
    @Deprecated
    private final String NOTIFY_SIZE_CHANGED = "notify_size_changed";
    public static final String DEVICE_NAME_B = "device_name_b";
    public static final String DLNA_NAME_ALIAS = "dlna_name_alias";
    @Deprecated
    private final String DEVICE_NAME = "device_name";
    @Deprecated
    private final String KEY_LELINKFP_DATA = "key_lelinkfp_data";
    @Deprecated
    private final String IM_ROOT = "im_root";
    public static final String IM_ROOT_B = "im_root_b";
    @Deprecated
    private final String IP_TYPE = "ip_type";
    @Deprecated
    private final String PRE_LOGIN = "pre_login";
    @Deprecated
    private final String KEY_LOGIN_PARAMS = "key_login_params";
    @Deprecated
    private final String KEY_LOGIN_PARAMS_TIME = "key_login_params_time";
    @Deprecated
    private final String DEVICE_SCANNER_DATE = "device_scanner_date";
    @Deprecated
    private final String DEVICE_SCANNER_PRE = "device_scanner_pre";
    public static final String DISPLAY_MODE = "display_mode";
    public static final String DISPLAY_MIRROR_MODE = "display_mirror_mode";
    public static final String MIRROR_RESOLUTION = "mirror_resolution";
    public static final String FPS_MAX = "Fps_Max";
    public static final String SHOW_FPS = "show_fps";
    public static final String PREEMPT_MODE_LOCAL = "preemptMode_local";
    public static final String PREEMPT_MODE_CLOUD = "preemptMode_cloud";
    public static final String AUTH_URL = "auth_url";
    public static final String AUTH_SWITCH = "auth_switch";
    public static final String AUTH_TID = "auth_tid";
    public static final String KEY_LELINKPLAYER_USEABLE = "key_lelinkplayer_useable";
    public static final String KEY_AD_PLAYER = "key_ad_player";
    public static final String KEY_PLAYER_TYPE = "key_player_type";
    public static final String KEY_SURFACE_TYPE = "key_surface_type";
    public static final String KEY_VIDEO_SURFACE_TYPE = "key_video_surface_type";
    public static final String KEY_REMOTE_PORT = "key_remote_port";
    public static final String KEY_TELE_CONTROL_PORT = "key_tele_control_port";
    /**
     * This key and KEY_APP_SECRET stay public, but each construction deletes their stored values.
     */
    @Deprecated
    public static final String KEY_APPKEY = "key_appkey";
    @Deprecated
    public static final String KEY_APP_SECRET = "key_app_secret";
    public static final String KEY_LELINKFP_DATA_B = "key_lelinkfp_data_b";
    public static final String KEY_RAOP_DATA = "key_raop_data";
    public static final String KEY_LELINK_DATA = "key_lelink_data";
    public static final String LAST_BLACK_DES = "lastblackdes";
    public static final String NET_DELAY = "net_delay";
    public static final String DLNA_ENABLE = "dlna_enable";
    public static final String LELINK_FP_ENABLE = "lelink_fp_enable";
    public static final String DLNA_UPC = "dlna_upc";
    public static final String AUTH_MODE = "authmode";
    public static final String AUTH_PWD = "auth_pwd";
    /**
     * AD_ENABLE and DATAREPORT_ENABLE have their stored values deleted in the constructor, yet
     * both still have entries in featureCodes, so checkFeature still consults ConfigControl for
     * them.
     */
    @Deprecated
    public static final String AD_ENABLE = "ad_enable";
    @Deprecated
    public static final String DATAREPORT_ENABLE = "datareport_enable";
    public static final String KEY_PERMISSION_MODE = "key_permission_mode";
    public static final String KEY_LCS_DATA = "key_lcs_data";
    public static final String KEY_DID_TYPE = "key_did_type";
    public static final String KEY_PERMISSION_SN = "key_permission_sn";
    public static final String KEY_PERMISSION_BACKPATH = "key_permission_backpath";
    public static final String MDNS_ENABLE = "mdns_enable";
    public static final String CAST_PORT = "cast_port";
    public static final String SHOW_DETAIL_CAST_INFO = "show_detail_cast_info";
    public static final String VIDEO_LOGO = "video_logo";
    public static final String MIRROR_LOGO = "mirror_logo";
    public static final String VIDEOFRAME_TYPE = "videoframe_type";
    public static final String AUDIOFRAME_TYPE = "audioframe_type";
    public static final String PLAYER_CLOUD_CONFIG = "player_cloud_config";
    public static final String MUSICUI_ENABLE = "musicui_enable";
    public static final String RESET_PLAYER_WHEN_MIRROR = "resetPlayerWhenMirror_int"; //镜像重建构
    public static final String MIRROR_PIN_SHOW_TYPE = "mirror_pin_show_type";  //镜像pin码显示类型
    public static final String PIN_SHOW_OBJ_JSON_STR = "pin_show_obj_json_str";
    public static final String SCROLL_TEXT_OBJ_JSON_STR = "scroll_text_obj_json_str";
    public static final String APPINFO = "appinfo";
    public static final String LOGO = "logo";
    public static final String PIN_MODE = "pin_mode"; //pin显示模式
    public static final String VIDEO_SETTING = "video_setting";  //视频配置信息
    public static final String MIRROR_SETTING = "mirror_setting";  //镜像配置信息
    public static final String MI_SHOW_PROGRESS = "mi_show_progress";  //是否开启进度条显示
    public static final String SERVER_UID = "server_uid";  //server端的uid
    public static final String SERVER_HID = "server_hid";  //server端的hid
    public static final String REG_TIME = "reg_time";  //注册时间
    public static final String DLNA_CONFIG = "dlna_config";  //dlna配置参数
    public static final String MULTIPLE_SPEED = "multiple_speed";  //倍数播放参数
    public static final String REPORT_INVALID_DEV_STAMP = "report_invalid_dev_stamp";  //上报无效设备的时间
    public static final String CONFERENCE_IV = "conference_iv";
    public static final String CONFERENCE_PINCODE_DATA = "conference_pincode_data";
    public static final String SHOW_HARASS_MENU = "show_harass_menu";  //是否显示骚扰弹框
    public static final String CUSTOMER_ID_SETTING = "customer_id_setting";
    public static final String DLNA_INTERVAL = "dlna_interval";
    public static final String LOW_LATENCY_1 = "low_latency_1";
    public static final String DONGLE_4K_VIDEO_TIME = "skyworth_dongle_4k_video_time";
    public static final String DONGLE_4K_VIDEO_TIPS = "skyworth_4k_video_tips";
    public static final String LANGUAGE = "language";  //语言
    public static final String MIRROR_DECODER = "mirror_decoder";
    public static final String FEATURE_CH = "feature_ch";
    public static final String SOCK_WAIT_TIMEOUT = "sock_wait_timeout";
    public static final String MIRROR_LOADING_VIEW = "mirror_loading_view";
    public static final String SERVER_PORTS = "server_ports";
    public static final String PERMISSION_DID_DATA = "perssion_did_data";
    public static final String PREFER_IP = "prefer_ip";
    public static final String PREFER_VOLUME_TYPE = "prefer_volume_type";
    public static final String AUTH_PRE_ID = "auth_pre_id";
    public static final String AUTH_BIND_STATUS = "auth_bind_status";
    public static final String AUTH_BLACKLIST_FLAG = "auth_blacklist_flag";
    public static final String ENV_REPORT_TIME = "env_report_time";
    public static final String FULL_MIRROR_DEVICE = "full_mirror_device";
    public static final String SEPARATOR = ";";
    private static final String TAG = "Preference";
    public static final int DEFAULT_CONFIG_VALUE = 100;
    public static final String AD_CONNECT_TIMEOUT = "ad_connect_timeout";
    public static final String AD_RETRY_COUNT = "ad_retry_count";
    public static final String VIDEO_LIST_AD_SPACE_TIME = "video_list_ad_space_time";
    public static final String MIRROR_LOGO_HIDE = "mirror_Logo_hide";  //是否隐藏logo
    @Deprecated
    public static final String RORTATE_TV = "rortate_tv";
    public static final String AUTH_DOMAIN = "auth_domain";
    public static final String MIRROR_SOURCE_INFO_SHOW = "mirror_source_info_show";
    public static final String USER_ID = "user_id";  // UserId
    public static final String USER_SESSION_ID = "user_session_id";  // UserSessionId
    public static final String LOG_DIR = "log_dir";  // 日志根文件夹
    public static final String PHOTO_DIR = "photo_dir";  //photo根文件夹
    public static final String BROADCAST_STATE = "broadcast_state";  //广播状态
    public static final String LELINK_FP_ASSISTANT_STATUS = "lelink_fp_assistant_status";
    public static final String LOG_COLLECT = "log_collect";
    public static final String MIRROR_SYNC_FLOG = "mirror_sync_flog";  //镜像音画同步开关
    public static final String PLAYER_RETRY_FLOG = "player_retry_flog";  //播放器重试开关
    public static final String DEVICE_TYPE = "device_type";  //设备类型
    public static final String NATIVE_CONTROL_SWITCH = "native_cibn_control_switch";
    public static final String COMPANY_ACCOUNT = "company_account";
    public static final String SUPER_DEVICE_ID = "super_device_id";
    /**
     * The stored key text ends with a space, as does JUMP_DOWNLOAD_PACKAGE, so callers must use
     * the constant rather than retyping the name.
     */
    public static final String COMPANY_FREE_SOURCE_DEVICES = "company_free_source_devices ";
    public static final String JUMP_DOWNLOAD_PACKAGE = "jump_download_package ";
    public static final String SDK_CONFIG_DATA = "sdk_config_data";
    public static final String AUTO_DELETE_SOURCE_DEVICE_DAY = "auto_delete_source_device_day";
    public static final String AUTO_WATER_MARK_INFO = "auto_water_mark_info";
    public static final String PLAYER_CUSTOM_LAUNCH_MODE = "player_customLaunch_mode";
    public static final String IS_VENDOR_SYSTEM = "is_hisense_system";
    public static final String IJKPLAYER_H265_MEDIACODEC = "ijkplayer_h265_mediacodec";
    public static final String DLNA_UUID = "dlna_uuid";
    public static final String LOADING_IMG = "loading_img";  //加载图配置
    public static final String LOADING_IMG_TIME = "loading_img_time";
    public static final String LOADING_IMG_SHOWED = "loading_img_showed";
    public static final String SHOW_PROGRESS_WHEN_PAUSED = "show_progress_when_paused";  //暂停时继续显示进度条
    public static final String RENDER_MEDIA = "render_media";
    public static final String PREFER_MULTIPLE_TYPE = "prefer_multiple_type";
    public static final String AGREED_SERVICE = "agreed_service";
    public static final String OPEN_SERVICE_AGREE = "open_service_agree";
    public static final String DEVICE_FUNCLIST_INFO = "device_funclist_info";  //设备功能配置表
    public static final String PREFER_POP_MODE = "prefer_pop_mode";
    public static final String KEY_PREEMPT_VIEW_SHOW = "key_preempt_view_show";
    public static final String RESOURCE_ID_TV_VIP = "resource_id_tv_vipzyw_qy_sqgm";
    public static final String RESOURCE_ID_MEETING_QR = "resource_id_meeting_qr";
    public static final String INSTALL_APP_LIST = "install_app_list";  //安装应用列表
    public static final String MIRROR_MENU_SHOW_TYPE = "mirror_menu_show_type";
    public static final String SCALE_TIP = "hisense_scale_tip";
    public static final String SCALE_ENABLE = "hisense_scale_enable";
    public static final String DISPLAY_MODE_MENU = "display_mode_menu";
    public static final String SHOW_MIRROR_MONITOR = "show_mirror_monitor";
    public static final String PREFER_AUDIO_BUFFERSIZE = "prefer_audio_buffersize";
    public static final String PREFER_AUDIO_TIMEOUT = "prefer_audio_timeout";
    public static final String PREFER_AUDIO_DROPFRAME = "prefer_audio_dropframe";
    public static final String BUS_CON = "bus_con";
    public static final String MIRROR_MENU_SHOW = "mirror_menu_show";
    public static final String LELINKFP_2 = "lelinkfp_2";
    public static final String DEVICE_CODE = "device_code";
    public static final String PUBLISH_SONIC = "publish_sonic";
    public static final String SONIC_TIMEOUT = "sonic_timeout";
    public static final String PUBLISH_BLUETOOTH = "publish_bluetooth";
    public static final String BROWSE_BLUETOOTH = "browse_bluetooth";
    public static final String PUBLISH_P2P = "publish_P2P";
    public static final String SMOOTH_MODE = "smooth_mode";
    public static final String FEEDBACK_URL = "feedback_url";  //建议反馈
    public static final String VIDEO_DECODE = "video_decode";
    public static final String LOG_PRINT_MODE = "log_print_mode";
    public static final String KEY_SDK_LOGIN_TIME = "key_sdk_login_time";
    public static final String AUTH_FAIL_TIME = "auth_fail_time";
    public static final String REDIRECT_SEARCH_FLAG = "redirect_search_flag";
    @Deprecated
    public static final String FIRST_INSTALL = "first_install";
    /**
     * Created lazily; both factories create it only while holding the Preference.class lock, and
     * each returns it once the lock is released.
     */
    private static Preference instance;
    /**
     * Held only in memory and never written to prefs, so it starts at 0 in each new process, and
     * isModeActive is false until setMode(1) or setMode(10).
     */
    private int mode = 0;
    /**
     * Maps a preference key to the feature code passed to ConfigControl.isFeatureEnabled;
     * checkFeature treats a key absent from this map as enabled.
     */
    protected Map<String, Integer> featureCodes = new HashMap<String, Integer>();
    private SharedPreferences prefs;
    private SecureRandom rand = new SecureRandom();
    /**
     * Built once in the constructor and shared by encrypt and decrypt, so both sides use the same
     * key for the life of the instance.
     */
    private com.hpplay.sdk.sink.util.StringCipher cipher;

    /**
     * Private, so getInstance is the only way to create the object; it reads and writes the given
     * context's default SharedPreferences.
     */
    private Preference(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Each removal opens its own editor and uses apply(), so the deletes are queued and
        // written to disk asynchronously; removing a key that is absent does nothing, so running
        // this on every construction is harmless.
        prefs.edit().remove(IP_TYPE).apply();
        prefs.edit().remove(NOTIFY_SIZE_CHANGED).apply();
        prefs.edit().remove(DEVICE_NAME).apply();
        prefs.edit().remove(IM_ROOT).apply();
        prefs.edit().remove(KEY_LELINKFP_DATA).apply();
        prefs.edit().remove("pre_login").apply();
        prefs.edit().remove("key_login_params").apply();
        prefs.edit().remove("key_login_params_time").apply();
        prefs.edit().remove("device_scanner_date").apply();
        prefs.edit().remove("device_scanner_pre").apply();
        prefs.edit().remove("rortate_tv").apply();
        prefs.edit().remove(FIRST_INSTALL).apply();
        prefs.edit().remove(KEY_APPKEY).apply();
        prefs.edit().remove(KEY_APP_SECRET).apply();
        prefs.edit().remove(AD_ENABLE).apply();
        prefs.edit().remove(DATAREPORT_ENABLE).apply();
        // Only the keys put here are gated by checkFeature; the last entry uses literal text equal
        // to KEY_LELINKPLAYER_USEABLE.
        featureCodes.put(DLNA_ENABLE, 393217);
        featureCodes.put(DLNA_UPC, 393218);
        featureCodes.put(AD_ENABLE, 393219);
        featureCodes.put(DATAREPORT_ENABLE, 393220);
        featureCodes.put(MDNS_ENABLE, 393222);
        featureCodes.put(CAST_PORT, 393223);
        featureCodes.put(VIDEO_LOGO, 393232);
        featureCodes.put(MIRROR_LOGO, 393233);
        featureCodes.put(KEY_PERMISSION_MODE, 393234);
        featureCodes.put(KEY_DID_TYPE, 393235);
        featureCodes.put(KEY_PERMISSION_SN, 393236);
        featureCodes.put(KEY_PERMISSION_BACKPATH, 393237);
        featureCodes.put(APPINFO, 393240);
        featureCodes.put(LOGO, 393241);
        featureCodes.put(PIN_MODE, 393248);
        featureCodes.put("key_lelinkplayer_useable", 65552);
        // Strings encrypted under this cipher can be read back only through decrypt on a cipher
        // built the same way.
        cipher = new com.hpplay.sdk.sink.util.StringCipher("YOUR_CIPHER_KEY");
    }

    /**
     * 配置文件单实例初始化
     */
    public static Preference getInstance(Context context) {
        // The class lock ensures that racing first callers build only one instance; once it
        // exists, later calls ignore their context argument, so the first caller's context decides
        // which preferences are used.
        synchronized (Preference.class) {
            if (instance == null) {
                instance = new Preference(context);
            }
        }
        return instance;
    }

    /**
     * 动态获取application
     */
    public static Application currentApplication() {
        try {
            // Reaches the process's ActivityThread through reflection to get its Application
            // without a Context; any failure (class or method not found, invocation error, bad
            // cast) is caught and turns into a null result.
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null, (Object[]) null);
            return (Application) activityThreadClass.getMethod("getApplication").invoke(activityThread, (Object[]) null);
        } catch (Exception e) {
        }
        return null;
    }

    public static Preference getInstanceFromApp() {
        // Takes the same lock as getInstance; the nested call to getInstance takes it again, which
        // Java monitors allow because they are reentrant.
        synchronized (Preference.class) {
            if (instance == null) {
                Application application = currentApplication();
                if (application != null) {
                    return getInstance(application);
                } else {
                    // Thrown only when no instance exists yet and reflection could not provide an
                    // Application.
                    throw new NullPointerException("pls call initPreference first");
                }
            }
        }
        return instance;
    }


    /**
     * 模式为1或10时返回true
     */
    public boolean isModeActive() {
        // For example, setMode(10) makes this true, while setMode(0) or setMode(2) makes it false.
        boolean isBrowse = false;
        int mode = getMode();
        switch (mode) {
            case 1:
            case 10:
                isBrowse = true;
                break;
        }
        return isBrowse;
    }

    /**
     * A plain, unsynchronized field write; it does not touch SharedPreferences.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }


    /**
     * 上报开关
     */
    public int getLogCollect() {
        // A stored LOG_COLLECT value wins; with none stored, the result is 1 when either
        // ConfigControl build flag is set and 0 otherwise.
        return getInt(LOG_COLLECT, (ConfigControl.isOfficialApk || ConfigControl.isHappytestBuild) ? 1 : 0);
    }

    /**
     * Each getter returns the default only when the key is absent; SharedPreferences throws
     * ClassCastException if the key holds a value of another type.
     */
    public  String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * The put and remove helpers use apply(): the in-memory value changes at once, the disk write
     * happens later, and no success result is returned.
     */
    public  void putString2(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public  int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public  void putInt2(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public  void remove2(String key) {
        prefs.edit().remove(key).apply();
    }

    public  void putBoolean2(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public  boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putLong2(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    /**
     * On an encoding error the exception is logged and the input is returned unchanged; for
     * example "a b" becomes "a+b", because URLEncoder writes a space as '+'.
     */
    private String urlEncode(String string) {
        try {
            string = URLEncoder.encode(string, "utf-8");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return string;
    }

    /**
     * Malformed input such as "%zz" makes URLDecoder throw; the exception is logged and the
     * original text is returned.
     */
    private String urlDecode(String string) {
        try {
            string = URLDecoder.decode(string, "utf-8");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return string;
    }

    /**
     * Null or empty input becomes "" without touching the cipher; otherwise the text is
     * URL-encoded first and then enciphered, so "a b" reaches the cipher as "a+b".
     */
    public String encrypt(String content) {
        try {
            if (TextUtils.isEmpty(content)) {
                content = "";
            } else {
                content = cipher.encrypt(urlEncode(content));
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return content;
    }

    /**
     * Reverses encrypt in the opposite order, deciphering first and URL-decoding second; null or
     * empty input becomes "", and exceptions are logged rather than thrown.
     */
    public String decrypt(String content) {
        try {
            if (TextUtils.isEmpty(content)) {
                content = "";
            } else {
                content = urlDecode(cipher.decrypt(content));
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return content;
    }

    /**
     * Returns false only when name is in featureCodes and ConfigControl reports that code
     * disabled; for example, DLNA_ENABLE looks up 393217, while any unmapped name returns true. It
     * goes through getInstanceFromApp, so it throws NullPointerException if no instance can be
     * obtained.
     */
    public static boolean checkFeature(String name) {
        if (getInstanceFromApp().featureCodes.containsKey(name) && !ConfigControl.getInstance().isFeatureEnabled(getInstanceFromApp().featureCodes.get(name))) {
            SinkLog.i(TAG, "checkFeature none");
            return false;
        }
        return true;
    }
}
