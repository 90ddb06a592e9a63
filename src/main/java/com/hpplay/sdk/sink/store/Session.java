/*
 * Holds process-wide runtime state for the sink SDK in one lazily created singleton: app
 * credentials, callback and listener references set by other components, source-device maps, ports
 * and settings. The uid, hid and registration time are resolved lazily on first read, each
 * preferring a server value stored in Preference, then a cache-file slot, then a locally computed
 * value for uid and hid. addOutParameter keeps one OutParameters copy per connection key in
 * sourceMap and merges later updates into it field by field. release drops the singleton, so the
 * next getInstance builds a fresh one with default fields.
 */
package com.hpplay.sdk.sink.store;

import android.content.Context;
import android.media.projection.MediaProjection;
import android.text.TextUtils;

import com.hpplay.common.ad.ADFileManager;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.LeboUtil;
import com.hpplay.sdk.remote.OnRemoteListener;
import com.hpplay.sdk.sink.api.AppRightsBean;
import com.hpplay.sdk.sink.api.IActivityClearAnimationListener;
import com.hpplay.sdk.sink.api.IAppRightsUpdateListener;
import com.hpplay.sdk.sink.api.IAppVipBuyControl;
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
import com.hpplay.sdk.sink.api.IVodListener;
import com.hpplay.sdk.sink.bean.LelinkDeviceBean;
import com.hpplay.sdk.sink.business.UILife;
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
import com.hpplay.sdk.sink.feature.IServerInfoListener;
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
import com.hpplay.sdk.sink.upgrade.support.AppIdHelper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DeviceProperties;
import com.hpplay.sdk.sink.util.IPManager;
import com.hpplay.sdk.sink.util.LogModule;
import com.hpplay.sdk.sink.util.NetworkUtils;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.decoder.Decoder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 内存缓存
 *
 */

public class Session {
    /**
     * Read once when the class loads, so it does not follow a later change in AppIdHelper and
     * survives release().
     */
    public static int sBUVersion = AppIdHelper.getBuVersion();
    private static Session sInstance;
    private static final String TAG = "Session";
    private MediaProjection mMediaProjection = null;
    private Decoder mDecoder;
    private PinCodeSetting mPinCodeSetting;
    private CustomSetting mCustomSetting;
    private int mSoType = 0;
    /**
     * Defaults to 60; setMirrorReportFre stores any value unchecked, including zero or negatives.
     */
    private int mirrorReportFre = 60;
    public IConferenceCallback mConferenceCallback;
    public String mAppSecret;
    public String mAppId;
    public String mAdExtend;
    public String mPromoteChannelID;
    public int mExpireTime;
    public Context mContext;
    //权益
    public AppRightsBean mAppRightsBean;//权益总类基类
    public OnRemoteListener mRemoteListener;//设备连接监听

    public IMMsgCallback mIMMsgCallback;//IM消息回调
    public List<IAppRightsUpdateListener> mAppRightsUpdateListenerList = new ArrayList<>();
    //源端所有设备信息
    public Map<String, LelinkDeviceBean> mSourceDeviceInfoMap = new ConcurrentHashMap<>();

    //苹果设备信息
    public Map<String, OutParameters> mAppleDeviceInfoMap = new ConcurrentHashMap<>();

    /**
     * Created together with each Session and given this instance.
     */
    public IAppRightsUpdateListener mAppRightsUpdateListener = new AppRightsListener(this);

    public int serverPort = 0;
    public int mirrorPort = 0;
    public long serverQRTime = 0L;
    public String mToken = "";
    public String mTID = "";
    public boolean mShowedSlowNetToast = false;
    public String mUserPhoneNum = "";
    public int mAudioPlayerStatus = 0;
    public AtomicInteger mServerState = new AtomicInteger(0);

    public IHostSetChangeListener mHostSetChangeListener;
    public IDirectionListener mDirectionListener;//侦听画面方向

