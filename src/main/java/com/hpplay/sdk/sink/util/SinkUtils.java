/*
 * Gathers static helpers for the sink side: loading the three native player libraries, sizing the
 * player view, resolving video request headers, and looking up who a cast source is. Sizing runs
 * from calculateDisplaySize through convertVideoSize into getOriginWH or getFullscreenCropWH. It
 * reads the stored screen size, the display-mode preference and any forced mode. Source lookups
 * check Session's mSourceDeviceInfoMap first and fall back to PublicCastClient users. soLoaded is
 * the shared state of the synchronous load, and it turns true only after all three libraries have
 * loaded in order.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.adapter.DisplayModeAdapter;
import com.hpplay.sdk.sink.auth.VipAuthManager;
import com.hpplay.sdk.sink.bean.LelinkDeviceBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.bean.cloud.WaterMarkBean;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.business.VideoSizeRecorder;
import com.hpplay.sdk.sink.cloud.CloudApiConfig;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.feature.VipAuthSetting;
import com.hpplay.sdk.sink.loader.LoadCallback;
import com.hpplay.sdk.sink.loader.NativeLibLoader;
import com.hpplay.sdk.sink.pass.PassMessageParser;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.BuildConfigSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.HashMap;
import java.util.Map;

public class SinkUtils {

    private static final String TAG = "Utils";
    /**
     * The version code is turned into a String by joining it with an empty literal.
     */
    public static final String sdkVersion = BuildConfigSupport.getVersionCode() + "";
    public static final String buildVersion = BuildConfigSupport.getBuVersionName();
    /**
     * Volatile so the unsynchronized reads in isSoLoaded and loadIjkSo see a value set on the
     * loader thread. Writes happen only while holding the SinkUtils.class lock.
     */
    static volatile boolean soLoaded = false;

    /**
     * Reads the volatile flag without locking. True means loadSo completed all three libraries at
     * some point.
     */
    public static boolean isSoLoaded() {
        return soLoaded;
    }

    /**
     * 动态同步加载so库
     */
    public static boolean loadSo(final Context context) {
        // Uses the same lock as LoadIjkTask, so a synchronous load and an asynchronous load never
        // run at the same time.
        synchronized (SinkUtils.class) {
            boolean ret = false;
            // Libraries load in the fixed order ffmpeg, sdl, player. The first failure returns
            // false at once and leaves soLoaded false, so the next call starts again from ffmpeg.
            if (!soLoaded) {
                ret = NativeLibLoader.loadIjkSo(context, "lbffmpeg");
                if (!ret) {
                    SinkLog.w(TAG, "loadSo ffmpeg failed");
                    return ret;
                }
                ret = NativeLibLoader.loadIjkSo(context, "lbsdl");
                if (!ret) {
                    SinkLog.w(TAG, "loadSo sdl failed");
                    return ret;
                }
                ret = NativeLibLoader.loadIjkSo(context, "lbplayer");
                if (!ret) {
                    SinkLog.w(TAG, "loadSo player failed");
                    return ret;
                }
                // Set only after all three loads succeed, so a partial load is never reported as
                // loaded.
                soLoaded = true;
            } else {
                // Once loaded, later calls return true without touching NativeLibLoader again.
                ret = true;
            }
            return ret;
        }
    }

    /**
     * The soLoaded check here is done without the lock. A task may still be queued after another
     * thread has finished loading, and LoadIjkTask re-checks under the lock.
     */
    public static void loadIjkSo(final Context context, final LoadCallback listener) {
        SinkLog.i(TAG, "loadIJKso " + soLoaded);
        if (!soLoaded) {
            // The load is handed to AsyncManager under the name lodIjk. The listener is then
            // called from inside LoadIjkTask.run, on whatever thread AsyncManager runs it, not on
            // this caller's thread.
            Runnable lodIjkTask = new LoadIjkTask(context, listener);
            AsyncManager.getInstance().exeRunnable("lodIjk", lodIjkTask, null);
        } else {
            // When already loaded, the listener gets true at once on the caller's thread. A null
            // listener is accepted on both paths.
            if (listener != null) {
                listener.load(true);
            }
        }
    }

    public static int[] calculateDisplaySize(Context context, int videoWidth, int videoHeight, OutParameters playerParam) {
        // Only a portrait reading selects the portrait layout. Landscape and any other orientation
        // value are laid out as landscape.
        if (DeviceUtils.getScreenOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
            return convertVideoSize(true, videoWidth, videoHeight, playerParam);
        }
        return convertVideoSize(false, videoWidth, videoHeight, playerParam);
    }

    /**
     * Returns {width, height} for the player view, or null when both dimensions are non-positive.
     * If only one dimension is non-positive, the ratio becomes 0 or infinite.
     */
    public static int[] convertVideoSize(boolean isPortrait, int videoWidth, int videoHeight, OutParameters playerParam) {

        if (videoWidth <= 0 && videoHeight <= 0) {
            return null;
        }

        // Starts from the user's stored preference, which the next two checks may replace.
        int displayMode = PreferenceStore.getDisplayMode();
        // 无参数、广告或非102类型内容，按原始比例显示
        if (playerParam == null || playerParam.isAD || playerParam.mimeType != 102) {
            displayMode = Constant.DISPLAY_MODE_ORIGINAL;
        }
        // A forced mode always overrides both the preference and the ad or content-type fallback
        // above.
        if (DisplayModeAdapter.getForcedDisplayMode() > 0) {
            displayMode = DisplayModeAdapter.getForcedDisplayMode();
        }
        // The rest of the method works in terms of landscape, which is simply the opposite of the
        // isPortrait argument.
        boolean isLandscape = !isPortrait;
        int SCREEN_WIDTH;
        int SCREEN_HEIGHT;
        // 根据横竖屏方向确定屏幕宽高
        if (isLandscape) {
            // Screen dimensions are reordered to match the requested orientation, whichever way
            // they were stored.
            SCREEN_WIDTH = Math.max(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT);
            SCREEN_HEIGHT = Math.min(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT);
        } else {
            SCREEN_WIDTH = Math.min(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT);
            SCREEN_HEIGHT = Math.max(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT);
        }
        SinkLog.i(TAG, "convertVideoSize sw/sh:" + SCREEN_WIDTH + "/" + SCREEN_HEIGHT + " " + isLandscape);

        // Both ratios are width over height as doubles. For example, a 1920x1080 screen and a
        // 1280x720 video both give about 1.778, so the original-ratio fit fills the screen
        // exactly.
        double screenRatio = SCREEN_WIDTH / (double) SCREEN_HEIGHT;
        double videoRatio = videoWidth / (double) videoHeight;
        int[] wh = null;

        switch (displayMode) {
            case Constant.DISPLAY_MODE_ORIGINAL:
                SinkLog.i(TAG, "DISPLAY_MODE_ORIGINAL");
                wh = getOriginWH(videoRatio, screenRatio, SCREEN_WIDTH, SCREEN_HEIGHT);
                break;
            case Constant.DISPLAY_MODE_FULLSCREEN:
                SinkLog.i(TAG, "DISPLAY_MODE_FULLSCREEN: "
                        + "width " + SCREEN_WIDTH + "  height = " + SCREEN_HEIGHT);
                // Stretches to the screen whatever the video ratio. Unlike the original-ratio
                // path, VideoSizeRecorder is not updated here.
                wh = new int[]{SCREEN_WIDTH, SCREEN_HEIGHT};
                break;
            // Modes 2, 3 and 4 share one layout.
            case 2:
            case 3:
            case 4:
                /*
                 * 横屏时按原始比例显示；
                 * 竖屏时宽度铺满屏幕，高度是：屏幕宽度/视频的宽高比例
                 * */
                SinkLog.d(TAG, "DISPLAY_MODE_PORTRAIT_CROP_BOTTOM");
                if (isLandscape) {
                    wh = getOriginWH(videoRatio, screenRatio, SCREEN_WIDTH, SCREEN_HEIGHT);
                } else {
                    // Height follows the video ratio and can exceed the screen height. For
                    // example, a 1080-wide portrait screen with 9:16 video gives 1080 / 0.5625 =
                    // 1920.
                    wh = new int[]{SCREEN_WIDTH, (int) (SCREEN_WIDTH / videoRatio)};
                }
                break;
            case Constant.DISPLAY_MODE_FULLSCREEN_CROP:
                SinkLog.i(TAG, "DISPLAY_MODE_FULLSCREEN_CROP: "
                        + "width " + SCREEN_WIDTH + "  height = " + SCREEN_HEIGHT);
                // Like the fullscreen case, the crop path leaves VideoSizeRecorder unchanged.
                wh = getFullscreenCropWH(videoRatio, screenRatio, SCREEN_WIDTH, SCREEN_HEIGHT);
                break;
            case 8:
                if (playerParam != null && playerParam.castType == 2) {
                    // For castType 2, the video fills the whole screen only when it has the same
                    // orientation as the screen. Otherwise it falls back to letterboxing.
                    if ((SCREEN_WIDTH < SCREEN_HEIGHT && videoWidth < videoHeight)
                            || (SCREEN_WIDTH > SCREEN_HEIGHT && videoWidth > videoHeight)) {
                        wh = new int[]{SCREEN_WIDTH, SCREEN_HEIGHT};
                        break;
                    }
                }
                // Reached when playerParam is null, castType is not 2, or the orientations differ
                // or either side is square. For example, 1280x720 video on a 1080x1920 portrait
                // screen gives 1080x607.
                wh = getOriginWH(videoRatio, screenRatio, SCREEN_WIDTH, SCREEN_HEIGHT);
                break;
            default:
                // An unknown mode returns null, so callers must handle a null size.
                SinkLog.w(TAG, "never be here: " + displayMode);
                break;
        }
        return wh;
    }

    /**
     * Covers the screen and lets one side overflow for cropping. For example, 16:9 video on a 4:3
     * screen of 1024x768 gives 1365x768.
     */
    private static int[] getFullscreenCropWH(double videoRatio, double screenRatio, int SCREEN_WIDTH, int SCREEN_HEIGHT) {
        int width;
        int height;
        // A video narrower than the screen pins the width and grows the height. For example, 4:3
        // video on 1920x1080 gives 1920x1440. Casts truncate toward zero.
        if (videoRatio < screenRatio) {
            width = SCREEN_WIDTH;
            height = (int) (SCREEN_WIDTH / videoRatio);
        } else {
            width = (int) (SCREEN_HEIGHT * videoRatio);
            height = SCREEN_HEIGHT;
        }
        SinkLog.i(TAG, "getFullscreenCropWH: " + "width " + width + "  height = " + height);
        return new int[]{width, height};
    }

    /**
     * Fits the video inside the screen with its ratio kept. For example, 4:3 video on a 1920x1080
     * screen gives 1440x1080. The fitted size is also recorded in VideoSizeRecorder.
     */
    private static int[] getOriginWH(double videoRatio, double screenRatio, int SCREEN_WIDTH, int SCREEN_HEIGHT) {
        int width;
        int height;
        // A video narrower than the screen pins the height, and a wider or equal one pins the
        // width. For example, 16:9 video on a 1080x1920 portrait screen gives 1080x607 after
        // truncation.
        if (videoRatio < screenRatio) {
            width = (int) (SCREEN_HEIGHT * videoRatio);
            height = SCREEN_HEIGHT;
        } else {
            width = SCREEN_WIDTH;
            height = (int) (SCREEN_WIDTH / videoRatio);
        }
        SinkLog.i(TAG, "getOriginWH: " + "width " + width + "  height = " + height);
        // Every path that reaches here overwrites the recorded size, including landscape modes 2
        // to 4 and the mode 8 fallback. The recorder therefore holds the most recent fitted size.
        VideoSizeRecorder.setVideoWidth(width);
        VideoSizeRecorder.setVideoHeight(height);
        return new int[]{width, height};
    }

    public static Map<String, String> getVideoHeader(Context context, OutParameters playInfo) {
        // A null context or playInfo returns null. Beyond this check, the context is not read.
        if (context == null) {
            return null;
        }
        if (playInfo == null) {
            return null;
        }
        PassMessageParser passMessageParser = PassMessageParser.getInstance();
        Map<String, String> headers = null;
        // Headers delivered by pass message for this urlID take priority over the header carried
        // in the play info.
        if (passMessageParser.hasPlayerHeader(playInfo.urlID)) {
            headers = Utils.resolveVideoHeader(passMessageParser.getPlayerHeader(playInfo.urlID));
        } else if (playInfo.header != null) {
            headers = Utils.resolveVideoHeader(playInfo.header);
        }
        // Null when there is no pass-message header for this urlID and playInfo.header is null.
        return headers;
    }

    public static void logDeviceInfo(Context context) {
        Session session = Session.getInstance();
        // Only writes log lines, five in all. The context argument is not read.
        SinkLog.i("DeviceInfo", "codec: " + session.getAVCName() + "/" + session.getNumCores());
        SinkLog.i("DeviceInfo", "model: " + session.getModel() + " mf: " + Session.getInstance().getManufacturer()
                + " product: " + DeviceProperties.getProduct() + " os:" + android.os.Build.VERSION.SDK_INT);
        SinkLog.i("DeviceInfo", "uid: " + session.getUid() + " hid: " + session.getHid());
        SinkLog.i("DeviceInfo", "version: " + sdkVersion + "-" + buildVersion);
        SinkLog.i("DeviceInfo", "lelink.so version: 28108");
    }

    public static void traceDevices(String action) {
        // Walks the live dyingDeviceMap entry set directly and logs each value, then logs the
        // latest device.
        for (Map.Entry<?, ?> entry : ProtocolManager.getInstance().dyingDeviceMap.entrySet()) {
            SinkLog.i("Utils", "trace [" + action + "] dying: " + entry.getValue());
        }
        SinkLog.i("Utils", "trace [" + action + "] latest: " + ProtocolManager
                .getInstance().latestDevice);
    }


    /**
     * 0---默认类型
     * 1---向第三方输出编码数据
     * 2---向第三方输出解码后yuv数据和PCM数据
     * 3---向第三方输出解码后PCM数据
     * 4---向第三方输出解码后yuv数据(待定)
     * 5---集成方播放视频+输出pcm数据
     * 6---SDK播放镜像
     */
    public static int getFrameHandleType() {
        SinkLog.i(TAG, "getFrameHandleType");
        // Stays 0 when no frame callback is registered or when the video/audio type pair matches
        // none of the branches below.
        int handle = 0;
        if (Session.getInstance().mFrameCallback != null) {
            int videoFrameType = PreferenceStore.getVideoFrameType();
            int audioFrameType = PreferenceStore.getAudioFrameType();
            SinkLog.i(TAG, "MirrorPlayer videoType:" + videoFrameType + " audioType:" + audioFrameType + " callback:"
                    + Session.getInstance().mFrameCallback);
            // Maps stored type pairs to a handle. For example, video 1000 with audio 2001 gives 3,
            // video 0 with audio 2001 gives 5, and an unlisted pair such as 1001 with 0 leaves 0.
            if (videoFrameType == 1001
                    && audioFrameType == 2000) {
                handle = 2;
            } else if (videoFrameType == 1000
                    && audioFrameType == 2000) {

                // Only the 1000/2000 pair consults the render preference: true gives 6 and false
                // gives 1.
                boolean isRender = PreferenceStore.isRenderMedia();
                SinkLog.i(TAG, "MirrorPlayer isRender:" + isRender);
                handle = isRender ? 6 : 1;
            } else if (videoFrameType == 1000
                    && audioFrameType == 2001) {
                handle = 3;
            } else if (videoFrameType == 1001
                    && audioFrameType == 2001) {
                handle = 4;
            } else if (videoFrameType == 0
                    && audioFrameType == 2001) {
                handle = 5;
            }
        }
        return handle;
    }

    /**
     * 获取vuuid，本地为空时依次从源设备信息和公网投屏用户中查找
     *
     * @param uid sourceId
     */
    public static String getVuuid(String uid) {
        // The local VIP uuid wins. With an empty uid it is returned as is, even when empty.
        String vuuid = VipAuthManager.getInstance().getUuid();
        if (TextUtils.isEmpty(uid)) {
            SinkLog.i(TAG, "getVuuid " + vuuid);
        } else {
            // Fallbacks run in order, device map then public cast users. Each is tried only while
            // the value found so far is empty.
            if (TextUtils.isEmpty(vuuid)) {
                LelinkDeviceBean deviceBean = Session.getInstance().mSourceDeviceInfoMap.get(uid);
                if (deviceBean != null) {
                    vuuid = deviceBean.vuuid;
                }
            }
            if (TextUtils.isEmpty(vuuid)) {
                NetCastUserBean userBean = PublicCastClient.getInstance().getUserByUid(uid);
                if (userBean != null) {
                    vuuid = userBean.vuuid;
                }
            }
            SinkLog.i(TAG, "getVuuid " + vuuid);
        }
        // May be null or empty when no source supplies a vuuid.
        return vuuid;
    }

    /**
     * The device map is checked first. Public cast users are used only when the device entry is
     * missing or has an empty appID.
     */
    public static String getAppId(String sourceSinkId) {
        String appId = null;
        // An empty id returns null without any lookup.
        if (TextUtils.isEmpty(sourceSinkId)) {
            return appId;
        }
        if (Session.getInstance().mSourceDeviceInfoMap != null) {
            final LelinkDeviceBean lelinkDeviceBean = Session.getInstance().mSourceDeviceInfoMap.get(sourceSinkId);
            if (lelinkDeviceBean != null) {
                if (!TextUtils.isEmpty(lelinkDeviceBean.appID)) {
                    appId = lelinkDeviceBean.appID;
                    return appId;
                }
            }
        }
        final NetCastUserBean userBean = PublicCastClient.getInstance().getUserByUid(sourceSinkId);
        if (userBean != null) {
            if (!TextUtils.isEmpty(userBean.sc)) {
                // The public cast fallback takes the user's sc field as the app id.
                appId = userBean.sc;
                return appId;
            }
        }
        return appId;
    }


    public static String getWaterMarkName(WaterMarkBean.DataEntity.MarkBean markBean) {
        String name = null;
        // A missing bean or an empty name falls back to the string resource keyed lebotouping.
        if (markBean != null && !TextUtils.isEmpty(markBean.name)) {
            name = markBean.name;
        } else {
            name = Resource.getString("lebotouping");
        }
        return name;
    }

    public static boolean isSupportVendorAnimation(int mirrorMode, OutParameters playInfo) {
        boolean isSupport = false;
        // Only mirror modes 1 and 10 can qualify, and every other mode returns false without
        // reading playInfo.
        if ((mirrorMode == 1)
                || (mirrorMode == 10)) {
            if ((playInfo == null)) {
                SinkLog.i(TAG, "isSupportVendorAnimation invalid playInfo");
                return false;
            }
            // Protocols 2 and 5 always qualify. Any other protocol qualifies only for the two
            // listed source channels.
            if (playInfo.protocol == 2) {
                isSupport = true;
            } else if (playInfo.protocol == 5) {
                isSupport = true;
            } else if (!TextUtils.equals(playInfo.sourceChannel, "10122")
                    && !TextUtils.equals(playInfo.sourceChannel, "16407")) {
                // Logged only on the unsupported path, to show which protocol and channel were
                // refused.
                SinkLog.i(TAG, "isSupportVendorAnimation " + playInfo.protocol + " / " + playInfo.sourceChannel);
            } else {
                isSupport = true;
            }
        }
        return isSupport;
    }

    public static boolean isProtocol5Mode(int mirrorMode, OutParameters playInfo) {
        // Short-circuit evaluation means playInfo is read only when mirrorMode is 1.
        return mirrorMode == 1 && playInfo.protocol == 5;
    }

    @Deprecated
    public static boolean isVendorAnimationType(int mirrorMode) {
        // The same mode set as the first check in isSupportVendorAnimation, without the protocol
        // or channel tests.
        return ((mirrorMode == 10)
                || (mirrorMode == 1));
    }

    public static boolean isAsyncRenderEnabled() {
        // Async rendering is enabled only when the stored mirror menu show type equals 1.
        return PreferenceStore.getMirrorMenuShowType() == 1;
    }

    /**
     * Returns null when the uid is empty or no source is found. A device-map hit returns straight
     * away, and the values in the map may themselves be null.
     */
    public static HashMap<String, String> getSourceUuidAndTid(String uid) {
        if (TextUtils.isEmpty(uid)) {
            SinkLog.w(TAG, "getSourceUUidAndTid invalid source uid");
            return null;
        }
        final HashMap<String, String> sourceInfo = new HashMap<>();
        // An empty device map is skipped and the search goes straight to public cast users.
        if (Session.getInstance().mSourceDeviceInfoMap != null && Session.getInstance().mSourceDeviceInfoMap.size() > 0) {
            LelinkDeviceBean sourceBean = Session.getInstance().mSourceDeviceInfoMap.get(uid);
            if (sourceBean != null) {
                sourceInfo.put("source_uuid", sourceBean.vuuid);
                sourceInfo.put("source_tid", sourceBean.tid);
                sourceInfo.put("source_session", sourceBean.vsession);
                // Device entries supply the session from vsession, while public cast users below
                // supply it from sid. The keys are the same in both cases.
                return sourceInfo;
            }
        }
        NetCastUserBean userBean = PublicCastClient.getInstance().getUserByUid(uid);
        if (userBean != null) {
            sourceInfo.put("source_uuid", userBean.vuuid);
            sourceInfo.put("source_tid", userBean.tid);
            sourceInfo.put("source_session", userBean.sid);
        } else {
            SinkLog.w(TAG, "getSourceUUidAndTid,value is invalid");
            // Null rather than an empty map, so callers can tell that no source was found.
            return null;
        }
        return sourceInfo;
    }

    public static int getAuthorServerType() {
        // Compared without regard to case. Any URL other than these two counts as type 0.
        if ("http://auth-test.example:90/Author/TVAuthor/?".equalsIgnoreCase(CloudApiConfig.verifyUrl)) {
            // Only the two exact verify URLs, compared without case, map to 100 and 101.
            return 100;
        } else if ("http://auth-dev.example:90/Author/TVAuthor/?".equalsIgnoreCase(CloudApiConfig.verifyUrl)) {
            return 101;
        }
        return 0;
    }


    /**
     * 判断是否自己给自己投，是则返回true,否则返回false
     */
    public static boolean isSameDevice(String uid) {
        // Uses the play parameters currently held by UISession. The comparison itself is done in
        // Utils.isSameSourceDevice.
        OutParameters playerParam = UISession.getInstance().getPlayParameters();
        return Utils.isSameSourceDevice(playerParam, uid);
    }


    /**
     * 判断投屏源用户是否与本机用户相同
     */
    public static boolean isTheSameUser(String uid) {
        if (TextUtils.isEmpty(uid)) {
            SinkLog.i(TAG, "isTheSameUser, source is null");
            return false;
        }
        VipAuthSetting setting = VipAuthManager.getInstance().getSetting();
        // Without a non-empty local VIP uuid there is nothing to compare against, so the answer is
        // false.
        if (setting == null || TextUtils.isEmpty(setting.uuid)) {
            SinkLog.i(TAG, "isTheSameUser, vipAuthSetting is null");
            return false;
        }
        if (Session.getInstance().mSourceDeviceInfoMap != null) {
            // Matching is case-insensitive against the local VIP uuid. Either a LAN device entry
            // or a public cast user can confirm a match.
            if (Session.getInstance().mSourceDeviceInfoMap.get(uid) != null) {
                String vuuid = Session.getInstance().mSourceDeviceInfoMap.get(uid).vuuid;
                if (!TextUtils.isEmpty(vuuid)) {
                    if (vuuid.equalsIgnoreCase(setting.uuid)) {
                        SinkLog.i(TAG, "isTheSameUser, sink user is the same as source ");
                        return true;
                    }
                }
            }
        }
        // Reached when the device map has no entry, has an empty vuuid or gives a different vuuid.
        // The public cast user is the second chance to match.
        if (PublicCastClient.getInstance().getUserByUid(uid) != null) {
            String vuuid = PublicCastClient.getInstance().getUserByUid(uid).vuuid;
            if (!TextUtils.isEmpty(vuuid)) {
                if (vuuid.equalsIgnoreCase(setting.uuid)) {
                    SinkLog.i(TAG, "isTheSameUser, sink user is the same as source ");
                    return true;
                }
            }
        }
        SinkLog.i(TAG, "isTheSameUser, sink user is not the same as source ");
        return false;
    }


    public static boolean isCloudMirror(OutParameters playInfo) {
        // Only protocol 103 counts, and a null playInfo gives false.
        if (playInfo != null && playInfo.protocol == 103) {
            SinkLog.i(TAG, "isCloudMirror,true");
            return true;
        }
        return false;
    }


    /**
     * Each map is cleared completely, and only once it holds more than 10 entries.
     */
    public static void clearConnectDevice() {
        SinkLog.i(TAG, "clearConnectDevice");
        // The threshold is strict. A map with exactly 10 entries is kept, while one with 11 is
        // emptied completely.
        if (Session.getInstance().mSourceDeviceInfoMap != null &&
                Session.getInstance().mSourceDeviceInfoMap.size() > 10) {
            Session.getInstance().mSourceDeviceInfoMap.clear();
            SinkLog.i(TAG, "clearConnectDevice,clear mSourceDeviceInfoMap");
        }
        // The Apple device map is checked on its own against the same threshold, so one map can be
        // cleared while the other is kept.
        if (Session.getInstance().mAppleDeviceInfoMap != null &&
                Session.getInstance().mAppleDeviceInfoMap.size() > 10) {
            Session.getInstance().mAppleDeviceInfoMap.clear();
            SinkLog.i(TAG, "clearConnectDevice,clear mAppleDeviceInfoMap");
        }

    }


}
