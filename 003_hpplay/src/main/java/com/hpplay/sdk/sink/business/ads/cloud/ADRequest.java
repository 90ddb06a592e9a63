/*
 * Builds signed ad-fetch requests, sends them, and prunes the ads that come back.
 * requestAdFromUrlSaveConfig, which the other three request methods call, collects fields from the
 * bean, the session, the device and the sender into a sorted map, signs it, URL-encodes a few
 * values and posts it through AsyncManager. The resulting job is kept in requestJob.
 * ADRequestCallback later clears that field and hands the parsed ADBean to adListener, so
 * setAdListener must be called before the result arrives for it to be delivered. The static report
 * methods delegate to a new ThirdPartyReporter each time, and cancelRequest and release stop a
 * pending job.
 */
package com.hpplay.sdk.sink.business.ads.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.asyncmanager.jobs.AsyncHttpJob;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.bean.ADRequestBean;
import com.hpplay.sdk.sink.business.ads.ADBackListener;
import com.hpplay.sdk.sink.business.ads.data.ADInfo;
import com.hpplay.sdk.sink.cloud.CloudApiConfig;
import com.hpplay.sdk.sink.feature.VipAuthSetting;
import com.hpplay.sdk.sink.auth.EnterpriseAuthManager;
import com.hpplay.sdk.sink.auth.VipAuthManager;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.pass.PassMessageParser;
import com.hpplay.sdk.sink.pass.bean.PlayerInfoBean;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.MacAddressUtil;
import com.hpplay.sdk.sink.util.DeviceProperties;
import com.hpplay.sdk.sink.util.HttpRequestBuilder;
import com.hpplay.sdk.sink.util.NetworkUtils2;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.Utils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ADRequest {
    private static final String LOG_TAG = "AD_ADRequest";
    private Context context;
    /**
     * Package-visible so ADRequestCallback can read it when a result arrives; while null, results
     * are still parsed but delivered to no one.
     */
    ADBackListener adListener;
    /**
     * The in-flight HTTP job, set when a request is sent and reset to null by ADRequestCallback
     * once any result comes back. A new request overwrites it, so cancelRequest reaches only the
     * latest one.
     */
    AsyncHttpJob requestJob;

    public ADRequest(Context context) {
        this.context = context;
    }

    /**
     * 拉取广告
     *
     * @param adBody
     */
    public void requestAd(ADRequestBean adBody) {
        requestAdFromUrlSaveConfig(CloudApiConfig.fetchCreativeUrl, adBody, false);
    }

    public void requestAdSaveConfig(ADRequestBean adRequestBean, boolean saveConfig) {
        requestAdFromUrlSaveConfig(CloudApiConfig.fetchCreativeUrl, adRequestBean, saveConfig);
    }

    /**
     * 拉取广告，用户指定url
     *
     * @param adBody
     */
    public void requestAdFromUrl(String adUrl, ADRequestBean adBody) {
        requestAdFromUrlSaveConfig(adUrl, adBody, false);
    }

    /**
     * A null bean logs and returns before any HTTP job is queued, so no callback fires in that
     * case.
     */
    public void requestAdFromUrlSaveConfig(String adUrl, final ADRequestBean adBody, boolean saveConfig) {
        SinkLog.i(LOG_TAG, "requestAD");
        if (adBody == null) {
            SinkLog.w(LOG_TAG, "requestAD,value is invalid");
            return;
        }
        AsyncManager.getInstance().exeRunnable("AdReq", new ADRequestTask(this), null);
        final String adPosition = adBody.adPosition;
        String requestId = adBody.requestId;
        Session session = Session.getInstance();
        // TreeMap keeps its keys sorted, so iterating it to build the signed string and the body
        // gives a fixed key order whatever the insertion order.
        Map<String, String> map = new TreeMap<>();
        map.put("m_ua", adBody.sourceUA);
        map.put("m_android", adBody.sourceAndroidID);
        map.put("adpos", adPosition);
        //bssid去掉冒号并转大写
        map.put("bssid", Utils.getNoneColonValue(NetworkUtils2.getWifiBssid(context)).toUpperCase());
        map.put("tid", session.mTID);
        map.put("appid", session.mAppId);
        map.put("cappid", adBody.cAppId);
        map.put("idfa", adBody.idfa);
        map.put("imei", adBody.imei);
        map.put("m_mac", Utils.getNoneColonValue(adBody.m_mac).toUpperCase());
        map.put("uid", session.getUid() + "");
        map.put("hid", session.getHid());
        map.put("s", adBody.sessionId);
        map.put("androidid", DeviceProperties.getAid(context));
        map.put("uri", adBody.uri);
        map.put("version", "7.1");
        map.put("rsv", Utils.getAllVersion());
        map.put("mac", MacAddressUtil.getMacAddress(context));
        map.put("timestamp", System.currentTimeMillis() + "");
        // The sender's identity fields come from the player info parsed for this uri when it
        // exists. Otherwise, if the bean has a sourceUid, the lookup keyed by it supplies them.
        // With neither, no sender fields are added.
        PlayerInfoBean playerInfoBean = PassMessageParser.getInstance().getPlayerInfo(adBody.uri);
        if (playerInfoBean != null) {
            String suid = PassMessageParser.getInstance().getHeaderCuid(adBody.uri);
            if (!TextUtils.isEmpty(suid)) {
                map.put("suid", suid);//投屏端帐号id
            }
            map.put("suuid", playerInfoBean.vuuid);//投屏端业务账号
            map.put("sssid", playerInfoBean.vsession);//投屏端硬件设备
            map.put("stid", playerInfoBean.tid);//投屏端tid
        } else if(!TextUtils.isEmpty(adBody.sourceUid)) {
            //使用source_uid区分
            map.put("suid", adBody.sourceUid);
            HashMap<String, String> map1 = SinkUtils.getSourceUuidAndTid(adBody.sourceUid);
            if(map1 != null){
                map.put("suuid", map1.get("source_uuid"));
                map.put("sssid", map1.get("source_session"));
                map.put("stid", map1.get("source_tid"));
            }
        }
        if (ConfigControl.IS_APK_BUILD) {
            map.put("apk_ver", Utils.getVersionCode(context) + "");
        }
        // Both values go through the same fallback chain in getUuidOrSsid, so without a VIP
        // setting they can be equal.
        map.put("uuid", getUuidOrSsid(true));
        map.put("ssid", getUuidOrSsid(false));
        // Only ad position "1" carries stype and extend. Extend is added raw here so that the
        // signature covers the unencoded value; it is swapped for the encoded one after signing.
        if ("1".equals(adBody.adPosition)) {
            map.put("stype", "1,2");
            map.put("extend", Session.getInstance().mAdExtend);
        }
        if (!TextUtils.isEmpty(adBody.sceneVid)) {
            map.put("vid", adBody.sceneVid);//视频vid(如有,没有禁填)
        }
        if (!TextUtils.isEmpty(adBody.sceneSid)) {
            map.put("sid", adBody.sceneSid);//剧集(长视频带sid)
        }
        map.put("model", session.getModel());//打包参数
        if (!TextUtils.isEmpty(adBody.tvhid)) {
            map.put("tvhid", adBody.tvhid);//tv授权后的uid
        }
        if (!TextUtils.isEmpty(adBody.itvCid)) {
            map.put("itvCid", adBody.itvCid);
        }
        if(!TextUtils.isEmpty(adBody.url)){
            map.put("url", adBody.url);
        }
        // The signature is the MD5 of the non-empty parameters joined with the app secret, taken
        // before the encoding steps below. For example, a url of "a b" is signed as "a b" but sent
        // as "a+b". If MD5 yields an empty string, the request goes out with no sign key.
        String md5 = EncryptUtil.md5EncryData(Utils.getMapParamsWithoutEmpty(map) + Utils.getAppSecret());
        if (!TextUtils.isEmpty(md5)) {
            map.put("sign", md5.toLowerCase());
        }
        // From here on, values are replaced by their UTF-8 URL-encoded form; if encoding throws,
        // the raw value already in the map stays.
        if ("1".equals(adBody.adPosition)) {
            if (!TextUtils.isEmpty(Session.getInstance().mAdExtend)) {
                try {
                    map.put("extend", URLEncoder.encode(Session.getInstance().mAdExtend, "utf-8"));//url编码
                } catch (Exception e) {
                    SinkLog.w(LOG_TAG, e);
                }
            } else {
                // An empty or null extend is put back as is, since there is nothing to encode.
                map.put("extend", Session.getInstance().mAdExtend);
            }
        }
        if (!TextUtils.isEmpty(adBody.url)) {
            try {
                map.put("url", URLEncoder.encode(adBody.url, "utf-8"));//url编码
            } catch (Exception e) {
                SinkLog.w(LOG_TAG, e);
            }
        }
        if (!TextUtils.isEmpty(adBody.sourceUA)) {
            try {
                map.put("m_ua", URLEncoder.encode(adBody.sourceUA, "utf-8"));//url编码
            } catch (Exception e) {
                SinkLog.w(LOG_TAG, e);
            }
        }
        if (!TextUtils.isEmpty(adBody.sessionId)) {
            try {
                map.put("s", URLEncoder.encode(adBody.sessionId, "utf-8"));//url编码
            } catch (Exception e) {
                SinkLog.w(LOG_TAG, e);
            }
        }
        // Built after the encoding steps, so the body carries the encoded values while the sign
        // was computed over the raw ones.
        String params = Utils.getMapParams(map);
        SinkLog.debug(LOG_TAG, "requestAD " + adUrl + "?" + params);
        final HttpRequestBuilder helper = new HttpRequestBuilder();
        AsyncHttpParameter parameter = new AsyncHttpParameter(adUrl, helper.buildBody(params));
        // tryCount comes straight from the bean. The request id is overridden only when the bean
        // supplies one, and the callback passes parameter.in.id back to the listener to identify
        // the request.
        parameter.in.tryCount = adBody.tryCount;
        parameter.in.requestMethod = 1;
        parameter.in.requestHeaders = helper.buildHeaders();
        if (!TextUtils.isEmpty(requestId)) {
            parameter.in.id = requestId;
        }
        ADRequestCallback callback = new ADRequestCallback(this, helper, adPosition, saveConfig);
        requestJob = AsyncManager.getInstance().exeHttpTaskWithoutParallelOnMain("rqAd2", parameter, callback);
    }

    //===================================================================================
    //=================================Show and End======================================
    public static void reportShowAd(Context context, ADInfo adInfoBean, String monitorUrl) {
        // Show and end reports differ only in whether the duration macro is filled; a show report
        // passes 0 and leaves __DURATION__ in the URL.
        SinkLog.i(LOG_TAG, "reportShowAD");
        new ThirdPartyReporter().reportAd(context, adInfoBean, monitorUrl, false, 0);
    }

    /**
     * Passes append=true, so the played duration replaces __DURATION__ in the monitor URL.
     */
    public static void reportEndAd(Context context, ADInfo adInfoBean, String monitorUrl, int duration) {
        SinkLog.i(LOG_TAG, "reportEndAD");
        new ThirdPartyReporter().reportAd(context, adInfoBean, monitorUrl, true, duration);
    }


    //点击汇报
    public static void reportToast(Context context, String clickMonitorUrl, ADInfo adInfoBean) {
        // Click report; unlike show and end, no IP or MAC macro is replaced for it.
        new ThirdPartyReporter().reportToast(context, clickMonitorUrl, adInfoBean);

    }

    public void setAdListener(ADBackListener listener) {
        this.adListener = listener;
    }

    /**
     * Removes entries from adBean.data in place and returns that same list, or null when the bean
     * or its data is null. An entry survives only if it is non-null, has ef equal to 1, has a type
     * listed in types, and has a non-empty md5 when its type is 2. Example with types [1,2]:
     * entries (ef 1, t 1), (ef 0, t 1), (ef 1, t 2, no md5) and (ef 1, t 3) leave only the first.
     */
    public List<ADBean.DataBean> filterValidAds(ADBean adBean, List<Integer> types) {
        List<ADBean.DataBean> adList = null;
        if (adBean == null || adBean.data == null) {
            SinkLog.i(LOG_TAG, "getValidADs invalid adBean " + adBean);
            return adList;
        }
        SinkLog.i(LOG_TAG, "getValidADs adBean size " + adBean.data.size());
        adList = adBean.data;
        if (adList.size() > 0) {
            List<Integer> typeList = types;
            Iterator<ADBean.DataBean> iterator = adList.iterator();
            while (iterator.hasNext()) {
                ADBean.DataBean adInfo = iterator.next();
                if (adInfo == null) {
                    iterator.remove();
                    SinkLog.w(LOG_TAG, "getValidADs null clistBean");
                    continue;
                }
                if (adInfo.ef != 1) {   // ef ad invalid
                    iterator.remove();
                    SinkLog.w(LOG_TAG, "getValidADs wrong ef " + adInfo.ef);
                    continue;
                }
                if (!typeList.contains(Integer.valueOf(adInfo.t))) { // type not support
                    iterator.remove();
                    SinkLog.w(LOG_TAG, "getValidADs nonsupport type " + adInfo.t);
                    continue;
                }
                if (adInfo.t == 2 && TextUtils.isEmpty(adInfo.md5)) { //视频广告必须提供md5
                    iterator.remove();
                    SinkLog.w(LOG_TAG, "getValidADs video must provide md5");
                }
            }
        }
        return adList;
    }

    /**
     * Does the same in-place pruning as filterValidAds, but drops only null entries and types not
     * in types; ef and md5 are not checked.
     */
    public List<ADBean.DataBean> filterAdsByType(ADBean adBean, List<Integer> types) {
        List<ADBean.DataBean> adList = null;
        if (adBean != null && adBean.data != null) {
            adList = adBean.data;
        } else {
            return adList;
        }

        if (adList.size() > 0) {
            List<Integer> typeList = types;
            Iterator<ADBean.DataBean> iterator = adList.iterator();
            while (iterator.hasNext()) {
                ADBean.DataBean adInfo = iterator.next();
                if (adInfo == null) {
                    iterator.remove();
                    SinkLog.w(LOG_TAG, "getValidADs null clistBean");
                    continue;
                }

                if (!typeList.contains(Integer.valueOf(adInfo.t))) { // type not support
                    iterator.remove();
                    SinkLog.w(LOG_TAG, "getValidADs nonsupport type " + adInfo.t);
                    continue;
                }
            }
        }
        return adList;
    }

    /**
     * Returns the VIP setting's uuid, or its ssid when isUuid is false. If that is missing or
     * empty, it falls back to the enterprise company account, then to the stored super device id,
     * which is returned even if empty.
     */
    private String getUuidOrSsid(boolean isUuid) {
        VipAuthSetting vipAuthSetting = VipAuthManager.getInstance().getSetting();
        String accessKey = null;
        if (vipAuthSetting != null) {
            if (isUuid) {
                accessKey = vipAuthSetting.uuid;
            } else {
                accessKey = vipAuthSetting.ssid;
            }
        }
        if (TextUtils.isEmpty(accessKey)) {
            accessKey = EnterpriseAuthManager.getInstance().getNewCompanyAccount();
        }
        if (TextUtils.isEmpty(accessKey)) {
            accessKey = PreferenceStore.getSuperDeviceId();
        }
        return accessKey;
    }

    /**
     * Cancels the pending job and drops the listener. When requestJob is already null, as after a
     * delivered result, nothing happens and adListener stays set.
     */
    public void release() {
        if (requestJob != null) {
            SinkLog.i(LOG_TAG, "release");
            requestJob.cancel(true);
            adListener = null;
        }
    }

    /**
     * Cancels the pending job but keeps adListener, so a later request can still report to it.
     */
    public void cancelRequest() {
        if (requestJob != null) {
            SinkLog.i(LOG_TAG, "cancelTask");
            requestJob.cancel(true);
        }
    }
}
