/*
 * Obtains a pin code from a cloud endpoint and keeps it current with messages on a main-looper
 * handler. createPinCode stores the application context and port and schedules a request two
 * seconds later; RefreshHandlerCallback then runs requestPinCode, which posts encrypted session,
 * device and port data and hands the reply to PinCodeRequestListener. That listener reports to the
 * listener set on the base class and calls startRefresh, which schedules the next createPinCode
 * and a recurring five-minute checkPinCode. The current and previous codes and the refresh window
 * are static, so every instance shares them.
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
import com.hpplay.sdk.sink.cloud.CloudAPI;
import com.hpplay.sdk.sink.pincode.bean.DataBean;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.HttpEncrypt;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.MacUtil;
import com.hpplay.sdk.sink.util.MultiChannel;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class NetPinCodeCreator extends PinCodeCreatorBase {
    private final String TAG = "NetCodeCreator";
    Context context;
    /**
     * -1 means not yet set or released; requestPinCode refuses any negative port, and release
     * resets it to -1.
     */
    volatile int port = -1;
    private static final int REQUEST_DELAY_MS = 2000;
    private static final int DEFAULT_REFRESH_MINUTES = 5;
    /**
     * These what codes must match the case labels 1, 2 and 3 in RefreshHandlerCallback.
     */
    private final int WHAT_REFRESH = 1;
    private final int WHAT_CHECK_REFRESH = 2;
    private final int WHAT_REQUEST_CODE = 3;
    /**
     * Refresh window in whole minutes since the epoch, written by startRefresh and requestPinCode
     * and compared by checkPinCode.
     */
    private static boolean stopRefreshFlag = false;
    private static int refreshMinutes = 0;
    private static long refreshStartMinute = 0;
    /**
     * Written by PinCodeRequestListener and PinCodeResetListener on each successful reply; the
     * previous pair is kept in the last-values fields.
     */
    static String pinCode = "";
    static long pinCodeTime = 0;
    static String lastPinCode = "";
    static long lastPinCodeTime = 0;
    LBHandler handler;
    private AsyncHttpJob httpJob;

    public NetPinCodeCreator() {
        // The handler runs on the main looper, so refresh, check and request messages all run on
        // the main thread.
        handler = new LBHandler(Looper.getMainLooper(), TAG, new RefreshHandlerCallback(this));
    }

    @Override
    public void createPinCode(Context context, int port) {
        if (context == null || port <= 0) {
            SinkLog.w(TAG, "createPinCode invalid input context:" + context + " port:" + port);
            return;
        }
        SinkLog.i(TAG, "createPinCode");
        // Only the application context is kept, so the stored reference does not depend on the
        // lifetime of the caller's component.
        this.context = context.getApplicationContext();
        this.port = port;
        if (handler != null) {
            // Removing the pending request first means repeated calls within the two-second delay
            // collapse into a single request.
            handler.removeMessages(WHAT_REQUEST_CODE);
            handler.sendEmptyMessageDelayed(WHAT_REQUEST_CODE, REQUEST_DELAY_MS);
        }
    }

    public void requestPinCode() {
        // This check accepts port 0, which createPinCode rejects; resetPinCode can also store any
        // port here.
        if (context == null || port < 0) {
            SinkLog.w(TAG, "requestPinCode invalid input mContext:" + context + " mPort:" + port);
            return;
        }
        if (handler != null) {
            // The window is cleared while the request is in flight, so a checkPinCode before the
            // reply sees a difference equal to the whole epoch minute count and calls
            // createPinCode again.
            handler.removeMessages(WHAT_REFRESH);
        }
        stopRefreshFlag = false;
        refreshMinutes = 0;
        refreshStartMinute = 0;
        SinkLog.i(TAG, "requestPinCode");
        Session session = Session.getInstance();
        final String domain = DeviceUtils.getDomain(context);
        Map<String, String> map = new HashMap<>();
        map.put("uid", session.getUid());
        map.put("appid", session.mAppId);
        map.put("token", session.mToken);
        map.put("hid", session.getHid());
        DataBean dataBean = new DataBean();
        dataBean.ip = Session.getInstance().getIPAddress(context);
        dataBean.port = "" + port;
        dataBean.raop_port = "" + port;
        dataBean.airplay_port = "" + port;
        dataBean.mirror_port = "" + port;
        dataBean.mirror = "" + Session.getInstance().mirrorPort;
        dataBean.link_port = "" + port;
        dataBean.agent_port = "" + port;
        dataBean.remote_port = "" + PreferenceStore.getRemotePort();
        dataBean.mac = MacUtil.getMacMd5(context);
        dataBean.version = Utils.getAllVersion();
        dataBean.tmp = "" + System.currentTimeMillis();
        dataBean.hostname = domain;
        dataBean.name = PreferenceStore.getDeviceName();
        // Every "&" is removed from the name; an empty or null name is left unchanged.
        if (!TextUtils.isEmpty(dataBean.name)) {
            dataBean.name = dataBean.name.replaceAll("&", "");
        }
        dataBean.extendStr = "";
        dataBean.uid = Session.getInstance().getUid();
        dataBean.hid = session.getHid();
        dataBean.a = Session.getInstance().mAppId;
        dataBean.pt = "2";
        // support 3 multi channel
        dataBean.tunnels = MultiChannel.isSupportMultiChannel() ? "3" : "0";
        dataBean.wr = Feature.getWrState() + "";
        dataBean.mtr = Feature.isSupportImMonitor() ? "1" : "0 ";
        dataBean.appRightsSync = (ConfigControl.isLeboApk ? 1 : 0) + "";
        // All device fields travel as one JSON string under "data", beside the session keys.
        map.put("data", dataBean.toJson().toString());
        map.put("sdk_ver", Utils.getAllVersion());
        if (ConfigControl.isLeboApk) {
            map.put("apk_ver", "" + Utils.getVersionCode(context));
        }
        HttpEncrypt asyncHttpCrypt = new HttpEncrypt();
        // The same HttpEncrypt instance encodes the parameters, supplies the headers and is given
        // to the listener to decode the reply.
        AsyncHttpParameter passParam = new AsyncHttpParameter(CloudAPI.sPinCodeUrl, asyncHttpCrypt.encode(Utils.getMapParams(map)));
        SinkLog.debug(TAG, "requestPinCode:" + passParam.in.requestUrl);
        passParam.in.requestMethod = 1;
        passParam.in.requestHeaders = asyncHttpCrypt.buildHeader();
        PinCodeRequestListener listener = new PinCodeRequestListener(this, asyncHttpCrypt);
        // The job is kept so release can cancel it.
        httpJob = AsyncManager.getInstance().exeHttpTaskMainCallback("rqPin", passParam, listener);
    }

    /**
     * flush is in milliseconds. For example, flush 240000 gives refreshMinutes 4 and schedules
     * WHAT_REFRESH after 240000 ms; WHAT_CHECK_REFRESH is restarted for 300000 ms.
     */
    final void startRefresh(int flush) {
        if (handler == null) {
            SinkLog.w(TAG, "startRefreshCode ignore");
            return;
        }
        SinkLog.i(TAG, "startRefreshCode " + flush);
        // Integer division truncates, so a 30000 ms retry gives refreshMinutes 0 and any later
        // check in a new minute calls createPinCode.
        refreshMinutes = flush / 1000 / 60;
        refreshStartMinute = System.currentTimeMillis() / 1000 / 60;
        handler.removeMessages(WHAT_REFRESH);
        handler.sendMessageDelayed(handler.obtainMessage(WHAT_REFRESH), flush);
        handler.removeMessages(WHAT_CHECK_REFRESH);
        handler.sendMessageDelayed(handler.obtainMessage(WHAT_CHECK_REFRESH), DEFAULT_REFRESH_MINUTES * 60 * 1000);
    }

    @Override
    public void release() {
        SinkLog.i(TAG, "release");
        if (httpJob != null) {
            // PinCodeRequestListener returns without action when a result comes back with type 2.
            httpJob.cancel(true);
            httpJob = null;
        }
        if (handler != null) {
            // Clearing every message also stops the recurring five-minute check, which
            // startRefresh would otherwise keep re-arming.
            handler.removeCallbacksAndMessages(null);
            port = -1;
        }
    }

    @Override
    public void stopRefresh() {
        // The flag is set even without a handler; the check message stays scheduled, but
        // checkPinCode then only re-reports the cached code.
        stopRefreshFlag = true;
        if (handler == null) {
            SinkLog.w(TAG, "stopRefreshCode ignore");
            return;
        }
        SinkLog.i(TAG, "stopRefreshCode ");
        handler.removeMessages(WHAT_REFRESH);
    }

    @Override
    public void checkPinCode() {
        SinkLog.i(TAG, "checkPincode isStopRefresh:" + stopRefreshFlag + ", mPinCode:" + pinCode + "," + pinCodeTime
                + ", mLastPinCode:" + lastPinCode + ", mLastPinCodeCreateTime:" + lastPinCodeTime);
        // The cached static code is reported again on each check, whether or not refresh is
        // stopped.
        if (!TextUtils.isEmpty(pinCode) && listener != null) {
            listener.onSuccess(pinCode, 1);
        }
        if (stopRefreshFlag) {
            return;
        }
        long checkTime = (System.currentTimeMillis() / 1000 / 60);
        long diffTime = checkTime - refreshStartMinute;
        SinkLog.i(TAG, "checkPincode checkTime:" + checkTime + ", refreshStartTime:" + refreshStartMinute
                + ", interval:" + diffTime + ", mRefreshTime:" + refreshMinutes);
        // With refreshStartMinute 1000 and refreshMinutes 4, a check at minute 1005 gives 5 > 4
        // and re-creates; a negative difference covers the clock moving backwards.
        if (diffTime < 0 || diffTime > refreshMinutes) {
            createPinCode(context, port);
        }
    }

    @Override
    public void resetPinCode(int port) {
        SinkLog.i(TAG, "resetPincode" + port);
        this.port = port;
        Session session = Session.getInstance();
        String domain = DeviceUtils.getDomain(context);
        // Unlike requestPinCode, this map omits hid, sdk_ver and apk_ver.
        Map<String, String> map = new HashMap<>();
        map.put("uid", session.getUid());
        map.put("appid", session.mAppId);
        map.put("token", session.mToken);
        DataBean dataBean = new DataBean();
        dataBean.a = Session.getInstance().mAppId;
        dataBean.agent_port = "" + this.port;
        dataBean.airplay_port = "" + this.port;
        dataBean.extendStr = "";
        dataBean.hid = session.getHid();
        dataBean.hostname = domain;
        dataBean.ip = Session.getInstance().getIPAddress(context);
        dataBean.link_port = "" + this.port;
        dataBean.mac = MacUtil.getMacMd5(context);
        dataBean.mirror = "" + Session.getInstance().mirrorPort;
        dataBean.mirror_port = "" + this.port;
        dataBean.name = PreferenceStore.getDeviceName();
        if (!TextUtils.isEmpty(dataBean.name)) {
            dataBean.name = dataBean.name.replaceAll("&", "");
        }
        dataBean.port = "" + this.port;
        dataBean.pt = "2";
        dataBean.raop_port = "" + this.port;
        dataBean.remote_port = "" + PreferenceStore.getRemotePort();
        dataBean.tmp = "" + System.currentTimeMillis();
        // support 3 multi channel
        dataBean.tunnels = MultiChannel.isSupportMultiChannel() ? "3" : "0";
        dataBean.uid = Session.getInstance().getUid();
        dataBean.version = Utils.getAllVersion();
        dataBean.wr = Feature.getWrState() + "";
        dataBean.mtr = Feature.isSupportImMonitor() ? "1" : "0 ";
        dataBean.appRightsSync = (ConfigControl.isLeboApk ? 1 : 0) + "";
        map.put("data", dataBean.toJson().toString());
        HttpEncrypt asyncHttpCrypt = new HttpEncrypt();
        AsyncHttpParameter passParam = new AsyncHttpParameter(CloudAPI.sResetPinCodeUrl,
                asyncHttpCrypt.encode(Utils.getMapParams(map)));
        SinkLog.debug(TAG, "resetPincode:" + passParam.in.requestUrl);
        passParam.in.requestMethod = 1;
        passParam.in.requestHeaders = asyncHttpCrypt.buildHeader();
        PinCodeResetListener listener = new PinCodeResetListener(this, asyncHttpCrypt);
        AsyncManager.getInstance().exeHttpTaskMainCallback("resetPin", passParam, listener);
    }
}
