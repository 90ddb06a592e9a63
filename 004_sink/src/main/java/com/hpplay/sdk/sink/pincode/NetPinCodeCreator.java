/*
 * Requests a pin code from the cloud pin-code URL and keeps it fresh. createPinCode cancels any
 * queued refresh, saves the application context and port, and sends a method-1 request. The
 * request's query carries session identifiers plus a DataBean JSON describing the device's
 * address, ports and name. NetCodeResponseListener handles the reply, reports to the inherited
 * listener and calls startRefresh to queue the next attempt on a main-looper Handler. release
 * cancels both the in-flight task and the queued refresh.
 */
package com.hpplay.sdk.sink.pincode;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.cloud.CloudConfig;
import com.hpplay.sdk.sink.config.ConfigControl;
import com.hpplay.sdk.sink.pincode.bean.DataBean;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.store.SinkPreferences;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CapabilityUtil;
import com.hpplay.sdk.sink.util.DeviceCapability;
import com.hpplay.sdk.sink.util.DeviceIdUtil;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 1 服务器产生的随机数方式，服务器产生
 */
public class NetPinCodeCreator extends CodeCreator {
    private final String TAG = "NetCodeCreator";
    /**
     * Kept so release can cancel the in-flight HTTP request; each createPinCode call replaces it.
     */
    private AsyncTask requestTask;
    /**
     * -1 means no active request; createPinCode sets it and release resets it.
     */
    int port = -1;// createPinCode port
    private final int REFRESH_WHAT = 1;
    /**
     * Application context rather than the caller's; the response listener schedules the
     * post-success refresh only while this is non-null.
     */
    Context appContext;
    /**
     * Main-looper handler whose REFRESH_WHAT messages are handled by RefreshCallback, which is
     * given this creator.
     */
    private Handler handler = new Handler(Looper.getMainLooper()
            , new RefreshCallback(this));

    public NetPinCodeCreator() {
    }

    /**
     * 生成pinCode
     */
    @Override
    public void createPinCode(Context context, int port) {
        // A missing context or a non-positive port makes the call a no-op, and the listener gets
        // no callback.
        if (context == null || port <= 0) {
            SinkLog.w(TAG, "createPinCode invalid input"
                    + " context:" + context + " port:" + port);
            return;
        }

        // Drops any refresh still queued, so a direct call and a timed refresh don't both fire a
        // request.
        if (null != handler) {
            handler.removeMessages(REFRESH_WHAT);
        }
        appContext = context.getApplicationContext();
        this.port = port;
        SinkLog.i(TAG, "createPinCode");
        SessionManager mStore = SessionManager.getInstance();
        String hostName = DeviceCapability.getHostName(context);
        // build the msg Map<String, String>
        Map<String, String> msg = new HashMap<>();
        msg.put("uid", mStore.getUid());
        msg.put("appid", mStore.pendingUrl);
        msg.put("token", mStore.serverAddress);
        msg.put("hid", mStore.getHid());

        // build the json
        DataBean data = new DataBean();
        data.ip = SessionManager.getInstance().getIpAddress(context);
        // Every service port field reports the same single port passed in.
        data.port = "" + port;
        data.raop_port = "" + port;
        data.airplay_port = "" + port;
        data.mirror_port = "" + port;
        data.mirror = "" + SessionManager.getInstance().reconnectCount;
        data.link_port = "" + port;
        data.agent_port = "" + port;
        data.remote_port = "" + SinkPreferences.getRemotePort();
        data.mac = DeviceIdUtil.getMacAddress(context);
        data.version = SinkUtils.getSdkVersionString();
        data.tmp = "" + System.currentTimeMillis();
        data.hostname = hostName;
        data.name = SinkPreferences.getDeviceName();
        data.extendStr = "";
        data.uid = SessionManager.getInstance().getUid();
        data.hid = mStore.getHid();
        data.a = SessionManager.getInstance().pendingUrl;
        data.pt = "2";
        data.tunnels = CapabilityUtil.isTunnelSupported() ? "3" : "0";
        msg.put("data", data.toJson().toString());
        msg.put("sdk_ver", SinkUtils.getSdkVersionString());
        if (ConfigControl.isApkBuild) {
            msg.put("apk_ver", "" + SinkUtils.getVersionCode(appContext));
        }
        // build the url and start the request
        AsyncHttpParameter para = new AsyncHttpParameter(CloudConfig.PIN_CODE_URL, SinkUtils.mapToQueryString(msg));
        SinkLog.debug(TAG, "requestUrl:" + para.in.requestUrl);
        para.in.requestMethod = 1;
        // The response listener gets this creator so it can reach listener, appContext and
        // startRefresh.
        requestTask = AsyncManager.getInstance().exeHttpTask(para, new NetCodeResponseListener(this));
    }

    @Override
    public void release() {
        SinkLog.i(TAG, "release");
        if (requestTask != null) {
            requestTask.cancel(true);
            requestTask = null;
        }
        if (handler != null) {
            handler.removeMessages(REFRESH_WHAT);
            port = -1;
        }
    }

    /**
     * interval is in milliseconds; removing earlier messages first keeps at most one refresh
     * pending, so each new schedule replaces the previous one.
     */
    void startRefresh(int interval) {
        if (handler == null) {
            SinkLog.w(TAG, "startRefreshCode ignore");
            return;
        }

        SinkLog.i(TAG, "startRefreshCode " + interval);
        handler.removeMessages(REFRESH_WHAT);
        handler.sendMessageDelayed(handler.obtainMessage(REFRESH_WHAT), interval);
    }
}