    public ICastReadyCallback mCastReadyCallback; //投屏准备完成回调
    public ICastRejectCallback mCastRejectCallback; // 投屏拒绝完成回调

    public IAuthCodeCallback mAuthCodeCallback;//推屏码回调

    public IPassCallback mPassCallback;
    public IWRPassCallback mWRPassCallback;
    public IActivityClearAnimationListener mActivityClearAnimationListener;
    //投屏状态码
    public IWrStateCallback mIWrStateCallback;
    public IRightsListener mRightsListener;//权益状态回调
    public IAppVipBuyControl mAppVipBuyControl;//VIP购买控制
    public IPlayerActivityCallback mActivityCallback;
    public IMirrorTransportDelayListener mMirrorTransportDelayListener;
    public IPlayInfoCallBack mIPlayInfoCallBack;
    public IMediaController mAppMediaController;
    public IServerConfig mServerConfig;

    public IOutSideSoDownloadListener mIOutSideSoDownloadListener; //so下载状态回调
    public IPublishServiceInfoCallback mIPublishServiceInfoCallback;//投屏服务信息发布回调
    public ISnapShotListener mSnapShotListener;

    public IServerInfoListener mIServerInfoListener;

    public IMirrorStopReasonListener mMirrorStopReasonListener;

    public IPreemptListener mPreemptListener;

    public ISurfaceViewShowCallback mPhotoSurfaceListener;//投屏照片回调

    public ILockSwitchCallback mLockSwitchCallback;
    public IFpsListener mIFpsListener;
    public IFrameCallback mFrameCallback;
    public IConnectParameterCallback mConnectParameterCallback;//连接参数回调
    public IMouseListener mIMouseListener;
    public INotifyMirrorListener mNotifyMirrorListener;
    public IVodListener mIVodListener;
    public IMediaPlayerCallback mMediaPlayerCallback;
    public IMiniProgramQRListener mMiniProgramQRListener;
    public IPublicConnectListener mPublicConnectListener;
    public IRedirectListener mRedirectListener;//重定向回调监听
    public IPinCodeCallback mPinCodeCallback;//连接码回调监听

    public IBusinessCallback mBusinessCallback;//业务回调监听
    public String mConfictName = "";

    public IMicroCallback mMicroCallback;
    public ICastLagCallback mCastLagCallback;//卡顿回调
    public IRotateLockCallback mRotateLockCallback;//屏幕旋转锁定回调
    public ITelecontrolCallBack mTeleControlCallBack;//遥控回调
    public IRecognitionCallback mRecognitionCallback;//识别回调
    /**
     * getScanTime turns a zero or negative value back into 60, so callers never receive a
     * non-positive scan time.
     */
    public int mScanTime = 60;//扫描时长
    public IQRListener qrListener;//二维码回调
    public ICloudMirrorCallback mICloudMirrorCallback; //云投屏推送回调监听
    public int isEnablePlayerAngleRotate = 0;
    public String vodClarity = "";//点播清晰度
    //是否启用多路投屏, 默认true
    public boolean enableMirrorMultiChannel = true;

    private ADFileManager mADFileManager;

    /**
     * Stays null until setDouYuSendAppIdList receives a non-empty string.
     */
    public ArrayList<String> mDouYuAppIdList;

    /**
     * Without an application context mContext stays null until setContext is called, and the
     * client-type loader is not started.
     */
    private Session() {
        Context context = Utils.getApplication();
        if (context != null) {
            mContext = context;
            AsyncManager.getInstance().exeRunnable("cltType", new ClientTypeLoader(this), null);
        }
    }

    /**
     * Creation happens under the class lock, so all callers share one instance until release()
     * clears it.
     */
    public static Session getInstance() {
        synchronized (Session.class) {
            if (sInstance == null) {
                synchronized (Session.class) {
                    if (sInstance == null) {
                        sInstance = new Session();
                    }
                }
            }
            return sInstance;
        }
    }

