/*
 * JavaScript bridge for the VIP authorization page, reading shared state from the owning
 * VipAuthWebView. onAction parses an action JSON from the page and acts on its type. It logs the
 * user in through VipAuthSDK, falls back to the cached session and user id for payments, or logs
 * out. Each event goes to the config's business callback as event 2. getParamsFromAndroid builds
 * the signed parameter set for the page, picking one of two signing schemes by enableRetry.
 * getSystemInfo reports network, device and screen details.
 */
package com.hpplay.sdk.sink.business.view;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.common.utils.LeboUtil;
import com.hpplay.sdk.sink.rights.EnterpriseAuthManager;
import com.hpplay.sdk.sink.rights.VipAuthSDK;
import com.hpplay.sdk.sink.feature.VipAuthSetting;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.AppIdHelper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.NetworkUtils;
import com.hpplay.sdk.sink.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

class VipAuthJsBridge {
    /**
     * Values of the "type" field in onAction's JSON; any other type, including 0 when the field is
     * missing, does nothing after parsing.
     */
    private static final int TYPE_VIP_STATUS = 1;
    private static final int TYPE_PAY = 2;
    private static final int TYPE_LOGOUT = 3;
    final VipAuthWebView webView;

    public VipAuthJsBridge(VipAuthWebView vipAuthWebView) {
        webView = vipAuthWebView;
    }

    @JavascriptInterface
    public void onAction(String error) {
        // The parameter holds the action JSON despite its name, and status and pay events forward
        // it to the business callback unchanged.
        SinkLog.i("VipAuthWebView", "onAction  json:" + error);
        if (TextUtils.isEmpty(error)) {
            SinkLog.w("VipAuthWebView", "onAction json is empty");
            return;
        }
        JSONObject json = null;
        try {
            json = new JSONObject(error);
        } catch (JSONException e) {
            SinkLog.w("VipAuthWebView", e);
        }
        // json stays null only when parsing failed above, so invalid text returns here without any
        // callback.
        if (json == null) {
            SinkLog.w("VipAuthWebView", "onAction param not json");
            return;
        }
        final int type = json.optInt("type");
        String session = json.optString("session");
        String uuid = json.optString("uuid");
        // The raw JSON is forwarded before login, and isvip is only logged. login then runs with
        // whatever session and uuid the page sent, even empty ones.
        if (TYPE_VIP_STATUS == type) {
            // 会员鉴权页面通知信息事件
            if (webView.config.mBusinessCallback != null) {
                webView.config.mBusinessCallback.onActionEvent(2, error);
            }
            int isVIP = json.optInt("isvip");
            SinkLog.i("VipAuthWebView", "onAction isVip=" + (isVIP == 1));
            login(session, uuid);
        }
        else if (TYPE_PAY == type) {
            // js有时获取不到用户信息（session, uuid），从缓存获取兜底
            if (TextUtils.isEmpty(session)) {
                // Only empty values are replaced, so a session or uuid sent by the page always
                // wins over the stored ones.
                session = PreferenceStore.getUserSessionId();
                SinkLog.i("VipAuthWebView", "onAction,pay session use cache session: " + session);
            }
            if (TextUtils.isEmpty(uuid)) {
                uuid = PreferenceStore.getUserId();
                SinkLog.i("VipAuthWebView", "onAction,pay uuid use cache uuid: " + uuid);
            }
            // Here login happens before the callback, the reverse of the status branch.
            login(session, uuid);
            // 开通后支付事件
            if (webView.config.mBusinessCallback != null) {
                webView.config.mBusinessCallback.onActionEvent(2, error);
            }
        }
        else if (TYPE_LOGOUT == type) {
            // Logout runs even when no business callback is set.
            VipAuthSDK.getInstance().logout();
            // 退出页面事件
            if (webView.config.mBusinessCallback != null) {
                // 退出状态传0
                try {
                    // A failing put is logged, and the callback still gets the JSON, only without
                    // logout_type.
                    json.put("logout_type", 0);
                } catch (Exception e) {
                    SinkLog.w("VipAuthWebView", "onAction " + e);
                }
                webView.config.mBusinessCallback.onActionEvent(2, json.toString());
            }
        }
    }

    /**
     * Wraps the pair in a fresh VipAuthSetting; empty strings pass through unchanged.
     */
    private void login(String session, String uuid) {
        VipAuthSetting setting = new VipAuthSetting();
        setting.ssid = session;
        setting.uuid = uuid;
        VipAuthSDK.getInstance().loginVipAuth(setting);
    }

