/*
 * Serves localized UI text, image asset paths, decoded images and an audio directory path from one
 * lazily created singleton. The active language comes from a stored preference or the device
 * locale, and currentMap points at one of four key-to-value maps (English, simplified Chinese,
 * Hong Kong/Taiwan Chinese, Japanese). initMaps clears all four maps, hands each non-empty
 * language directory under the hpplay asset root to an AssetImageCollector, records the audio
 * directory, then writes the built-in strings into the current map only. The static accessors
 * create the instance on demand and return empty or null when none exists; updateLanguage switches
 * maps and rebuilds them.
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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lookups match keys exactly and case-sensitively, because every map is a ConcurrentHashMap keyed
 * by the plain string values of the constants below. Only those values ever reach the maps, so a
 * constant can be renamed freely, but changing its value changes which stored entry it finds.
 */
public class Resource {
    /**
     * These tokens are not keys but markers embedded in the stored text; initStrings places them
     * inside values, for example __TIME__ in the ASK_CONNECT text. getString returns them
     * untouched, so the caller has to replace each token itself before the text is shown, or the
     * raw token appears on screen.
     */
    public static final String IP_PLACEHOLDER = "__IP__";
    public static final String MAC_PLACEHOLDER = "__MAC__";
    public static final String TIME_PLACEHOLDER = "__TIME__";
    public static final String UID_PLACEHOLDER = "__UID__";
    /**
     * Unlike its neighbours this token uses single underscores, matching the _PLAYER_SET_CHOICE_
     * text inside the TOAST_MIRROR_SET_CHOICE and TOAST_URL_SET_CHOICE values; a replacement that
     * searched for a double-underscore form would find nothing in those strings.
     */
    public static final String PLAYER_SET_CHOICE_PLACEHOLDER = "_PLAYER_SET_CHOICE_";
    public static final String VERSION_PLACEHOLDER = "__VERSION__";
    public static final String MEDIA_PLACEHOLDER = "__MEDIA__";
    public static final String NAME_PLACEHOLDER = "__NAME__";
    public static final String SET_RATE_TIP_PLACEHOLDER = "__SET_RATE_TIP__";
    /**
     * Each TIP_ and TOAST_ key here has an addString entry in initStrings, so getString resolves
     * it in all four languages once initStrings has run for the active map.
     */
    public static final String TIP_RESOLUTION = "tip_resolution";
    public static final String TIP_MAX_FPS = "tip_max_fps";
    public static final String TIP_MIRROR_RESET = "tip_mirror_reset";
    public static final String TIP_MIRROR_PIN = "tip_mirror_pin";
    public static final String TOAST_MIRROR_SET_CHOICE = "toast_mirror_set_choice";
    public static final String TOAST_URL_SET_CHOICE = "toast_url_set_choice";
    public static final String TOAST_URL_SET_CHOICE_2 = "toast_url_set_choice_2";
    /**
     * The stored text for this key embeds VERSION_PLACEHOLDER, so getString(VERSION) yields a
     * template such as Version(__VERSION__) in English that still needs the token swapped for a
     * real value.
     */
    public static final String VERSION = "version";
    /**
     * The TS entry begins with this token and is followed directly by the word for seconds; with a
     * replacement of 5 the English text becomes 5seconds later, since no space is inserted between
     * token and word in the stored value.
     */
    public static final String TS_PLACEHOLDER = "__TS__";
    public static final String TS = "ts";
    /**
     * Has an entry in initStrings, so it resolves through getString in every language.
     */
    public static final String REMAIN_EX_TIME = "remain_ex_time";
    /**
     * Labels for the kind of sending device; all seven SOURCE_DEVICE_ keys, including
     * SOURCE_DEVICE_IS_MIRRORING, get addString entries, which is what lets getString resolve them
     * in every language.
     */
    public static final String SOURCE_DEVICE_ANDROID = "source_device_android";
    public static final String SOURCE_DEVICE_APPLE = "source_device_apple";
    public static final String SOURCE_DEVICE_IOS = "source_device_ios";
    public static final String SOURCE_DEVICE_MAC = "source_device_mac";
    public static final String SOURCE_DEVICE_WINDOWS = "source_device_windows";
    public static final String SOURCE_DEVICE_UNKNOWN = "source_device_unknown";
    public static final String SOURCE_DEVICE_IS_MIRRORING = "source_device_is_mirroring";

    /**
     * Keys from here down to SET_MIRROR_PIN, apart from the run from KEY_NET_ERROR to
     * SURFACE_TYPE, get no addString call, so getString finds them only if an asset collector
     * stored them; otherwise it logs a miss and returns an empty string. The image methods instead
     * look up IMG_ plus the key, first in the active map and then in the English map.
     */
    public static final String SET_PLAYER = "set_player";
    public static final String SET_PLAYER_ANGEL_ROTATE = "set_player_angel_rotate";
    public static final String PAUSE = "pause";
    public static final String MI_MENU_ASPECT_RATIO_NORMAL = "mi_menu_aspect_ratio_normal";
    public static final String MI_MENU_PROGRESS_NORMAL = "mi_menu_progress_normal";
    public static final String MI_MENU_SETTING_NORMAL = "mi_menu_setting_normal";
    public static final String MI_MENU_VERSION = "mi_menu_version";
    public static final String SET_SPEED = "set_speed";
    public static final String LIGHT = "light";
    public static final String VIP_FLAG = "vip_flag";
    public static final String WATERMARK = "watermark";
    public static final String SET_PLAY_DECODE = "set_play_decode";
    public static final String SET_PLAY_FEEDBACK = "set_play_feedback";
    public static final String SET_PLAY_SURFACE = "set_play_surface";
    public static final String PHOTO_SAVE_OK = "photo_save_ok";
    public static final String PHOTO_SAVE_FAIL = "photo_save_fail";
    public static final String VIDEO_POST_LOAD_FAIL = "video_post_load_fail";
    public static final String MENU_CHECKED_WHITE = "menu_checked_white";
    public static final String MENU_CHECKED_BLUE = "menu_checked_blue";
    /**
     * The VENDOR_ constant names carry a different prefix from their values; only the value
     * reaches the maps, so an asset must be stored under the value, for example IMG_ plus the
     * value for the image methods.
     */
    public static final String VENDOR_BG_MASK = "hisense_bg_mask";
    public static final String VENDOR_BUBBLE_BG1 = "hisense_bubble_bg1";
    public static final String VENDOR_BUBBLE_BG2 = "hisense_bubble_bg2";
    public static final String VENDOR_DOWN = "hisense_down";
    public static final String VENDOR_UP = "hisense_up";
    public static final String VENDOR_SCALE = "hisense_scale";
    public static final String VENDOR_SMALL_LOCK_ON = "hisense_small_lock_on";
    public static final String VENDOR_SMALL_LOCK_OFF = "hisense_small_lock_off";
    public static final String VENDOR_BIG_LOCK_ON = "hisense_big_lock_on";
    public static final String VENDOR_BIG_LOCK_OFF = "hisense_big_lock_off";
    public static final String VENDOR_OK_LOCK = "hisense_ok_lock";
    /**
     * As with the VENDOR_ keys, the values here add a prefix that the DONGLE_ names do not show;
     * lookups always go by the value string.
     */
    public static final String DONGLE_VIDEO_ANCHOR = "skyworth_dongle_video_anchor";
    public static final String DONGLE_PAUSE = "skyworth_dongle_pause";
    public static final String DONGLE_PLAY = "skyworth_dongle_play";
    public static final String DONGLE_PLAYER_CONTROLLER_TOP = "skyworth_dongle_player_controller_top";
    public static final String DONGLE_PLAYER_CONTROLLER_BOTTOM = "skyworth_dongle_player_controller_bottom";
    public static final String DONGLE_4K_VIDEO = "skyworth_dongle_4k_video";
    public static final String ICON_MODE_SELECTED = "icon_mode_selected";
    /**
     * Its addString call at the top of initStrings spells this value as a literal instead of using
     * the constant; both are the same string today, so editing one without the other would
     * separate the entry from its key.
     */
    public static final String KEY_NET_ERROR = "key_net_error";
    /**
     * From here to SURFACE_TYPE the keys do get addString entries, unlike the image-style keys
     * around them.
     */
    public static final String KEY_WIRED_NET = "key_wired_net";
    /**
     * The resolution and frame-rate labels resolve through getString; the three resolution grades
     * keep their English labels in the Japanese slot.
     */
    public static final String MIRROR_FENBIANLV = "mirror_fenbianlv";
    public static final String MIRROR_FENBIANLV_FHD = "mirror_fenbianlv_fhd";
    public static final String MIRROR_FENBIANLV_HD = "mirror_fenbianlv_hd";
    public static final String MIRROR_FENBIANLV_SD = "mirror_fenbianlv_sd";
    public static final String MIRROR_ZUIDAZHENLV = "mirror_zuidazhenlv";
    public static final String SURFACE_TYPE = "surface_type";
    public static final String VIDEO_PLAY = "video_play";
    public static final String VIDEO_PAUSE = "video_pause";
    public static final String VIDEO_SEEK_FF = "video_seek_ff";
    public static final String VIDEO_SEEK_REW = "video_seek_rew";
    public static final String SET_ARROW_LEFT = "set_arrow_left";
    public static final String SET_ARROW_RIGHT = "set_arrow_right";
    public static final String LEFT_ARROW = "left_arrow";
    public static final String BLACK_USER_BG = "black_user_bg";
    public static final String LOAD_FAILED = "load_failed";
    public static final String PLAYER_CONTROLLER = "player_controller";
    public static final String VIDEO_ANCHOR = "video_anchor";
    public static final String MUSIC_BG = "music_bg";
    public static final String MUSIC_DEFAULT_ALBUM = "music_default_album";
    public static final String MUSIC_ALBUM_BG = "music_album_bg";
    public static final String PLAYER_MENU = "player_menu";
    public static final String MENU_SELECT = "menu_select";
    public static final String PAUSE_BACK = "pause_back";
    public static final String SOURCE = "source";
    public static final String SET_ARROW = "set_arrow";
    public static final String SET_FRAME = "set_frame";
    public static final String SET_RESOLUTION = "set_resolution";
    public static final String SET_HARASS_GLOBAL = "set_harass_global";
    public static final String SET_HARASS_LOCAL = "set_harass_local";
    public static final String SET_MIRROR_MODEL = "set_mirror_model";
    public static final String SET_MIRROR_RESET = "set_mirror_reset";
    public static final String SET_MIRROR_PIN = "set_mirror_pin";

    /**
     * All six surface mode keys, including SURFACE_GLSURFACEVIEW_EXTENDED below, have entries in
     * initStrings.
     */
    public static final String SURFACE_AUTO_ADAPT = "surface_auto_adapt";// 自适应
    public static final String SURFACE_AUTO_CHOOSE = "surface_auto_choose";// 自动选择
    public static final String SURFACE_SURFACEVIEW = "surface_surfaceview";// 标准模式
    public static final String SURFACE_GLSURFACEVIEW = "surface_glsurfaceview";// 兼容模式
    public static final String SURFACE_SOFTDECODE = "surface_softdecode";// 软解
    public static final String SURFACE_GLSURFACEVIEW_EXTENDED = "surface_glsurfaceview_extended";// 扩展模式
    /**
     * These three titles store the same escaped text in the English, simplified-Chinese and
     * Japanese slots, so only the Hong Kong/Taiwan map holds a differing value.
     */
    public static final String DEVICE_MANAGER_TITLE = "device_manager_title";//投屏设备
    public static final String DEVICE_MANAGER_DEVICELIST_TITLE = "device_manager_deviceList_title";//设置设备安全模式
    public static final String DEVICE_MANAGER_SWITCH_MODE_TITLE = "device_manager_switch_mode_title";//切换模式

    /**
     * CLOUD_DEVICE_MANAGER and LOCAL_DEVICE_MANAGER have separate text per language, while the two
     * _LIST keys repeat the simplified-Chinese escapes in their English and Japanese slots.
     */
    public static final String CLOUD_DEVICE_MANAGER = "cloud_device_manager";// 云投屏设备管理
    public static final String LOCAL_DEVICE_MANAGER = "local_device_manager";// 局域网投屏设备管理
    public static final String CLOUD_DEVICE_MANAGER_LIST = "cloud_device_manager_list";// 云设备列表
    public static final String LOCAL_DEVICE_MANAGER_LIST = "local_device_manager_list";// 本地设备列表
    /**
     * Like the _LIST keys, the mode labels and descriptions store identical escaped text in the
     * English, simplified-Chinese and Japanese slots; for LABEL_FREE_MODE and LABEL_SAVE_MODE all
     * four slots match, and for the others only the zhhk slot differs.
     */
    public static final String LABEL_FREE_MODE = "label_free_mode";// 自由模式
    public static final String DES_FREE_MODE = "des_free_mode";// 任何设备都可自由连接电视
    public static final String LABEL_AUTH_MODE = "label_auth_mode";// 授权模式
    public static final String DES_AUTH_MODE = "des_auth_mode";// 新设备接入电视需要遥控器授权
    public static final String LABEL_SAVE_MODE = "label_save_mode";// 安全模式
    public static final String DES_SAVE_MODE = "des_save_mode";// 新设备接入需要图形验证码验证
    /**
     * SWITCH_LIST and TRANS_LIST are separate keys with separate texts; SWITCH_LIST repeats the
     * simplified-Chinese text in its English and Japanese slots, while TRANS_LIST has its own
     * English and Japanese texts.
     */
    public static final String SWITCH_LIST = "switch_list";// 按左、右键移动设备至对应列表
    public static final String LIST_NO_TIP = "list_no_tip";// 该列表中的设备连接时不提示
    public static final String LIST_TIP = "list_tip";// 该列表中的设备下次连接会弹框提示
    public static final String LIST_REJECT = "list_reject";// 该列表中的设备被禁止连接
    public static final String ALLOW_DEVICES = "allow_devices";// 始终允许的设备
    public static final String NO_ALLOW_DEVICES = "no_allow_devices";// 临时请求投屏的设备
    public static final String REJECT_DEVICES = "reject_devices";// 黑名单设备
    public static final String TRANS_LIST = "trans_list";// 按左、右方向键可移动设备到其他列表
    public static final String DELETE = "delete";// 删除
    public static final String CANCEL = "cancel";// 取消
    public static final String BACK_EXIT = "back_exit";// 再按一次退出投屏
    /**
     * Its English value in initStrings is an empty string, which getLocalString treats the same as
     * a missing key: in English it logs a miss and returns an empty result.
     */
    public static final String HAS_DEVICE = "has_device";// 有设备
    /**
     * Only the Japanese text for this key contains the __NAME__ token; the other three languages
     * have none, so replacing __NAME__ changes the Japanese output and leaves the rest as stored.
     */
    public static final String BLACK_TRY_CONNECT = "black_try_connect";// 尝试连接，该设备已被加入黑名单，
    /**
     * All four stored values wrap the key name in literal double quote characters, which become
     * part of the displayed text.
     */
    public static final String BLACK_ENTER = "black_enter";// "确认键"
    public static final String CHECKDETAIL = "checkdetail";// 查看详情
    /**
     * ALLOW_ONCE and ALL_INTERIM share one English text, as do REFUSE and REJECT, while their
     * Chinese and Japanese texts differ between the keys in each pair.
     */
    public static final String ALLOW = "allow";// 允许
    public static final String ALLOW_ONCE = "allow_once";// 本次允许
    public static final String ALL_INTERIM = "all_interim";// 临时允许
    /**
     * Has no descriptive comment at its declaration, but it does get an entry in initStrings for
     * all four languages.
     */
    public static final String ALLOW_WHITE = "allow_white";
    public static final String REFUSE = "refuse";// 拒绝
    public static final String REJECT = "reject";// 不允许
    public static final String REJECT_ONCE = "reject_once";// 本次不允许
    public static final String BLACK_REJECT = "black_reject";// 加入黑名单
    public static final String COMMON_CONNECT = "common_connect";// 有一台新设备
    /**
     * The __TIME__ token sits at the end in English and both Chinese texts but near the start in
     * Japanese, so callers must replace it by searching for the token rather than by position.
     */
    public static final String ASK_CONNECT = "ask_connect";// 请求连接您的设备 __TIME__S
    public static final String CLOUD_ASK_CONNECT = "cloud_ask_connect";//请求连接
    /**
     * Also carries __TIME__, placed at the end for English and Chinese and at the start for
     * Japanese, the same pattern as ASK_CONNECT.
     */
    public static final String CONNECT_YES_OR_NOT = "connect_yes_or_not";// 是否允许？__TIME__S
    public static final String MIRROR_PLAY_ERROR = "mirror_play_error";
    public static final String MIRROR_PLAY_UNSUPPORT = "mirror_play_unsupport";
    /**
     * The upper-case KEY_ prefix is part of the value itself; because lookups are case-sensitive,
     * callers must use the exact mixed-case string, and the constant is the reliable way to do
     * that.
     */
    public static final String KEY_MIRROR_LOADING_FAILED = "KEY_mirror_loading_failed";// 镜像加载失败
    public static final String VIDEO_PLAY_ERROR = "video_play_error";
    public static final String LOADING_TIMEOUT = "loading_timeout";// 加载超时
    public static final String MUSIC_PLAY_ERROR = "music_play_error";
    public static final String KEY_MUSIC_LOADING_FAILED = "KEY_music_loading_failed";
    public static final String KEY_PHOTO_PLAY_ERROR = "KEY_photo_play_error";
    public static final String AD = "ad";//广告
    /**
     * The Japanese value for this key is empty, so with Japanese active getString logs a miss and
     * returns an empty string.
     */
    public static final String SECOND = "second";//秒
    public static final String WHITE_NO_USE = "white_no_use";
    public static final String AUDIO_UNCONTROL = "audio_uncontrol";//当前音乐不支持此操作
    public static final String UNSUPPORTED_SEEK = "unsupported_seek";//该视频不支持进度调节
    public static final String PLAYER_MENU_TXT = "player_menu_txt";//菜单
    public static final String PLAYER_SYSTEM = "player_system";//播放器1
    /**
     * The value does not follow the constant's name; lookups use the value, so any asset or caller
     * must refer to it through this constant.
     */
    public static final String PLAYER_SECOND = "player_lebo";//播放器2
    public static final String PLAYER_CHANGE = "player_change";//若遇黑屏，可通过切换播放器解决
    public static final String PLAYER_ANGLE_ROTATE_DES = "player_angle_rotate_des";//仅本次投屏生效
    public static final String PAUSE_AD_TIP_1 = "pause_ad_tip_1";//按返回键
    public static final String PAUSE_AD_TIP_2 = "pause_ad_tip_2";//关闭广告
    public static final String EXIT = "exit";//退出
    public static final String SEE_MORE = "see_more";//再看看
    /**
     * Both product name values differ from their constant names; their entries hold the same text
     * in the English and Japanese slots and a shared escaped form in the two Chinese slots.
     */
    public static final String PRODUCT_NAME = "lebotouping";
    public static final String PARTNER_PRODUCT_NAME = "cibn_lebotouping";
    public static final String PIN_CODE = "pin_code";//投屏码
    // 防骚扰
    public static final String PREEMPT_CLOUD = "preempt_cloud";//云投屏防骚扰
    /**
     * The English labels of the two anti-disturbance toggles and the two device-management lists
     * contain a newline, so they render over two lines wherever the view honours line breaks.
     */
    public static final String PREEMPT_LOCAL = "preempt_local";//局域网投屏防骚扰
    public static final String PREEMPT_ENABLE = "preempt_enable";//是否开启
    public static final String PREEMPT_LIST_CLOUD = "preempt_list_cloud";//云投屏设备管理
    public static final String PREEMPT_LIST_LOCAL = "preempt_list_local";//局域网投屏设备管理
    public static final String PREEMPT_OPEN = "preempt_open";//是
    public static final String PREEMPT_CLOSE = "preempt_close";//否

    public static final String PLAYER_SETTING = "player_setting";//视频播放器
    public static final String PLAYER_ANGLE_ROTATE = "player_angle_rotate";//角度矫正
    /**
     * These speed texts use %s format specifiers in their English and Chinese values instead of a
     * __TOKEN__, so getString returns a format pattern that has to be formatted before display.
     */
    public static final String PLAY_SPEED = "play_speed";//倍速播放 (长按ok键2倍速播放)
    public static final String PLAY_SPEED_CHANGE_SUCCEEDED = "play_speed_change_succeeded";//当前视频已切换至%s倍速播放
    public static final String PLAY_SPEED_CHANGE_FAILED = "play_speed_change_failed";//%s倍速播放切换失败，请重新尝试
    /**
     * Stores X in English and Japanese and a single Chinese character in both Chinese maps, to be
     * appended after a speed number by the caller.
     */
    public static final String PLAYER_SPEED = "player_speed";// 倍
    public static final String ENTER_SHORT_VIDEO = "enter_short_video";//当前投屏为短视频，已切换为循环播放
    public static final String EXIT_SHORT_VIDEO = "exit_short_video";//已切换回普通播放
    public static final String UNSUPPORTED_4K = "unsupported_4k";//当前设备不支持4K视频播放，可切换清晰度后投屏
    /**
     * MIRROR_RESET_OPEN and MIRROR_RESET_CLOSE are each passed to addString twice; the later calls
     * replace the earlier values, and for MIRROR_RESET_CLOSE the two calls differ in the Japanese
     * slot.
     */
    public static final String MIRROR_RESET = "mirror_reset";//强制镜像旋转
    public static final String MIRROR_RESET_OPEN = "mirror_reset_open";//强制
    public static final String MIRROR_RESET_CLOSE = "mirror_reset_close";//不强制
    public static final String MIRROR_PIN = "mirror_pin";//镜像时投屏码
    public static final String MIRROR_PIN_DISMISS = "mirror_pin_dismiss";//不显示
    /**
     * The Japanese slots of the MIRROR_PIN keys repeat the simplified-Chinese escaped text.
     */
    public static final String MIRROR_PIN_AUTO_DISMISS = "mirror_pin_auto_dismiss";//仅显示15秒
    public static final String MIRROR_PIN_SHOWS = "mirror_pin_shows";//始终显示
    /**
     * Added twice in initStrings; the later call wins, and the two calls differ only in the
     * Japanese slot.
     */
    public static final String TIP_SURFACE_TYPE = "tip_surface_type";//镜像过程中，若遇黑屏、延时等画面异常，可尝试切换模式

    public static final String PLAYER_LOADING_TIP_MENU = "player_loading_tip_menu";//按【菜单键】进入播放器设置
    /**
     * Both loading tips end with an ellipsis character in every language.
     */
    public static final String PLAYER_LOADING_TIP_CASTING = "player_loading_tip_casting";//正在投屏…
    public static final String PLAYER_LOADING_TIP_LOADING = "player_loading_tip_loading";//加载中…

