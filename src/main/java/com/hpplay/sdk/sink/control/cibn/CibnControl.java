/*
 * Authorizes casts over HTTP using the serverStarted flag, job handle and callback inherited from
 * BaseControl. startControl() runs a server-level check when serverStarted is set and otherwise
 * reports permission at once. handleCastAuth() decides per request whether the playback URL needs
 * a content check. Each HTTP check replaces job after calling release(), and its listener reports
 * back through handleServerAuth(), which wraps the verdict and request id in a
 * CIBNCastAuthResultBean for the callback.
 */
package com.hpplay.sdk.sink.control.cibn;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.control.BaseControl;
import com.hpplay.sdk.sink.control.ControlNetUtils;
import com.hpplay.sdk.sink.control.ControlUrls;
import com.hpplay.sdk.sink.control.bean.CIBNCastAuthResultBean;
import com.hpplay.sdk.sink.control.bean.CastAuthRequestBean;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class CibnControl extends BaseControl {
    private static final String TAG6 = "CIBNControl";
    public boolean isCibnControlOn = false;
    public boolean isCibnLocalControlOn = false;

    @Override
    public void startControl() {
        SinkLog.debug(TAG6, "checkServerAuth");
        if (serverStarted) {
            requestServerAuth();
        } else {
            SinkLog.debug(TAG6, "checkServerAuth, cibn control off");
            // With the server not started, casting is reported as allowed without any network
            // call.
            sendServerAuthResult(true);
        }
    }

    private void requestServerAuth() {
        release();
        // The query carries the app id and the app's version name, which Utils.getMapParams
        // appends to SERVER_AUTH_URL.
        Map<String, String> params = new HashMap<>();
        params.put("appid", Session.getInstance().mAppId);
        params.put("ver", "" + Utils.getVersionName(Session.getInstance().mContext));
        String url = ControlUrls.SERVER_AUTH_URL + Utils.getMapParams(params);
        SinkLog.debug(TAG6, "checkServerAuth url = " + url);
        AsyncHttpParameter parameter = new AsyncHttpParameter(url, "");
        parameter.in.requestMethod = 0;
        ServerAuthListener listener = new ServerAuthListener(this);
        // Unlike the content check, this task is started with exeHttpTask rather than
        // exeHttpTaskMainCallback.
        job = AsyncManager.getInstance().exeHttpTask("CIBNC", parameter, listener);
    }

    @Override
    public void handleCastAuth(CastAuthRequestBean request) {
        SinkLog.debug(TAG6, "checkContentAuth");
        // Requests with castType 2 skip both URL checks and are allowed below.
        if (serverStarted && request.castType != 2) {
            // Playback URLs outside the local network are always checked
            if (!ControlNetUtils.isLocalNetUrl(request.playUrl, Session.getInstance().getIPAddress(Utils.getApplication()))) {
                SinkLog.debug(TAG6, "checkContentAuth,extra net, play url auth");
                requestContentAuth(request);
                return;
            } else if (isCibnLocalControlOn) {
                SinkLog.debug(TAG6, "checkContentAuth,local net, play url auth");
                requestContentAuth(request);
                return;
            }
        }
        SinkLog.debug(TAG6, "checkContentAuth, isControlOn " + serverStarted + " ,isCIBNLocalControlOn " + isCibnLocalControlOn + " ,castType " + request.castType);
        handleServerAuth(true, request.requestID);
    }

    private void requestContentAuth(CastAuthRequestBean bean) {
        // A missing bean or empty param denies the cast rather than allowing it, and the request
        // id is null when the bean itself is null.
        if (bean == null || TextUtils.isEmpty(bean.param)) {
            SinkLog.w(TAG6, "checkContentAuth,invalid value");
            handleServerAuth(false, bean == null ? null : bean.requestID);
            return;
        }
        release();
        SinkLog.debug(TAG6, "contentAuth, url = " + ControlUrls.CONTENT_AUTH_URL + bean.param);
        AsyncHttpParameter parameter = new AsyncHttpParameter(ControlUrls.CONTENT_AUTH_URL, bean.param);
        parameter.in.requestMethod = 0;
        // The bean goes to the listener so its verdict can carry the original request id.
        ContentAuthListener listener = new ContentAuthListener(this, bean);
        job = AsyncManager.getInstance().exeHttpTaskMainCallback("cAuth", parameter, listener);
    }

    @Override
    public void handleServerAuth(boolean isAllowCast, String requestID) {
        // With no callback registered the verdict is dropped.
        if (callback != null) {
            CIBNCastAuthResultBean resultBean = new CIBNCastAuthResultBean();
            resultBean.isAllowCast = isAllowCast;
            resultBean.requestId = requestID;
            callback.onAuthResult(resultBean);
        }
    }
}
