/*
 * Keeps process-wide sink state in one lazily created instance, mostly as public callback fields
 * and settings that other code assigns and reads directly. The uid, hid and registration time are
 * resolved on first read, preferring a server value saved in Preference, then a cache file slot,
 * then a local fallback. Network and device queries are delegated to NetworkUtils2,
 * IpAddressManager and DeviceProperties rather than stored here. sourceMap holds one OutParameters
 * per source key and merges later reports into the stored object.
 */
package com.hpplay.sdk.sink.store;

import android.content.Context;
import android.media.projection.MediaProjection;
import android.text.TextUtils;

import com.hpplay.common.ad.ADFileManager;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.LeboUtil;
import com.hpplay.sdk.remote.OnRemoteListener;
import com.hpplay.sdk.sink.api.IActivityClearAnimationListener;
import com.hpplay.sdk.sink.api.IMMsgCallback;
import com.hpplay.sdk.sink.api.IMiniProgramQRListener;
import com.hpplay.sdk.sink.api.IMirrorStopReasonListener;
import com.hpplay.sdk.sink.api.IMirrorTransportDelayListener;
import com.hpplay.sdk.sink.api.IOutSideSoDownloadListener;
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
import com.hpplay.sdk.sink.feature.IPublicConnectListener;
import com.hpplay.sdk.sink.feature.IPublishServiceInfoCallback;
import com.hpplay.sdk.sink.feature.IRecognitionCallback;
import com.hpplay.sdk.sink.feature.IRotateLockCallback;
import com.hpplay.sdk.sink.feature.IServerConfig;
import com.hpplay.sdk.sink.feature.ISurfaceViewShowCallback;
import com.hpplay.sdk.sink.feature.IWrStateCallback;
import com.hpplay.sdk.sink.feature.NetworkBean;
import com.hpplay.sdk.sink.feature.PinCodeSetting;
import com.hpplay.sdk.sink.feature.mediacontroller.IMediaController;
import com.hpplay.sdk.sink.feature.telecontrol.ITelecontrolCallBack;
import com.hpplay.sdk.sink.pass.ICloudMirrorCallback;
import com.hpplay.sdk.sink.pass.IPassCallback;
import com.hpplay.sdk.sink.pass.IWRPassCallback;
import com.hpplay.sdk.sink.playercontrol.IPlayerActivityCallback;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.transceiver.IHostSetChangeListener;
import com.hpplay.sdk.sink.transceiver.INotifyMirrorListener;
import com.hpplay.sdk.sink.upgrade.support.BuildConfigSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DeviceProperties;
import com.hpplay.sdk.sink.util.IpAddressManager;
import com.hpplay.sdk.sink.util.LogModule;
import com.hpplay.sdk.sink.util.NetworkUtils2;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.decoder.DecoderManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 内存级的sink端公用缓存，统一保存 常用用到的信息
 */