    public static final String AUTH_FAILED = "auth_failed";//服务器认证失败
    public static final String MEDIA_DEFAULT_TITLE = "media_default_title";//未知音频名称

    /**
     * Both VENDOR_FORBIDDEN_TOAST values carry a prefix that the constant names do not show;
     * lookups go by the value.
     */
    public static final String VENDOR_FORBIDDEN_TOAST = "hisense_forbidden_toast";//抱歉，当前情境下不支持您的操作，请稍后重试
    public static final String VENDOR_FORBIDDEN_TOAST_2 = "hisense_forbidden_toast_2";//通话中，无法进行投屏
    // 视频播放器设置
    public static final String MI_SCREEN_RATE = "mi_screen_rate";//画面比例
    /**
     * These MI_ keys have entries in initStrings for all four languages, while the MI_MENU_ keys
     * above do not.
     */
    public static final String MI_AUTO_FIT = "mi_auto_fit";//自适应
    public static final String MI_FULL_SCREEN = "mi_full_screen";//全屏拉伸
    public static final String MI_PLAYER_SET = "mi_player_set";//播放设置
    public static final String MI_SHOW_PROGRESS = "mi_show_progress";//显示播放进度
    public static final String OPEN = "open";//开
    public static final String CLOSE = "close";//关

    /**
     * The stored text embeds SET_RATE_TIP_PLACEHOLDER directly before a literal x, so replacing it
     * with 1.5 gives Play rate: 1.5x in English.
     */
    public static final String SET_RATE_TIP = "set_rate_tip";//播放速率
    public static final String SET_RATE_FAILED = "set_rate_failed";//播放速率设置失败
    public static final String QUIT_SECRET_VOICE = "quit_secret_voice";//秘听已退出
    public static final String BUY_VIP_BY_OK = "buy_vip_by_ok";//按OK键立即购买
    public static final String BUY_NOW = "buy_now";//立即购买
    public static final String DO_NOT_CONSIDER = "do_not_consider";//暂不考虑
    public static final String HAVE_A_TASTE = "have_a_taste";//体验一下
    public static final String EXISTING_ACCOUNTS = "existing_accounts";//已有账户
    public static final String SIGN_IN_NOW = "sign_in_now";//立即登录
    /**
     * The USB mirror texts are separate entries from the purchase buttons above; each has its own
     * four-language value.
     */
    public static final String USB_MIRROR_DEFAULT_CONTENT = "usb_mirror_default_content";//购买会员，畅享超低延时USB有线投屏
    public static final String USB_MIRROR_REQUEST_ERROR = "usb_mirror_request_error";//服务异常,请稍后重试
    public static final String VIP_SKIP_AD = "vip_skip_ad";//会员尊享，已为您跳过投屏启动广告

    /**
     * ANDROID_PHONE through MAC_CP share some Chinese texts with the SOURCE_DEVICE_ entries but
     * live under separate keys, so editing one set leaves the other unchanged.
     */
    public static final String ANDROID_PHONE = "android_phone";// 安卓手机
    public static final String IOS_PHONE = "ios_phone";// 苹果手机
    public static final String PC_CP = "pc_cp";// 微软电脑
    public static final String MAC_CP = "mac_cp";// 苹果电脑
    /**
     * Both DE_WEAK texts keep the English sentence in the Japanese slot.
     */
    public static final String DE_WEAK_60 = "de_weak_60";//检测到当前镜像效果不佳，请尝试降低帧率或清理系统内存
    public static final String DE_WEAK_30 = "de_weak_30";//检测到当前镜像效果不佳，请尝试清理系统内存
    public static final String TIMEOUT_LOADING_STEP_1 = "timeout_loading_step_1";//正在努力加载中，请稍候
    public static final String TIMEOUT_LOADING_STEP_2 = "timeout_loading_step_2";//正在加载中，请检查网络是否正常或重新投屏
    /**
     * UNSUPPORTED_RESOLUTION and UNSUPPORTED_RESOLUTION_2 store the same English and the same
     * Japanese text; only their Chinese texts differ.
     */
    public static final String UNSUPPORTED_RESOLUTION = "unsupported_resolution";//设备不支持，请降低视频分辨率
    public static final String UNSUPPORTED_DECODE = "unsupported_decode";//设备不支持，请切换视频源
    public static final String UNSUPPORTED_RESOLUTION_2 = "unsupported_resolution_2";//设备不支持，请降低视频分辨率或尝试软解
    public static final String IJK_DECODE_FAILED = "ijk_decode_failed";//播放失败，按菜单键或下键进入设置，尝试手动切换播放器
    /**
     * The value here carries a prefix different from the constant's name; lookups must use the
     * value through the constant.
     */
    public static final String CAST_FP_ASSISTANT = "lelink_fp_assistant";//已开启苹果投屏助手
    public static final String PLAY_DECODE_HARD = "play_decode_hard";//硬解播放器
    public static final String PLAY_DECODE_SOFT = "play_decode_soft";//软解播放器
    public static final String PLAY_PLAYER_DECODE = "play_player_decode";//解码播放器
    public static final String PLAY_PLAYER_FEEDBACK = "play_player_feedback";//常见问题
    public static final String PLAY_PLAYER_MODE = "play_player_mode";//视频播放模式
    public static final String PLAYER_VIDEO_LIST = "player_video_list";//播放列表
    public static final String PLAYER_AUDIO_TRACK = "player_audio_track";//音轨
    /**
     * Both values carry a prefix the constant names omit; lookups go by the value strings.
     */
    public static final String APP_AUTH_FAILED = "cibn_app_auth_failed";//应用审核不通过
    public static final String CONTENT_AUTH_FAILED = "cibn_content_auth_failed";//播放内容播控认证失败无法播放，请投屏重试


    // photo
    public static final String KEY_TIP_PHOTO_SAVE = "KEY_tip_photo_save";//长按【确定键】保存照片
    /**
     * Each photo tip key resolves in all four languages through initStrings.
     */
    public static final String KEY_TIP_PHOTO_SAVE_OK = "KEY_tip_photo_save_ok";//已保存到相册
    public static final String KEY_TIP_PHOTO_SAVE_FAIL = "KEY_tip_photo_save_fail";//照片保存失败，请重试
    public static final String KEY_TIP_PHOTO_SAVE_SHORT = "KEY_tip_photo_save_short";//内存不足，建议清理文件夹后重试
    public static final String KEY_TIP_PHOTO_SAVE_SAVING = "KEY_tip_photo_save_saving";//正在保存到相册

    /**
     * The stored tip text contains a newline in every language, splitting the message over two
     * lines.
     */
    public static final String KEY_EHID_ENCRYPT_FAIL_TIP = "KEY_ehid_encrypt_fail_tip";//本电视授权文件已失效
    public static final String KEY_EHID_ENCRYPT_FAIL_BUTTON = "KEY_ehid_encrypt_fail_button";//我知道了
    /**
     * Stores a multi-paragraph notice in every slot, with paragraphs separated by blank lines; it
     * is by far the longest value and is written again on every initStrings run.
     */
    public static final String KEY_AGREEMENT = "KEY_agreement";
    /**
     * The value differs from the constant name in its middle part; use the constant when looking
     * it up.
     */
    public static final String KEY_USER_SERVICE_AGREEMENT = "KEY_lebo_uer_service_agreement";//用户服务协议
    public static final String KEY_AGREE_THEN_CONTINUE = "KEY_agree_then_continue";//同意并继续
    public static final String KEY_TIP_IPHONE_USB_MIRROR_FUNCTION = "KEY_tip_iphone_usb_mirror_function";//当前电视设备未开放iPhone USB镜像功能
    public static final String KEY_TIP_DING_MIRROR_FUNCTION = "KEY_tip_ding_mirror_function";//当前电视设备未开放钉钉投屏功能

    public static final String KEY_TIP_VIDEO_POST_TITLE = "KEY_tip_video_post_title";//"为您推荐更多精彩";

    public static final String KEY_PRESS_OK_TO_APP = "KEY_press_ok_to_app";//按OK键 前往应用
    public static final String KEY_PRESS_OK_TO_H5 = "KEY_press_ok_to_h5";//按OK键 了解详情
    public static final String KEY_OPEN_APP_FAIL_TIP = "KEY_open_app_fail_tip";//打开应用失败，请手动打开

    public static final String KEY_SLOW_MIRROR_NETWORK = "KEY_slow_mirror_network";//当前网络频段2.4GHz，镜像可能卡顿

    public static final String MIRROR_TIP_SCREEN_ALIGN = "mirror_tip_screen_align";//镜像过程中,可以切换画面对齐方式
    public static final String MIRROR_SCREEN_ALIGN = "mirror_screen_align";//画面对齐

    public static final String MIRROR_FULLSCREEN = "mirror_fullscreen";//全屏显示
    public static final String MIRROR_ORIGINAL = "mirror_original";//原始比例
    public static final String MIRROR_SCREEN_TOP_ALIGN = "mirror_screen_top_align";//顶部对齐
    public static final String MIRROR_SCREEN_CENTER_ALIGN = "mirror_screen_center_align";//居中对齐
    public static final String MIRROR_SCREEN_BOTTOM_ALIGN = "mirror_screen_bottom_align";//底部对齐

    public static final String KEY_PLUGIN_IS_NOT_SUPPORT = "KEY_plugin_is_not_support";//不支持此功能

    public static final String KEY_RESTORE_MIRROR_WHEN_NETWORK_BAD = "KEY_restore_mirror_when_network_bad";//当前网络不佳，尝试恢复镜像…

    /**
     * Distinct from KEY_NET_ERROR: the two keys are stored and translated separately.
     */
    public static final String KEY_NETWORK_ERROR = "KEY_network_error";
    public static final String KEY_LOW_MEMORY = "KEY_low_memory";//"设备运行内存不足，镜像可能中断";
    public static final String KEY_VIDEO_FORMAT_NOT_SUPPORT = "KEY_video_format_not_support";// "不支持该视频格式";

    public static final String KEY_VIDEO_PLAYER_SYSTEM = "KEY_video_player_system";// "系统播放器";
    /**
     * Both player label values carry an extra word that the constant names leave out; lookups use
     * the values.
     */
    public static final String KEY_VIDEO_PLAYER_SOFT_DECODE = "KEY_video_player_lebo_soft_decode";
    public static final String KEY_VIDEO_PLAYER_HARD_DECODE = "KEY_video_player_lebo_hard_decode";
    public static final String KEY_VIDEO_PLAYER_RESOLUTION = "KEY_video_player_resolution";//清晰度

    public static final String PLAY_ERROR_URL_TIMEOUT = "play_error_url_timeout";//播放地址已失效，请重新获取后再次投屏

    public static final String HELP_AND_ADVISE = "help_and_advise";//帮助与反馈
    public static final String TEMP_FORBID_PREEMP = "temp_forbid_preemp";//当前不允许抢占投屏，请在本次投屏结束后重试
    /**
     * Carries __TIME__ at the end in English and Chinese and at the start in Japanese, so callers
     * must replace it by search.
     */
    public static final String ASK_FAVORITE = "ask_favorite";//请求收藏本设备 （__TIME__S）
    /**
     * Token order differs by language: English puts __MEDIA__ before __NAME__, while both Chinese
     * texts put __NAME__ first, so each token must be replaced by name.
     */
    public static final String SOURCE_DEVICE_IS_PLAYING = "source_device_is_playing";//接收到来自__NAME__上__MEDIA__的投屏请求
    public static final String HARASS_CODE_TIP = "harass_code_tip";//验证码
    /**
     * The plugin download texts repeat the simplified-Chinese escapes in their zhhk and Japanese
     * slots.
     */
    public static final String PLUGIN_DOWNLOAD_START = "plugin_download_start";
    public static final String PLUGIN_DOWNLOAD_END = "plugin_download_end";
    public static final String PLUGIN_DOWNLOAD_FAIL = "plugin_download_fail";
    public static final String PLUGIN_CHECK_FAIL = "plugin_download_fail";
    public static final String PLUGIN_DOWNLOAD_DOWNLOADING = "plugin_download_downloading";
    public static final String PLAYER_SPEED_TIPS_TXT_1 = "player_speed_tips_txt_1";
    public static final String PLAYER_SPEED_TIPS_TXT_2 = "player_speed_tips_txt_2";
    /**
     * MIRROR_VIDEO_QUALITY_BAD and PUSH_MIRROR_VIDEO_QUALITY_BAD share one English text; their
     * Chinese texts differ between the two keys.
     */
    public static final String MIRROR_VIDEO_QUALITY_BAD = "mirror_video_quality_bad";
    public static final String PUSH_MIRROR_VIDEO_QUALITY_BAD = "push_mirror_video_quality_bad";
    /**
     * The three picture verification texts repeat the simplified-Chinese escapes in their zhhk and
     * Japanese slots.
     */
    public static final String PREEMPT_PIC_VERIFY_TIP = "preempt_pic_verify_tip";
    public static final String PREEMPT_PIC_ENSURE_WRONG = "preempt_pic_ensure_wrong";
    public static final String PREEMPT_PIC_GET_FAIL = "preempt_pic_get_fail";
    public static final String SDCARD_SHORT = "sdcard_short";//设备存储空间不够,请清理存储空间后再重试
    public static final String MIRROR_RECEIVE_DATA_TIMEOUT = "mirror_receive_data_timeout";//未接收到镜像数据,请重新发起镜像!
    public static final String MIRROR_SOURCE_OFFLINE = "mirror_source_offline";//发送端已经不在线
    /**
     * Prepended to every image key before lookup; for example getImagePath("pause") reads the
     * entry IMG_pause, so entries stored without this prefix are invisible to the image methods.
     */
    private final String imagePrefix = "IMG_";
    /**
     * Its 21 characters plus one for the following slash are what getLocalBitmap cuts off a stored
     * image path to turn it into a path AssetManager.open accepts.
     */
    private final String assetBaseUrl = "file:///android_asset";
    /**
     * Top asset directory listed by the constructor; initMaps joins each child name onto it,
     * giving paths such as hpplay/en or hpplay/audio.
     */
    private final String assetRootDir = "hpplay";
    // Japanese is only offered when one of these overrides is set, see isExtendedLanguage()
    public static int sModeOverride = 0;
    /**
     * Both overrides are public mutable statics read by isExtendedLanguage on every
     * getLanguageIndex call; changing them affects the next computed index, but currentMap only
     * moves when updateLanguage or checkLanguage runs again.
     */
    public static int sRegionOverride = 0;
    private static final String TAG = "Resource";
    /**
     * Set once by initInstance and never cleared; release leaves it in place.
     */
    private static Resource instance = null;
    /**
     * Package-private and fetched once in the constructor from the first context; getLocalBitmap
     * and initMaps read assets through it.
     */
    AssetManager assets = null;
    /**
     * The context handed to the first initInstance call, kept for the life of the singleton and
     * used by checkLanguage to read the locale when no language preference is stored.
     */
    private Context context;
    /* Resources under /hpplay directory */
    private String[] hpplayEntries = null;
    /**
     * All four maps stay allocated for the singleton's lifetime; initMaps clears and refills them,
     * so their contents change under any holder. ConcurrentHashMap rejects null keys and values.
     */
    private Map<String, String> enMap = new ConcurrentHashMap<String, String>();
    private Map<String, String> zhMap = new ConcurrentHashMap<String, String>();
    private Map<String, String> zhhkMap = new ConcurrentHashMap<String, String>();
    private Map<String, String> jaMap = new ConcurrentHashMap<String, String>();
    /**
     * The identity of this reference is the only record of the active language: getLocalLanguage,
     * getLocalString and addString all compare it with == against the four maps. It is null until
     * checkLanguage or setLocalLanguage assigns it.
     */
    private Map<String, String> currentMap; // Pointer to map for pre-defined language
    /**
     * Stays empty until initMaps finds a non-empty audio directory; while empty, getAudioPath
     * returns null.
     */
    private String audioPath = "";