    public void setContext(Context context) {
        // Stores the application context rather than the passed one, so a caller's Activity is not
        // retained.
        mContext = context.getApplicationContext();
    }

    /**
     * Example: "a,b," becomes ["a", "b"] because String.split drops trailing empty strings; a null
     * or empty string leaves the current list untouched.
     */
    public void setDouYuSendAppIdList(String str) {
        String[] results = null;
        if (!TextUtils.isEmpty(str)) {
            results = str.split(",");
        }

        if (results != null && results.length > 0) {
            // The existing list is cleared and refilled in place, so code already holding it sees
            // the new IDs.
            if (mDouYuAppIdList != null) {
                mDouYuAppIdList.clear();
            }
            if (mDouYuAppIdList == null) {
                mDouYuAppIdList = new ArrayList<>();
            }
            for (String appId : results) {
                mDouYuAppIdList.add(appId);
            }
        }
    }


    public int getScanTime() {
        if (mScanTime <= 0) {
            mScanTime = 60;
        }
        return mScanTime;
    }


    /**
     * Created on first use from mContext with the debug flag from AppIdHelper, then reused.
     */
    public ADFileManager getADFileManager() {

        if (mADFileManager == null) {
            mADFileManager = ADFileManager.getInstance(mContext);
            mADFileManager.setDebug(AppIdHelper.isDebug());
        }

        return mADFileManager;
    }


    private String mUID = "";


    /**
     * An empty mUID triggers resolution on every call, though updateUID always ends with the local
     * fallback.
     */
    public String getUid() {
        if (TextUtils.isEmpty(mUID)) {
            updateUID(mContext);
        }
        return mUID;
    }

    /**
     * Order is the "server_uid" preference, then cache-file slot 1, then LeboUtil.getUid64;
     * whichever wins is also pushed to LogModule and AsyncManager.
     */
    public void updateUID(Context context) {
        String serverUid = Preference.getInstance().getString("server_uid", "");
        if (!TextUtils.isEmpty(serverUid)) {
            SinkLog.i(TAG, "updateUID use server uid");
            mUID = serverUid;
        } else {
            String cacheUid = MagicalCacheFile.readCacheFile(context, 1);
            if (!TextUtils.isEmpty(cacheUid)) {
                SinkLog.i(TAG, "updateUID use cache file uid");
                mUID = cacheUid;
            } else {
                SinkLog.i(TAG, "updateUID use local uid");
                mUID = LeboUtil.getUid64(context) + "";
            }
        }
        LogModule.setUid(mUID);
        AsyncManager.getInstance().setUID(mUID);
    }

    private String mHID = "";

    public String getHid() {
        if (TextUtils.isEmpty(mHID)) {
            updateHID(mContext);
        }
        return mHID;
    }

    /**
     * Same order as updateUID with the "server_hid" preference and cache slot 2, but the result is
     * not passed on to other modules.
     */
    public void updateHID(Context context) {
        String serverHid = Preference.getInstance().getString("server_hid", "");
        if (!TextUtils.isEmpty(serverHid)) {
            SinkLog.i(TAG, "updateHID use server hid");
            mHID = serverHid;
            return;
        }
        String cacheHid = MagicalCacheFile.readCacheFile(context, 2);
        if (!TextUtils.isEmpty(cacheHid)) {
            SinkLog.i(TAG, "updateHID use cache file hid");
            mHID = cacheHid;
            return;
        }
        SinkLog.i(TAG, "updateHID use local hid");
        mHID = LeboUtil.getHID(context);
    }

    private String mRegTime = "";

    public String getRegTime() {
        if (TextUtils.isEmpty(mRegTime)) {
            updateRegTime();
        }
        return mRegTime;
    }