public class Session {
    public static int sBUVersion = BuildConfigSupport.getBuVersionCode();
    private static final String TAG = "Session";
    private static Session sInstance = null;
    /**
     * Concurrent maps so entries can be added and read from different threads without external
     * locking.
     */
    public Map<String, LelinkDeviceBean> mSourceDeviceInfoMap = new ConcurrentHashMap<String, LelinkDeviceBean>();
    public Map<String, OutParameters> mAppleDeviceInfoMap = new ConcurrentHashMap<String, OutParameters>();
    public Context mContext;
    public int serverPort = 0;
    public int mirrorPort = 0;
    public long serverQRTime = 0;
    /**
     * Default of 60; getScanTime() replaces any value of zero or below with 60 before returning
     * it.
     */
    public int mScanTime = 60;
    public String mAppId;//三方id
    public String mAppSecret;//三方secret
    public String mToken = "";//控制token
    public String mTID = "";//控制tid
    /**
     * An empty string means not yet resolved: getUid(), getHid() and getRegTime() call the
     * matching update method while their field is empty.
     */
    private String mUID = "";//用户名
    private String mHID = "";//设备名
    private String mRegTime = "";//设备注册时间戳
    String mClientType = "";//客户端类型标识
    public boolean mShowedSlowNetToast = false;
    public IPassCallback mPassCallback;
    public IWRPassCallback mWRPassCallback;
    public String mUserPhoneNum = "";
    public int mExpireTime;//配码过期时间
    public int mAudioPlayerStatus = 0;
    public IRightsListener mRightsListener;
    public OnRemoteListener mRemoteListener;
    public AtomicInteger mServerState = new AtomicInteger(0);
    public IRedirectListener mRedirectListener;
    public IMMsgCallback mIMMsgCallback;
    public String mConfictName = "";//冲突的服务
    public IAuthCodeCallback mAuthCodeCallback;
    public ICastRejectCallback mCastRejectCallback;
    public IPlayInfoCallBack mIPlayInfoCallBack;
    public IMicroCallback mMicroCallback;
    public IQRListener qrListener;
    public String mPromoteChannelID;
    public IOutSideSoDownloadListener mIOutSideSoDownloadListener;
    public IMiniProgramQRListener mMiniProgramQRListener;//自识别小程序
    public IServerConfig mServerConfig;
    public IPinCodeCallback mPinCodeCallback;//pincode
    public ICastLagCallback mCastLagCallback;//拥塞回调
    private MediaProjection mMediaProjection = null;//内录
    public IFpsListener mIFpsListener;
    public IConnectParameterCallback mConnectParameterCallback;
    public boolean enableMirrorMultiChannel = true;//镜像是否支持多房间
    public IActivityClearAnimationListener mActivityClearAnimationListener;
    public int isEnablePlayerAngleRotate = 0;//横竖屏是否跟随播放器根据视频比例动态改变
    public IConferenceCallback mConferenceCallback;//视联网
    public IBusinessCallback mBusinessCallback;
    /**
     * Defaults to 60; setMirrorReportFre() stores any value without checks.
     */
    private int mirrorReportFre = 60;
    public IMirrorStopReasonListener mMirrorStopReasonListener;
    public IRecognitionCallback mRecognitionCallback;
    public IMediaPlayerCallback mMediaPlayerCallback;
    public IMediaController mAppMediaController;
    public IPublicConnectListener mPublicConnectListener;
    public IHostSetChangeListener mHostSetChangeListener;
    public IDirectionListener mDirectionListener;
    public INotifyMirrorListener mNotifyMirrorListener;
    public ICastReadyCallback mCastReadyCallback;
    public IMirrorTransportDelayListener mMirrorTransportDelayListener;
    public ISurfaceViewShowCallback mPhotoSurfaceListener;
    public ILockSwitchCallback mLockSwitchCallback;
    public IFrameCallback mFrameCallback;
    public IRotateLockCallback mRotateLockCallback;
    public IPlayerActivityCallback mActivityCallback;
    public IPreemptListener mPreemptListener;
    public IPublishServiceInfoCallback mIPublishServiceInfoCallback;
    public ArrayList<String> mDouYuAppIdList;
    public IWrStateCallback mIWrStateCallback;
    public ISnapShotListener mSnapShotListener;
    public ITelecontrolCallBack mTeleControlCallBack;
    public ICloudMirrorCallback mICloudMirrorCallback;
    private CustomSetting mCustomSetting;
    private PinCodeSetting mPinCodeSetting;
    private DecoderManager mDecoder;
    private int mSoType = 0;

    private ADFileManager mADFileManager;

    /**
     * If the application context is not available yet, mContext stays null and the client type
     * task is not scheduled; setContext() can supply the context later but does not schedule the
     * task.
     */
    private Session() {
        Context context = Utils.getApplication();
        if (context != null) {
            mContext = context;
            // Runs ClientTypeTask through AsyncManager so the constructor returns without waiting
            // for it.
            AsyncManager.getInstance().exeRunnable("cltType", new ClientTypeTask(this), null);
        }
    }

