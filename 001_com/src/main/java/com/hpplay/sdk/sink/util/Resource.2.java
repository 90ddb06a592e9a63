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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Resource {
    private static final String TAG = "Resource";
    private static Resource instance;

    private final String IMG_KEY_PRE = "IMG_";

    private final String IMG_VALUE_PRE = "file:///android_asset";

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

    public static final String PLACEHOLDER_PLAYER_SET_CHOICE = "_PLAYER_SET_CHOICE_";
    /*set rate success tip*/
    public static final String PLACEHOLDER_SET_RATE_TIP = "__SET_RATE_TIP__";

    private final String ROOT_FOLDER_NAME = "hpplay";

    public static final String PLACEHOLDER_UID = "__UID__";//uid参数
    public static final String PLACEHOLDER_VERSION = "__VERSION__";//当前版本参数
    public static final String PLACEHOLDER_TS = "__TS__";// 当前时间参数
    public static final String PLACEHOLDER_MAC = "__MAC__";// 当前MAC
    public static final String PLACEHOLDER_MEDIA = "__MEDIA__";// 尺寸
    public static final String PLACEHOLDER_TIME = "__TIME__";//升级时间
    public static final String PLACEHOLDER_NAME = "__NAME__";// 大屏名称
    public static final String PLACEHOLDER_IP = "__IP__";// 大屏IP

    private static final int LANGUAGE_EN = 0;
    private static final int LANGUAGE_ZH = 1;
    private static final int LANGUAGE_ZHHK = 2;
    private static final int LANGUAGE_JA = 3;

    public static int sInternation;
    public static int sDomainType;

    private String[] files = null;
    private Map<String, String> mMap; // 当前map
    private Map<String, String> enMap = new ConcurrentHashMap<>();
    private Map<String, String> zhMap = new ConcurrentHashMap<>();
    private Map<String, String> zhhkMap = new ConcurrentHashMap<>();
    private Map<String, String> jaMap = new ConcurrentHashMap<>();

    private Context mContext;
    private String mAudioDir = "";

    private Resource(Context context) {
        mContext = context;
        assets = context.getAssets();
        try {
            // Lists the top-level asset folder once, at construction. If the listing fails, files
            // stays null and init loads no maps.
            files = assets.list(ROOT_FOLDER_NAME);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        checkLanguage();
    }

    public static void initInstance(Context context) {
        synchronized (Resource.class) {
            SinkLog.i(TAG, "initInstance Resource");
            synchronized (Resource.class) {
                // Only the first context passed in is kept. Later calls with another context have
                // no effect.
                if (instance == null) {
                    instance = new Resource(context);
                }
            }
        }
    }

    /**
     * Lazily creates the instance from the application context on first use. If that still leaves
     * instance null, each getter returns "" or null instead of throwing.
     */
    private static void checkInstance() {
        if (instance == null) {
            Context context = Utils.getApplication();
            initInstance(context);
        }
    }

    public static String getString(String key) {
        checkInstance();
        if (instance == null) {
            SinkLog.w(TAG, "getString failed, key:" + key);
            return "";
        }
        return instance.getLocalString(key);
    }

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
     * Goes through getImageBitmap, so it gets the same lazy init and English fallback for missing
     * images.
     */
    public static Drawable getNinePatchDrawable(String key, Context context) {
        Bitmap bitmap = getImageBitmap(key);
        if (bitmap == null) {
            SinkLog.w(TAG, "getNinePatchDrawable failed");
            return null;
        }
        // A nine-patch drawable is built only if the decoded bitmap carries a valid nine-patch
        // chunk. A plain bitmap returns null.
        byte[] chunk = bitmap.getNinePatchChunk();
        if (NinePatch.isNinePatchChunk(chunk)) {
            return new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), null);
        } else {
            SinkLog.w(TAG, "getNinePatchDrawable failed 2");
            return null;
        }
    }

    public static Drawable getImageDrawable(String key) {
        checkInstance();
        if (instance == null) {
            return null;
        }
        return instance.getLocalImageDrawable(key);
    }

    public static String getAudioPath(String key) {
        checkInstance();
        if (instance == null) {
            return null;
        }
        return instance.getLocalAudioPath(key);
    }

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
        // A stored value of -1 or no stored value means "follow the system locale". Any other
        // stored value skips the locale check. It still goes through the switch below.
        int newlanguage = Preference.getInstance().getInt("language", -1);
        if (newlanguage == -1) {
            try {
                Configuration config = context.getResources().getConfiguration();//获取设置的配置信息
                String language = config.locale.getLanguage();
                String country = config.locale.getCountry();
                // Matching is on the end of the language code. "ja" and "zh" map to their own
                // tables, and every other language falls back to English.
                if (language.endsWith("ja")) {
                    newlanguage = LANGUAGE_JA;
                } else if (language.endsWith("zh")) {
                    // Chinese in HK or TW uses the zhhk table. All other Chinese regions,
                    // including an empty country, use zh.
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
                // An out-of-range stored value falls back to Chinese, not English.
                newlanguage = LANGUAGE_ZH;
        }
        return newlanguage;
    }

    public static boolean isSupportInternational() {
        // A domain type of 2 enables international support regardless of sInternation. Otherwise
        // sInternation must be exactly 1.
        if (sDomainType == 2) {
            return true;
        }
        return (sInternation == 1);
    }

    public static int getTextSize(Context context, int size) {
        int language = getLanguage(context);
        if (language == LANGUAGE_EN) {
            // English text is drawn 3 units smaller than the requested size. For example, 20
            // becomes 17. This is based on the effective language, so Japanese that falls back to
            // English is shrunk too.
            size -= 3;
        }
        return size;
    }

    public static String getLanguageDes(Context context) {
        checkInstance();
        // Returns "" only if getLanguage produces a value outside the four known codes.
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

    public static void release() {
        SinkLog.i(TAG, "release");
    }

    private String getLocalString(String key) {
        checkLanguage();
        String value = mMap.get(key);
        // A missing key and an empty value are treated the same way. Both log which map was in use
        // and its size, and both return "" rather than null.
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

    private String getLocalImagePath(String key) {
        String path;
        checkLanguage();
        path = mMap.get(IMG_KEY_PRE + key);
        if (TextUtils.isEmpty(path)) {
            // If the current language has no entry for this image, the English map is used. An
            // image that is missing from every map returns null.
            path = enMap.get(IMG_KEY_PRE + key);
        }
        return path;
    }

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
            // The stream is closed only after a successful decode. If open or decode throws, the
            // exception is logged and null is returned.
            tempin.close();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return bit;
    }

    private Drawable getLocalImageDrawable(String key) {
        Bitmap bit = getLocalImageBitmap(key);
        if (bit == null) {
            return null;
        }
        // Uses the BitmapDrawable constructor that takes no Resources, so the bitmap's own density
        // is used.
        return new BitmapDrawable(bit);
    }

    private String getLocalAudioPath(String key) {
        // 如果没有音频目录，则返回空
        if (TextUtils.isEmpty(mAudioDir)) {
            return null;
        }
        return ContextPath.jointPath(mAudioDir, key);
    }

    private boolean changeLocalLanguage(int language) {
        // Must be read before mMap is reassigned below. Otherwise the old and new language would
        // always match.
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
        // The language is compared against the map in use before the switch. init therefore
        // reloads only on a real change, and only then does the method return true. An unknown
        // language value leaves mMap unchanged, but it still differs from the old value, so it
        // triggers a reload and returns true.
        if (language != oldlanguage) {
            SinkLog.i(TAG, "setLocalLanguage change language " + oldlanguage + " to " + language);
            init();
            return true;
        }
        return false;
    }

    private int getLocalLanguage() {
        // If mMap is still unset, this sets it and schedules the first load. That way the
        // comparison in changeLocalLanguage sees a real language, not -1.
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
            Runnable env = new Runnable() {
                @Override
                public void run() {
                    // init clears all four maps before reloading them. Readers on other threads
                    // may briefly see empty maps. ConcurrentHashMap keeps those reads from
                    // throwing.
                    init();
                }
            };
            // The maps are filled on a background thread. mMap is already set to an empty map, so
            // lookups made right after this call can return "" or null until init finishes.
            // checkLanguage only schedules this when mMap is null, so it runs at most once per
            // instance.
            AsyncManager.getInstance().exeRunnable("ckLanguage", env, null);
        }
    }

    final void init() {
        SinkLog.i(TAG, "init");
        enMap.clear();
        zhMap.clear();
        zhhkMap.clear();
        jaMap.clear();
        // Only subfolders that are not empty are loaded. The names en, zh, zhhk and ja fill the
        // matching map, and audio sets the audio directory. Other names are ignored. A failure in
        // one folder is logged, and the rest still load.
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                String file = files[i];
                try {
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
                            // mAudioDir is set only here. Until init has seen a non-empty audio
                            // folder, getAudioPath returns null.
                            mAudioDir = ContextPath.jointPath(ROOT_FOLDER_NAME, file);
                        }
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
        initStrMap();
    }

}
