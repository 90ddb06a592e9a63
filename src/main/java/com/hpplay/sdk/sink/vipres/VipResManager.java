/*
 * Requests both vip resources in one call with the session's uid, app id and token, and files each
 * returned entry under its sourceId in a map that getEntity reads. Session is read when
 * requestVipRes runs, so the token sent is whatever the session holds then; until an answer
 * arrives, or if it fails, getEntity returns null, and a later request overwrites entries of the
 * same sourceId without clearing the others.
 */
package com.hpplay.sdk.sink.vipres;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.bean.cloud.VipResInfoBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.rights.RightsCloudAPI;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The vip resources the TV shows (the USB mirror offer, the login page), fetched from the gslb
 * VipResInfo service after auth and kept by sourceId.
 */
public class VipResManager {
    private static final String TAG = "VipResManager";
    /**
     * Comma-separated, so one request asks for both resources.
     */
    private static final String SOURCE_IDS = "VIPZYW_TV_USBMIRROR,TV_LOGIN";
    private static VipResManager sInstance;
    /**
     * A concurrent map because the response callback writes it while getEntity may be called from
     * other threads.
     */
    private final Map<String, VipResInfoBean.DataEntity> entities = new ConcurrentHashMap<>();

    public static synchronized VipResManager getInstance() {
        if (sInstance == null) {
            sInstance = new VipResManager();
        }
        return sInstance;
    }

    public void requestVipRes() {
        Session session = Session.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("uid", session.getUid());
        params.put("appid", session.mAppId);
        params.put("token", session.mToken);
        params.put("sourceId", SOURCE_IDS);
        params.put("sdk_ver", Utils.getAllVersion());
        AsyncHttpParameter parameter = new AsyncHttpParameter(RightsCloudAPI.sVipResInfo, Utils.getMapParams(params));
        // the params carry the session token, so only the url is logged
        SinkLog.debug(TAG, "requestVipRes url:" + RightsCloudAPI.sVipResInfo);
        AsyncManager.getInstance().exeHttpTask("vipRes", parameter, new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter result) {
                // A nonzero resultType is treated as a failed request; the map keeps whatever
                // earlier responses stored.
                if (result.out.resultType != 0) {
                    SinkLog.w(TAG, "requestVipRes failed: " + result.out.resultType);
                    return;
                }
                VipResInfoBean bean = JsonWrapper.fromJson(result.out.result, VipResInfoBean.class);
                if (bean == null || bean.status != 200 || bean.data == null) {
                    SinkLog.w(TAG, "requestVipRes invalid bean");
                    return;
                }
                // Entries without a sourceId are dropped, and a repeated sourceId keeps the last
                // one in the list.
                for (VipResInfoBean.DataEntity entity : bean.data) {
                    if (entity != null && entity.sourceId != null) {
                        entities.put(entity.sourceId, entity);
                    }
                }
            }
        });
    }

    /**
     * @return the resource, or null until a response holding that sourceId has arrived
     */
    public VipResInfoBean.DataEntity getEntity(String sourceId) {
        // ConcurrentHashMap rejects null keys, so a null sourceId throws NullPointerException
        // rather than returning null.
        return entities.get(sourceId);
    }
}
