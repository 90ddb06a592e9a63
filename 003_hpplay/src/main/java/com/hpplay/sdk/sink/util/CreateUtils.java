/*
 * Builds the descriptive strings, parameter maps, info objects and simple views that the sink's
 * server, casting and ad code pass to listeners and to other parts of the program. The QR
 * notifiers read shared state from the Session singleton and PreferenceStore. They either give a
 * listener a long URL directly or ask a cloud service for a short one through AsyncManager, whose
 * listener delivers the result later. The create methods copy fields from an OutParameters into
 * API beans, setting optional fields only when ApiSupport.findFiledByName reports them.
 * insertSession and cleanupSessions keep session.sourceMap and ProtocolManager's dyingSessions in
 * step, adding and removing the same OutParameters by key.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.hpplay.common.ad.ADInputBean;
import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.api.ClientInfo;
import com.hpplay.sdk.sink.api.ServerInfo;
import com.hpplay.sdk.sink.bean.ADRequestBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.business.ads.data.ADInfo;
import com.hpplay.sdk.sink.cloud.CloudApiConfig;
import com.hpplay.sdk.sink.cloud.CloudSwitch;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.pass.PassMessageParser;
import com.hpplay.sdk.sink.pass.bean.ConnectBean;
import com.hpplay.sdk.sink.playercontrol.PlayInfo;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.service.ServerBusiness;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.ApiSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class CreateUtils {
    private static final String TAG = "CreateUtils";

    /**
     * Builds the feature string by prepending each flag to the front, so the last one added is the
     * leftmost character. For example, with no dongle, reverse control and play list on, a wr
     * state of 1, a space state of 0 and no monitor, the result is "0" + "0" + "1" + "11" +
     * "00111111111" = "0011100111111111".
     */
    public static String createFeature() {
        String baseFeature;
        if (Feature.isLeBoDongle()) {
            // The dongle branch fixes the first three characters as "110", whatever
            // Feature.isReverseControlEnable returns.
            baseFeature = "110" + "11111111";
        } else {
            baseFeature = "00" + (Feature.isReverseControlEnable() ? "1" : "0") + "11111111";
        }
        String playListFeature = "1" + (Feature.isPlayListEnable() ? "1" : "0") + baseFeature;
        // The wr and space states are joined with string concatenation, so each adds as many
        // characters as its printed value has.
        String supportStreamRecord = Feature.getWrState() + playListFeature;
        String spaceState = Feature.getCastSpaceState() + supportStreamRecord;
        String bigLittleFlow = (Feature.isSupportImMonitor() ? 1 : 0) + spaceState;
        SinkLog.w(TAG, "createFeature baseFeature:" + bigLittleFlow);
        return bigLittleFlow;
    }

    public static void showQrAdPin(Context context, ServerBusiness client) {
        // Runs ServerShutdownTask through the main-callback executor under the tag "qrAdPin", with
        // a null callback, so the caller gets no completion signal.
        AsyncManager.getInstance().exeRunnableMainCallback("qrAdPin", new ServerShutdownTask(context, client), null);
    }

    public static void notifyQRReady(Context context) {
        // The notification goes ahead only when the shared server state holds exactly 2. Any other
        // value returns without touching either listener.
        if (Session.getInstance().mServerState.get() != 2) {
            SinkLog.w(TAG, "notifyQRReady  server not start,ignore");
            return;
        }
        Session session = Session.getInstance();
        SinkLog.i(TAG, "notifyQRReady  " + session.serverQRTime + "  qrListener:" + session.qrListener + "  cpc:" + session.mConnectParameterCallback);
        if (session.qrListener == null && session.mConnectParameterCallback == null) {
            return;
        }
        // The map is built before the QR branch so the connect-parameter callback below gets the
        // same fields the QR query uses.
        Map<String, String> param = buildQrParamMap(context);
        if (session.qrListener != null) {
            String url = "http://qr.cdn.example/release/out/weixin.html?"
                    + buildQrQuery(context);
            // With the cloud switch off, or with no token further down, the long URL goes straight
            // to the listener. That return also skips the connect-parameter callback below, so
            // when a QR listener is set, that callback only fires on the short-URL path.
            if (!CloudSwitch.getInstance().isAsEnabled()) {
                session.qrListener.onQRReady(url);
                return;
            }
            if (TextUtils.isEmpty(session.mToken)) {
                SinkLog.i(TAG, "notifyQRReady long, invalid token");
                session.qrListener.onQRReady(url);
                return;
            }
            SinkLog.debug(TAG, "notifyQRReady qrString = " + url);
            // The request body carries the long URL, URL-encoded, along with uid, appid and token.
            // The short URL arrives later through QrRequestListener on the main callback, so this
            // method returns before the listener is told anything.
            String bodyStr = buildQrParams(context, url);
            HttpRequestBuilder builder = new HttpRequestBuilder();
            AsyncHttpParameter parameter = new AsyncHttpParameter(
                    CloudApiConfig.qrShortUrl, builder.buildBody(bodyStr));
            parameter.in.requestHeaders = builder.buildHeaders();
            // requestMethod is set to 1 on the AsyncManager request, with headers from the same
            // builder that made the body.
            parameter.in.requestMethod = 1;
            QrRequestListener listener = new QrRequestListener(session, builder, url);
            AsyncManager.getInstance().exeHttpTaskMainCallback("qrRdy", parameter, listener);
        }
        if (session.mConnectParameterCallback != null) {
            session.mConnectParameterCallback.onNotifyParameter(param);
        }
    }

    public static void notifyMiniProgramQRReady(Context context) {
        // isServerStartAndAuth checks both the token and the server state, so unlike notifyQRReady
        // this path needs no separate token check before asking for a short URL.
        if (!isServerStartAndAuth()) {
            return;
        }
        Session session = Session.getInstance();
        SinkLog.i(TAG, "notifyMiniProgramQRReady  2  session.mServerState=" + Session.getInstance().mServerState.get());

        SinkLog.i(TAG, "notifyMiniProgramQRReady  miniAppQrListener" + session.mMiniProgramQRListener + " cpc:" + session.mConnectParameterCallback);
        if (session.mMiniProgramQRListener == null && session.mConnectParameterCallback == null) {
            return;
        }
        Map<String, String> param = buildQrParamMap(context);
        if (session.mMiniProgramQRListener != null) {
            String url = "http://qr.cdn.example/release/out/weixin.html?"
                    + buildQrQuery(context);
            // Here the only fallback to the long URL is the cloud switch. As in notifyQRReady,
            // returning skips the connect-parameter callback.
            if (!CloudSwitch.getInstance().isAsEnabled()) {
                session.mMiniProgramQRListener.onMiniProgramQRReady(url);
                return;
            }
            SinkLog.debug(TAG, "notifyQRReady qrString = " + url);
            String bodyStr = buildQrParams(context, url);
            HttpRequestBuilder builder = new HttpRequestBuilder();
            AsyncHttpParameter parameter = new AsyncHttpParameter(
                    CloudApiConfig.miniAppShortUrl, builder.buildBody(bodyStr));
            parameter.in.requestHeaders = builder.buildHeaders();
            parameter.in.requestMethod = 1;
            MiniProgramQrRequestListener listener = new MiniProgramQrRequestListener(session, builder, url);
            AsyncManager.getInstance().exeHttpTaskMainCallback("MPrgm", parameter, listener);
        }

        if (session.mConnectParameterCallback != null) {
            session.mConnectParameterCallback.onNotifyParameter(param);
        }
    }

    /**
     * Builds the form body for the short-URL services.
     */
    private static String buildQrParams(Context context, String url) {
        Session session = Session.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", session.getUid());
        params.put("appid", session.mAppId);
        params.put("token", session.mToken);
        try {
            // UTF-8 is a charset every Java platform must support, so the catch is not expected to
            // run. If it did, the body would have no "url" entry.
            params.put("url", URLEncoder.encode(url, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            SinkLog.w(TAG, e);
        }
        // mExpireTime is treated as hours and sent as seconds. For example, 24 becomes "86400".
        params.put("t", String.valueOf(TimeUnit.HOURS.toSeconds(session.mExpireTime)));
        params.put("sdk_ver", Utils.getAllVersion());
        // apk_ver is only sent from APK builds. Other builds leave the key out of the body.
        if (ConfigControl.IS_APK_BUILD) {
            params.put("apk_ver", "" + Utils.getVersionCode(context));
        }
        String bodyStr = Utils.getMapParams(params);
        // the body carries the token, so it is not logged
        SinkLog.debug(TAG, "getQrAsyncHttpParameter");
        return bodyStr;
    }

    /**
     * Returns the same device fields as buildQrQuery, as a map for the connect-parameter callback.
     * Each call makes a new HashMap, and keys repeated by a later put would replace earlier
     * values.
     */
    private static Map<String, String> buildQrParamMap(Context context) {
        Session session = Session.getInstance();
        String domain = DeviceUtils.getDomain(context);
        String apkChannel = ConfigControl.IS_APK_BUILD ? BuildConfig.sAPKChannel : BuildConfig.sChannel;
        Map<String, String> param = new HashMap<>();
        // An empty domain leaves the "domain" key out rather than sending an empty value.
        if (!TextUtils.isEmpty(domain)) {
            param.put("domain", domain);
        }
        param.put("ip", Session.getInstance().getIPAddress(context));
        param.put("remotePort", "" + PreferenceStore.getRemotePort());
        param.put("cname", session.getUid());
        param.put("ssid", NetworkUtils2.getNetWorkName(context));
        param.put("deviceName", PreferenceStore.getDeviceName());
        param.put("language", Resource.getLanguageCode(context));
        param.put("createTime", session.serverQRTime + "");
        param.put("channel", apkChannel);
        param.put("ver", "2.0");
        param.put("a", session.mAppId);
        param.put("hid", session.getHid());
        param.put("mac", MacAddressUtil.getMacAddress(context).toUpperCase());
        param.put("tc", "" + PreferenceStore.getTeleControlPort());
        // tunnels is "3" when multi-channel is enabled and "0" otherwise, the same value
        // buildQrQuery writes.
        param.put("tunnels", MultiChannelUtils.isMultiChannelEnabled() ? "3" : "0");//多通道群屏
        param.put("wr", Feature.getWrState() + "");
        param.put("mtr", (Feature.isSupportImMonitor() ? 1 : 0) + "");
        return param;
    }

    /**
     * Values go into the query as they are, with no URL encoding. The full URL is only encoded
     * later, as one value inside the body in buildQrParams.
     */
    private static String buildQrQuery(Context context) {
        Session session = Session.getInstance();
        StringBuilder sb = new StringBuilder();
        sb.append("a=" + session.mAppId);
        sb.append("&tc=" + PreferenceStore.getTeleControlPort());
        sb.append("&remotePort=" + PreferenceStore.getRemotePort());
        sb.append("&ssid=" + NetworkUtils2.getNetWorkName(context));
        sb.append("&cname=" + session.getUid());
        sb.append("&createTime=" + session.serverQRTime);//url添加创建时间
        sb.append("&ip=" + Session.getInstance().getIPAddress(context));
        String domain = DeviceUtils.getDomain(context);
        String apkChannel = ConfigControl.IS_APK_BUILD ? BuildConfig.sAPKChannel : BuildConfig.sChannel;
        if (!TextUtils.isEmpty(domain)) {
            // As in buildQrParamMap, the domain pair is left out completely when the domain is
            // empty.
            sb.append("&domain=" + domain);
        }
        sb.append("&language=" + Resource.getLanguageCode(context));
        sb.append("&deviceName=" + PreferenceStore.getDeviceName());
        sb.append("&channel=" + apkChannel);
        sb.append("&ver=" + "2.0");
        sb.append("&mac=" + MacAddressUtil.getMacAddress(context).toUpperCase());
        sb.append("&hid=" + session.getHid());
        sb.append("&tunnels=" + (MultiChannelUtils.isMultiChannelEnabled() ? "3" : "0"));//多通道群屏
        sb.append("&wr=" + Feature.getWrState());
        sb.append("&mtr=" + (Feature.isSupportImMonitor() ? "1" : "0"));

        return sb.toString();
    }

    /**
     * The token is checked first, so when both checks fail only the "token is null" warning is
     * logged. True means a non-empty token and a server state of 2.
     */
    public static boolean isServerStartAndAuth() {
        boolean ret = false;
        if (TextUtils.isEmpty(Session.getInstance().mToken)) {
            SinkLog.w(TAG, "isServerStartAndAuth  token is null");
        } else if (Session.getInstance().mServerState.get() != 2) {
            SinkLog.w(TAG, "isServerStartAndAuth  server not start");
        } else {
            ret = true;
        }
        return ret;
    }

    public static void notifyDirectionQRReady(Context context) {
        Session session = Session.getInstance();
        if (Session.getInstance().mServerState.get() != 2) {
            return;
        }
        SinkLog.i(TAG, "notifyDirectionQRReady  mDirectionListener" + session.mDirectionListener + " CustomSetting:" + session.getCustomSetting());
        // The URL is built and published only when both a direction listener and a custom setting
        // exist. Otherwise the method does nothing, and CloudApiConfig.sessionUrl is left as it
        // was.
        if (session.mDirectionListener != null && session.getCustomSetting() != null) {
            String url = buildDirectionUrl(context);
            SinkLog.i(TAG, "notifyDirectionQRReady bd url:" + url);
            // The URL is stored in CloudApiConfig.sessionUrl before the listener runs. When the IP
            // is empty the URL is null, and null is both stored and passed to the listener.
            CloudApiConfig.sessionUrl = url;
            session.mDirectionListener.onDirectionQRReady(url);
        }
    }

    private static String buildDirectionUrl(Context context) {
        String ip = Session.getInstance().getIPAddress(context);
        int port = PreferenceStore.getRemotePort();
        return TextUtils.isEmpty(ip) ? null :
                String.format(Locale.getDefault(),
                        "http://%s:%d%s", ip, port, "/direction/broadcast/qr/" + new Date().getTime());
    }

    /**
     * Takes milliseconds and rounds to the nearest second. For example, 3,725,600 ms becomes
     * 3726.1, which truncates to 3726 s and prints "01:02:06". 59,400 ms prints "00:59", while
     * 59,500 ms reaches 60 s and prints "01:00". Negative input prints "00:00".
     */
    public static String formatDuration(long duration) {
        if (duration < 0) {
            duration = 0;
        }
        // Casting a double that is too large for int clamps it to Integer.MAX_VALUE. Hours are not
        // taken modulo anything, so 100 hours prints "100:00:00", because %02d only sets a minimum
        // width.
        int duration1 = (int) (duration / 1000.0 + 0.5);
        int sec = duration1 % 60;
        int mim = (duration1 / 60) % 60;
        int hour = (duration1 / 3600);
        if (hour > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hour, mim, sec);
        } else {
            return String.format(Locale.US, "%02d:%02d", mim, sec);
        }
    }

    public static String generateUniqueId(Context context) {
        Session session = Session.getInstance();
        // The current time and Math.random make each call's input differ, even for the same hid
        // and uid.
        String str = session.getHid() + session.getUid() + System.currentTimeMillis() + Math.random();
        String md5 = EncryptUtil.md5EncryData(str);
        // If the hash comes back empty, the raw concatenated string is used instead, so the result
        // is then not of fixed length.
        if (TextUtils.isEmpty(md5)) {
            md5 = str;
        }
        return md5.toUpperCase();
    }

    public static ServerInfo createServerInfo(Context context) {
        Session session = Session.getInstance();
        ServerInfo serverInfo = new ServerInfo();
        serverInfo.serviceStatus = Session.getInstance().mServerState.get();
        serverInfo.deviceName = PreferenceStore.getDeviceName();
        // A non-empty conflict name that differs from the stored device name replaces it, so the
        // info reports the name actually in use.
        if (!TextUtils.isEmpty(session.mConfictName) && !TextUtils.equals(serverInfo.deviceName, session.mConfictName)) {
            serverInfo.deviceName = session.mConfictName;
        }
        serverInfo.language = Resource.getLanguageIndex(context);
        serverInfo.networkName = NetworkUtils2.getNetWorkName(context);
        serverInfo.serverPort = session.serverPort;
        serverInfo.remotePort = PreferenceStore.getRemotePort();
        int[] r = PreferenceStore.getMirrorResolution(context);
        // Resolution is set only when the stored array has exactly two entries. For example,
        // {1920, 1080} gives "1920*1080". Any other length leaves the field unset.
        if (r.length == 2) {
            serverInfo.resolution = r[0] + "*" + r[1];
        }
        // Each optional field is written only when ApiSupport.findFiledByName reports it on the
        // ServerInfo instance with the given type name. This lets the same code run against bean
        // classes that lack some fields.
        if (ApiSupport.findFiledByName(serverInfo, "displayMode", "int")) {
            serverInfo.displayMode = PreferenceStore.getDisplayMode();
        }
        if (ApiSupport.findFiledByName(serverInfo, "forceResetMirrorPlayer", "int")) {
            serverInfo.forceResetMirrorPlayer = PreferenceStore.getResetPlayerWhenMirror();
        }

        if (ApiSupport.findFiledByName(serverInfo, "mirrorPinShowType", "int")) {
            serverInfo.mirrorPinShowType = PreferenceStore.getMirrorPinShowType();
        }

        if (ApiSupport.findFiledByName(serverInfo, "surfaceType", "int")) {
            serverInfo.surfaceType = PreferenceStore.getSurfaceType();
        }
        if (ApiSupport.findFiledByName(serverInfo, "playerType", "int")) {
            serverInfo.playerType = PreferenceStore.getPlayerType();
        }
        serverInfo.showFps = PreferenceStore.isShowFps();
        serverInfo.maxFps = PreferenceStore.getFpsMax();
        if (ApiSupport.findFiledByName(serverInfo, "cloudPreemptModel", "int")) {
            // The preempt modes are read with the keys 100 (cloud) and 101 (local).
            serverInfo.cloudPreemptModel = PreferenceStore.getPreemptMode(100);
        }
        if (ApiSupport.findFiledByName(serverInfo, "localPreemptModel", "int")) {
            serverInfo.localPreemptModel = PreferenceStore.getPreemptMode(101);
        }
        if (ApiSupport.findFiledByName(serverInfo, "netDelay", "long")) {
            serverInfo.netDelay = PreferenceStore.getNetDelay();
        }

        // String.class.toString() yields "class java.lang.String", which is the type name passed
        // for String fields here.
        if (ApiSupport.findFiledByName(serverInfo, "uid", String.class.toString())) {
            serverInfo.uid = Session.getInstance().getUid();
        }

        if (ApiSupport.findFiledByName(serverInfo, "hid", String.class.toString())) {
            serverInfo.hid = Session.getInstance().getHid();
        }
        return serverInfo;
    }

    public static CastInfo createCastInfo(OutParameters parameters, int type) {
        CastInfo castInfo = new CastInfo();
        castInfo.key = parameters.getKey();
        castInfo.castType = parameters.castType;
        castInfo.mimeType = parameters.mimeType;
        castInfo.sourceDeviceType = parameters.sourceDeviceType;
        // Casts start out handled inside. Only the URL and mirror checks below can turn this off.
        castInfo.handleInside = true;
        castInfo.sdkVersion = Utils.getAllVersion();
        if (parameters.castType == Bridge.CASTTYPE_URL) {
            // When mDouYuAppIdList has entries, only a source channel in that list sends a URL
            // cast outside, and the cloud switch is not consulted. The switch decides only when
            // the list is null or empty.
            if (Session.getInstance().mDouYuAppIdList != null && Session.getInstance().mDouYuAppIdList.size() > 0) {
                if (!TextUtils.isEmpty(parameters.sourceChannel) && Session.getInstance().mDouYuAppIdList.contains(parameters.sourceChannel)) {
                    castInfo.handleInside = false;
                    SinkLog.i(TAG, "createCastInfo,Zorvex sender outside");
                }
            } else if (!CloudSwitch.getInstance().isInsidePlayerEnabled()) {
                castInfo.handleInside = false;
                SinkLog.i(TAG, "createCastInfo handle url outside");
            }
        } else if (parameters.castType == Bridge.CASTTYPE_MIRROR) {
            // Mirror casts go outside when SinkUtils.getFrameHandleType returns 1.
            if (SinkUtils.getFrameHandleType() == 1) {
                castInfo.handleInside = false;
                SinkLog.i(TAG, "createCastInfo handle mirror outside");
            }
        }

        if (ApiSupport.findFiledByName(castInfo, "protocol", "int")) {
            // Protocol 6 is reported as 3, and every other protocol is copied unchanged.
            if (parameters.protocol == 6) {
                castInfo.protocol = 3;
            } else {
                castInfo.protocol = parameters.protocol;
            }
        }
        if (ApiSupport.findFiledByName(castInfo, "infoType", "int")) {
            castInfo.infoType = type;
        }
        if (ApiSupport.findFiledByName(castInfo, "sourceUid", String.class.toString())) {
            castInfo.sourceUid = parameters.sourceUid;
        }
        // sourceAppid and sourceKey both receive sourceChannel. Case 101 sets them again with the
        // same value.
        if (ApiSupport.findFiledByName(castInfo, "sourceAppid", String.class.toString())) {
            castInfo.sourceAppid = parameters.sourceChannel;
        }
        if (ApiSupport.findFiledByName(castInfo, "sourceManufacture", String.class.toString())) {
            // The manufacturer comes from the ConnectBean stored for sourceUid. When none is
            // stored, the field stays unset.
            ConnectBean connectBean = PassMessageParser.getInstance().getConnectBean(parameters.sourceUid);
            if (connectBean != null) {
                castInfo.sourceManufacture = connectBean.mf;
            }
        }
        if (ApiSupport.findFiledByName(castInfo, "sourceKey", String.class.toString())) {
            castInfo.sourceKey = parameters.sourceChannel;
        }
        boolean isCallback = StatusDispatcher.getInstance().isSdkCallback();
        // When the first feature check passes, the play URL is set for every type before the
        // switch runs. Under the second check, the SDK callback also requires the source channel
        // to pass Feature.isByteDanceSource.
        if (Feature.isTCLAppID()) {
            castInfo.url = parameters.getPlayUrl();
        } else if (Feature.isByteDanceSink()) {
            isCallback = isCallback && Feature.isByteDanceSource(parameters.sourceChannel);
        }
        switch (type) {
            case 100:
            case 102:
            case 103:
                // Types 100, 102 and 103 all copy castingIp. Only type 103 also gets the play URL,
                // and only when the stored rotate plan is supported for these parameters.
                if ((SinkUtils.isRotatePlanSupported(Preference.getInstance().getRotatePlan(), parameters)) && type == 103) {
                    castInfo.url = parameters.getPlayUrl();
                }
                if (ApiSupport.findFiledByName(castInfo, "castingIp", String.class.toString())) {
                    castInfo.castingIp = parameters.sinkIp;
                }
                break;
            case 101:
                SinkLog.i(TAG, "createCastInfo, canCallback:" + isCallback);
                // In non-APK builds, a cast handled inside with no SDK callback leaves out the URL
                // and media metadata. Any URL set by the feature branch above stays.
                if (castInfo.handleInside &&
                        !ConfigControl.IS_APK_BUILD && !isCallback) {
                    break;
                }
                castInfo.url = parameters.getPlayUrl();
                castInfo.mediaTitle = parameters.mediaTitle;
                castInfo.mediaArtist = parameters.mediaArtist;
                castInfo.mediaAlbum = parameters.mediaAlbum;
                castInfo.mediaAlbumUrl = parameters.mediaAlbumArtURI;
                castInfo.startPosition = parameters.position;
                if (ApiSupport.findFiledByName(castInfo, "sourceAppid", String.class.toString())) {
                    castInfo.sourceAppid = parameters.sourceChannel;
                }
                if (ApiSupport.findFiledByName(castInfo, "sourceKey", String.class.toString())) {
                    castInfo.sourceKey = parameters.sourceChannel;
                }
                break;
            case 104:
                // Type 104 carries only the audio session id. Other types fall to default and keep
                // the common fields alone.
                if (ApiSupport.findFiledByName(castInfo, "audioSessionId", "int")) {
                    castInfo.audioSessionId = parameters.audioSessionId;
                }
                break;
            default:
                break;
        }

        return castInfo;
    }

    public static PlayInfo createPlayInfo(OutParameters parameters) {
        // A null input gives null. Otherwise this is a field-for-field copy.
        if (parameters == null) {
            return null;
        }
        PlayInfo playInfo = new PlayInfo();
        playInfo.key = parameters.getKey();
        playInfo.url = parameters.getPlayUrl();
        playInfo.castType = parameters.castType;
        playInfo.mimeType = parameters.mimeType;
        playInfo.protocol = parameters.protocol;
        playInfo.title = parameters.mediaTitle;

        return playInfo;
    }

    public static ClientInfo createClientInfo(OutParameters parameters, String appId, String cu, int platform) {
        ClientInfo clientInfo = new ClientInfo();
        clientInfo.sid = parameters.sessionID;
        // A client built from OutParameters always starts with sourceType -1 and an empty icon.
        clientInfo.sourceType = -1;
        clientInfo.icon = "";
        clientInfo.platform = platform;
        try {
            if (!TextUtils.isEmpty(parameters.sourceDeviceName)) {
                // The sender's name arrives URL-encoded, so "My%20Phone" becomes "My Phone", and
                // '+' also turns into a space. A malformed escape throws, is logged, and leaves
                // name unset.
                clientInfo.name = URLDecoder.decode(parameters.sourceDeviceName, "utf-8");
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        clientInfo.clientID = getClientId(parameters);
        if (ApiSupport.findFiledByName(clientInfo, "protocol", "int")) {
            // APK builds report the sender's protocol. Other builds always report 3.
            if (ConfigControl.IS_APK_BUILD) {
                clientInfo.protocol = parameters.protocol;
            } else {
                clientInfo.protocol = 3;
            }
        }
        if (!TextUtils.isEmpty(cu)) {
            if (ApiSupport.findFiledByName(clientInfo, "cu", ApiSupport.TYPE_STRING)) {
                clientInfo.cu = cu;
            }
        }
        if (!TextUtils.isEmpty(appId)) {
            // mirrorSourceType becomes 102 only when the given appId matches the session's own app
            // id, ignoring case.
            if (Session.getInstance().mAppId.equalsIgnoreCase(appId)) {
                clientInfo.mirrorSourceType = 102;
                SinkLog.i(TAG, "WHAT_CONNECT_REPORT clientInfo.mirrorSourceType: " + clientInfo.mirrorSourceType);
            }
        }
        return clientInfo;
    }

    public static ClientInfo createClientInfoFromUser(NetCastUserBean user) {
        ClientInfo clientInfo = new ClientInfo();
        clientInfo.sid = user.sid;
        clientInfo.sourceType = Utils.getDeviceType(user.app_id);
        clientInfo.icon = user.sicon;
        clientInfo.name = user.sname;
        clientInfo.clientID = getClientIdFromUser(user);
        clientInfo.cu = user.suid;
        if (ApiSupport.findFiledByName(clientInfo, "protocol", "int")) {
            // Cloud users get protocol 100. That matches the branch of getClientId that hashes
            // sourceUid, so a user and a protocol-100 OutParameters with the same uid map to the
            // same client ID.
            clientInfo.protocol = 100;
        }

        return clientInfo;
    }

    public static ADInputBean createAdInputBean(final ADInfo adInfo) {
        // A null ADInfo gives null, not an empty bean.
        ADInputBean adInputBean = null;
        if (adInfo != null) {
            adInputBean = new ADInputBean();
            adInputBean.fileMd5 = adInfo.fileMd5;
            adInputBean.sourceUrl = adInfo.sourceUrl;
            adInputBean.startTime = adInfo.startTime;
            adInputBean.endTime = adInfo.endTime;
        }
        return adInputBean;
    }

    public static ADRequestBean createAdRequestBean(OutParameters parameters,
                                                    String adPositionId, int tryCount) {
        ADRequestBean bean = new ADRequestBean();
        bean.sourceUA = parameters.userAgent;
        bean.sourceAndroidID = parameters.sourceID;
        bean.sourceUid = parameters.sourceUid;
        bean.adPosition = adPositionId;
        bean.tryCount = tryCount;
        bean.cAppId = parameters.sourceChannel;
        bean.imei = Utils.getIMEI(parameters);
        bean.idfa = Utils.getIDFA(parameters);
        bean.m_mac = parameters.sourceMac;
        bean.url = parameters.getPlayUrl();
        bean.sessionId = Utils.getSessionID(parameters);

        // Mirror casts send no uri. Every other cast type sends urlID.
        if (parameters.castType != Bridge.CASTTYPE_MIRROR) {
            bean.uri = parameters.urlID;
        }

        return bean;
    }

    /**
     * Each call returns a new mutable ArrayList, so callers may change it without affecting other
     * callers.
     */
    public static List<Integer> createTypeListAB() {
        List<Integer> typeList = new ArrayList<Integer>();
        typeList.add(1);
        typeList.add(2);
        return typeList;
    }

    public static List<Integer> createTypeListA() {
        List<Integer> typeList = new ArrayList<Integer>();
        typeList.add(1);
        return typeList;
    }

    public static List<Integer> createTypeListB() {
        List<Integer> typeList = new ArrayList<Integer>();
        typeList.add(1);
        return typeList;
    }

    public static List<Integer> createTypeListC() {
        List<Integer> typeList = new ArrayList<Integer>();
        typeList.add(1);
        return typeList;
    }

    public static List<Integer> createTypeListD() {
        List<Integer> typeList = new ArrayList<Integer>();
        typeList.add(1);
        return typeList;
    }

    public static TextView createTitleTextView(Context context, String title, int size) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        // The size is in raw pixels, not scaled units, so callers must pass a value already scaled
        // for the screen.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        textView.setTypeface(Typeface.SANS_SERIF);
        textView.setText(title);
        return textView;
    }

    public static View createCenteredTextView(Context context, String text) {
        TextView textView = new TextView(context);
        // The text size comes from Utils.getRelativeWidth(40) and is applied in pixels, drawn as
        // white centered text on the fixed dark background.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(40));
        textView.setBackgroundColor(Color.parseColor("#222328"));
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    public static String getClientId(OutParameters parameters) {
        if (parameters == null) {
            return null;
        }
        String clientId;
        // Protocol 100 clients are keyed by a 16-character MD5 of sourceUid, and all others by
        // sourceIp. So for non-100 protocols, two senders at the same IP share a client ID.
        if (parameters.protocol == 100) {
            clientId = EncryptUtil.md5EncryData16(parameters.sourceUid);
        } else {
            clientId = EncryptUtil.md5EncryData16(parameters.sourceIp);
        }
        return clientId;
    }

    public static String getClientIdFromUser(NetCastUserBean user) {
        return EncryptUtil.md5EncryData16(user.suid);
    }

    /**
     * Reverses insertSession by removing the entry from both maps. Any exception is logged and not
     * rethrown.
     */
    public static void cleanupSessions(OutParameters parameters) {
        final Session session = Session.getInstance();
        try {
            removePlayInfo(session.sourceMap, parameters);
            SinkLog.i(TAG, "sourceMap size: " + session.sourceMap.size());

            removePlayInfo(ProtocolManager.getInstance().dyingSessions, parameters);
            SinkLog.i(TAG, "dyingSessions size: " + ProtocolManager.getInstance().dyingSessions.size());
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public static void removePlayInfo(Map<String, OutParameters> map,
                                      OutParameters parameters) {
        if (map == null || parameters == null) {
            SinkLog.i(TAG, "removePlayInfo invalid input map: " + map
                    + " / " + parameters);
            return;
        }
        SinkLog.i(TAG, "removePlayInfo : " + parameters);
        try {
            // An exact key match is removed first. Only when that fails does the loop compare keys
            // without the URI, and it removes just the first match because of the break.
            if (map.containsKey(parameters.getKey())) {
                map.remove(parameters.getKey());
                SinkLog.i(TAG, "remove key: " + parameters
                        .getKey());
            } else {
                for (Iterator<OutParameters> it = map.values().iterator();
                     it.hasNext();) {
                    OutParameters value = it.next();
                    if (value != null && value.getKeyWithoutUri().equals(parameters
                            .getKeyWithoutUri())) {
                        SinkLog
                                .i(TAG, "remove key without uri: " + parameters
                                        .getKeyWithoutUri());
                        // Removing through the iterator lets the map change during the loop
                        // without a ConcurrentModificationException.
                        it.remove();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    public static void insertSession(OutParameters parameters) {
        if (parameters == null) {
            SinkLog.w(TAG, "insertSession ignore");
            return;
        }
        Session session = Session.getInstance();
        // The same object is stored under getKey in both maps, which cleanupSessions later
        // removes. Inserting again with the same key replaces the earlier entry in both maps.
        ProtocolManager.getInstance().dyingSessions.put(parameters.getKey(), parameters);
        session.sourceMap.put(parameters.getKey(), parameters);
    }

    public static String createUuid(Context context) {
        String deviceId;
        String rlt;
        String macAddress;
        try {
            macAddress = MacAddressUtil.getLocalMacAddress(context);
            // The device id combines the local MAC with the package name, and the current time is
            // appended, so each call hashes a different string.
            deviceId = Bridge.createDeviceId(macAddress,
                    context.getPackageName());
            Date date = new Date();
            deviceId += date.getTime();
            rlt = EncryptUtil.md5EncryData(deviceId);
            StringBuilder sb = new StringBuilder();
            // The 32-character hash is split into 8-4-4-4-12 groups, in the text layout of a UUID.
            // A hash shorter than 32 characters makes substring throw, and the catch then returns
            // null.
            sb.append(rlt.substring(0, 8)).append("-")
                    .append(rlt.substring(8, 12)).append("-")
                    .append(rlt.substring(12, 16)).append("-")
                    .append(rlt.substring(16, 20)).append("-")
                    .append(rlt.substring(20, 32));
            rlt = sb.toString();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            rlt = null;
        }
        return rlt;
    }

    // Intentionally does nothing.
    public static void ignore(String tag, String message) {
    }
}