    /**
     * Has no local fallback and reads through mContext, so when neither source has a value
     * mRegTime stays empty and every getRegTime call tries again.
     */
    public void updateRegTime() {
        String serverRegTime = Preference.getInstance().getString("reg_time", "");
        if (!TextUtils.isEmpty(serverRegTime)) {
            SinkLog.i(TAG, "updateRegTime use server regTime");
            mRegTime = serverRegTime;
            return;
        }
        String cacheRegTime = MagicalCacheFile.readCacheFile(mContext, 3);
        if (!TextUtils.isEmpty(cacheRegTime)) {
            SinkLog.i(TAG, "updateRegTime use cache file regTime");
            mRegTime = cacheRegTime;
            return;
        }
        SinkLog.i(TAG, "no cached regTime");
        mRegTime = "";
    }

    public String getDlnaConfig(){
        return Preference.getInstance().getString("dlna_config","");
    }

    public String getAVCName(){
        return DeviceProperties.getAVCName();
    }

    public int getNumCores(){
        return DeviceProperties.getNumCores();
    }

    public String getModel(){
        return DeviceProperties.getMode();
    }

    public String getManufacturer(){
        return DeviceProperties.getManufacturer();
    }

    String mClientType = "";

    /**
     * The context argument is ignored; the value is "" until something assigns mClientType.
     */
    public String getClientType(Context context) {
        return mClientType;
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        mMediaProjection = mediaProjection;
    }

    public MediaProjection getMediaProjection() {
        // Logs on each access, so a null projection shows up in the log.
        SinkLog.i(TAG, "getMediaProjection " + mMediaProjection);
        return mMediaProjection;
    }

    /**
     * An IP supplied by the app through NetworkUtils takes precedence over what IPManager detects.
     */
    public String getIPAddress(Context context) {
        NetworkBean netWorkBean = NetworkUtils.getNetWorkBean();
        if (netWorkBean != null && !TextUtils.isEmpty(netWorkBean.ip)) {
            SinkLog.i(TAG, "getIPAddress app NetWorkBean " + netWorkBean.ip);
            return netWorkBean.ip;
        } else {
            return IPManager.getInstance().getIPAddress(context);
        }
    }

    /**
     * A bean with netPubMode of 0 or more wins; otherwise, or with no bean, NET_PUB_MULTI is
     * returned. The context argument is not used.
     */
    public int getNetPubMode(Context con) {
        NetworkBean netWorkBean = NetworkUtils.getNetWorkBean();
        if (netWorkBean != null && netWorkBean.netPubMode >= 0) {
            SinkLog.i(TAG, "getNetPubMode= " + netWorkBean.netPubMode);
            return netWorkBean.netPubMode;
        } else {
            return NetworkBean.NET_PUB_MULTI;
        }
    }

    /**
     * Same preference as getIPAddress, but the fallback uses IPManager.syncIPAddress instead of
     * getIPAddress.
     */
    public String syncIPAddress(Context context) {
        NetworkBean netWorkBean = NetworkUtils.getNetWorkBean();
        if (netWorkBean != null && !TextUtils.isEmpty(netWorkBean.ip)) {
            SinkLog.i(TAG, "getIPAddress app NetWorkBean " + netWorkBean.ip);
            return netWorkBean.ip;
        } else {
            return IPManager.getInstance().syncIPAddress(context);
        }
    }

    public void updateIPAddress(Context context) {
        IPManager.getInstance().updateIPAddress(context);
    }

    public boolean hasValidNet(Context context) {
        return IPManager.getInstance().hasValidNet(context);
    }

    public Decoder getDecoder() {
        // Delegates to DeviceProperties on each call.
        return DeviceProperties.getDecoder();
    }

    public PinCodeSetting getPinCodeSetting() {
        return mPinCodeSetting;
    }

    public void setPinCodeSetting(PinCodeSetting setting) {
        mPinCodeSetting = setting;
    }

    public CustomSetting getCustomSetting() {
        return mCustomSetting;
    }

    /**
     * 设置自定义配置，仅在重定向地址非空时生效
     */
    public void setCustomerSetting(CustomSetting setting) {
        // A null setting or one with an empty redirectUrl clears the stored setting rather than
        // keeping the previous one.
        if (setting != null && !TextUtils.isEmpty(setting.redirectUrl)) {
            mCustomSetting = setting;
        } else {
            mCustomSetting = null;
        }
    }

