/*
 * Turns the start and stop of a URL cast into a play-end recommendation flow. At start, with the
 * play_end_config preference on, it posts device and cast details to the play-end config service.
 * When a reply carries a usable config, it stores the parsed ContentPostConfig under the cast's
 * key and sends a prepare event to the app. With the preference off, it hands the cast to the
 * video post ad path instead. At stop, it takes the stored config out of the map and sends a pull
 * event carrying the full config plus a report block, but only if the cast played longer than the
 * config's stime and that stop kind is enabled. The map is the only shared state, and it is filled
 * only from the asynchronous reply, so processOnStopCast finds nothing until that reply has
 * arrived.
 */
package com.hpplay.sdk.sink.business.process;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.NetworkUtil;
import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.bean.ContentPostConfig;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessVideoPostAD;
import com.hpplay.sdk.sink.cloud.CloudAPI;
import com.hpplay.sdk.sink.cloud.DataReportShare;
import com.hpplay.sdk.sink.cloud.MemoryInfo;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.DeviceProperties;
import com.hpplay.sdk.sink.util.MacUtil;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Decides, per cast, whether the app is asked to show recommended content after playback ends. It
 * keeps one ContentPostConfig per OutParameters key. The config is stored when the config request
 * succeeds and removed at stop.
 */
public class ProcessContentPost {
    private static final String TAG = "ProcessContentPost";
    public static final int PRIORITY_CONTENT = 1;
    public static final int PRIORITY_AD = 2;
    /**
     * Values for the type argument of processOnStopCast. Each one is matched against a single
     * enterBy flag of the stored config.
     */
    public static final int STOP_BY_SINK = 1;
    public static final int STOP_BY_REMOTE_CONTROL = 2;
    public static final int STOP_BY_SOURCE = 3;

    /**
     * Sent as protoVersion in every config request body.
     */
    private static final String PROTO_VERSION = "1.1";
    /**
     * Reply errCode values that share one group in the switch of requestPlayEndConfig.
     */
    private static final int ERROR_CONFIG_SOURCE_APPID = 210002;
    private static final int ERROR_CONFIG_MEMORY = 210007;
    private static final int ERROR_CONFIG_ZERO_SOURCE_APPID = 210008;
    private static final int ERROR_CONFIG_OS_VERSION = 210005;

    private static final String TOUCH_TYPE_AUTO = "4";
    private static final String TOUCH_TYPE_MANUAL = "5";


    /**
     * Keyed by OutParameters.getKey(), with at most one config per cast. The config callback
     * writes it and processOnStopCast clears it. The prepare, pull and preempt paths read it. The
     * initial capacity of 1 only sizes the table, and more keys still fit.
     */
    private final Map<String, ContentPostConfig> mContentPostConfigMap = new HashMap<>(1);

    /**
     * Only castType 1 is handled. With "play_end_config" off, the video post ad path runs instead
     * and no config is requested.
     */
    public void processOnStartCast(OutParameters parameters) {
        // A null parameters object and any non-URL cast get neither a config request nor an ad
        // request.
        if (parameters == null || parameters.castType != Bridge.CASTTYPE_URL) {
            return;
        }
        if (!Preference.getInstance().getBoolean("play_end_config", false)) {
            // 开关关闭时请求广告
            ProcessVideoPostAD.getInstance().requestAD(parameters);
            SinkLog.i(TAG, "processOnStartCast, show ad, switch close");
            return;
        }
        // 请求播放结束推荐配置
        final long startTime = System.currentTimeMillis();
        // Stage "1" reports that the config request is starting, before the network call is made.
        SinkDataReport.getInstance().onPostSDKRequest("1", parameters, true, "", "", "");
        requestPlayEndConfig(parameters, new IRequestConfigCallback() {
            @Override
            public void result(ContentPostConfig config) {
                // A config without pId is dropped, so nothing is stored and no prepare event is
                // sent.
                if (config != null && !TextUtils.isEmpty(config.pId)) {
                    // The time is taken before the request is posted, so the play duration
                    // measured at stop also counts the request's round trip.
                    config.contentStartTime = startTime;
                    // The key is computed when the reply arrives. The store has to come first,
                    // because the prepare event reads the config back from the map.
                    setContentPostConfig(parameters.getKey(), config);
                    dispatchAppPrepareSDK(parameters);
                }
            }
        });
    }