    public static synchronized Session getInstance() {
        if (sInstance == null) {
            synchronized (Session.class) {
                if (sInstance == null) {
                    sInstance = new Session();
                }
            }
        }
        return sInstance;
    }

    /**
     * Stores the application context rather than ctx itself, so the singleton does not hold the
     * passed Activity or Service; a null ctx throws.
     */
    public void setContext(Context ctx) {
        mContext = ctx.getApplicationContext();
    }

    /**
     * Replaces the list with the comma-separated pieces of msg: "a,b,c" gives [a, b, c] and "a,,b"
     * keeps an empty middle entry, while trailing empty pieces are dropped by String.split. A null
     * or empty msg returns early and leaves the previous list unchanged.
     */
    public void setDouYuSendAppIdList(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        String[] spl = msg.split(",");
        if (spl != null && spl.length > 0) {
            // An existing list is cleared and reused, so holders of the old reference see the new
            // contents.
            if (mDouYuAppIdList != null) {
                mDouYuAppIdList.clear();
            }
            if (mDouYuAppIdList == null) {
                mDouYuAppIdList = new ArrayList<>();
            }
            for (String s : spl) {
                mDouYuAppIdList.add(s);
            }
        }
    }

    /**
     * Example: after mScanTime is set to -5, this call stores and returns 60.
     */
    public int getScanTime() {
        if (mScanTime <= 0) {
            mScanTime = 60;
        }
        return mScanTime;
    }

    /**
     * Uses mContext as it is at the first call; the debug flag is applied once, when the manager
     * is first obtained.
     */
    public ADFileManager getADFileManager() {
        if (mADFileManager == null) {
            mADFileManager = ADFileManager.getInstance(mContext);
            mADFileManager.setDebug(BuildConfigSupport.isDebug());
        }
        return mADFileManager;
    }

    public String getUid() {
        if (TextUtils.isEmpty(mUID)) {
            updateUID(mContext);
        }
        return mUID;
    }

    /**
     * 优先读取msc的uid，其次读取上次配置过的uid，最后使用本地生成的uid
     */
    public void updateUID(Context context) {
        String uid;
        String cachedUid;
        // A server uid stored under "server_uid" wins even when the cache file also holds one.
        String msgId = Preference.getInstance().getString("server_uid", "");
        if (!TextUtils.isEmpty(msgId)) {
            uid = msgId;
            SinkLog.i(TAG, "updateUID use server uid");
        } else {
            // Slot 1 of the cache file holds the uid; slots 2 and 3 are read for hid and
            // registration time.
            cachedUid = CacheFileHelper.readCache(context, 1);
            if (!TextUtils.isEmpty(cachedUid)) {
                SinkLog.i(TAG, "updateUID use cache file uid");
                uid = cachedUid;
            } else {
                SinkLog.i(TAG, "updateUID use local uid");
                // Concatenating with an empty string converts the result of getUid64 to a String.
                uid = "" + LeboUtil.getUid64(context);
            }
        }
        mUID = uid;
        // Only the uid is passed on to LogModule; updateHID and updateRegTime do not notify it.
        LogModule.setUid(mUID);
    }

    public String getHid() {
        if (TextUtils.isEmpty(mHID)) {
            updateHID(mContext);
        }
        return mHID;
    }

    /**
     * Same precedence as updateUID: the "server_hid" preference, then cache slot 2, then
     * LeboUtil.getHID.
     */
    public void updateHID(Context context) {
        String hid;
        String cachedHid;
        String msgId = Preference.getInstance().getString("server_hid", "");
        if (!TextUtils.isEmpty(msgId)) {
            hid = msgId;
            SinkLog.i(TAG, "updateHID use server hid");
        } else {
            cachedHid = CacheFileHelper.readCache(context, 2);
            if (!TextUtils.isEmpty(cachedHid)) {
                SinkLog.i(TAG, "updateHID use cache file hid");
                hid = cachedHid;
            } else {
                SinkLog.i(TAG, "updateHID use local hid");
                hid = LeboUtil.getHID(context);
            }
        }
        mHID = hid;

    }

