/*
 * Static helpers that build the values the receiver hands outward: a capability bit string, QR and
 * direction links, info objects passed to callbacks, ad request beans, client ids and simple
 * views. Most helpers take no state as arguments and read the SessionManager singleton and
 * SinkPreferences at call time, so what they return depends on what those hold at that moment. QR
 * notification does nothing unless the session's minDevices equals 2. It then either hands a
 * locally built link straight to a listener, or, when config checking is on, sends that link to a
 * cloud QR endpoint through AsyncManager with a callback. Session entries live in two maps under
 * the same key: insertSession writes both, and removeSession clears both.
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
import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.api.ClientInfo;
import com.hpplay.sdk.sink.api.ServerInfo;
import com.hpplay.sdk.sink.config.ConfigControl;
import com.hpplay.sdk.sink.config.Feature;
import com.hpplay.sdk.sink.bean.ADRequestBean;
import com.hpplay.sdk.sink.bean.cloud.BusinessDataBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.business.ads.bean.ADFileInfo;
import com.hpplay.sdk.sink.cloud.CloudConfig;
import com.hpplay.sdk.sink.cloud.CloudDataReporter;
import com.hpplay.sdk.sink.cloud.SwitchManager;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.pass.bean.ConnectBean;
import com.hpplay.sdk.sink.playercontrol.PlayInfo;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.service.ServerBusiness;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.store.SinkPreferences;
import com.hpplay.sdk.sink.upgrade.support.ApiSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.UnsupportedEncodingException;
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
    private final static String TAG = "CreateUtils";

    /**
     * 生成功能位字符串
     */
    public static String createFeature() {
        String feature;
        // Both branches give an 11-character string, so the result is always 13 characters.
        // Example: not a dongle, reverse control on, play list on gives "00"+"1"+"11111111", and
        // with the "1"+"1" prefix that becomes "1100111111111".
        if (Feature.isLeBoDongleOrHisi()) {
            feature = "110" + "11111111";
        } else {
            feature = "00" + (Feature.isReverseControlEnable() ? "1" + "11111111" : "0" + "11111111");
        }
        // The leading "1" is fixed, and the second character reflects whether play lists are
        // enabled.
        String baseFeature = "1" + (Feature.isPlayListEnable() ? "1" + feature : "0" + feature);
        SinkLog.w(TAG, "createFeature baseFeature:" + baseFeature);
        return baseFeature;
    }

    public static void runServerBusinessTask(final Context context, final ServerBusiness serverBusiness) {
        // The work runs off the calling thread, on AsyncManager's executor, inside a
        // CreateRunnable that holds the context and business object.
        AsyncManager.getInstance().exeRunnable(new CreateRunnable(context, serverBusiness), null);
    }

    public static void notifyQRReady(Context context) {
        // Nothing is sent unless minDevices equals 2. Both listeners are read only after this
        // check.
        if (SessionManager.getInstance().minDevices != 2) {
            SinkLog.w(TAG, "notifyQRReady  server not start,ignore");
            return;
        }
        final SessionManager session = SessionManager.getInstance();
        SinkLog.i(TAG, "notifyQRReady  " + session.lastActiveTime + "  qrListener" + session.qrListener + "  cpc:" + session.connectParameterCallback);
        // The parameter map and query string are only built when at least one receiver exists to
        // take them.
        if (session.qrListener == null && session.connectParameterCallback == null) {
            return;
        }
        // The map is built before the listener branch, but the returns inside that branch also
        // skip the connectParameterCallback call below. So when qrListener is set and the link is
        // delivered directly, the parameter callback is not notified.
        Map<String, String> map = buildQrParamMap(context);
        if (session.qrListener != null) {
            // The query part comes from buildQrQueryString, which carries the same keys as the map
            // built above.
            String qrUrl = "http://cdn.example/release/out/weixin.html?" + buildQrQueryString(context);
            // With config checking off, the local link goes to the listener at once and no HTTP
            // request is made.
            if (!SwitchManager.getInstance().shouldCheckConfig()) {
                session.qrListener.onQRReady(qrUrl);
                return;
            }
            // The cloud request sends serverAddress as its token parameter. Without it the local
            // link is delivered directly instead.
            if (TextUtils.isEmpty(session.serverAddress)) {
                SinkLog.i(TAG, "notifyQRReady long, invalid token");
                session.qrListener.onQRReady(qrUrl);
                return;
            }
            SinkLog.debug(TAG, "notifyQRReady qrString = " + qrUrl);
            // The false flag selects CloudConfig.qrUrl as the endpoint rather than the mini
            // program endpoint.
            AsyncHttpParameter httpParameter = getQrAsyncHttpParameter(context, qrUrl, false);
            QrHttpCallback asyncHttpCallback = new QrHttpCallback(session, qrUrl);
            // The listener is reached later from QrHttpCallback, which is given the session and
            // the local link. This method returns before that happens.
            AsyncManager.getInstance().exeHttpTask(httpParameter, asyncHttpCallback);
        }
        if (session.connectParameterCallback != null) {
            session.connectParameterCallback.onNotifyParameter(map);
        }
    }

    public static void notifyMiniProgramQRReady(Context context) {
        // This gate needs both a non-empty serverAddress and minDevices equal to 2. That is why,
        // unlike notifyQRReady, the branch below has no separate empty-token check.
        if (!isServerStartAndAuth()) {
            return;
        }
        final SessionManager session = SessionManager.getInstance();
        SinkLog.i(TAG, "notifyMiniProgramQRReady  2  session.mServerState=" + SessionManager.getInstance().minDevices);
        SinkLog.i(TAG, "notifyMiniProgramQRReady  miniAppQrListener" + session.miniProgramQrListener + " cpc:" + session.connectParameterCallback);
        if (session.miniProgramQrListener == null && session.connectParameterCallback == null) {
            return;
        }
        Map<String, String> map = buildQrParamMap(context);
        // Same flow as notifyQRReady, but the result goes to miniProgramQrListener. The returns
        // here also skip the connectParameterCallback notification.
        if (session.miniProgramQrListener != null) {
            String qrUrl = "http://cdn.example/release/out/weixin.html?" + buildQrQueryString(context);
            if (!SwitchManager.getInstance().shouldCheckConfig()) {
                session.miniProgramQrListener.onMiniProgramQRReady(qrUrl);
                return;
            }
            SinkLog.debug(TAG, "notifyQRReady qrString = " + qrUrl);
            // The true flag makes the request go to CloudConfig.miniProgramQrUrl.
            AsyncHttpParameter httpParameter = getQrAsyncHttpParameter(context, qrUrl, true);
            MiniProgramQrHttpCallback asyncHttpCallback = new MiniProgramQrHttpCallback(session, qrUrl);
            AsyncManager.getInstance().exeHttpTask(httpParameter, asyncHttpCallback);
        }
        if (session.connectParameterCallback != null) {
            session.connectParameterCallback.onNotifyParameter(map);
        }
    }

    /**
     * Builds the form parameters for the cloud QR request. These are the session uid, pendingUrl
     * as appid, serverAddress as token, the local link, a lifetime, and version fields.
     * SinkUtils.mapToQueryString joins them onto the endpoint chosen by isMiniProgram.
     */
    private static AsyncHttpParameter getQrAsyncHttpParameter(Context context, String qrUrl, boolean isMiniProgram) {
        final SessionManager session = SessionManager.getInstance();
        Map<String, String> upload_params = new HashMap<>();
        upload_params.put("uid", session.getUid());
        String url = session.pendingUrl;
        upload_params.put("appid", url);
        upload_params.put("token", session.serverAddress);
        try {
            // The link is percent-encoded because it carries its own query string, and its & and =
            // would otherwise split into separate parameters. If encoding fails, the url key is
            // simply absent.
            upload_params.put("url", URLEncoder.encode(qrUrl, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            SinkLog.w(TAG, e);
        }
        // mediaType is treated as hours and sent as seconds. For example, 24 becomes "86400".
        long t2 = TimeUnit.HOURS.toSeconds(session.mediaType);
        upload_params.put("t", String.valueOf(t2));
        upload_params.put("sdk_ver", SinkUtils.getSdkVersionString());
        // apk_ver is only sent when running as the standalone app build.
        if (ConfigControl.isLeboApk) {
            upload_params.put("apk_ver", "" + SinkUtils.getVersionCode(context));
        }
        SinkLog.debug(TAG, "getQrAsyncHttpParameter:" + (isMiniProgram ? CloudConfig.miniProgramQrUrl : CloudConfig.qrUrl));
        return new AsyncHttpParameter(isMiniProgram ? CloudConfig.miniProgramQrUrl : CloudConfig.qrUrl, SinkUtils.mapToQueryString(upload_params));
    }

    /**
     * Collects the connection parameters that connectParameterCallback receives. The keys match
     * buildQrQueryString, so a field added to one should be added to the other.
     */
    private static Map<String, String> buildQrParamMap(Context context) {
        final SessionManager session = SessionManager.getInstance();
        String domain = DomainUtil.getDomain(context);
        // The channel comes from the APK channel when running as the standalone app, and from the
        // SDK channel otherwise.
        String channel = ConfigControl.isLeboApk ? BuildConfig.sAPKChannel : BuildConfig.sChannel;
        Map<String, String> map = new HashMap<>();
        // An empty domain leaves the key out of the map rather than storing an empty value.
        if (!TextUtils.isEmpty(domain)) {
            map.put("domain", domain);
        }
        map.put("ip", SessionManager.getInstance().getIpAddress(context));
        map.put("remotePort", "" + SinkPreferences.getRemotePort());
        map.put("cname", session.getUid());
        map.put("ssid", NetworkUtil2.getSsid(context));
        map.put("deviceName", SinkPreferences.getDeviceName());
        map.put("language", Resource.getLanguage(context));
        map.put("createTime", "" + session.lastActiveTime);
        map.put("channel", channel);
        map.put("ver", "2.0");
        String url = session.pendingUrl;
        map.put("a", url);
        map.put("hid", session.getHid());
        // toUpperCase is called on the returned MAC directly, so a null from getMac would throw
        // here.
        map.put("mac", DeviceIdUtil.getMac(context).toUpperCase());
        map.put("tc", "" + SinkPreferences.getTc());
        // Tunnel support is reported as "3" when supported and "0" otherwise.
        map.put("tunnels", CapabilityUtil.isTunnelSupported() ? "3" : "0");
        return map;
    }

    /**
     * Produces the query part of the QR link: key=value pairs in a fixed order, joined with &.
     * Values are appended as they are, with no URL encoding applied here.
     */
    private static String buildQrQueryString(Context context) {
        final SessionManager session = SessionManager.getInstance();
        StringBuilder builder = new StringBuilder();
        String url = session.pendingUrl;
        builder.append("a=" + url);
        builder.append("&tc=" + SinkPreferences.getTc());
        builder.append("&remotePort=" + SinkPreferences.getRemotePort());
        builder.append("&ssid=" + NetworkUtil2.getSsid(context));
        builder.append("&cname=" + session.getUid());
        builder.append("&createTime=" + session.lastActiveTime);
        builder.append("&ip=" + SessionManager.getInstance().getIpAddress(context));
        String domain = DomainUtil.getDomain(context);
        String channel = ConfigControl.isLeboApk ? BuildConfig.sAPKChannel : BuildConfig.sChannel;
        // As in the map builder, the domain pair is left out when the domain is empty.
        if (!TextUtils.isEmpty(domain)) {
            builder.append("&domain=" + domain);
        }
        builder.append("&language=" + Resource.getLanguage(context));
        builder.append("&deviceName=" + SinkPreferences.getDeviceName());
        builder.append("&channel=" + channel);
        builder.append("&ver=2.0");
        builder.append("&mac=" + DeviceIdUtil.getMac(context).toUpperCase());
        builder.append("&hid=" + session.getHid());
        builder.append("&tunnels=" + (CapabilityUtil.isTunnelSupported() ? "3" : "0"));
        return builder.toString();
    }

    /**
     * Returns true only when serverAddress is non-empty and minDevices equals 2. Each failing case
     * is logged separately.
     */
    public static boolean isServerStartAndAuth() {
        final SessionManager session = SessionManager.getInstance();
        if (TextUtils.isEmpty(session.serverAddress)) {
            SinkLog.w(TAG, "isServerStartAndAuth  token is null");
            return false;
        }
        if (session.minDevices != 2) {
            SinkLog.w(TAG, "isServerStartAndAuth  server not start");
            return false;
        }
        return true;
    }

    public static void notifyDirectionQRReady(Context context) {
        final SessionManager session = SessionManager.getInstance();
        // Direction QR needs minDevices equal to 2, plus both a listener and a custom setting.
        // Without any one of them the method returns silently.
        if (SessionManager.getInstance().minDevices != 2) {
            return;
        }
        SinkLog.i(TAG, "notifyDirectionQRReady  mDirectionListener" + session.directionListener + " CustomSetting:" + session.getCustomSetting());
        if (session.directionListener == null || session.getCustomSetting() == null) {
            return;
        }
        // The URL can be null when the device has no IP. That null is still stored in
        // CloudConfig.directionQrUrl and passed to the listener.
        String url = getDirectionUrl(context);
        SinkLog.i(TAG, "notifyDirectionQRReady bd url:" + url);
        // The link is kept in CloudConfig before the listener is called, so other code reading
        // that field sees the latest value.
        CloudConfig.directionQrUrl = url;
        session.directionListener.onDirectionQRReady(url);
    }

    private static String getDirectionUrl(Context context) {
        String ip = DeviceUtil.getIPAddress(context);
        int port = SinkPreferences.getRemotePort();
        return TextUtils.isEmpty(ip) ? null : String.format(Locale.getDefault(), "http://%s:%d%s", ip, port, "/direction/broadcast/qr/" + new Date().getTime());
    }

    /**
     * 将传入的时间（毫秒）格式化成字符串
     */
    public static String formatTime(long timeMs) {
        // Negative input is clamped to zero, giving "00:00".
        if (timeMs < 0) {
            timeMs = 0;
        }
        // Rounds to the nearest second. For example, 59,500 ms becomes 60 seconds and prints as
        // "01:00".
        int totalSeconds = (int) (timeMs / 1000.0 + 0.5);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        // Hours appear only when non-zero. For example, 3,725,000 ms is 3725 s, which is 1 h 2 min
        // 5 s, giving "01:02:05". Otherwise only minutes and seconds are shown. Locale.US keeps
        // the digits ASCII.
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format(Locale.US, "%02d:%02d", minutes, seconds);
        }
    }

    /**
     * 生成唯一udid
     */
    public static String createUniqueId(Context context) {
        final SessionManager session = SessionManager.getInstance();
        // The seed mixes hid, uid, the current time and a random value, so repeated calls give
        // different ids.
        String seedId = session.getHid() + session.getUid() + System.currentTimeMillis() + Math.random();
        String md5UdidString = EncryptUtil.md5EncryData(seedId);
        // If hashing returns empty, the raw seed is used instead. Either way the result is
        // uppercased.
        if (!TextUtils.isEmpty(md5UdidString)) {
            seedId = md5UdidString;
        }
        return seedId.toUpperCase();
    }

    /**
     * sdk返回的信息
     */
    public static ServerInfo createServerInfo(Context context) {
        // Fills a ServerInfo snapshot from session state and preferences. Optional fields are only
        // assigned after ApiSupport.findFiledByName confirms the field exists with the given name
        // and type text. showFps and maxFps are assigned without that check.
        final SessionManager session = SessionManager.getInstance();
        ServerInfo serverInfo = new ServerInfo();
        serverInfo.serviceStatus = SessionManager.getInstance().minDevices;
        serverInfo.deviceName = SinkPreferences.getDeviceName();
        // A non-empty pendingTag that differs from the stored device name replaces it in the
        // reported info.
        if (!TextUtils.isEmpty(session.pendingTag)
                && !TextUtils.equals(serverInfo.deviceName, session.pendingTag)) {
            serverInfo.deviceName = session.pendingTag;
        }
        serverInfo.language = Resource.getLanguageCode(context);
        serverInfo.networkName = NetworkUtil2.getSsid(context);
        serverInfo.serverPort = session.mirrorStatus;
        serverInfo.remotePort = SinkPreferences.getRemotePort();
        int[] pxl = SinkPreferences.getResolution(context);
        // Resolution is set only when exactly two values come back. For example, {1920, 1080}
        // becomes "1920*1080".
        if (pxl.length == 2) {
            serverInfo.resolution = pxl[0] + "*" + pxl[1];
        }
        if (ApiSupport.findFiledByName(serverInfo, "displayMode", "int")) {
            serverInfo.displayMode = SinkPreferences.getDisplayMode();
        }
        if (ApiSupport.findFiledByName(serverInfo, "forceResetMirrorPlayer", "int")) {
            serverInfo.forceResetMirrorPlayer = SinkPreferences.getForceResetMirrorPlayer();
        }
        if (ApiSupport.findFiledByName(serverInfo, "mirrorPinShowType", "int")) {
            serverInfo.mirrorPinShowType = SinkPreferences.getMirrorPinShowType();
        }

        if (ApiSupport.findFiledByName(serverInfo, "surfaceType", "int")) {
            serverInfo.surfaceType = SinkPreferences.getSurfaceType();
        }
        if (ApiSupport.findFiledByName(serverInfo, "playerType", "int")) {
            serverInfo.playerType = SinkPreferences.getPlayerType();
        }
        serverInfo.showFps = SinkPreferences.getShowFps();
        serverInfo.maxFps = SinkPreferences.getMaxFps();
        if (ApiSupport.findFiledByName(serverInfo, "cloudPreemptModel", "int")) {
            // The same preemption getter is read with argument 100 for the cloud field and 101 for
            // the local field.
            serverInfo.cloudPreemptModel = SinkPreferences.getPreemptModel(100);
        }
        if (ApiSupport.findFiledByName(serverInfo, "localPreemptModel", "int")) {
            serverInfo.localPreemptModel = SinkPreferences.getPreemptModel(101);
        }

        if (ApiSupport.findFiledByName(serverInfo, "netDelay", "long")) {
            serverInfo.netDelay = SinkPreferences.getNetDelay();
        }
        if (ApiSupport.findFiledByName(serverInfo, "uid", "class java.lang.String")) {
            serverInfo.uid = SessionManager.getInstance().getUid();
        }

        if (ApiSupport.findFiledByName(serverInfo, "hid", "class java.lang.String")) {
            serverInfo.hid = SessionManager.getInstance().getHid();
        }
        return serverInfo;
    }

    /**
     * 投屏时回调的信息
     */
    public static CastInfo createCastInfo(OutParameters outParameters, int infoType) {
        // handleInside starts as true. Only the URL and mirror branches below can switch it off.
        CastInfo castInfo = new CastInfo();
        castInfo.key = outParameters.getKey();
        castInfo.castType = outParameters.castType;
        castInfo.mimeType = outParameters.mimeType;
        castInfo.sourceDeviceType = outParameters.sourceDeviceType;
        castInfo.handleInside = true;
        // 来源渠道在列表中的推送交给外部处理
        if (outParameters.castType == Bridge.CASTTYPE_URL) {
            // For URL casts, a non-empty splitEntries list decides on its own: a channel on the
            // list is handled outside, and any other channel stays inside whatever the Lep switch
            // says. Only when the list is null or empty does a disabled Lep switch send the cast
            // outside.
            if (SessionManager.getInstance().splitEntries != null && SessionManager.getInstance().splitEntries.size() > 0) {
                if (!TextUtils.isEmpty(outParameters.sourceChannel) &&
                        SessionManager.getInstance().splitEntries.contains(outParameters.sourceChannel)) {
                    castInfo.handleInside = false;
                    SinkLog.i(TAG, "createCastInfo,DouYu sender outside");
                }
            } else if (!SwitchManager.getInstance().isLepEnabled()) {
                castInfo.handleInside = false;
                SinkLog.i(TAG, "createCastInfo handle url outside");
            }
        } else if (outParameters.castType == Bridge.CASTTYPE_MIRROR) {
            // Mirror casts are handed outside when the frame handle type is 1.
            if (SinkUtils2.getFrameHandleType() == 1) {
                castInfo.handleInside = false;
                SinkLog.i(TAG, "createCastInfo handle mirror outside");
            }
        }
        if (ApiSupport.findFiledByName(castInfo, "protocol", "int")) {
            // Protocol 6 is reported to callers as 3. Every other protocol value passes through
            // unchanged.
            if (outParameters.protocol == 6) {
                castInfo.protocol = 3;
            } else {
                castInfo.protocol = outParameters.protocol;
            }
        }
        if (ApiSupport.findFiledByName(castInfo, "infoType", "int")) {
            castInfo.infoType = infoType;
        }
        if (ApiSupport.findFiledByName(castInfo, "sourceUid", "class java.lang.String")) {
            castInfo.sourceUid = outParameters.sourceUid;
        }
        if (ApiSupport.findFiledByName(castInfo, "sourceAppid", "class java.lang.String")) {
            castInfo.sourceAppid = outParameters.sourceChannel;
        }
        if (ApiSupport.findFiledByName(castInfo, "sourceManufacture", "class java.lang.String")) {
            // The manufacturer is looked up from the connect data kept for the sender's uid. It
            // stays unset when no such entry exists.
            ConnectBean connectBean = PassParser.getInstance().getConnectBean(outParameters.sourceUid);
            if (connectBean != null) {
                castInfo.sourceManufacture = connectBean.mf;
            }
        }
        if (ApiSupport.findFiledByName(castInfo, "sourceKey", "class java.lang.String")) {
            castInfo.sourceKey = outParameters.sourceChannel;
        }
        // With this app id check the play URL is filled in for every infoType, before the switch
        // runs.
        if (Feature.isTCLAppId()) {
            castInfo.url = outParameters.getPlayUrl();
        }
        // The infoType decides which extra fields are copied. Any value outside 100 to 108 makes
        // the method return null, so callers must handle a null result.
        switch (infoType) {
            case 100:
            case 102:
            case 103:
                // For 103, the URL is added only when TCL animation is supported for the current
                // mode and these parameters.
                if (SinkUtils2.isSupportTCLAnimation(Preference.getInstanceFromApp().getMode(), outParameters) && infoType == 103) {
                    castInfo.url = outParameters.getPlayUrl();
                }
                if (ApiSupport.findFiledByName(castInfo, "castingIp", "class java.lang.String")) {
                    castInfo.castingIp = outParameters.sinkIp;
                }
                break;
            case 101:
                // Media details for 101 are filled only when the cast is handled outside or the
                // build is the standalone app. Otherwise the info goes out without them.
                if (castInfo.handleInside && !ConfigControl.isLeboApk) {
                    break;
                }
                castInfo.url = outParameters.getPlayUrl();
                castInfo.mediaTitle = outParameters.mediaTitle;
                castInfo.mediaArtist = outParameters.mediaArtist;
                castInfo.mediaAlbum = outParameters.mediaAlbum;
                castInfo.mediaAlbumUrl = outParameters.mediaAlbumArtURI;
                castInfo.startPosition = outParameters.position;
                if (ApiSupport.findFiledByName(castInfo, "sourceAppid", "class java.lang.String")) {
                    castInfo.sourceAppid = outParameters.sourceChannel;
                }
                if (ApiSupport.findFiledByName(castInfo, "sourceKey", "class java.lang.String")) {
                    castInfo.sourceKey = outParameters.sourceChannel;
                }
                break;
            case 104:
                // 104 carries only the audio session id on top of the common fields.
                if (ApiSupport.findFiledByName(castInfo, "audioSessionId", "int")) {
                    castInfo.audioSessionId = outParameters.audioSessionId;
                }
                break;
            case 105:
            case 106:
            case 107:
            case 108:
                break;
            default:
                castInfo = null;
                break;
        }
        return castInfo;
    }

    /**
     * A null input gives a null PlayInfo, not an empty one.
     */
    public static PlayInfo createPlayInfo(OutParameters outParameters) {
        PlayInfo playInfo = null;
        if (outParameters != null) {
            playInfo = new PlayInfo();
            playInfo.key = outParameters.getKey();
            playInfo.url = outParameters.getPlayUrl();
            playInfo.castType = outParameters.castType;
            playInfo.mimeType = outParameters.mimeType;
            playInfo.protocol = outParameters.protocol;
            playInfo.title = outParameters.mediaTitle;
        }
        return playInfo;
    }

    /**
     * 创建连接回调返回的信息
     */
    public static ClientInfo createClientInfo(OutParameters outParameters, String appid) {
        // Local connections report sourceType -1 and an empty icon. Their protocol field is set to
        // 3 when it exists.
        ClientInfo clientInfo = new ClientInfo();
        clientInfo.sourceType = -1;
        clientInfo.icon = "";
        clientInfo.name = outParameters.sourceDeviceName;
        clientInfo.clientID = getClientId(outParameters);
        if (ApiSupport.findFiledByName(clientInfo, "protocol", "int")) {
            clientInfo.protocol = 3;
        }
        // When a non-empty appid matches the session's pendingUrl, ignoring case, the client is
        // marked with mirrorSourceType 102.
        if (!TextUtils.isEmpty(appid) && SessionManager.getInstance().pendingUrl.equalsIgnoreCase(appid)) {
            clientInfo.mirrorSourceType = 102;
            SinkLog.i(TAG, "WHAT_CONNECT_REPORT clientInfo.mirrorSourceType: " + clientInfo.mirrorSourceType);
        }
        return clientInfo;
    }

    /**
     * Cloud cast users get their type, icon and name from the user bean, and protocol 100. Their
     * id comes from suid, the same way getClientId hashes sourceUid for protocol 100.
     */
    public static ClientInfo createNetCastClientInfo(NetCastUserBean netCastUserBean) {
        ClientInfo clientInfo = new ClientInfo();
        clientInfo.sourceType = SinkUtils.getDeviceTypeByCode(netCastUserBean.app_id);
        clientInfo.icon = netCastUserBean.sicon;
        clientInfo.name = netCastUserBean.sname;
        clientInfo.clientID = getNetCastClientId(netCastUserBean);
        if (ApiSupport.findFiledByName(clientInfo, "protocol", "int")) {
            clientInfo.protocol = 100;
        }
        return clientInfo;
    }

    public static ADInputBean createADInputBean(ADFileInfo fileInfo) {
        ADInputBean adInputBean = null;
        // A null fileInfo gives null. Otherwise only the MD5, source URL and time window are
        // copied.
        if (fileInfo != null) {
            adInputBean = new ADInputBean();
            adInputBean.fileMd5 = fileInfo.fileMd5;
            adInputBean.sourceUrl = fileInfo.sourceUrl;
            adInputBean.startTime = fileInfo.startTime;
            adInputBean.endTime = fileInfo.endTime;
        }
        return adInputBean;
    }

    /**
     * parameters must not be null, since its fields are read straight away. The ids in the imei
     * and idfa slots come from the two SinkUtils source-id getters.
     */
    public static ADRequestBean createADRequestBean(OutParameters parameters, String adPosition, int tryCount) {
        ADRequestBean adRequestBean = new ADRequestBean();
        adRequestBean.sourceUA = parameters.userAgent;
        adRequestBean.sourceAndroidID = parameters.sourceID;
        adRequestBean.sourceUid = parameters.sourceUid;
        adRequestBean.adPosition = adPosition;
        adRequestBean.tryCount = tryCount;
        adRequestBean.cAppId = parameters.sourceChannel;
        adRequestBean.imei = SinkUtils.getSourceIdType1(parameters);
        adRequestBean.idfa = SinkUtils.getSourceIdType2(parameters);
        adRequestBean.m_mac = parameters.sourceMac;
        adRequestBean.url = parameters.getPlayUrl();
        adRequestBean.sessionId = SinkUtils.getSessionId(parameters);
        // The uri is only sent for non-mirror casts.
        if (parameters.castType != Bridge.CASTTYPE_MIRROR) {
            adRequestBean.uri = parameters.urlID;
        }
        return adRequestBean;
    }

    /**
     * Each call returns a new mutable list, so callers may change it without affecting the others.
     * This one holds 1 and 2, and the four helpers below each hold only 1.
     */
    public static List<Integer> createModeList() {
        List<Integer> modes = new ArrayList<>();
        modes.add(1);
        modes.add(2);
        return modes;
    }

    public static List<Integer> createSingleModeList() {
        List<Integer> modes = new ArrayList<>();
        modes.add(1);
        return modes;
    }

    public static List<Integer> createMinimalModeList() {
        List<Integer> modes = new ArrayList<>();
        modes.add(1);
        return modes;
    }

    public static List<Integer> createBaseModeList() {
        List<Integer> modes = new ArrayList<>();
        modes.add(1);
        return modes;
    }

    public static List<Integer> createDefaultModeList() {
        List<Integer> modes = new ArrayList<>();
        modes.add(1);
        return modes;
    }

    /**
     * textSize is taken as raw pixels with no scaling, so callers pass an already scaled size.
     */
    public static TextView createTextView(Context context, String text, int textSize) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTypeface(Typeface.SANS_SERIF);
        textView.setText(text);
        return textView;
    }

    public static View createTitleView(Context context, String text) {
        TextView title = new TextView(context);
        // The title size is 40 scaled to the screen through SinkUtils, shown in white and centered
        // on a dark background.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleIntToScreen(40));
        title.setBackgroundColor(Color.parseColor("#222328"));
        title.setText(text);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        return title;
    }

    /**
     * Protocol 100 connections are identified by the hashed sourceUid, and all others by the
     * hashed source IP. A null input gives null.
     */
    public static String getClientId(OutParameters outParameters) {
        if (outParameters == null) {
            return null;
        }
        if (outParameters.protocol == 100) {
            return EncryptUtil.md5EncryData16(outParameters.sourceUid);
        }
        return EncryptUtil.md5EncryData16(outParameters.sourceIp);
    }

    public static String getNetCastClientId(NetCastUserBean netCastUserBean) {
        return EncryptUtil.md5EncryData16(netCastUserBean.suid);
    }

    /**
     * Removes the session from both the session cache and ProtocolManager's dyingSessions, logging
     * each map's size afterwards. An exception is logged and ends the remaining steps.
     */
    public static void removeSession(OutParameters param) {
        final SessionManager session = SessionManager.getInstance();
        try {
            removePlayInfo(session.outParameterCache, param);
            SinkLog.i(TAG, "sourceMap size: " + session.outParameterCache.size());
            removePlayInfo(ProtocolManager.getInstance().dyingSessions, param);
            SinkLog.i(TAG, "dyingSessions size: " + ProtocolManager.getInstance().dyingSessions.size());
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * A null map or null parameter is logged and ignored. At most one entry is removed per call.
     */
    public static void removePlayInfo(Map<String, OutParameters> parameters, OutParameters param) {
        if (parameters == null || param == null) {
            SinkLog.i(TAG, "removePlayInfo invalid input map: " + parameters + " / " + param);
            return;
        }
        SinkLog.i(TAG, "removePlayInfo : " + param);
        try {
            // An exact key match is tried first and ends the call.
            if (parameters.containsKey(param.getKey())) {
                parameters.remove(param.getKey());
                SinkLog.i(TAG, "remove key: " + param.getKey());
                return;
            }
            // 未找到完整key时，按不含uri的key移除第一个匹配项
            Iterator<OutParameters> iterator = parameters.values().iterator();
            while (iterator.hasNext()) {
                OutParameters tempParam = iterator.next();
                if (tempParam != null) {
                    if (tempParam.getKeyWithoutUri().equals(param.getKeyWithoutUri())) {
                        SinkLog.i(TAG, "remove key without uri: " + param.getKeyWithoutUri());
                        iterator.remove();
                        return;
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }

    }

    /**
     * Writes the same key to both maps. An existing entry with that key is replaced in each.
     */
    public static void insertSession(OutParameters param) {
        if (param == null) {
            SinkLog.w(TAG, "insertSession ignore");
            return;
        }
        final SessionManager session = SessionManager.getInstance();
        ProtocolManager.getInstance().dyingSessions.put(param.getKey(), param);
        session.outParameterCache.put(param.getKey(), param);
    }

    public static String createPreHandlingId(Context context) {
        String preHandlingId = null;
        try {
            // The device id, package name and current time are hashed together, so each call gives
            // a new id.
            String id = Bridge.createDeviceId(DeviceIdUtil.getDeviceId(context), context.getPackageName()) + System.currentTimeMillis();
            preHandlingId = EncryptUtil.md5EncryData(id);
            StringBuilder stringBuilder = new StringBuilder();
            // The 32-character hash is split 8-4-4-4-12 with dashes. A shorter or null hash makes
            // the substring calls throw, which is caught and returns null.
            stringBuilder.append(preHandlingId.substring(0, 8)).append("-");
            stringBuilder.append(preHandlingId.substring(8, 12)).append("-");
            stringBuilder.append(preHandlingId.substring(12, 16)).append("-");
            stringBuilder.append(preHandlingId.substring(16, 20)).append("-");
            stringBuilder.append(preHandlingId.substring(20, 32));
            preHandlingId = stringBuilder.toString();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            preHandlingId = null;
        }
        return preHandlingId;
    }

    public static void reportBusinessStatus(String status, String errorcode) {
        BusinessDataBean bean = new BusinessDataBean();
        // The st and sn codes are fixed for every report, while status and errorcode come from the
        // caller.
        bean.st = "13501";
        bean.sn = "107";
        bean.status = status;
        bean.errorcode = errorcode;
        CloudDataReporter.getInstance().reportBusinessData(bean);
    }
}
