/*
 * Decides, for casts of castType 1, whether playback end leads to a content post or to the
 * post-video ad. onStartCast sends the device and cast details to the play-end config service, and
 * StartCastCallback stores the reply in contentConfigs under the cast's key and may dispatch a
 * prepare CastInfo. onStopCast later takes that entry out and, when the stop type matches a flag
 * the config enabled, dispatches a pull CastInfo through ServerTaskManager. The reply arrives
 * asynchronously, so a stop that comes before it finds no entry and does nothing. The preference
 * play_end_config gates all three public entry points. When it is off, the start goes straight to
 * the ad.
 */
package com.hpplay.sdk.sink.business.contentpost;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.NetworkUtil;
import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.bean.ContentPostConfig;
import com.hpplay.sdk.sink.business.ads.bridge.VideoPostADProcessor;
import com.hpplay.sdk.sink.cloud.CloudApiConfig;
import com.hpplay.sdk.sink.cloud.CloudDataReport;
import com.hpplay.sdk.sink.cloud.MemoryInfo;
import com.hpplay.sdk.sink.cloud.ShareDataReporter;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.DeviceProperties;
import com.hpplay.sdk.sink.util.MacAddressUtil;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentPostProcessor {
    /**
     * StartCastCallback checks config.code against these same four values, written there as
     * literals.
     */
    private static final int ERROR_CODE_APP_ID = 210002;
    private static final int ERROR_CODE_SEND_APP_ID = 210008;
    private static final int ERROR_CODE_OS_UNSUPPORTED = 210005;
    private static final int ERROR_CODE_MEMORY_LOW = 210007;

    private static final String TAG = "ProcessContentPost";
    private static final String PROTOCOL_VERSION = "1.1";
    /**
     * StartCastCallback reports "5" when resourceStartMode is 0 and "4" otherwise.
     */
    private static final String RESOURCE_MODE_CONTENT = "4";
    private static final String RESOURCE_MODE_AD = "5";

    public static final int MODE_START = 1;
    public static final int MODE_PREEMPT = 2;

    /**
     * The playStopType values that onStopCast checks against the config's enterBySinkStop,
     * enterByRemoteControl and enterBySourceStop flags.
     */
    public static final int STOP_BY_SINK = 1;
    public static final int STOP_BY_REMOTE = 2;
    public static final int STOP_BY_SOURCE = 3;

    /**
     * One config per cast key. It is added on a successful reply and removed on a failed reply or
     * on the first onStopCast that finds it.
     */
    private final Map<String, ContentPostConfig> contentConfigs = new HashMap<>(1);


    /**
     * 推流开始时触发
     */
    public void onStartCast(OutParameters outParameters) {

        // 1. 点播处理
        if (outParameters == null) {
            return;
        }
        // Only castType 1 takes part. Other casts return without any request or ad.
        if (outParameters.castType != 1) {
            return;
        }
        // 2. 互斥删除部分 是否打开内容发布互斥
        if (!Preference.getInstance().getBoolean("play_end_config", false)) {
            // With the switch off, the ad loads at once and no config request is made.
            VideoPostADProcessor.getInstance().loadVideoPostAD(outParameters);
            SinkLog.i(TAG, "processOnStartCast, show ad, switch close");
            return;
        }

        // The time is taken before the request, so the minimum play time in onStopCast is measured
        // from cast start, not from the reply. For example, a cast that starts at t and stops at
        // t+30 s with stime 20 gives 30000 > 20000, so a pull is possible.
        long startCastTime = System.currentTimeMillis();
        // 3. 上报 开启是否点播
        CloudDataReport.getInstance().onPostSDKRequest("1", outParameters, true, "", "", "");
        // 4. 拉起接口
        requestPlayEndConfig(outParameters, new StartCastCallback(this, outParameters, startCastTime));


    }

    /**
     * Returns true only when a pull CastInfo was dispatched. Every other exit returns false.
     */
    public boolean onStopCast(int playStopType, OutParameters outParameters) {
        // 1. 点播处理
        if (outParameters == null) {
            return false;
        }
        if (outParameters.castType != 1) {
            return false;
        }
        // 2. 互斥删除部分 是否打开内容发布互斥
        if (!Preference.getInstance().getBoolean("play_end_config", false)) {
            return false;
        }

        // 5. 关闭接收时 切换视频
        ContentPostConfig contentPostConfig = getContentConfig(outParameters.getKey());
        SinkLog.i(TAG, "processOnStopCast, postStopType:" + playStopType + ", contentPostConfig:" + contentPostConfig);
        // There is no entry if the start was skipped, the request failed or returned a nonzero
        // code, or the reply has not arrived yet.
        if (contentPostConfig == null) {
            return false;
        }
        // The entry is removed before any later check, so a second stop for the same key finds
        // nothing and returns false.
        setContentConfig(outParameters.getKey(), null);

        // A config without pId is reported with code 100104004 and never pulls.
        if (TextUtils.isEmpty(contentPostConfig.pId)) {
            CloudDataReport.getInstance().onPostSDKRequest("3", outParameters, false, "100104004", "", "");
            return false;
        }
        // With stime 15 the threshold is 15000 ms. A playTime of exactly 15000 still counts as too
        // short because the test is <=.
        long playTime = System.currentTimeMillis() - contentPostConfig.contentStartTime;
        if (playTime <= contentPostConfig.stime * 1000L) {
            SinkLog.i(TAG, "processOnStopCast ignore, play too short :" + playTime);
            CloudDataReport.getInstance().onPostSDKRequest("3", outParameters, false, "100104005", "" + playTime, "");
            return false;
        }
        // 若是 sink 方停止
        if (playStopType == STOP_BY_SINK && contentPostConfig.enterBySinkStop) {
            // Each of the three branches needs both the matching stop type and the config flag
            // that enables it.
            dispatchAppPullSDK(outParameters, contentPostConfig);
            return true;
        }

        // 若遥控器停止
        if (playStopType == STOP_BY_REMOTE && contentPostConfig.enterByRemoteControl) {
            dispatchAppPullSDK(outParameters, contentPostConfig);
            return true;
        }

        // 若发送端停止
        if (playStopType == STOP_BY_SOURCE && contentPostConfig.enterBySourceStop) {
            dispatchAppPullSDK(outParameters, contentPostConfig);
            return true;
        }

        // Reached when the stop type's flag is off or the type is not 1 to 3. The stop reason from
        // StatusDispatcher is reported as the value.
        CloudDataReport.getInstance().onPostSDKRequest("3", outParameters, false, "100104006", "" + StatusDispatcher.getInstance().getStopReason(outParameters.sessionID), "");

        return false;
    }

    /**
     * Reports a preempted cast only when a config with a pId is stored. The entry is left in
     * place.
     */
    public void reportPreempt(OutParameters outParameters) {
        if (outParameters.castType != 1) {
            return;
        }
        // 2. 互斥删除部分 是否打开内容发布互斥
        if (!Preference.getInstance().getBoolean("play_end_config", false)) {
            return;
        }
        ContentPostConfig contentPostConfig = getContentConfig(outParameters.getKey());
        if (contentPostConfig == null || TextUtils.isEmpty(contentPostConfig.pId)) {
            SinkLog.i(TAG, "reportPreempt， ignore:" + contentPostConfig);
            return;
        }
        CloudDataReport.getInstance().onPostSDKRequest("3", outParameters, false, "100104007", "", "");

    }


    /**
     * Called by StartCastCallback right after it stores the config, so buildPrepareInfo finds it.
     * The CastInfo is built with type 110, and postInfo is null if no config is stored.
     */
    final void dispatchAppPrepareSDK(OutParameters outParameters) {
        CastInfo castInfo = CreateUtils.createCastInfo(outParameters, 110);
        castInfo.postInfo = buildPrepareInfo(outParameters.getKey());

        SinkLog.i(TAG, "dispatchAppPrepareSDK， postInfo:" + castInfo.postInfo);
        ServerTaskManager.getInstance().onCast(0, castInfo);
    }


    /**
     * Reports request "300" first, then sends a CastInfo built with type 111 carrying the pull
     * JSON.
     */
    private void dispatchAppPullSDK(OutParameters outParameters, ContentPostConfig contentPostConfig) {
        CloudDataReport.getInstance().onPostSDKRequest("300", outParameters, true, "", "", "");

        CastInfo castInfo = CreateUtils.createCastInfo(outParameters, 111);
        castInfo.postInfo = buildPullInfo(outParameters, contentPostConfig);

        SinkLog.i(TAG, "dispatchAppPullSDK， postInfo:" + castInfo.postInfo);
        ServerTaskManager.getInstance().onCast(0, castInfo);
    }


    /**
     * Returns null without a stored config. Otherwise it returns a JSON object holding only pId.
     */
    private String buildPrepareInfo(String key) {
        ContentPostConfig contentPostConfig = getContentConfig(key);
        if (contentPostConfig == null) {
            return null;
        }

        JSONObject object = new JSONObject();
        try {
            object.put("pId", contentPostConfig.pId);
        } catch (JSONException e) {
            SinkLog.w(TAG, "getPrepareInfo :" + e.getMessage());
        }
        return object.toString();
    }

    /**
     * Starts from the config's own JSON and nests a "report" object inside it. The report holds
     * session, URL id, source fields, protocol and device identifiers.
     */
    private String buildPullInfo(OutParameters outParameters, ContentPostConfig contentPostConfig) {
        if (contentPostConfig == null) {
            return null;
        }
        JSONObject prepareObject = contentPostConfig.toJsonObject();

        JSONObject object = new JSONObject();
        try {
            object.put("s", ShareDataReporter.getInstance().getSessionIdOf(outParameters));
            object.put("uri", outParameters.urlID);
            object.put("im", Utils.getIMEI(outParameters));
            object.put("id", Utils.getIDFA(outParameters));

            // Each identifier is added twice, once through anonymizeByMD5 and once through
            // anonymizeBySHA256.
            object.put("bssdc", Utils.anonymizeByMD5(NetworkUtil.getWifiBSSID(Utils.getApplication())));
            object.put("bssds", Utils.anonymizeBySHA256(NetworkUtil.getWifiBSSID(Utils.getApplication())));
            object.put("mdc", Utils.anonymizeByMD5(MacAddressUtil.getMacAddress(Utils.getApplication())));
            object.put("mds", Utils.anonymizeBySHA256(MacAddressUtil.getMacAddress(Utils.getApplication())));

            object.put("cmdc", Utils.anonymizeByMD5(outParameters.sourceMac));
            object.put("cmlds", Utils.anonymizeBySHA256(outParameters.sourceMac));
            object.put("raidc", Utils.anonymizeByMD5(DeviceProperties.getAid(Utils.getApplication())));
            object.put("raids", Utils.anonymizeBySHA256(DeviceProperties.getAid(Utils.getApplication())));

            object.put("csc", outParameters.sourceChannel);
            object.put("csv", outParameters.sourceSDKVersion);
            object.put("chid", outParameters.sourceHID);
            object.put("p", CloudDataReport.getInstance().getProtocolType(outParameters));
            object.put("ads", outParameters.urlID);

            // The report is attached only after every field above was put. If any put throws, the
            // config JSON is returned without "report".
            prepareObject.put("report", object);
        } catch (JSONException e) {
            SinkLog.w(TAG, "getPullInfo :" + e.getMessage());
        }

        return prepareObject.toString();
    }

    /**
     * 请求获取点播拉起信息
     */
    private void requestPlayEndConfig(OutParameters outParameters, ConfigCallback callback) {
        // Builds the JSON request body and posts it asynchronously. ConfigRequestListener passes
        // the reply, or null, to the callback.
        Session session = Session.getInstance();
        JSONObject object = new JSONObject();
        try {
            // An empty or non-numeric appId is sent as 0. For example, "12a" becomes 0 and logs a
            // warning. sendAppId below follows the same rule.
            if (!TextUtils.isEmpty(session.mAppId)) {
                try {
                    object.put("appId", Integer.parseInt(session.mAppId));
                } catch (NumberFormatException e) {
                    object.put("appId", 0);
                    SinkLog.w(TAG, "requestPlayEndConfig appId:" + e.getMessage());
                }
            } else {
                object.put("appId", 0);
            }
            if (!TextUtils.isEmpty(outParameters.sourceChannel)) {
                try {
                    object.put("sendAppId", Integer.parseInt(outParameters.sourceChannel));
                } catch (NumberFormatException e) {
                    object.put("sendAppId", 0);
                    SinkLog.w(TAG, "requestPlayEndConfig sendAppId:" + e.getMessage());
                }
            } else {
                object.put("sendAppId", 0);
            }
            // Maps mimeType 102 to 1, 101 to 2, 103 to 3 and any other value to 0.
            int castType = (102 == outParameters.mimeType) ? 1
                    : (101 == outParameters.mimeType) ? 2
                    : (103 == outParameters.mimeType) ? 3 : 0;
            object.put("castType", castType);
            object.put("osVersion", String.valueOf(DeviceProperties.getSdkInt()));
            // Integer division of getMemTotal by 1024. StartCastCallback reports the same value
            // for code 210007.
            object.put("memory", MemoryInfo.getMemTotal() / (1024));
            object.put("protoVersion", PROTOCOL_VERSION);

            object.put("mediaUrl", outParameters.url);
            object.put("sendSdkVersion", outParameters.sourceSDKVersion);
            object.put("sdk_ver", Utils.getAllVersion());
            object.put("brand", DeviceProperties.getBrand());
            object.put("model", session.getModel());
        } catch (Exception e) {
            SinkLog.w(TAG, "requestPlayEndConfig :" + e.getMessage());
        }
        String requestInfo = object.toString();
        SinkLog.i(TAG, "requestPlayEndConfig:" + requestInfo);
        AsyncHttpParameter httpParam = new AsyncHttpParameter(CloudApiConfig.PLAY_END_CONFIG_URL, requestInfo);
        httpParam.in.requestMethod = 1;
        ConfigRequestListener listener = new ConfigRequestListener(this, callback);

        // Returns at once. The reply is handled later by the listener.
        AsyncManager.getInstance().exeHttpTask("rpCfg", httpParam, listener);
    }

    private ContentPostConfig getContentConfig(String key) {
        return contentConfigs.get(key);
    }

    /**
     * Passing null removes the key, so getContentConfig returns null afterwards. The method is
     * package-private for StartCastCallback.
     */
    void setContentConfig(String key, ContentPostConfig config) {
        if (config != null) {
            contentConfigs.put(key, config);
        } else {
            contentConfigs.remove(key);
        }
    }

}