    /**
     * When neither source has a value, mRegTime stays empty, so every call repeats the preference
     * and cache file reads.
     */
    public String getRegTime() {
        if (TextUtils.isEmpty(mRegTime)) {
            updateRegTime();
        }
        return mRegTime;
    }

    /**
     * Takes no context and reads the cache file with mContext; there is no local fallback, so the
     * result can be an empty string.
     */
    public void updateRegTime() {
        String regTime;
        String cachedRegTime;
        String regMsc = Preference.getInstance().getString("reg_time", "");
        if (!TextUtils.isEmpty(regMsc)) {
            SinkLog.i(TAG, "updateRegTime use server regTime");
            regTime = regMsc;
        } else {
            cachedRegTime = CacheFileHelper.readCache(mContext, 3);
            if (!TextUtils.isEmpty(cachedRegTime)) {
                SinkLog.i(TAG, "updateRegTime use cache file regTime");
                regTime = cachedRegTime;
            } else {
                SinkLog.i(TAG, "no cached regTime");
                regTime = "";
            }
        }
        mRegTime = regTime;
    }

    /**
     * Read from Preference on every call; an unset key yields an empty string.
     */
    public String getDlnaConfig() {
        return Preference.getInstance().getString("dlna_config", "");
    }

    public String getAVCName() {
        return DeviceProperties.getAvcName();
    }

    public int getNumCores() {
        return DeviceProperties.getNumCores();
    }

    public String getModel() {
        return DeviceProperties.getModel();
    }

    public String getManufacturer() {
        return DeviceProperties.getManufacturer();
    }

    /**
     * The context argument is not read; the result is whatever mClientType currently holds, empty
     * until assigned.
     */
    public String getClientType(Context context) {
        return mClientType;
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        mMediaProjection = mediaProjection;
    }

    public MediaProjection getMediaProjection() {
        SinkLog.i(TAG, "getMediaProjection " + mMediaProjection);
        return mMediaProjection;
    }

    /**
     * A non-empty ip in the app-supplied NetworkBean takes priority; otherwise the address comes
     * from IpAddressManager.getIpAddress.
     */
    public String getIPAddress(Context context) {
        NetworkBean beanIP = NetworkUtils2.getNetWorkBean();
        if (beanIP != null && !TextUtils.isEmpty(beanIP.ip)) {
            SinkLog.i(TAG, "getIPAddress app NetWorkBean " + beanIP.ip);
            return beanIP.ip;
        }
        return IpAddressManager.getInstance().getIpAddress(context);
    }

    /**
     * Same as getIPAddress except that the fallback is IpAddressManager.getPreferredIp.
     */
    public String syncIPAddress(Context context) {
        NetworkBean beanIP = NetworkUtils2.getNetWorkBean();
        if (beanIP != null && !TextUtils.isEmpty(beanIP.ip)) {
            SinkLog.i(TAG, "getIPAddress app NetWorkBean " + beanIP.ip);
            return beanIP.ip;
        }
        return IpAddressManager.getInstance().getPreferredIp(context);
    }

    public void updateIPAddress(Context context) {
        IpAddressManager.getInstance().refreshIp(context);
    }

    /**
     * The parameter shadows the mContext field, so the field is not used here.
     */
    public boolean hasValidNet(Context mContext) {
        return IpAddressManager.getInstance().isNetworkActive(mContext);
    }

    /**
     * Returns DeviceProperties.getExtraInfo() on each call; the mDecoder field is neither read nor
     * written.
     */
    public DecoderManager getDecoder() {
        return DeviceProperties.getExtraInfo();
    }

