/*
 * Builds a signed parameter map from an ADRequestBean combined with session, device, player and
 * account data, then posts it encrypted through AsyncManager and turns the decrypted reply into an
 * ADBean for the registered OnRequestADListener. The same HttpEncrypt instance encodes the body,
 * builds the headers and decodes the reply. Replies for front-patch requests and player-pause
 * positions also write timeout and retry settings to storage. The latest job is kept in
 * mADRequestTask so release or cancelTask can stop it, and the listener field is read only when a
 * reply arrives. Static helpers hand show, end and toast reports to ThirdReporter, and two filters
 * prune ad lists in place.
 */
package com.hpplay.sdk.sink.business.ads.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.asyncmanager.jobs.AsyncHttpJob;
import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.bean.ADRequestBean;
import com.hpplay.sdk.sink.business.ads.OnRequestADListener;
import com.hpplay.sdk.sink.business.ads.bean.EffectiveBean;
import com.hpplay.sdk.sink.cloud.CloudAPI;
import com.hpplay.sdk.sink.feature.VipAuthSetting;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.pass.bean.PlayerInfoBean;
import com.hpplay.sdk.sink.rights.EnterpriseAuthManager;
import com.hpplay.sdk.sink.rights.VipAuthSDK;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.DeviceProperties;
import com.hpplay.sdk.sink.util.HttpEncrypt;
import com.hpplay.sdk.sink.util.MacUtil;
import com.hpplay.sdk.sink.util.Memory;
import com.hpplay.sdk.sink.util.NetworkUtils;
import com.hpplay.sdk.sink.util.Utils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ADRequest {
    private static final String TAG = "AD_ADRequest";

    /**
     * Used for the Wi-Fi BSSID, Android ID, MAC hash, app version code and memory lookups during
     * parameter building.
     */
    private Context mContext;
    /**
     * Only the job from the latest requestAD call is held; an earlier job can no longer be
     * cancelled through this object.
     */
    private AsyncHttpJob mADRequestTask;
    /**
     * Read inside the reply callback, so a listener set or cleared after requestAD still decides
     * who gets that reply.
     */
    OnRequestADListener mADListener;

    public ADRequest(Context context) {
        mContext = context;
    }

    public void requestAD(final ADRequestBean value) {
        requestAD(CloudAPI.sADSSP, value, false);
    }

    public void requestAD(final ADRequestBean value, boolean isPatch) {
        requestAD(CloudAPI.sADSSP, value, isPatch);
    }

    public void requestAD(String adrequesturl, final ADRequestBean value) {
        requestAD(adrequesturl, value, false);
    }

    /**
     * Parameters go into a TreeMap, so iteration follows sorted key order; any string built by
     * iterating the map, including the one signed below, therefore has a fixed key order.
     */
    public Map<String, String> getRequestADParams(final ADRequestBean value) {
        Session session = Session.getInstance();
        Map<String, String> params = new TreeMap<>();
        params.put("m_ua", value.sourceUA);//ua
        params.put("m_android", value.sourceAndroidID);//媒体投屏androidid
        params.put("adpos", value.adPosition);//广告位标识
        params.put("bssid", Utils.getNoneColonValue(NetworkUtils.getWifiBSSID(mContext)).toUpperCase());//bssid
        params.put("tid", session.mTID);//通道标识
        params.put("appid", session.mAppId);
        params.put("cappid", value.cAppId);
        params.put("idfa", value.idfa);
        params.put("imei", value.imei);//IMEI
        params.put("m_mac", Utils.getNoneColonValue(value.m_mac).toUpperCase());//媒体mac
        params.put("uid", session.getUid() + "");//用户标识
        params.put("hid", session.getHid());//homeId
        params.put("s", value.sessionId);
        params.put("androidid", DeviceProperties.getAndroidID(mContext));
        params.put("uri", value.uri);
        params.put("version", "7.4");
        params.put("rsv", Utils.getAllVersion());
        params.put("mac", MacUtil.getMacMd5(mContext)); // 镜像端网卡
        params.put("timestamp", System.currentTimeMillis() + "");//时间戳
        String wifiMac = DeviceUtil.getMc("wlan0");
        // This fixed address is treated as unknown and replaced by an empty string before hashing;
        // the same applies to eth0 below.
        if ("02:00:00:00:00:00".equals(wifiMac)) wifiMac = "";
        String netMac = DeviceUtil.getMc("eth0");
        if ("02:00:00:00:00:00".equals(netMac)) netMac = "";
        params.put("mac2", Utils.anonymizeByMD5(netMac));//有线网卡mac地址MD5
        params.put("mac3", Utils.anonymizeByMD5(wifiMac));//无线网卡mac地址MD5
        // Player info parsed for this uri takes precedence; the bean's sourceUid is used only when
        // none is found, and then suuid, sssid and stid are added only if BuUtils returns a map.
        PlayerInfoBean playerInfoBean = PassParser.getInstance().findPlayerInfo(value.uri);
        //包含不为空时
        if (playerInfoBean != null) {
            String pcuid = PassParser.getInstance().getPlayerCuid(value.uri);
            if (!TextUtils.isEmpty(pcuid)) {
                params.put("suid", pcuid);
            }
            params.put("suuid", playerInfoBean.vuuid);
            params.put("sssid", playerInfoBean.vsession);
            params.put("stid", playerInfoBean.tid);
        } else if (!TextUtils.isEmpty(value.sourceUid)) {
            params.put("suid", value.sourceUid);
            HashMap<String, String> hashMap = BuUtils.getSourceUUidAndTid(value.sourceUid);
            if (hashMap != null) {
                params.put("suuid", hashMap.get("source_uuid"));
                params.put("sssid", hashMap.get("source_session"));
                params.put("stid", hashMap.get("source_tid"));
            }
        }
        if (ConfigControl.isLeboApk) {
            params.put("apk_ver", Utils.getVersionCode(mContext) + "");
        }
        // uuid and ssid share one fallback chain in getSinkFreeADValue, so both can end up as the
        // same account or device id.
        params.put("uuid", getSinkFreeADValue(true));
        params.put("ssid", getSinkFreeADValue(false));
        // For front-patch position "1", the raw extend value is placed before signing so the
        // signature covers it; it is swapped for its URL-encoded form further down.
        if (String.valueOf(ADConstants.AD_PATCH_FRONT).equals(value.adPosition)) {
            params.put("stype", "1,2");
            params.put("extend", Session.getInstance().mAdExtend);
        }
        if (!TextUtils.isEmpty(value.sceneVid)) {
            params.put("vid", value.sceneVid); // 视频ID，AD_SCENE
        }
        if (!TextUtils.isEmpty(value.sceneSid)) {
            params.put("sid", value.sceneSid); // 视频所属专辑ID，AD_SCENE
        }
        params.put("model", session.getModel());//设备型号
        if (!TextUtils.isEmpty(value.tvhid)) {
            params.put("tvhid", value.tvhid);
        }
        if (!TextUtils.isEmpty(value.itvCid)) {
            params.put("itvCid", value.itvCid);
        }
        if (!TextUtils.isEmpty(value.url)) {
            params.put("url", value.url);
        }
        // 签名在url编码之前计算
        String enString = EncryptUtil.md5EncryData(Utils.getMapParamsWithoutEmpty(params) + Utils.getAppSecret());
        if (!TextUtils.isEmpty(enString)) {
            params.put("sign", enString.toLowerCase());
        }
        if (String.valueOf(ADConstants.AD_PATCH_FRONT).equals(value.adPosition)) {//片头广告
            if (!TextUtils.isEmpty(Session.getInstance().mAdExtend)) {
                try {
                    params.put("extend", URLEncoder.encode(Session.getInstance().mAdExtend, "utf-8"));
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            } else {
                // An empty or null extend is put unchanged, with no encoding attempted.
                params.put("extend", Session.getInstance().mAdExtend);
            }
        }
        //url encode
        if (!TextUtils.isEmpty(value.url)) {
            // url, m_ua and s are each re-encoded independently; if encoding throws, the raw
            // signed value stays in the map.
            try {
                params.put("url", URLEncoder.encode(value.url, "utf-8"));
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        if (!TextUtils.isEmpty(value.sourceUA)) {
            try {
                params.put("m_ua", URLEncoder.encode(value.sourceUA, "utf-8"));
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        if (!TextUtils.isEmpty(value.sessionId)) {
            try {
                params.put("s", URLEncoder.encode(value.sessionId, "utf-8"));
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }

        //暂停视频广告需求，需要上传系统信息
        if (String.valueOf(ADConstants.AD_PLAYER_PAUSE).equals(value.adPosition)) {
            // If one of these lookups throws, the entries already put remain and the rest are
            // skipped.
            try {
                params.put("osVer", DeviceProperties.getSDKVersion() + "");
                params.put("cpu", Session.getInstance().getNumCores() + "");
                params.put("ram", getTotalMemInfo());
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return params;
    }

    /**
     * Refreshes Memory and reports RAM divided by 1024 twice with an MB suffix, for example
     * 2147483648 becomes "2048.0MB"; a RAM of 0 yields an empty string.
     */
    private String getTotalMemInfo() {
        Memory.update(mContext);
        String res = "";
        if (Memory.RAM != 0) {
            res = Memory.RAM / 1024f / 1024f + "MB";
        }
        return res;
    }

    /**
     * A null bean returns before any work. Otherwise a background cleanup of ad files is queued,
     * the parameters are serialized with Utils.getMapParams and encrypted, and a POST job is
     * started whose result goes to mADListener.
     */
    public void requestAD(String adrequesturl, final ADRequestBean value, boolean isPatch) {
        SinkLog.i(TAG, "requestAD");
        if (value == null) {
            SinkLog.w(TAG, "requestAD,value is invalid");
            return;
        }
        AsyncManager.getInstance().exeRunnable("AdReq", new Runnable() {
            @Override
            public void run() {
                Session.getInstance().getADFileManager().removeInvalidVideo(0);
            }
        }, null);
        final String adPosition = value.adPosition;
        final String requestId = value.requestId;
        Map<String, String> params = getRequestADParams(value);

        String jsonParams = Utils.getMapParams(params);

        SinkLog.debug(TAG, "requestAD " + adrequesturl + "?" + jsonParams);
        // Kept final because the callback must decode the reply with this same instance that
        // encoded the request and built its headers.
        final HttpEncrypt encrypt = new HttpEncrypt();
        AsyncHttpParameter request = new AsyncHttpParameter(adrequesturl, encrypt.encode(jsonParams));
        request.in.tryCount = value.tryCount;
        request.in.requestMethod = 1;//post
        request.in.requestHeaders = encrypt.buildHeader();
        // With requestId set, response.in.id in the callback carries it back to the listener
        // alongside the position.
        if (!TextUtils.isEmpty(requestId)) {// 如果没赋值就采用默认处理方式
            request.in.id = requestId;
        }
        mADRequestTask = AsyncManager.getInstance().exeHttpTaskWithoutParallelOnMain("rqAd2", request, new AsyncHttpRequestListener() {

            @Override
            public void onRequestResult(AsyncHttpParameter response) {
                // resultType 2: 请求被取消
                if (response.out.resultType != 2) {
                    String result = encrypt.decode(response.out);
                    SinkLog.online(TAG, "result: " + result);
                    ADBean adBean = JsonWrapper.fromJson(result, ADBean.class);
                    // The listener gets the parsed bean even when it is null; the null checks
                    // below only guard the settings writes.
                    if (mADListener != null) {
                        mADListener.onRequestAD(adPosition, response.in.id, adBean);
                    }
                    // isPatch wins over the position check, so a patch request with position 17
                    // stores the patch settings only. These three values are stored
                    // unconditionally, including zero.
                    if (isPatch && adBean != null) {//动态更新片头广告相关配置
                        PreferenceStore.setAdConnectTimeout(adBean.adtout);
                        PreferenceStore.setAdRetryCount(adBean.adrnum);
                        PreferenceStore.setVideoListAdSpaceTime(adBean.spacetime);
                        SinkLog.i(TAG, "requestAD result,adBean.adtout=" + adBean.adtout + "  adBean.adrnum=" + adBean.adrnum + " adBean.spacetime=" + adBean.spacetime);
                    } else if (!TextUtils.isEmpty(adPosition) && adPosition.equals(ADConstants.AD_PLAYER_PAUSE + "") && adBean != null) {//暂停视频广告配置
                        // Only positive values are stored, so a reply with adtout 0 keeps the
                        // previously saved pause timeout.
                        if (adBean.adtout > 0) {
                            Preference.getInstance().putInt("pause_ad_connect_timeout", adBean.adtout);
                        }
                        if (adBean.adrnum > 0) {
                            Preference.getInstance().putInt("pause_ad_retry_count", adBean.adrnum);
                        }
                        SinkLog.i(TAG, "requestAD AD_PLAYER_PAUSE result,adBean.adtout=" + adBean.adtout + "  adBean.adrnum=" + adBean.adrnum + " adBean.spacetime=" + adBean.spacetime);
                    }
                } else {
                    // A cancelled request ends here without notifying mADListener, so callers get
                    // no reply at all.
                    SinkLog.i(TAG, "requestAD cancel ");
                }
            }
        });
    }

    /**
     * Each report helper creates a new ThirdReporter; show passes false and 0, end passes true
     * with the caller's completed value.
     */
    public static void reportShowAD(Context context, EffectiveBean adBean, String monitorUrl) {
        SinkLog.i(TAG, "reportShowAD");
        new ThirdReporter().report(context, adBean, monitorUrl, false, 0);
    }

    public static void reportEndAD(Context context, EffectiveBean adBean, String monitorUrl, int completed) {
        SinkLog.i(TAG, "reportEndAD");
        new ThirdReporter().report(context, adBean, monitorUrl, true, completed);
    }

    public static void reportToast(Context context, String url, EffectiveBean adBean) {
        new ThirdReporter().reportToast(context, url, adBean);
    }

    public void setOnRequestADListener(OnRequestADListener listener) {
        this.mADListener = listener;
    }

    /**
     * Prunes adBean.data in place through its iterator and returns that same list: null entries,
     * entries whose ef is not EFFECTIVE, types outside supportFormats and videos without md5 are
     * removed. Example: with supportFormats [1,2], entries (t=1, ef=1), (t=2, ef=1, md5 empty) and
     * (t=1, ef=0) leave only the first. Returns null for a null bean or data; supportFormats is
     * dereferenced for each non-null effective entry, so it must be non-null when the list has
     * any.
     */
    public List<ADBean.DataBean> getValidADs(ADBean adBean, List<Integer> supportFormats) {
        if (adBean == null || adBean.data == null) {
            SinkLog.i(TAG, "getValidADs invalid adBean " + adBean);
            return null;
        }
        SinkLog.i(TAG, "getValidADs adBean size " + adBean.data.size());
        List<ADBean.DataBean> datas = adBean.data;
        if (datas != null && datas.size() > 0) {

            Iterator<ADBean.DataBean> iterator = datas.iterator();
            while (iterator.hasNext()) {
                ADBean.DataBean clistBean = iterator.next();
                if (clistBean == null) {
                    iterator.remove();
                    SinkLog.w(TAG, "getValidADs null clistBean");
                    continue;
                }
                if (clistBean.ef != ADConstants.EFFECTIVE) {
                    iterator.remove();
                    SinkLog.w(TAG, "getValidADs wrong ef " + clistBean.ef);
                    continue;
                }

                if (!supportFormats.contains(clistBean.t)) {
                    iterator.remove();
                    SinkLog.w(TAG, "getValidADs nonsupport type " + clistBean.t);
                    continue;
                }
                if (clistBean.t == ADConstants.AD_TYPE_VIDEO && TextUtils.isEmpty(clistBean.md5)) {
                    iterator.remove();
                    SinkLog.w(TAG, "getValidADs video must provide md5");
                }
            }
        }
        return datas;
    }

    /**
     * Same in-place pruning as getValidADs, but only null entries and unsupported types are
     * removed; ef and md5 are not checked.
     */
    public List<ADBean.DataBean> gettValidElectronicADs(ADBean adBean, List<Integer> supportFormats) {
        if (adBean == null || adBean.data == null) {
            return null;
        }
        List<ADBean.DataBean> datas = adBean.data;
        if (datas != null && datas.size() > 0) {
            Iterator<ADBean.DataBean> iterator = datas.iterator();
            while (iterator.hasNext()) {
                ADBean.DataBean clistBean = iterator.next();
                if (clistBean == null) {
                    iterator.remove();
                    SinkLog.w(TAG, "getValidADs null clistBean");
                    continue;
                }

                if (!supportFormats.contains(clistBean.t)) {
                    iterator.remove();
                    SinkLog.w(TAG, "getValidADs nonsupport type " + clistBean.t);
                }
            }
        }
        return datas;
    }

    /**
     * Picks the VIP setting's uuid or ssid, then falls back to the enterprise company account,
     * then to the stored super device id, each time only when the previous value is empty.
     */
    private String getSinkFreeADValue(boolean isUuid) {
        String value = null;
        VipAuthSetting setting = VipAuthSDK.getInstance().getVipAuthSetting();
        if (setting != null) {
            if (isUuid) {
                value = setting.uuid;
            } else {
                value = setting.ssid;
            }
        }
        if (TextUtils.isEmpty(value)) {
            value = EnterpriseAuthManager.getInstance().getNewCompanyAccount();
        }
        if (TextUtils.isEmpty(value)) {
            value = PreferenceStore.getSuperDeviceId();
        }
        return value;
    }

    /**
     * Acts only if a request was ever started: it cancels the last job and drops the listener.
     * cancelTask below cancels but keeps the listener for later requests.
     */
    public void release() {
        if (mADRequestTask != null) {
            SinkLog.i(TAG, "release");
            mADRequestTask.cancel(true);
            mADListener = null;
        }
    }

    public void cancelTask() {
        if (mADRequestTask != null) {
            SinkLog.i(TAG, "cancelTask");
            mADRequestTask.cancel(true);
        }
    }
}
