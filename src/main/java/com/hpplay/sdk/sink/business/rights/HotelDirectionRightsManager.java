/*
 * Tracks whether a hotel-mode casting sink may play freely or only for a trial period, using a
 * process-wide singleton. The charge mode comes from the product type or a server config, and the
 * rights checks then go to cloud endpoints: room and hotel display info, the hotel's rights expiry
 * and, when that fails, a third-party VIP check keyed by a stored user id. Async callbacks write
 * shared state (expiry strings, VIP status), and isExperience, isShowTips and getTime read it to
 * decide on trial limits. Callers register listeners to receive info, rights and status failures,
 * and the class also sends connect and player-leave reports tied by one event id.
 */
package com.hpplay.sdk.sink.business.rights;

import android.os.SystemClock;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.api.IHotelPayListener;
import com.hpplay.sdk.sink.api.IHotelStatusListener;
import com.hpplay.sdk.sink.api.IRightsListener;
import com.hpplay.sdk.sink.business.LelinkManager;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.cloud.CloudAPI;
import com.hpplay.sdk.sink.cloud.DataReportShare;
import com.hpplay.sdk.sink.license.LicenseManager;
import com.hpplay.sdk.sink.feature.HotelConfigBean;
import com.hpplay.sdk.sink.feature.HotelInfoBean;
import com.hpplay.sdk.sink.feature.IHotelInfoListener;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.upgrade.support.AppIdHelper;
import com.hpplay.sdk.sink.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton holding all hotel charge state; every field below is shared by the request callbacks
 * and the query methods.
 */
public class HotelDirectionRightsManager {
    /**
     * This MAC and FAKE_M are treated by getMac as no usable address, the same as an empty string.
     */
    public static final String INVALID_M = "00:00:00:00:00:00";
    public static final String FAKE_M = "02:00:00:00:00:00";
    public static final int ENTRY_FROM_HOTEL_EXPIRE_COMPLETE = 3;
    public static final int ENTRY_FROM_HOTEL_CAST_OK = 2;
    /**
     * Values for mEnabled; 0 means hotel mode is off.
     */
    public static final int CHARGE_MODE_FREE = 2;
    public static final int CHARGE_MODE_USER = 1;
    /**
     * Codes passed to IRightsRequestListener.onRequestCallback.
     */
    public static final int RIGHT_RESULT_FAILED = 1;
    public static final int RIGHT_RESULT_SUCCESS = 0;
    private static final String TAG = "HotelDirectionRightsManager";
    private static HotelDirectionRightsManager sInstance;
    /**
     * Written by generateEventId on each successful connect and read by reportPlayerLeave, so a
     * leave report carries the id of the most recent connect; volatile because the two may run on
     * different threads.
     */
    public static volatile String mEventId = "";
    public IHotelInfoListener mHotelInfoListener;
    public IHotelStatusListener mIHotelStatusListener;
    IRightsListener mHotelRightsListener;
    /**
     * 0 off, CHARGE_MODE_USER or CHARGE_MODE_FREE; set by initChargeMode or updateHotelChargeMode
     * and gating the rights request and trial logic.
     */
    private int mEnabled = 0;
    private int mTime; // 用户计费模式试用时长（分钟）
    /**
     * A value of -1 means no override; getTime uses an override only when it does not exceed
     * mTime.
     */
    private int mCustomerTime = -1; // 大客户控制，默认值-1
    private int mPlayerPrompt; // 每次投屏播放前是否显示投屏限制提醒
    /**
     * A value of -1 means no override; any other value, including 0, replaces mPlayerPrompt in
     * getPlayerPrompt.
     */
    private int mCustomerPlayerPrompt = -1; // 大客户控制，默认值-1
    private long mBootDuration;
    private IHotelPayListener mIHotelPayListener;
    private boolean isHotelPayWaitCheck;  //酒店支付查询订单信息
    private String mDevcieName = "";
    /**
     * Set only by requestCustomUserRights; it keeps its previous value when a response cannot be
     * parsed, and only 1 passes checkCustomRights.
     */
    int mVipStatus = 0;
    /**
     * Raw stime and expireTime from the last rights response: "" while none has arrived or a
     * request is in flight, "0" when the response had no data, otherwise the server's time
     * strings; checkHotelRights interprets all three cases.
     */
    String mServerTimeStr = "";
    String mExpireTimeStr = "";

    private Date mServerTime = null;
    private Date mExpireTime = null;

    /**
     * Building the singleton runs initChargeMode, so the first getInstance call can already start
     * network requests.
     */
    private HotelDirectionRightsManager() {
        initChargeMode();

    }