    /**
     * Returns true only when the app was asked to pull the partner content. Every false path after
     * the config lookup reports its own code through onPostSDKRequest "3".
     */
    public boolean processOnStopCast(int type, OutParameters parameters) {
        if (parameters == null || parameters.castType != Bridge.CASTTYPE_URL) {
            return false;
        }
        // With the switch off, nothing was stored at start, so there is no config to consume and
        // nothing is reported.
        if (!Preference.getInstance().getBoolean("play_end_config", false)) {
            return false;
        }
        ContentPostConfig contentPostConfig = getContentPostConfig(parameters.getKey());
        SinkLog.i(TAG, "processOnStopCast, postStopType:" + type + ", contentPostConfig:" + contentPostConfig);
        // Null here covers several cases: a failed or canceled request, a reply without pId, a
        // request still in flight, or a config already consumed by an earlier stop. None of these
        // are reported.
        if (contentPostConfig == null) {
            return false;
        }
        // Removed before any check, so a stored config gives at most one pull attempt, even when
        // this stop is rejected.
        setContentPostConfig(parameters.getKey(), null);
        // Code 100104004 marks a stored config that has no pId.
        if (TextUtils.isEmpty(contentPostConfig.pId)) {
            SinkDataReport.getInstance().onPostSDKRequest("3", parameters, false, "100104004", "", "");
            return false;
        }
        // 播放时长不超过接口返回的时长
        long playDuration = System.currentTimeMillis() - contentPostConfig.contentStartTime;
        // stime is compared in seconds against a duration in milliseconds, and the L suffix keeps
        // the product in long arithmetic. For example, stime 30 gives a limit of 30000, so 30000
        // ms is rejected with code 100104005, while 30001 ms goes on to the stop-type check.
        if (playDuration <= contentPostConfig.stime * 1000L) {
            SinkLog.i(TAG, "processOnStopCast ignore, play too short :" + playDuration);
            SinkDataReport.getInstance().onPostSDKRequest("3", parameters, false, "100104005", playDuration + "", "");
            return false;
        }
        // 根据停止方式判断是否拉起
        if (type == STOP_BY_SINK && contentPostConfig.enterBySinkStop) {
            dispatchAppPullSDK(parameters, contentPostConfig);
            return true;
        } else if (type == STOP_BY_REMOTE_CONTROL && contentPostConfig.enterByRemoteControl) {
            dispatchAppPullSDK(parameters, contentPostConfig);
            return true;
        } else if (type == STOP_BY_SOURCE && contentPostConfig.enterBySourceStop) {
            dispatchAppPullSDK(parameters, contentPostConfig);
            return true;
        }
        // The extra field carries the stop reason that StatusDispatcher holds for this session.
        SinkDataReport.getInstance().onPostSDKRequest("3", parameters, false, "100104006",
                StatusDispatcher.getInstance().getStopReason(parameters.sessionID) + "", "");
        return false;
    }

    /**
     * Reports a preempted cast only. Unlike processOnStopCast, it leaves the stored config in
     * place.
     */
    public void reportPreempt(OutParameters parameters) {
        if (parameters.castType != Bridge.CASTTYPE_URL) {
            return;
        }
        if (!Preference.getInstance().getBoolean("play_end_config", false)) {
            return;
        }
        ContentPostConfig contentPostConfig = getContentPostConfig(parameters.getKey());
        // Only casts that hold a config with a pId are reported.
        if (contentPostConfig == null || TextUtils.isEmpty(contentPostConfig.pId)) {
            SinkLog.i(TAG, "reportPreempt， ignore:" + contentPostConfig);
            return;
        }
        SinkDataReport.getInstance().onPostSDKRequest("3", parameters, false, "100104007", "", "");
    }


