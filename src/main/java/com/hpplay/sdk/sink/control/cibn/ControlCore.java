package com.hpplay.sdk.sink.control.cibn;

import android.net.Uri;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.asyncmanager.jobs.AsyncHttpJob;
import com.hpplay.sdk.sink.control.BaseControl;
import com.hpplay.sdk.sink.control.ControlCloudAPI;
import com.hpplay.sdk.sink.control.bean.CIBNCastAuthResultBean;
import com.hpplay.sdk.sink.control.bean.CastAuthRequestBean;
import com.hpplay.sdk.sink.control.bean.ServerAuthResultBean;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The CIBN cast control: with the cloud switch on, the app must pass the control server's app auth
 * before the receiver starts, and casts (all from outside the local network, local ones too when
 * localControlEnable) must pass its content auth. When the server cannot answer, the cast or start is
 * refused only if serverFailAuthEnable is set.
 */
public class ControlCore extends BaseControl {
    private static final String TAG = "CIBNControl";
    public boolean serverAuthEnable = false;
    public boolean localControlEnable = false;
    public boolean serverFailAuthEnable = false;
    private AsyncHttpJob pendingServerAuth;

    @Override
    public void reset() {
        cancelAuth();
    }

    /**
     * App auth: asks the control server whether the receiver may start, or allows it at once when
     * the cloud switch is off.
     */
    public void handleAuth() {
        SinkLog.debug(TAG, "checkServerAuth");
        isControlOn = serverAuthEnable;
        if (!serverAuthEnable) {
            SinkLog.debug(TAG, "checkServerAuth, cibn control off");
            retryServerAuth(true);
            return;
        }
        if (pendingServerAuth != null) {
            pendingServerAuth.cancel(true);
        }
        Map<String, String> params = new HashMap<>();
        params.put("appid", Session.getInstance().mAppId);
        params.put("ver", "" + Utils.getVersionName(Session.getInstance().mContext));
        String url = ControlCloudAPI.appAuthUrl + Utils.getMapParams(params);
        SinkLog.debug(TAG, "checkServerAuth url = " + url);
        AsyncHttpParameter parameter = new AsyncHttpParameter(url, "");
        parameter.in.requestMethod = 0;
        pendingServerAuth = AsyncManager.getInstance().exeHttpTask("CIBNC", parameter, new CibnServerAuthListener(this));
    }

    public void authCIBNCast(CastAuthRequestBean bean) {
        checkContentAuth(bean);
    }

    @Override
    public void checkContentAuth(CastAuthRequestBean bean) {
        SinkLog.debug(TAG, "checkContentAuth");
        // mirror casts (castType 2) are not checked here
        if (isControlOn && bean.castType != 2
                && (localControlEnable || !isLocalNetUrl(bean.playUrl))) {
            if (TextUtils.isEmpty(bean.param)) {
                SinkLog.w(TAG, "checkContentAuth,invalid value");
                retryCastAuth(false, bean.requestID);
                return;
            }
            cancelAuthTask();
            SinkLog.debug(TAG, "contentAuth, url = " + ControlCloudAPI.contentAuthUrl + bean.param);
            AsyncHttpParameter parameter = new AsyncHttpParameter(ControlCloudAPI.contentAuthUrl, bean.param);
            parameter.in.requestMethod = 0;
            pendingCastAuth = AsyncManager.getInstance().exeHttpTaskMainCallback("cAuth", parameter,
                    new CibnCastAuthListener(this, bean));
            return;
        }
        SinkLog.debug(TAG, "checkContentAuth, isControlOn " + isControlOn + " ,localControlEnable "
                + localControlEnable + " ,castType " + bean.castType);
        retryCastAuth(true, bean.requestID);
    }

    @Override
    public void retryCastAuth(boolean isAllowCast, String requestId) {
        if (authCallback != null) {
            CIBNCastAuthResultBean resultBean = new CIBNCastAuthResultBean();
            resultBean.isAllowCast = isAllowCast;
            resultBean.requestId = requestId;
            authCallback.onCIBNCastAuthCallback(resultBean);
        }
    }

    public void retryServerAuth(boolean canStartServer) {
        if (authCallback != null) {
            ServerAuthResultBean resultBean = new ServerAuthResultBean();
            resultBean.canStartServer = canStartServer;
            authCallback.onAppAuthCallback(resultBean);
        }
    }

    public void cancelAuth() {
        cancelAuthTask();
        if (pendingServerAuth != null) {
            pendingServerAuth.cancel(true);
            pendingServerAuth = null;
        }
    }

    /**
     * A url is local when its host is in the receiver's own /24 network.
     */
    private static boolean isLocalNetUrl(String url) {
        String ip = Session.getInstance().getIPAddress(Utils.getApplication());
        String host = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
        if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(host)) {
            return false;
        }
        int ipNet = ip.lastIndexOf('.');
        int hostNet = host.lastIndexOf('.');
        return ipNet > 0 && hostNet > 0 && ip.substring(0, ipNet).equals(host.substring(0, hostNet));
    }
}
