/*
 * Keeps the sink's persisted settings as static getter and setter pairs, each reading or writing
 * one key in the shared Preference singleton, so every caller sees the same values across
 * restarts. Most getters pass a fixed default to the store. Some first ask Preference.checkFeature
 * about the key and return a fixed value without reading the store when it reports false. A few
 * values take extra steps: the device name, the IM root and the FP data string are kept as Base64
 * text, the bus config goes through Preference.decrypt, the frame-rate and mirror-resolution
 * getters fold in cloud, feature and channel settings, and the server-port getter parses a range
 * or a list. Two switches and a pending mode live only in static fields, so they start from their
 * initial values in each process and are never written to the store.
 */
package com.hpplay.sdk.sink.store;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Base64;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.adapter.ChannelCheck;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.adapter.PlayerConfig;
import com.hpplay.sdk.sink.bean.cloud.PlayerConfigBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.Resource;

import java.util.Random;

public class PreferenceStore {
    private static final String TAG = "Preference";

    /**
     * [String] 设备名称
     */
    private static final String deviceNameBase64Key = "device_name_b";
    @Deprecated
    private final String deviceNameKey = "device_name";

    /**
     * Shared generator used only by getDeviceName to pick the numeric suffix of a first-time name.
     */
    private static Random random = new Random();

    /**
     * Returns the stored name, creating one on first use. An empty value under the Base64 key
     * means nothing has been saved yet, so a fresh name is generated and written back before it is
     * returned.
     */
    public static String getDeviceName() {
        String nameBase64 = Preference.getInstance().getString(deviceNameBase64Key, "");
        String name;
        if (TextUtils.isEmpty(nameBase64)) {
            // nextInt(100) yields 0 to 99, so a first name is the fixed prefix followed by one or
            // two digits, such as "7" or "42". The call below stores it, so later calls return the
            // same name instead of drawing a new number.
            name = "乐投" + random.nextInt(100);
            SinkLog.i(TAG, "Init device name: " + name);
            setDeviceName(name);
        } else {
            // The stored form is the Base64 text written by setDeviceName. If it cannot be
            // decoded, decodeBase64 logs the error and returns the raw stored text.
            name = decodeBase64(nameBase64);
        }
        return name;
    }

    public static void setDeviceName(String deviceName) {
        // Encoding here must match the decode in getDeviceName. Plain text stored under this key
        // would come back either as the decoded bytes of that text or, after a failed decode,
        // unchanged.
        deviceName = encodeBase64(deviceName);
        Preference.getInstance().putString(deviceNameBase64Key, deviceName);
    }

    /**
     * [String] 设备别名
     */
    private static final String dlnaNameAliasKey = "dlna_name_alias";

    public static String getDlnaNameAlias() {
        // The alias is stored as given, without the Base64 step used for the device name, and
        // reads as an empty string when it was never set.
        return Preference.getInstance().getString(dlnaNameAliasKey, "");
    }

    public static void setDlnaNameAlias(String dlnaNameAlias) {
        Preference.getInstance().putString(dlnaNameAliasKey, dlnaNameAlias);
    }


    /**
     * [String] 反馈链接地址
     */
    private static final String feedbackKey = "feedback_url";
    private static final String defFeedbackUrl = "http://h5.feedback.example/webapps/tv/dongle/#/faq/index";

    public static String getFeedbackUrl() {
        // defFeedbackUrl is the default handed to the store, so this returns it until
        // setFeedbackUrl writes a value.
        return Preference.getInstance().getString(feedbackKey, defFeedbackUrl);
    }

    public static void setFeedbackUrl(String url) {
        Preference.getInstance().putString(feedbackKey, url);
    }

    /**
     * [int] 显示模式0，1，2
     */
    private static final String displayModeKey = "display_mode";

    public static int getDisplayMode() {
        // The stored mode is returned as is. setDisplayMode accepts any int, so values outside the
        // 0, 1, 2 listed above are kept unchanged.
        return Preference.getInstance().getInt(displayModeKey, 0);
    }

    public static void setDisplayMode(int mode) {
        Preference.getInstance().putInt(displayModeKey, mode);
    }

    /**
     * [int] 设置投放屏幕的显示方式（镜像使用，只有为镜像时才生效）
     */
    private static final String displayMirrorModeKey = "display_mirror_mode";

    public static int getDisplayMirrorMode() {
        // Reads 7 when no mirror display mode has been stored.
        return Preference.getInstance().getInt(displayMirrorModeKey, 7);
    }

    public static void setDisplayMirrorMode(int mode) {
        Preference.getInstance().putInt(displayMirrorModeKey, mode);
    }

    /**
     * [String] 镜像分辨率（键宽乘以高）
     */
    private static final String mirrorResolutionKey = "mirror_resolution";

    public static void setMirrorResolution(int width, int height) {
        // The value is kept as one string: width, a literal asterisk, then height. For example,
        // 1280 and 720 become "1280*720", which getMirrorResolution splits back apart.
        Preference.getInstance().putString(mirrorResolutionKey, width + "*" + height);
    }

    public static void clearMirrorResolution() {
        // Removing the key sends getMirrorResolution back to its derived defaults, including the
        // lower-resolution check that only runs when nothing is stored.
        Preference.getInstance().remove(mirrorResolutionKey);
    }

