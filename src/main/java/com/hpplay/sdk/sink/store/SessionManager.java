/*
 * Process-wide session store for the sink. One lazily created instance holds device and parameter
 * maps, connection counters, identity strings, settings and many public listener slots that other
 * code reads and writes directly. Identity values (uid, hid, registration time) are resolved on
 * first read: a server value saved in preferences wins, then a file cache, then for uid and hid a
 * locally generated fallback. Client type and local IP are filled in by the loader tasks on an
 * async executor, so their getters can return empty values until that work has run.
 * addOutParameter merges incoming output parameters into a cache keyed by their key, and release
 * drops the instance so the next getInstance builds a fresh one.
 */
package com.hpplay.sdk.sink.store;

import android.content.Context;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.common.ad.ADFileManager;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.LeboUtil;
import com.hpplay.common.utils.ModelUtil;
import com.hpplay.sdk.sink.api.IActivityClearAnimationListener;
import com.hpplay.sdk.sink.api.IMMsgCallback;
import com.hpplay.sdk.sink.api.IMiniProgramQRListener;
import com.hpplay.sdk.sink.api.IMirrorTransportDelayListener;
import com.hpplay.sdk.sink.api.IPreemptListener;
import com.hpplay.sdk.sink.api.IQRListener;
import com.hpplay.sdk.sink.api.IRedirectListener;
import com.hpplay.sdk.sink.api.IRightsListener;
import com.hpplay.sdk.sink.api.ISnapShotListener;
import com.hpplay.sdk.sink.bean.LelinkDeviceBean;
import com.hpplay.sdk.sink.conference.IConferenceCallback;
import com.hpplay.sdk.sink.feature.CustomSetting;
import com.hpplay.sdk.sink.feature.IAuthCodeCallback;
import com.hpplay.sdk.sink.feature.IBusinessCallback;
import com.hpplay.sdk.sink.feature.ICastLagCallback;
import com.hpplay.sdk.sink.feature.ICastReadyCallback;
import com.hpplay.sdk.sink.feature.ICastRejectCallback;
import com.hpplay.sdk.sink.feature.IConnectParameterCallback;
import com.hpplay.sdk.sink.feature.IDirectionListener;
import com.hpplay.sdk.sink.feature.IFpsListener;
import com.hpplay.sdk.sink.feature.IFrameCallback;
import com.hpplay.sdk.sink.feature.ILockSwitchCallback;
import com.hpplay.sdk.sink.feature.IMediaPlayerCallback;
import com.hpplay.sdk.sink.feature.IMicroCallback;
import com.hpplay.sdk.sink.feature.IMouseListener;
import com.hpplay.sdk.sink.feature.IPinCodeCallback;
import com.hpplay.sdk.sink.feature.IPlayInfoCallBack;
import com.hpplay.sdk.sink.feature.IPublishServiceInfoCallback;
import com.hpplay.sdk.sink.feature.IRotateLockCallback;
import com.hpplay.sdk.sink.feature.IServerConfig;
import com.hpplay.sdk.sink.feature.ISurfaceViewShowCallback;
import com.hpplay.sdk.sink.feature.NetworkBean;
import com.hpplay.sdk.sink.feature.PinCodeSetting;
import com.hpplay.sdk.sink.feature.mediacontroller.IMediaController;
import com.hpplay.sdk.sink.feature.telecontrol.ITelecontrolCallBack;
import com.hpplay.sdk.sink.pass.IPassCallback;
import com.hpplay.sdk.sink.playercontrol.IPlayerActivityCallback;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.transceiver.INotifyMirrorListener;
import com.hpplay.sdk.sink.upgrade.support.AppInfo;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DeviceCapability;
import com.hpplay.sdk.sink.util.IpManager;
import com.hpplay.sdk.sink.util.NetworkUtil2;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.codec.DecoderCapabilities;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionManager {

    /**
     * Cleared by release, after which getInstance creates a new object and the constructor starts
     * the client type lookup again.
     */
    private static SessionManager instance = null;

    private static final String logTag = "Session";

    /**
     * Evaluated once, when the class is loaded.
     */
    public static int sdkType = AppInfo.getSdkType();
    /**
     * ConcurrentHashMap rejects null keys and values, so callers must not put either into this map
     * or outParametersByKey.
     */
    public Map<String, LelinkDeviceBean> devicesById = new ConcurrentHashMap<>();

    public Map<String, OutParameters> outParametersByKey = new ConcurrentHashMap<>();

    public int mirrorStatus = 0;
    public int reconnectCount = 0;
    public long lastActiveTime = 0L;
    /**
     * Seconds; getHeartbeatInterval writes 60 back whenever this has been set to zero or below.
     */
    public int heartbeatSeconds = 60;
    public String serverAddress = "";
    public String serverPort = "";
    private String uid = "";
    private String hid = "";

    public String pendingUrl;
    public String pendingName;
    private String regTime = "";
    /**
     * Package-private so LocalIpLoader can write it; empty until that task has run.
     */
    String localIp = "";
    /**
     * The value -1 marks "not looked up yet" for getPlatformId.
     */
    private int platformId = -1;
    private String deviceMode = "";
    private String manufacturer = "";
    /**
     * Package-private so ClientTypeLoader can write it; empty until that task runs, and null if
     * the lookup threw.
     */
    String clientType = "";
    public boolean paused = false;
    public int maxDevices = 0;
    public int minDevices = 0;
    public int mediaType;
    /**
     * Null until the first setEntries call with input that yields at least one part.
     */
    public ArrayList<String> splitEntries;
    public String pendingTag = "";
    public String pendingText ;
    private DecoderCapabilities utilHelper;
    private PinCodeSetting pinCodeSetting;
    private CustomSetting customSetting;
    private ADFileManager adFileManager;
    /**
     * Only held as a reference; the setter and getter neither start nor stop the projection.
     */
    private MediaProjection mediaProjection = null;
    /**
     * Set by the constructor when SinkUtils returns an application, otherwise only by setContext.
     * The identity and ad lookups pass this value on, so they receive null if neither has set it.
     */
    public Context appContext;
    public boolean multiMirror = false;

    /**
     * Holds one merged OutParameters per non-empty key, maintained by addOutParameter.
     */
    public Map<String, OutParameters> outParameterCache = new ConcurrentHashMap<>();

    /**
     * The listener slots from here on are plain public fields with no registration logic in this
     * class; null means no listener is set.
     */
    public IBusinessCallback businessCallback;
    public IQRListener qrListener;
    public IMiniProgramQRListener miniProgramQrListener;
    public INotifyMirrorListener notifyMirrorListener;
    public ICastRejectCallback castRejectCallback;
    public IServerConfig serverConfig;
    public IPublishServiceInfoCallback publishServiceInfoCallback;
    public ISurfaceViewShowCallback surfaceViewShowCallback;
    public IRightsListener rightsListener;
    public IRedirectListener redirectListener;
    public IMediaPlayerCallback mediaPlayerCallback;
    public IMirrorTransportDelayListener mirrorTransportDelayListener;
    public ITelecontrolCallBack telecontrolCallBack;
    public IActivityClearAnimationListener activityClearAnimationListener;
    public ICastLagCallback castLagCallback;
    public IRotateLockCallback rotateLockCallback;
    public ILockSwitchCallback lockSwitchCallback;
    public IPlayerActivityCallback playerActivityCallback;
    public ICastReadyCallback castReadyCallback;
    public IDirectionListener directionListener;
    public IPlayInfoCallBack playInfoCallBack;
    public IConnectParameterCallback connectParameterCallback;
    public IFpsListener fpsListener;
    public IPreemptListener preemptListener;
    public IFrameCallback frameCallback;
    public IPassCallback passCallback;
    public IMicroCallback microCallback;
    public IPinCodeCallback pinCodeCallback;
    public IMMsgCallback mmMsgCallback;
    public IMediaController mediaController;
    public IAuthCodeCallback authCodeCallback;
    public IConferenceCallback conferenceCallback;
    public ISnapShotListener snapShotListener;
    public IMouseListener mouseListener;

    /**
     * The method is synchronized on the class, so concurrent first calls still produce a single
     * instance. After release, the next call creates another one.
     */
    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    public void setContext(Context context) {
        // Stores the application context rather than the one passed in, so a passed Activity is
        // not retained; a null argument throws NullPointerException.
        appContext = context.getApplicationContext();
    }

    private SessionManager() {
        Context application = SinkUtils.getApplication();
        // The client type load only starts here, and only when an application is available.
        // Otherwise clientType stays empty, because neither setContext nor getClientType starts
        // it.
        if (application != null) {
            appContext = application;
            // 异步获取clientType
            AsyncManager.getInstance().exeRunnable(new ClientTypeLoader(this), null);
        }
    }

    /**
     * Replaces splitEntries with the comma-separated parts of entries, so "a,b" gives [a, b].
     * String.split drops trailing empty parts: "a,b," also gives [a, b], while "," yields no parts
     * at all and leaves the previous list untouched, as null or empty input does.
     */
    public void setEntries(String entries) {
        if (!TextUtils.isEmpty(entries)) {
            String[] split = entries.split(",");
            if (split != null && split.length > 0) {
                // The list is cleared in place instead of being replaced, so code already holding
                // the list sees the new contents.
                if (splitEntries != null) {
                    splitEntries.clear();
                }
                if (splitEntries == null) {
                    splitEntries = new ArrayList<>();
                }
                for (String s : split) {
                    splitEntries.add(s);
                }
            }
        }
    }

    /**
     * @return 获取心跳间隔时间
     */
    public int getHeartbeatInterval() {
        // Repairs the field on read: 0 or -5 becomes 60, and it stays 60 afterwards.
        if (heartbeatSeconds <= 0) {
            heartbeatSeconds = 60;
        }
        return heartbeatSeconds;
    }

    public ADFileManager getAdFileManager() {
        // Created on first use with the current appContext and debug flag; later changes to either
        // do not reach the existing manager.
        if (adFileManager == null) {
            adFileManager = ADFileManager.getInstance(appContext);
            adFileManager.setDebug(AppInfo.isDebug());
        }
        return adFileManager;
    }

    public String getUid() {
        // Once uid is non-empty it is returned as is, and updateUid is not consulted again unless
        // someone calls it directly.
        if (TextUtils.isEmpty(uid)) {
            updateUid(appContext);
        }
        return uid;
    }

    /**
     * The first non-empty source wins and later sources are not read. The order is: server uid
     * saved in preferences, then the IdentityStore file cache, then a value LeboUtil derives from
     * the context.
     */
    public void updateUid(Context context) {
        String serverUID = Preference.getInstanceFromApp().getString("server_uid", "");
        if (!TextUtils.isEmpty(serverUID)) {
            SinkLog.i(logTag, "updateUID use server uid");
            uid = serverUID;
            return;
        }
        // 文件缓存的uid
        String cacheUID = IdentityStore.getCachedValue(context, 1);
        if (!TextUtils.isEmpty(cacheUID)) {
            SinkLog.i(logTag, "updateUID use cache file uid");
            uid = cacheUID;
            return;
        }
        SinkLog.i(logTag, "updateUID use local uid");
        // String concatenation turns the LeboUtil result into text.
        uid = LeboUtil.getUid64(context) + "";
    }

    public String getHid() {
        if (TextUtils.isEmpty(hid)) {
            updateHid(appContext);
        }
        return hid;
    }

    /**
     * Uses the same source order as updateUid: preferences, then the IdentityStore file cache,
     * then LeboUtil's local hid.
     */
    public void updateHid(Context context) {
        String serverHid = Preference.getInstanceFromApp().getString("server_hid", "");
        if (!TextUtils.isEmpty(serverHid)) {
            SinkLog.i(logTag, "updateHID use server hid");
            hid = serverHid;
            return;
        }
        // 文件缓存的hid
        String cacheHid = IdentityStore.getCachedValue(context, 2);
        if (!TextUtils.isEmpty(cacheHid)) {
            SinkLog.i(logTag, "updateHID use cache file hid");
            hid = cacheHid;
            return;
        }
        SinkLog.i(logTag, "updateHID use local hid");
        hid = LeboUtil.getHID(context);
    }

    public String getRegTime() {
        if (TextUtils.isEmpty(regTime)) {
            updateRegTime();
        }
        return regTime;
    }

    /**
     * Unlike uid and hid there is no local fallback. With no server or cached value, regTime is
     * set to empty, so every getRegTime call repeats both lookups until one yields a value.
     */
    public void updateRegTime() {
        String serverTime = Preference.getInstanceFromApp().getString("reg_time", "");
        if (!TextUtils.isEmpty(serverTime)) {
            SinkLog.i(logTag, "updateRegTime use server regTime");
            regTime = serverTime;
            return;
        }
        // 通过文件记录的信息
        String cacheRegTime = IdentityStore.getCachedValue(appContext, 3);
        if (!TextUtils.isEmpty(cacheRegTime)) {
            SinkLog.i(logTag, "updateRegTime use cache file regTime");
            regTime = cacheRegTime;
            return;
        }
        SinkLog.i(logTag, "no cached regTime");
        regTime = "";
    }

    public String getDlnaConfig() {
        // Read from preferences on every call, with an empty string when unset.
        return Preference.getInstanceFromApp().getString("dlna_config", "");
    }

    public String getLocalIp() {
        // Starts the async lookup and returns the field's current value without waiting, so an
        // early call gets the empty string. Every call made while it is still empty starts another
        // task.
        if (TextUtils.isEmpty(localIp)) {
            AsyncManager.getInstance().exeRunnable(new LocalIpLoader(this), null);
        }
        return localIp;
    }

    public int getPlatformId() {
        // If DeviceCapability itself returns -1, the lookup is repeated on the next call.
        if (platformId == -1) {
            platformId = DeviceCapability.getPlatformId();
        }
        return platformId;
    }

    public String getDeviceMode() {
        // Removes &, > and < from the model name, so "A<B>&C" becomes "ABC". These characters are
        // not regex metacharacters, so replaceAll removes them literally. If ModelUtil returns
        // null, the replaceAll call throws, the warning is logged and deviceMode stays null, so
        // the next call retries.
        if (TextUtils.isEmpty(deviceMode)) {
            deviceMode = ModelUtil.getMode();
            try {
                deviceMode = deviceMode.replaceAll("&", "");
                deviceMode = deviceMode.replaceAll(">", "");
                deviceMode = deviceMode.replaceAll("<", "");
            } catch (Exception e) {
                SinkLog.w(logTag, e);
            }
        }
        return deviceMode;
    }

    public String getManufacturer() {
        // Applies the same stripping as getDeviceMode to Build.MANUFACTURER, including the retry
        // on the next call when the result is empty or null.
        if (TextUtils.isEmpty(manufacturer)) {
            manufacturer = Build.MANUFACTURER;
            try {
                manufacturer = manufacturer.replaceAll("&", "");
                manufacturer = manufacturer.replaceAll(">", "");
                manufacturer = manufacturer.replaceAll("<", "");
            } catch (Exception e) {
                SinkLog.w(logTag, e);
            }
        }
        return manufacturer;
    }

    /**
     * The context argument is not used. The result is whatever ClientTypeLoader stored: empty
     * before it ran, null if it failed.
     */
    public String getClientType(Context context) {
        return clientType;
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        this.mediaProjection = mediaProjection;
    }

    public MediaProjection getMediaProjection() {
        // Logs on every read, including when no projection has been set.
        SinkLog.i(logTag, "getMediaProjection " + mediaProjection);
        return mediaProjection;
    }

    /**
     * 获取IP地址，优先使用应用设置的NetworkBean
     *
     * @param context
     * @return
     */
    public String getIpAddress(Context context) {
        NetworkBean bean = NetworkUtil2.getNetworkBean();
        String ipAddress;
        if (bean != null && !TextUtils.isEmpty(bean.ip)) {
            SinkLog.i(logTag, "getIPAddress app NetWorkBean " + bean.ip);
            ipAddress = bean.ip;
        } else {
            // Reached when there is no bean or its ip is empty.
            ipAddress = IpManager.getInstance().getIpAddress(context);
        }
        return ipAddress;
    }

    /**
     * Same NetworkBean override as getIpAddress, but the fallback asks IpManager for the current
     * address instead.
     */
    public String getWifiIpAddress(Context context) {
        NetworkBean bean = NetworkUtil2.getNetworkBean();
        String ipAddress;
        if (bean != null && !TextUtils.isEmpty(bean.ip)) {
            SinkLog.i(logTag, "getIPAddress app NetWorkBean " + bean.ip);
            ipAddress = bean.ip;
        } else {
            ipAddress = IpManager.getInstance().getCurrentIpAddress(context);
        }
        return ipAddress;
    }

    public void refreshNetwork(Context context) {
        IpManager.getInstance().refreshIpAddresses(context);
    }

    public boolean isNetworkReady(Context context) {
        return IpManager.getInstance().hasActiveNetwork(context);
    }

    public DecoderCapabilities getUtilHelper() {
        // Created on the first call and reused by every later one.
        if (utilHelper == null) {
            utilHelper = new DecoderCapabilities();
        }
        return utilHelper;
    }

    public PinCodeSetting getPinCodeSetting() {
        return pinCodeSetting;
    }

    public void setPinCodeSetting(PinCodeSetting setting) {
        pinCodeSetting = setting;
    }

    public CustomSetting getCustomSetting() {
        return customSetting;
    }

    public void setCustomSetting(CustomSetting customSetting) {
        // A setting without a redirectUrl counts as none. The field therefore holds either null or
        // a setting whose redirectUrl is non-empty.
        if (customSetting != null && !TextUtils.isEmpty(customSetting.redirectUrl)) {
            this.customSetting = customSetting;
        } else {
            this.customSetting = null;
        }
    }

    /**
     * {@link SessionManager#outParameterCache}存在时,同名的key替换
     *
     * @param parameters
     */
    public void addOutParameter(OutParameters parameters) {
        // A null parameters argument throws here; an empty key drops the parameters without
        // caching anything.
        String key = parameters.getKey();
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // A new key stores parameters.clone(), not the caller's object. The log records both
        // identity hashes so the two objects can be told apart.
        if (!outParameterCache.containsKey(key)) {
            OutParameters clone = parameters.clone();
            outParameterCache.put(key, clone);
            SinkLog.i(logTag, "addOutParameter add out:" + System.identityHashCode(parameters) + " to clone:" + System.identityHashCode(clone));
        } else {
            // For a known key the cached object is updated in place from the incoming one, field
            // by field, through reflection.
            OutParameters existParam = outParameterCache.get(key);
            if (existParam != null) {
                // getDeclaredFields returns only fields declared on the runtime class of
                // parameters, not inherited ones, and includes private and static fields.
                Field[] fields = parameters.getClass().getDeclaredFields();
                if (fields != null && fields.length > 0) {
                    for (Field field : fields) {
                        field.setAccessible(true);
                        String type = field.getGenericType().toString();
                        try {
                            // The generic type string is "class java.lang.String" for String
                            // fields and the bare name for primitives. Merge rule: a String
                            // overwrites only when non-empty, an int only when above zero, a
                            // double only when zero or more. Other field types are skipped. For
                            // example, a cached int of 5 stays 5 when the incoming value is 0 and
                            // becomes 7 when it is 7.
                            if (type.equals("class java.lang.String")) {
                                Object o = field.get(parameters);
                                if (o != null && !TextUtils.isEmpty(o.toString())) {
                                    field.set(existParam, o);
                                }
                            } else if (type.equals("int")) {
                                int i = field.getInt(parameters);
                                if (i > 0) {
                                    field.set(existParam, i);
                                }
                            } else if (type.equals("double")) {
                                double d = field.getDouble(parameters);
                                if (d >= 0) {
                                    field.set(existParam, d);
                                }
                            }
                        } catch (Exception e) {
                            // A failure on one field is logged and the loop carries on with the
                            // next field.
                            SinkLog.w(logTag, e);
                        }
                    }
                    // These two fields are copied whatever their value, bypassing the rules above,
                    // so they always follow the latest call.
                    existParam.isMultiMirror = parameters.isMultiMirror;
                    existParam.multiSession = parameters.multiSession;
                    // The map entry already points to this object, so the put leaves the same
                    // reference in place.
                    outParameterCache.put(key, existParam);
                }
                SinkLog.i(logTag, "addOutParameter updated " + outParameterCache.get(key) + " out:" + System.identityHashCode(outParameterCache.get(key)));
            }
        }
    }

    /**
     * Only clears the static reference. Code still holding the old instance keeps its maps and
     * listeners, and the next getInstance starts from default state.
     */
    public static void release() {
        SinkLog.i(logTag, "release");
        instance = null;
    }
}