    /**
     * Order matters: assets must be set before the root is listed, and checkLanguage runs last
     * with the stored context. A failed listing only logs; hpplayEntries then stays null and
     * initMaps scans no asset directories, though it still writes the built-in strings.
     */
    private Resource(Context context) {
        this.context = context;
        assets = context.getAssets();
        try {
            // Lists only the direct children of the root, such as language directories and audio;
            // their contents are listed later per entry in initMaps.
            hpplayEntries = assets.list(assetRootDir);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        // currentMap is still null at this point, so this call always picks a language map and
        // queues a ResourceFlushTask; the maps themselves hold nothing until initMaps fills them.
        checkLanguage();
    }

    /**
     * Only the first call creates the instance; later calls, even with another context, leave it
     * unchanged and only log. The static synchronized method and the inner block both lock
     * Resource.class.
     */
    public synchronized static void initInstance(Context context) {
        SinkLog.i(TAG, "initInstance Resource");
        synchronized (Resource.class) {
            // Checked under the class lock, so callers racing through ensureInstance still end up
            // with a single instance.
            if (instance == null) {
                instance = new Resource(context);
            }
        }
    }

    /**
     * Creates the singleton from Utils.getApplication() when no caller has run initInstance yet.
     * The null check here takes no lock, but initInstance repeats it under the class lock.
     */
    private static void ensureInstance() {
        if (instance == null) {
            Resource.initInstance(Utils.getApplication());
        }
    }

    /**
     * Returns the active-language text, or an empty string when no instance exists or the key is
     * missing; it never returns null, so callers can concatenate the result directly.
     */
    public static String getString(String strKey) {
        ensureInstance();
        if (instance == null) {
            SinkLog.w(TAG, "getString failed, key:" + strKey);
            return "";
        }
        return instance.getLocalString(strKey);
    }

    /**
     * Returns the stored path for IMG_ plus imgKey in the active language, falling back to
     * English; null when neither map has it or no instance exists.
     */
    public static String getImagePath(String imgKey) {
        ensureInstance();
        if (instance == null) {
            return null;
        }
        return instance.getLocalImagePath(imgKey);
    }

    /**
     * Decodes the image behind getImagePath(imgKey) from assets on every call; nothing is cached,
     * so each call creates a new Bitmap.
     */
    public static Bitmap getBitmap(String imgKey) {
        ensureInstance();
        if (instance == null) {
            return null;
        }
        return instance.getLocalBitmap(imgKey);
    }

    /**
     * Builds a nine-patch drawable only when the decoded bitmap carries a valid nine-patch chunk;
     * otherwise it logs and returns null. The context only supplies Resources, while the bitmap
     * still comes through the singleton.
     */
    public static Drawable getNinePatchDrawable(String imgKey, Context context) {
        Bitmap bitmap = Resource.getBitmap(imgKey);
        if (bitmap == null) {
            SinkLog.w(TAG, "getNinePatchDrawable failed");
        } else {
            // getNinePatchChunk is null for a bitmap decoded without nine-patch data, and
            // isNinePatchChunk returns false for null, so the else branch covers both a missing
            // and an unusable chunk.
            byte[] chunk = bitmap.getNinePatchChunk();
            if (NinePatch.isNinePatchChunk(chunk)) {
                // An empty Rect gives zero padding, and the null argument leaves the drawable
                // without a source name.
                return new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), null);
            } else {
                SinkLog.w(TAG, "getNinePatchDrawable failed 2");
            }
        }
        return null;
    }

    /**
     * Null when there is no instance or the image path cannot be resolved or decoded.
     */
    public static Drawable getDrawable(String imgKey) {
        ensureInstance();
        if (instance == null) {
            return null;
        }
        return instance.getLocalDrawable(imgKey);
    }

    /**
     * Returns the result of ContextPath.jointPath on the audio directory and fileName, a path
     * relative to the assets rather than a file URL; null until initMaps has recorded that
     * directory.
     */
    public static String getFilePath(String fileName) {
        ensureInstance();
        if (instance == null) {
            return null;
        }
        return instance.getAudioPath(fileName);
    }

    /* If language changed, return true. Otherwise return false */
    public static boolean updateLanguage(Context context) {
        // A null context or missing instance returns false without touching currentMap. Otherwise
        // the index is recomputed from preference or locale, and setLocalLanguage reports whether
        // it differs from the active map, rebuilding all maps when it does.
        if (context != null) {
            ensureInstance();
            if (instance != null) {
                int language = getLanguageIndex(context);
                return instance.setLocalLanguage(language);
            }
        }
        return false;
    }

    /*
     * 0: en
     * 1: zh
     * 2: zhhk
     * 3: ja
     * */
    public static int getLanguageIndex(Context context) {
        // A stored preference other than -1 takes priority over the locale; -1, which is also the
        // default when nothing is stored, means follow the device locale.
        int language = Preference.getInstance().getInt("language", -1);
        if (language == -1) {
            try {
                // Any exception while reading the configuration, for example a null locale, is
                // logged and falls back to English, index 0.
                Configuration conf = context.getResources().getConfiguration();
                String lang = conf.locale.getLanguage();
                String country = conf.locale.getCountry();
                // Uses endsWith rather than equals, so any language code ending in zh matches.
                // Examples: zh_TW and zh_HK give 2, zh_CN gives 1, ja_JP gives 3 and fr_FR gives
                // 0.
                if (lang.endsWith("zh")) {
                    language = (country.equals("HK") || country.equals("TW")) ? 2 : 1;
                } else if (lang.endsWith("ja")) {
                    language = 3;
                } else {
                    language = 0;
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
                language = 0;
            }
        }
        // Every path below returns 0 to 3. Example: a stored preference of 3 with neither override
        // set returns 0, and a stored 7 logs an error and returns 1.
        switch (language) {
            case 0:
            case 1:
            case 2:
                return language;
            case 3:
                // Japanese is kept only while isExtendedLanguage holds at this moment; otherwise
                // the same stored value yields English.
                if (isExtendedLanguage()) {
                    return language;
                }
                // Japanese not enabled, fall back to English
                return 0;
            default:
                SinkLog.e(TAG, "no crash, never should be here, language:" + language);
                return 1;
        }
    }

    /**
     * True when sModeOverride is 2 or sRegionOverride is 1; both are read at each call.
     */
    public static boolean isExtendedLanguage() {
        return ((sModeOverride == 2) || (sRegionOverride == 1));
    }

    /**
     * Subtracts 3 only when the resolved language is English: an offset of 10 becomes 7 for
     * English and stays 10 for the other three languages. The index is recomputed from preference
     * and locale on each call.
     */
    public static int adjustOffset(Context context, int offset) {
        int index = getLanguageIndex(context);
        if (index == 0) {
            offset = offset - 3;
        }
        return offset;
    }

    /*
     * 0: en
     * 1: zh
     * 2: zhhk
     * 3: ja
     */
    public static String getLanguageCode(Context context) {
        // The empty default survives only for an index outside 0 to 3, which getLanguageIndex
        // never returns. ensureInstance runs first even though the code below does not read the
        // instance.
        String ret = "";
        ensureInstance();
        int language = getLanguageIndex(context);
        switch (language) {
            case 0:
                ret = "en";
                break;
            case 1:
                ret = "zh";
                break;
            case 2:
                ret = "zhhk";
                break;
            case 3:
                ret = "ja";
                break;
        }
        return ret;
    }

    /**
     * Only logs; the singleton, its maps and currentMap stay in place, so later calls keep working
     * without a new initInstance.
     */
    public static void release() {
        SinkLog.i(TAG, "release");
    }

    /**
     * Strings are read only from currentMap and, unlike images, have no English fallback. strKey
     * must not be null, since ConcurrentHashMap.get throws NullPointerException for a null key.
     */
    private String getLocalString(String strKey) {
        // Guarantees currentMap is set; after the first call this is a single null check.
        checkLanguage();
        String value = currentMap.get(strKey);
        // A stored empty value counts as missing, so it is logged and returned as an empty string
        // exactly like an absent key.
        if (TextUtils.isEmpty(value)) {
            // The message stays invalid map only when currentMap matches none of the four maps;
            // otherwise it names the map and its size, such as zhMap 0 while nothing has filled it
            // yet.
            String msg = "invalid map";
            if (currentMap == enMap) {
                msg = "enMap " + currentMap.size();
            } else if (currentMap == zhMap) {
                msg = "zhMap " + currentMap.size();
            }  else if (currentMap == zhhkMap) {
                msg = "zhhkMap " + currentMap.size();
            }   else if (currentMap == jaMap) {
                msg = "jaMap " + currentMap.size();
            }
            SinkLog.w(TAG, "getLocalString " + strKey + " failed, " + msg);
            value = "";
        }
        return value;
    }

    /**
     * Example: imgKey pause with Japanese active reads IMG_pause from jaMap, then from enMap if
     * that is missing or empty, and returns null if neither has it. A null imgKey becomes the key
     * IMG_null through string concatenation.
     */
    private String getLocalImagePath(String imgKey) {
        String imgFile;
        checkLanguage();
        String key = imagePrefix + imgKey;
        imgFile = currentMap.get(key);
        // The fallback works because initMaps loads every language directory into its own map, so
        // enMap holds English assets whatever language is active.
        if (TextUtils.isEmpty(imgFile)) {  // not found in given language, load value from default
            imgFile = enMap.get(key);
        }
        return imgFile;
    }

    /**
     * Any failure, including an unresolvable key, a stored path shorter than the prefix or a
     * missing asset, ends in a null result; exceptions are only logged.
     */
    private Bitmap getLocalBitmap(String imgKey) {
        Bitmap bitmap = null;
        String path = getLocalImagePath(imgKey);
        if (TextUtils.isEmpty(path)) {
            SinkLog.i(TAG, "getLocalImageBitmap ignore");
        } else {
            try {
                // strip "file:///android_asset/" prefix
                int start = assetBaseUrl.length() + 1;
                String assetPath = path.substring(start, path.length());
                InputStream is = assets.open(assetPath);
                // decodeStream returns null for data it cannot decode, and that null reaches the
                // caller as the result.
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return bitmap;
    }

    /**
     * Returns null when no bitmap could be produced. The BitmapDrawable is built without a
     * Resources object, so no context display metrics are applied to it.
     */
    private Drawable getLocalDrawable(String imgKey) {
        Bitmap bitmap = getLocalBitmap(imgKey);
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(bitmap);
    }

    /**
     * The initial empty audioPath means the audio directory has not been recorded, and the result
     * is then null rather than a path built on an empty base.
     */
    private String getAudioPath(String fileName) {
        return TextUtils.isEmpty(audioPath) ? null : ContextPath.jointPath(audioPath, fileName);
    }

    /**
     * previous is read before currentMap changes, so the comparison is against the map active on
     * entry; if currentMap was still null, getLocalLanguage assigns it first.
     */
    private boolean setLocalLanguage(int language) {
        int previous = getLocalLanguage();
        boolean ret = false;
        // currentMap must be switched before initMaps runs, because addString inside initStrings
        // writes only into whichever map currentMap points at.
        switch (language) {
            case 0:
                currentMap = enMap;
                break;
            case 1:
                currentMap = zhMap;
                break;
            case 2:
                currentMap = zhhkMap;
                break;
            case 3:
                currentMap = jaMap;
                break;
        }
        // An unchanged language returns false and keeps the maps as they are; a change clears and
        // rebuilds all four. Example: previous 0 and language 1 make zhMap active, rebuild the
        // maps and return true.
        if (language != previous) {
            SinkLog.i(TAG, "setLocalLanguage change language "
                    + previous + " to " + language);
            initMaps();
            ret = true;
        }
        return ret;
    }

    // If pointer is not initialized, init the pointer first
    private int getLocalLanguage() {
        // Calling checkLanguage here means the first call can assign currentMap and queue a
        // ResourceFlushTask as a side effect.
        int ret = -1;
        if (currentMap == null) {
            checkLanguage();
        }
        // Returns -1 only when currentMap is none of the four maps, which cannot happen after
        // checkLanguage has run.
        if (currentMap == enMap) {
            ret = 0;
        } else if (currentMap == zhMap) {
            ret = 1;
        } else if (currentMap == zhhkMap) {
            ret = 2;
        } else if (currentMap == jaMap) {
            ret = 3;
        }
        return ret;
    }

    /**
     * Acts only while currentMap is null, so it picks a map and queues a ResourceFlushTask once;
     * later language changes go through setLocalLanguage instead.
     */
    private void checkLanguage() {
        if (currentMap == null) {
            // getLanguageIndex always returns 0 to 3, so one of the cases below always runs and
            // currentMap is non-null afterwards.
            int language = getLanguageIndex(context);
            switch (language) {
                case 0:
                    currentMap = enMap;
                    break;
                case 1:
                    currentMap = zhMap;
                    break;
                case 2:
                    currentMap = zhhkMap;
                    break;
                case 3:
                    currentMap = jaMap;
                    break;
            }
            SinkLog.i(TAG, "checkLanguage init language map " + language);
            // The task is given this instance and run through AsyncManager under the name
            // ckLanguage; this method does not wait for it to finish.
            AsyncManager.getInstance().exeRunnable("ckLanguage", new ResourceFlushTask(this), null);
        }
    }

    /**
     * Order: clear all maps, queue asset loading per language directory, then write the built-in
     * strings into the current map. Since loading is queued, asset entries can appear after this
     * method returns, while built-in strings are present as soon as it ends.
     */
    final void initMaps() {
        SinkLog.i(TAG, "init");
        enMap.clear();
        zhMap.clear();
        zhhkMap.clear();
        jaMap.clear();
        // hpplayEntries is null when the constructor's listing failed; then no directories are
        // scanned, but initStrings still runs below.
        if (null != hpplayEntries && hpplayEntries.length > 0) {
            for (int i = 0; i < hpplayEntries.length; i++) {
                String entry = hpplayEntries[i];
                try {
                    // Listing each entry separates directories from files: AssetManager returns an
                    // empty array for a plain file or an empty folder, and such entries are
                    // skipped.
                    String[] files = assets.list(ContextPath.jointPath(assetRootDir, entry));
                    if (files.length > 0) {
                        // Each known directory name goes to its own map regardless of the active
                        // language; entries with other names, besides audio, are ignored.
                        if ("en".equals(entry)) {
                            loadMap(ContextPath.jointPath(assetRootDir, entry), enMap);
                        } else if ("zh".equals(entry)) {
                            loadMap(ContextPath.jointPath(assetRootDir, entry), zhMap);
                        } else if ("zhhk".equals(entry)) {
                            loadMap(ContextPath.jointPath(assetRootDir, entry), zhhkMap);
                        } else if ("ja".equals(entry)) {
                            loadMap(ContextPath.jointPath(assetRootDir, entry), jaMap);
                        } else if ("audio".equals(entry)) {
                            // audioPath is set only here and is not reset by the clearing above,
                            // so it keeps its value across rebuilds.
                            audioPath = ContextPath.jointPath(assetRootDir, entry);
                        }
                    }
                } catch (Exception e) {
                    // An exception for one entry is logged and the loop goes on with the next
                    // entry, so one bad directory does not stop the others from loading.
                    SinkLog.w(TAG, e);
                }
            }
        }
        // Runs after the collectors are queued so that the built-in strings land in currentMap
        // during this call.
        initStrings();
    }

    /**
     * Each call passes one key and its English, simplified Chinese, Hong Kong/Taiwan Chinese and
     * Japanese texts in that order; addString keeps only the text for the active map. Keys passed
     * more than once keep the value from the later call, because put replaces the earlier value.
     */
    private void initStrings() {
        // Uses the literal value of KEY_NET_ERROR instead of the constant; both spell the same
        // key, so getString(KEY_NET_ERROR) finds this entry.
        addString("key_net_error", "Network error", "\u7f51\u7edc\u9519\u8bef", "\u7db2\u7d61\u932f\u8aa4",
                "\u30cd\u30c3\u30c8\u30ef\u30fc\u30af\u30a8\u30e9");
        addString(KEY_WIRED_NET + "", "Wired network", "\u6709\u7ebf\u7f51\u7edc", "\u6709\u7dda\u7db2\u7d61", "\u6709\u7ddaLAN");
        addString(MIRROR_FENBIANLV + "", "Mirroring resolution", "\u955c\u50cf\u5206\u8fa8\u7387",
                "\u93e1\u50cf\u5206\u8fa8\u7387", "\u30df\u30e9\u30fc\u30ea\u30f3\u30b0\u89e3\u50cf\u5ea6");
        // The three resolution grades store their English labels again in the Japanese slot.
        addString(MIRROR_FENBIANLV_FHD + "", "Full HD", "\u8d85\u6e05", "\u8d85\u6e05", "Full HD");
        addString(MIRROR_FENBIANLV_HD + "", "HD", "\u9ad8\u6e05", "\u9ad8\u6e05", "HD");
        addString(MIRROR_FENBIANLV_SD + "", "SD", "\u6807\u6e05", "\u6a19\u6e05", "SD");
        addString(MIRROR_ZUIDAZHENLV + "", "Max frame rate", "\u6700\u5927\u5e27\u7387", "\u6700\u5927\u5e40\u7387",
                "\u6700\u5927\u30d5\u30ec\u30fc\u30e0\u30ec\u30fc\u30c8");
        addString(SURFACE_TYPE + "", "Mirroring mode", "\u955c\u50cf\u6a21\u5f0f", "\u93e1\u50cf\u6a21\u5f0f",
                "\u30df\u30e9\u30fc\u30ea\u30f3\u30b0\u30e2\u30fc\u30c9");
        addString(SURFACE_AUTO_ADAPT + "", "Adaptive", "\u81ea\u9002\u5e94", "\u81ea\u9069\u61c9",
                "\u30a2\u30c0\u30d7\u30c6\u30a3\u30d6");
        addString(SURFACE_AUTO_CHOOSE + "", "Auto select", "\u81ea\u52a8\u9009\u62e9", "\u81ea\u52d5\u9078\u64c7",
                "\u81ea\u52d5\u9078\u629e");
        addString(SURFACE_SURFACEVIEW + "", "Normal mode", "\u6807\u51c6\u6a21\u5f0f", "\u6a19\u6e96\u6a21\u5f0f",
                "\u6a19\u6e96\u30e2\u30fc\u30c9");
        addString(SURFACE_GLSURFACEVIEW + "", "Compatibility mode", "\u517c\u5bb9\u6a21\u5f0f", "\u517c\u5bb9\u6a21\u5f0f",
                "\u30b3\u30f3\u30d1\u30c1\u30d3\u30ea\u30c6\u30a3\u30e2\u30fc\u30c9");
        addString(SURFACE_SOFTDECODE + "", "SoftDecode mode", "\u8f6f\u89e3", "\u8edf\u89e3",
                "\u30bd\u30d5\u30c8\u30bd\u30ea\u30e5\u30fc\u30b7\u30e7\u30f3");
        // The English slot holds the same escaped text as the simplified-Chinese slot, so English
        // users see that text for this key; the Japanese slot repeats it too.
        addString(DEVICE_MANAGER_TITLE + "", "\u6295\u5c4f\u8bbe\u5907", "\u6295\u5c4f\u8bbe\u5907", "\u6295\u5c4f\u8a2d\u5099",
                "\u6295\u5c4f\u8bbe\u5907");
        addString(DEVICE_MANAGER_DEVICELIST_TITLE + "", "\u8bbe\u7f6e\u8bbe\u5907\u5b89\u5168\u6a21\u5f0f",
                "\u8bbe\u7f6e\u8bbe\u5907\u5b89\u5168\u6a21\u5f0f", "\u8a2d\u7f6e\u8a2d\u5099\u5b89\u5168\u6a21\u5f0f",
                "\u8bbe\u7f6e\u8bbe\u5907\u5b89\u5168\u6a21\u5f0f");
        addString(DEVICE_MANAGER_SWITCH_MODE_TITLE + "", "\u5207\u6362\u6a21\u5f0f", "\u5207\u6362\u6a21\u5f0f",
                "\u5207\u63db\u6a21\u5f0f", "\u5207\u6362\u6a21\u5f0f");
        addString(SURFACE_GLSURFACEVIEW_EXTENDED + "", "Extended Mode", "\u6269\u5c55\u6a21\u5f0f", "\u64f4\u5c55\u6a21\u5f0f",
                "\u62e1\u5f35\u30e2\u30fc\u30c9");
        addString(CLOUD_DEVICE_MANAGER + "", "Cloud casting device management", "\u4e91\u6295\u5c4f\u8bbe\u5907\u7ba1\u7406",
                "\u96f2\u6295\u5c4f\u8a2d\u5099\u7ba1\u7406",
                "\u30af\u30e9\u30a6\u30c9\u30ad\u30e3\u30b9\u30c6\u30a3\u30f3\u30b0\u30c7\u30d0\u30a4\u30b9\u7ba1\u7406");
        addString(LOCAL_DEVICE_MANAGER + "", "LAN casting device managementt",
                "\u5c40\u57df\u7f51\u6295\u5c4f\u8bbe\u5907\u7ba1\u7406",
                "\u5c40\u57df\u7db2\u6295\u5c4f\u8a2d\u5099\u7ba1\u7406",
                "\u30ed\u30fc\u30ab\u30eb\u30cd\u30c3\u30c8\u30ef\u30fc\u30af\u30ad\u30e3\u30b9\u30c6\u30a3\u30f3\u30b0\u30c7\u30d0\u30a4\u30b9\u7ba1\u7406");
        // Both _LIST entries repeat the simplified-Chinese text in their English and Japanese
        // slots.
        addString(CLOUD_DEVICE_MANAGER_LIST + "", "\u4e91\u8bbe\u5907\u5217\u8868", "\u4e91\u8bbe\u5907\u5217\u8868",
                "\u96f2\u8a2d\u5099\u5217\u8868", "\u4e91\u8bbe\u5907\u5217\u8868");
        addString(LOCAL_DEVICE_MANAGER_LIST + "", "\u672c\u5730\u8bbe\u5907\u5217\u8868", "\u672c\u5730\u8bbe\u5907\u5217\u8868",
                "\u672c\u5730\u8a2d\u5099\u5217\u8868", "\u672c\u5730\u8bbe\u5907\u5217\u8868");
        // Only the zhhk slot differs here; English and Japanese repeat the simplified-Chinese
        // text.
        addString(SWITCH_LIST + "", "\u6309\u5de6\u3001\u53f3\u952e\u79fb\u52a8\u8bbe\u5907\u81f3\u5bf9\u5e94\u5217\u8868",
                "\u6309\u5de6\u3001\u53f3\u952e\u79fb\u52a8\u8bbe\u5907\u81f3\u5bf9\u5e94\u5217\u8868",
                "\u6309\u5de6\u3001\u53f3\u9375\u79fb\u52d5\u8a2d\u5099\u81f3\u5c0d\u61c9\u5217\u8868",
                "\u6309\u5de6\u3001\u53f3\u952e\u79fb\u52a8\u8bbe\u5907\u81f3\u5bf9\u5e94\u5217\u8868");
        // All four slots hold the same escaped text, so this label reads the same in every
        // language.
        addString(LABEL_FREE_MODE + "", "\u81ea\u7531\u6a21\u5f0f", "\u81ea\u7531\u6a21\u5f0f", "\u81ea\u7531\u6a21\u5f0f",
                "\u81ea\u7531\u6a21\u5f0f");
        addString(DES_FREE_MODE + "", "\u4efb\u4f55\u8bbe\u5907\u90fd\u53ef\u81ea\u7531\u8fde\u63a5\u7535\u89c6",
                "\u4efb\u4f55\u8bbe\u5907\u90fd\u53ef\u81ea\u7531\u8fde\u63a5\u7535\u89c6",
                "\u4efb\u4f55\u8a2d\u5099\u90fd\u53ef\u81ea\u7531\u9023\u63a5\u96fb\u8996",
                "\u4efb\u4f55\u8bbe\u5907\u90fd\u53ef\u81ea\u7531\u8fde\u63a5\u7535\u89c6");
        addString(LABEL_AUTH_MODE + "", "\u6388\u6743\u6a21\u5f0f", "\u6388\u6743\u6a21\u5f0f", "\u6388\u6b0a\u6a21\u5f0f",
                "\u6388\u6743\u6a21\u5f0f");
        addString(DES_AUTH_MODE + "", "\u65b0\u8bbe\u5907\u63a5\u5165\u7535\u89c6\u9700\u8981\u9065\u63a7\u5668\u6388\u6743",
                "\u65b0\u8bbe\u5907\u63a5\u5165\u7535\u89c6\u9700\u8981\u9065\u63a7\u5668\u6388\u6743",
                "\u65b0\u8a2d\u5099\u63a5\u5165\u96fb\u8996\u9700\u8981\u9059\u63a7\u5668\u6388\u6b0a",
                "\u65b0\u8bbe\u5907\u63a5\u5165\u7535\u89c6\u9700\u8981\u9065\u63a7\u5668\u6388\u6743");
        addString(LABEL_SAVE_MODE + "", "\u5b89\u5168\u6a21\u5f0f", "\u5b89\u5168\u6a21\u5f0f", "\u5b89\u5168\u6a21\u5f0f",
                "\u5b89\u5168\u6a21\u5f0f");
        addString(DES_SAVE_MODE + "", "\u65b0\u8bbe\u5907\u63a5\u5165\u9700\u8981\u56fe\u5f62\u9a8c\u8bc1\u7801\u9a8c\u8bc1",
                "\u65b0\u8bbe\u5907\u63a5\u5165\u9700\u8981\u56fe\u5f62\u9a8c\u8bc1\u7801\u9a8c\u8bc1",
                "\u65b0\u8a2d\u5099\u63a5\u5165\u9700\u8981\u5716\u5f62\u9a57\u8b49\u78bc\u9a57\u8b49",
                "\u65b0\u8bbe\u5907\u63a5\u5165\u9700\u8981\u56fe\u5f62\u9a8c\u8bc1\u7801\u9a8c\u8bc1");
        addString(LIST_NO_TIP + "", "No prompt when the listed device is being connected",
                "\u8be5\u5217\u8868\u4e2d\u7684\u8bbe\u5907\u8fde\u63a5\u65f6\u4e0d\u63d0\u793a",
                "\u8a72\u5217\u8868\u4e2d\u7684\u8a2d\u5099\u9023\u63a5\u6642\u4e0d\u63d0\u793a",
                "\u30ea\u30b9\u30c8\u306b\u3042\u308b\u30c7\u30d0\u30a4\u30b9\u304c\u63a5\u7d9a\u3055\u308c\u3066\u3044\u308b\u6642\u3001\u63d0\u793a\u306f\u8868\u793a\u3055\u308c\u307e\u305b\u3093\u3002");
        addString(LIST_TIP + "", "A prompt appears when the listed device is being connected next time",
                "\u8be5\u5217\u8868\u4e2d\u7684\u8bbe\u5907\u4e0b\u6b21\u8fde\u63a5\u4f1a\u5f39\u6846\u63d0\u793a",
                "\u8a72\u5217\u8868\u4e2d\u7684\u8a2d\u5099\u4e0b\u6b21\u9023\u63a5\u6703\u5f48\u6846\u63d0\u793a",
                "\u6b21\u56de\u304b\u3089\u3001\u30ea\u30b9\u30c8\u306b\u3042\u308b\u30c7\u30d0\u30a4\u30b9\u304c\u63a5\u7d9a\u3055\u308c\u3066\u3044\u308b\u6642\u3001\u63d0\u793a\u306f\u8868\u793a\u3055\u308c\u307e\u3059\u3002");
        addString(LIST_REJECT + "", "Connecting the listed device is prohibited",
                "\u8be5\u5217\u8868\u4e2d\u7684\u8bbe\u5907\u88ab\u7981\u6b62\u8fde\u63a5",
                "\u8a72\u5217\u8868\u4e2d\u7684\u8a2d\u5099\u88ab\u7981\u6b62\u9023\u63a5<",
                "\u30ea\u30b9\u30c8\u306b\u3042\u308b\u30c7\u30d0\u30a4\u30b9\u306e\u63a5\u7d9a\u304c\u7981\u6b62\u3055\u308c\u3066\u3044\u307e\u3059\u3002");
        addString(ALLOW_DEVICES + "", "Always allowed device", "\u59cb\u7ec8\u5141\u8bb8\u7684\u8bbe\u5907",
                "\u59cb\u7d42\u5141\u8a31\u7684\u8a2d\u5099",
                "\u5e38\u306b\u8a31\u53ef\u3055\u308c\u305f\u30c7\u30d0\u30a4\u30b9");
        addString(ALLOW_WHITE + "", "Always allow", "\u59cb\u7ec8\u5141\u8bb8", "\u59cb\u7d42\u5141\u8a31",
                "\u5e38\u306b\u8a31\u53ef");
        addString(NO_ALLOW_DEVICES + "", "Temporary requester", "\u4e34\u65f6\u8bf7\u6c42\u6295\u5c4f\u7684\u8bbe\u5907",
                "\u81e8\u6642\u8acb\u6c42\u6295\u5c4f\u7684\u8a2d\u5099",
                "\u4e00\u6642\u7684\u306b\u30ad\u30e3\u30b9\u30c6\u30a3\u30f3\u30b0\u3092\u30ea\u30af\u30a8\u30b9\u30c8\u3059\u308b\u30c7\u30d0\u30a4\u30b9");
        addString(REJECT_DEVICES + "", "Blacklisted device", "\u9ed1\u540d\u5355\u8bbe\u5907", "\u9ed1\u540d\u55ae\u8a2d\u5099",
                "\u30d6\u30e9\u30c3\u30af\u30ea\u30b9\u30c8\u30c7\u30d0\u30a4\u30b9");
        addString(TRANS_LIST + "", "Press Left or Right to move the device to other list",
                "\u6309\u5de6\u3001\u53f3\u65b9\u5411\u952e\u53ef\u79fb\u52a8\u8bbe\u5907\u5230\u5176\u4ed6\u5217\u8868",
                "\u6309\u5de6\u3001\u53f3\u65b9\u5411\u9375\u53ef\u79fb\u52d5\u8a2d\u5099\u5230\u5176\u4ed6\u5217\u8868",
                "\u5de6\u3068\u53f3\u30dc\u30bf\u30f3\u3092\u62bc\u3057\u3066\u3001\u30c7\u30d0\u30a4\u30b9\u3092\u4ed6\u306e\u30ea\u30b9\u30c8\u306b\u79fb\u52d5\u3059\u308b\u3053\u3068\u304c\u3067\u304d\u307e\u3059\u3002");
        addString(DELETE + "", "Delete", "\u5220\u9664", "\u522a\u9664", "\u524a\u9664\u3059\u308b");
        addString(CANCEL + "", "Cancel", "\u53d6\u6d88", "\u53d6\u6d88", "\u30ad\u30e3\u30f3\u30bb\u30eb");
        addString(BACK_EXIT + "", "Press again to exit", "\u518d\u6309\u4e00\u6b21\u9000\u51fa\u6295\u5c4f",
                "\u518d\u6309\u4e00\u6b21\u9000\u51fa\u6295\u5c4f",
                "\u623b\u308b\u30dc\u30bf\u30f3\u3092\u3082\u3046\u4e00\u5ea6\u62bc\u3057\u3066\u3001\u30df\u30e9\u30fc\u30ea\u30f3\u30b0\u3092\u9000\u51fa\u3057\u307e\u3059\u3002");
        // The empty English value is treated as missing by getLocalString, which logs it and
        // returns an empty string in English.
        addString(HAS_DEVICE + "", "", "\u6709\u8bbe\u5907", "\u6709\u8a2d\u5099", "\u8a2d\u5099\u304c\u3042\u308b");
        // The Japanese slot alone carries __NAME__, so only that language expects a device name
        // substituted into the text.
        addString(BLACK_TRY_CONNECT + "", "is trying to connect, which has been blacklisted",
                "\u5c1d\u8bd5\u8fde\u63a5\uff0c\u8be5\u8bbe\u5907\u5df2\u88ab\u52a0\u5165\u9ed1\u540d\u5355\uff0c",
                "\u5617\u8a66\u9023\u63a5\uff0c\u8a72\u8a2d\u5099\u5df2\u88ab\u52a0\u5165\u9ed1\u540d\u55ae\uff0c",
                "\u30d6\u30e9\u30c3\u30af\u30ea\u30b9\u30c8\u5316\u3055\u308c\u305f__NAME__\u304c\u63a5\u7d9a\u3057\u3088\u3046\u3068\u3057\u3066\u3044\u307e\u3059\u3002");
        // The literal \" sequences put double quote characters into every stored value.
        addString(BLACK_ENTER + "", "\" OK key \"", "\"\u786e\u8ba4\u952e\"", "\"\u78ba\u8a8d\u9375\"", "\"OK\u30dc\u30bf\u30f3\"");
        addString(CHECKDETAIL + "", "View details", "\u67e5\u770b\u8be6\u60c5", "\u67e5\u770b\u8a73\u60c5",
                "\u8a73\u7d30\u3092\u898b\u308b");
        addString(ALLOW + "", "Allow", "\u5141\u8bb8", "\u5141\u8a31", "\u8a31\u53ef");
        // ALLOW_ONCE and ALL_INTERIM below share the English text while their other three texts
        // differ.
        addString(ALLOW_ONCE + "", "Allow this time", "\u672c\u6b21\u5141\u8bb8", "\u672c\u6b21\u5141\u8a31",
                "\u4eca\u56de\u306e\u307f\u8a31\u53ef");
        addString(ALL_INTERIM + "", "Allow this time", "\u4e34\u65f6\u5141\u8bb8", "\u81e8\u6642\u5141\u8a31",
                "\u4e00\u6642\u7684\u306b\u8a31\u53ef");
        // REFUSE and REJECT share the English text Refuse; the Chinese and Japanese texts differ
        // between them.
        addString(REFUSE + "", "Refuse", "\u62d2\u7edd", "\u62d2\u7d55", "\u62d2\u5426");
        addString(REJECT + "", "Refuse", "\u4e0d\u5141\u8bb8", "\u4e0d\u5141\u8a31", "\u8a31\u53ef\u3057\u306a\u3044");
        addString(REJECT_ONCE + "", "Refuse this time", "\u672c\u6b21\u4e0d\u5141\u8bb8", "\u672c\u6b21\u4e0d\u5141\u8a31",
                "\u4eca\u56de\u306f\u8a31\u53ef\u3057\u306a\u3044");
        addString(BLACK_REJECT + "", "Add to blacklist", "\u52a0\u5165\u9ed1\u540d\u5355", "\u52a0\u5165\u9ed1\u540d\u55ae",
                "\u30d6\u30e9\u30c3\u30af\u30ea\u30b9\u30c8\u306b\u8ffd\u52a0");
        // The English value ends with a space; the Chinese and Japanese values do not.
        addString(COMMON_CONNECT + "", "A new device ", "\u6709\u4e00\u53f0\u65b0\u8bbe\u5907",
                "\u6709\u58f9\u81fa\u65b0\u8a2d\u5099", "\u65b0\u3057\u3044\u30c7\u30d0\u30a4\u30b9");
        // __TIME__ is followed by a literal S in every language, so the caller supplies only the
        // number of seconds.
        addString(ASK_CONNECT + "", "requests connecting your device __TIME__S",
                "\u8bf7\u6c42\u8fde\u63a5\u60a8\u7684\u8bbe\u5907 \uff08__TIME__S\uff09",
                "\u8acb\u6c42\u9023\u63a5\u60a8\u7684\u8a2d\u5099 \uff08__TIME__S\uff09",
                "(__TIME__S)\u306b\u63a5\u7d9a\u3059\u308b\u30ea\u30af\u30a8\u30b9\u30c8");
        addString(CLOUD_ASK_CONNECT + "", "requests connecting", "\u8bf7\u6c42\u8fde\u63a5", "\u8acb\u6c42\u9023\u63a5",
                "\u8981\u6c42\u63a5\u7d9a");
        // The English text has no space before __TIME__, while the Chinese texts wrap it in
        // full-width brackets at the end.
        addString(CONNECT_YES_OR_NOT + "", "Allow or not?__TIME__S", "\u662f\u5426\u5141\u8bb8? \uff08__TIME__S\uff09",
                "\u662f\u5426\u5141\u8a31? \uff08__TIME__S\uff09",
                "(__TIME__S)\u8a31\u53ef\u3059\u308b\u304b\u3069\u3046\u304b");
        addString(MIRROR_PLAY_ERROR + "", "Mirror playback failed", "\u955c\u50cf\u64ad\u653e\u5931\u8d25",
                "\u93e1\u50cf\u64ad\u653e\u5931\u6557",
                "\u30df\u30e9\u30fc\u30ea\u30f3\u30b0\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002");
        addString(KEY_MIRROR_LOADING_FAILED + "", "Mirror loading failed", "\u955c\u50cf\u52a0\u8f7d\u5931\u8d25",
                "\u93e1\u50cf\u52a0\u8f09\u5931\u6557", "\u30df\u30e9\u30fc\u30a2\u30c3\u30d7\u306b\u5931\u6557");
        addString(MIRROR_PLAY_UNSUPPORT + "", "The system version is too low to support mirroring",
                "\u7cfb\u7edf\u7248\u672c\u8fc7\u4f4e\uff0c\u4e0d\u652f\u6301\u955c\u50cf",
                "\u7cfb\u7d71\u7248\u672c\u904e\u4f4e\uff0c\u4e0d\u652f\u6301\u93e1\u50cf",
                "\u30b7\u30b9\u30c6\u30e0\u30d0\u30fc\u30b8\u30e7\u30f3\u304c\u4f4e\u3059\u304e\u3066\u3001\u30df\u30e9\u30fc\u30ea\u30f3\u30b0\u306b\u5bfe\u5fdc\u3057\u3066\u3044\u306a\u3044");
        addString(VIDEO_PLAY_ERROR + "", "Video play failed", "\u89c6\u9891\u64ad\u653e\u5931\u8d25",
                "\u8996\u983b\u64ad\u653e\u5931\u6557",
                "\u52d5\u753b\u306e\u518d\u751f\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002");
        addString(LOADING_TIMEOUT + "", "Loading timeout", "\u52a0\u8f7d\u8d85\u65f6", "\u52a0\u8f09\u8d85\u6642", "\u52a0\u529b");
        addString(MUSIC_PLAY_ERROR + "", "Audio play failed", "\u97f3\u9891\u64ad\u653e\u5931\u8d25",
                "\u97f3\u983b\u64ad\u653e\u5931\u6557",
                "\u30aa\u30fc\u30c7\u30a3\u30aa\u306e\u518d\u751f\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002");
        addString(KEY_MUSIC_LOADING_FAILED + "", "Music loading failed", "\u97f3\u9891\u52a0\u8f7d\u5931\u8d25",
                "\u97f3\u9891\u52a0\u8f09\u5931\u6557",
                "\u30aa\u30fc\u30c7\u30a3\u30aa\u306e\u30ed\u30fc\u30c9\u306b\u5931\u6557");
        addString(KEY_PHOTO_PLAY_ERROR + "", "Photo play failed", "\u56fe\u7247\u64ad\u653e\u5931\u8d25",
                "\u5716\u7247\u64ad\u653e\u5931\u6557", "\u753b\u50cf\u518d\u751f\u306b\u5931\u6557");
        addString(AD + "", "AD", "\u5e7f\u544a", "\u5ee3\u544a", "\u5e83\u544a");
        // The Japanese slot is empty, so with Japanese active this key logs a miss and getString
        // returns an empty string.
        addString(SECOND + "", "second", "\u79d2", "\u79d2", "");
        // One long notice per language; the text is stored as given and is not split into lines
        // here.
        addString(WHITE_NO_USE + "",
                "Dear users, due to policy control, mirroring function is disabled temporarily. Continue to follow us and use the mirroring function when it becomes available",
                "\u5c0a\u656c\u7684\u7528\u6237\uff0c\u7531\u4e8e\u653f\u7b56\u7ba1\u63a7\u539f\u56e0\uff0c\u955c\u50cf\u529f\u80fd\u6682\u65f6\u5173\u95ed\uff0c\u8bf7\u968f\u65f6\u5173\u6ce8\u793a\u4f8b\u5e76\u4f7f\u7528\u955c\u50cf\u529f\u80fd",
                "\u5c0a\u656c\u7684\u7528\u6236\uff0c\u7531\u65bc\u653f\u7b56\u7ba1\u63a7\u539f\u56e0\uff0c\u93e1\u50cf\u529f\u80fd\u66ab\u6642\u95dc\u9589\uff0c\u8acb\u96a8\u6642\u95dc\u8a3b\u793a\u4f8b\u4e26\u4f7f\u7528\u93e1\u50cf\u529f\u80fd",
                "\u30dd\u30ea\u30b7\u30fc\u306b\u3088\u308b\u5236\u9650\u3042\u308b\u305f\u3081\u3001\u3057\u3070\u3089\u304f\u306e\u9593\u30df\u30e9\u30fc\u30ea\u30f3\u30b0\u6a5f\u80fd\u3092\u30aa\u30d5\u306b\u3057\u307e\u3059\u3002");
        addString(AUDIO_UNCONTROL + "", "The current music does not support this operation",
                "\u5f53\u524d\u97f3\u4e50\u4e0d\u652f\u6301\u6b64\u64cd\u4f5c",
                "\u7576\u524d\u97f3\u6a02\u4e0d\u652f\u6301\u6b64\u64cd\u4f5c",
                "\u5f53\u97f3\u697d\u3067\u306f\u3053\u306e\u6a5f\u80fd\u306f\u30b5\u30dd\u30fc\u30c8\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002");
        addString(UNSUPPORTED_SEEK + "", "The video progress cannot be adjusted",
                "\u8be5\u89c6\u9891\u4e0d\u652f\u6301\u8fdb\u5ea6\u8c03\u8282",
                "\u8a72\u8996\u983b\u4e0d\u652f\u6301\u9032\u5ea6\u8abf\u7bc0",
                "\u5f53\u52d5\u753b\u3067\u306f\u6642\u9593\u5236\u5fa1\u306e\u6a5f\u80fd\u306f\u30b5\u30dd\u30fc\u30c8\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002");
        addString(PLAYER_MENU_TXT + "", "Menu", "\u83dc\u5355", "\u9078\u55ae", "\u30e1\u30cb\u30e5\u30fc");
        addString(PLAYER_SYSTEM + "", "Player 1", "\u64ad\u653e\u56681", "\u64ad\u653e\u6a5f1", "\u30d7\u30ec\u30a4\u30e4\u30fc1");
        addString(PLAYER_SECOND + "", "Player 2", "\u64ad\u653e\u56682", "\u64ad\u653e\u6a5f2", "\u30d7\u30ec\u30a4\u30e4\u30fc2");
        addString(PLAYER_CHANGE + "", "If blank screen occurs, switch to another player",
                "\u82e5\u9047\u9ed1\u5c4f\uff0c\u53ef\u901a\u8fc7\u5207\u6362\u64ad\u653e\u5668\u89e3\u51b3",
                "\u82e5\u9047\u9ed1\u5c4f\uff0c\u53ef\u901a\u904e\u5207\u63db\u64ad\u653e\u6a5f\u89e3\u51b3",
                "\u9ed2\u753b\u9762\u304c\u767a\u751f\u3057\u305f\u5834\u5408\u3001\u30d7\u30ec\u30a4\u30e4\u30fc\u3092\u5207\u308a\u66ff\u3048\u3066\u307f\u3066\u304f\u3060\u3055\u3044\u3002");
        // English and Japanese repeat the simplified-Chinese text; only zhhk differs.
        addString(PLAYER_ANGLE_ROTATE_DES + "", "\u4ec5\u672c\u6b21\u6295\u5c4f\u751f\u6548",
                "\u4ec5\u672c\u6b21\u6295\u5c4f\u751f\u6548", "\u50c5\u672c\u6b21\u6295\u5c4f\u751f\u6548",
                "\u4ec5\u672c\u6b21\u6295\u5c4f\u751f\u6548");
        addString(PAUSE_AD_TIP_1 + "", "Press Back", "\u6309\u8fd4\u56de\u952e", "\u6309\u8fd4\u56de\u9375",
                "\u623b\u308b\u30dc\u30bf\u30f3\u3092\u62bc\u3059");
        addString(PAUSE_AD_TIP_2 + "", "Disable Ad", "\u5173\u95ed\u5e7f\u544a", "\u95dc\u9589\u5ee3\u544a",
                "\u5e83\u544a\u3092\u6d88\u3059");
        addString(EXIT + "", "Exit", "\u9000\u51fa", "\u9000\u51fa", "\u9000\u51fa\u3059\u308b");
        addString(SEE_MORE + "", "Stay", "\u518d\u770b\u770b", "\u518d\u770b\u770b", "\u9000\u51fa\u3057\u306a\u3044");
        // English and Japanese share one value and both Chinese maps share another.
        addString(PRODUCT_NAME + "", "Exemplar", "\u793a\u4f8b", "\u793a\u4f8b", "Exemplar");
        addString(PIN_CODE + "", "Casting code", "\u6295\u5c4f\u7801", "\u6295\u5c4f\u78bc",
                "\u30ad\u30e3\u30b9\u30c6\u30a3\u30f3\u30b0\u30b3\u30fc\u30c9");
        // The English labels of this and the next three entries contain a newline, so they are
        // displayed over two lines where the view allows it.
        addString(PREEMPT_CLOUD + "", "Cloud\nanti-disturbance", "\u4e91\u6295\u5c4f\u9632\u9a9a\u6270",
                "\u96f2\u6295\u5c4f\u9632\u9a37\u64fe",
                "\u30af\u30e9\u30a6\u30c9\u30ad\u30e3\u30b9\u30c8\u59a8\u5bb3\u9632\u6b62");
        addString(PREEMPT_LOCAL + "", "LAN\nanti-disturbance", "\u5c40\u57df\u7f51\u6295\u5c4f\u9632\u9a9a\u6270",
                "\u5c40\u57df\u7db2\u6295\u5c4f\u9632\u9a37\u64fe",
                "\u30ed\u30fc\u30ab\u30eb\u30cd\u30c3\u30c8\u59a8\u5bb3\u9632\u6b62");
        addString(PREEMPT_ENABLE + "", "Enable", "\u662f\u5426\u5f00\u542f", "\u662f\u5426\u958b\u555f",
                "\u30aa\u30f3\u306b\u3057\u307e\u3059\u304b\uff1f");
        addString(PREEMPT_LIST_CLOUD + "", "Cloud casting device\nmanagement", "\u4e91\u6295\u5c4f\u8bbe\u5907\u7ba1\u7406",
                "\u96f2\u6295\u5c4f\u8a2d\u5099\u7ba1\u7406",
                "\u30af\u30e9\u30a6\u30c9\u30ad\u30e3\u30b9\u30c6\u30a3\u30f3\u30b0\u30c7\u30d0\u30a4\u30b9\u7ba1\u7406");
        addString(PREEMPT_LIST_LOCAL + "", "LAN casting device\nmanagement",
                "\u5c40\u57df\u7f51\u6295\u5c4f\u8bbe\u5907\u7ba1\u7406",
                "\u5c40\u57df\u7db2\u6295\u5c4f\u8a2d\u5099\u7ba1\u7406",
                "\u30ed\u30fc\u30ab\u30eb\u30cd\u30c3\u30c8\u30ef\u30fc\u30af\u30ad\u30e3\u30b9\u30c6\u30a3\u30f3\u30b0\u30c7\u30d0\u30a4\u30b9\u7ba1\u7406");
        addString(PREEMPT_OPEN + "", "Yes", "\u662f", "\u662f", "\u306f\u3044");
        addString(PREEMPT_CLOSE + "", "No", "\u5426", "\u5426", "\u3044\u3044\u3048");
        addString(PLAYER_SETTING + "", "Video player", "\u89c6\u9891\u64ad\u653e\u5668", "\u8996\u983b\u64ad\u653e\u5668",
                "\u52d5\u753b\u30d7\u30ec\u30a4\u30e4\u30fc");
        addString(PLAY_SPEED + "", "Multi-speed (Long press OK to play at 2.0 speed)",
                "\u500d\u901f\u64ad\u653e (\u957f\u6309ok\u952e2\u500d\u901f\u64ad\u653e)",
                "\u500d\u901f\u64ad\u653e (\u9577\u6309ok\u93752\u500d\u901f\u64ad\u653e)",
                "\u500d\u901f\u518d\u751f (ok\u30ad\u30fc\u3092\u9577\u62bc\u3057\u3057\u30662\u500d\u901f\u518d\u751f)");
        // English and Japanese repeat the simplified-Chinese text for this label.
        addString(PLAYER_ANGLE_ROTATE + "", "\u89d2\u5ea6\u77eb\u6b63", "\u89d2\u5ea6\u77eb\u6b63", "\u89d2\u5ea6\u77ef\u6b63",
                "\u89d2\u5ea6\u77eb\u6b63");
        // The unit is stored alone, without a number; callers append it after the speed value
        // themselves.
        addString(PLAYER_SPEED + "", "X", "\u500d", "\u500d", "X");
        addString(ENTER_SHORT_VIDEO + "", "A short video is casted, which has been switched to loop playback mode",
                "\u5f53\u524d\u6295\u5c4f\u4e3a\u77ed\u89c6\u9891\uff0c\u5df2\u5207\u6362\u4e3a\u5faa\u73af\u64ad\u653e",
                "\u7576\u524d\u6295\u5c4f\u70ba\u77ed\u8996\u983b\uff0c\u5df2\u5207\u63db\u70ba\u5faa\u74b0\u64ad\u653e",
                "\u30df\u30e9\u30fc\u30ea\u30f3\u30b0\u4e2d\u306e\u30b7\u30e7\u30fc\u30c8\u52d5\u753b\u3092\u30ea\u30d4\u30fc\u30c8\u518d\u751f\u306b\u5207\u308a\u66ff\u3048\u307e\u3057\u305f\u3002");
        addString(EXIT_SHORT_VIDEO + "", "Switched to normal playback mode", "\u5df2\u5207\u6362\u56de\u666e\u901a\u64ad\u653e",
                "\u5df2\u5207\u63db\u56de\u666e\u901a\u64ad\u653e",
                "\u6a19\u6e96\u518d\u751f\u306b\u623b\u3057\u307e\u3057\u305f\u3002");
        addString(UNSUPPORTED_4K + "",
                "The current device does not support 4K video playing. Switch definition, and then cast the video",
                "\u5f53\u524d\u8bbe\u5907\u4e0d\u652f\u63014K\u89c6\u9891\u64ad\u653e\uff0c\u53ef\u5207\u6362\u6e05\u6670\u5ea6\u540e\u6295\u5c4f",
                "\u7576\u524d\u8a2d\u5099\u4e0d\u652f\u63014K\u8996\u983b\u64ad\u653e\uff0c\u53ef\u5207\u63db\u6e05\u6670\u5ea6\u5f8c\u6295\u5c4f",
                "\u3054\u5229\u7528\u306e\u7aef\u672b\u306f4K\u52d5\u753b\u306e\u518d\u751f\u3092\u30b5\u30dd\u30fc\u30c8\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u89e3\u50cf\u5ea6\u3092\u5207\u308a\u66ff\u3048\u305f\u5f8c\u3067\u518d\u8a66\u884c\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
        addString(MIRROR_RESET + "", "Force rotation", "\u5f3a\u5236\u955c\u50cf\u65cb\u8f6c",
                "\u5f37\u5236\u93e1\u50cf\u65cb\u8f49", "\u5f37\u5236\u753b\u9762\u56de\u8ee2");
        // First of two calls for MIRROR_RESET_OPEN and MIRROR_RESET_CLOSE; the calls further down
        // replace these values, and for MIRROR_RESET_CLOSE they differ in the Japanese slot.
        addString(MIRROR_RESET_OPEN + "", "Force", "\u5f3a\u5236", "\u5f37\u5236", "\u5f37\u5236");
        addString(MIRROR_RESET_CLOSE + "", "Not force", "\u4e0d\u5f3a\u5236", "\u4e0d\u5f37\u5236", "\u975e\u5f37\u5236");
        // First of two calls for TIP_SURFACE_TYPE, TIP_RESOLUTION, TIP_MAX_FPS and
        // TIP_MIRROR_RESET; the later calls replace these values, and each pair differs only in
        // its Japanese slot.
        addString(TIP_SURFACE_TYPE + "", "If blank screen or delay occurs during mirroring, try to switch the mode",
                "\u955c\u50cf\u8fc7\u7a0b\u4e2d\uff0c\u82e5\u9047\u9ed1\u5c4f\u3001\u5ef6\u65f6\u7b49\u753b\u9762\u5f02\u5e38\uff0c\u53ef\u5c1d\u8bd5\u5207\u6362\u6a21\u5f0f",
                "\u93e1\u50cf\u904e\u7a0b\u4e2d\uff0c\u82e5\u9047\u9ed1\u5c4f\u3001\u5ef6\u6642\u7b49\u756b\u9762\u7570\u5e38\uff0c\u53ef\u5617\u8a66\u5207\u63db\u6a21\u5f0f",
                "\u30df\u30e9\u30fc\u30ea\u30f3\u30b0\u4e2d\u3001\u9ed2\u753b\u9762\u3001\u9045\u5ef6\u306a\u3069\u306e\u753b\u9762\u7570\u5e38\u304c\u767a\u751f\u3057\u305f\u5834\u5408\u3001\u30e2\u30fc\u30c9\u3092\u5207\u308a\u66ff\u3048\u3066\u307f\u3066\u304f\u3060\u3055\u3044\u3002");
        addString(TIP_RESOLUTION + "", "A higher resolution indicates clearer pictures",
                "\u5206\u8fa8\u7387\u8d8a\u9ad8\uff0c\u753b\u9762\u8d8a\u6e05\u6670",
                "\u5206\u8fa8\u7387\u8d8a\u9ad8\uff0c\u756b\u9762\u8d8a\u6e05\u6670",
                "\u89e3\u50cf\u5ea6\u304c\u9ad8\u3051\u308c\u3070\u9ad8\u3044\u307b\u3069\u3001\u753b\u50cf\u306f\u9bae\u660e\u3067\u304d\u308c\u3044\u306b\u898b\u3048\u307e\u3059\u3002");
        addString(TIP_MAX_FPS + "", "Increase the max. frame rate when the LAN status is good, and lower it when not",
                "\u82e5\u60a8\u7684\u5c40\u57df\u7f51\u72b6\u6001\u597d\uff0c\u53ef\u63d0\u9ad8\u6700\u5927\u5e27\u7387\uff0c\u53cd\u4e4b\u964d\u4f4e",
                "\u82e5\u60a8\u7684\u5c40\u57df\u7db2\u72c0\u614b\u597d\uff0c\u53ef\u63d0\u9ad8\u6700\u5927\u5e40\u7387\uff0c\u53cd\u4e4b\u964d\u4f4e",
                "\u30ed\u30fc\u30ab\u30eb\u30cd\u30c3\u30c8\u30ef\u30fc\u30af\u306e\u72b6\u614b\u304c\u826f\u3051\u308c\u3070\u3001\u6700\u5927\u30d5\u30ec\u30fc\u30e0\u30ec\u30fc\u30c8\u3092\u4e0a\u3052\u308b\u3053\u3068\u304c\u3067\u304d\u307e\u3059\u3002");
        addString(TIP_MIRROR_RESET + "", "When the mirrored pictures in landscape mode are abnormal on TV, try to switch the mode",
                "\u5f53\u60a8\u955c\u50cf\u7684\u6a2a\u5c4f\u753b\u9762\u5728\u7535\u89c6\u663e\u793a\u5f02\u5e38\u65f6\uff0c\u53ef\u5c1d\u8bd5\u5207\u6362\u6a21\u5f0f",
                "\u7576\u60a8\u93e1\u50cf\u7684\u6a6b\u5c4f\u756b\u9762\u5728\u96fb\u8996\u986f\u793a\u7570\u5e38\u6642\uff0c\u53ef\u5617\u8a66\u5207\u63db\u6a21\u5f0f",
                "\u30c7\u30d0\u30a4\u30b9\u306b\u5229\u7528\u7aef\u672b\u306e\u6a2a\u753b\u9762\u3092\u30df\u30e9\u30fc\u30ea\u30f3\u30b0\u3059\u308b\u6642\u3001\u8868\u793a\u7570\u5e38\u304c\u767a\u751f\u3057\u305f\u5834\u5408\u3001\u30e2\u30fc\u30c9\u3092\u5207\u308a\u66ff\u3048\u3066\u307f\u3066\u304f\u3060\u3055\u3044\u3002");
        // Second call for this key; since it runs after the first, its values are the ones left in
        // the map.
        addString(MIRROR_RESET_OPEN + "", "Force", "\u5f3a\u5236", "\u5f37\u5236", "\u5f37\u5236");
        // Second call for this key; it replaces the earlier value, and the two calls differ in the
        // Japanese slot.
        addString(MIRROR_RESET_CLOSE + "", "Not force", "\u4e0d\u5f3a\u5236", "\u4e0d\u5f37\u5236", "\u4e0d\u5f37\u5236");
        // The Japanese slot of MIRROR_PIN and of the three MIRROR_PIN_ options below repeats the
        // simplified-Chinese text.
        addString(MIRROR_PIN + "", "Cast screen code when mirroring", "\u955c\u50cf\u65f6\u6295\u5c4f\u7801",
                "\u93e1\u50cf\u6642\u6295\u5c4f\u78bc", "\u955c\u50cf\u65f6\u6295\u5c4f\u7801");
        addString(MIRROR_PIN_DISMISS + "", "Don't show", "\u4e0d\u663e\u793a", "\u4e0d\u986f\u793a", "\u4e0d\u663e\u793a");
        addString(MIRROR_PIN_AUTO_DISMISS + "", "Show only 15 seconds", "\u4ec5\u663e\u793a15\u79d2", "\u50c5\u986f\u793a15\u79d2",
                "\u4ec5\u663e\u793a15\u79d2");
        addString(MIRROR_PIN_SHOWS + "", "Always show", "\u59cb\u7ec8\u663e\u793a", "\u59cb\u7d42\u986f\u793a",
                "\u59cb\u7ec8\u663e\u793a");
        // This second TIP_SURFACE_TYPE call is the one that remains in the map; the same holds for
        // the three TIP_ calls after it.
        addString(TIP_SURFACE_TYPE + "", "If blank screen or delay occurs during mirroring, try to switch the mode",
                "\u955c\u50cf\u8fc7\u7a0b\u4e2d\uff0c\u82e5\u9047\u9ed1\u5c4f\u3001\u5ef6\u65f6\u7b49\u753b\u9762\u5f02\u5e38\uff0c\u53ef\u5c1d\u8bd5\u5207\u6362\u6a21\u5f0f",
                "\u93e1\u50cf\u904e\u7a0b\u4e2d\uff0c\u82e5\u9047\u9ed1\u5c4f\u3001\u5ef6\u6642\u7b49\u756b\u9762\u7570\u5e38\uff0c\u53ef\u5617\u8a66\u5207\u63db\u6a21\u5f0f",
                "\u955c\u50cf\u8fc7\u7a0b\u4e2d\uff0c\u82e5\u9047\u9ed1\u5c4f\u3001\u5ef6\u65f6\u7b49\u753b\u9762\u5f02\u5e38\uff0c\u53ef\u5c1d\u8bd5\u5207\u6362\u6a21\u5f0f");
        addString(TIP_RESOLUTION + "", "A higher resolution indicates clearer pictures",
                "\u5206\u8fa8\u7387\u8d8a\u9ad8\uff0c\u753b\u9762\u8d8a\u6e05\u6670",
                "\u5206\u8fa8\u7387\u8d8a\u9ad8\uff0c\u756b\u9762\u8d8a\u6e05\u6670",
                "\u5206\u8fa8\u7387\u8d8a\u9ad8\uff0c\u753b\u9762\u8d8a\u6e05\u6670");
        addString(TIP_MAX_FPS + "", "Increase the max. frame rate when the LAN status is good, and lower it when not",
                "\u82e5\u60a8\u7684\u5c40\u57df\u7f51\u72b6\u6001\u597d\uff0c\u53ef\u63d0\u9ad8\u6700\u5927\u5e27\u7387\uff0c\u53cd\u4e4b\u964d\u4f4e",
                "\u82e5\u60a8\u7684\u5c40\u57df\u7db2\u72c0\u614b\u597d\uff0c\u53ef\u63d0\u9ad8\u6700\u5927\u5e40\u7387\uff0c\u53cd\u4e4b\u964d\u4f4e",
                "\u82e5\u60a8\u7684\u5c40\u57df\u7f51\u72b6\u6001\u597d\uff0c\u53ef\u63d0\u9ad8\u6700\u5927\u5e27\u7387\uff0c\u53cd\u4e4b\u964d\u4f4e");
        addString(TIP_MIRROR_RESET + "", "When the mirrored pictures in landscape mode are abnormal on TV, try to switch the mode",
                "\u5f53\u60a8\u955c\u50cf\u7684\u6a2a\u5c4f\u753b\u9762\u5728\u7535\u89c6\u663e\u793a\u5f02\u5e38\u65f6\uff0c\u53ef\u5c1d\u8bd5\u5207\u6362\u6a21\u5f0f",
                "\u7576\u60a8\u93e1\u50cf\u7684\u6a6b\u5c4f\u756b\u9762\u5728\u96fb\u8996\u986f\u793a\u7570\u5e38\u6642\uff0c\u53ef\u5617\u8a66\u5207\u63db\u6a21\u5f0f",
                "\u5f53\u60a8\u955c\u50cf\u7684\u6a2a\u5c4f\u753b\u9762\u5728\u7535\u89c6\u663e\u793a\u5f02\u5e38\u65f6\uff0c\u53ef\u5c1d\u8bd5\u5207\u6362\u6a21\u5f0f");
        // English, simplified Chinese and zhhk have their own texts; the Japanese slot repeats the
        // simplified-Chinese one.
        addString(TIP_MIRROR_PIN + "", "Whether the cast code displays the option",
                "\u6295\u5c4f\u7801\u662f\u5426\u663e\u793a\u9009\u9879",
                "\u6295\u5c4f\u78bc\u662f\u5426\u986f\u793a\u9078\u9805",
                "\u6295\u5c4f\u7801\u662f\u5426\u663e\u793a\u9009\u9879");
        // Every language carries _PLAYER_SET_CHOICE_, placed first in English and Japanese and
        // inside the sentence in Chinese, so it must be replaced by search.
        addString(TOAST_MIRROR_SET_CHOICE + "", "_PLAYER_SET_CHOICE_ is selected, which takes effect at the next mirroring",
                "\u5df2\u9009\u62e9_PLAYER_SET_CHOICE_\uff0c\u4e0b\u6b21\u955c\u50cf\u751f\u6548",
                "\u5df2\u9078\u64c7_PLAYER_SET_CHOICE_\uff0c\u4e0b\u6b21\u93e1\u50cf\u751f\u6548",
                "_PLAYER_SET_CHOICE_\u3092\u9078\u629e\u3057\u307e\u3057\u305f\u3002\u6b21\u56de\u306e\u30df\u30e9\u30fc\u30ea\u30f3\u30b0\u304b\u3089\u6709\u52b9\u3068\u306a\u308a\u307e\u3059\u3002");
        addString(TOAST_URL_SET_CHOICE + "", "_PLAYER_SET_CHOICE_ is enabled to play",
                "\u5df2\u4f7f\u7528_PLAYER_SET_CHOICE_\u5f00\u59cb\u64ad\u653e",
                "\u5df2\u4f7f\u7528_PLAYER_SET_CHOICE_\u958b\u59cb\u64ad\u653e",
                "_PLAYER_SET_CHOICE_\u3092\u5229\u7528\u3057\u3001\u518d\u751f\u3092\u59cb\u3081\u307e\u3059\u3002");
        // Only the Chinese texts contain _PLAYER_SET_CHOICE_; replacing the token in the English
        // or Japanese text simply finds nothing and leaves it as stored.
        addString(TOAST_URL_SET_CHOICE_2 + "", "The player is selected automatically to play",
                "\u5df2_PLAYER_SET_CHOICE_\u64ad\u653e\u5668\u5f00\u59cb\u64ad\u653e",
                "\u5df2_PLAYER_SET_CHOICE_\u64ad\u653e\u5668\u958b\u59cb\u64ad\u653e",
                "\u30d7\u30ec\u30a4\u30e4\u30fc\u3092\u81ea\u52d5\u7684\u306b\u9078\u629e\u3057\u3001\u518d\u751f\u3092\u306f\u3058\u3081\u307e\u3057\u305f\u3002");
        addString(PLAYER_LOADING_TIP_MENU + "", "Press Menu to set the player",
                "\u6309\u3010\u83dc\u5355\u952e\u3011\u8fdb\u5165\u64ad\u653e\u5668\u8bbe\u7f6e",
                "\u6309\u3010\u83dc\u55ae\u9375\u3011\u9032\u5165\u64ad\u653e\u5668\u8a2d\u7f6e",
                "\u30e1\u30cb\u30e5\u30fc\u30dc\u30bf\u30f3\u3092\u62bc\u3057\u3066\u3001\u30d7\u30ec\u30a4\u30e4\u30fc\u8a2d\u5b9a\u30da\u30fc\u30b8\u306b\u79fb\u52d5\u3057\u307e\u3059\u3002");
        addString(PLAYER_LOADING_TIP_CASTING + "", "Casting...", "\u6b63\u5728\u6295\u5c4f\u2026",
                "\u6b63\u5728\u6295\u5c4f\u2026", "\u30ad\u30e3\u30b9\u30c6\u30a3\u30f3\u30b0\u4e2d\u2026");
        addString(PLAYER_LOADING_TIP_LOADING + "", "Loading...", "\u52a0\u8f7d\u4e2d\u2026", "\u52a0\u8f09\u4e2d\u2026",
                "\u30ed\u30fc\u30c7\u30a3\u30f3\u30b0\u4e2d\u2026");
        addString(AUTH_FAILED + "", "Server authentication failed", "\u670d\u52a1\u5668\u8ba4\u8bc1\u5931\u8d25",
                "\u670d\u52d9\u5668\u8a8d\u8b49\u5931\u6557",
                "\u30b5\u30fc\u30d0\u30fc\u8a8d\u8a3c\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002");
        addString(MEDIA_DEFAULT_TITLE + "", "Unknown audio name", "\u672a\u77e5\u97f3\u9891\u540d\u79f0",
                "\u672a\u77e5\u97f3\u983b\u540d\u7a31", "\u4e0d\u660e\u306e\u30aa\u30fc\u30c7\u30a3\u30aa");
        addString(VENDOR_FORBIDDEN_TOAST + "", "Sorry.Your operation is not supported now. Try again later",
                "\u62b1\u6b49\uff0c\u5f53\u524d\u60c5\u5883\u4e0b\u4e0d\u652f\u6301\u60a8\u7684\u64cd\u4f5c\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5",
                "\u62b1\u6b49\uff0c\u7576\u524d\u60c5\u5883\u4e0b\u4e0d\u652f\u6301\u60a8\u7684\u64cd\u4f5c\uff0c\u8acb\u7a0d\u5f8c\u91cd\u8a66",
                "\u64cd\u4f5c\u306f\u30b5\u30dd\u30fc\u30c8\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u3057\u3070\u3089\u304f\u5f85\u3063\u3066\u304b\u3089\u518d\u8a66\u884c\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
        addString(VENDOR_FORBIDDEN_TOAST_2 + "", "Cannot cast during a call",
                "\u901a\u8bdd\u4e2d\uff0c\u65e0\u6cd5\u8fdb\u884c\u6295\u5c4f",
                "\u901a\u8a71\u4e2d\uff0c\u7121\u6cd5\u9032\u884c\u6295\u5c4f",
                "\u901a\u8a71\u4e2d\u306b\u30ad\u30e3\u30b9\u30c6\u30a3\u30f3\u30b0\u3067\u304d\u307e\u305b\u3093\u3002");
        addString(MI_SCREEN_RATE + "", "Aspect ratio", "\u753b\u9762\u6bd4\u4f8b", "\u756b\u9762\u6bd4\u4f8b",
                "\u753b\u9762\u6bd4\u7387");
        addString(MI_AUTO_FIT + "", "Adaptive", "\u81ea\u9002\u5e94", "\u81ea\u9069\u61c9", "\u30a2\u30c0\u30d7\u30c6\u30a3\u30d6");
        addString(MI_FULL_SCREEN + "", "Stretched to full screen", "\u5168\u5c4f\u62c9\u4f38", "\u5168\u5c4f\u62c9\u4f38",
                "\u5168\u5e45\u306b\u5f15\u304d\u5ef6\u3070\u3059");
        addString(MI_PLAYER_SET + "", "Playback settings", "\u64ad\u653e\u8bbe\u7f6e", "\u64ad\u653e\u8a2d\u7f6e",
                "\u518d\u751f\u8a2d\u5b9a");
        addString(MI_SHOW_PROGRESS + "", "Display playback progress", "\u663e\u793a\u64ad\u653e\u8fdb\u5ea6",
                "\u986f\u793a\u64ad\u653e\u9032\u5ea6", "\u518d\u751f\u9032\u884c\u72b6\u6cc1\u3092\u8868\u793a");
        addString(OPEN + "", "On", "\u5f00", "\u958b", "\u30aa\u30f3");
        addString(CLOSE + "", "Off", "\u5173", "\u95dc", "\u30aa\u30d5");
        // Every language wraps __VERSION__ in parentheses, so the caller supplies only the bare
        // version string.
        addString(VERSION + "", "Version(__VERSION__)", "\u7248\u672c(__VERSION__)", "\u7248\u672c(__VERSION__)",
                "\u30d0\u30fc\u30b8\u30e7\u30f3(__VERSION__)");
        // __TS__ leads the text in all four languages, and the English value ends with a space.
        addString(TS + "", "__TS__seconds later ", "__TS__\u79d2\u540e", "__TS__\u79d2\u5f8c", "__TS__\u79d2\u5f8c");
        // __SET_RATE_TIP__ is followed by a literal x in every language.
        addString(SET_RATE_TIP + "", "Play rate: __SET_RATE_TIP__x", "\u64ad\u653e\u901f\u7387\uff1a__SET_RATE_TIP__x",
                "\u64ad\u653e\u901f\u7387\uff1a__SET_RATE_TIP__x", "\u518d\u751f\u901f\u5ea6:__SET_RATE_TIP__x");
        addString(SET_RATE_FAILED + "", "Set play rate failed", "\u64ad\u653e\u901f\u7387\u8bbe\u7f6e\u5931\u8d25",
                "\u64ad\u653e\u901f\u7387\u8a2d\u7f6e\u5931\u6557",
                "\u30d7\u30ec\u30a4\u30ec\u30fc\u30c8\u306e\u8a2d\u5b9a\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002");
        addString(APP_AUTH_FAILED + "", "Application Auth failed", "\u5e94\u7528\u5ba1\u6838\u4e0d\u901a\u8fc7",
                "\u61c9\u7528\u7a3d\u6838\u4e0d\u901a\u904e",
                "\u30a2\u30d7\u30ea\u30b1\u30fc\u30b7\u30e7\u30f3\u306e\u30ec\u30d3\u30e5\u30fc\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
        addString(CONTENT_AUTH_FAILED + "", "Check failed. Please cast the screen and try again",
                "\u64ad\u653e\u5185\u5bb9\u64ad\u63a7\u8ba4\u8bc1\u5931\u8d25\u65e0\u6cd5\u64ad\u653e\uff0c\u8bf7\u6295\u5c4f\u91cd\u8bd5",
                "\u64ad\u653e\u5167\u5bb9\u64ad\u63a7\u8a8d\u8b49\u5931\u6557\u7121\u6cd5\u64ad\u653e\uff0c\u8acb\u6295\u5c4f\u91cd\u8a66",
                "\u518d\u751f\u30b3\u30f3\u30c8\u30ed\u30fc\u30eb\u3067\u518d\u751f\u30b3\u30f3\u30c6\u30f3\u30c4\u3092\u518d\u751f\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f\u3002\u753b\u9762\u3092\u30ad\u30e3\u30b9\u30c8\u3057\u3066\u3001\u3082\u3046\u4e00\u5ea6\u304a\u8a66\u3057\u304f\u3060\u3055\u3044");
        // QUIT_SECRET_VOICE is added again further down with identical values, so the later call
        // changes nothing.
        addString(QUIT_SECRET_VOICE + "", "Secrets has exited", "\u79d8\u542c\u5df2\u9000\u51fa", "\u79d8\u807d\u5df2\u9000\u51fa",
                "\u79d8\u5bc6\u306f\u3059\u3067\u306b\u7d42\u4e86\u3057\u307e\u3057\u305f");
        addString(VIP_SKIP_AD + "", "VIP has skipped ad",
                "\u4f1a\u5458\u5c0a\u4eab\uff0c\u5df2\u4e3a\u60a8\u8df3\u8fc7\u6295\u5c4f\u542f\u52a8\u5e7f\u544a",
                "\u6703\u54e1\u5c0a\u4eab\uff0c\u5df2\u70ba\u60a8\u8df3\u904e\u6295\u5c4f\u555f\u52d5\u5ee3\u544a",
                "\u30e1\u30f3\u30d0\u30fc\u306e\u697d\u3057\u307f\u3001\u3042\u306a\u305f\u306e\u305f\u3081\u306e\u5e83\u544a\u3092\u958b\u59cb\u3059\u308b\u305f\u3081\u306b\u753b\u9762\u3092\u30b9\u30ad\u30c3\u30d7\u3057\u307e\u3057\u305f");
        // These SOURCE_DEVICE_ texts are written for all four languages, with Latin-script product
        // words kept in several Japanese slots.
        addString(SOURCE_DEVICE_ANDROID + "", "android phone", "\u5b89\u5353\u624b\u673a", "\u5b89\u5353\u624b\u6a5f",
                "Android\u643a\u5e2f");
        addString(SOURCE_DEVICE_APPLE + "", "apple device", "\u82f9\u679c\u8bbe\u5907", "\u860b\u679c\u8a2d\u5099",
                "\u30a2\u30c3\u30d7\u30eb\u30fb\u30c7\u30d0\u30a4\u30b9");
        addString(SOURCE_DEVICE_IOS + "", "iphone", "\u82f9\u679c\u624b\u673a", "\u860b\u679c\u624b\u6a5f", "iphone");
        addString(SOURCE_DEVICE_MAC + "", "macbook", "\u82f9\u679c\u7535\u8111", "\u860b\u679c\u96fb\u8166",
                "\u30a2\u30c3\u30d7\u30eb\u30b3\u30f3\u30d4\u30e5\u30fc\u30bf\u30fc");
        addString(SOURCE_DEVICE_WINDOWS + "", "microsoft computer", "\u5fae\u8f6f\u7535\u8111", "\u5fae\u8edf\u96fb\u8166",
                "\u30de\u30a4\u30af\u30ed\u30bd\u30d5\u30c8\u30b3\u30f3\u30d4\u30e5\u30fc\u30bf\u30fc");
        addString(SOURCE_DEVICE_UNKNOWN + "", "unknown device", "\u672a\u77e5\u8bbe\u5907", "\u672a\u77e5\u8a2d\u5099",
                "\u4e0d\u660e\u306a\u30c7\u30d0\u30a4\u30b9");
        addString(SOURCE_DEVICE_IS_MIRRORING + "", "is mirroring", "\u6b63\u5728\u955c\u50cf\u4e2d",
                "\u6b63\u5728\u93e1\u50cf\u4e2d", "\u30df\u30e9\u30fc\u30ea\u30f3\u30b0");
        // Token order differs: English has __MEDIA__ before __NAME__, both Chinese texts have
        // __NAME__ first, and Japanese has __MEDIA__ first.
        addString(SOURCE_DEVICE_IS_PLAYING + "", "Received a cast from __MEDIA__ on __NAME__",
                "\u63a5\u6536\u5230\u6765\u81ea__NAME__\u4e0a__MEDIA__\u7684\u6295\u5c4f\u8bf7\u6c42",
                "\u63a5\u6536\u5230\u4f86\u81ea__NAME__\u4e0a__MEDIA__\u7684\u6295\u5c4f\u8acb\u6c42",
                "__MEDIA__ on __NAME__ \u304b\u3089\u30b9\u30af\u30ea\u30fc\u30f3\u30ea\u30af\u30a8\u30b9\u30c8\u3092\u53d7\u4fe1\u3057\u307e\u3057\u305f");
        // Repeats the earlier QUIT_SECRET_VOICE call with the same four texts.
        addString(QUIT_SECRET_VOICE + "", "Secrets has exited", "\u79d8\u542c\u5df2\u9000\u51fa", "\u79d8\u807d\u5df2\u9000\u51fa",
                "\u79d8\u5bc6\u306f\u3059\u3067\u306b\u7d42\u4e86\u3057\u307e\u3057\u305f");
        addString(REMAIN_EX_TIME + "", "Length of experience remaining", "\u5269\u4f59\u4f53\u9a8c\u65f6\u957f",
                "\u5269\u4f59\u9ad4\u9a57\u6642\u9577", "\u6b8b\u308a\u306e\u4f53\u9a13\u306f\u9577\u3044\u3067\u3059");
        addString(BUY_VIP_BY_OK + "", "Press OK to buy now", "\u6309OK\u952e\u7acb\u5373\u8d2d\u4e70",
                "\u6309OK\u9375\u7acb\u5373\u8cfc\u8cb7",
                "OK\u30dc\u30bf\u30f3\u3092\u62bc\u3057\u3066\u3059\u3050\u8cb7\u3044\u307e\u3059");
        addString(BUY_NOW + "", "Buy now", "\u7acb\u5373\u8d2d\u4e70", "\u7acb\u5373\u8cfc\u8cb7",
                "\u5373\u5ea7\u306b\u8cb7\u3046");
        addString(DO_NOT_CONSIDER + "", "Don't consider", "\u6682\u4e0d\u8003\u8651", "\u66ab\u4e0d\u8003\u616e",
                "\u3057\u3070\u3089\u304f\u898b\u5408\u308f\u305b\u308b");
        addString(HAVE_A_TASTE + "", "Have a taste", "\u4f53\u9a8c\u4e00\u4e0b", "\u9ad4\u9a57\u58f9\u4e0b",
                "\u4f53\u9a13\u3057\u3066\u307f\u307e\u3059");
        addString(EXISTING_ACCOUNTS + "", "Existing accounts", "\u5df2\u6709\u8d26\u6237", "\u5df2\u6709\u8cec\u6236",
                "\u65e2\u5b58\u306e\u30a2\u30ab\u30a6\u30f3\u30c8");
        addString(SIGN_IN_NOW + "", "Sign in now", "\u7acb\u5373\u767b\u5f55", "\u7acb\u5373\u767b\u9304",
                "\u3059\u3050\u306b\u767b\u9332\u3057\u307e\u3059");
        addString(USB_MIRROR_DEFAULT_CONTENT + "", "Buy members and enjoy ultra-low latency usb limited cast screens",
                "\u8d2d\u4e70\u4f1a\u5458\uff0c\u7545\u4eab\u8d85\u4f4e\u5ef6\u65f6USB\u6709\u7ebf\u6295\u5c4f",
                "\u8cfc\u8cb7\u6703\u54e1\uff0c\u66a2\u4eab\u8d85\u4f4e\u5ef6\u6642USB\u6709\u7dda\u6295\u5c4f",
                "\u4f1a\u54e1\u3092\u8cfc\u5165\u3057\u3066\u3001\u8d85\u4f4e\u5ef6\u9577USB\u30b1\u30fc\u30d6\u30eb\u306e\u30b9\u30af\u30ea\u30fc\u30f3\u30b7\u30e7\u30c3\u30c8\u3092\u304a\u697d\u3057\u307f\u304f\u3060\u3055\u3044");
        addString(USB_MIRROR_REQUEST_ERROR + "", "Service is abnormal,please try again later",
                "\u670d\u52a1\u5f02\u5e38,\u8bf7\u7a0d\u540e\u91cd\u8bd5",
                "\u670d\u52d9\u7570\u5e38,\u8acb\u7a0d\u5f8c\u91cd\u8a66",
                "\u30b5\u30fc\u30d3\u30b9\u304c\u7570\u5e38\u3067\u3059\u3002\u5f8c\u3067\u3084\u308a\u76f4\u3057\u3066\u304f\u3060\u3055\u3044");
        // The English and Chinese texts of both speed-change entries contain %s, so their
        // getString result is a format pattern rather than finished text.
        addString(PLAY_SPEED_CHANGE_SUCCEEDED + "", "the video has been switched to %s speed ",
                "\u5f53\u524d\u89c6\u9891\u5df2\u5207\u6362\u81f3%s\u500d\u901f\u64ad\u653e",
                "\u7576\u524d\u8996\u983b\u5df2\u5207\u63db\u81f3%s\u500d\u901f\u64ad\u653e",
                "\u73fe\u5728\u306e\u52d5\u753b\u306f\uff05s\u306e\u901f\u5ea6\u306e\u518d\u751f\u306b\u5207\u308a\u66ff\u3048\u3089\u308c\u307e\u3057\u305f");
        addString(PLAY_SPEED_CHANGE_FAILED + "", "%s speed switching failed, please try again",
                "%s\u500d\u901f\u64ad\u653e\u5207\u6362\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u5c1d\u8bd5",
                "%s\u500d\u901f\u64ad\u653e\u5207\u63db\u5931\u6557\uff0c\u8acb\u91cd\u65b0\u5617\u8a66",
                "\uff05s\u500d\u901f\u518d\u751f\u306e\u5207\u308a\u66ff\u3048\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\u3082\u3046\u4e00\u5ea6\u304a\u8a66\u3057\u304f\u3060\u3055\u3044\u305f");
        addString(ANDROID_PHONE + "", "Android Phone", "\u5b89\u5353\u624b\u673a", "\u5b89\u5353\u624b\u6a5f",
                "\u30a2\u30f3\u30c9\u30ed\u30a4\u30c9");
        addString(IOS_PHONE + "", "iPhone", "\u82f9\u679c\u624b\u673a", "\u860b\u679c\u624b\u6a5f", "iPhone");
        addString(PC_CP + "", "PC", "\u5fae\u8f6f\u7535\u8111", "\u5fae\u8edf\u96fb\u8166",
                "\u30de\u30a4\u30af\u30ed\u30bd\u30d5\u30c8\u30b3\u30f3\u30d4\u30e5\u30fc\u30bf");
        addString(MAC_CP + "", "Mac", "\u82f9\u679c\u7535\u8111", "\u860b\u679c\u96fb\u8166",
                "\u30a2\u30c3\u30d7\u30eb\u30b3\u30f3\u30d4\u30e5\u30fc\u30bf");
        // The Japanese slot repeats the English sentence for both DE_WEAK entries.
        addString(DE_WEAK_60 + "", "mirror bad,use 30fps and clear system memory",
                "\u68c0\u6d4b\u5230\u5f53\u524d\u955c\u50cf\u6548\u679c\u4e0d\u4f73\uff0c\u8bf7\u5c1d\u8bd5\u964d\u4f4e\u5e27\u7387\u6216\u6e05\u7406\u7cfb\u7edf\u5185\u5b58",
                "\u6aa2\u6e2c\u5230\u7576\u524d\u93e1\u50cf\u6548\u679c\u4e0d\u4f73\uff0c\u8acb\u5617\u8a66\u964d\u4f4e\u5e40\u7387\u6216\u6e05\u7406\u7cfb\u7d71\u5167\u5b58",
                "mirror bad,use 30fps and clear system memory");
        addString(DE_WEAK_30 + "", "mirror bad,clear system memory",
                "\u68c0\u6d4b\u5230\u5f53\u524d\u955c\u50cf\u6548\u679c\u4e0d\u4f73\uff0c\u8bf7\u5c1d\u8bd5\u6e05\u7406\u7cfb\u7edf\u5185\u5b58",
                "\u6aa2\u6e2c\u5230\u7576\u524d\u93e1\u50cf\u6548\u679c\u4e0d\u4f73\uff0c\u8acb\u5617\u8a66\u6e05\u7406\u7cfb\u7d71\u5167\u5b58",
                "mirror bad,clear system memory");
        addString(TIMEOUT_LOADING_STEP_1 + "", "Is working to load,please wait",
                "\u6b63\u5728\u52aa\u529b\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u5019",
                "\u6b63\u5728\u52aa\u529b\u52a0\u8f09\u4e2d\uff0c\u8acb\u7a0d\u5019",
                "\u9811\u5f35\u3063\u3066\u30ed\u30fc\u30c9\u3057\u307e\u3059\u306e\u3067\u3001\u5c11\u3005\u304a\u5f85\u3061\u304f\u3060\u3055\u3044");
        addString(TIMEOUT_LOADING_STEP_2 + "", "Loading,check if the net work is working or re-casting",
                "\u6b63\u5728\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u6b63\u5e38\u6216\u91cd\u65b0\u6295\u5c4f",
                "\u6b63\u5728\u52a0\u8f09\u4e2d\uff0c\u8acb\u6aa2\u67e5\u7db2\u7d61\u662f\u5426\u6b63\u5e38\u6216\u91cd\u65b0\u6295\u5c4f",
                "\u30ed\u30fc\u30c9\u4e2d\u3067\u3059\u3002\u30cd\u30c3\u30c8\u30ef\u30fc\u30af\u304c\u6b63\u5e38\u304b\u3069\u3046\u304b\u78ba\u8a8d\u3057\u3066\u304f\u3060\u3055\u3044");
        addString(UNSUPPORTED_RESOLUTION + "", "Device does not support,please reduce the video resolution",
                "\u8bbe\u5907\u4e0d\u652f\u6301\uff0c\u8bf7\u964d\u4f4e\u89c6\u9891\u5206\u8fa8\u7387",
                "\u8a2d\u5099\u4e0d\u652f\u6301\uff0c\u8acb\u964d\u4f4e\u8996\u983b\u5206\u8faf\u7387",
                "\u30c7\u30d0\u30a4\u30b9\u304c\u30b5\u30dd\u30fc\u30c8\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u30d3\u30c7\u30aa\u306e\u89e3\u50cf\u5ea6\u3092\u4e0b\u3052\u3066\u304f\u3060\u3055\u3044");
        // English and Japanese texts match UNSUPPORTED_RESOLUTION exactly; only the Chinese texts
        // differ between the two keys.
        addString(UNSUPPORTED_RESOLUTION_2 + "", "Device does not support,please reduce the video resolution",
                "\u8bbe\u5907\u4e0d\u652f\u6301\uff0c\u8bf7\u964d\u4f4e\u89c6\u9891\u5206\u8fa8\u7387\u6216\u5c1d\u8bd5\u8f6f\u89e3",
                "\u8a2d\u5099\u4e0d\u652f\u6301\uff0c\u8acb\u964d\u4f4e\u8996\u983b\u5206\u8faf\u7387\u6216\u5617\u8a66\u8edf\u89e3",
                "\u30c7\u30d0\u30a4\u30b9\u304c\u30b5\u30dd\u30fc\u30c8\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u30d3\u30c7\u30aa\u306e\u89e3\u50cf\u5ea6\u3092\u4e0b\u3052\u3066\u304f\u3060\u3055\u3044");
        addString(UNSUPPORTED_DECODE + "", "Device does not support,please switch video source",
                "\u8bbe\u5907\u4e0d\u652f\u6301\uff0c\u8bf7\u5207\u6362\u89c6\u9891\u6e90",
                "\u8a2d\u5099\u4e0d\u652f\u6301\uff0c\u8acb\u5207\u63db\u8996\u983b\u6e90",
                "\u30c7\u30d0\u30a4\u30b9\u304c\u30b5\u30dd\u30fc\u30c8\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u30d3\u30c7\u30aa\u30bd\u30fc\u30b9\u3092\u5207\u308a\u66ff\u3048\u3066\u304f\u3060\u3055\u3044");
        addString(IJK_DECODE_FAILED + "",
                "Failed to play,press the menu key or the down key to enter the setting,and try to switch the player manually",
                "\u64ad\u653e\u5931\u8d25\uff0c\u6309\u83dc\u5355\u952e\u6216\u4e0b\u952e\u8fdb\u5165\u8bbe\u7f6e\uff0c\u5c1d\u8bd5\u624b\u52a8\u5207\u6362\u64ad\u653e\u5668",
                "\u64ad\u653e\u5931\u6557\uff0c\u6309\u9078\u55ae\u9375\u6216\u4e0b\u9375\u9032\u5165\u8a2d\u5b9a\uff0c\u5617\u8a66\u624b\u52d5\u5207\u63db\u64ad\u653e\u6a5f",
                "\u518d\u751f\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\u30e1\u30cb\u30e5\u30fc\u30ad\u30fc\u307e\u305f\u306f\u4e0b\u30ad\u30fc\u3092\u62bc\u3057\u3066\u8a2d\u5b9a\u306b\u5165\u308a\u3001\u30d7\u30ec\u30fc\u30e4\u30fc\u3092\u624b\u52d5\u3067\u5207\u308a\u66ff\u3048\u3066\u307f\u307e\u3059");
        addString(CAST_FP_ASSISTANT + "", "Screen casting assistant on",
                "\u5df2\u5f00\u542f\u82f9\u679c\u6295\u5c4f\u52a9\u624b\uff0c\u6309\u9065\u63a7\u5668\u8fd4\u56de\u952e\u65ad\u5f00\u6216\u8005\u5728\u8bbe\u7f6e\u4e2d\u5173\u95ed\u8be5\u6a21\u5f0f",
                "\u5df2\u958b\u555f\u860b\u679c\u6295\u5c4f\u52a9\u624b\uff0c\u6309\u9059\u63a7\u5668\u8fd4\u56de\u9375\u65b7\u958b\u6216\u8005\u5728\u8a2d\u7f6e\u4e2d\u95dc\u9589\u8a72\u6a21\u5f0f",
                "\u30b9\u30af\u30ea\u30fc\u30f3\u30ad\u30e3\u30b9\u30c6\u30a3\u30f3\u30b0\u30a2\u30b7\u30b9\u30bf\u30f3\u30c8");
        addString(PLAY_DECODE_HARD + "", "Hard player", "\u786c\u89e3\u64ad\u653e\u5668", "\u786c\u89e3\u64ad\u653e\u5668",
                "\u30cf\u30fc\u30c9\u30bd\u30ea\u30e5\u30fc\u30b7\u30e7\u30f3\u30d7\u30ec\u30fc\u30e4\u30fc");
        addString(PLAY_DECODE_SOFT + "", "Soft player", "\u8f6f\u89e3\u64ad\u653e\u5668", "\u8edf\u89e3\u64ad\u653e\u5668",
                "\u30bd\u30d5\u30c8\u30d7\u30ec\u30fc\u30e4\u30fc");
        addString(PLAY_PLAYER_DECODE + "", "Decode player", "\u89e3\u7801\u64ad\u653e\u5668", "\u89e3\u78bc\u64ad\u653e\u5668",
                "\u30c7\u30b3\u30fc\u30c9\u30d7\u30ec\u30fc\u30e4\u30fc");
        addString(PLAY_PLAYER_MODE + "", "Video play mode", "\u89c6\u9891\u64ad\u653e\u6a21\u5f0f",
                "\u8996\u983b\u64ad\u653e\u6a21\u5f0f", "\u30d3\u30c7\u30aa\u518d\u751f\u30e2\u30fc\u30c9");
        addString(PLAYER_VIDEO_LIST + "", "Play list", "\u64ad\u653e\u5217\u8868", "\u64ad\u653e\u5217\u8868",
                "\u518d\u751f\u30ea\u30b9\u30c8");
        // English and Japanese share one value and both Chinese slots share another, the same
        // layout as PRODUCT_NAME.
        addString(PARTNER_PRODUCT_NAME + "", "PartnerExemplar", "Partner\u793a\u4f8b", "Partner\u793a\u4f8b",
                "PartnerExemplar");
        addString(KEY_TIP_PHOTO_SAVE + "", "Long press\u3010OK\u3011to save the photo",
                "\u957f\u6309\u3010\u786e\u5b9a\u952e\u3011\u4fdd\u5b58\u7167\u7247",
                "\u9577\u6309\u3010\u78ba\u5b9a\u9375\u3011\u4fdd\u5b58\u7167\u7247",
                "\u5199\u771f\u3092\u4fdd\u5b58\u3059\u308b\u306b\u306f\u3001[OK]\u3092\u9577\u62bc\u3057\u3057\u307e\u3059");
        addString(KEY_TIP_PHOTO_SAVE_OK + "", "Successfully saved to album", "\u5df2\u4fdd\u5b58\u5230\u76f8\u518c",
                "\u5df2\u4fdd\u5b58\u5230\u76f8\u518a",
                "\u30a2\u30eb\u30cf\u3099\u30e0\u306b\u4fdd\u5b58\u3057\u307e\u3057\u305f");
        addString(KEY_TIP_PHOTO_SAVE_FAIL + "", "Failed to save photo, please try again",
                "\u7167\u7247\u4fdd\u5b58\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5",
                "\u7167\u7247\u4fdd\u5b58\u5931\u6557\uff0c\u8acb\u91cd\u8a66",
                "\u5199\u771f\u3092\u4fdd\u5b58\u3066\u3099\u304d\u307e\u305b\u3093\u3066\u3099\u3057\u305f\uff0c\u3082\u3046\u4e00\u5ea6\u304a\u8a66\u3057\u304f\u305f\u3099\u3055\u3044");
        addString(KEY_TIP_PHOTO_SAVE_SHORT + "", "Lack of memory, please try again after cleaning the folder",
                "\u5185\u5b58\u4e0d\u8db3\uff0c\u5efa\u8bae\u6e05\u7406\u6587\u4ef6\u5939\u540e\u91cd\u8bd5",
                "\u5167\u5b58\u4e0d\u8db3\uff0c\u5efa\u8b70\u6e05\u7406\u6587\u4ef6\u593e\u5f8c\u91cd\u8a66",
                "\u30e1\u30e2\u30ea\u304b\u3099\u4e0d\u8db3\u3057\u3066\u3044\u307e\u3059\u3002\u30d5\u30a9\u30eb\u30bf\u3099 \u3092\u30af\u30ea\u30fc\u30f3\u30a2\u30c3\u30d5\u309a\u3057\u3066\u518d\u8a66\u884c\u3059\u308b\u3053\u3068\u3092");
        addString(KEY_TIP_PHOTO_SAVE_SAVING + "", "saving...", "\u6b63\u5728\u4fdd\u5b58\u5230\u76f8\u518c",
                "\u6b63\u5728\u4fdd\u5b58\u5230\u76f8\u518a", "\u7bc0\u7d04");
        // Every language splits the message with a newline.
        addString(KEY_EHID_ENCRYPT_FAIL_TIP + "",
                "This TV authorization file has expired,\n please unbind it on the Exemplar mobile APP, and then re-bind",
                "\u672c\u7535\u89c6\u6388\u6743\u6587\u4ef6\u5df2\u5931\u6548,\n\u8bf7\u5728\u793a\u4f8b\u624b\u673aAPP\u4e0a\u89e3\u7ed1\u540e,\u91cd\u65b0\u8fdb\u884c\u7ed1\u5b9a",
                "\u672c\u96fb\u8996\u6388\u6b0a\u6587\u4ef6\u5df2\u5931\u6548,\n\u8acb\u5728\u793a\u4f8b\u624b\u6a5fAPP\u4e0a\u89e3\u7d81\u5f8c,\u91cd\u65b0\u9032\u884c\u7d81\u5b9a",
                "\u3053\u306eTV\u8a8d\u8a3c\u30d5\u30a1\u30a4\u30eb\u306e\u6709\u52b9\u671f\u9650\u304c\u5207\u308c\u3066\u3044\u307e\u3059\u3002\nExemplar\u30e2\u30d0\u30a4\u30eb\u30a2\u30d7\u30ea\u3067\u30d0\u30a4\u30f3\u30c9\u3092\u89e3\u9664\u3057\u3066\u304b\u3089\u3001\u518d\u5ea6\u30d0\u30a4\u30f3\u30c9\u3057\u3066\u304f\u3060\u3055\u3044");
        addString(KEY_EHID_ENCRYPT_FAIL_BUTTON + "", "I know", "\u6211\u77e5\u9053\u4e86", "\u6211\u77e5\u9053\u4e86",
                "\u77e5\u3063\u3066\u3044\u308b");
        // Each slot holds several paragraphs separated by blank lines, written as \n\n inside the
        // literals.
        addString(KEY_AGREEMENT + "",
                "Please note that the screen projection technology is provided by Example Corp. (hereinafter referred to as 'Example Corp'). In order to realize the screen projection function, you understand and agree that Example Corp has access to relevant information and permissions: \n\n1. Device-related information (such as IMEI, MAC, Serial, device model, operating system and version, client version, device resolution, package name, device setting, unique device identifier, software and hardware feature information), and device location information (such as IP address, Bluetooth information). \n\n2. Log information: When you use the screen projection service provided by Example Corp, Example Corp will automatically collect your detailed use of the screen projection service, save it as a relevant weblog and use it for fault analysis. The collected log information includes screen projection service usage information (such as version number of the software, overall operation of the software, usage and frequency, etc.) and log information related to network security events (such as network crashes, system activity, etc.). \n\nPlease note that individual device information, log information, etc., is information that does not identify a particular natural person. If Example Corp combines such personal information and other information used to identify specific natural person identity, or combined with the personal information, then during the period of using, such as the personal information will be treated as personal information, in addition to obtain your authorization or otherwise prescribed by laws and regulations, Example Corp will be anonymous, to identify the personal information processing. In addition, Example Corp may share your information with partners and other third parties in order to realize the core functions you need or provide the services you need, such as the function of cross-network projection.",
                "\u8bf7\u60a8\u77e5\u6089\uff0c\u6295\u5c4f\u6280\u672f\u7531\u793a\u4f8b\u4f01\u4e1a\uff08\u4ee5\u4e0b\u7b80\u79f0\u201c\u793a\u4f8b\u4f01\u4e1a\u201d\uff09\u63d0\u4f9b\uff0c\u4e3a\u5b9e\u73b0\u6295\u5c4f\u529f\u80fd\uff0c\u60a8\u7406\u89e3\u5e76\u540c\u610f\u793a\u4f8b\u4f01\u4e1a\u83b7\u53d6\u76f8\u5173\u4fe1\u606f\u548c\u6743\u9650\uff1a\n\n1.\u8bbe\u5907\u76f8\u5173\u4fe1\u606f\uff08\u4f8b\u5982 IMEI\u3001MAC\u3001Serial\u3001\u8bbe\u5907\u673a\u578b\u3001\u64cd\u4f5c\u7cfb\u7edf\u53ca\u7248\u672c\u3001\u5ba2\u6237\u7aef\u7248\u672c\u3001\u8bbe\u5907\u5206\u8fa8\u7387\u3001\u5305\u540d\u3001\u8bbe\u5907\u8bbe\u7f6e\u3001\u552f\u4e00\u8bbe\u5907\u6807\u8bc6\u7b26\u3001\u8f6f\u786c\u4ef6\u7279\u5f81\u4fe1\u606f\uff09\u3001\u8bbe\u5907\u6240\u5728\u4f4d\u7f6e\u76f8\u5173\u4fe1\u606f\uff08\u4f8b\u5982 IP \u5730\u5740\u3001\u84dd\u7259\u4fe1\u606f\uff09\u3002\n\n2.\u65e5\u5fd7\u4fe1\u606f\uff1a\u5f53\u60a8\u4f7f\u7528\u793a\u4f8b\u4f01\u4e1a\u63d0\u4f9b\u7684\u6295\u5c4f\u670d\u52a1\u65f6\uff0c\u793a\u4f8b\u4f01\u4e1a\u4f1a\u81ea\u52a8\u6536\u96c6\u60a8\u5bf9\u6295\u5c4f\u670d\u52a1\u7684\u8be6\u7ec6\u4f7f\u7528\u60c5\u51b5\uff0c\u4f5c\u4e3a\u6709\u5173\u7f51\u7edc\u65e5\u5fd7\u4fdd\u5b58\u5e76\u7528\u4e8e\u6545\u969c\u5206\u6790\u3002\u6536\u96c6\u7684\u65e5\u5fd7\u4fe1\u606f\u5305\u62ec\u6295\u5c4f\u670d\u52a1\u4f7f\u7528\u4fe1\u606f\uff08\u4f8b\u5982\u672c\u8f6f\u4ef6\u7684\u7248\u672c\u53f7\u3001\u8f6f\u4ef6\u7684\u603b\u4f53\u8fd0\u884c\u60c5\u51b5\u3001\u4f7f\u7528\u60c5\u51b5\u53ca\u9891\u7387\u7b49\uff09\u548c\u7f51\u7edc\u5b89\u5168\u4e8b\u4ef6\u76f8\u5173\u65e5\u5fd7\u4fe1\u606f\uff08\u4f8b\u5982\u7f51\u7edc\u5d29\u6e83\u3001\u7cfb\u7edf\u6d3b\u52a8\u7b49\uff09\u3002\n\n\u8bf7\u6ce8\u610f\uff0c\u5355\u72ec\u7684\u8bbe\u5907\u4fe1\u606f\u3001\u65e5\u5fd7\u4fe1\u606f\u7b49\u662f\u65e0\u6cd5\u8bc6\u522b\u7279\u5b9a\u81ea\u7136\u4eba\u8eab\u4efd\u7684\u4fe1\u606f\u3002\u5982\u679c\u793a\u4f8b\u4f01\u4e1a\u5c06\u8fd9\u7c7b\u975e\u4e2a\u4eba\u4fe1\u606f\u4e0e\u5176\u4ed6\u4fe1\u606f\u7ed3\u5408\u7528\u4e8e\u8bc6\u522b\u7279\u5b9a\u81ea\u7136\u4eba\u8eab\u4efd\uff0c\u6216\u8005\u5c06\u5176\u4e0e\u4e2a\u4eba\u4fe1\u606f\u7ed3\u5408\u4f7f\u7528\uff0c\u5219\u5728\u7ed3\u5408\u4f7f\u7528\u671f\u95f4\uff0c\u8fd9\u7c7b\u975e\u4e2a\u4eba\u4fe1\u606f\u5c06\u88ab\u89c6\u4e3a\u4e2a\u4eba\u4fe1\u606f\uff0c\u9664\u53d6\u5f97\u60a8\u6388\u6743\u6216\u6cd5\u5f8b\u6cd5\u89c4\u53e6\u6709\u89c4\u5b9a\u5916\uff0c\u793a\u4f8b\u4f01\u4e1a\u4f1a\u5c06\u8be5\u7c7b\u4e2a\u4eba\u4fe1\u606f\u505a\u533f\u540d\u5316\u3001\u53bb\u6807\u8bc6\u5316\u5904\u7406\u3002\u6b64\u5916\uff0c\u793a\u4f8b\u4f01\u4e1a\u53ef\u80fd\u5411\u5408\u4f5c\u4f19\u4f34\u53ca\u5176\u4ed6\u7b2c\u4e09\u65b9\u5206\u4eab\u60a8\u7684\u4fe1\u606f\uff0c\u4ee5\u5b9e\u73b0\u60a8\u9700\u8981\u7684\u6838\u5fc3\u529f\u80fd\u6216\u63d0\u4f9b\u60a8\u9700\u8981\u7684\u670d\u52a1\uff0c\u4f8b\u5982\uff1a\u8de8\u7f51\u6295\u5c4f\u529f\u80fd\u3002",
                "\u8acb\u60a8\u77e5\u6089\uff0c\u6295\u5c4f\u6280\u8853\u7531\u793a\u4f8b\u4f01\u696d\uff08\u4ee5\u4e0b\u7c21\u7a31\u201c\u793a\u4f8b\u4f01\u696d\u201d\uff09\u63d0\u4f9b\uff0c\u70ba\u5be6\u73fe\u6295\u5c4f\u529f\u80fd\uff0c\u60a8\u7406\u89e3\u4e26\u540c\u610f\u793a\u4f8b\u4f01\u696d\u7372\u53d6\u76f8\u95dc\u4fe1\u606f\u548c\u6b0a\u9650\uff1a\n\n1.\u8a2d\u5099\u76f8\u95dc\u4fe1\u606f\uff08\u4f8b\u5982 IMEI\u3001MAC\u3001Serial\u3001\u8a2d\u5099\u6a5f\u578b\u3001\u64cd\u4f5c\u7cfb\u7d71\u53ca\u7248\u672c\u3001\u5ba2\u6236\u7aef\u7248\u672c\u3001\u8a2d\u5099\u5206\u8fa8\u7387\u3001\u5305\u540d\u3001\u8a2d\u5099\u8a2d\u7f6e\u3001\u552f\u58f9\u8a2d\u5099\u6a19\u8b58\u7b26\u3001\u8edf\u786c\u4ef6\u7279\u5f81\u4fe1\u606f\uff09\u3001\u8a2d\u5099\u6240\u5728\u4f4d\u7f6e\u76f8\u95dc\u4fe1\u606f\uff08\u4f8b\u5982 IP \u5730\u5740\u3001\u85cd\u7259\u4fe1\u606f\uff09\u3002\n\n2.\u65e5\u8a8c\u4fe1\u606f\uff1a\u7576\u60a8\u4f7f\u7528\u793a\u4f8b\u4f01\u696d\u63d0\u4f9b\u7684\u6295\u5c4f\u670d\u52d9\u6642\uff0c\u793a\u4f8b\u4f01\u696d\u6703\u81ea\u52d5\u6536\u96c6\u60a8\u5c0d\u6295\u5c4f\u670d\u52d9\u7684\u8a73\u7d30\u4f7f\u7528\u60c5\u6cc1\uff0c\u4f5c\u70ba\u6709\u95dc\u7db2\u7d61\u65e5\u8a8c\u4fdd\u5b58\u4e26\u7528\u65bc\u6545\u969c\u5206\u6790\u3002\u6536\u96c6\u7684\u65e5\u8a8c\u4fe1\u606f\u5305\u62ec\u6295\u5c4f\u670d\u52d9\u4f7f\u7528\u4fe1\u606f\uff08\u4f8b\u5982\u672c\u8edf\u4ef6\u7684\u7248\u672c\u865f\u3001\u8edf\u4ef6\u7684\u7e3d\u9ad4\u904b\u884c\u60c5\u6cc1\u3001\u4f7f\u7528\u60c5\u6cc1\u53ca\u983b\u7387\u7b49\uff09\u548c\u7db2\u7d61\u5b89\u5168\u4e8b\u4ef6\u76f8\u95dc\u65e5\u8a8c\u4fe1\u606f\uff08\u4f8b\u5982\u7db2\u7d61\u5d29\u6f70\u3001\u7cfb\u7d71\u6d3b\u52d5\u7b49\uff09\u3002\n\n\u8acb\u8a3b\u610f\uff0c\u55ae\u7368\u7684\u8a2d\u5099\u4fe1\u606f\u3001\u65e5\u8a8c\u4fe1\u606f\u7b49\u662f\u7121\u6cd5\u8b58\u5225\u7279\u5b9a\u81ea\u7136\u4eba\u8eab\u4efd\u7684\u4fe1\u606f\u3002\u5982\u679c\u793a\u4f8b\u4f01\u696d\u5c07\u9019\u985e\u975e\u500b\u4eba\u4fe1\u606f\u8207\u5176\u4ed6\u4fe1\u606f\u7d50\u5408\u7528\u65bc\u8b58\u5225\u7279\u5b9a\u81ea\u7136\u4eba\u8eab\u4efd\uff0c\u6216\u8005\u5c07\u5176\u8207\u500b\u4eba\u4fe1\u606f\u7d50\u5408\u4f7f\u7528\uff0c\u5247\u5728\u7d50\u5408\u4f7f\u7528\u671f\u9593\uff0c\u9019\u985e\u975e\u500b\u4eba\u4fe1\u606f\u5c07\u88ab\u8996\u70ba\u500b\u4eba\u4fe1\u606f\uff0c\u9664\u53d6\u5f97\u60a8\u6388\u6b0a\u6216\u6cd5\u5f8b\u6cd5\u898f\u53e6\u6709\u898f\u5b9a\u5916\uff0c\u793a\u4f8b\u4f01\u696d\u6703\u5c07\u8a72\u985e\u500b\u4eba\u4fe1\u606f\u505a\u533f\u540d\u5316\u3001\u53bb\u6a19\u8b58\u5316\u8655\u7406\u3002\u6b64\u5916\uff0c\u793a\u4f8b\u4f01\u696d\u53ef\u80fd\u5411\u5408\u4f5c\u5925\u4f34\u53ca\u5176\u4ed6\u7b2c\u4e09\u65b9\u5206\u4eab\u60a8\u7684\u4fe1\u606f\uff0c\u4ee5\u5be6\u73fe\u60a8\u9700\u8981\u7684\u6838\u5fc3\u529f\u80fd\u6216\u63d0\u4f9b\u60a8\u9700\u8981\u7684\u670d\u52d9\uff0c\u4f8b\u5982\uff1a\u8de8\u7db2\u6295\u5c4f\u529f\u80fd\u3002",
                "\u6295\u5c4f\u6280\u8853\u306f\u793a\u4f8b\u4f01\u696d(\u4ee5\u4e0b\u300c\u793a\u4f8b\u4f01\u696d\u300d\u3068\u7565\u79f0\u3059\u308b)\u304c\u63d0\u4f9b\u3057\u3066\u304a\u308a\u3001\u6295\u5c4f\u6a5f\u80fd\u3092\u5b9f\u73fe\u3059\u308b\u305f\u3081\u306b\u3001\u793a\u4f8b\u4f01\u696d\u304c\u95a2\u9023\u60c5\u5831\u3068\u6a29\u9650\u3092\u53d6\u5f97\u3059\u308b\u3053\u3068\u3092\u7406\u89e3\u3057\u3001\u540c\u610f\u3057\u3066\u3044\u308b\n\n1.\u30c7\u30d0\u30a4\u30b9\u95a2\u9023\u60c5\u5831(\u4f8b\u3048\u3070\u3001IMEI\u3001MAC\u3001Serial\u3001\u30c7\u30d0\u30a4\u30b9\u6a5f\u7a2e\u3001\u30aa\u30da\u30ec\u30fc\u30c6\u30a3\u30f3\u30b0\u30b7\u30b9\u30c6\u30e0\u53ca\u3073\u30d0\u30fc\u30b8\u30e7\u30f3\u3001\u30af\u30e9\u30a4\u30a2\u30f3\u30c8\u30d0\u30fc\u30b8\u30e7\u30f3\u3001\u30c7\u30d0\u30a4\u30b9\u89e3\u50cf\u5ea6\u3001\u30d1\u30b1\u30c3\u30c8\u540d\u3001\u30c7\u30d0\u30a4\u30b9\u8a2d\u5b9a\u3001\u4e00\u610f\u30c7\u30d0\u30a4\u30b9\u8b58\u5225\u5b50\u3001\u30cf\u30fc\u30c9\u30a6\u30a7\u30a2/\u30bd\u30d5\u30c8\u30a6\u30a7\u30a2\u7279\u5fb4\u60c5\u5831)\u3001\u30c7\u30d0\u30a4\u30b9\u306e\u4f4d\u7f6e\u95a2\u9023\u60c5\u5831(\u4f8b\u3048\u3070\u3001IP\u30a2\u30c9\u30ec\u30b9\u3001bluetooth\u60c5\u5831)\u3002\n\n2.\u30ed\u30b0\u60c5\u5831:\u793a\u4f8b\u4f01\u696d\u304c\u63d0\u4f9b\u3059\u308b\u30b9\u30af\u30ea\u30fc\u30f3\u30b5\u30fc\u30d3\u30b9\u3092\u3054\u5229\u7528\u306e\u5834\u5408\u3001\u793a\u4f8b\u4f01\u696d\u306f\u81ea\u52d5\u7684\u306b\u30b9\u30af\u30ea\u30fc\u30f3\u30b5\u30fc\u30d3\u30b9\u306e\u8a73\u7d30\u306a\u5229\u7528\u72b6\u6cc1\u3092\u53ce\u96c6\u3057\u3001\u30cd\u30c3\u30c8\u30ef\u30fc\u30af\u30ed\u30b0\u3068\u3057\u3066\u4fdd\u5b58\u3057\u3001\u6545\u969c\u5206\u6790\u306b\u5229\u7528\u3059\u308b\u3002\u53ce\u96c6\u3055\u308c\u305f\u30ed\u30b0\u60c5\u5831\u306f\u3001\u30b9\u30af\u30ea\u30fc\u30f3\u30b5\u30fc\u30d3\u30b9\u306e\u4f7f\u7528\u60c5\u5831(\u4f8b\u3048\u3070\u3001\u672c\u30bd\u30d5\u30c8\u30a6\u30a7\u30a2\u306e\u30d0\u30fc\u30b8\u30e7\u30f3\u756a\u53f7\u3001\u30bd\u30d5\u30c8\u30a6\u30a7\u30a2\u306e\u5168\u4f53\u7684\u306a\u52d5\u4f5c\u72b6\u6cc1\u3001\u4f7f\u7528\u72b6\u6cc1\u53ca\u3073\u5468\u6ce2\u6570\u306a\u3069)\u3068\u3001\u30cd\u30c3\u30c8\u30ef\u30fc\u30af\u30bb\u30ad\u30e5\u30ea\u30c6\u30a3\u30a4\u30d9\u30f3\u30c8\u306b\u95a2\u3059\u308b\u30ed\u30b0\u60c5\u5831(\u4f8b\u3048\u3070\u3001\u30cd\u30c3\u30c8\u30ef\u30fc\u30af\u30af\u30e9\u30c3\u30b7\u30e5\u3001\u30b7\u30b9\u30c6\u30e0\u6d3b\u52d5\u306a\u3069)\u3068\u3092\u542b\u3080\u3002\n\n\u300c\u5358\u72ec\u306e\u6a5f\u5668\u60c5\u5831\u3001\u30ed\u30b0\u60c5\u5831\u306a\u3069\u306f\u3001\u7279\u5b9a\u306e\u81ea\u7136\u4eba\u306e\u8eab\u5206\u3092\u8b58\u5225\u3059\u308b\u3053\u3068\u304c\u3067\u304d\u306a\u3044\u60c5\u5831\u3067\u3042\u308b\u3053\u3068\u306b\u6ce8\u610f\u3055\u308c\u305f\u3044\u3002\u793a\u4f8b\u4f01\u696d\u3059\u308c\u3070\u3053\u308c\u3089\u306e\u975e\u500b\u4eba\u60c5\u5831\u3092\u4ed6\u306e\u7d50\u5408\u306b\u8b58\u5225\u7279\u5b9a\u81ea\u7136\u4eba\u3068\u3057\u3066\u3001\u4f7f\u7528\u3084\u500b\u4eba\u60c5\u5831\u3068\u7d50\u5408\u3055\u305b\u3001\u306f\u7ed3\u5408\u4f7f\u7528\u671f\u9593\u306b\u3001\u3053\u3046\u3057\u305f\u975e\u3055\u308c\u308b\u500b\u4eba\u60c5\u5831\u3092\u500b\u4eba\u60c5\u5831\u3068\u898b\u306a\u3057\u3001\u304a\u30e9\u30a4\u30bb\u30f3\u30b9\u53d6\u5f97\u3084\u6cd5\u5f8b\u3068\u3044\u3046\u898f\u5b9a\u3092\u9664\u3044\u3066\u306f\u3001\u793a\u4f8b\u4f01\u696d\u304c\u4e25\u8083\u500b\u4eba\u60c5\u5831\u306e\u533f\u540d\u5316\u3001\u306b\u8868\u793a\u5316\u51e6\u7406\u3092\u3057\u3066\u3044\u308b\u3002\u3055\u3089\u306b\u3001\u793a\u4f8b\u4f01\u696d\u306f\u3001\u30b3\u30a2\u6a5f\u80fd\u3092\u5b9f\u73fe\u3059\u308b\u305f\u3081\u306b\u3001\u307e\u305f\u306f\u5fc5\u8981\u306a\u30b5\u30fc\u30d3\u30b9\u3092\u63d0\u4f9b\u3059\u308b\u305f\u3081\u306b\u3001\u30d1\u30fc\u30c8\u30ca\u30fc\u304a\u3088\u3073\u4ed6\u306e\u7b2c\u4e09\u8005\u306b\u3042\u306a\u305f\u306e\u60c5\u5831\u3092\u5171\u6709\u3059\u308b\u3053\u3068\u304c\u3067\u304d\u308b\u3002");
        addString(KEY_USER_SERVICE_AGREEMENT + "", "Exemplar User Service Agreement",
                "\u793a\u4f8b\u7528\u6237\u670d\u52a1\u534f\u8bae",
                "\u793a\u4f8b\u7528\u6236\u670d\u52d9\u5354\u8b70",
                "\u30b9\u30af\u30ea\u30fc\u30f3\u30e6\u30fc\u30b6\u30fc\u30b5\u30fc\u30d3\u30b9\u5951\u7d04");
        addString(KEY_AGREE_THEN_CONTINUE + "", "Agree and go ahead", "\u540c\u610f\u5e76\u7ee7\u7eed",
                "\u540c\u610f\u4e26\u7e7c\u7e8c", "\u540c\u610f\u3057\u3066\u7d99\u7d9a\u3059\u308b");
        addString(KEY_TIP_IPHONE_USB_MIRROR_FUNCTION + "", "The device doesn't support iPhone USB MIRROR",
                "\u5f53\u524d\u7535\u89c6\u8bbe\u5907\u672a\u5f00\u653eiPhone USB\u955c\u50cf\u529f\u80fd",
                "\u7576\u524d\u96fb\u8996\u8a2d\u5099\u672a\u958b\u653eiPhone USB\u93e1\u50cf\u529f\u80fd",
                "\u3053\u306e\u30c7\u30d0\u30a4\u30b9\u306fIPhone USB\u30df\u30e9\u30fc\u30ea\u30f3\u30b0\u3092\u30b5\u30dd\u30fc\u30c8\u3057\u3066\u3044\u307e\u305b\u3093");
        addString(KEY_TIP_DING_MIRROR_FUNCTION + "", "The device doesn't support DING MIRROR",
                "\u5f53\u524d\u7535\u89c6\u8bbe\u5907\u672a\u5f00\u653e\u9489\u9489\u6295\u5c4f\u529f\u80fd",
                "\u7576\u524d\u96fb\u8996\u8a2d\u5099\u672a\u958b\u653e\u91d8\u91d8\u6295\u5c4f\u529f\u80fd",
                "\u3053\u306e\u30c7\u30d0\u30a4\u30b9\u306fDING\u30b9\u30af\u30ea\u30fc\u30f3\u30d7\u30ed\u30b8\u30a7\u30af\u30b7\u30e7\u30f3\u3092\u30b5\u30dd\u30fc\u30c8\u3057\u3066\u3044\u307e\u305b\u3093");
        addString(KEY_TIP_VIDEO_POST_TITLE + "", "The video is over, recommend more wonderful for you",
                "\u6295\u5c4f\u5185\u5bb9\u5df2\u7ed3\u675f\uff0c\u4e3a\u60a8\u63a8\u8350\u66f4\u591a\u7cbe\u5f69",
                "\u6295\u5c4f\u5167\u5bb9\u5df2\u7d50\u675f\uff0c\u70ba\u60a8\u63a8\u85a6\u66f4\u591a\u7cbe\u5f69",
                "\u30d3\u30c7\u30aa\u306f\u3082\u3046\u7d42\u308f\u308a\u307e\u3057\u305f\uff0c\u3088\u308a\u591a\u304f\u306e\u7d20\u6674\u3089\u3057\u3044\u3082\u306e\u3092\u304a\u52e7\u3081\u3057\u307e\u3059");
        addString(KEY_PRESS_OK_TO_APP + "", "Press OK to go to the app", "\u6309OK\u952e \u524d\u5f80\u5e94\u7528",
                "\u6309OK\u9375 \u524d\u5f80\u61c9\u7528",
                "OK\u30dc\u30bf\u30f3\u3092\u62bc\u3057\u3066\u30a2\u30d7\u30ea\u30b1\u30fc\u30b7\u30e7\u30f3\u306b\u5411\u304b\u3046");
        addString(KEY_PRESS_OK_TO_H5 + "", "Press OK for details", "\u6309OK\u952e \u4e86\u89e3\u8be6\u60c5",
                "\u6309OK\u9375 \u77ad\u89e3\u8a73\u60c5",
                "OK\u30dc\u30bf\u30f3\u3092\u62bc\u3057\u3066\u8a73\u7d30\u3092\u77e5\u308b");
        addString(KEY_OPEN_APP_FAIL_TIP + "", "Application failed to open, please open manually",
                "\u6253\u5f00\u5e94\u7528\u5931\u8d25\uff0c\u8bf7\u624b\u52a8\u6253\u5f00",
                "\u6253\u958b\u61c9\u7528\u5931\u6557\uff0c\u8acb\u624b\u52d5\u6253\u958b",
                "\u30a2\u30d7\u30ea\u3092\u958b\u304f\u306e\u306b\u5931\u6557\u3057\u305f\u3089\u3001\u624b\u52d5\u3067\u958b\u3044\u3066\u304f\u3060\u3055\u3044");
        addString(KEY_SLOW_MIRROR_NETWORK + "", "The current network frequency band is 2.4GHz, and the image may be jammed",
                "\u5f53\u524d\u7f51\u7edc\u9891\u6bb52.4GHz\uff0c\u955c\u50cf\u53ef\u80fd\u5361\u987f",
                "\u7576\u524d\u7db2\u7d61\u983b\u6bb52.4GHz\uff0c\u93e1\u50cf\u53ef\u80fd\u5361\u9813",
                "\u73fe\u5728\u306e\u30cd\u30c3\u30c8\u30ef\u30fc\u30af\u5468\u6ce2\u65702.4GHz\u3067\u306f,\u30df\u30e9\u30fc\u30ea\u30f3\u30b0\u304c\u53ef\u80fd\u3067\u3042\u308b");
        addString(MIRROR_TIP_SCREEN_ALIGN + "", "During the mirroring process, you can switch the Display align",
                "\u955c\u50cf\u8fc7\u7a0b\u4e2d,\u53ef\u4ee5\u5207\u6362\u753b\u9762\u5bf9\u9f50\u65b9\u5f0f",
                "\u93e1\u50cf\u904e\u7a0b\u4e2d,\u53ef\u4ee5\u5207\u63db\u756b\u9762\u5c0d\u9f4a\u65b9\u5f0f",
                "\u30df\u30e9\u30fc\u30ea\u30f3\u30b0\u30d7\u30ed\u30bb\u30b9\u4e2d\u306b\u3001\u753b\u9762\u306e\u914d\u7f6e\u3092\u5207\u308a\u66ff\u3048\u308b\u3053\u3068\u304c\u3067\u304d\u307e\u3059");
        addString(MIRROR_SCREEN_ALIGN + "", "Display align", "\u753b\u9762\u5bf9\u9f50", "\u756b\u9762\u5c0d\u9f4a",
                "\u753b\u50cf\u306e\u914d\u7f6e");
        addString(MIRROR_FULLSCREEN + "", "Display full", "\u5168\u5c4f\u663e\u793a", "\u5168\u5c4f\u986f\u793a",
                "\u30d5\u30eb\u30b9\u30af\u30ea\u30fc\u30f3\u8868\u793a");
        addString(MIRROR_ORIGINAL + "", "Original Scale", "\u539f\u59cb\u6bd4\u4f8b", "\u539f\u59cb\u6bd4\u4f8b",
                "\u5143\u306e\u30b9\u30b1\u30fc\u30eb");
        addString(MIRROR_SCREEN_TOP_ALIGN + "", "Top align", "\u9876\u90e8\u5bf9\u9f50", "\u9802\u90e8\u5c0d\u9f4a",
                "\u4e0a\u63c3\u3048");
        addString(MIRROR_SCREEN_CENTER_ALIGN + "", "Center align", "\u5c45\u4e2d\u5bf9\u9f50", "\u5c45\u4e2d\u5c0d\u9f4a",
                "\u4e2d\u592e\u63c3\u3048");
        addString(MIRROR_SCREEN_BOTTOM_ALIGN + "", "Bottom align", "\u5e95\u90e8\u5bf9\u9f50", "\u5e95\u90e8\u5c0d\u9f4a",
                "\u4e0b\u63c3\u3048");
        addString(KEY_PLUGIN_IS_NOT_SUPPORT + "", "This feature is not supported", "\u4e0d\u652f\u6301\u6b64\u529f\u80fd",
                "\u4e0d\u652f\u6301\u6b64\u529f\u80fd",
                "\u3053\u306e\u6a5f\u80fd\u306f\u30b5\u30dd\u30fc\u30c8\u3055\u308c\u3066\u3044\u306a\u3044");
        addString(KEY_RESTORE_MIRROR_WHEN_NETWORK_BAD + "", "Current network is not good, restoring mirror...",
                "\u5f53\u524d\u7f51\u7edc\u4e0d\u4f73\uff0c\u5c1d\u8bd5\u6062\u590d\u955c\u50cf\u2026",
                "\u7576\u524d\u7db2\u7d61\u4e0d\u4f73\uff0c\u6b63\u5728\u6062\u5fa9\u93e1\u50cf\u2026",
                "\u73fe\u5728\u3001\u30cd\u30c3\u30c8\u306f\u826f\u304f\u306a\u3044\u3001\u93e1\u50cf\u3092\u56de\u5fa9\u3057\u3066\u3044\u308b\u2026");
        addString(KEY_NETWORK_ERROR + "", "The network is abnormal. Please check the network and try again",
                "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5",
                "\u7db2\u7d61\u5f02\u5e38\uff0c\u8acb\u6aa2\u67e5\u7db2\u7d61\u5f8c\u91cd\u8a66",
                "\u30cd\u30c3\u30c8\u30ef\u30fc\u30af\u306e\u7570\u5e38\u3092\u30c1\u30a7\u30c3\u30af\u3057\u3066\u518d\u8a66\u884c\u3057\u3066\u304f\u3060\u3055\u3044");
        addString(KEY_LOW_MEMORY + "", "The device is running out of memory and the mirror may  break off",
                "\u8bbe\u5907\u8fd0\u884c\u5185\u5b58\u4e0d\u8db3\uff0c\u955c\u50cf\u53ef\u80fd\u4e2d\u65ad",
                "\u8a2d\u5099\u904b\u884c\u8a18\u61b6\u9ad4\u4e0d\u8db3\uff0c\u93e1\u50cf\u53ef\u80fd\u4e2d\u65b7",
                "\u6a5f\u5668\u306e\u5b9f\u884c\u30e1\u30e2\u30ea\u304c\u4e0d\u8db3\u3057,\u30df\u30e9\u30fc\u30ea\u30f3\u30b0\u304c\u4e2d\u65ad\u3059\u308b\u53ef\u80fd\u6027\u304c\u3042\u308b");
        addString(KEY_VIDEO_FORMAT_NOT_SUPPORT + "", "The video format is not supported",
                "\u4e0d\u652f\u6301\u8be5\u89c6\u9891\u683c\u5f0f", "\u4e0d\u652f\u6301\u8a72\u8996\u983b\u683c\u5f0f",
                "\u30d3\u30c7\u30aa\u30d5\u30a9\u30fc\u30de\u30c3\u30c8\u306f\u30b5\u30dd\u30fc\u30c8\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
        addString(PLAY_PLAYER_FEEDBACK + "", "common problem", "\u5e38\u89c1\u95ee\u9898", "\u5e38\u898b\u554f\u984c",
                "\u4e00\u822c\u7684\u306a\u554f\u984c");
        addString(KEY_VIDEO_PLAYER_SYSTEM + "", "System player", "\u7cfb\u7edf\u64ad\u653e\u5668",
                "\u7cfb\u7d71\u64ad\u653e\u5668", "\u30b7\u30b9\u30c6\u30e0\u30d7\u30ec\u30fc\u30e4\u30fc");
        addString(KEY_VIDEO_PLAYER_SOFT_DECODE + "", "Exemplar soft player", "\u793a\u4f8b\u64ad\u653e\u5668\u8f6f\u89e3",
                "\u793a\u4f8b\u64ad\u653e\u5668\u8edf\u89e3", "\u30bd\u30d5\u30c8\u30d7\u30ec\u30fc\u30e4\u30fc");
        addString(KEY_VIDEO_PLAYER_HARD_DECODE + "", "Exemplar hard player", "\u793a\u4f8b\u64ad\u653e\u5668\u786c\u89e3",
                "\u793a\u4f8b\u64ad\u653e\u5668\u786c\u89e3",
                "\u30cf\u30fc\u30c9\u30bd\u30ea\u30e5\u30fc\u30b7\u30e7\u30f3\u30d7\u30ec\u30fc\u30e4\u30fc");
        addString(KEY_VIDEO_PLAYER_RESOLUTION + "", "Video resolution", "\u6e05\u6670\u5ea6", "\u6e05\u6670\u5ea6",
                "\u30d3\u30c7\u30aa\u89e3\u50cf\u5ea6");
        addString(PLAY_ERROR_URL_TIMEOUT + "", "The url is invalid, please cast again",
                "\u64ad\u653e\u5730\u5740\u5df2\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u83b7\u53d6\u540e\u518d\u6b21\u6295\u5c4f",
                "\u64ad\u653e\u5730\u5740\u5df2\u5931\u6548\uff0c\u8acb\u91cd\u65b0\u7372\u53d6\u5f8c\u518d\u6b21\u6295\u5c4f",
                "\u518d\u751f\u30a2\u30c9\u30ec\u30b9\u304c\u7121\u52b9\u306b\u306a\u3063\u3066\u3044\u307e\u3059\u306e\u3067\u3001\u518d\u53d6\u5f97\u3057\u3066\u518d\u5ea6\u753b\u9762\u306b\u6620\u3057\u3066\u304f\u3060\u3055\u3044");
        addString(HELP_AND_ADVISE + "", "help and feedback", "\u5e2e\u52a9\u4e0e\u53cd\u9988", "\u5e6b\u52a9\u8207\u53cd\u994b",
                "\u30d8\u30eb\u30d7\u3068\u30d5\u30a3\u30fc\u30c9\u30d0\u30c3\u30af");
        addString(PLAYER_AUDIO_TRACK + "", "audio track", "\u97f3\u8f68", "\u97f3\u8ecc",
                "\u30b5\u30a6\u30f3\u30c9\u30c8\u30e9\u30c3\u30af");
        addString(TEMP_FORBID_PREEMP + "", "Preemption is not allowed. Please try again after this cast.",
                "\u5f53\u524d\u4e0d\u5141\u8bb8\u62a2\u5360\u6295\u5c4f\uff0c\u8bf7\u5728\u672c\u6b21\u6295\u5c4f\u7ed3\u675f\u540e\u91cd\u8bd5",
                "\u7576\u524d\u4e0d\u5141\u8a31\u6436\u5360\u6295\u5c4f\uff0c\u8acb\u5728\u672c\u6b21\u6295\u5c4f\u7d50\u675f\u5f8c\u91cd\u8a66",
                "\u5f53\u9762\u306f\u30b9\u30af\u30ea\u30fc\u30f3\u3092\u5148\u53d6\u308a\u3059\u308b\u3053\u3068\u3092\u8a31\u3055\u306a\u3044\u306e\u3067,\u4eca\u56de\u30b9\u30af\u30ea\u30fc\u30f3\u3092\u6295\u3052\u7d42\u308f\u3063\u305f\u5f8c\u306b\u3082\u3046\u4e00\u5ea6\u8a66\u3057\u3066\u304f\u3060\u3055\u3044");
        addString(HARASS_CODE_TIP + "", "Code", "\u9a8c\u8bc1\u7801", "\u9a57\u8b49\u78bc", "\u691c\u8a3c\u30b3\u30fc\u30c9");
        addString(PLAYER_SPEED_TIPS_TXT_1 + "", "Long Press", "\u957f\u6309", "\u9577\u6309", "\u9577\u62bc\u3057");
        addString(PLAYER_SPEED_TIPS_TXT_2 + "", "to play at 2.0 speed ", "2\u500d\u901f\u64ad\u653e", "2\u500d\u901f\u64ad\u653e",
                "\u500d\u901f\u518d\u751f");
        // For the plugin download entries, the zhhk and Japanese slots repeat the
        // simplified-Chinese text.
        addString(PLUGIN_DOWNLOAD_START + "", "Loading resources, please wait",
                "\u6b63\u5728\u52a0\u8f7d\u8d44\u6e90\u8bf7\u7a0d\u5019",
                "\u6b63\u5728\u52a0\u8f7d\u8d44\u6e90\u8bf7\u7a0d\u5019",
                "\u6b63\u5728\u52a0\u8f7d\u8d44\u6e90\u8bf7\u7a0d\u5019");
        addString(PLUGIN_DOWNLOAD_END + "", "Resource loading completed, please try again",
                "\u8d44\u6e90\u52a0\u8f7d\u5b8c\u6210\u8bf7\u91cd\u8bd5\u4e00\u6b21",
                "\u8d44\u6e90\u52a0\u8f7d\u5b8c\u6210\u8bf7\u91cd\u8bd5\u4e00\u6b21",
                "\u8d44\u6e90\u52a0\u8f7d\u5b8c\u6210\u8bf7\u91cd\u8bd5\u4e00\u6b21");
        addString(PLUGIN_DOWNLOAD_FAIL + "", "Resource download failed", "\u8d44\u6e90\u4e0b\u8f7d\u5931\u8d25",
                "\u8d44\u6e90\u4e0b\u8f7d\u5931\u8d25", "\u8d44\u6e90\u4e0b\u8f7d\u5931\u8d25");
        addString(PLUGIN_CHECK_FAIL + "", "Resource check failed", "\u8d44\u6e90\u6821\u9a8c\u5931\u8d25",
                "\u8d44\u6e90\u6821\u9a8c\u5931\u8d25", "\u8d44\u6e90\u6821\u9a8c\u5931\u8d25");
        addString(PLUGIN_DOWNLOAD_DOWNLOADING + "", "Resources are downloading", "\u8d44\u6e90\u6b63\u5728\u4e0b\u8f7d",
                "\u8d44\u6e90\u6b63\u5728\u4e0b\u8f7d", "\u8d44\u6e90\u6b63\u5728\u4e0b\u8f7d");
        // The Chinese and Japanese slots of this entry all hold the same escaped text.
        addString(MIRROR_VIDEO_QUALITY_BAD + "", "Mirror quality is poor, please check the network",
                "\u5f53\u524d\u60a8\u7684\u7f51\u7edc\u4e0d\u4f73,\u8bf7\u68c0\u67e5\u7f51\u7edc",
                "\u5f53\u524d\u60a8\u7684\u7f51\u7edc\u4e0d\u4f73,\u8bf7\u68c0\u67e5\u7f51\u7edc",
                "\u5f53\u524d\u60a8\u7684\u7f51\u7edc\u4e0d\u4f73,\u8bf7\u68c0\u67e5\u7f51\u7edc");
        // Shares its English text with MIRROR_VIDEO_QUALITY_BAD; the other three slots hold one
        // shared text that differs from that entry.
        addString(PUSH_MIRROR_VIDEO_QUALITY_BAD + "", "Mirror quality is poor, please check the network",
                "\u5f53\u524d\u5bf9\u65b9\u7f51\u7edc\u4e0d\u4f73", "\u5f53\u524d\u5bf9\u65b9\u7f51\u7edc\u4e0d\u4f73",
                "\u5f53\u524d\u5bf9\u65b9\u7f51\u7edc\u4e0d\u4f73");
        // For the three picture verification entries, the zhhk and Japanese slots repeat the
        // simplified-Chinese text.
        addString(PREEMPT_PIC_VERIFY_TIP + "", "please select picture on source device",
                "\u8bf7\u5728\u53d1\u8d77\u8fde\u63a5\u7684\u8bbe\u5907\u4e0a\u9009\u62e9\u56fe\u6848",
                "\u8bf7\u5728\u53d1\u8d77\u8fde\u63a5\u7684\u8bbe\u5907\u4e0a\u9009\u62e9\u56fe\u6848",
                "\u8bf7\u5728\u53d1\u8d77\u8fde\u63a5\u7684\u8bbe\u5907\u4e0a\u9009\u62e9\u56fe\u6848");
        addString(PREEMPT_PIC_ENSURE_WRONG + "", "Security verification failed, please try again",
                "\u5b89\u5168\u9a8c\u8bc1\u5931\u8d25,\u8bf7\u91cd\u8bd5",
                "\u5b89\u5168\u9a8c\u8bc1\u5931\u8d25,\u8bf7\u91cd\u8bd5",
                "\u5b89\u5168\u9a8c\u8bc1\u5931\u8d25,\u8bf7\u91cd\u8bd5");
        addString(PREEMPT_PIC_GET_FAIL + "", "Security verification acquisition failed, please try again",
                "\u5b89\u5168\u9a8c\u8bc1\u8d44\u6e90\u83b7\u53d6\u5931\u8d25,\u8bf7\u91cd\u8bd5",
                "\u5b89\u5168\u9a8c\u8bc1\u8d44\u6e90\u83b7\u53d6\u5931\u8d25,\u8bf7\u91cd\u8bd5",
                "\u5b89\u5168\u9a8c\u8bc1\u8d44\u6e90\u83b7\u53d6\u5931\u8d25,\u8bf7\u91cd\u8bd5");
        // __TIME__ appears at the end in English and Chinese and at the start in Japanese, as in
        // ASK_CONNECT.
        addString(ASK_FAVORITE + "", "requests collect your device __TIME__S",
                "\u8bf7\u6c42\u6536\u85cf\u672c\u8bbe\u5907 \uff08__TIME__S\uff09",
                "\u8acb\u6c42\u6536\u85cf\u672c\u8a2d\u5099 \uff08__TIME__S\uff09",
                "(__TIME__S)\u672c\u88c5\u7f6e\u306e\u53ce\u8535\u3092\u8981\u6c42\u3059\u308b");
        addString(SDCARD_SHORT + "", "The device storage space is not enough, please clear the storage space and try again",
                "\u8bbe\u5907\u5b58\u50a8\u7a7a\u95f4\u4e0d\u591f,\u8bf7\u6e05\u7406\u5b58\u50a8\u7a7a\u95f4\u540e\u518d\u91cd\u8bd5",
                "\u8a2d\u5099\u5b58\u5132\u7a7a\u9593\u4e0d\u5920,\u8acb\u6e05\u7406\u5b58\u5132\u7a7a\u9593\u5f8c\u518d\u91cd\u8a66",
                "\u30c7\u30d0\u30a4\u30b9\u306e\u30b9\u30c8\u30ec\u30fc\u30b8 \u30b9\u30da\u30fc\u30b9\u304c\u4e0d\u8db3\u3057\u3066\u3044\u307e\u3059\u3002\u30b9\u30c8\u30ec\u30fc\u30b8 \u30b9\u30da\u30fc\u30b9\u3092\u30af\u30ea\u30a2\u3057\u3066\u304b\u3089\u3001\u3082\u3046\u4e00\u5ea6\u304a\u8a66\u3057\u304f\u3060\u3055\u3044");
        addString(MIRROR_RECEIVE_DATA_TIMEOUT + "", "Mirroring data not received and try again",
                "\u672a\u63a5\u6536\u5230\u955c\u50cf\u6570\u636e,\u8bf7\u91cd\u65b0\u53d1\u8d77\u955c\u50cf!",
                "\u672a\u63a5\u6536\u5230\u93e1\u50cf\u6578\u64da,\u8acb\u91cd\u65b0\u767c\u8d77\u93e1\u50cf!",
                "\u30df\u30e9\u30fc\u30ea\u30f3\u30b0 \u30c7\u30fc\u30bf\u304c\u53d7\u4fe1\u3055\u308c\u307e\u305b\u3093\u3067\u3057\u305f\u3002\u30df\u30e9\u30fc\u30ea\u30f3\u30b0\u3092\u518d\u958b\u3057\u3066\u304f\u3060\u3055\u3044!");
        // Last built-in entry; entries for new keys can be added anywhere in initStrings, since
        // each call is independent apart from repeated keys.
        addString(MIRROR_SOURCE_OFFLINE + "", "The sender is offline", "\u53d1\u9001\u7aef\u5df2\u7ecf\u4e0d\u5728\u7ebf",
                "\u767c\u9001\u7aef\u5df2\u7d93\u4e0d\u5728\u7dda",
                "\u9001\u4fe1\u8005\u306f\u30aa\u30d5\u30e9\u30a4\u30f3\u3067\u3059");
    }

    // Only the map of the current language receives its value
    private void addString(String key, String enValue, String zhValue, String zhhkValue, String jaValue) {
        // Only the map currentMap points at receives a value and the other three texts are
        // dropped, so initStrings must run after currentMap is set. Any exception, such as a
        // NullPointerException from a null value, is logged and the entry is skipped.
        try {
            if (currentMap == zhMap) {
                zhMap.put(key, zhValue);
            } else if (currentMap == enMap) {
                enMap.put(key, enValue);
            } else if (currentMap == zhhkMap) {
                zhhkMap.put(key, zhhkValue);
            }  else if (currentMap == jaMap) {
                jaMap.put(key, jaValue);
            } else {
                // Reached only when currentMap is null or none of the four maps; the value is then
                // dropped and only an error is logged.
                SinkLog.e(TAG, "no crash, addString invalid string map, never should be here");
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "addString failed", e);
        }
    }

    /**
     * A null path is ignored. Otherwise an AssetImageCollector gets this instance, the directory
     * path and the target map, and is run through AsyncManager under the name initMap; this method
     * returns without waiting, so the map fills afterwards.
     */
    private void loadMap(String path, Map<String, String> map) {
        if (path != null) {
            AssetImageCollector collector = new AssetImageCollector(this, path, map);
            AsyncManager.getInstance().exeRunnable("initMap", collector, null);
        }
    }

    // Return substring of fileName without extension, return empty string for empty input
    final String stripExtension(final String fileName) {
        // Cuts at the last dot, so pause.png gives pause and a.b.png gives a.b; null or empty
        // input returns an empty string.
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        String ret = fileName;
        int index = fileName.lastIndexOf('.');
        ret = ret.substring(0, index);
        return ret;
    }

    // Return true if given string of file name is a image file, case sensitive
    final boolean isImageFile(String fileName) {
        // Checks six extensions by exact suffix, so x.png matches but x.PNG does not; null or
        // empty names return false.
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        return (fileName.endsWith(".png") || fileName.endsWith(".jpg") || fileName.endsWith(".jpeg")
                || fileName.endsWith(".webp") || fileName.endsWith(".gif") || fileName.endsWith(".bmp"));
    }

    // Print out contents of map
    private void printMap(Map map) {
        // Logs one line per entry; each key is turned into its string form before the lookup, so
        // it fits maps keyed by strings such as the four language maps.
        for (Object key : map.keySet()) {
            String keyString = key.toString();
            SinkLog.i(TAG, "printMap " + keyString + " = " + map.get(keyString));
        }
    }
}