    /**
     * Lazy creation with a second null check inside the lock, so concurrent first calls build only
     * one instance.
     */
    public static HotelDirectionRightsManager getInstance() {
        if (sInstance == null) {
            synchronized (HotelDirectionRightsManager.class) {
                if (sInstance == null) {
                    sInstance = new HotelDirectionRightsManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 设置酒店权限回调
     *
     * @param listener
     */
    public void setRightsListener(IRightsListener listener) {
        this.mHotelRightsListener = listener;
    }

    public void setHotelInfoListener(IHotelInfoListener listener) {
        this.mHotelInfoListener = listener;
    }

    public void setHotelStatusListener(IHotelStatusListener listener) {
        this.mIHotelStatusListener = listener;
    }

    public IHotelPayListener getHotelPayListener() {
        return mIHotelPayListener;
    }

    public void setHotelPayListener(IHotelPayListener mIHotelPayListener) {
        this.mIHotelPayListener = mIHotelPayListener;
    }

    public boolean isHotelPayWaitCheck() {
        return isHotelPayWaitCheck;
    }

    public void setHotelPayWaitCheck(boolean hotelPayWaitCheck) {
        isHotelPayWaitCheck = hotelPayWaitCheck;
    }

    /**
     * 是否是酒店扩展模式
     *
     * @return true为是 false非
     */
    public boolean isHotelExtendMode() {
        // Free mode counts as extended mode too, although only user mode runs the rights checks.
        return mEnabled == CHARGE_MODE_USER || mEnabled == CHARGE_MODE_FREE;
    }


    /**
     * 是否显示投屏提示
     *
     * @return true为是 false非
     */
    public boolean isShowTips() {
        //投屏过程中弹出提示框
        if (mEnabled != CHARGE_MODE_USER) {
            return false;
        }
        if (getPlayerPrompt() != 1) {
            return false;
        }
        // Tips need user-charge mode, an effective prompt flag of 1, and neither hotel nor
        // third-party rights passing.
        return isExperience();
    }

    /**
     * 用户是否在体验时间内
     *
     * @return
     */
    public boolean isExperience() {
        if (mEnabled != CHARGE_MODE_USER) {
            return false;
        }
        // checkHotelRights returns true while the expiry strings are empty, so before the first
        // rights response arrives, or while a new one is in flight, the user is not treated as in
        // the trial.
        return !checkHotelRights() && !checkCustomRights();
    }


    /**
     * 0 未开启  1 用户计费模式  2 免费模式
     *
     * @return
     */
    public int getUserChargeMode() {
        return mEnabled;
    }

    /**
     * 用户计费模式，试用时长（分钟）
     *
     * @return
     */
    public int getTime() {
        // Worked cases with mTime 5: mCustomerTime -1 gives 5; mCustomerTime 10 reports
        // onExpireTimeFail(10, 5) and gives 5; mCustomerTime 3 gives 3; mCustomerTime 0 gives 0.
        SinkLog.online(TAG, "getTime mTime/mCustomerTime:" + mTime + "/" + mCustomerTime);
        if (mCustomerTime < 0) {
            return mTime;
        }
        if (mCustomerTime > mTime) {
            if (mIHotelStatusListener != null) {
                mIHotelStatusListener.onExpireTimeFail(mCustomerTime, mTime);
            }
            return mTime;
        }
        return mCustomerTime;
    }

    /**
     * 0 不显示弹窗  1 显示弹窗
     *
     * @return
     */
    public int getPlayerPrompt() {
        SinkLog.online(TAG, "getPlayerPrompt mPlayerPrompt/mCustomerPlayerPrompt:" + mPlayerPrompt + "/" + mCustomerPlayerPrompt);
        // Only the -1 sentinel falls back to the config value.
        if (mCustomerPlayerPrompt == -1) {
            return mPlayerPrompt;
        }
        return mCustomerPlayerPrompt;
    }

    public String getDevcieName() {
        return mDevcieName;
    }


    public void initChargeMode() {
        // Product types 8 and 11 both switch on user-charge mode with a 5-minute trial and prompts
        // and fetch hotel info and rights; any other type turns hotel mode off and resets both
        // values to 0.
        int type = AppIdHelper.getProductType();
        SinkLog.online(TAG, "initChargeMode product:" + type);
        if (type == 8) {
            mEnabled = CHARGE_MODE_USER;
            mTime = 5;
            mPlayerPrompt = 1;
            requestHotelInfoAndUserRights();
        } else if (type == 11) {
            mEnabled = CHARGE_MODE_USER;
            mTime = 5;
            mPlayerPrompt = 1;
            requestHotelInfoAndUserRights();
        } else {
            mEnabled = 0;
            mTime = 0;
            mPlayerPrompt = 0;
        }
    }

    /**
     * An empty config restores the product defaults. With JSON, missing keys read as 0 through
     * optInt, so a config without "enabled" turns hotel mode off. A parse failure keeps the
     * earlier values and starts no requests.
     */
    public void updateHotelChargeMode(String config) {
        SinkLog.i(TAG, "updateHotelChargeMode json:" + config);
        if (TextUtils.isEmpty(config)) {
            initChargeMode();
        } else {
            try {
                JSONObject json = new JSONObject(config);
                mEnabled = json.optInt("enabled");
                mTime = json.optInt("time");
                mPlayerPrompt = json.optInt("playerprompt");
                // Called even when the new mode is not user-charge; requestHotelUserRights then
                // returns at once, and only the hotel info request goes out.
                requestHotelInfoAndUserRights();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        // Runs after either branch, so the server starts whenever the device is licensed and
        // either hotel mode ends up active.
        if (LicenseManager.getInstance().isLicensed() && (mEnabled == CHARGE_MODE_USER || mEnabled == CHARGE_MODE_FREE)) {
            SinkLog.online(TAG, "updateHotelChargeMode startserver");
            ServerTaskManager.getInstance().startServer();
        }
    }


    /**
     * 校验sink端设备名是否与服务器获取到的设备名一致
     *
     * @param name
     */
    public void checkDeviceName(String name) {
        SinkLog.online(TAG, "checkDeviceName name:" + name);
        // Does nothing until a device name from the server is held in mDevcieName; a differing
        // local name is then replaced by it.
        if (TextUtils.isEmpty(mDevcieName) || TextUtils.isEmpty(name)) {
            return;
        }
        if (!name.equals(mDevcieName)) {
            changeDeviceName(mDevcieName);
        }
    }

    private void changeDeviceName(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // Every '&' is stripped before the name is stored and applied; for example "A&B" becomes
        // "AB".
        if (name.contains("&")) {
            name = name.replace("&", "");
        }
        mDevcieName = name;
        LelinkManager.getInstance().iBPI.performAction(4100, mDevcieName);
    }

    // 根据用户设置获取房间信息
    public void requestHotelInfoAndUserRights() {
        // The two requests run independently, and their responses may arrive in either order.
        requestHotelInfo();
        requestHotelUserRights(null);
    }


    // 获取酒店的名称以及背景图
    public void requestHotelInfo() {
        // The query carries appId, uid and the device MAC; getMac may report onMacFail while this
        // map is being built.
        Map<String, String> params = new HashMap<>();
        params.put("appId", Session.getInstance().mAppId);
        params.put("uid", Session.getInstance().getUid());
        params.put("mac", getMac());
        SinkLog.online(TAG, "requestHotelInfo url: " + CloudAPI.sHotelInfoUrl + Utils.getMapParams(params));
        AsyncHttpParameter parameter = new AsyncHttpParameter(CloudAPI.sHotelInfoUrl + Utils.getMapParams(params), "");
        parameter.in.requestMethod = 0;
        AsyncManager.getInstance().exeHttpTaskMainCallback("requestHotelInfo", parameter, new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter networkParameter) {
                // resultType 2 is a cancelled request: no listener is called. 0 is success, and
                // any other value reaches the error branch, which sends onInfo(null).
                if (networkParameter.out.resultType == 2) {
                    SinkLog.w(TAG, "requestHotelInfo,onRequestResult cancel request");
                    return;
                }
                SinkLog.i(TAG, "requestHotelInfo,onRequestResult: " + networkParameter.out.result);
                HotelInfoBean bean = new HotelInfoBean();
                if (networkParameter.out.resultType == 0) {
                    try {
                        JSONObject object = new JSONObject(networkParameter.out.result);
                        JSONObject dataobject = object.optJSONObject("data");
                        // A successful response without "data" still delivers a bean with an empty
                        // roomName, so listeners can tell "no hotel data" apart from the null sent
                        // on network error.
                        if (dataobject == null) {
                            SinkLog.online(TAG, "requestHotelInfo,onRequestResult  dataobject == null");
                            bean.roomName = "";
                            if (mHotelInfoListener != null) {
                                mHotelInfoListener.onInfo(bean);
                            }
                            return;
                        }
                        String roomNumber = dataobject.optString("roomNumber");

                        String screenGuideImageUrl = dataobject.optString("screenGuideImageUrl");
                        String backgroundImageUrl = dataobject.optString("backgroundImageUrl");

                        String hotelName = dataobject.optString("name", "");
                        String prefixName = dataobject.optString("prefixName", "");
                        String suffixName = dataobject.optString("suffixName", "");
                        int deviceNameType = dataobject.optInt("deviceNameType", 0);// 2 显示房间号 3 显示前后缀加房间号 其他不显示
                        String guideQrImagePosition = dataobject.optString("guideQrImagePosition", "");

                        SinkLog.i(TAG, "requestHotelInfo,prefix/hotelName/suffix: " + prefixName + "/" + hotelName + "/" + suffixName);
                        // optString can return the literal text "null" for a JSON null, so that
                        // text is cleared in each name part.
                        if (!TextUtils.isEmpty(hotelName) && hotelName.equals("null")) {
                            hotelName = "";
                        }
                        if (!TextUtils.isEmpty(prefixName) && prefixName.equals("null")) {
                            prefixName = "";
                        }
                        if (!TextUtils.isEmpty(suffixName) && suffixName.equals("null")) {
                            suffixName = "";
                        }
                        String roomName = "";
                        // With prefix "A", room "101" and suffix "B": deviceNameType 2 gives
                        // "101", 3 gives "A101B", and any other type gives "". An empty roomNumber
                        // always forces "".
                        if (deviceNameType == 2) {
                            roomName = roomNumber;
                        } else if (deviceNameType == 3) {
                            roomName = prefixName + roomNumber + suffixName;  //前缀+房间号+后缀
                        }
                        if (TextUtils.isEmpty(roomNumber)) {
                            roomName = "";
                        }
                        SinkLog.i(TAG, "requestHotelInfo,roomName: " + roomName);
                        // The bean fields are filled only when a listener is set; without one the
                        // parsed values are dropped.
                        if (mHotelInfoListener != null) {
                            bean.roomName = roomName;
                            bean.hotelName = hotelName;

                            bean.background = backgroundImageUrl;
                            bean.guideBackground = screenGuideImageUrl;
                            bean.guideQrImagePosition = guideQrImagePosition;

                            mHotelInfoListener.onInfo(bean);
                        }
                    } catch (Exception e) {
                        // A malformed response body only prints the stack trace, and the listener
                        // gets no callback at all.
                        e.printStackTrace();
                    }
                } else {
                    SinkLog.online(TAG, "requestHotelInfo,onRequestResult: RESULT_ERROR");
                    if (mHotelInfoListener != null) {
                        mHotelInfoListener.onInfo(null);
                    }
                }
            }
        });
    }

    /**
     * Sorts the parameters by key through TreeMap, joins them as key=value with '&', appends
     * &signName=signValue last, and returns the MD5 of that string, uppercased if asked. Example:
     * {b=2, a=1} with signName "appSecret" signs "a=1&b=2&appSecret=<value>". A null value is
     * appended as the text "null".
     */
    public static String md5Sign(HashMap<String, String> params, String signName, String signValue, boolean upperCase) {
        StringBuilder builder = new StringBuilder();
        TreeMap<String, Object> map = new TreeMap<>(params);
        Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
        int i = 0;
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            String key = entry.getKey();
            Object value = entry.getValue();
            if (i != 0) {
                builder.append("&");
            }
            builder.append(key).append("=").append(value);
            i++;
        }
        builder.append("&").append(signName).append("=").append(signValue);
        String hashStr = builder.toString();
        String signature = EncryptUtil.md5EncryData(builder.toString());
        return upperCase ? signature.toUpperCase() : signature;
    }

    /**
     * Whatever the result code, the UI goes back to the player once the rights chain finishes; a
     * cancelled request never calls back, so no switch happens then.
     */
    public void requestHotelUserRights() {
        requestHotelUserRights(new IRightsRequestListener() {
            @Override
            public void onRequestCallback(int errorCode) {
                UILife.getInstance().backToPlayer();
            }
        });
    }


    /**
     * 参数按key排序拼接，加上appSecret进行md5摘要生成sign
     */
    // 获取用户权限信息，酒店权限无效且有业务id时请求第三方授权
    public void requestHotelUserRights(final IRightsRequestListener requestListener) {
        // Runs only in user-charge mode. The request listener is called at most once per chain,
        // either here or in requestCustomUserRights, and never if a request is cancelled.
        SinkLog.online(TAG, "requestHotelUserRights mEnabled: " + mEnabled);
        if (mEnabled != CHARGE_MODE_USER) {
            return;
        }
        final String userId = Preference.getInstance().getString("key_custom_user_id", "");
        Map<String, String> params = new HashMap<>();
        params.put("appId", Session.getInstance().mAppId);
        // openId is the stored custom user id when there is one, otherwise the device MAC.
        if (TextUtils.isEmpty(userId)) {
            params.put("openId", getMac());
        } else {
            params.put("openId", userId);
        }
        params.put("mac", getMac());
        params.put("uid", Session.getInstance().getUid());
        params.put("usertype", "1");
        // The sign is computed before "sign" itself is added, so it covers only the other
        // parameters plus the app secret.
        String sign = md5Sign((HashMap<String, String>) params, "appSecret", Utils.getAppSecret(), true);
        params.put("sign", sign);
        SinkLog.online(TAG, "requestHotelUserRights url: " + CloudAPI.sHotelRightsUrl + Utils.getMapParams(params));
        AsyncHttpParameter parameter = new AsyncHttpParameter(CloudAPI.sHotelRightsUrl + Utils.getMapParams(params), "");
        parameter.in.requestMethod = 0;
        // Clearing both strings makes checkHotelRights pass while the request is in flight and,
        // because nothing else sets them on error, after a failed request too.
        mServerTimeStr = "";
        mExpireTimeStr = "";
        AsyncManager.getInstance().exeHttpTaskMainCallback("requestHotelUserRights", parameter, new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter networkParameter) {
                if (networkParameter.out.resultType == 2) {
                    SinkLog.w(TAG, "requestHotelUserRights,onRequestResult cancel request");
                    return;
                }
                SinkLog.i(TAG, "requestHotelUserRights,onRequestResult: " + networkParameter.out.result);
                // These stay "0" when the data array is missing or empty, which checkHotelRights
                // reads as no hotel rights.
                String serverTime = "0";
                String expireTime = "0";
                if (networkParameter.out.resultType == 0) {
                    try {
                        JSONObject object = new JSONObject(networkParameter.out.result);
                        JSONArray data = object.optJSONArray("data");
                        if (data != null && data.length() > 0) {
                            JSONObject json = data.getJSONObject(0);
                            // optString yields "" for a missing field, and checkHotelRights treats
                            // "" as passing rather than as expired.
                            expireTime = json.optString("expireTime");
                            serverTime = json.optString("stime");
                            if (mHotelRightsListener != null) {
                                mHotelRightsListener.onRightsCallback(expireTime);
                            }
                        }
                    } catch (Exception e) {
                        SinkLog.i(TAG, "requestHotelUserRights " + e);
                        if (mHotelRightsListener != null) {
                            mHotelRightsListener.onRightsCallback(null);
                        }
                    }
                    mServerTimeStr = serverTime;
                    mExpireTimeStr = expireTime;
                    // The rights listener gets null whenever no usable expiry was found, after any
                    // earlier call from the parsing step.
                    if (TextUtils.equals(expireTime, "0") && mHotelRightsListener != null) {
                        mHotelRightsListener.onRightsCallback(null);
                    }
                    boolean hotelRights = checkHotelRights(); // 酒店权限有效
                    // The third-party check runs only when hotel rights fail and a custom user id
                    // is stored; otherwise success is reported even if hotel rights failed.
                    if (!hotelRights && !TextUtils.isEmpty(userId)) { // 酒店权限无效，且获取到业务id
                        requestCustomUserRights(userId, requestListener);
                    } else {
                        if (requestListener != null) {
                            requestListener.onRequestCallback(RIGHT_RESULT_SUCCESS);
                        }
                    }
                } else {
                    // On a network error a stored user id still gets the third-party check;
                    // without one, FAILED goes to the request listener and null to the rights
                    // listener.
                    if (!TextUtils.isEmpty(userId)) {
                        requestCustomUserRights(userId, requestListener);
                        return;
                    }
                    if (requestListener != null) {
                        requestListener.onRequestCallback(RIGHT_RESULT_FAILED);
                    }
                    if (mHotelRightsListener != null) {
                        mHotelRightsListener.onRightsCallback(null);
                    }
                }
            }
        });
    }

    // 获取第三方授权
    final void requestCustomUserRights(final String userId, final IRightsRequestListener requestListener) {
        // Sends the stored user id with fixed cpFlag and action values. On success the numeric
        // "status" becomes mVipStatus; a missing or non-numeric status throws inside the try and
        // leaves the previous mVipStatus in place.
        Map<String, String> params = new HashMap<>();
        params.put("cpFlag", "LEBO");
        params.put("action", "vis_auth");
        params.put("userId", userId);
        SinkLog.online(TAG, "requestCustomUserRights url: " + Utils.getMapParams(params));
        AsyncHttpParameter parameter = new AsyncHttpParameter("" + Utils.getMapParams(params), "");
        parameter.in.requestMethod = 0;
        AsyncManager.getInstance().exeHttpTaskMainCallback("requestCustomUserRights", parameter, new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter networkParameter) {
                if (networkParameter.out.resultType == 2) {
                    SinkLog.w(TAG, "requestCustomUserRights,onRequestResult cancel request");
                    return;
                }
                SinkLog.i(TAG, "requestCustomUserRights,onRequestResult: " + networkParameter.out.result);
                if (networkParameter.out.resultType == 0) {
                    try {
                        JSONObject object = new JSONObject(networkParameter.out.result);
                        String status = object.optString("status");
                        SinkLog.i(TAG, "requestCustomUserRights,status: " + status);
                        mVipStatus = Integer.parseInt(status);
                    } catch (Exception e) {
                        SinkLog.i(TAG, "requestCustomUserRights " + e);
                    }
                    // 走完响应流程做后台上报
                    if (requestListener != null) {
                        requestListener.onRequestCallback(RIGHT_RESULT_SUCCESS);
                    }
                    postCustomUserRights(userId, mVipStatus);
                } else {
                    if (requestListener != null) {
                        requestListener.onRequestCallback(RIGHT_RESULT_FAILED);
                    }
                }
            }
        });
    }

    /**
     * 上报第三方授权状态
     */
    //status用户vip状态
    public void postCustomUserRights(String userId, int status) {
        // A field that fails to go in is only logged, and the remaining JSON is still sent. The
        // status goes out as a string, and the response is only logged.
        JSONObject json = new JSONObject();
        try {
            json.put("appId", Session.getInstance().mAppId);
            json.put("mac", getMac());
            json.put("uid", Session.getInstance().getUid());
            json.put("openId", userId);
            json.put("status", status + "");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        AsyncHttpParameter parameter = new AsyncHttpParameter(CloudAPI.sHotelCustomPostUrl, json.toString());
        // 1 is the value used with a JSON body here, where the GET-style calls above use 0 with
        // the parameters in the URL.
        parameter.in.requestMethod = 1;
        SinkLog.online(TAG, "postCustomUserRights url: " + CloudAPI.sHotelCustomPostUrl + ",body:" + json.toString());
        AsyncManager.getInstance().exeHttpTaskMainCallback("postCustomUserRights", parameter, new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter networkParameter) {
                if (networkParameter.out.resultType == 2) {
                    SinkLog.w(TAG, "postCustomUserRights,onRequestResult cancel request");
                    return;
                }
                SinkLog.i(TAG, "postCustomUserRights,onRequestResult: " + networkParameter.out.result);
            }
        });
    }

    /**
     * 获取酒店权限有效期相关
     *
     * @param serverTime
     * @param expireTime
     */
    private void updateHotelRights(String serverTime, String expireTime) { //由服务器时间点计算
        // Parses both strings into fields, recording elapsed realtime first. A date-only value (no
        // ':') is completed as the start of day for the server time and the end of day for the
        // expiry. A parse failure is only logged; any field already set in this call keeps its new
        // value.
        SinkLog.i(TAG, "updateHotelRights,serverTime/expireTime:" + serverTime + "/" + expireTime);
        try {
            mBootDuration = SystemClock.elapsedRealtime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            if (TextUtils.isEmpty(serverTime)) {
                mServerTime = null;
            } else {
                if (!serverTime.contains(":")) { //格式不对，可以直接修改时间字符串
                    serverTime = serverTime.trim() + " " + "00:00:00";
                }
                mServerTime = sdf.parse(serverTime);
            }
            if (TextUtils.isEmpty(expireTime)) {
                mExpireTime = null;
            } else {
                if (!expireTime.contains(":")) {
                    expireTime = expireTime.trim() + " " + "23:59:59";
                }
                mExpireTime = sdf.parse(expireTime);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "updateHotelRights,error :" + e);
        }
    }

    /**
     * A date-only expiry is extended to 23:59:59 so rights last through that whole day; empty or
     * unparseable input gives null.
     */
    private Date getExpireTime(String expireTime) { //由服务器时间点计算
        SinkLog.i(TAG, "getExpireTime,expireTime:" + expireTime);
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            if (TextUtils.isEmpty(expireTime)) {
                return null;
            } else {
                if (!expireTime.contains(":")) {
                    expireTime = expireTime.trim() + " " + "23:59:59";
                }
                return sdf.parse(expireTime);
            }
        } catch (Exception e) {
            SinkLog.i(TAG, "getExpireTime,error :" + e);
        }
        return null;
    }

    /**
     * A date-only server time becomes 00:00:00 of that day; empty or unparseable input gives null.
     */
    private Date getServerTime(String serverTime) { //由服务器时间点计算
        SinkLog.i(TAG, "getServerTime,serverTime:" + serverTime);
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            if (TextUtils.isEmpty(serverTime)) {
                return null;
            } else {
                //格式不对，可以直接修改时间字符串
                if (!serverTime.contains(":")) {
                    serverTime = serverTime.trim() + " " + "00:00:00";
                }
                return sdf.parse(serverTime);
            }
        } catch (Exception e) {
            SinkLog.i(TAG, "getServerTime,error :" + e);
        }
        return null;
    }

    /**
     * 校验酒店权限有效性
     * 时间解析异常：返回true无拦截
     *
     * @return
     */
    public boolean checkHotelRights() {
        // Outcomes: an empty string (not fetched, in flight, failed or missing field) passes; "0"
        // fails; unparseable text passes; otherwise rights pass only if the server time is
        // strictly before the expiry. Worked case: both date-only and the same day give 00:00:00
        // against 23:59:59, so they pass; identical full timestamps fail.
        SinkLog.i(TAG, "checkHotelRights mServerTimeStr/mExpireTimeStr:" + mServerTimeStr + "/" + mExpireTimeStr);
        if (TextUtils.isEmpty(mServerTimeStr) || TextUtils.isEmpty(mExpireTimeStr)) {
            SinkLog.i(TAG, "checkHotelRights has not Serve time");
            return true;
        }

        if (TextUtils.equals(mServerTimeStr, "0") || TextUtils.equals(mExpireTimeStr, "0")) {
            return false;
        }
        // The strings are parsed again on every call, so the result always follows the latest
        // rights response.
        Date mServerTime = getServerTime(mServerTimeStr);
        Date mExpireTime = getExpireTime(mExpireTimeStr);
        if (mServerTime == null || mExpireTime == null) {
            SinkLog.i(TAG, "checkHotelRights has wrong Serve time");
            return true;
        }
        if (mServerTime.before(mExpireTime)) {
            return true;
        } else {
            SinkLog.w(TAG, "checkHotelRights fail, wrong end time");
            return false;
        }
    }

    /**
     * 校验第三方授权是否通过
     *
     * @return
     */
    public boolean checkCustomRights() {
        // Needs both a stored custom user id and a VIP status of exactly 1; any other nonzero
        // status fails too.
        String userId = Preference.getInstance().getString("key_custom_user_id", "");
        if (TextUtils.isEmpty(userId) || mVipStatus == 0) {
            return false;
        }
        SinkLog.i(TAG, "checkCustomRights mVipStatus:" + mVipStatus);
        return mVipStatus == 1;
    }

    //设置大客户的体验时长及提示配置
    public void setHotelConfig(HotelConfigBean bean) {
        // A null bean changes nothing. A bean carrying -1 values clears the overrides, so the
        // config values from mTime and mPlayerPrompt apply again.
        if (bean != null) {
            mCustomerTime = bean.experience_time;
            mCustomerPlayerPrompt = bean.playerPrompt;
            SinkLog.i(TAG, "setHotelConfig mCustomerTime/mCustomerPlayerPrompt:" + mCustomerTime + "/" + mCustomerPlayerPrompt);
        }
    }

    /**
     * Preference type 1 forces eth0 and 2 forces wlan0, and those forced results are returned even
     * when they equal a placeholder MAC. Otherwise eth0 is tried and wlan0 used if eth0 is
     * unusable. Example: eth0 gives INVALID_M, so wlan0 is tried with type 2; if that also fails,
     * "" is returned and onMacFail(2, "") is sent.
     */
    public String getMac() {
        String mac;
        //优先eth0，然后wlan0
        int type = Preference.getInstance().getInt("key_hotel_mac_type", 0); // 1 eth0 2 wlan0
        if (type == 1) {
            mac = getSyncMac("eth0");
        } else if (type == 2) {
            mac = getSyncMac("wlan0");
        } else {
            mac = getSyncMac("eth0");
            if (!TextUtils.isEmpty(mac) && !mac.equals(FAKE_M) && !mac.equals(INVALID_M)) {
                type = 1;
            } else {
                mac = getSyncMac("wlan0");
                type = 2;
            }
            if (TextUtils.isEmpty(mac) || mac.equals(FAKE_M) || mac.equals(INVALID_M)) {
                mac = "";
            }
        }
        if (TextUtils.isEmpty(mac) || mac.equals(FAKE_M) || mac.equals(INVALID_M)) {
            if (mIHotelStatusListener != null) {
                mIHotelStatusListener.onMacFail(type, mac);
            }
        }
        return mac;
    }

    private String getSyncMac(String type) {
        // Tries DeviceUtil.getMc first and calls getMcSync only when that yields an empty result.
        String mac = DeviceUtil.getMc(type);
        if (TextUtils.isEmpty(mac)) {
            mac = DeviceUtil.getMcSync(type);
        }
        return mac;
    }


    /**
     * Hashing param with the current millisecond gives a new id per call; synchronized so that
     * concurrent calls assign and log their own id in turn.
     */
    public synchronized static String generateEventId(String param) {
        mEventId = EncryptUtil.md5EncryData(param + System.currentTimeMillis());
        SinkLog.i(TAG, "generateEventId mEventId:" + mEventId);
        return mEventId;
    }

    // 投屏连接成功后做后台上报
    public void reportConnectSuccess(String param) {
        // A new event id starts here, and later reportPlayerLeave calls reuse it until the next
        // connect.
        String eventId = generateEventId(param);
        SinkLog.i(TAG, "reportConnectSuccess ip:" + param + ", id:" + eventId);
        Map<String, String> map = new HashMap<>();
        map.put("st", "6"); // 事件id
        map.put("sn", "10"); // 事件序号
        map.put("sta", "1"); // ‘0’=失败  ‘1’=成功
        map.put("event_id", eventId); // 唯一事件 id
        DataReportShare.getInstance().addTask(CloudAPI.sReportConnect, map, new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter networkParameter) {
                SinkLog.i(TAG, "reportConnectSuccess,onRequestResult: " + networkParameter.out.result);
            }
        });
    }

    /**
     * startPosition is the trial time left in milliseconds. Worked case with getTime() 5: total is
     * 300000; startPosition 120000 gives consumed 180000; startPosition 0, negative or at least
     * 300000 gives consumed 300000. With a trial time of 0 both are 0.
     */
    public void reportPlayerLeave(long startPosition, int player) {
        long consumedTime = 0;
        SinkLog.i(TAG, "reportPlayerLeave mEventId:" + mEventId + ", remainTime:" + startPosition + ", type:" + player);
        Map<String, String> map = new HashMap<>();
        map.put("st", "1004"); // 事件id
        map.put("sn", "6"); // 事件序号
        map.put("event_id", mEventId); // 唯一事件 id
        map.put("sta", "1"); // ‘0’=失败  ‘1’=成功
        map.put("pid", "sdk_player_play");
        // getTime may report onExpireTimeFail here as well when the customer override exceeds
        // mTime.
        long total = getTime() * 60 * 1000; // 体验时长 毫秒
        if (startPosition > 0 && total > 0 && total > startPosition) {
            consumedTime = total - startPosition;
        } else {
            consumedTime = total;
        }
        String hotelExtData = getHotelExtData(player, consumedTime, total);
        map.put("vdu", consumedTime + ""); // 耗费的时长 毫秒
        map.put("page_ext_data", hotelExtData);
        SinkLog.i(TAG, "reportPlayerLeave params:" + map);
        DataReportShare.getInstance().addTask(CloudAPI.sReportBusiness, map, new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter networkParameter) {
                SinkLog.i(TAG, "reportPlayerLeave,onRequestResult: " + networkParameter.out.result);
            }
        });
    }

    /**
     * Wraps one object with the mapped leave method and both durations as strings in a one-element
     * JSON array.
     */
    private String getHotelExtData(int type, long consumedTime, long total) {
        type = transformMethType(type);
        JSONArray array = new JSONArray();
        JSONObject json = new JSONObject();
        try {
            json.put("leave_method", type + ""); // 离开方式
            json.put("total_length", total + ""); // 投屏内容时长 毫秒
            json.put("consumed_length", consumedTime + ""); // 耗费的时长 毫秒
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        array.put(json);
        return array.toString();
    }

    /**
     * Maps 14 to 2 and 15 to 3; every other input gives -1.
     */
    private int transformMethType(int type) {
        int result = -1;
        switch (type) {
            case 14:
                result = 2;
                break;
            case 15:
                result = 3;
                break;
        }
        return result;
    }

    /**
     * Receives RIGHT_RESULT_SUCCESS or RIGHT_RESULT_FAILED once per rights chain, and nothing if a
     * request in the chain is cancelled.
     */
    public interface IRightsRequestListener {
        void onRequestCallback(int errorCode);
    }


}