    /**
     * Must run after the config is stored, because getPrepareInfo reads it back by key. A
     * registered IVodListener takes precedence over ServerTaskManager.
     */
    final void dispatchAppPrepareSDK(OutParameters parameters) {
        // The event is typed as a prepare-post-SDK cast. Its postInfo is null if the entry was
        // removed between storing it and this call.
        CastInfo castInfo = CreateUtils.createCastInfo(parameters, CastInfo.TYPE_PREPARE_POST_SDK);
        // 生成postInfo
        String postInfo = getPrepareInfo(parameters.getKey());
        castInfo.postInfo = postInfo;
        SinkLog.i(TAG, "dispatchAppPrepareSDK， postInfo:" + postInfo);
        // Exactly one receiver gets the event: the listener if one is set, otherwise the task
        // manager with code 0.
        if (Session.getInstance().mIVodListener != null) {
            Session.getInstance().mIVodListener.onCastVideoPrepare(castInfo);
        } else {
            ServerTaskManager.getInstance().onCast(0, castInfo);
        }
    }

    /**
     * Code 111 marks this finish event, while dispatchAppPrepareSDK uses 110 for the prepare
     * event.
     */
    private void dispatchAppPullSDK(OutParameters parameters, ContentPostConfig contentPostConfig) {
        // 拉起合作方
        SinkDataReport.getInstance().onPostSDKRequest("300", parameters, true, "", "", "");
        // Same delivery pattern as the prepare event, but typed as a pull-post-SDK cast and sent
        // through onCastVideoFinish.
        CastInfo castInfo = CreateUtils.createCastInfo(parameters, CastInfo.TYPE_PULL_POST_SDK);
        // 生成postInfo
        String postInfo = getPullInfo(parameters, contentPostConfig);
        castInfo.postInfo = postInfo;
        SinkLog.i(TAG, "dispatchAppPullSDK， postInfo:" + postInfo);
        if (Session.getInstance().mIVodListener != null) {
            Session.getInstance().mIVodListener.onCastVideoFinish(castInfo);
        } else {
            ServerTaskManager.getInstance().onCast(0, castInfo);
        }
    }

    /**
     * Returns null when no config is stored. A JSON error is logged and the partly filled object
     * is still returned.
     */
    private String getPrepareInfo(String key) {
        ContentPostConfig contentPostConfig = getContentPostConfig(key);
        if (contentPostConfig == null) {
            return null;
        }
        // Only these four fields are exposed at prepare time. The pull event later sends the whole
        // config through toJsonObject.
        JSONObject content = new JSONObject();
        try {
            content.put("pId", contentPostConfig.pId);
            content.put("vodTacticsId", contentPostConfig.vodTacticsId);
            content.put("vodSkipDetail", contentPostConfig.vodSkipDetail);
            content.put("vodOpenIxigua", contentPostConfig.vodOpenIxigua);
        } catch (JSONException e) {
            SinkLog.w(TAG, "getPrepareInfo :" + e.getMessage());
        }
        return content.toString();
    }

