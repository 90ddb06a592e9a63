/*
 * Keeps the sink's view of the signed-in user's cast rights and the cloud cast-billing settings,
 * and answers whether a right applies to a cast. requestRights fetches the user's rights into
 * mSinkRightBean; it and userLogout then call refreshData, which re-fetches the cost config and
 * the remaining count. The three request callbacks fill mSinkRightBean, mCastCostConfigBean and
 * mRemainCastCount, and the getters and checks read these fields. Until a callback has stored
 * data, each getter returns its default and isContainRightsByAll falls through to the user-rights
 * check.
 */
package com.hpplay.sdk.sink.rights;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.rights.bean.CastCostConfigBean;
import com.hpplay.sdk.sink.rights.bean.CastCostCountBean;
import com.hpplay.sdk.sink.rights.bean.RightVipAuthBean;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoRightsManager {
    private static final String TAG = "VideoRightsManager";
    private static final String MEMBER_TYPE_TV = "2";
    private static volatile VideoRightsManager sInstance;
    // 投屏权益开关 视频投屏
    public static final String RIGHT_KEY_CAST_VIDEO = "video_push";
    // 投屏权益开关 会议
    public static final String RIGHT_KEY_MORE_MEETING = "office_meeting";
    // 投屏权益开关 局域网镜像投屏开关
    public static final String RIGHT_KEY_LOCAL_MIRROR = "lan_mirror";
    // 投屏权益开关 云端镜像投屏开关
    public static final String RIGHT_KEY_CLOUD_MIRROR = "cloud_mirror";
    // 投屏权益开关 投屏空间
    public static final String RIGHT_KEY_MORE_SPACE = "cast_space";
    // 投屏权益开关 跳过广告
    public static final String RIGHT_KEY_SKIP_AD = "ad_free";


    /**
     * User rights from the last successful requestRights; null before then, after logout, or when
     * the response carried no data, and every rights check treats null as holding nothing.
     */
    RightVipAuthBean.Data mSinkRightBean;
    /**
     * Billing config holding the daily limit, the interval time and the rights codes granted
     * globally or per source app; null until the config callback runs.
     */
    CastCostConfigBean  mCastCostConfigBean;
    private static final String VIP_ENTERPRISE_SCENE_FLAG = "2";//2-企业Vip
    private static final String VIP_ENTERPRISE_MEMBER_TYPE = "2";//2-企业Vip
    private static final String VIP_FREE_AD_SCENE_FLAG = "1";
    /**
     * Remaining cast count from the server; -1 means no answer with data has arrived yet.
     */
    int mRemainCastCount = -1;

    public static VideoRightsManager getInstance() {
        // Unsynchronized fast path; the volatile field plus the second null check in
        // createInstance keep racing callers to a single instance.
        if (sInstance == null) {
            createInstance();
        }
        return sInstance;
    }

    private static synchronized void createInstance() {
        if (sInstance == null) {
            sInstance = new VideoRightsManager();
        }
    }

    /**
     * 请求权益列表
     */
    public void requestRights() {
        SinkLog.i(TAG, "requestRights");
        Map<String, String> params = new HashMap<>();
        // The query carries the app id and a fixed member type; the session token from preferences
        // goes in the lebo-token header, and an empty string is sent if it was never stored.
        params.put("appId", Session.getInstance().mAppId);
        params.put("memberType", MEMBER_TYPE_TV);
        SinkLog.online(TAG, "url: " + RightsCloudAPI.getRightsUrl() + Utils.getMapParams(params));
        final AsyncHttpParameter parameter = new AsyncHttpParameter(RightsCloudAPI.getRightsUrl() + Utils.getMapParams(params), "");
        Map<String, String> headers = new HashMap<>();
        String sessionId = Preference.getInstance().getString("user_session_id", "");
        headers.put("lebo-token", sessionId);
        parameter.in.requestHeaders = headers;
        parameter.in.requestMethod = 0;
        AsyncManager.getInstance().exeHttpTaskMainCallback("requestRights", parameter, new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter params) {
                SinkLog.i(TAG, "onRequestResult1, " + params.out.result);
                // Result type 2 is logged as a cancelled request, so nothing is changed and no
                // refresh follows.
                if (params.out.resultType == 2) {
                    SinkLog.w(TAG, "onRequestResult cancel request");
                    return;
                }
                // Only result type 0 updates state; any other result keeps the previous rights and
                // skips refreshData.
                if (params.out.resultType == 0) {
                    RightVipAuthBean rightVipAuthBean = RightVipAuthBean.parseJson(params.out.result);
                    if (rightVipAuthBean.data == null) {
                        SinkLog.w(TAG, "onRequestResult,value is null");
                        // A response without data clears the rights, so later checks deny every
                        // right instead of using stale ones.
                        mSinkRightBean = null;
                    } else {
                        mSinkRightBean = rightVipAuthBean.data;
                        SinkLog.i(TAG, "onRequestResult2, " + mSinkRightBean.toString());
                    }
                    // Config and count depend on who is signed in, so both are refetched once the
                    // rights have changed.
                    refreshData();

                }
            }
        });

    }

    /**
     * 用户退出登录
     */
    public void userLogout() {
        SinkLog.online(TAG, "userLogout");
        // Clearing the rights makes isSinkContainRights return false for every key right away; the
        // refresh then fetches config and count for the logged-out uid.
        mSinkRightBean = null;
        refreshData();

    }
    final void refreshData() {
        SinkLog.i(TAG, "refreshData");
        // Both requests start without waiting on each other, so their callbacks may arrive in
        // either order.
        requestCastCostConfig();
        // Passes false, so the count request is sent with sw=0 and only reads the remaining count.
        requestCastCostCount(false);
    }
    /**
     * 请求投屏权益计费信息
     */
    public void requestCastCostConfig() {
        SinkLog.online(TAG, "requestCastCostConfig");
        Map<String, String> params = new HashMap<>();
        params.put("appid", Session.getInstance().mAppId);
        params.put("uid", Session.getInstance().getUid());
        params.put("uuid", VipAuthSDK.getInstance().getVUUID());
        params.put("ver", "" + Utils.getVersionCode(Utils.getApplication()));
        SinkLog.online(TAG, "url: " + RightsCloudAPI.getCastCostConfig() + Utils.getMapParams(params));
        final AsyncHttpParameter parameter = new AsyncHttpParameter(RightsCloudAPI.getCastCostConfig() + Utils.getMapParams(params), "");
        parameter.in.requestMethod = 1;
        AsyncManager.getInstance().exeHttpTaskMainCallback("reCastCostCfg", parameter, new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter params) {
                if (params.out.resultType == 2) {
                    SinkLog.w(TAG, "requestCastCostConfig,onRequestResult cancel request");
                    return;
                }
                SinkLog.i(TAG, "requestCastCostConfig,onRequestResult: " + params.out.result);
                if (params.out.resultType == 0) {
                    // The raw JSON is cached before parsing, so a later failed request can fall
                    // back to the last good config.
                    Preference.getInstance().putString("key_video_cast_cost_config", params.out.result);
                    mCastCostConfigBean = CastCostConfigBean.parseJson(params.out.result);
                } else {
                    // On failure the cached JSON is parsed instead; if nothing was ever cached, an
                    // empty string is what gets parsed.
                    mCastCostConfigBean = CastCostConfigBean.parseJson(Preference.getInstance().getString("key_video_cast_cost_config", ""));
                }
            }
        });

    }

    /**
     * 请求剩余投屏次数
     */
    public void requestCastCostCount(boolean isConsume) {
        SinkLog.online(TAG, "requestCastCostCount");
        Map<String, String> params = new HashMap<>();
        params.put("appid", Session.getInstance().mAppId);
        params.put("uid", Session.getInstance().getUid());
        // isConsume sets the sw flag to 1 or 0; refreshData always passes false.
        params.put("sw", isConsume ? "1" : "0");
        params.put("uuid", VipAuthSDK.getInstance().getVUUID());
        params.put("ver", "" + Utils.getVersionCode(Utils.getApplication()));
        SinkLog.online(TAG, "url: " + RightsCloudAPI.getVideoCastCostCount() + Utils.getMapParams(params));
        final AsyncHttpParameter parameter = new AsyncHttpParameter(RightsCloudAPI.getVideoCastCostCount() + Utils.getMapParams(params), "");
        parameter.in.requestMethod = 1;
        AsyncManager.getInstance().exeHttpTaskMainCallback("reCastCostCount", parameter, new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter params) {
                if (params.out.resultType == 2) {
                    SinkLog.w(TAG, "requestCastCostCount,onRequestResult cancel request");
                    return;
                }
                SinkLog.i(TAG, "requestCastCostCount,onRequestResult: " + params.out.result);
                // Unlike the config request, the body is parsed for any result type other than 2;
                // the count only changes when the parsed bean has data, otherwise the old value
                // stays.
                CastCostCountBean costCountBean = CastCostCountBean.parseJson(params.out.result);
                if (costCountBean.data != null) {
                    mRemainCastCount = costCountBean.data.remainNumber;
                }
            }
        });

    }

    /**
     * 获取剩余投屏次数
     */
    public int getRemainCastCount() {
        SinkLog.i(TAG, "getRemainCastCount,mRemainCastCount: " + mRemainCastCount);
        return mRemainCastCount;
    }

    /**
     * 获取每日投屏总次数
     */
    public int getDayCastTotalCount() {
        // Returns -1 when no config is loaded, the same sentinel as an unknown remaining count.
        if (mCastCostConfigBean != null && mCastCostConfigBean.data != null) {
            SinkLog.i(TAG, "getDayCastTotalCount,dayCastTotalCount: " + mCastCostConfigBean.data.dayLimit);
            return mCastCostConfigBean.data.dayLimit;
        }
        SinkLog.w(TAG, "getDayCastTotalCount,value is invalid");
        return -1;

    }

    /**
     * 获取投屏计费间隔时间
     */
    public int getCostCountTime() {
        // Defaults to 0 when no config is loaded, unlike getDayCastTotalCount, which returns -1.
        if (mCastCostConfigBean != null && mCastCostConfigBean.data != null) {
            return mCastCostConfigBean.data.intervalTime;
        }
        return 0;
    }

    /**
     * 获取权益的限制值
     */
    public int getVipLimitTime(String rightsCode) {
        //用户信息为空 或者 权益为0 返回0
        if (!TextUtils.isEmpty(rightsCode) &&
                (mSinkRightBean != null) &&
                (mSinkRightBean.rights != null) &&
                (mSinkRightBean.rights.size() != 0)) {

            // Returns the first limit value of the first entry with a matching code
            // (case-insensitive) that has limits; a match with no limits is passed over and the
            // scan goes on, and 0 means no usable limit was found.
            for (RightVipAuthBean.Rights rights : mSinkRightBean.rights) {
                if (rightsCode.equalsIgnoreCase(rights.rightsCode)) {
                    if(rights.limitParams != null && rights.limitParams.size() > 0)
                        return rights.limitParams.get(0).limitParamVal;
                }
            }
            return 0;
        }
        SinkLog.i(TAG, "isSinkContainRights,false");
        return 0;
    }

    /**
     * 是否企业vip用户
     */
    public boolean isEnterPriseVip() {
        //用户信息为空 或者 权益为0 返回false
        if ((mSinkRightBean != null) &&
                (mSinkRightBean.rights != null) &&
                (mSinkRightBean.rights.size() != 0)) {
            // Needs a non-empty rights list plus both memberType and sceneFlag equal to "2",
            // compared ignoring case; a user with an empty rights list is never reported as
            // enterprise VIP.
            if (VIP_ENTERPRISE_MEMBER_TYPE.equalsIgnoreCase(mSinkRightBean.memberType) &&
                    VIP_ENTERPRISE_SCENE_FLAG.equalsIgnoreCase(mSinkRightBean.sceneFlag)) {
                SinkLog.i(TAG, "isEnterPriseVip,true");
                return true;
            }

        } else {
            SinkLog.i(TAG, "isEnterPriseVip,false");
            return false;
        }
        return false;
    }

    /**
     * 传入key 是否包含对应权益(先看全局及来源配置，再看用户权益)
     */
    public boolean isContainRightsByAll(String key, OutParameters inParams) {
        SinkLog.i(TAG, "isContainRightsByAll,key: " + key);

        // Checks run from broadest to narrowest: a code in the global list grants the right;
        // otherwise, if the cast has a source channel, a list configured for that source app can
        // grant it; otherwise the user's own rights decide.
        if (TextUtils.isEmpty(key)) {
            SinkLog.w(TAG, "isContainRightsByAll,value is invalid");
            return false;
        }
        if (mCastCostConfigBean != null && mCastCostConfigBean.data != null) {
            //全局用户权益配置
            CastCostConfigBean.Data data = mCastCostConfigBean.data;
            // The global list wins over everything, so the right is granted even with no signed-in
            // user.
            if (data.reRightsCodeArray != null && data.reRightsCodeArray.contains(key)) {
                SinkLog.online(TAG, "isContainRightsByAll,sink  skip rights contain key");
                return true;
            } else if (inParams != null && !TextUtils.isEmpty(inParams.sourceChannel)) {
                if (data.seRightsCodeArray != null && data.seRightsCodeArray.size() != 0) {
                    //单独配置了来源设备 以来源为准
                    for (CastCostConfigBean.SeRightsCodeArray seRightsCodeArray : data.seRightsCodeArray) {

                        // Source app ids match ignoring case; every entry for that app is checked,
                        // and if none lists the key, the user's rights decide.
                        if (inParams.sourceChannel.equalsIgnoreCase(seRightsCodeArray.appid)) {
                            if (seRightsCodeArray.rightsCodeArray != null && seRightsCodeArray.rightsCodeArray.size() > 0) {
                                if (seRightsCodeArray.rightsCodeArray.contains(key)) {
                                    SinkLog.online(TAG, "isContainRightsByAll,source  skip rights contain key, source appID: " + inParams.sourceChannel);
                                    return true;
                                }
                            }
                        }
                    }
                    // For example, with source channel "abc" and only a source entry "ABC" listing
                    // "ad_free", key "ad_free" returns true, while key "video_push" falls through
                    // to the user check here.
                    return isContainRights(key);

                } else {
                    //没有单独的配置 以全局为主
                    SinkLog.w(TAG, "isContainRightsByAll,no config data");
                    return isContainRights(key);
                }

            } else {
                //异常情况直接使用原有的判断方式
                SinkLog.w(TAG, "isContainRightsByAll,no config data");
                return isContainRights(key);
            }
        } else {
            //异常情况直接使用原有的判断方式
            SinkLog.w(TAG, "isContainRightsByAll,mCastCostConfigBean is invalid");
            return isContainRights(key);
        }

    }

    /**
     * 传入key 是否包含对应权益开关
     */
    public boolean isContainRights(String key) {
        SinkLog.i(TAG, "isContainRights,key:" + key);
        // Reduces to isSinkContainRights; it exists as the public entry that skips the global and
        // per-source config.
        if (isSinkContainRights(key)) {//判断用户是否包含该权益
            return true;
        } else {
            return false;
        }
    }

    /**
     * 传入key 用户是否包含对应权益开关
     */
    private boolean isSinkContainRights(String key) {
        SinkLog.i(TAG, "isSinkContainRights,key:" + key);
        //用户信息为空 或者 权益为0 返回false
        if (TextUtils.isEmpty(key)
                || (mSinkRightBean == null)
                || (mSinkRightBean.rights == null)
                || (mSinkRightBean.rights.size() == 0)) {
            SinkLog.i(TAG, "isSinkContainRights,false");
            return false;
        }
        // An empty expire string skips the date check, so the rights are treated as never
        // expiring.
        if (!TextUtils.isEmpty(mSinkRightBean.expire)) {
            //判断权益过期时间
            try {
                long systemTime = System.currentTimeMillis();

                // The date parses as midnight at the start of that day in the device's default
                // time zone.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                Date date = format.parse(mSinkRightBean.expire);
                // Adding 86,400,000 ms (24 × 3600 × 1000, which fits in an int) keeps the rights
                // valid through the whole expire day, up to the next midnight.
                long vipTime = date.getTime() + 24 * 3600 * 1000;
                SinkLog.i(TAG, "isSinkContainRights,systemTime:" + systemTime + " vipTime:" + vipTime);
                if (vipTime < systemTime) {
                    SinkLog.i(TAG, "isSinkContainRights,vip expired");
                    return false;
                }
            } catch (Exception e) {
                // A date that cannot be parsed is logged and treated as not expired, so the right
                // check goes on.
                SinkLog.w(TAG, e);
            }

        }
        // Only the first entry whose code matches (case-insensitive) is checked; if its limits do
        // not grant unlimited use, the result is false even when a later entry with the same code
        // exists.
        for (RightVipAuthBean.Rights rights : mSinkRightBean.rights) {
            if (key.equalsIgnoreCase(rights.rightsCode)) {
                SinkLog.i(TAG, "isSinkContainRights,true");
                return isNoLimitRights(key, rights.limitParams);
            }
        }
        return false;

    }

    /**
     * 用户权益具体判断 是否不受限制
     */
    private boolean isNoLimitRights(String key, List<RightVipAuthBean.LimitParams> List) {
        SinkLog.i(TAG, "isNoLimitUser,key: " + key);
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        // The ad-free right counts as unlimited as soon as the user holds it, whatever its limit
        // parameters say.
        if (TextUtils.equals(key, VideoRightsManager.RIGHT_KEY_SKIP_AD)) {
            SinkLog.i(TAG, "isNoLimitUser,true");
            return true;
        }

        // Any other right with no limit parameters is treated as limited, so it is not granted.
        if (List == null || List.size() == 0) {
            return false;
        }
        for (RightVipAuthBean.LimitParams limitParams : List) {
            //-1 表示不受限制
            if (limitParams.limitParamVal == -1) {
                SinkLog.i(TAG, "isNoLimitUser,true");
                return true;
            }
        }
        return false;
    }


}