    /**
     * Returns {width, height}. A well-formed stored record wins; otherwise a default is chosen
     * from the feature flag, ChannelCheck.isAppA() and the screen orientation. Traces: "1280*720"
     * gives {1280, 720}; nothing stored on a lower-pixel device gives {1280, 720}; nothing stored
     * otherwise gives {1920, 1080}, or {1080, 1920} when isAppA() is true and the screen is
     * portrait.
     */
    public static int[] getMirrorResolution(Context context) {
        String record = Preference.getInstance().getString(mirrorResolutionKey, "");
        if (!TextUtils.isEmpty(record)) {
            // split takes a regular expression, so the asterisk must be escaped; an unescaped "*"
            // would throw a PatternSyntaxException.
            String param[] = record.split("\\*");
            try {
                // A record without exactly one asterisk, such as "1920" or "1*2*3", is skipped and
                // falls through to the channel defaults below.
                if (param.length == 2) {
                    return new int[]{Integer.parseInt(param[0]), Integer.parseInt(param[1])};
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        } else {
            if (Feature.isUseLowerPix(context)) {
                return new int[]{1280, 720};
            }
        }
        // Reached after a malformed record or when the lower-resolution feature is off.
        // Orientation only matters when ChannelCheck.isAppA() is true.
        if (ChannelCheck.isAppA()) {
            // Reads the current resource configuration, so the answer follows the orientation at
            // call time, not the orientation when anything was stored.
            int out = context.getResources().getConfiguration().orientation;
            if (out == Configuration.ORIENTATION_PORTRAIT) {
                return new int[]{1080, 1920};
            } else {
                return new int[]{1920, 1080};
            }
        }
        // Landscape 1920 by 1080 is the fallback for every remaining case.
        return new int[]{1920, 1080};//默认值推流
    }

    /**
     * [int] 镜像最大帧率
     */
    private static final String maxFPSKey = "Fps_Max";

    /**
     * Only 0, 30 and 60 are written; any other rate, such as 25, is dropped and the previous value
     * stays. Writing 0 hands the choice back to the derived value in getFpsMax.
     */
    public static void setMaxFps(int fps) {
        if (fps == 0 || fps == 30 || fps == 60) {
            Preference.getInstance().putInt(maxFPSKey, fps);
        }
    }

    /**
     * Returns the stored rate when it is non-zero. Otherwise it derives one with this precedence:
     * a cloud player config of exactly 30 or 60, then the feature maximum if positive, then 30.
     */
    public static int getFpsMax() {
        int value = Preference.getInstance().getInt(maxFPSKey, 0);
        if (value == 0) {
            // The cloud config may be null; the null check below covers that case.
            PlayerConfigBean.DataEntity bean = PlayerConfig.getInstance().getCloudConfig();
            int fps = Feature.getMaxFps();//不设置采用底层配置
            // Traces: a cloud fps of 60 gives 60 whatever Feature.getMaxFps() returns. A cloud fps
            // of 25, or no cloud config, with a feature maximum of 50 gives 50. The same with a
            // feature maximum of 0 or -1 gives 30.
            if (bean != null && (bean.fps == 30 || bean.fps == 60)) {
                fps = bean.fps;//设置生效
            } else if (fps <= 0) {
                fps = 30;//不设置采用默认值30
            }
            value = fps;
        }
        return value;
    }

    /**
     * 获取存储的帧率值，可能为0
     */
    public static int getStoredFpsMax() {
        // Unlike getFpsMax, this skips the derivation, so callers can tell "nothing set" (0) apart
        // from an explicit 30 or 60.
        return Preference.getInstance().getInt(maxFPSKey, 0);
    }

    /**
     * [boolean] 是否显示帧率
     */
    private static final String showFpsKey = "show_fps";

    public static void setShowFps(boolean value) {
        Preference.getInstance().putBoolean(showFpsKey, value);
    }

    public static boolean isShowFps() {
        return Preference.getInstance().getBoolean(showFpsKey, false);
    }

    /**
     * [int] 投屏抢占流程
     */
    private static final String preemptModeKey = "preemptMode_local";
    private static final String preemptModeCloudKey = "preemptMode_cloud";

    /**
     * from selects which of the two keys is written: 100 the cloud key, 101 the local key. Any
     * other source is ignored and nothing is stored.
     */
    public static void setPreemptMode(int mode, int from) {
        if (from == 100) {
            Preference.getInstance().putInt(preemptModeCloudKey, mode);
        } else if (from == 101) {
            Preference.getInstance().putInt(preemptModeKey, mode);
        }

    }

    /**
     * Reads the key matching from. For any source other than 100 or 101 the result is 0, without
     * touching the store.
     */
    public static int getPreemptMode(int from) {
        if (from == 100) {
            // The cloud key's default depends on whether Session holds a custom setting: 4 when it
            // does, 6 when it does not. A stored cloud value overrides both defaults.
            if (Session.getInstance().getCustomSetting() != null) {
                return Preference.getInstance().getInt(preemptModeCloudKey, 4);
            } else {
                return Preference.getInstance().getInt(preemptModeCloudKey, 6);
            }
        } else if (from == 101) {
            // The local key defaults to 0 when it was never set.
            return Preference.getInstance().getInt(preemptModeKey, 0);
        }
        return 0;
    }


    /**
     * [String] 认证URL
     */
    private static final String authUrlKey = "auth_url";

    public static void setAuthUrl(String url) {
        Preference.getInstance().putString(authUrlKey, url);
    }

    /**
     * After removal, getAuthUrl reads the empty-string default again.
     */
    public static void clearAuthUrl() {
        Preference.getInstance().remove(authUrlKey);
    }

    public static String getAuthUrl() {
        return Preference.getInstance().getString(authUrlKey, "");
    }

    /**
     * [String] 认证开关
     */
    private static final String authSwitchKey = "auth_switch";

    /**
     * The switch is kept as a string, not a boolean. getAuthSwitch returns an empty string when it
     * was never set or has been cleared.
     */
    public static void setAuthSwitch(String on) {
        Preference.getInstance().putString(authSwitchKey, on);
    }

    public static void clearAuthSwitch() {
        Preference.getInstance().remove(authSwitchKey);
    }

    public static String getAuthSwitch() {
        return Preference.getInstance().getString(authSwitchKey, "");
    }

    /**
     * [String] 认证tid
     */
    private static final String authTidKey = "auth_tid";

    public static void setAuthTid(String tid) {
        Preference.getInstance().putString(authTidKey, tid);
    }

    public static String getAuthTid() {
        return Preference.getInstance().getString(authTidKey, "");
    }


    /**
     * [boolean] 是否使用IJK内核播放器
     */
    private static final String useIJKPlayerKey = "key_lelinkplayer_useable";

    /**
     * Writes the key that isLelinkPlayerUsable reads. The stored value only takes effect when
     * Preference.checkFeature reports true for that key.
     */
    public static void setLelinkPlayerUsable(boolean useable) {
        Preference.getInstance().putBoolean(useIJKPlayerKey, useable);
    }

    public static void setPlayerType(int type) {
        // The key is a literal repeated in getPlayerType, so both must change together.
        Preference.getInstance().putInt("key_player_type", type);
    }

    public static int getPlayerType() {
        return Preference.getInstance().getInt("key_player_type", 0);
    }

    private static final String surfaceTypeKey = "key_surface_type";

    public static void setSurfaceType(int type) {
        Preference.getInstance().putInt(surfaceTypeKey, type);
    }

    public static int getSurfaceType() {
        return Preference.getInstance().getInt(surfaceTypeKey, 0);
    }

    private static final String videoSurfaceTypeKey = "key_video_surface_type";

    public static void setVideoSurfaceType(int type) {
        Preference.getInstance().putInt(videoSurfaceTypeKey, type);
    }

    public static int getVideoSurfaceType() {
        return Preference.getInstance().getInt(videoSurfaceTypeKey, 0);
    }

    /**
     * Returns true without reading the store when checkFeature rejects the key. Otherwise it
     * returns the stored flag, which also defaults to true, so only an explicit false disables the
     * player.
     */
    public static boolean isLelinkPlayerUsable() {
        if (!Preference.checkFeature(useIJKPlayerKey)) {
            return true;
        }
        return Preference.getInstance().getBoolean(useIJKPlayerKey, true);
    }


    /**
     * [int] 广告播放器开关，2344 为关闭
     */
    private static final String adPlayerKey = "key_ad_player";

    public static boolean isAdPlayerEnabled() {
        // Only the exact stored value 2344 disables the player. The default 0 and every other
        // number, including negative ones, report enabled.
        int adPlayer = Preference.getInstance().getInt(adPlayerKey, 0);
        return adPlayer != 2344;
    }

    public static void setAdPlayer(int value) {
        Preference.getInstance().putInt(adPlayerKey, value);
    }

    @Deprecated
    private final String notifySizeChangedKey = "notify_size_changed";

    /**
     * [int] 远程端口
     */
    private static final String remotePortKey = "key_remote_port";
    private static final int defaultPort = 52288;

    /**
     * Zero and negative ports are ignored, leaving the previous value in place.
     */
    public static void setRemotePort(int port) {
        if (port <= 0) {
            return;
        }
        Preference.getInstance().putInt(remotePortKey, port);
    }

    public static int getRemotePort() {
        // The default 52288 applies when no port is stored. A negative stored value is also
        // replaced by it, so this never returns a negative number.
        int value = Preference.getInstance().getInt(remotePortKey, defaultPort);
        if (value < 0) {
            value = defaultPort;
        }
        return value;
    }


    /**
     * [int] 遥控端口
     */
    private static final String remoteControlPortKey = "key_tele_control_port";

    public static void setTeleControlPort(int port) {
        Preference.getInstance().putInt(remoteControlPortKey, port);
    }

    public static int getTeleControlPort() {
        // Reads 53388 when no port has been stored. Unlike setRemotePort, the setter stores any
        // value, including 0 or negatives.
        return Preference.getInstance().getInt(remoteControlPortKey, 53388);
    }


    /**
     * [String] FP配置下发
     */
    @Deprecated
    private final String lelinkFpDataKey = "key_lelinkfp_data";
    private static final String lelinkFpDataBase64Key = "key_lelinkfp_data_b";

    /**
     * The stored value is treated as Base64 text. An empty value decodes to an empty string; an
     * undecodable one is logged by decodeBase64 and returned as stored.
     */
    public static String getLelinkFpData() {
        String data = Preference.getInstance().getString(lelinkFpDataBase64Key, "");
        return decodeBase64(data);
    }

    /**
     * [String] setRaopData  setting
     */
    private static final String raopDataKey = "key_raop_data";

    public static void setRaopData(String value) {
        // Any exception from the store is logged and swallowed, so callers cannot tell whether the
        // write succeeded. setLelinkData below behaves the same.
        try {
            Preference.getInstance().putString(raopDataKey, value);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public static String getRaopData() {
        return Preference.getInstance().getString(raopDataKey, "");
    }

    /**
     * [String] setLelinkData  setting
     */
    private static final String lelinkDataKey = "key_lelink_data";

    public static void setLelinkData(String value) {
        try {
            Preference.getInstance().putString(lelinkDataKey, value);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public static String getLelinkData() {
        return Preference.getInstance().getString(lelinkDataKey, "");
    }

    /**
     * [String] FP配置异步处理
     */
    public static void uploadFpData(final String data) {
        // A FpDataTask built from data is passed to AsyncManager.exeRunnable under the name
        // "sFpDta". This method writes nothing to the store itself.
        AsyncManager.getInstance().exeRunnable("sFpDta", new FpDataTask(data), null);
    }

    /**
     * [String] 用于过滤可疑设备的数据
     */
    private static final String blackDes = "lastblackdes";

    public static void setLastBlackDes(String des) {
        Preference.getInstance().putString(blackDes, des);
    }

    public static String getLastBlackDes() {
        return Preference.getInstance().getString(blackDes, "");
    }

    /**
     * [long] 与服务器的时间差
     */
    private static final String netDelayKey = "net_delay";

    public static void setNetDelay(long delay) {
        // The offset is kept as a long and reads 0 when it was never measured, which looks the
        // same to callers as no difference.
        Preference.getInstance().putLong(netDelayKey, delay);
    }

    public static long getNetDelay() {
        return Preference.getInstance().getLong(netDelayKey, 0);
    }

    /**
     * [String] IM初始化的IP
     */
    @Deprecated
    private final String imRootKey = "im_root";
    private static final String imRootBase64Key = "im_root_b";

    /**
     * Stored as Base64 under the Base64 key and decoded by getImRoot. A null argument makes
     * getBytes throw inside encodeBase64, which logs the error and passes the null on to
     * putString.
     */
    public static void setImRoot(String data) {
        data = encodeBase64(data);
        Preference.getInstance().putString(imRootBase64Key, data);
    }

    public static String getImRoot() {
        // An empty stored value decodes to an empty string.
        String imRoot = Preference.getInstance().getString(imRootBase64Key, "");
        return decodeBase64(imRoot);
    }

    /**
     * [String] 前台域名
     */
    @Deprecated
    private final String ipTypeKey = "ip_type";

    /**
     * [Boolean] 预登陆
     */
    @Deprecated
    private final String preLoginKey = "pre_login";

    @Deprecated
    private final String loginParamsKey = "key_login_params";
    @Deprecated
    private final String loginParamsTimeKey = "key_login_params_time";

    @Deprecated
    private final String deviceScannerDateKey = "device_scanner_date";
    @Deprecated
    private final String deviceScannerPreKey = "device_scanner_pre";

    /**
     * [int] 是否使用Dlna
     */
    private static final String useDlnaKey = "dlna_enable";

    public static void setDlnaEnable(int enable) {
        // Only the two ConfigControl values are accepted; anything else is dropped and the stored
        // choice stays.
        if (enable == ConfigControl.sdkPort || enable == ConfigControl.sdkPortFallback) {
            Preference.getInstance().putInt(useDlnaKey, enable);
        }
    }

    /**
     * DLNA UPC
     */
    private static final String dlnaUPCKey = "dlna_upc";

    public static void setDlnaUpc(String upc) {
        Preference.getInstance().putString(dlnaUPCKey, upc);
    }

    public static String getDlnaUpc() {
        // When checkFeature rejects the key, the UPC is reported as empty even if one was stored.
        if (!Preference.checkFeature(dlnaUPCKey)) {
            return "";
        }
        return Preference.getInstance().getString(dlnaUPCKey, "");
    }


    /**
     * Reports enabled when checkFeature rejects the key or when the stored value equals
     * ConfigControl.sdkPort. The default is also sdkPort, so only a stored sdkPortFallback
     * disables DLNA.
     */
    public static boolean isDlnaEnabled() {
        if (!Preference.checkFeature(useDlnaKey)) {
            return true;
        }
        return Preference.getInstance().getInt(useDlnaKey, ConfigControl.sdkPort)
                == ConfigControl.sdkPort;
    }

    private static final String lelinkFpKey = "lelink_fp_enable";

    public static boolean isLelinkFpEnabled() {
        // Defaults to 1, so this reports enabled until a 0 is stored.
        int enable = Preference.getInstance().getInt(lelinkFpKey, 1);
        return enable == 1;
    }

    public static void setLelinkFpEnable(int enable) {
        // Values other than 0 and 1 are ignored and the stored value is kept.
        if (enable == 1 || enable == 0) {
            Preference.getInstance().putInt(lelinkFpKey, enable);
        }
    }

    /**
     * [Integer] 投屏授权密码方式
     */
    private static final String authModeKey = "authmode";

    public static void setAuthMode(int mode) {
        Preference.getInstance().putInt(authModeKey, mode);
    }

    public static int getAuthMode() {
        return Preference.getInstance().getInt(authModeKey, 0);
    }

    /**
     * [String] 授权密码
     */
    private static final String authPwdKey = "auth_pwd";

    /**
     * The password is written as given, without the Base64 step used for some other keys, and
     * reads as empty when unset.
     */
    public static void setAuthPwd(String pwd) {
        Preference.getInstance().putString(authPwdKey, pwd);
    }

    public static String getAuthPwd() {
        return Preference.getInstance().getString(authPwdKey, "");
    }

    /**
     * 投屏广告开关
     **/
    private static int adEnableState = 1;
    private static final String adEnableKey = "ad_enable";

    /**
     * Changes only the in-memory field and persists nothing, so the state is 1 again whenever the
     * class is loaded in a new process. adEnableKey serves only as the argument to checkFeature.
     */
    public static void setAdEnableState(int state) {
        adEnableState = state;
    }

    /**
     * Returns 1 when checkFeature rejects adEnableKey, ignoring any value set. Otherwise it
     * returns the last state passed to setAdEnableState.
     */
    public static int isAdEnable() {
        if (!Preference.checkFeature(adEnableKey)) {
            return 1;
        }
        return adEnableState;
    }

    /**
     * 数据上报开关
     **/
    private static int dataReportState = 1;
    private static final String dataReportKey = "datareport_enable";

    /**
     * Same pattern as the ad switch: held only in memory and starting at 1.
     */
    public static void setDataReportState(int state) {
        dataReportState = state;
    }

    /**
     * checkFeature on dataReportKey decides whether the in-memory state is consulted at all; a
     * rejected key yields 1.
     */
    public static int isDataReportEnable() {
        if (!Preference.checkFeature(dataReportKey)) {
            return 1;
        }
        return dataReportState;
    }

    /**
     * 是否开启mDns
     **/
    private static final String mDNSEnableKey = "mdns_enable";

    public static void setMdnsEnable(int state) {
        Preference.getInstance().putInt(mDNSEnableKey, state);
    }

    public static int getMdnsEnable() {
        // A rejected key and an unset key both yield 1, so mDNS counts as on unless the feature
        // check passes and another value is stored.
        if (!Preference.checkFeature(mDNSEnableKey)) {
            return 1;
        }
        int state = Preference.getInstance().getInt(mDNSEnableKey, 1);
        return state;
    }

    /**
     * 投屏端口
     **/
    private static final String castPortKey = "cast_port";

    public static void setCastPort(int port) {
        Preference.getInstance().putInt(castPortKey, port);
    }

    public static int getCastPort() {
        // -1 is returned both when the key is rejected and when no port was stored, so -1 stands
        // for "no configured port" in both cases.
        if (!Preference.checkFeature(castPortKey)) {
            return -1;
        }
        return Preference.getInstance().getInt(castPortKey, -1);
    }

    /**
     * 显示投放日志信息
     */
    private static final String showDetailCastInfoKey = "show_detail_cast_info";

    public static void setDetailCastInfo(int ison) {
        Preference.getInstance().putInt(showDetailCastInfoKey, ison);
    }

    public static int getDetailCastInfo() {
        return Preference.getInstance().getInt(showDetailCastInfoKey, 0);
    }

    /**
     * 投屏端显示视频logo
     **/
    private static final String videoLogoKey = "video_logo";

    public static void setVideoLogo(int state) {
        Preference.getInstance().putInt(videoLogoKey, state);
    }

    public static int getVideoLogo() {
        // A rejected key and an unset key both give 1.
        if (!Preference.checkFeature(videoLogoKey)) {
            return 1;
        }
        return Preference.getInstance().getInt(videoLogoKey, 1);
    }


    /**
     * 投屏端显示镜像logo
     **/
    private static final String mirrorLogoKey = "mirror_logo";


    public static void setMirrorLogo(int state) {
        Preference.getInstance().putInt(mirrorLogoKey, state);
    }

    public static int getMirrorLogo() {
        // Same rule as getVideoLogo: 1 unless the feature check passes and another value is
        // stored.
        if (!Preference.checkFeature(mirrorLogoKey)) {
            return 1;
        }
        return Preference.getInstance().getInt(mirrorLogoKey, 1);
    }

    /**
     * 视频格式
     */
    private static final String videoFrameTypeKey = "videoframe_type";

    public static void setVideoFrameType(int type) {
        Preference.getInstance().putInt(videoFrameTypeKey, type);
    }

    public static int getVideoFrameType() {
        // 1001 is returned when no video frame type was stored.
        return Preference.getInstance().getInt(videoFrameTypeKey, 1001);
    }

    /**
     * 音频格式
     */
    private static final String audioFrameTypeKey = "audioframe_type";

    public static void setAudioFrameType(int type) {
        Preference.getInstance().putInt(audioFrameTypeKey, type);
    }

    public static int getAudioFrameType() {
        // 2000 is returned when no audio frame type was stored.
        return Preference.getInstance().getInt(audioFrameTypeKey, 2000);
    }

    /**
     * [int] 权限模式
     */
    private static final String permissionModeKey = "key_permission_mode";

    public static int getPermissionMode() {
        // 3 is returned both when checkFeature rejects the key and when nothing was stored.
        if (!Preference.checkFeature(permissionModeKey)) {
            return 3;
        }
        return Preference.getInstance().getInt(permissionModeKey, 3);
    }

    public static void setPermissionMode(int mode) {
        Preference.getInstance().putInt(permissionModeKey, mode);
    }

    /**
     * [Int] DID类型
     */
    private static final String didTypeKey = "key_did_type";

    public static int getDidType() {
        // 1 is returned both when the key is rejected and when nothing was stored.
        if (!Preference.checkFeature(didTypeKey)) {
            return 1;
        }
        return Preference.getInstance().getInt(didTypeKey, 1);
    }

    public static void setDidType(int type) {
        Preference.getInstance().putInt(didTypeKey, type);
    }

    /**
     * [String] 权限sn
     */
    private static final String permissionSnKey = "key_permission_sn";

    public static String getPermissionSn() {
        // The SN reads as empty when the feature check rejects the key, even if one was stored.
        // The backpath getter below follows the same rule.
        if (!Preference.checkFeature(permissionSnKey)) {
            return "";
        }
        return Preference.getInstance().getString(permissionSnKey, "");
    }

    public static void setPermissionSn(String sn) {
        Preference.getInstance().putString(permissionSnKey, sn);
    }


    /**
     * [String] 权限backpath
     */
    private static final String permissionBackPathKey = "key_permission_backpath";

    public static String getPermissionBackpath() {
        if (!Preference.checkFeature(permissionBackPathKey)) {
            return "";
        }
        return Preference.getInstance().getString(permissionBackPathKey, "");
    }

    public static void setPermissionBackpath(String backpath) {
        Preference.getInstance().putString(permissionBackPathKey, backpath);
    }

    /**
     * 播放器云配置
     */
    public static void setPlayerCloudConfig(String config) {
        // The key is a literal shared with getPlayerCloudConfig; both must use the same text.
        Preference.getInstance().putString("player_cloud_config", config);
    }

    public static String getPlayerCloudConfig() {
        return Preference.getInstance().getString("player_cloud_config", "");
    }

    /**
     * musicui start
     */
    private static final String musiucuiEnable = "musicui_enable";

    public static int getMusicuiEnable() {
        // Defaults to 1 when nothing has been stored.
        return Preference.getInstance().getInt(musiucuiEnable, 1);
    }

    public static void setMusicuiEnable(int state) {
        Preference.getInstance().putInt(musiucuiEnable, state);
    }

    /**
     * musicui end
     */

    /**
     * [int] 镜像重启播放器
     */
    private static final String resetPlayerWhenMirror = "resetPlayerWhenMirror_int";

    public static void setResetPlayerWhenMirror(int state) {
        Preference.getInstance().putInt(resetPlayerWhenMirror, state);
    }

    public static int getResetPlayerWhenMirror() {
        return Preference.getInstance().getInt(resetPlayerWhenMirror, 0);
    }

    /**
     * [int] 镜像显示PIN码的方式
     */
    private static final String mirrorPinShowType = "mirror_pin_show_type";


    public static void setMirrorPinShowType(int type) {
        Preference.getInstance().putInt(mirrorPinShowType, type);
    }

    public static int getMirrorPinShowType() {
        // -1 marks that no PIN show type has been stored.
        return Preference.getInstance().getInt(mirrorPinShowType, -1);
    }

    /**
     * [String] 大屏pin码下发
     */
    private static final String pinShowObjJson = "pin_show_obj_json_str";

    public static void setPinShowObjJson(String json) {
        Preference.getInstance().putString(pinShowObjJson, json);
    }

    public static String getPinShowObjJson() {
        // Passes null as the default, so callers receive null rather than an empty string when
        // nothing was delivered.
        return Preference.getInstance().getString(pinShowObjJson, null);
    }

    /**
     * [String] 大屏水印文案
     */
    private static final String scrollTextObjJson = "scroll_text_obj_json_str";

    public static void setScrollTextObjJson(String json) {
        Preference.getInstance().putString(scrollTextObjJson, json);
    }

    public static String getScrollTextObjJson() {
        // Like the PIN JSON, this yields null when unset.
        return Preference.getInstance().getString(scrollTextObjJson, null);
    }

    /**
     * [String] app信息
     */
    private static final String appInfoKey = "appinfo";

    public static void setAppInfo(String json) {
        Preference.getInstance().putString(appInfoKey, json);
    }

    public static String getAppInfo() {
        // "0" is returned when checkFeature rejects the key and also when nothing was stored, so
        // callers get a non-null string in both cases.
        if (!Preference.checkFeature(appInfoKey)) {
            return "0";
        }
        String appInfo = Preference.getInstance().getString(appInfoKey, "0");
        return appInfo;
    }

    /**
     * [String] logo
     */
    private static final String logoKey = "logo";

    public static void setLogo(String json) {
        // An empty or null value removes the key instead of storing an empty string, so getLogo
        // falls back to its resource default.
        if (TextUtils.isEmpty(json)) {
            Preference.getInstance().remove(logoKey);
        } else {
            Preference.getInstance().putString(logoKey, json);
        }
    }

    public static String getLogo() {
        // The fallback is the string Resource.getString returns for the fixed resource name,
        // looked up again on each call. It is used for a rejected key and for an unset one.
        if (!Preference.checkFeature(logoKey)) {
            return Resource.getString("lebotouping");
        }
        String logo = Preference.getInstance().getString(logoKey, Resource.getString("lebotouping"));
        return logo;
    }

    /**
     * pinMode 设置pin码
     */
    private static final String pinMode = "pin_mode";

    public static void setPinMode(int mode) {
        Preference.getInstance().putInt(pinMode, mode);
    }

    public static int getPinMode() {
        // 0 is returned both when the key is rejected and when it is unset.
        if (!Preference.checkFeature(pinMode)) {
            return 0;
        }
        return Preference.getInstance().getInt(pinMode, 0);
    }

    /**
     * 镜像和视频投放云配置
     */
    private static final String videoSetting = "video_setting";
    private static final String mirrorSetting = "mirror_setting";

    public static void setVideoSetting(int type) {
        Preference.getInstance().putInt(videoSetting, type);
    }

    public static int getVideoSetting() {
        // Defaults to 1; the mirror setting below uses the same default.
        return Preference.getInstance().getInt(videoSetting, 1);
    }

    public static void setMirrorSetting(int type) {
        Preference.getInstance().putInt(mirrorSetting, type);
    }

    public static int getMirrorSetting() {
        return Preference.getInstance().getInt(mirrorSetting, 1);
    }

    /**
     * 镜像loading动画
     */
    private static final String mirrorLoadingView = "mirror_loading_view";

    public static void setMirrorLoadingView(int type) {
        Preference.getInstance().putInt(mirrorLoadingView, type);
    }

    public static int getMirrorLoadingView() {
        // Defaults to 1 when no loading view type is stored.
        return Preference.getInstance().getInt(mirrorLoadingView, 1);
    }

    /**
     * 播控镜像进度控制
     */
    private static final String miShowProgress = "mi_show_progress";

    public static void setMiShowProgress(int enable) {
        Preference.getInstance().putInt(miShowProgress, enable);
    }

    public static int getMiShowProgress() {
        // Defaults to 0 when nothing is stored.
        return Preference.getInstance().getInt(miShowProgress, 0);
    }

    /**
     * [String] uid
     */
    private static final String uidKey = "server_uid";

    public static void setServerUid(String json) {
        // The argument is named json but is stored as given, without parsing. The hid and
        // registration time setters below work the same way.
        Preference.getInstance().putString(uidKey, json);
    }

    public static String getServerUid() {
        return Preference.getInstance().getString(uidKey, "");
    }

    /**
     * [String] hid
     */
    private static final String hidKey = "server_hid";

    public static void setServerHid(String json) {
        Preference.getInstance().putString(hidKey, json);
    }

    public static String getServerHid() {
        return Preference.getInstance().getString(hidKey, "");
    }

    /**
     * [String] regtime
     */
    private static final String regtimeKey = "reg_time";

    public static void setRegTime(String json) {
        Preference.getInstance().putString(regtimeKey, json);
    }

    public static String getRegTime() {
        return Preference.getInstance().getString(regtimeKey, "");
    }

    /**
     * [String] DLNA 配置（mac、push_green）
     */
    private static final String dlnaConfig = "dlna_config";

    public static void setDlnaConfig(String json) {
        Preference.getInstance().putString(dlnaConfig, json);
    }

    public static String getDlnaConfig() {
        return Preference.getInstance().getString(dlnaConfig, "");
    }

    /**
     * [int] 多倍速值
     */
    private static final String mutipleSpeed = "multiple_speed";

    public static void setMultipleSpeed(int speed) {
        Preference.getInstance().putInt(mutipleSpeed, speed);
    }

    public static int getMultipleSpeed() {
        // Defaults to 1 when no speed has been stored.
        return Preference.getInstance().getInt(mutipleSpeed, 1);
    }


    /**
     * [long] 上报无效设备
     */
    private static final String reportInvalidDevStamp = "report_invalid_dev_stamp";

    /**
     * Stores the current wall-clock time in milliseconds as the mark.
     */
    public static void markInvalidDevReportStamp() {
        Preference.getInstance().putLong(reportInvalidDevStamp, System.currentTimeMillis());
    }

    /**
     * -1 means no report time has been stored yet.
     */
    public static long getInvalidDevReportStamp() {
        return Preference.getInstance().getLong(reportInvalidDevStamp, -1);
    }


    /**
     * [long] 投屏会议Iv
     */
    private static final String conferenceIvKey = "conference_iv";

    /**
     * Reads 0 when no value has been stored.
     */
    public static long getConferenceIv() {
        return Preference.getInstance().getLong(conferenceIvKey, 0);
    }

    public static void setConferenceIv(long iv) {
        Preference.getInstance().putLong(conferenceIvKey, iv);
    }

    /**
     * conferencePincodeDataKey is declared further down. Java allows this because the constant is
     * only read inside the method body.
     */
    public static String getConferencePincodeData() {
        return Preference.getInstance().getString(conferencePincodeDataKey, "");
    }

    public static void setConferencePincodeData(String pincodeData) {
        Preference.getInstance().putString(conferencePincodeDataKey, pincodeData);
    }

    /**
     * 投屏会议PINCode密文
     */
    private static final String conferencePincodeDataKey = "conference_pincode_data";


    /**
     * 展示骚扰菜单
     */
    private static final String showHarassMenuKey = "show_harass_menu";

    public static void setShowHarassMenu(int value) {
        Preference.getInstance().putInt(showHarassMenuKey, value);
    }

    public static int getShowHarassMenu() {
        // Defaults to 0, so the menu stays hidden until another value is stored.
        return Preference.getInstance().getInt(showHarassMenuKey, 0);
    }

    /**
     * recover QR url status
     */
    private static int pendingMode = 0;

    /**
     * Kept in a static field only and never persisted; it starts at 0 in each process.
     */
    public static void setPendingMode(int val) {
        pendingMode = val;
    }

    public static int getPendingMode() {
        return pendingMode;
    }

    private static final String customerIdKey = "customer_id_setting";

    public static void setCustomerId(String id) {
        Preference.getInstance().putString(customerIdKey, id);
    }

    public static String getCustomerId() {
        String customerId = Preference.getInstance().getString(customerIdKey, "");
        return customerId;
    }

    /**
     * [int] DLNA 间隔
     */
    private static final String dlna_interval = "dlna_interval";

    public static void setDlnaInterval(int interval) {
        Preference.getInstance().putInt(dlna_interval, interval);
    }

    public static int getDlnaInterval() {
        // Stored values of 0 or below, and the unset case, all become 3, so this always returns a
        // positive interval. For example, a stored -5 yields 3 and a stored 10 yields 10.
        int interval = Preference.getInstance().getInt(dlna_interval, 3);
        if (interval <= 0) interval = 3;
        return interval;
    }

    /**
     * [long] 电视检测到4k代码写入的时间
     */
    private static final String skyworthDongle4kVideoTime = "skyworth_dongle_4k_video_time";

    public static long getSkyworthDongle4kVideoTime() {
        return Preference.getInstance().getLong(skyworthDongle4kVideoTime, 0);
    }

    public static void setSkyworthDongle4kVideoTime(long duration) {
        Preference.getInstance().putLong(skyworthDongle4kVideoTime, duration);
    }

    /**
     * [int] 4k视频提示
     */
    private static final String skyworth4kVideoTips = "skyworth_4k_video_tips";

    public static int getSkyworth4kVideoTips() {
        return Preference.getInstance().getInt(skyworth4kVideoTips, 0);
    }

    public static void setSkyworth4kVideoTips(int duration) {
        Preference.getInstance().putInt(skyworth4kVideoTips, duration);
    }

    private static final String languageKey = "language";

    public static void setLanguage(int language) {
        Preference.getInstance().putInt(languageKey, language);
    }

    public static int getLanguage() {
        // -1 is returned when no language has been stored.
        return Preference.getInstance().getInt(languageKey, -1);
    }


    private static final String mirrorDecoderKey = "mirror_decoder";

    public static void setMirrorDecoder(int decoder) {
        Preference.getInstance().putInt(mirrorDecoderKey, decoder);
    }

    public static int getMirrorDecoder() {
        // Reads 0 when no decoder choice has been stored.
        return Preference.getInstance().getInt(mirrorDecoderKey, 0);
    }

    /**
     * Feature Channel 用户传入
     */
    private static final String featureChKey = "feature_ch";

    public static void setFeatureCh(int featureCh) {
        Preference.getInstance().putInt(featureChKey, featureCh);
    }

    public static int getFeatureCh() {
        return Preference.getInstance().getInt(featureChKey, 0);
    }

    /**
     * socket keepalive timeout
     */
    private static final String sockWaitTimeoutKey = "sock_wait_timeout";

    public static int getSockWaitTimeout() {
        // 45 is returned when no timeout has been stored; the unit is not fixed by this code.
        return Preference.getInstance().getInt(sockWaitTimeoutKey, 45);
    }

    public static void setSockWaitTimeout(int value) {
        Preference.getInstance().putInt(sockWaitTimeoutKey, value);
    }

    /**
     * 单屏虚拟权限配置
     */
    private static final String perssionDidData = "perssion_did_data";

    public static void setPerssionDidData(String data) {
        Preference.getInstance().putString(perssionDidData, data);
    }

    public static String getPerssionDidData() {
        return Preference.getInstance().getString(perssionDidData, "");
    }

    private static final String lowLatency1 = "low_latency_1";

    public static void setLowLatency1(int type) {
        Preference.getInstance().putInt(lowLatency1, type);
    }

    public static int getLowLatency1() {
        // -1 when unset.
        return Preference.getInstance().getInt(lowLatency1, -1);
    }

    /**
     * [int] 镜像Ip优先策略
     * -1 非云端策略优先
     * 0 云端策略优先
     * 1 设备自己ip优先
     * 2 wps网段ip优先
     * 3 热点段ip优先
     * 4 以太网段ip优先
     * 5 wlan1网段的ip
     * 6 wifi aware网段
     * 7 app自定义的网段
     */
    private static final String preferIpKey = "prefer_ip";

    public static void setPreferIp(int ips) {
        Preference.getInstance().putInt(preferIpKey, ips);
    }

    public static int getPreferIp() {
        // The default 0 is the cloud-first entry in the list above.
        return Preference.getInstance().getInt(preferIpKey, 0);
    }


    /**
     * [int] 音量调整策略
     * 0 sdk内置
     * 1 辅助功能
     * 2 系统api
     * 3 通知辅助
     * -1不做处理
     */
    private static final String preferVolumeKey = "prefer_volume_type";

    public static void setPreferVolumeType(int type) {
        Preference.getInstance().putInt(preferVolumeKey, type);
    }

    public static int getPreferVolumeType() {
        // The default 0 is the built-in entry in the list above.
        return Preference.getInstance().getInt(preferVolumeKey, 0);
    }

    /**
     * [String] 下发的端口号
     */
    private static final String serverPortsKey = "server_ports";

    public static void setServerPorts(String value) {
        // The string is parsed later by getServerPortArray, which accepts only a range such as
        // "21000-21029" or a comma list of at least 30 ports. Any other text is still stored but
        // yields null there.
        Preference.getInstance().putString(serverPortsKey, value);
    }

    //TV端是否全局多镜像上报SDK  200：历史逻辑 201:多镜像打印
    private static final String multipleTypeKey = "prefer_multiple_type";

    public static int getPreferMultipleType() {
        // Reads 0 when no type was stored.
        return Preference.getInstance().getInt(multipleTypeKey, 0);
    }

    public static void setPreferMultipleType(int type) {
        Preference.getInstance().putInt(multipleTypeKey, type);
    }

    /**
     * [boolean] 保存是否同意sdk投放协议
     */
    private static final String agreedServiceKey = "agreed_service";

    public static boolean isAgreedService() {
        // Reads false until agreement has been stored.
        return Preference.getInstance().getBoolean(agreedServiceKey, false);

    }

    public static void setAgreedService(boolean agree) {
        Preference.getInstance().putBoolean(agreedServiceKey, agree);
    }


    /**
     * [boolean] 保存是否间接同意协议
     * 如果为true，则不需要再弹出弹窗
     */
    private static final String openServiceKey = "open_service_agree";

    public static boolean isOpenServiceAgree() {
        // Defaults to false.
        return Preference.getInstance().getBoolean(openServiceKey, false);
    }

    public static void setOpenServiceAgree(boolean agree) {
        Preference.getInstance().putBoolean(openServiceKey, agree);
    }

    /**
     * [int] 保存二维码等弹窗宽度高度
     * 0 为默认控制
     * 1 为宽，固定数字
     * 2 为高，固定数字
     */
    private static final String preferPopMode = "prefer_pop_mode";

    public static int getPreferPopMode() {
        // The default 0 is the default-control entry above.
        return Preference.getInstance().getInt(preferPopMode, 0);
    }

    public static void setPreferPopMode(int ips) {
        Preference.getInstance().putInt(preferPopMode, ips);
    }


    //仅支持“21000-21029” or "21000,21001,21002,"格式，且至少30个
    public static int[] getServerPortArray() {
        // Reads the string written by setServerPorts and returns the ports it describes. Returns
        // null when the string is missing, too short or malformed, or holds non-numbers.
        try {
            String portArrayStr = Preference.getInstance().getString(serverPortsKey, null);
            if (!TextUtils.isEmpty(portArrayStr)) {
                int[] portOrigin = null;
                // A hyphen selects the range form. Such a string never reaches the comma branch,
                // even if the range checks below fail.
                if (portArrayStr.contains("-")) {
                    String[] ports = portArrayStr.split("-");
                    if (ports != null && ports.length == 2) {
                        int start = Integer.valueOf(ports[0]);
                        int end = Integer.valueOf(ports[1]);
                        // A range must cover at least 30 ports. "21000-21029" gives end - start =
                        // 29 and thirty entries, 21000 to 21029, while "21000-21028" gives 28 and
                        // falls through to null. An end below the start also fails this test.
                        if (start >= 0 && end >= 0 && (end - start) >= 29) {
                            portOrigin = new int[(end - start) + 1];
                            // Fills the array in order, so index i - start holds port i.
                            for (int i = start; i <= end; i++) {
                                portOrigin[i - start] = i;
                            }
                            return portOrigin;
                        }
                    }
                } else if (portArrayStr.contains(",")) {
                    String[] ports = portArrayStr.split(",");
                    // A list needs at least 30 parts, so "21000,21001" returns null. Parts are
                    // parsed but not range-checked or deduplicated, so each repeated entry still
                    // counts toward the 30.
                    if (ports != null && ports.length >= 30) {
                        portOrigin = new int[ports.length];
                        for (int i = 0; i < ports.length; i++) {
                            // Integer.valueOf throws NumberFormatException on a blank, spaced or
                            // non-numeric part, such as the empty piece between ",,". The catch
                            // below turns that into null.
                            portOrigin[i] = Integer.valueOf(ports[i]);
                        }
                        return portOrigin;
                    }
                }
            }
        } catch (Exception e) {
            // Parse failures are logged, and the method returns null like any other rejected
            // input.
            SinkLog.w(TAG, e);
        }
        // Returns null rather than an empty array, so callers must check for it.
        return null;
    }

    /**
     * [String] 预认证id
     */
    private static final String authPreIdKey = "auth_pre_id";

    public static void setAuthPreId(String id) {
        Preference.getInstance().putString(authPreIdKey, id);
    }

    public static String getAuthPreId() {
        return Preference.getInstance().getString(authPreIdKey, "");
    }

    /**
     * [int] 黑名单标志位
     */
    private static final String authBlacklistFlagKey = "auth_blacklist_flag";

    public static void setAuthBlacklistFlag(int flag) {
        Preference.getInstance().putInt(authBlacklistFlagKey, flag);
    }

    public static int getAuthBlacklistFlag() {
        return Preference.getInstance().getInt(authBlacklistFlagKey, 0);
    }

    /**
     * [int] 认证开关标志位
     */
    private static final String authBindStatusKey = "auth_bind_status";

    public static void setAuthBindStatus(int flag) {
        Preference.getInstance().putInt(authBindStatusKey, flag);
    }

    public static int getAuthBindStatus() {
        return Preference.getInstance().getInt(authBindStatusKey, 0);
    }


    /**
     * [long] 环境监测上报时间
     */
    private static final String envReportTime = "env_report_time";

    public static void setEnvReportTime(long time) {
        Preference.getInstance().putLong(envReportTime, time);
    }

    public static long getEnvReportTime() {
        // 0 means no report time has been stored.
        return Preference.getInstance().getLong(envReportTime, 0L);
    }

    /**
     * [String] 全屏镜像设备记录，最多保留最近100个
     */
    private static final String fullMirrorDevice = "full_mirror_device";

    /**
     * Appends uid to the semicolon-joined list and keeps at most 100 entries by dropping the
     * oldest. A uid already present is added again rather than moved.
     */
    public static void addFullMirrorDevice(String uid) {
        String devices[] = getFullMirrorDevices();
        if (devices == null) {
            // First entry: the list is stored as the bare uid, with no separator.
            Preference.getInstance().putString(fullMirrorDevice, uid);//没存储过
        } else {
            StringBuilder builder = new StringBuilder();
            // With fewer than 100 entries, all are kept and the new uid goes last, so 99 entries
            // become 100.
            if (devices.length < 100) {
                for (String sDevice : devices) {
                    builder.append(sDevice);
                    builder.append(";");
                }
                builder.append(uid);
                Preference.getInstance().putString(fullMirrorDevice, builder.toString());
            } else {
                // At 100 or more entries, only the last 99 are kept before the new uid. With 100
                // entries, begin is 0 and the loop copies indices 1 to 99, giving 100 after the
                // append. With 120 entries, begin is 20 and indices 21 to 119 are copied.
                int begin = devices.length - 100;
                for (int j = begin + 1; j < devices.length; j++) {
                    builder.append(devices[j]);
                    builder.append(";");
                }
                builder.append(uid);
                Preference.getInstance().putString(fullMirrorDevice, builder.toString());
            }
        }
    }

    /**
     * Returns null when nothing is stored or the string is empty. Otherwise it splits on
     * semicolons, and String.split drops trailing empty parts.
     */
    public static String[] getFullMirrorDevices() {
        String devicesStr = Preference.getInstance().getString(fullMirrorDevice, null);
        if (!TextUtils.isEmpty(devicesStr)) {
            return devicesStr.split(";");
        }
        return null;
    }

    /**
     * [int] 广告请求超时时间
     */
    private static final String adConnectTimeout = "ad_connect_timeout";

    public static void setAdConnectTimeout(int timeout) {
        Preference.getInstance().putInt(adConnectTimeout, timeout);
    }

    public static int getAdConnectTimeout() {
        // Reads 0 when unset; the retry count and the ad space time below share that default.
        return Preference.getInstance().getInt(adConnectTimeout, 0);
    }

    /**
     * [int] 广告请求重试次数
     */
    private static final String adRetryCount = "ad_retry_count";

    public static void setAdRetryCount(int count) {
        Preference.getInstance().putInt(adRetryCount, count);
    }

    public static int getAdRetryCount() {
        return Preference.getInstance().getInt(adRetryCount, 0);
    }

    /**
     * [int] 视频列表广告间隔时间
     */
    private static final String videoListAdSpaceTime = "video_list_ad_space_time";

    public static void setVideoListAdSpaceTime(int timeout) {
        Preference.getInstance().putInt(videoListAdSpaceTime, timeout);
    }

    public static int getVideoListAdSpaceTime() {
        return Preference.getInstance().getInt(videoListAdSpaceTime, 0);
    }

    /**
     * [Boolean] 镜像Logo是否隐藏
     */
    private static final String mirrorLogoHide = "mirror_Logo_hide";

    public static void setMirrorLogoHide(boolean isShow) {
        // The argument is stored as the hide flag exactly as passed, and isMirrorLogoHide returns
        // it unchanged.
        Preference.getInstance().putBoolean(mirrorLogoHide, isShow);
    }

    public static boolean isMirrorLogoHide() {
        return Preference.getInstance().getBoolean(mirrorLogoHide, false);
    }

    /**
     * [Integer] 镜像pin码源设备信息是否展示
     */
    private static final String mirrorSourceInfoShow = "mirror_source_info_show";

    public static void setMirrorSourceInfoShow(int isShow) {
        Preference.getInstance().putInt(mirrorSourceInfoShow, isShow);
    }

    public static int getMirrorSourceInfoShow() {
        // Reads 0 when nothing is stored; the menu show type below has the same default.
        return Preference.getInstance().getInt(mirrorSourceInfoShow, 0);
    }

    /**
     * [Integer] 镜像时菜单显示的控制开关
     */
    private static final String mirrorMenuShowType = "mirror_menu_show_type";

    public static void setMirrorMenuShowType(int type) {
        Preference.getInstance().putInt(mirrorMenuShowType, type);
    }

    public static int getMirrorMenuShowType() {
        return Preference.getInstance().getInt(mirrorMenuShowType, 0);
    }

    /**
     * [Integer] 鉴权图标下方文字拼接域名
     */
    private static final String authDomain = "auth_domain";

    public static void setAuthDomain(int domain) {
        Preference.getInstance().putInt(authDomain, domain);
    }

    public static int getAuthDomain() {
        // -1 when no domain value has been stored.
        return Preference.getInstance().getInt(authDomain, -1);
    }

    /**
     * [String] userid
     */
    private static final String userId = "user_id";

    public static void setUserId(String id) {
        Preference.getInstance().putString(userId, id);
    }

    public static String getUserId() {
        return Preference.getInstance().getString(userId, "");
    }

    /**
     * [String] usersessionid
     */
    private static final String userSessionId = "user_session_id";

    public static void setUserSessionId(String id) {
        Preference.getInstance().putString(userSessionId, id);
    }

    public static String getUserSessionId() {
        return Preference.getInstance().getString(userSessionId, "");
    }

    /**
     * [String] 日志保存地址
     */
    private static final String logDir = "log_dir";

    public static void setLogDir(String newDir) {
        Preference.getInstance().putString(logDir, newDir);
    }

    public static String getLogDir() {
        // Returns null, not an empty string, when no log directory was set. The photo directory
        // below works the same way.
        return Preference.getInstance().getString(logDir, null);
    }

    /**
     * [String] 照片保存地址
     */
    private static final String photoDir = "photo_dir";

    public static void setPhotoDir(String newDir) {
        Preference.getInstance().putString(photoDir, newDir);
    }

    public static String getPhotoDir() {
        return Preference.getInstance().getString(photoDir, null);
    }

    /**
     * [Integer] 投屏大厅设备广播动画开关选择
     */
    private static final String broadcastState = "broadcast_state";

    public static void setBroadcastState(int open) {
        Preference.getInstance().putInt(broadcastState, open);
    }

    public static int getBroadcastState() {
        // Reads 0 when no state was stored.
        return Preference.getInstance().getInt(broadcastState, 0);
    }

    /**
     * [Integer] lelink-fp-assitant open和close状态
     */
    private static final String lelinkFpAssitantState = "lelink_fp_assistant_status";

    public static void setLelinkFpAssistantStatus(int open) {
        Preference.getInstance().putInt(lelinkFpAssitantState, open);
    }

    public static int getLelinkFpAssistantStatus() {
        return Preference.getInstance().getInt(lelinkFpAssitantState, 0);
    }


    /**
     * 镜像打开时是否可同步更新云端信息
     */
    private static final String flog = "mirror_sync_flog";

    public static int getMirrorSyncFlog() {
        return Preference.getInstance().getInt(flog, 0);
    }

    public static void setMirrorSyncFlog(int syncFlog) {
        Preference.getInstance().putInt(flog, syncFlog);
    }

    //投屏小窗显示
    public static void setPreemptViewShow(boolean show) {
        Preference.getInstance().putBoolean("key_preempt_view_show", show);
    }

    public static boolean isPreemptViewShow() {
        // Defaults to true, so the small window shows until false is stored. The key literal is
        // repeated in the setter, so both must change together.
        return Preference.getInstance().getBoolean("key_preempt_view_show", true);
    }


    //老单屏方案，视频地址为ijk播放时，如果地址无效，重试
    private static final String retry_flog = "player_retry_flog";

    public static void setPlayerRetryFlog(int flog) {
        Preference.getInstance().putInt(retry_flog, flog);
    }

    public static int getPlayerRetryFlog() {
        // Defaults to 1 when no retry flag was stored.
        return Preference.getInstance().getInt(retry_flog, 1);
    }

    //单屏硬解下开关
    private static final String h265Mediacodec = "ijkplayer_h265_mediacodec";

    public static void setIjkplayerH265Mediacodec(int flog) {
        Preference.getInstance().putInt(h265Mediacodec, flog);
    }

    public static int getIjkplayerH265Mediacodec() {
        // Defaults to 0 when nothing is stored.
        return Preference.getInstance().getInt(h265Mediacodec, 0);
    }

    //单屏方案个，兼容某些机型视频暂停时不显示视频进度
    private static final String showProgressWhenPaused = "show_progress_when_paused";

    public static void setShowProgressWhenPaused(boolean show) {
        Preference.getInstance().putBoolean(showProgressWhenPaused, show);
    }

    public static boolean isShowProgressWhenPaused() {
        return Preference.getInstance().getBoolean(showProgressWhenPaused, false);
    }


    private static final String showMirrorMonitor = "show_mirror_monitor";

    public static void setShowMirrorMonitor(boolean show) {
        Preference.getInstance().putBoolean(showMirrorMonitor, show);
    }

    public static boolean isShowMirrorMonitor() {
        return Preference.getInstance().getBoolean(showMirrorMonitor, false);
    }


    /**
     * 原生播控开关，默认关闭
     */
    //1 打开，其他值都是关闭
    private static final String nativeCibnControlSwitch = "native_cibn_control_switch";

    public static void setNativeCibnControlSwitch(int flog) {
        Preference.getInstance().putInt(nativeCibnControlSwitch, flog);
    }

    public static int getNativeCibnControlSwitch() {
        return Preference.getInstance().getInt(nativeCibnControlSwitch, 0);
    }

    /**
     * 免费源次数
     */
    public static void setCompanyFreeSourceDevices(int flog) {
        // The key literal includes a trailing space and is repeated in the getter. Both must stay
        // character-for-character identical for the value to round-trip.
        Preference.getInstance().putInt("company_free_source_devices ", flog);
    }

    public static int getCompanyFreeSourceDevices() {
        // 5 is returned when no count has been stored.
        return Preference.getInstance().getInt("company_free_source_devices ", 5);
    }

    /**
     * 超级deviceId
     */
    private static final String SUPER_DEVICE_ID = "super_device_id";

    public static void setSuperDeviceId(String id) {
        Preference.getInstance().putString(SUPER_DEVICE_ID, id);
    }

    public static String getSuperDeviceId() {
        return Preference.getInstance().getString(SUPER_DEVICE_ID, "");
    }

    /**
     * 公司账号
     */
    private static final String COMPANY_ACCOUNT = "company_account";

    public static void setCompanyAccount(String account) {
        Preference.getInstance().putString(COMPANY_ACCOUNT, account);
    }

    public static String getCompanyAccount() {
        return Preference.getInstance().getString(COMPANY_ACCOUNT, "");
    }

    /**
     * jump批量下载包名定制
     */
    private static final String JUMP_DOWNLOAD_PACKAGE = "jump_download_package ";

    public static void setJumpDownloadPackage(String packageName) {
        Preference.getInstance().putString(JUMP_DOWNLOAD_PACKAGE, packageName);
    }

    public static String getJumpDownloadPackage() {
        return Preference.getInstance().getString(JUMP_DOWNLOAD_PACKAGE, "");
    }

    /**
     * 自动删除设备信息的天数
     */
    private static final String AUTO_DELETE_SOURCE_DEVICE_DAY = "auto_delete_source_device_day";

    public static void setAutoDeleteSourceDeviceDay(int day) {
        Preference.getInstance().putInt(AUTO_DELETE_SOURCE_DEVICE_DAY, day);
    }

    public static int getAutoDeleteSourceDeviceDay() {
        // Reads 0 when no day count was stored.
        return Preference.getInstance().getInt(AUTO_DELETE_SOURCE_DEVICE_DAY, 0);
    }

    /**
     * sdk配置key
     */
    private static final String SDK_CONFIG_DATA = "sdk_config_data";

    public static void setSdkConfigData(String data) {
        Preference.getInstance().putString(SDK_CONFIG_DATA, data);
    }

    public static String getSdkConfigData() {
        return Preference.getInstance().getString(SDK_CONFIG_DATA, "");
    }

    /**
     * 自动给网页投放类型打水印相关
     */
    //丢水印字符串存储key
    private static final String AUTO_WATER_MARK_INFO = "auto_water_mark_info";

    public static void setAutoWaterMarkInfo(String data) {
        Preference.getInstance().putString(AUTO_WATER_MARK_INFO, data);
    }

    public static String getAutoWaterMarkInfo() {
        return Preference.getInstance().getString(AUTO_WATER_MARK_INFO, "");
    }

    //丢水印资源内置存储路径
    private static final String LOADING_IMG = "loading_img";

    public static void setLoadingImg(String path) {
        Preference.getInstance().putString(LOADING_IMG, path);
    }

    public static String getLoadingImg() {
        // Returns null when no image path was set.
        return Preference.getInstance().getString(LOADING_IMG, null);
    }

    //水印图片的时长，目前支持三种， 字段不存在：永久时长（有投屏成功的时候才可以） 0 关闭（不播放）  其他值：几秒就是多少秒
    private static final String LOADING_IMG_TIME = "loading_img_time";

    public static void setLoadingImgTime(int time) {
        Preference.getInstance().putInt(LOADING_IMG_TIME, time);
    }

    public static int getLoadingImgTime() {
        return Preference.getInstance().getInt(LOADING_IMG_TIME, 0);
    }

    //是否已展示
    private static final String LOADING_IMG_SHOWED = "loading_img_showed";

    public static void setLoadingImgShowed(boolean isShowed) {
        Preference.getInstance().putBoolean(LOADING_IMG_SHOWED, isShowed);
    }

    public static boolean isLoadingImgShowed() {
        return Preference.getInstance().getBoolean(LOADING_IMG_SHOWED, false);
    }

    //ijkplayer新埋点播放控制key
    private static final String PLAYER_CUSTOMLAUNCH_MODE = "player_customLaunch_mode";

    public static void setPlayerCustomLaunchMode(int mode) {
        Preference.getInstance().putInt(PLAYER_CUSTOMLAUNCH_MODE, mode);
    }

    public static int getPlayerCustomLaunchMode() {
        // -1 when no mode has been stored.
        return Preference.getInstance().getInt(PLAYER_CUSTOMLAUNCH_MODE, -1);
    }


    /**
     * [int] 用于标识定制项目自定义屏幕比例需求
     * 0 正常工作
     * 1 收到 OpenApi
     */
    private static final String hisenseSystemKey = "is_hisense_system";

    public static void setHisenseSystem(int enable) {
        Preference.getInstance().putInt(hisenseSystemKey, enable);
    }

    public static int getHisenseSystem() {
        // Reads 0 when no value has been stored, the normal-working entry above.
        return Preference.getInstance().getInt(hisenseSystemKey, 0);
    }

    /**
     * 【Boolean】renderMedia功能是否生效
     */
    private static final String renderMediaKey = "render_media";

    public static void setRenderMedia(boolean b) {
        Preference.getInstance().putBoolean(renderMediaKey, b);
    }

    public static boolean isRenderMedia() {
        return Preference.getInstance().getBoolean(renderMediaKey, false);
    }


    /**
     * [String] dlna uuid
     */
    private static final String dlnaUUid = "dlna_uuid";

    /**
     * Returns the stored UUID, creating and persisting one through CreateUtils the first time the
     * value is empty or null, so later calls and peekDlnaUuid see the same value. The Context is
     * used only for that first creation.
     */
    public static String getDlnaUuid(Context context) {
        String uuid = Preference.getInstance().getString(dlnaUUid, null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = CreateUtils.createDlnaUUID(context);
            Preference.getInstance().putString(dlnaUUid, uuid);
        }
        return uuid;
    }

    /**
     * Reads without creating anything, so this returns null until getDlnaUuid has created and
     * stored a value.
     */
    public static String peekDlnaUuid() {
        return Preference.getInstance().getString(dlnaUUid, null);
    }

    /**
     * [String] app 获取设备的fun_list
     */
    private static final String deviceFunclist = "device_funclist_info";

    public static void setDeviceFunclistInfo(String json) {
        Preference.getInstance().putString(deviceFunclist, json);
    }

    public static String getDeviceFunclistInfo() {
        String funclist = Preference.getInstance().getString(deviceFunclist, "");
        return funclist;
    }

    /**
     * 设备类型
     */
    private static final String deviceType = "device_type";

    public static void setDeviceType(int type) {
        Preference.getInstance().putInt(deviceType, type);
    }

    public static int getDeviceType() {
        // Reads 0 when no type was stored.
        return Preference.getInstance().getInt(deviceType, 0);
    }

    /**
     * [String] appList 列表
     */
    private static final String appListInfo = "install_app_list";

    public static void setInstallAppList(String json) {
        Preference.getInstance().putString(appListInfo, json);
    }

    public static String getInstallAppList() {
        return Preference.getInstance().getString(appListInfo, "");
    }

    /**
     * 参会二维码id
     */
    private static final String resource_id_meeting_qr = "resource_id_meeting_qr";

    public static void setResourceIdMeetingQr(String id) {
        Preference.getInstance().putString(resource_id_meeting_qr, id);
    }

    public static String getResourceIdMeetingQr() {
        // Passes null as the default; the second resource id getter below does the same.
        return Preference.getInstance().getString(resource_id_meeting_qr, null);
    }

    //使用权的二维码id
    private static final String resource_id_tv_vipzyw_qy_sqgm = "resource_id_tv_vipzyw_qy_sqgm";

    public static void setResourceIdTvVipzywQySqgm(String id) {
        Preference.getInstance().putString(resource_id_tv_vipzyw_qy_sqgm, id);
    }

    public static String getResourceIdTvVipzywQySqgm() {
        return Preference.getInstance().getString(resource_id_tv_vipzyw_qy_sqgm, null);
    }

    /**
     * 查看屏幕比例的tip提示，在PPT投屏，图片投屏，查看大屏投屏时存在
     */

    //提示开关，可关闭并保存状态
    private static final String hisenseScaleTip = "hisense_scale_tip";

    public static void setHisenseScaleTip(boolean on) {
        Preference.getInstance().putBoolean(hisenseScaleTip, on);
    }

    public static boolean isHisenseScaleTip() {
        // Defaults to true, so the tip shows until it is switched off and saved.
        return Preference.getInstance().getBoolean(hisenseScaleTip, true);
    }

    //当前查看屏幕比例功能的可复写开关
    private static final String hisenseScaleEnable = "hisense_scale_enable";

    public static void setHisenseScaleEnable(boolean on) {
        Preference.getInstance().putBoolean(hisenseScaleEnable, on);
    }

    public static boolean isHisenseScaleEnable() {
        // Defaults to false.
        return Preference.getInstance().getBoolean(hisenseScaleEnable, false);
    }

    /**
     * [String] 总线配置（加密存储）
     */
    private static final String busCon = "bus_con";

    public static void uploadBuCfg(final String data) {
        // Hands data to a BusConSaveTask passed to AsyncManager.exeRunnable under the name
        // "stBuCfg". This method writes nothing to the store itself, and getBusCon reads whatever
        // ends up under busCon.
        AsyncManager.getInstance().exeRunnable("stBuCfg", new BusConSaveTask(data), null);
    }

    public static String getBusCon() {
        // The stored text goes through Preference.decrypt before it is returned; an unset key
        // passes an empty string to decrypt.
        String encryptData = Preference.getInstance().getString(busCon, "");
        return Preference.getInstance().decrypt(encryptData);
    }

    /**
     * 编码,采用Base64编码
     */
    private static String encodeBase64(String data) {
        try {
            // UTF-8 bytes make the encoding independent of the platform charset. A null argument
            // throws here and is caught, so the method returns null.
            byte[] array = data.getBytes("UTF-8");
            // Base64.DEFAULT output wraps long input and ends with a line break, both of which
            // Base64.decode in decodeBase64 accepts.
            data = Base64.encodeToString(array, Base64.DEFAULT);
        } catch (Exception e) {
            // On failure, data still holds the unencoded input, and that input is returned
            // unchanged.
            SinkLog.w(TAG, e);
        }
        return data;
    }

    /**
     * 解码
     */
    private static String decodeBase64(String data) {
        try {
            // The input is Base64 text, so its UTF-8 bytes can be fed to Base64.decode directly. A
            // null argument throws here and is caught, returning null.
            byte[] array = data.getBytes("UTF-8");
            // Base64.decode throws IllegalArgumentException on bad input, and the catch leaves
            // data as the original text. The decoded bytes are turned into a string with the
            // platform default charset, which on Android is UTF-8 and so matches encodeBase64.
            data = new String(Base64.decode(array, Base64.DEFAULT));
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return data;
    }



    private static final String perferAudioBuffersizeKey = "prefer_audio_buffersize";

    public static void setPreferAudioBuffersize(int buffersize) {
        Preference.getInstance().putInt(perferAudioBuffersizeKey, buffersize);
    }

    public static int getPreferAudioBuffersize() {
        // Reads 0 when unset; the timeout and drop-frame values below share that default.
        return Preference.getInstance().getInt(perferAudioBuffersizeKey, 0);
    }

    //镜像 TCP 投屏音频Dts
    private static final String perferAudioTimeoutKey = "prefer_audio_timeout";

    public static void setPreferAudioTimeout(int timeout) {
        Preference.getInstance().putInt(perferAudioTimeoutKey, timeout);
    }

    public static int getPreferAudioTimeout() {
        return Preference.getInstance().getInt(perferAudioTimeoutKey, 0);
    }


    private static final String perferAudioDropframeout = "prefer_audio_dropframe";

    public static void setPreferAudioDropframe(int dropFrame) {
        Preference.getInstance().putInt(perferAudioDropframeout, dropFrame);
    }

    public static int getPreferAudioDropframe() {
        return Preference.getInstance().getInt(perferAudioDropframeout, 0);
    }


    /**
     * 镜像权限授权之后展示镜像菜单控制开关
     */
    private static final String mirrorMenuShow = "mirror_menu_show";

    public static void setMirrorMenuShow(int type) {
        Preference.getInstance().putInt(mirrorMenuShow, type);
    }

    public static int getMirrorMenuShow() {
        // Reads 0 when nothing has been stored.
        return Preference.getInstance().getInt(mirrorMenuShow, 0);
    }

    /**
     * [String] 显示模式的菜单选项服务端下发
     * [[0,text0],[1,text1],[2,text2],[9,text9]]
     */
    private static final String displayModeMenu = "display_mode_menu";

    public static void setDisplayModeMenu(String config) {
        Preference.getInstance().putString(displayModeMenu, config);
    }

    public static String getDisplayModeMenu() {
        // The menu config is stored as the raw string described above and is not parsed here; it
        // reads as empty when unset.
        return Preference.getInstance().getString(displayModeMenu, "");
    }

    /**
     * TV端服务端下发的设备code
     */
    private static final String deviceCode = "device_code";

    public static void setDeviceCode(String code) {
        Preference.getInstance().putString(deviceCode, code);
    }

    public static String getDeviceCode() {
        return Preference.getInstance().getString(deviceCode, "");
    }

    /**
     * SONIC配网 超时时间
     * -1 关闭 0 无限 其他 具体秒数
     */
    private static final String sonicTimeout = "sonic_timeout";

    public static void setSonicTimeout(int timeout) {
        Preference.getInstance().putInt(sonicTimeout, timeout);
    }

    public static int getSonicTimeout() {
        // Defaults to 60 when unset. The comment above gives -1 and 0 their own meanings, so the
        // value is returned without the clamping used for the DLNA interval.
        return Preference.getInstance().getInt(sonicTimeout, 60);
    }

    /**
     * SONIC 功能开关
     */
    private static final String publishSonic = "publish_sonic";

    public static boolean isPublishSonic() {
        // Reads false until set. The setter's parameter is named isClose, but the value is stored
        // and returned unchanged; the three switches below follow the same pattern.
        return Preference.getInstance().getBoolean(publishSonic, false);
    }

    public static void setPublishSonic(boolean isClose) {
        Preference.getInstance().putBoolean(publishSonic, isClose);
    }

    /**
     * SONIC 蓝牙广播开关
     */
    private static final String publishBluetooth = "publish_bluetooth";

    public static boolean isPublishBluetooth() {
        return Preference.getInstance().getBoolean(publishBluetooth, false);
    }

    public static void setPublishBluetooth(boolean isClose) {
        Preference.getInstance().putBoolean(publishBluetooth, isClose);
    }

    /**
     * SONIC 蓝牙浏览开关
     */
    private static final String browseBluetooth = "browse_bluetooth";

    public static boolean isBrowseBluetooth() {
        return Preference.getInstance().getBoolean(browseBluetooth, false);
    }

    public static void setBrowseBluetooth(boolean isClose) {
        Preference.getInstance().putBoolean(browseBluetooth, isClose);
    }

    /**
     * SONIC P2P功能开关
     */
    private static final String publishP2P = "publish_P2P";

    public static boolean isPublishP2P() {
        return Preference.getInstance().getBoolean(publishP2P, false);
    }

    public static void setPublishP2P(boolean isClose) {
        Preference.getInstance().putBoolean(publishP2P, isClose);
    }

    private static final String lelinkfp2 = "lelinkfp_2";

    public static void setLelinkfp2(int enable) {
        Preference.getInstance().putInt(lelinkfp2, enable);
    }

    public static int getLelinkfp2() {
        // Reads 0 when no value was stored.
        return Preference.getInstance().getInt(lelinkfp2, 0);
    }

    private static final String smooth_mode = "smooth_mode";

    public static void setSmoothMode(int mode) {
        Preference.getInstance().putInt(smooth_mode, mode);
    }

    public static int getSmoothMode() {
        // Reads 0 when no smooth mode was stored.
        return Preference.getInstance().getInt(smooth_mode, 0);
    }

    //视频硬解情况下，配置为1的设备，在硬解模式下，采用软解
    private static final String videoDecode = "video_decode";

    public static void setVideoDecode(int type) {
        Preference.getInstance().putInt(videoDecode, type);
    }

    public static int getVideoDecode() {
        return Preference.getInstance().getInt(videoDecode, 0);
    }

    //RTC 云投屏的传输协议可由用户自定义设置
    private static final String keyRtcProtocol = "key_rtc_protocol";

    public static void setKeyRtcProtocol(int type) {
        Preference.getInstance().putInt(keyRtcProtocol, type);
    }

    public static int getKeyRtcProtocol() {
        // Reads 0 when the user has not chosen a protocol.
        return Preference.getInstance().getInt(keyRtcProtocol, 0);
    }

    //杜比音效兼容开关
    private static final String keyPlayDolbyAudio = "key_play_dolby_audio";

    public static void setPlayDolbyAudio(int type) {
        Preference.getInstance().putInt(keyPlayDolbyAudio, type);
    }

    public static int getPlayDolbyAudio() {
        return Preference.getInstance().getInt(keyPlayDolbyAudio, 0);
    }

    //调整视频播放速度后，不重启播放器的开关
    private static final String keyPlayCloseSpeed = "key_play_close_speed";

    public static void setPlayCloseSpeed(int closeSpeed) {
        Preference.getInstance().putInt(keyPlayCloseSpeed, closeSpeed);
    }

    public static int getPlayCloseSpeed() {
        // Reads 0 when the switch was never stored.
        return Preference.getInstance().getInt(keyPlayCloseSpeed, 0);
    }

    //播放中点击结束播放，要PlayActivity 展示 UI 引导用户点击 图标关闭活动
    private static final String keyShowClickFinishPlayUi = "key_show_click_finish_play_ui";

    public static void setShowClickFinishPlayUi(int mode) {
        Preference.getInstance().putInt(keyShowClickFinishPlayUi, mode);
    }

    public static int getShowClickFinishPlayUi() {
        // Reads 0 when unset, like the other playback switches above.
        return Preference.getInstance().getInt(keyShowClickFinishPlayUi, 0);
    }
}