    // report对象中为上报字段
    private String getPullInfo(OutParameters parameters, ContentPostConfig contentPostConfig) {
        if (contentPostConfig == null) {
            return null;
        }
        // 读取最新的续播文案
        String resumePlayText = Preference.getInstance().getString("key_resume_play_text", null);
        if (!TextUtils.isEmpty(resumePlayText)) {
            contentPostConfig.resume_play_text = resumePlayText;
        }
        // toJsonObject supplies the base object. The report block is nested under it with the key
        // "report".
        JSONObject content = contentPostConfig.toJsonObject();
        // 上报字段
        JSONObject report = new JSONObject();
        // Device and network identifiers are sent only as MD5 and SHA-256 digests, never as the
        // raw values.
        try {
            // If any put throws, filling stops at that field, and the remaining fields are
            // skipped.
            report.put("s", DataReportShare.getInstance().getSessionID(parameters));
            report.put("uri", parameters.urlID);
            report.put("im", Utils.getIMEI(parameters));
            report.put("id", Utils.getIDFA(parameters));
            report.put("bssdc", Utils.anonymizeByMD5(NetworkUtil.getWifiBSSID(Utils.getApplication())));
            report.put("bssds", Utils.anonymizeBySHA256(NetworkUtil.getWifiBSSID(Utils.getApplication())));
            report.put("mdc", Utils.anonymizeByMD5(MacUtil.getActiveMacNoneColon(Utils.getApplication())));
            report.put("mds", Utils.anonymizeBySHA256(MacUtil.getActiveMacNoneColon(Utils.getApplication())));
            report.put("cmdc", Utils.anonymizeByMD5(parameters.sourceMac));
            report.put("cmlds", Utils.anonymizeBySHA256(parameters.sourceMac));
            report.put("raidc", Utils.anonymizeByMD5(DeviceProperties.getAndroidID(Utils.getApplication())));
            report.put("raids", Utils.anonymizeBySHA256(DeviceProperties.getAndroidID(Utils.getApplication())));
            report.put("csc", parameters.sourceChannel);
            report.put("csv", parameters.sourceSDKVersion);
            report.put("chid", parameters.sourceHID);
            report.put("p", SinkDataReport.getInstance().getProtocol(parameters));
            report.put("ads", parameters.urlID);
            // This runs only after every field above has succeeded. If any put throws, the payload
            // goes out without a report key.
            content.put("report", report);
        } catch (JSONException e) {
            SinkLog.w(TAG, "getPullInfo :" + e.getMessage());
        }
        return content.toString();
    }