    public int getSoType() {
        return mSoType;
    }

    public void setSoType(int i) {
        mSoType = i;
    }

    /**
     * Keyed by OutParameters.getKey(); the values are clones held and updated by addOutParameter.
     */
    public Map<String, OutParameters> sourceMap = new ConcurrentHashMap<>();

    /**
     * Casts already dispatched, by converted session id (OutParameters.covertSessionID), so that a
     * repeated cast notification of one session starts playback once.
     */
    public Map<String, OutParameters> sessionMap = new ConcurrentHashMap<>();

    /** True while a play controller is showing a cast. */
    public boolean getPlayerState() {
        return UILife.getInstance().getPlayController() != null;
    }

    /**
     * 首次出现的key保存副本，否则把非空字段合并到已有的副本
     */
    public void addOutParameter(OutParameters out) {
        // Parameters with an empty key are dropped.
        String key = out.getKey();
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (!sourceMap.containsKey(key)) {
            // The first time a key appears, a clone is stored instead of the caller's object, and
            // the method returns without merging.
            OutParameters clone = out.clone();
            sourceMap.put(key, clone);
            SinkLog.i(TAG, "addOutParameter add" + " out:" + System.identityHashCode(out) + " to clone:" + System.identityHashCode(clone));
            return;
        }
        OutParameters temp = sourceMap.get(key);
        // Guards against the key being removed by another thread between containsKey and get on
        // the concurrent map.
        if (temp == null) {
            return;
        }
        // Only fields declared by the runtime class of out are walked, not inherited ones.
        Field[] declaredFields = out.getClass().getDeclaredFields();
        if (declaredFields != null && declaredFields.length > 0) {
            for (Field f : declaredFields) {
                f.setAccessible(true);
                // The type is matched on its string form: String, primitive int and primitive
                // double are merged, while boxed, boolean, long and object fields are not.
                String tp = f.getGenericType().toString();
                try {
                    if (tp.equals("class java.lang.String")) {
                        Object o = f.get(out);
                        if (o != null && !TextUtils.isEmpty(o.toString())) {
                            // Example: stored name "TV" with incoming "" keeps "TV"; incoming
                            // "Box" replaces it.
                            f.set(temp, o);
                        }
                    } else if (tp.equals("int")) {
                        int i = f.getInt(out);
                        // Zero and negative ints are treated as unset: stored port 7000 with
                        // incoming 0 stays 7000.
                        if (i > 0) {
                            f.set(temp, i);
                        }
                    } else if (tp.equals("double")) {
                        double d = f.getDouble(out);
                        // Doubles use >= 0, so an incoming 0.0 does overwrite the stored value.
                        if (d >= 0) {
                            f.set(temp, d);
                        }
                    }
                } catch (Exception e) {
                    // A failure on one field is logged, and the loop continues with the next
                    // field.
                    SinkLog.w(TAG, e);
                }
            }
            //不反射的孤立属性
            temp.isMultiMirror = out.isMultiMirror;
            temp.multiSession = out.multiSession;
            // temp is already the mapped object, so this put writes back the same reference.
            sourceMap.put(key, temp);
        }
        SinkLog.i(TAG, "addOutParameter updated " + sourceMap.get(key) + " out:" + System.identityHashCode(sourceMap.get(key)));
    }

    /**
     * 设置上报投屏数据的频率
     */
    public void setMirrorReportFre(int frequency) {
        mirrorReportFre = frequency;
    }

    /**
     * 获取上报投屏数据的频率
     */
    public int getMirrorReportFre() {
        return mirrorReportFre;
    }

    public static void release() {
        SinkLog.i(TAG, "release");
        // Only the static reference is cleared and the lock is not taken; the next getInstance
        // creates a new Session and starts the client-type load again.
        sInstance = null;
    }

}
