/*
 * Fetches pin codes from a cloud endpoint and refreshes them on a timer. createPinCode stores
 * context and port and posts a delayed request. requestPinCode builds the device data and starts
 * an HTTP job, and PinCodeRequestListener handles the reply and calls startRefreshCode. That call
 * arms a refresh message and a five-minute check that re-requests the code if the refresh is
 * overdue. The refresh bookkeeping, the stop flag and the current and previous codes are static,
 * so all instances share them.
 */
package com.hpplay.sdk.sink.pincode;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.asyncmanager.jobs.AsyncHttpJob;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.cloud.CloudApiConfig;
import com.hpplay.sdk.sink.pincode.bean.DataBean;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.HttpRequestBuilder;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.MacAddressUtil;
import com.hpplay.sdk.sink.util.MultiChannelUtils;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class NetCodeCreator extends BaseCodeCreator {
    private final String TAG = "NetCodeCreator";

    /**
     * Refresh window in whole minutes, and the epoch minute it started. checkPinCode compares
     * against both.
     */
    private static int refreshMinutes = 0;
    private static long refreshStartTime = 0;
    private static final int DEFAULT_REFRESH_MINUTES = 5;  //5 minutes
    /**
     * Static, so stopping refresh on one instance affects every instance until the next
     * requestPinCode clears it.
     */
    private static boolean stopRefresh = false;
    private AsyncHttpJob requestJob;
    LBHandler handler;
    Context context;
    private static final int REQUEST_DELAY_MS = 2000; //ms
    /**
     * -1 after release makes requestPinCode refuse to run; volatile because it is read from
     * handler and callback paths.
     */
    volatile int port = -1;

    public NetCodeCreator() {
        // The handler runs on the main looper, so refresh, check and request messages are all
        // handled on the UI thread.
        handler = new LBHandler(Looper.getMainLooper(), TAG, new NetCodeCallback(this));
    }

    @Override
    public void createPinCode(Context context, int port) {
        // A null context or a port of 0 or less is ignored without calling the listener.
        if (context == null || port <= 0) {
            SinkLog.w(TAG, "createPinCode invalid input context:" + context + " port:" + port);
            return;
        }

        SinkLog.w(TAG, "createPinCode");
        // The application context is kept so a released Activity is not held.
        this.context = context.getApplicationContext();
        this.port = port;
        if (handler != null) {
            // Dropping any pending request before posting debounces calls: several calls within
            // 2000 ms lead to one request.
            handler.removeMessages(WHAT_REQUEST_CODE);
            handler.sendEmptyMessageDelayed(WHAT_REQUEST_CODE, REQUEST_DELAY_MS);
        }
    }

    private final int WHAT_REFRESH_CODE = 1;
    private final int WHAT_CHECK_REFRESH = 2;
    private final int WHAT_REQUEST_CODE = 3;

    public void requestPinCode() {
        if (context == null || port < 0) {
            SinkLog.w(TAG, "requestPinCode invalid input mContext:" + context + " mPort:" + port);
            return;
        }

        // A new request cancels any pending refresh and resets the shared refresh state, so the
        // reply alone decides the next schedule.
        if (handler != null) {
            handler.removeMessages(WHAT_REFRESH_CODE);
        }
        stopRefresh = false;
        refreshMinutes = 0;
        refreshStartTime = 0;

        SinkLog.i(TAG, "requestPinCode");
        Session session = Session.getInstance();
        String hostname = DeviceUtils.getDomain(context);

        Map<String, String> map = new HashMap<>();
        map.put("uid", session.getUid());
        map.put("appid", session.mAppId);
        map.put("token", session.mToken);
        map.put("hid", session.getHid());

        DataBean bean = new DataBean();
        bean.ip = Session.getInstance().getIPAddress(context);
        bean.port = port + "";
        bean.raop_port = port + "";
        bean.airplay_port = port + "";
        bean.mirror_port = port + "";
        bean.mirror = Session.getInstance().mirrorPort + "";
        bean.link_port = port + "";
        bean.agent_port = port + "";
        bean.remote_port = PreferenceStore.getRemotePort() + "";
        bean.mac = MacAddressUtil.getMacAddress(context);
        bean.version = Utils.getAllVersion();
        bean.tmp = System.currentTimeMillis() + "";
        bean.hostname = hostname;
        bean.name = PreferenceStore.getDeviceName();
        if (!TextUtils.isEmpty(bean.name)) {
            // '&' is stripped from the device name.
            bean.name = bean.name.replaceAll("&", "");
        }

        bean.extendStr = "";
        bean.uid = Session.getInstance().getUid();
        bean.hid = session.getHid();
        bean.a = Session.getInstance().mAppId;
        bean.pt = "2";
        bean.tunnels = MultiChannelUtils.isMultiChannelEnabled() ? "3" : "0";
        bean.wr = Feature.getWrState() + "";
        // The "0 " value keeps its trailing space.
        bean.mtr = Feature.isSupportImMonitor() ? "1" : "0 ";
        map.put("data", bean.toJson().toString());
        map.put("sdk_ver", Utils.getAllVersion());
        if (ConfigControl.IS_APK_BUILD) {
            map.put("apk_ver", Utils.getVersionCode(context) + "");
        }
        HttpRequestBuilder requestBuilder = new HttpRequestBuilder();
        AsyncHttpParameter httpParameter = new AsyncHttpParameter(CloudApiConfig.gainCodeUrl, requestBuilder.buildParams(Utils.getMapParams(map)));
        SinkLog.debug(TAG, "requestUrl:" + httpParameter.in.requestUrl);
        // The reply is delivered on the main thread to a listener that shares this builder, which
        // parses the result.
        httpParameter.in.requestMethod = 1;
        httpParameter.in.requestHeaders = requestBuilder.buildHeaders();
        PinCodeRequestListener requestListener = new PinCodeRequestListener(this, requestBuilder);
        requestJob = AsyncManager.getInstance().exeHttpTaskMainCallback("rqPin", httpParameter, requestListener);
    }

    static String pinCode = "";
    static long pinCodeTime = 0;
    static String lastPinCode = "";
    static long lastPinCodeTime = 0;

    void startRefreshCode(int delay) {
        if (handler == null) {
            SinkLog.w(TAG, "startRefreshCode ignore");
            return;
        }
        SinkLog.i(TAG, "startRefreshCode " + delay);
        // Minutes are truncated. For example, a 30000 ms delay gives refreshMinutes 0, and 540000
        // ms gives 9.
        refreshMinutes = delay / 1000 / 60;
        refreshStartTime = System.currentTimeMillis() / 1000 / 60;
        handler.removeMessages(WHAT_REFRESH_CODE);
        handler.sendMessageDelayed(handler.obtainMessage(WHAT_REFRESH_CODE), delay);

        // Re-arming the check here restarts its five-minute timer each time a new refresh is
        // scheduled.
        handler.removeMessages(WHAT_CHECK_REFRESH);
        handler.sendMessageDelayed(handler.obtainMessage(WHAT_CHECK_REFRESH), 5 * 60 * 1000);
    }


    @Override
    public void release() {
        SinkLog.i(TAG, "release");
        if (requestJob != null) {
            requestJob.cancel(true);
            requestJob = null;
        }
        if (handler != null) {
            // Clearing every message stops both the refresh and the self-re-posting check loop.
            handler.removeCallbacksAndMessages(null);
            port = -1;
        }
    }

    @Override
    public void stopRefresh() {
        stopRefresh = true;
        if (handler == null) {
            SinkLog.w(TAG, "stopRefreshCode ignore");
            return;
        }
        SinkLog.i(TAG, "stopRefreshCode ");
        // Only the pending refresh is removed. The check message keeps firing, but checkPinCode
        // then returns once it has re-announced the cached code.
        handler.removeMessages(WHAT_REFRESH_CODE);
    }


    @Override
    public void checkPinCode() {
        SinkLog.i(TAG, "checkPincode" +
                " isStopRefresh:" + stopRefresh + ", mPinCode:" + pinCode + "," + pinCodeTime +
                ", mLastPinCode:" + lastPinCode + ", mLastPinCodeCreateTime:" + lastPinCodeTime);
        // The cached shared code is re-announced as producer 1 on every check, even when refresh
        // is stopped.
        if (!TextUtils.isEmpty(pinCode) && listener != null) {
            listener.onSuccess(pinCode, 1);
        }
        if (stopRefresh) {
            return;
        }
        long checkTime = System.currentTimeMillis() / 1000 / 60;
        long interval = checkTime - refreshStartTime;
        SinkLog.i(TAG, "checkPincode" + " checkTime:" + checkTime +
                ", refreshStartTime:" + refreshStartTime + ", interval:" + interval + ", mRefreshTime:" + refreshMinutes);
        // A request is made when the window has passed or the clock went backwards. For example, a
        // start at minute 1000, a window of 9 and a check at 1010 give an interval of 10 > 9, so
        // the code is requested again through the 2-second debounce.
        if (interval < 0 || interval > refreshMinutes) {
            //pincode超时重新请求
            createPinCode(context, port);
        }
    }
}