    /**
     * Builds the request body and posts it to CloudAPI.sPlayEndConfig. The callback runs exactly
     * once, except on a cancel, where it never runs. Any exception while filling params is logged,
     * and the partial body is still sent.
     */
    private void requestPlayEndConfig(OutParameters parameters, IRequestConfigCallback iConfigCallback) {
        Session session = Session.getInstance();
        // Any failure inside the try leaves params holding only the fields put so far, and that
        // partial object is still sent.
        JSONObject params = new JSONObject();
        try {
            // 接收端appId，非数字时传0
            if (!TextUtils.isEmpty(session.mAppId)) {
                try {
                    params.put("appId", Integer.parseInt(session.mAppId));
                } catch (NumberFormatException e) {
                    params.put("appId", 0);
                    SinkLog.w(TAG, "requestPlayEndConfig appId:" + e.getMessage());
                }
            } else {
                params.put("appId", 0);
            }
            // 发送端appId，非数字时传0
            if (!TextUtils.isEmpty(parameters.sourceChannel)) {
                try {
                    params.put("sendAppId", Integer.parseInt(parameters.sourceChannel));
                } catch (NumberFormatException e) {
                    params.put("sendAppId", 0);
                    SinkLog.w(TAG, "requestPlayEndConfig sendAppId:" + e.getMessage());
                }
            } else {
                params.put("sendAppId", 0);
            }
            // 投屏类型，由mimeType换算
            int type = 0;
            // Video maps to 1, audio to 2 and photo to 3. Any other mimeType keeps 0.
            if (Bridge.MIMETYPE_VIDEO == parameters.mimeType) {
                type = 1;
            } else if (Bridge.MIMETYPE_AUDIO == parameters.mimeType) {
                type = 2;
            } else if (Bridge.MIMETYPE_PHOTO == parameters.mimeType) {
                type = 3;
            }
            params.put("castType", type);
            // 操作系统版本
            params.put("osVersion", String.valueOf(DeviceProperties.getSDKVersion()));
            // 接收端内存
            params.put("memory", MemoryInfo.getMemTotal() / 1024);
            // 协议版本
            params.put("protoVersion", PROTO_VERSION);
            // 媒体地址
            params.put("mediaUrl", parameters.url);
            // 发送端SDK版本号
            params.put("sendSdkVersion", parameters.sourceSDKVersion);
            // 接收端SDK版本号
            params.put("sdk_ver", Utils.getAllVersion());
            // 品牌
            params.put("brand", DeviceProperties.getBrand());
            // 机型
            params.put("model", session.getModel());
            // 设定的UserId
            params.put("uid", session.getUid());
            // Defaults to 1 when the preference has never been set.
            params.put("recommendSwitch", Preference.getInstance().getInt("key_play_end_recommendSwitch", 1));
        } catch (Exception e) {
            SinkLog.w(TAG, "requestPlayEndConfig :" + e.getMessage());
        }

        String param = params.toString();
        SinkLog.i(TAG, "requestPlayEndConfig:" + param);
        AsyncHttpParameter asyncParameter = new AsyncHttpParameter(CloudAPI.sPlayEndConfig, param);
        asyncParameter.in.requestMethod = 1;

        AsyncHttpRequestListener listener = new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter tParameter) {
                // resultType 2 is a cancel. No callback follows, so no config is stored for this
                // cast.
                if (tParameter.out.resultType == 2) {
                    SinkLog.w(TAG, "requestPlayEndConfig, canceled");
                    return;
                }
                SinkLog.i(TAG, "requestPlayEndConfig: " + tParameter.out.result);
                // Any nonzero resultType other than a cancel counts as a failure and yields a null
                // config.
                if (tParameter.out.resultType != 0) {
                    SinkLog.online(TAG, "requestPlayEndConfig: RESULT_FAIL");
                    iConfigCallback.result(null);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(tParameter.out.result);
                    // optInt returns 0 when errCode is missing or not numeric. A reply without
                    // errCode is therefore handled as success and goes on to read data.
                    int errCode = jsonObject.optInt("errCode");
                    String errMessage = jsonObject.optString("errMessage");

                    // These four codes end like any other failure, with a null config; they only
                    // get a separate warning log.
                    switch (errCode) {
                        case ERROR_CONFIG_SOURCE_APPID:
                        case ERROR_CONFIG_MEMORY:
                        case ERROR_CONFIG_ZERO_SOURCE_APPID:
                        case ERROR_CONFIG_OS_VERSION:
                            SinkLog.w(TAG, "requestPlayEndConfig not support errCode: " + errCode + ", errMessage:" + errMessage);
                            iConfigCallback.result(null);
                            return;
                        case 0:
                            JSONArray jsonArray = jsonObject.optJSONArray("data");
                            // A data value that is missing, not an array, or empty gives a null
                            // config.
                            if (jsonArray == null || jsonArray.length() <= 0) {
                                SinkLog.i(TAG, "requestPlayEndConfig, no data");
                                iConfigCallback.result(null);
                                return;
                            }
                            // When several items are returned, only the last element of data is
                            // used.
                            int index = jsonArray.length() - 1;
                            // Example: a data array of length 3 gives index 2.
                            JSONObject item = jsonArray.getJSONObject(index);
                            ContentPostConfig config = new ContentPostConfig();
                            // getJSONObject throws if that element is not an object. The outer
                            // catch then turns it into a null config.
                            config.fromJsonObject(item);
                            iConfigCallback.result(config);
                            return;
                        default:
                            SinkLog.i(TAG, "requestPlayEndConfig, errCode=" + errCode);
                            iConfigCallback.result(null);
                            return;
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, "requestPlayEndConfig: RESULT_ERROR " + e.getMessage());
                    iConfigCallback.result(null);
                }
            }
        };
        // Every config request is submitted under this same task id.
        String taskId = "rpCfg";
        AsyncManager.getInstance().exeHttpTask(taskId, asyncParameter, listener);
    }


    private ContentPostConfig getContentPostConfig(String key) {
        return mContentPostConfigMap.get(key);
    }

    /**
     * Null removes the entry instead of storing null, so a lookup that returns null always means
     * no config.
     */
    final void setContentPostConfig(String key, ContentPostConfig config) {
        if (config != null) {
            mContentPostConfigMap.put(key, config);
        } else {
            mContentPostConfigMap.remove(key);
        }
    }


    /**
     * Implemented inline by processOnStartCast. It receives null on every failure path and a
     * parsed config on success.
     */
    public interface IRequestConfigCallback {
        void result(ContentPostConfig config);
    }
}
