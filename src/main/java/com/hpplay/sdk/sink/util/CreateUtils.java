/*
 * Builds the values this receiver hands to its host app and cloud services: a flag string, connect
 * and QR URLs, direction and H5 loading URLs, and the ServerInfo, CastInfo, ClientInfo, PlayInfo
 * and ad beans passed to callbacks. Nearly every method reads shared state from the Session
 * singleton, PreferenceStore and Feature flags instead of its arguments, so results depend on
 * server state, token and registered listeners at call time. The QR paths proceed only once the
 * server state reads as started, optionally swap the long URL for a short link fetched through an
 * encrypted AsyncManager request, and deliver through listeners stored on Session. insertSession
 * and the removePlayInfo pair keep Session.sourceMap and BridgeContext.outParametersMap in step,
 * both keyed by OutParameters.getKey().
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
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.api.ClientInfo;
import com.hpplay.sdk.sink.api.ServerInfo;
import com.hpplay.sdk.sink.bean.ADRequestBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.bean.cloud.ShortUrlBean;
import com.hpplay.sdk.sink.business.ads.bean.EffectiveBean;
import com.hpplay.sdk.sink.business.rights.HotelDirectionRightsManager;
import com.hpplay.sdk.sink.cloud.AuthSDK;
import com.hpplay.sdk.sink.cloud.CloudAPI;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.pass.bean.ConnectBean;
import com.hpplay.sdk.sink.playercontrol.PlayInfo;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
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
     * Builds the string right to left: each step prepends a digit, so the last flag handled
     * (custom setting) becomes the leftmost character and the constant 11111111 block stays at the
     * right end.
     */
    public static String createFeature() {
        String feature = "";
        if (Feature.isLeBoDongle()) {
            // The empty string forces text concatenation, so this yields "11011111111" rather than
            // the integer sum of 110 and 11111111.
            feature = 110 + "" + 11111111;
        } else {
            // For example, with reverse control on this gives "00111111111"; with it off,
            // "00011111111".
            feature = "00" + (Feature.isReverseControlEnable() ? "1" : "0") + 11111111;
        }
        // Prepends the playlist digit and then a constant "1"; with playlist off and the value
        // "00011111111" from above, the result is "1000111111111".
        feature = "1" + (Feature.isPlayListEnable() ? "1" + feature : "0" + feature);

        // Whatever getWrState returns is prepended as text; a value of more than one digit would
        // shift the position of every digit added after it.
        String g = Feature.getWrState() + feature;
        String gh = Feature.getCastSpaceState() + g;
        String g1 = (Feature.isSupportImMonitor() ? 1 : 0) + gh;
        // The leftmost digit is 1 only when Session holds a custom setting, matching the dPublish
        // value sent in the H5 parameters.
        String baseFeature = (Session.getInstance().getCustomSetting() == null ? 0 : 1) + g1;
        SinkLog.online(TAG, "createFeature baseFeature:" + baseFeature);
        return baseFeature;
    }

    /**
     * Schedules the three notifications on AsyncManager under the "qrAdPin" name: the plain QR
     * first, then the mini-program QR, then the pin code, which is skipped when no server is
     * passed; each QR method still checks server state and listeners itself.
     */
    public static void createQrAndPinCode(final Context context, final ServerBusiness server) {
        AsyncManager.getInstance().exeRunnableMainCallback("qrAdPin", new Runnable() {
            @Override
            public void run() {
                notifyQRReady(context);
                notifyMiniProgramQRReady(context);
                if (server != null) {
                    server.createPinCode();
                }
            }
        }, null);
    }

    /**
     * Delivers an H5 URL to session.mDirectionListener, shortened when possible; every path below
     * ends with one onDirectionH5QRReady call, so the listener must already be set, which
     * notifyDirectionQRReady checks before reaching here through notifyDirectionH5QRReady.
     */
    public static void transferToShortchain(Context context, String url) {
        final String finalUrl = url;
        final String h5Url = url;
        Session session = Session.getInstance();
        // With short links off or no token, the long URL is delivered at once and no request is
        // made.
        if (!Switch.getInstance().isShortUrlEnable()) {
            SinkLog.online(TAG, "transferToShortchain h5url is not support shortchain");
            session.mDirectionListener.onDirectionH5QRReady(h5Url);
            return;
        }

        if (TextUtils.isEmpty(session.mToken)) {
            SinkLog.online(TAG, "transferToShortchain notifyQRReady long, invalid token");
            session.mDirectionListener.onDirectionH5QRReady(h5Url);
            return;
        }
        // The request body carries uid, app id, token, the URL-encoded long URL and the expiry,
        // built by getQrAsyncHttpParameter.
        String params = getQrAsyncHttpParameter(context, finalUrl);
        SinkLog.online(TAG, "transferToShortchain url = " + finalUrl);
        // The same HttpEncrypt instance encodes the body, builds the headers and later decodes the
        // response, which is why it is final and captured by the listener.
        final HttpEncrypt encrypt = new HttpEncrypt();
        AsyncHttpParameter parameter = new AsyncHttpParameter(CloudAPI.sShortLinkUrl, encrypt.encode(params));
        parameter.in.requestHeaders = encrypt.buildHeader();
        parameter.in.requestMethod = 1;
        AsyncHttpRequestListener listener = new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter parameter) {
                // A resultType of 2 is logged as a cancelled request; the long URL is still
                // delivered so the listener always gets an answer.
                if (parameter.out.resultType == 2) {
                    SinkLog.w(TAG, "transferToShortchain  onRequestResult cancel request");
                    Session.getInstance().mDirectionListener.onDirectionH5QRReady(h5Url);
                    return;
                }
                ShortUrlBean bean = null;
                // A null result leaves bean null, which falls through to the long-URL branch
                // below.
                if (parameter.out.result != null) {
                    bean = JsonWrapper.fromJson(encrypt.decode(parameter.out), ShortUrlBean.class);
                }

                // Only a status of 200 with a non-empty shorturl counts as success; any other
                // outcome delivers the original URL.
                if (bean != null && bean.status == 200 && bean.data != null && !TextUtils.isEmpty(bean.data.shorturl)) {
                    SinkLog.online(TAG, "transferToShortchain callback shortUrl to caller");
                    Session.getInstance().mDirectionListener.onDirectionH5QRReady(bean.data.shorturl);
                } else {
                    // A 401 or 410 status sends the SDK to re-authenticate, but unlike
                    // notifyQRReady this path still hands over the long URL.
                    if (bean != null && (bean.status == 401 || bean.status == 410)) {
                        AuthSDK.getInstance().authSDKByInvalidToken();
                        SinkLog.online(TAG, "transferToShortchain authSDKByInvalidToken");
                    } else {
                        SinkLog.online(TAG, "transferToShortchain callback longUrl to caller");
                    }
                    Session.getInstance().mDirectionListener.onDirectionH5QRReady(finalUrl);
                }
            }
        };
        AsyncManager.getInstance().exeHttpTaskMainCallback("hqrShort", parameter, listener);
    }

    /**
     * Builds the connect QR URL and connect parameters for the listeners registered on Session; it
     * does nothing unless the server state equals Bridge.SERVER_STARTED and at least one of
     * qrListener or mConnectParameterCallback is set.
     */
    public static void notifyQRReady(Context context) {
        if (Session.getInstance().mServerState.get() != Bridge.SERVER_STARTED) {
            SinkLog.online(TAG, "notifyQRReady  server not start,ignore");
            return;
        }
        final Session session = Session.getInstance();
        SinkLog.online(TAG, "notifyQRReady  " + session.serverQRTime + "  qrListener:" + session.qrListener + "  cpc:" + session.mConnectParameterCallback);
        if (session.qrListener == null && session.mConnectParameterCallback == null) {
            return;
        }
        // The parameter map is built before the QR branch so it is ready for
        // mConnectParameterCallback at the end.
        Map<String, String> params = getConnectParameter(context);
        if (session.qrListener != null) {
            final String qrString = "http://cdn.example/release/out/weixin.html?" + getQRParameter(context);
            // These early returns also leave out the mConnectParameterCallback notification at the
            // end of the method.
            if (!Switch.getInstance().isShortUrlEnable()) {
                session.qrListener.onQRReady(qrString);
                return;
            }
            if (TextUtils.isEmpty(session.mToken)) {
                SinkLog.online(TAG, "notifyQRReady long, invalid token");
                session.qrListener.onQRReady(qrString);
                return;
            }
            // When the request is issued, control goes on at once to the connect-parameter
            // callback, so that callback fires before the short URL arrives.
            SinkLog.online(TAG, "notifyQRReady qrString = " + qrString);
            String httpParams = getQrAsyncHttpParameter(context, qrString);
            final HttpEncrypt encrypt = new HttpEncrypt();
            AsyncHttpParameter parameter = new AsyncHttpParameter(CloudAPI.sShortLinkUrl, encrypt.encode(httpParams));
            parameter.in.requestHeaders = encrypt.buildHeader();
            parameter.in.requestMethod = 1;
            AsyncHttpRequestListener listener = new AsyncHttpRequestListener() {
                @Override
                public void onRequestResult(AsyncHttpParameter parameter) {
                    SinkLog.online(TAG, "notifyQRReady onRequestResult:" + parameter.out);
                    if (parameter.out.resultType == 2) {
                        SinkLog.w(TAG, "notifyQRReady cancel request");
                        return;
                    }
                    // qrListener is checked again because it can be cleared while the request is
                    // in flight.
                    if (session.qrListener == null) {
                        SinkLog.online(TAG, "notifyQRReady qrListener is null");
                        return;
                    }
                    ShortUrlBean bean = null;
                    if (parameter.out.result != null) {
                        bean = JsonWrapper.fromJson(encrypt.decode(parameter.out), ShortUrlBean.class);
                    }
                    if (bean != null && bean.status == 200 && bean.data != null && !TextUtils.isEmpty(bean.data.shorturl)) {
                        SinkLog.online(TAG, "notifyQRReady callback shortUrl to caller");
                        session.qrListener.onQRReady(bean.data.shorturl);
                        qrCodeServiceReport("1", "0");
                    } else {
                        // On 401 or 410 only re-authentication starts; qrListener gets no URL on
                        // this path.
                        if (bean != null && (bean.status == 401 || bean.status == 410)) {
                            AuthSDK.getInstance().authSDKByInvalidToken();
                        } else {
                            SinkLog.online(TAG, "notifyQRReady callback longUrl to caller");
                            session.qrListener.onQRReady(qrString);
                            qrCodeServiceReport("0", "100106008");
                        }
                    }
                }
            };
            AsyncManager.getInstance().exeHttpTaskMainCallback("qrRdy", parameter, listener);
        }
        if (session.mConnectParameterCallback != null) {
            session.mConnectParameterCallback.onNotifyParameter(params);
        }
    }

    /**
     * Mirrors notifyQRReady for mini-program QR codes, with three differences:
     * isServerStartAndAuth requires both a token and server state 2, the short link comes from
     * CloudAPI.sMiniProgramShortLinkUrl, and no report call is made.
     */
    public static void notifyMiniProgramQRReady(Context context) {
        if (!isServerStartAndAuth()) {
            return;
        }
        final Session session = Session.getInstance();
        SinkLog.online(TAG, "notifyMiniProgramQRReady  2  session.mServerState=" + Session.getInstance().mServerState.get());
        SinkLog.online(TAG, "notifyMiniProgramQRReady  miniAppQrListener" + session.mMiniProgramQRListener + " cpc:" + session.mConnectParameterCallback);
        if (session.mMiniProgramQRListener == null && session.mConnectParameterCallback == null) {
            return;
        }
        Map<String, String> params = getConnectParameter(context);
        if (session.mMiniProgramQRListener != null) {
            final String qrString = "http://cdn.example/release/out/weixin.html?" + getQRParameter(context);
            // As in notifyQRReady, returning here leaves out the mConnectParameterCallback call
            // below.
            if (!Switch.getInstance().isShortUrlEnable()) {
                session.mMiniProgramQRListener.onMiniProgramQRReady(qrString);
                return;
            }
            SinkLog.debug(TAG, "notifyQRReady qrString = " + qrString);
            String httpParams = getQrAsyncHttpParameter(context, qrString);
            final HttpEncrypt encrypt = new HttpEncrypt();
            AsyncHttpParameter parameter = new AsyncHttpParameter(CloudAPI.sMiniProgramShortLinkUrl, encrypt.encode(httpParams));
            parameter.in.requestHeaders = encrypt.buildHeader();
            parameter.in.requestMethod = 1;
            AsyncHttpRequestListener listener = new AsyncHttpRequestListener() {
                @Override
                public void onRequestResult(AsyncHttpParameter parameter) {
                    SinkLog.debug(TAG, "notifyMiniProgramQRReady onRequestResult:" + parameter.out);
                    if (parameter.out.resultType == 2) {
                        SinkLog.w(TAG, "notifyMiniProgramQRReady cancel request");
                        return;
                    }
                    // The listener may be cleared during the request, so it is checked before use.
                    if (session.mMiniProgramQRListener == null) {
                        SinkLog.online(TAG, "notifyMiniProgramQRReady miniProgramQRListener is null");
                        return;
                    }
                    ShortUrlBean bean = null;
                    if (parameter.out.result != null) {
                        bean = JsonWrapper.fromJson(encrypt.decode(parameter.out), ShortUrlBean.class);
                    }
                    if (bean != null && bean.status == 200 && bean.data != null && !TextUtils.isEmpty(bean.data.shorturl)) {
                        SinkLog.online(TAG, "notifyMiniProgramQRReady callback shortUrl to caller : " + bean.data.shorturl);
                        session.mMiniProgramQRListener.onMiniProgramQRReady(bean.data.shorturl);
                    } else {
                        // A 401 or 410 status starts re-authentication and delivers nothing; every
                        // other failure hands over the long URL.
                        if (bean != null && (bean.status == 401 || bean.status == 410)) {
                            AuthSDK.getInstance().authSDKByInvalidToken();
                        } else {
                            SinkLog.online(TAG, "notifyMiniProgramQRReady callback longUrl to caller");
                            session.mMiniProgramQRListener.onMiniProgramQRReady(qrString);
                        }
                    }
                }
            };
            AsyncManager.getInstance().exeHttpTaskMainCallback("MPrgm", parameter, listener);
        }
        if (session.mConnectParameterCallback != null) {
            session.mConnectParameterCallback.onNotifyParameter(params);
        }
    }

    /**
     * Builds the encrypted short-link request body from Session values; the map is serialized by
     * Utils.getMapParams.
     */
    private static String getQrAsyncHttpParameter(Context context, String longUrl) {
        Session session = Session.getInstance();
        Map<String, String> headers = new HashMap<>();
        headers.put("uid", session.getUid());
        headers.put("appid", session.mAppId);
        headers.put("token", session.mToken);
        try {
            // The long URL is URL-encoded as UTF-8 because it travels inside another parameter
            // string; if encoding throws, the url key is left out.
            headers.put("url", URLEncoder.encode(longUrl, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            SinkLog.w(TAG, e);
        }
        // mExpireTime is converted from hours to seconds, so a value of 24 is sent as "86400".
        headers.put("t", String.valueOf(TimeUnit.HOURS.toSeconds(session.mExpireTime)));
        headers.put("sdk_ver", Utils.getAllVersion());
        if (ConfigControl.isLeboApk) {
            // apk_ver is added only when the ConfigControl APK flag is set.
            headers.put("apk_ver", "" + Utils.getVersionCode(context));
        }
        String httpParams = Utils.getMapParams(headers);
        SinkLog.debug(TAG, "getQrAsyncHttpParameter url:" + longUrl);
        return httpParams;
    }

    /**
     * Collects the connect values handed to mConnectParameterCallback; it carries largely the same
     * values as getQRParameter, but as a map, and with appRightsSync in place of version.
     */
    private static Map<String, String> getConnectParameter(Context context) {
        Session session = Session.getInstance();
        String domain = DeviceUtils.getDomain(context);
        String channel = ConfigControl.isLeboApk ? BuildConfig.sAPKChannel : BuildConfig.sChannel;
        Map<String, String> params = new HashMap<>();
        // domain is left out entirely when DeviceUtils returns an empty value.
        if (!TextUtils.isEmpty(domain)) {
            params.put("domain", domain);
        }
        params.put("ip", Session.getInstance().getIPAddress(context));
        params.put("remotePort", PreferenceStore.getRemotePort() + "");
        params.put("cname", session.getUid());
        params.put("ssid", NetworkUtils.getNetWorkName(context));
        params.put("deviceName", PreferenceStore.getDeviceName());
        params.put("language", Resource.getLanguageDes(context));
        params.put("createTime", session.serverQRTime + "");
        params.put("channel", channel);
        params.put("ver", "2.0");
        params.put("a", session.mAppId);
        params.put("hid", session.getHid());
        // The MAC from MacUtil is upper-cased so this value matches the one in the QR query
        // string.
        params.put("mac", MacUtil.getMacNoneColon(context).toUpperCase());
        params.put("tc", PreferenceStore.getTeleControlPort() + "");
        // tunnels is "3" when multi-channel is supported and "0" otherwise; wr and mtr carry the
        // same flags that createFeature encodes.
        params.put("tunnels", MultiChannel.isSupportMultiChannel() ? "3" : "0");
        params.put("wr", Feature.getWrState() + "");
        params.put("mtr", (Feature.isSupportImMonitor() ? 1 : 0) + "");
        params.put("appRightsSync", (ConfigControl.isLeboApk ? 1 : 0) + "");
        return params;
    }

    /**
     * Builds the query string appended to the QR page URL; values are concatenated as returned,
     * and domain appears only when non-empty.
     */
    private static String getQRParameter(Context context) {
        Session session = Session.getInstance();
        StringBuilder sb = new StringBuilder();
        sb.append("a=" + session.mAppId);
        sb.append("&tc=" + PreferenceStore.getTeleControlPort());
        sb.append("&remotePort=" + PreferenceStore.getRemotePort());
        sb.append("&ssid=" + NetworkUtils.getNetWorkName(context));
        sb.append("&cname=" + session.getUid());
        sb.append("&createTime=" + session.serverQRTime);
        sb.append("&ip=" + Session.getInstance().getIPAddress(context));
        String domain = DeviceUtils.getDomain(context);
        String channel = ConfigControl.isLeboApk ? BuildConfig.sAPKChannel : BuildConfig.sChannel;
        if (!TextUtils.isEmpty(domain)) {
            sb.append("&domain=" + domain);
        }
        sb.append("&language=" + Resource.getLanguageDes(context));
        sb.append("&deviceName=" + PreferenceStore.getDeviceName());
        sb.append("&channel=" + channel);
        sb.append("&ver=2.0");
        // version reads the version code through Utils.getApplication() rather than the passed
        // context.
        sb.append("&version=" + Utils.getVersionCode(Utils.getApplication()));
        sb.append("&mac=" + MacUtil.getMacNoneColon(context).toUpperCase());
        sb.append("&hid=" + session.getHid());
        sb.append("&tunnels=" + (MultiChannel.isSupportMultiChannel() ? "3" : "0"));
        sb.append("&wr=" + Feature.getWrState());
        sb.append("&mtr=" + (Feature.isSupportImMonitor() ? "1" : "0"));
        return sb.toString();
    }

    /**
     * Requires a non-empty token first and then server state 2, logging which check failed;
     * notifyMiniProgramQRReady uses it as its gate.
     */
    public static boolean isServerStartAndAuth() {
        if (TextUtils.isEmpty(Session.getInstance().mToken)) {
            SinkLog.online(TAG, "isServerStartAndAuth  token is null");
            return false;
        }
        if (Session.getInstance().mServerState.get() != 2) {
            SinkLog.online(TAG, "isServerStartAndAuth  server not start");
            return false;
        }
        return true;
    }

    /**
     * Builds the relative H5 path, stores it in CloudAPI.mDirectionH5Url, attaches it as rql to
     * the loading page URL and hands the result to transferToShortchain, which reports through the
     * direction listener.
     */
    public static void notifyDirectionH5QRReady(Context context) {
        CloudAPI.mDirectionH5Url = generateDirectionH5Url(context);
        SinkLog.online(TAG, "notifyDirectionQRReady mDirectionH5Url:" + CloudAPI.mDirectionH5Url);
        // The configured loading URL wins; the default is used only when sHotelLoadingUrl is
        // empty.
        String h5QrUrl = TextUtils.isEmpty(CloudAPI.sHotelLoadingUrl) ? CloudAPI.sHotelLoadingDefaultUrl : CloudAPI.sHotelLoadingUrl;
        // If no IP was available the path is null, and generateLoadingQRUrl then sends an empty
        // rql.
        String h5Url = generateLoadingQRUrl(context, h5QrUrl, CloudAPI.mDirectionH5Url);
        SinkLog.online(TAG, "notifyDirectionQRReady h5Url:" + h5Url);
        CreateUtils.transferToShortchain(context, h5Url);
    }

    /**
     * Runs only when the server has started and both mDirectionListener and a custom setting
     * exist; it first delivers the local direction QR URL and then starts the H5 flow.
     */
    public static void notifyDirectionQRReady(Context context) {
        Session session = Session.getInstance();
        if (Session.getInstance().mServerState.get() == Bridge.SERVER_STARTED) {
            SinkLog.online(TAG, "notifyDirectionQRReady  mDirectionListener" + session.mDirectionListener + " CustomSetting:" + session.getCustomSetting());
            if (session.mDirectionListener != null && session.getCustomSetting() != null) {
                // This may be null when no IP is known; null is then stored in CloudAPI and passed
                // to the listener as is.
                final String directionQRString = generateDirectionQrUrl(context);
                SinkLog.online(TAG, "notifyDirectionQRReady bd url:" + directionQRString);
                CloudAPI.mDirectionQrUrl = directionQRString;
                session.mDirectionListener.onDirectionQRReady(directionQRString);
                notifyDirectionH5QRReady(context);
            }
        }
    }

    private static String generateDirectionQrUrl(Context mContext) {
        String ip = Session.getInstance().getIPAddress(mContext);
        int port = PreferenceStore.getRemotePort();
        if (TextUtils.isEmpty(ip)) {
            return null;
        }
        // The millisecond timestamp makes each generated URL different from the previous one.
        String urlTail = "/direction/broadcast/qr/" + new Date().getTime();
        return String.format(Locale.getDefault(), "http://%s:%d%s", ip, port, urlTail);
    }

    /**
     * Returns only the path "/hotel/h5/<current millis>", without host or port; the IP is checked
     * solely to return null when it is missing.
     */
    private static String generateDirectionH5Url(Context mContext) {
        String ip = Session.getInstance().getIPAddress(mContext);
        int port = PreferenceStore.getRemotePort();
        if (TextUtils.isEmpty(ip)) {
            return null;
        }
        String urlTail = "/hotel/h5/" + new Date().getTime();
        return String.format(Locale.getDefault(), "%s", urlTail);
    }

    /**
     * Builds the query string for the H5 loading page; keys read from Preference come out as empty
     * values when unset.
     */
    private static String getH5QRParameter(Context context) {
        Session session = Session.getInstance();
        StringBuilder sb = new StringBuilder();
        StringBuilder ipBuilder = new StringBuilder();
        sb.append("a=" + session.mAppId);
        sb.append("&remotePort=" + PreferenceStore.getRemotePort());
        sb.append("&cname=" + session.getUid());
        sb.append("&createTime=" + session.serverQRTime);
        sb.append("&ip=" + Session.getInstance().getIPAddress(context));
        sb.append("&deviceName=" + PreferenceStore.getDeviceName());
        sb.append("&ver=2.0");
        sb.append("&mac=" + HotelDirectionRightsManager.getInstance().getMac());
        // openId falls back to the mac when no custom user id is stored
        String customUserId = Preference.getInstance().getString("key_custom_user_id", "");
        if (TextUtils.isEmpty(customUserId)) {
            sb.append("&openId=" + HotelDirectionRightsManager.getInstance().getMac());
        } else {
            sb.append("&openId=" + customUserId);
        }
        sb.append("&hid=" + session.getHid());
        sb.append("&call_sdk_app_type=8018");
        // calbid and session come from the stored "user_id" and "user_session_id" preferences.
        String calid = Preference.getInstance().getString("user_id", "");
        sb.append("&calbid=" + calid);

        String session_id = Preference.getInstance().getString("user_session_id", "");
        sb.append("&session=" + session_id);

        sb.append("&casv=" + Utils.getAllVersion());
        sb.append("&crav=" + Utils.getVersionCode(context));
        // dPublish is 1 when a custom setting exists, the same test as the first digit of
        // createFeature.
        sb.append("&dPublish=" + (Session.getInstance().getCustomSetting() == null ? 0 : 1) + "");

        // Joins every value of the IPManager map with commas; for two values a and b the loop
        // builds "a,b," and the trim below leaves "a,b".
        Map<String, String> map = IPManager.getInstance().getIpMap();
        if (!map.isEmpty()) {
            for (Object servicialName : map.values()) {
                ipBuilder.append(servicialName);
                ipBuilder.append(",");
            }
        }
        // The length check keeps an empty map from reaching deleteCharAt, which would throw on an
        // empty builder; the result is then "ips=" with no value.
        if (ipBuilder.length() > 0) {
            ipBuilder.deleteCharAt(ipBuilder.length() - 1);
        }
        sb.append("&ips=" + ipBuilder.toString());
        return sb.toString();
    }

    /**
     * Produces "<loadingUrl>?rql=<encoded path>&<H5 parameters>"; the loading URL must carry no
     * query of its own, since "?" is appended unconditionally.
     */
    private static String generateLoadingQRUrl(Context mContext, String loadingUrl, String rql) {
        StringBuilder sb = new StringBuilder();
        sb.append(loadingUrl);
        sb.append("?rql=");
        // The single-argument URLEncoder.encode uses the platform default charset; a path
        // "/hotel/h5/123" becomes "%2Fhotel%2Fh5%2F123".
        sb.append(TextUtils.isEmpty(rql) ? "" : URLEncoder.encode(rql));
        sb.append("&");
        sb.append(getH5QRParameter(mContext));
        return sb.toString();
    }

    /**
     * Formats milliseconds as mm:ss, or hh:mm:ss once an hour is reached, rounding to the nearest
     * second; negative input counts as zero.
     */
    public static String generateTime(long time) {
        // Adding 0.5 before truncation rounds: 59,499 ms gives 59.999 and so 59 seconds, "00:59",
        // while 3,725,600 ms gives 3726 seconds, "01:02:06".
        int totalSeconds = (int) ((time < 0 ? 0 : time) / 1000.0 + 0.5);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            // Locale.US keeps the digits ASCII whatever the device locale.
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format(Locale.US, "%02d:%02d", minutes, seconds);
        }
    }

    /**
     * Hashes hid, uid, current time and a random number into an upper-cased id; if the hash comes
     * back empty, the raw concatenation is upper-cased and used instead.
     */
    public static String createCastUri(Context context) {
        Session session = Session.getInstance();
        String uniqueKey = session.getHid() + session.getUid() + System.currentTimeMillis() + Math.random();
        String uri = EncryptUtil.md5EncryData(uniqueKey);
        if (TextUtils.isEmpty(uri)) {
            uri = uniqueKey;
        }
        uri = uri.toUpperCase();
        return uri;
    }

    /**
     * Takes a snapshot of server state and stored player settings for the host app; a conflict
     * name stored on Session replaces the stored device name when it is non-empty and differs.
     */
    public static ServerInfo createServerInfo(Context context) {
        Session session = Session.getInstance();
        ServerInfo serverInfo = new ServerInfo();
        serverInfo.serviceStatus = Session.getInstance().mServerState.get();
        serverInfo.deviceName = PreferenceStore.getDeviceName();
        if (!TextUtils.isEmpty(session.mConfictName)) {
            if (!TextUtils.equals(serverInfo.deviceName, session.mConfictName)) {
                serverInfo.deviceName = session.mConfictName;
            }
        }
        serverInfo.language = Resource.getLanguageDes(context);
        serverInfo.networkName = NetworkUtils.getNetWorkName(context);
        serverInfo.serverPort = session.serverPort;
        serverInfo.remotePort = PreferenceStore.getRemotePort();
        int[] intArray = PreferenceStore.getMirrorResolution(context);
        // Resolution is set only when exactly two values are stored, written as "width*height",
        // for example "1920*1080".
        if (intArray.length == 2) {
            serverInfo.resolution = intArray[0] + "*" + intArray[1];
        }
        // Each guarded field is assigned only when ApiSupport.findFiledByName reports a field with
        // that name and type string on the object; the strings follow Class.toString, so "int" for
        // primitives and "class java.lang.String" for strings.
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
        // showFps and maxFps are assigned without the field check.
        serverInfo.showFps = PreferenceStore.isShowFps();
        serverInfo.maxFps = PreferenceStore.getStoredFpsMax();
        if (ApiSupport.findFiledByName(serverInfo, "cloudPreemptModel", "int")) {
            // Cloud and local preempt modes are read from PreferenceStore with the keys 100 and
            // 101.
            serverInfo.cloudPreemptModel = PreferenceStore.getPreemptMode(100);
        }
        if (ApiSupport.findFiledByName(serverInfo, "localPreemptModel", "int")) {
            serverInfo.localPreemptModel = PreferenceStore.getPreemptMode(101);
        }
        if (ApiSupport.findFiledByName(serverInfo, "netDelay", "long")) {
            serverInfo.netDelay = PreferenceStore.getNetDelay();
        }
        if (ApiSupport.findFiledByName(serverInfo, "uid", "class java.lang.String")) {
            serverInfo.uid = Session.getInstance().getUid();
        }
        if (ApiSupport.findFiledByName(serverInfo, "hid", "class java.lang.String")) {
            serverInfo.hid = Session.getInstance().getHid();
        }

        return serverInfo;
    }

    /**
     * Builds the CastInfo for a cast event; handleInside starts true and is cleared when the cast
     * should be handled by the host app, and the action decides which extra fields are filled.
     */
    public static CastInfo createCastInfo(OutParameters parameters, int action) {
        CastInfo castInfo = new CastInfo();
        castInfo.key = parameters.getKey();
        castInfo.castType = parameters.castType;
        castInfo.mimeType = parameters.mimeType;
        castInfo.sourceDeviceType = parameters.sourceDeviceType;
        castInfo.handleInside = true;
        castInfo.sdkVersion = Utils.getAllVersion();
        if (parameters.castType == Bridge.CASTTYPE_URL) {
            // With no sender app id list on Session, a URL cast goes outside only when Switch
            // reports the built-in player as not usable; with a list, it goes outside only when
            // the sender channel is in it.
            if (Session.getInstance().mDouYuAppIdList == null || Session.getInstance().mDouYuAppIdList.size() <= 0) {
                if (!Switch.getInstance().isLelinkPlayerUseable()) {
                    castInfo.handleInside = false;
                    SinkLog.online(TAG, "createCastInfo handle url outside");
                }
            } else if (!TextUtils.isEmpty(parameters.sourceChannel) && Session.getInstance().mDouYuAppIdList.contains(parameters.sourceChannel)) {
                castInfo.handleInside = false;
                SinkLog.online(TAG, "createCastInfo,DouYu sender outside");
            }
        } else if (parameters.castType == Bridge.CASTTYPE_MIRROR) {
            // A frame handle type of 1 from BuUtils sends mirror casts outside.
            if (BuUtils.getFrameHandleType() == 1) {
                castInfo.handleInside = false;
                SinkLog.online(TAG, "createCastInfo handle mirror outside");
            }
        }
        if (ApiSupport.findFiledByName(castInfo, "protocol", "int")) {
            // The LELINK2 protocol value is reported as PROTOCOL_LELINK; any other protocol passes
            // through.
            if (parameters.protocol == Bridge.PROTOCOL_LELINK2) {
                castInfo.protocol = Bridge.PROTOCOL_LELINK;
            } else {
                castInfo.protocol = parameters.protocol;
            }
        }

        if (ApiSupport.findFiledByName(castInfo, "infoType", "int")) {
            // infoType records the action code, so receivers can tell which case below filled the
            // object.
            castInfo.infoType = action;
        }
        if (ApiSupport.findFiledByName(castInfo, "sourceUid", "class java.lang.String")) {
            castInfo.sourceUid = parameters.sourceUid;
        }
        if (ApiSupport.findFiledByName(castInfo, "sourceAppid", "class java.lang.String")) {
            castInfo.sourceAppid = parameters.sourceChannel;
        }
        if (ApiSupport.findFiledByName(castInfo, "sourceManufacture", "class java.lang.String")) {
            // The manufacturer comes from the connect record PassParser holds for this sender uid;
            // it stays unset when none exists.
            ConnectBean connectBean = PassParser.getInstance().getConnectBean(parameters.sourceUid);
            if (connectBean != null) {
                castInfo.sourceManufacture = connectBean.mf;
            }
        }
        if (ApiSupport.findFiledByName(castInfo, "sourceKey", "class java.lang.String")) {
            castInfo.sourceKey = parameters.sourceChannel;
        }

        // canCallback starts from StatusDispatcher; for one Feature app id the play URL is always
        // filled, and for the other sink type checked here canCallback stays true only if the
        // sender channel also passes Feature's source check.
        boolean canCallback = StatusDispatcher.getInstance().canCallback();
        if (Feature.isTCLAppID()) {
            castInfo.url = parameters.getPlayUrl();
        } else if (Feature.isByteDanceSink()) {
            if (canCallback && Feature.isByteDanceSource(parameters.sourceChannel)) {
                canCallback = true;
            } else {
                canCallback = false;
            }
        }

        switch (action) {
            case 100:
            case 102:
            case 103:
                // For actions 100, 102 and 103 the play URL is filled only on 103 and only when
                // BuUtils allows the animation for the stored rotate plan.
                if (BuUtils.isSupportTCLAnimation(Preference.getInstance().getRotatePlan(), parameters)
                        && action == 103) {
                    castInfo.url = parameters.getPlayUrl();
                }
                if (ApiSupport.findFiledByName(castInfo, "castingIp", "class java.lang.String")) {
                    castInfo.castingIp = parameters.sinkIp;
                }
                break;
            case 101:
                SinkLog.online(TAG, "createCastInfo, canCallback:" + canCallback);
                // Action 101 fills the URL and media details only when the cast is handled
                // outside, the APK flag is set or callbacks are allowed; otherwise they stay
                // unset.
                if (!castInfo.handleInside || ConfigControl.isLeboApk || canCallback) {
                    castInfo.url = parameters.getPlayUrl();
                    castInfo.mediaTitle = parameters.mediaTitle;
                    castInfo.mediaArtist = parameters.mediaArtist;
                    castInfo.mediaAlbum = parameters.mediaAlbum;
                    castInfo.mediaAlbumUrl = parameters.mediaAlbumArtURI;
                    castInfo.startPosition = parameters.position;
                    if (ApiSupport.findFiledByName(castInfo, "sourceAppid", "class java.lang.String")) {
                        castInfo.sourceAppid = parameters.sourceChannel;
                    }
                    if (ApiSupport.findFiledByName(castInfo, "sourceKey", "class java.lang.String")) {
                        castInfo.sourceKey = parameters.sourceChannel;
                    }
                }
                break;
            case 104:
                // Action 104 adds only the audio session id; any action value not listed leaves
                // the common fields alone.
                if (ApiSupport.findFiledByName(castInfo, "audioSessionId", "int")) {
                    castInfo.audioSessionId = parameters.audioSessionId;
                }
                break;
        }
        return castInfo;
    }

    /**
     * Copies the playback fields from OutParameters; null input gives null.
     */
    public static PlayInfo createPlayInfo(OutParameters parameters) {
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

    /**
     * Builds the client description for a sender; sourceType is fixed at -1 and icon at empty
     * because these senders supply neither.
     */
    public static ClientInfo createClientInfo(OutParameters parameters, String playInfo, String cu, int type) {
        ClientInfo info = new ClientInfo();
        info.sid = parameters.sessionID;
        info.sourceType = -1;
        info.icon = "";
        info.platform = type;
        try {
            if (!TextUtils.isEmpty(parameters.sourceDeviceName)) {
                // The sender name arrives URL-encoded; if decoding throws, the error is logged and
                // name stays unset.
                info.name = URLDecoder.decode(parameters.sourceDeviceName, "utf-8");
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        info.clientID = createClientID(parameters);
        if (ApiSupport.findFiledByName(info, "protocol", "int")) {
            // With the APK flag set the sender's own protocol is kept; otherwise every client is
            // reported as PROTOCOL_LELINK.
            if (ConfigControl.isLeboApk) {
                info.protocol = parameters.protocol;
            } else {
                info.protocol = Bridge.PROTOCOL_LELINK;
            }
        }
        if (!TextUtils.isEmpty(cu) && ApiSupport.findFiledByName(info, "cu", ApiSupport.TYPE_STRING)) {
            info.cu = cu;
        }
        if (!TextUtils.isEmpty(playInfo)) {
            // mirrorSourceType becomes 102 when playInfo equals this session's app id, case
            // ignored.
            if (Session.getInstance().mAppId.equalsIgnoreCase(playInfo)) {
                info.mirrorSourceType = 102;
                SinkLog.online(TAG, "WHAT_CONNECT_REPORT clientInfo.mirrorSourceType: " + info.mirrorSourceType);
            }
        }
        return info;
    }

    /**
     * Builds client info for a net-cast user; clientID hashes suid, the same way
     * createClientID(OutParameters) hashes sourceUid for net-cast senders, so equal uids give
     * equal ids.
     */
    public static ClientInfo createClientInfo(NetCastUserBean p) {
        ClientInfo info = new ClientInfo();
        info.sid = p.sid;
        info.sourceType = Utils.getDeviceType(p.app_id);
        info.icon = p.sicon;
        info.name = p.sname;
        info.clientID = createClientID(p);
        info.cu = p.suid;
        if (ApiSupport.findFiledByName(info, "protocol", "int")) {
            info.protocol = Bridge.PROTOCOL_NET_CAST;
        }
        return info;
    }

    /**
     * Copies the four playback fields of an effective ad; null input gives null.
     */
    public static ADInputBean createADInputBean(EffectiveBean p) {
        if (p != null) {
            ADInputBean bean = new ADInputBean();
            bean.fileMd5 = p.fileMd5;
            bean.sourceUrl = p.sourceUrl;
            bean.startTime = p.startTime;
            bean.endTime = p.endTime;
            return bean;
        }
        return null;
    }

    /**
     * Collects sender identifiers for an ad request; device ids and the session id come from Utils
     * helpers rather than raw fields.
     */
    public static ADRequestBean createADRequestBean(OutParameters p, String type, int count) {
        ADRequestBean bean = new ADRequestBean();
        bean.sourceUA = p.userAgent;
        bean.sourceAndroidID = p.sourceID;
        bean.sourceUid = p.sourceUid;
        bean.adPosition = type;
        bean.tryCount = count;
        bean.cAppId = p.sourceChannel;
        bean.imei = Utils.getIMEI(p);
        bean.idfa = Utils.getIDFA(p);
        bean.m_mac = p.sourceMac;
        bean.url = p.getPlayUrl();
        bean.sessionId = Utils.getSessionID(p);
        // Mirror casts are sent without a uri; all other cast types carry urlID.
        if (p.castType != Bridge.CASTTYPE_MIRROR) {
            bean.uri = p.urlID;
        }
        return bean;
    }

    /**
     * Each of these factories returns a new mutable list, so callers can change it without
     * affecting other calls.
     */
    public static List<Integer> createVideoPatchSupportList() {
        List<Integer> list = new ArrayList<Integer>();
        list.add(1);
        list.add(2);
        return list;
    }

    public static List<Integer> createMirrorSupportList() {
        List<Integer> list = new ArrayList<Integer>();
        list.add(1);
        return list;
    }

    public static List<Integer> createPauseSupportList() {
        List<Integer> list = new ArrayList<Integer>();
        list.add(1);
        return list;
    }

    public static List<Integer> createBackSupportList() {
        List<Integer> list = new ArrayList<Integer>();
        list.add(1);
        return list;
    }

    public static List<Integer> createSceneSupportList() {
        List<Integer> list = new ArrayList<Integer>();
        list.add(1);
        return list;
    }

    /**
     * The size is applied in pixels, so callers must pass an already scaled pixel value.
     */
    public static TextView createLogo(Context context, String logoText, int textSize) {
        TextView logo = new TextView(context);
        logo.setTextColor(Color.WHITE);
        logo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        logo.setTypeface(Typeface.SANS_SERIF);
        logo.setText(logoText);
        return logo;
    }

    public static View createCastControlView(Context context, String lang) {
        TextView tv = new TextView(context);
        // The base size 40 is scaled to the screen through Utils.getRelativeWidth before being
        // applied in pixels.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(40));
        tv.setBackgroundColor(Color.parseColor("#222328"));
        tv.setText(lang);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    /**
     * Derives a client id by hashing the sender uid for net casts and the sender IP for all other
     * protocols, so different senders at the same IP share an id; null input gives null.
     */
    public static String createClientID(OutParameters parameters) {
        if (parameters == null) {
            return null;
        }
        if (parameters.protocol == Bridge.PROTOCOL_NET_CAST) {
            return EncryptUtil.md5EncryData16(parameters.sourceUid);
        }
        return EncryptUtil.md5EncryData16(parameters.sourceIp);
    }

    public static String createClientID(NetCastUserBean p) {
        return EncryptUtil.md5EncryData16(p.suid);
    }

    /**
     * The key of one route: sender, this receiver and the pushed url's host, with the protocol,
     * hashed like the client ids so that no address is reported in plain text.
     */
    public static String createCastIP(String sourceIp, String serverHost, int protocol) {
        // The receiver IP is read from Session on each call; for sender "A", receiver "B", host
        // "H" and protocol 3 the hashed text is "A-B-H-3".
        String receiverIp = Session.getInstance().getIPAddress(Utils.getApplication());
        return EncryptUtil.md5EncryData16(sourceIp + "-" + receiverIp + "-" + serverHost + "-" + protocol);
    }

    /**
     * Removes the session from Session.sourceMap and then from BridgeContext.outParametersMap,
     * undoing insertSession; exceptions are logged rather than thrown.
     */
    public static void removePlayInfo(OutParameters parameters) {
        Session session = Session.getInstance();
        try {
            removePlayInfo(session.sourceMap, parameters);
            SinkLog.online(TAG, "sourceMap size: " + session.sourceMap.size());

            removePlayInfo(BridgeContext.getInstance().outParametersMap, parameters);
            SinkLog.online(TAG, "dyingSessions size: " + BridgeContext.getInstance().outParametersMap.size());
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * Removes by exact key first; if that key is absent, it removes only the first entry whose key
     * without uri matches, and stops there.
     */
    public static void removePlayInfo(Map<String, OutParameters> map, OutParameters parameters) {
        if (map != null && parameters != null) {
            SinkLog.online(TAG, "removePlayInfo : " + parameters);
            try {
                if (map.containsKey(parameters.getKey())) {
                    map.remove(parameters.getKey());
                    SinkLog.online(TAG, "remove key: " + parameters.getKey());
                } else {
                    Iterator<OutParameters> itr = map.values().iterator();
                    while (itr.hasNext()) {
                        OutParameters p = itr.next();
                        if (p != null && p.getKeyWithoutUri().equals(parameters.getKeyWithoutUri())) {
                            SinkLog.online(TAG, "remove key without uri: " + parameters.getKeyWithoutUri());
                            // Removing through the iterator avoids the
                            // ConcurrentModificationException that map.remove would raise inside
                            // this loop.
                            itr.remove();
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        } else {
            SinkLog.online(TAG, "removePlayInfo invalid input map: " + map + " / " + parameters);
        }
    }

    /**
     * Registers the session in both maps under the same key; a repeated key replaces the earlier
     * entry, and null input is ignored.
     */
    public static void insertSession(OutParameters parameters) {
        if (parameters == null) {
            SinkLog.w(TAG, "insertSession ignore");
            return;
        }
        Session session = Session.getInstance();
        BridgeContext.getInstance().outParametersMap.put(parameters.getKey(), parameters);
        session.sourceMap.put(parameters.getKey(), parameters);
    }

    /**
     * Hashes the device id from Bridge plus the current time and splits the hex digest into
     * 8-4-4-4-12 groups, for example "aaaaaaaa-bbbb-cccc-dddd-eeeeeeeeeeee"; if the hash is null
     * or shorter than 32 characters, the exception is caught and null is returned.
     */
    public static String createDlnaUUID(Context context) {
        String uuid = null;
        try {
            String des = Bridge.createDeviceId(MacUtil.getUniqueMac(context), context.getPackageName());
            uuid = EncryptUtil.md5EncryData(des + System.currentTimeMillis());
            uuid = uuid.substring(0, 8) + '-' + uuid.substring(8, 12) + '-' + uuid.substring(12, 16)
                    + '-' + uuid.substring(16, 20) + '-' + uuid.substring(20, 32);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return null;
        }
        return uuid;
    }

    public static void qrCodeServiceReport(String isQrHpplay, String errorCode) {

    }

}