    @JavascriptInterface
    public String getParamsFromAndroid() {
        // The same timestamp goes into both the JSON and the signed string, so the two always
        // agree.
        long timeStamp = System.currentTimeMillis();
        JSONObject json = new JSONObject();
        VipAuthSetting setting = VipAuthSDK.getInstance().getVipAuthSetting();
        try {
            // The session key is left out, not sent empty, when there is no setting or its ssid is
            // empty.
            if (setting != null && !TextUtils.isEmpty(setting.ssid)) {
                json.put("session", setting.ssid);
            }
            json.put("appid", webView.config.mAppId);
            json.put("timestamp", String.valueOf(timeStamp));
            json.put("hid", webView.config.getHid());
            json.put("ehid", EnterpriseAuthManager.getInstance().getNewCompanyAccount());
            json.put("uid", webView.config.getUid());
            json.put("token", webView.config.mToken);
            // Any exception in this block stops the remaining puts, leaving the JSON with only the
            // keys added so far.
            json.put("mac", DeviceUtil.getMac(webView.getContext()).toUpperCase());
            json.put("name", PreferenceStore.getDeviceName());
            json.put("versionCode", Utils.getVersionCode(webView.context));
            json.put("version", Utils.getVersionName(webView.context));
            // Types other than 1, 2 and 8 send no entryType at all.
            switch (webView.type) {
                case 1:
                    json.put("entryType", "TV_WGG");
                    break;
                case 2:
                    json.put("entryType", "TV_JSXX");
                    break;
                case 8:
                    json.put("entryType", "TV_SCHJ");
                    break;
                default:
                    break;
            }
            // With enableRetry the sign is the upper-cased MD5 of
            // "appid=A&timestamp=T&uid=U&key=K", with K from charsToString, and K itself is also
            // sent as "key". For example appid 42, timestamp 5 and uid 7 hash
            // "appid=42&timestamp=5&uid=7&key=K".
            if (webView.enableRetry) {
                StringBuilder sign = new StringBuilder();
                sign.append("appid=").append(webView.config.mAppId).append("&timestamp=").append(timeStamp).append("&uid=").append(webView.config.getUid()).append("&key=").append(webView.charsToString(VipAuthWebView.charCodes));
                json.put("sign", EncryptUtil.md5EncryData(sign.toString()).toUpperCase());
                json.put("key", webView.charsToString(VipAuthWebView.charCodes));
                json.put("vipe", String.valueOf(1));
                // This extra block of fields is added only when the view carries a non-empty extra
                // value.
                if (!TextUtils.isEmpty(webView.extra)) {
                    json.put("tid", webView.config.mTID);
                    json.put("u", String.valueOf(LeboUtil.getUid(webView.context)));
                    json.put("sur", webView.config.getUid());
                    json.put("v", "2.1");
                    json.put("a", "1001");
                    json.put("as", AppIdHelper.getChannel());
                    json.put("as", AppIdHelper.getChannel());
                    json.put("sc", webView.config.mAppId);
                    json.put("rsv", Utils.getAllVersion());
                    json.put("rav", Utils.getVersionCode(webView.context));
                }
            } else {
                // Without enableRetry the sign is the MD5 of uid, appid, package name and
                // timestamp joined with no separators and followed by the app secret. It keeps the
                // case EncryptUtil returns.
                StringBuilder sb = new StringBuilder();
                sb.append(webView.config.getUid());
                sb.append(webView.config.mAppId);  //appid
                sb.append(webView.getContext().getPackageName());
                sb.append(timeStamp);
                String sign = EncryptUtil.md5EncryData(sb.toString() + Utils.getAppSecret());
                json.put("sign", sign);
            }
        } catch (Exception e) {
            SinkLog.w("VipAuthWebView", e);
        }
        // Always returns a JSON string, possibly partial or "{}", and only its length is logged.
        String param = json.toString();
        SinkLog.i("VipAuthWebView", "getParamsFromAndroid,param length " + param.length());
        return param;
    }

    /**
     * 提供给JS的系统信息---网络，设备信息，厂商，系统版本，IP，屏幕分辨率
     */
    @JavascriptInterface
    public String getSystemInfo() {
        // A failing put stops the remaining ones, so later fields can be missing from the result.
        JSONObject systemJson = new JSONObject();
        try {
            systemJson.put("network", NetworkUtils.getNetType(webView.context));
            systemJson.put("deviceInfo", Session.getInstance().getModel());
            systemJson.put("mfrs", Session.getInstance().getManufacturer());
            systemJson.put("systemVersion", Build.VERSION.SDK_INT);
            systemJson.put("ip", Session.getInstance().getIPAddress(webView.context));
            // Built from the static Utils.SCREEN_WIDTH and SCREEN_HEIGHT; for example 1920 and
            // 1080 give "1920*1080".
            systemJson.put("resolutionRatio", Utils.SCREEN_WIDTH + "*" + Utils.SCREEN_HEIGHT);
        } catch (Exception e) {
            SinkLog.w("VipAuthWebView", e);
        }
        String params = systemJson.toString();
        SinkLog.i("VipAuthWebView", "getSystemInfo,param " + params);
        return params;
    }

}
