/*
 * For URL casts, decides whether to show post-playback content from the app or to fall back to an
 * ad, using a per-cast config fetched from a cloud endpoint. processOnStartCast asks the server
 * asynchronously, stores the returned config under the cast's key, and then either requests an ad,
 * dispatches a prepare CastInfo, or both. processOnStopCast later reads and removes that config.
 * If playback lasted long enough and the stop type is enabled, it dispatches a pull CastInfo
 * carrying the config plus report fields. mContentPostConfigMap is the only state shared between
 * start and stop, and every public entry point returns early unless the "play_end_config"
 * preference is true.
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

import org.json.JSONException;
import org.json.JSONObject;

public class ProcessContentPost {
    /**
     * Stop-type values passed to processOnStopCast; each is matched against its own enterBy flag
     * in the stored config.
     */
    public static final int STOP_BY_SINK = 1;
    /**
     * Priority values compared with config.priority; only PRIORITY_CONTENT together with a
     * non-empty pId suppresses the ad request.
     */
    public static final int PRIORITY_CONTENT = 1;
    public static final int PRIORITY_AD = 2;
    public static final int STOP_BY_REMOTE_CONTROL = 2;
    public static final int STOP_BY_SOURCE = 3;
    /**
     * Server error codes that select which local value is sent as the report's extra field, so the
     * rejected input can be seen in the report.
     */
    private static final int ERROR_CONFIG_SOURCE_APPID = 210002;
    private static final int ERROR_CONFIG_ZERO_SOURCE_APPID = 210008;
    private static final int ERROR_CONFIG_OS_VERSION = 210005;
    private static final int ERROR_CONFIG_MEMORY = 210007;
    private static final String PROTO_VERSION = "1.1";
    /**
     * Reported with a successful config: TOUCH_TYPE_MANUAL when resourceStartMode is 0,
     * TOUCH_TYPE_AUTO for any other mode.
     */
    private static final String TOUCH_TYPE_AUTO = "4";
    private static final String TOUCH_TYPE_MANUAL = "5";
    private static final String TAG = "ProcessContentPost";
    /**
     * Config per cast key, written when the server answers and removed on stop or on a failed
     * answer; an absent key means no content post is pending.
     */
    private final Map<String, ContentPostConfig> mContentPostConfigMap = new HashMap<>(1);

    /**
     * Receives the parsed config on a successful HTTP result, or null when the request failed or
     * returned no usable output.
     */
    public interface IRequestConfigCallback {
        void result(ContentPostConfig config);
    }

    /**
     * The ad path is the fallback here: every outcome except content priority with a pId ends in
     * requestAD.
     */
    public void processOnStartCast(final OutParameters parameters) {
        if (parameters == null || parameters.castType != Bridge.CASTTYPE_URL) {
            return;
        }
        // With the switch off, no config is requested and the ad is requested at once.
        if (!Preference.getInstance().getBoolean("play_end_config", false)) {
            ProcessVideoPostAD.getInstance().requestAD(parameters);
            SinkLog.i(TAG, "processOnStartCast, show ad, switch close");
            return;
        }
        // Taken before the request, so the play duration later measured from contentStartTime also
        // includes the network round trip.
        final long startTime = System.currentTimeMillis();
        SinkDataReport.getInstance().onPostSDKRequest("1", parameters, true, "", "", "");
        requestPlayEndConfig(parameters, new IRequestConfigCallback() {
            @Override
            public void result(ContentPostConfig config) {
                // Clearing the key drops any config left from an earlier answer for the same cast,
                // so a later stop finds nothing and returns false.
                if (config == null) {//config == null ;show ad;
                    setContentPostConfig(parameters.getKey(), null);
                    ProcessVideoPostAD.getInstance().requestAD(parameters);
                    SinkDataReport.getInstance().onPostSDKRequest("2", parameters, false, "100104001", "", "");
                    SinkLog.i(TAG, "processOnStartCast, show ad, config is null");
                } else if (config.code != 0) {// wrong code; show ad;
                    setContentPostConfig(parameters.getKey(), null);
                    ProcessVideoPostAD.getInstance().requestAD(parameters);
                    String extra = "";
                    // Both source-app-id codes report the sender's channel, the OS-version code
                    // reports the SDK level, and the memory code reports total memory divided by
                    // 1024, the same value sent in the request body.
                    if (config.code == ERROR_CONFIG_SOURCE_APPID || config.code == ERROR_CONFIG_ZERO_SOURCE_APPID) {
                        extra = parameters.sourceChannel;
                    } else if (config.code == ERROR_CONFIG_OS_VERSION) {
                        extra = String.valueOf(DeviceProperties.getSDKVersion());
                    } else if (config.code == ERROR_CONFIG_MEMORY) {
                        extra = String.valueOf(MemoryInfo.getMemTotal() / 1024);
                    }
                    SinkDataReport.getInstance().onPostSDKRequest("2", parameters, false, String.valueOf(config.code), extra, "");
                    SinkLog.i(TAG, "processOnStartCast, show ad, wrong code:" + config.code);
                } else {//success
                    // The start time is stored on the config itself because processOnStopCast has
                    // only the config to compute the duration from.
                    config.contentStartTime = startTime;
                    setContentPostConfig(parameters.getKey(), config);
                    // The prepare dispatch needs the config already in the map, since
                    // getPrepareInfo reads it back by key; that is why setContentPostConfig comes
                    // first.
                    if (!TextUtils.isEmpty(config.pId)) {
                        SinkDataReport.getInstance().onPostSDKRequest("2", parameters, true, String.valueOf(config.code), "", config.resourceStartMode == 0 ? TOUCH_TYPE_MANUAL : TOUCH_TYPE_AUTO);
                        dispatchAppPrepareSDK(parameters);
                    } else {
                        SinkDataReport.getInstance().onPostSDKRequest("2", parameters, true, String.valueOf(config.code), "", config.resourceStartMode == 0 ? TOUCH_TYPE_MANUAL : TOUCH_TYPE_AUTO);
                    }
                    // Example: priority 2 with a pId sends the prepare CastInfo and also requests
                    // the ad; priority 1 with an empty pId requests only the ad.
                    if (config.priority != PRIORITY_CONTENT || TextUtils.isEmpty(config.pId)) {
                        SinkLog.i(TAG, "processOnStartCast, ad priority");
                        ProcessVideoPostAD.getInstance().requestAD(parameters);
                    } else {
                        SinkLog.i(TAG, "processOnStartCast, show content, content priority");
                    }
                }
            }
        });
    }

    /**
     * Returns true only when a pull CastInfo was dispatched; false means the caller keeps its
     * normal stop handling.
     */
    public boolean processOnStopCast(int postStopType, OutParameters parameters) {
        if (parameters == null || parameters.castType != Bridge.CASTTYPE_URL) {
            return false;
        }
        if (!Preference.getInstance().getBoolean("play_end_config", false)) {
            return false;
        }
        ContentPostConfig contentPostConfig = getContentPostConfig(parameters.getKey());
        SinkLog.i(TAG, "processOnStopCast, postStopType:" + postStopType + ", contentPostConfig:" + contentPostConfig);
        if (contentPostConfig == null) {
            return false;
        }
        // Removed before any other check, so the config is used at most once; a second stop for
        // the same key finds nothing and returns false without reporting.
        setContentPostConfig(parameters.getKey(), null);
        if (TextUtils.isEmpty(contentPostConfig.pId)) {
            SinkDataReport.getInstance().onPostSDKRequest("3", parameters, false, "100104004", "", "");
            return false;
        }
        // stime is in seconds and the duration in milliseconds. Example: with stime 10, a stop
        // after 9000 ms or after exactly 10000 ms is ignored, and one after 10001 ms goes on.
        long duration = System.currentTimeMillis() - contentPostConfig.contentStartTime;
        if (duration <= contentPostConfig.stime * 1000L) {
            SinkLog.i(TAG, "processOnStopCast ignore, play too short :" + duration);
            SinkDataReport.getInstance().onPostSDKRequest("3", parameters, false, "100104005", String.valueOf(duration), "");
            return false;
        }
        // Each stop type passes only when its own flag is set, for example STOP_BY_REMOTE_CONTROL
        // needs enterByRemoteControl; an unknown type falls through to the report below.
        if (postStopType == STOP_BY_SINK && contentPostConfig.enterBySinkStop) {
            dispatchAppPullSDK(parameters, contentPostConfig);
            return true;
        } else if (postStopType == STOP_BY_REMOTE_CONTROL && contentPostConfig.enterByRemoteControl) {
            dispatchAppPullSDK(parameters, contentPostConfig);
            return true;
        } else if (postStopType == STOP_BY_SOURCE && contentPostConfig.enterBySourceStop) {
            dispatchAppPullSDK(parameters, contentPostConfig);
            return true;
        }
        // The extra field carries the dispatcher's stop reason for this session, so the report
        // shows why the cast ended.
        SinkDataReport.getInstance().onPostSDKRequest("3", parameters, false, "100104006", String.valueOf(StatusDispatcher.getInstance().getStopReason(parameters.sessionID)), "");
        return false;
    }

    /**
     * 抢占上报，停止播放上报；
     */
    public void reportPreempt(OutParameters parameters) {
        // Unlike processOnStopCast, this only reads the config and leaves it in the map.
        if (parameters.castType != Bridge.CASTTYPE_URL) {
            return;
        }
        if (!Preference.getInstance().getBoolean("play_end_config", false)) {
            return;
        }
        ContentPostConfig contentPostConfig = getContentPostConfig(parameters.getKey());
        if (contentPostConfig == null || TextUtils.isEmpty(contentPostConfig.pId)) {
            SinkLog.i(TAG, "reportPreempt， ignore:" + contentPostConfig);
            return;
        }
        SinkDataReport.getInstance().onPostSDKRequest("3", parameters, false, "100104007", "", "");
    }

    /**
     * The listener in Session takes priority; without one, the CastInfo goes to
     * ServerTaskManager.onCast with 0 as its first argument.
     */
    final void dispatchAppPrepareSDK(OutParameters parameters) {
        CastInfo castInfo = CreateUtils.createCastInfo(parameters, CastInfo.TYPE_PREPARE_POST_SDK);
        // postInfo is null when no config is stored under the key.
        castInfo.postInfo = getPrepareInfo(parameters.getKey());
        SinkLog.i(TAG, "dispatchAppPrepareSDK， postInfo:" + castInfo.postInfo);
        if (Session.getInstance().mIVodListener != null) {
            Session.getInstance().mIVodListener.onCastVideoPrepare(castInfo);
        } else {
            ServerTaskManager.getInstance().onCast(0, castInfo);
        }
    }

    /**
     * The "300" report is sent before the CastInfo is built, so it is recorded even if the
     * dispatch itself fails.
     */
    private void dispatchAppPullSDK(OutParameters parameters, ContentPostConfig config) {
        SinkDataReport.getInstance().onPostSDKRequest("300", parameters, true, "", "", "");
        CastInfo castInfo = CreateUtils.createCastInfo(parameters, CastInfo.TYPE_PULL_POST_SDK);
        castInfo.postInfo = getPullInfo(parameters, config);
        SinkLog.i(TAG, "dispatchAppPullSDK， postInfo:" + castInfo.postInfo);
        if (Session.getInstance().mIVodListener != null) {
            Session.getInstance().mIVodListener.onCastVideoFinish(castInfo);
        } else {
            ServerTaskManager.getInstance().onCast(0, castInfo);
        }
    }

    /**
     * Only four config fields go into the prepare JSON; a JSONException keeps the fields already
     * put.
     */
    private String getPrepareInfo(String key) {
        ContentPostConfig contentPostConfig = getContentPostConfig(key);
        if (contentPostConfig == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pId", contentPostConfig.pId);
            jsonObject.put("vodTacticsId", contentPostConfig.vodTacticsId);
            jsonObject.put("vodSkipDetail", contentPostConfig.vodSkipDetail);
            jsonObject.put("vodOpenIxigua", contentPostConfig.vodOpenIxigua);
        } catch (JSONException e) {
            SinkLog.w(TAG, "getPrepareInfo :" + e.getMessage());
        }
        return jsonObject.toString();
    }

    /**
     * The caller has already removed the config from the map, so the change to resume_play_text
     * below only affects this one pull.
     */
    private String getPullInfo(OutParameters parameters, ContentPostConfig config) {
        if (config == null) {
            return null;
        }
        // A non-empty stored text replaces whatever resume text the server sent; an empty or
        // missing one leaves the server's value.
        String postText = Preference.getInstance().getString("key_resume_play_text", null);
        if (!TextUtils.isEmpty(postText)) {
            config.resume_play_text = postText;
        }
        // The config's own JSON is the outer object, and the report fields are nested under
        // "report".
        JSONObject jsonObject = config.toJsonObject();
        JSONObject objPull = new JSONObject();
        try {
            objPull.put("s", DataReportShare.getInstance().getSessionID(parameters));
            objPull.put("uri", parameters.urlID);
            objPull.put("im", Utils.getIMEI(parameters));
            objPull.put("id", Utils.getIDFA(parameters));
            // Each device identifier is sent twice, as an MD5 and as a SHA-256 form from the Utils
            // helpers, never as the raw value.
            objPull.put("bssdc", Utils.anonymizeByMD5(NetworkUtil.getWifiBSSID(Utils.getApplication())));
            objPull.put("bssds", Utils.anonymizeBySHA256(NetworkUtil.getWifiBSSID(Utils.getApplication())));
            objPull.put("mdc", Utils.anonymizeByMD5(MacUtil.getActiveMacNoneColon(Utils.getApplication())));
            objPull.put("mds", Utils.anonymizeBySHA256(MacUtil.getActiveMacNoneColon(Utils.getApplication())));
            objPull.put("cmdc", Utils.anonymizeByMD5(parameters.sourceMac));
            objPull.put("cmlds", Utils.anonymizeBySHA256(parameters.sourceMac));
            objPull.put("raidc", Utils.anonymizeByMD5(DeviceProperties.getAndroidID(Utils.getApplication())));
            objPull.put("raids", Utils.anonymizeBySHA256(DeviceProperties.getAndroidID(Utils.getApplication())));
            objPull.put("csc", parameters.sourceChannel);
            objPull.put("csv", parameters.sourceSDKVersion);
            objPull.put("chid", parameters.sourceHID);
            objPull.put("p", SinkDataReport.getInstance().getProtocol(parameters));
            objPull.put("ads", parameters.urlID);
            // "report" is attached last, so if any put above throws, the returned JSON has no
            // report at all.
            jsonObject.put("report", objPull);
        } catch (JSONException e) {
            SinkLog.w(TAG, "getPullInfo :" + e.getMessage());
        }
        return jsonObject.toString();
    }

    /**
     * The callback runs from the async HTTP listener, not on the calling thread's stack, so
     * processOnStartCast returns before any config is stored.
     */
    private void requestPlayEndConfig(OutParameters parameters, final IRequestConfigCallback callback) {
        Session session = Session.getInstance();
        JSONObject object = new JSONObject();
        try {
            // A missing or non-numeric id becomes 0 instead of aborting the request; for example
            // "abc" logs a warning and sends appId 0. sendAppId follows the same rule.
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
            if (!TextUtils.isEmpty(parameters.sourceChannel)) {
                try {
                    object.put("sendAppId", Integer.parseInt(parameters.sourceChannel));
                } catch (NumberFormatException e) {
                    object.put("sendAppId", 0);
                    SinkLog.w(TAG, "requestPlayEndConfig sendAppId:" + e.getMessage());
                }
            } else {
                object.put("sendAppId", 0);
            }
            // Video maps to 1, audio to 2, photo to 3 and any other mime type to 0.
            object.put("castType", Bridge.MIMETYPE_VIDEO == parameters.mimeType ? 1 : (Bridge.MIMETYPE_AUDIO == parameters.mimeType ? 2 : (Bridge.MIMETYPE_PHOTO == parameters.mimeType ? 3 : 0)));
            object.put("osVersion", String.valueOf(DeviceProperties.getSDKVersion()));
            object.put("memory", MemoryInfo.getMemTotal() / 1024);
            object.put("protoVersion", PROTO_VERSION);
            object.put("mediaUrl", parameters.url);
            object.put("sendSdkVersion", parameters.sourceSDKVersion);
            object.put("sdk_ver", Utils.getAllVersion());
            object.put("brand", DeviceProperties.getBrand());
            object.put("model", session.getModel());
            object.put("uid", session.getUid());
            // Defaults to 1 when the preference was never stored.
            object.put("recommendSwitch", Preference.getInstance().getInt("key_play_end_recommendSwitch", 1));
        } catch (Exception e) {
            SinkLog.w(TAG, "requestPlayEndConfig :" + e.getMessage());
        }
        String jsonObject = object.toString();
        SinkLog.i(TAG, "requestPlayEndConfig:" + jsonObject);
        AsyncHttpParameter request = new AsyncHttpParameter(CloudAPI.sPlayEndConfig, jsonObject);
        request.in.requestMethod = 1;
        AsyncHttpRequestListener listener = new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter httpParameter) {
                // A resultType of 0 counts as success; a null parameter, null output or any other
                // resultType gives the callback null.
                if (httpParameter != null && httpParameter.out != null && httpParameter.out.resultType == 0) {
                    String result = httpParameter.out.result;
                    SinkLog.online(TAG, "requestPlayEndConfig result: " + result);
                    // The parsed result is passed on even if it is null, and processOnStartCast
                    // treats null as the ad case.
                    ContentPostConfig mContentPostConfig = ContentPostConfig.formJson(result);
                    if (callback != null) {
                        callback.result(mContentPostConfig);
                    }
                } else {
                    SinkLog.w(TAG, "requestPlayEndConfig result error");
                    if (callback != null) {
                        callback.result(null);
                    }
                }
            }
        };
        AsyncManager.getInstance().exeHttpTask("rpCfg", request, listener);
    }

    private ContentPostConfig getContentPostConfig(String key) {
        return mContentPostConfigMap.get(key);
    }

    /**
     * Passing null removes the key instead of storing null, so a missing key is the only form of
     * "no config" that getContentPostConfig returns.
     */
    final void setContentPostConfig(String key, ContentPostConfig config) {
        if (config != null) {
            mContentPostConfigMap.put(key, config);
        } else {
            mContentPostConfigMap.remove(key);
        }
    }

}
