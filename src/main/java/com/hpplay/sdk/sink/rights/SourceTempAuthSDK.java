/*
 * Asks the rights cloud service which VIP features a casting source device holds, and hands a
 * verified answer to RightsManager under the source uid. requestTemAuth filters out play sessions
 * that need no check and builds a TemAuthBean from the play parameters and the caller's config
 * map. requestSourceVipInfo then posts it asynchronously, so results arrive after requestTemAuth
 * has returned. An expired-token reply goes to the registered ISourceTempAuthCallback instead of
 * being stored, and this class never resends the request itself.
 */
package com.hpplay.sdk.sink.rights;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.rights.bean.TemAuthBean;
import com.hpplay.sdk.sink.rights.bean.VipAuthResultBean;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class SourceTempAuthSDK {
    private static final String TAG = "SourceTempAuthSDK";
    private static final String TEMP_AUTH_VERSION = "1.0";
    private static SourceTempAuthSDK singleInstance;
    /**
     * Set through setISourceTempAuthCallback and read only in the response listener; while it is
     * null, a 410 reply is only logged.
     */
    ISourceTempAuthCallback mISourceTempAuthCallback;

    public static final String KEY_SOURCE_SESSION = "source_session";
    public static final String KEY_SOURCE_UUID = "source_uuid";
    public static final String KEY_SOURCE_TID = "source_tid";

    private SourceTempAuthSDK() {
    }

    public static synchronized SourceTempAuthSDK getSingleInstance() {
        if (singleInstance == null) {
            singleInstance = new SourceTempAuthSDK();
        }
        return singleInstance;
    }


    //凭证过期时刷新凭证
    public interface ISourceTempAuthCallback {
        void refreshToken();
    }

    public void setISourceTempAuthCallback(ISourceTempAuthCallback mISourceTempAuthCallback) {
        this.mISourceTempAuthCallback = mISourceTempAuthCallback;
    }

    //source侧vip权限查询,config参数：KEY_SOURCE_UUID、KEY_SOURCE_TID、KEY_SOURCE_SESSION
    public void requestTemAuth(OutParameters playInfo, Context context, HashMap<String, String> config) {
        // Returns without a request for protocols 2 and 5. Values read from config overwrite the
        // bean fields, with null for absent keys. The request is dropped when sourceUuId ends up
        // empty, while an empty session id falls back to playInfo.realSessionID.
        if (playInfo == null) {
            SinkLog.w(TAG, "requestTemAuth,playInfo is invalid");
            return;
        }
        if (playInfo.protocol == 2 || playInfo.protocol == 5) {
            return;
        }
        //镜像音频不需要验权
        if (2 == playInfo.castType && 101 == playInfo.mimeType) {
            SinkLog.i(TAG, "requestTemAuth,mirror audio not request tem auth");
            return;
        }
        TemAuthBean sourceTemAuthBean = copyTemAuthBean(playInfo);
        if (config != null) {
            sourceTemAuthBean.sourceUuId = config.get(KEY_SOURCE_UUID);
            sourceTemAuthBean.sourceTid = config.get(KEY_SOURCE_TID);
            sourceTemAuthBean.sourceSessionId = config.get(KEY_SOURCE_SESSION);
        }
        if (TextUtils.isEmpty(sourceTemAuthBean.sourceUuId)) {
            SinkLog.w(TAG, "requestTemAuth, uuid is invalid");
            return;
        }
        if (TextUtils.isEmpty(sourceTemAuthBean.sourceSessionId)) {
            sourceTemAuthBean.sourceSessionId = playInfo.realSessionID;
        }
        requestSourceVipInfo(sourceTemAuthBean, context);

    }

    /**
     * Copies the source identity fields from playInfo. sourceID goes into idfa only when
     * sourceDeviceType is 101, and sourceChannel becomes sourceAppId.
     */
    private TemAuthBean copyTemAuthBean(OutParameters playInfo) {
        TemAuthBean sourceTemAuthBean = new TemAuthBean();
        sourceTemAuthBean.hid = playInfo.sourceHID;
        sourceTemAuthBean.mac = playInfo.sourceMac;
        if (playInfo.sourceDeviceType == 101) {
            sourceTemAuthBean.idfa = playInfo.sourceID;
        }
        sourceTemAuthBean.sourceUid = playInfo.sourceUid;
        sourceTemAuthBean.ip = playInfo.sourceIp;
        sourceTemAuthBean.castType = playInfo.castType;
        sourceTemAuthBean.protocol = playInfo.protocol;
        sourceTemAuthBean.sourceAppId = playInfo.sourceChannel;
        sourceTemAuthBean.sourceDeviceName = playInfo.sourceDeviceName;
        return sourceTemAuthBean;
    }


    //source vip请求
    private void requestSourceVipInfo(TemAuthBean sourceTemAuthBean, Context context) {


        if (sourceTemAuthBean == null) {
            SinkLog.w(TAG, "requestSourceVipInfo sourceTemAuthBean is null");
            return;
        }

        // The query carries this device's uid, app id and token from Session, next to the source's
        // uid, tid, uuid, session id, app id and cast type. It adds protocol version "1.0" and the
        // SDK version string, and apk_ver only when ConfigControl.isLeboApk is set.
        Map<String, String> map = new HashMap<>();

        Session session = Session.getInstance();
        map.put("uid", session.getUid());
        map.put("appid", session.mAppId);
        map.put("token", session.mToken);

        map.put("suid", sourceTemAuthBean.sourceUid);
        map.put("stid", sourceTemAuthBean.sourceTid);
        map.put("uuid", sourceTemAuthBean.sourceUuId);
        map.put("ssid", sourceTemAuthBean.sourceSessionId);
        map.put("sappid", sourceTemAuthBean.sourceAppId);
        map.put("st", sourceTemAuthBean.castType + "");
        map.put("pro_ver", TEMP_AUTH_VERSION);
        map.put("sdk_ver", Utils.getAllVersion());

        if (ConfigControl.isLeboApk) {
            map.put("apk_ver", Utils.getVersionCode(context) + "");
        }

        //请求参数含token，不写入日志
        SinkLog.debug(TAG, "requestSourceVipInfo " + RightsCloudAPI.sTemporaryAuth);
        AsyncHttpParameter httpPara = new AsyncHttpParameter(RightsCloudAPI.sTemporaryAuth, Utils.getMapParams(map));
        httpPara.in.requestMethod = 1;
        AsyncHttpRequestListener mRequestListener = new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter param) {
                SinkLog.debug(TAG, "requestSourceVipInfo result: " + param.out.result);
                // 请求被取消
                if (param.out.resultType == 2) {
                    SinkLog.i(TAG, "onRequestResult,cancel request");
                    return;
                }
                VipAuthResultBean vipAuthResultBean = VipAuthResultBean.formJson(param.out.result);
                // Status 410 is treated as an expired token: the callback is asked to refresh it
                // and nothing is stored.
                if (vipAuthResultBean != null && vipAuthResultBean.status == 410) {
                    SinkLog.w(TAG, "requestSourceVipInfo,token expired");
                    if (mISourceTempAuthCallback != null) {
                        mISourceTempAuthCallback.refreshToken();
                    }
                    return;
                }

                // A reply without auth entries changes nothing, so entries already stored for this
                // source uid are neither replaced nor removed.
                if (vipAuthResultBean != null && vipAuthResultBean.data != null
                        && vipAuthResultBean.data.authinfo != null && vipAuthResultBean.data.authinfo.size() > 0) {
                    //验证数字签名
                    if (TextUtils.isEmpty(vipAuthResultBean.data.sign) ||
                            (!vipAuthResultBean.data.sign.equalsIgnoreCase(VipUtils.getVipAuthInfoSign(context, vipAuthResultBean.data.stime, param.out.result))
                            && !vipAuthResultBean.data.sign.equalsIgnoreCase(VipUtils.getVipAuthInfoLeBoSign(context, vipAuthResultBean.data.stime, param.out.result)))) {
                        SinkLog.w(TAG, "no crash,temAuth sign not pass ");
                    } else {
                        // Reached only when data.sign is non-empty and equals, ignoring case, one
                        // of the two signatures VipUtils computes from data.stime and the raw
                        // response text; otherwise the entries are discarded. They are stored
                        // under sourceUid, so an empty sourceUid makes setTotalVipInfo ignore
                        // them.
                        RightsManager.getSingleInstance().setTotalVipInfo(sourceTemAuthBean.sourceUid, vipAuthResultBean.data.authinfo);
                    }
                }
            }
        };
        AsyncManager.getInstance().exeHttpTaskWithoutParallel("vipInf", httpPara, mRequestListener);
    }

}