    public PinCodeSetting getPinCodeSetting() {
        return mPinCodeSetting;
    }

    public void setPinCodeSetting(PinCodeSetting mPinCodeSetting) {
        this.mPinCodeSetting = mPinCodeSetting;
    }

    public CustomSetting getCustomSetting() {
        return mCustomSetting;
    }

    /**
     * A null setting or an empty redirectUrl clears the stored one, so getCustomSetting() returns
     * either null or a setting with a non-empty redirectUrl.
     */
    public void setCustomerSetting(CustomSetting customerSetting) {
        if (customerSetting == null || TextUtils.isEmpty(customerSetting.redirectUrl)) {
            mCustomSetting = null;
            return;
        }
        mCustomSetting = customerSetting;
    }

    public int getSoType() {
        return mSoType;
    }

    public void setSoType(int mSoType) {
        this.mSoType = mSoType;
    }

    /**
     * Keyed by OutParameters.getKey(); filled only through addOutParameter, which skips empty
     * keys.
     */
    public Map<String, OutParameters> sourceMap = new ConcurrentHashMap<String, OutParameters>();

    //添加当前活跃的手机
    public void addOutParameter(OutParameters outParameter) {
        String key = outParameter.getKey();
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (!sourceMap.containsKey(key)) {
            OutParameters clone = outParameter.clone();
            sourceMap.put(key, clone);
            SinkLog.i(TAG, "addOutParameter add out:" + System.identityHashCode(outParameter)
                    + " to clone:" + System.identityHashCode(clone));
        } else {
            OutParameters outParameters = sourceMap.get(key);
            // Another thread can remove the entry between containsKey and get; the call then does
            // nothing.
            if (outParameters == null) {
                return;
            }
            Field[] fields = outParameter.getClass().getDeclaredFields();
            if (fields != null && fields.length > 0) {
                for (Field field : fields) {
                    field.setAccessible(true);
                    // getGenericType().toString() gives "class java.lang.String" for String fields
                    // and the bare name such as "int" or "double" for primitives; fields of any
                    // other type are skipped.
                    String type = field.getGenericType().toString();
                    try {
                        // Only meaningful values overwrite stored ones. Example: stored port 7000
                        // and name "TV", incoming port 0 and name "": both stay; incoming port
                        // 7100 replaces 7000; a double of 0.0 still overwrites, a negative one
                        // does not.
                        if (type.equals("class java.lang.String")) {
                            Object value = field.get(outParameter);
                            if (value != null && !TextUtils.isEmpty(value.toString())) {
                                field.set(outParameters, value);
                            }
                        } else if (type.equals("int")) {
                            int value = field.getInt(outParameter);
                            if (value > 0) {
                                field.set(outParameters, value);
                            }
                        } else if (type.equals("double")) {
                            double value = field.getDouble(outParameter);
                            if (value >= 0) {
                                field.set(outParameters, value);
                            }
                        }
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                }
                // These two skip the value checks above, so the incoming values always replace the
                // stored ones.
                outParameters.isMultiMirror = outParameter.isMultiMirror;
                outParameters.multiSession = outParameter.multiSession;
                // Puts back the same stored object, so the map's reference for this key is
                // unchanged.
                sourceMap.put(key, outParameters);
            }
            SinkLog.i(TAG, "addOutParameter updated " + sourceMap.get(key)
                    + " out:" + System.identityHashCode(sourceMap.get(key)));
        }
    }

    public void setMirrorReportFre(int frefrequency) {
        mirrorReportFre = frefrequency;
    }

    public int getMirrorReportFre() {
        return mirrorReportFre;
    }

    /**
     * Only clears the static reference: callers still holding the old instance keep using it, and
     * the next getInstance() builds a fresh Session with default fields and empty maps.
     */
    public static void release() {
        SinkLog.i(TAG, "release");
        sInstance = null;
    }
}
