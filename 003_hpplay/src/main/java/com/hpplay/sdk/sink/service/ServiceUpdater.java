/*
 * Reports this receiver to a cloud service in two forms, through one lazily created singleton: a
 * device profile and a repeatable service record. upLoadDeviceInfo sends hardware, decoder,
 * display and identity fields only while no device code is stored. Its listener receives this
 * instance and the request builder. upLoadServiceInfo needs both a stored device code and a
 * positive tele-control port, and packs the address, ports and feature flags into a nested JSON
 * body. Before sending, it cancels whatever request httpJob still holds. scheduleUpdate debounces
 * through a main-looper handler whose callback is given this instance, and release clears pending
 * messages and drops the singleton.
 */
package com.hpplay.sdk.sink.service;

import android.content.Context;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.asyncmanager.jobs.AsyncHttpJob;
import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.common.utils.NetworkUtil;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.api.BleAdvertisePublishState;
import com.hpplay.sdk.sink.cloud.CloudApiConfig;
import com.hpplay.sdk.sink.pincode.bean.DataBean;
import com.hpplay.sdk.sink.service.publish.BleController;
import com.hpplay.sdk.sink.service.publish.SonicProxy;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DeviceProperties;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.HttpRequestBuilder;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.MacAddressUtil;
import com.hpplay.sdk.sink.util.MemoryInfoUtil;
import com.hpplay.sdk.sink.util.MultiChannelUtils;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 检测更新服务，主要两种更新：
 * 1. 设备信息
 * 2. 服务信息
 */
public class ServiceUpdater {
    /**
     * getInstance builds this on first use and release sets it back to null, so the next
     * getInstance makes a fresh object with its own handler.
     */
    private static ServiceUpdater instance;
    private static final String TAG = "ServiceUpdater";

    /**
     * Application context captured once in the constructor and used for every device, network and
     * screen query below.
     */
    Context context;
    /**
     * Reference to the latest job handed to AsyncManager by either upload; each upload overwrites
     * it, and upLoadServiceInfo cancels the held job before replacing it.
     */
    AsyncHttpJob httpJob = null;

    /**
     * Synchronized so two threads calling this for the first time cannot create two instances.
     */
    public static synchronized ServiceUpdater getInstance() {
        if (instance == null) {
            instance = new ServiceUpdater();
        }
        return instance;
    }

    private ServiceUpdater() {
        context = Utils.getApplication();
    }

    /**
     * 上传设备信息
     **/
    public void upLoadDeviceInfo() {
        String deviceCode = PreferenceStore.getDeviceCode();
        // TextUtils.isEmpty treats null and an empty string alike, so only a non-empty stored
        // device code skips the profile upload.
        if (!TextUtils.isEmpty(deviceCode)) {
            SinkLog.i(TAG, "upLoadDeviceInfo ignore, " + deviceCode);
        } else {
            Session session = Session.getInstance();
            SinkLog.i(TAG, "upLoadDeviceInfo url = " + CloudApiConfig.sdkInfoUploadUrl);
            Map<String, String> map = new HashMap<>();
            map.put("androidId", DeviceProperties.getAid(context));
            map.put("androidSn", DeviceProperties.getSerialNo());
            map.put("appId", session.mAppId);
            map.put("brand", DeviceProperties.getBrand());
            map.put("cpu", DeviceUtil.getCPUSerial());
            map.put("deviceModel", session.getModel());
            map.put("hid", session.getHid());
            // The MAC is sent without colons and in upper case.
            map.put("mac", DeviceUtil.getMcNoneColon(context).toUpperCase());
            map.put("manufacturer", Session.getInstance().getManufacturer());
            map.put("sdkVersion", Utils.getAllVersion());
            map.put("uid", session.getUid());
            map.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
            map.put("cpuCore", String.valueOf(DeviceProperties.getNumCores()));
            // Asks the decoder for its largest AVC (H.264) resolution; a null array or one with
            // fewer than two entries is sent as an empty value, otherwise width*height, e.g.
            // {1920, 1080} becomes 1920*1080.
            int[] resolution = Session.getInstance().getDecoder().getMaxResolution(MediaFormat.MIMETYPE_VIDEO_AVC);
            if (resolution != null && resolution.length >= 2) {
                map.put("decodeResolution", resolution[0] + "*" + resolution[1]);
            } else {
                map.put("decodeResolution", "");
            }
            // Uses the same width*height text format as decodeResolution.
            map.put("displayResolution", Utils.getScreenWidth(context) + "*" + Utils.getScreenHeight(context));
            map.put("ram", getRamInfo());
            // Reported true only when the publish state equals BLE_ADVERTISE_SUPPORTED; every
            // other state reads false.
            map.put("supportBluetooth", Feature.isDevicePublishBlueToothEnable(context) == BleAdvertisePublishState.BLE_ADVERTISE_SUPPORTED ? "true" : "false");
            map.put("supportH265", Session.getInstance().getDecoder().isSupportH265() ? "true" : "false");
            // Every value is a string, flattened into one flat JSON object.
            String deviceInfoBody = Utils.transformMapToJson(map);

            SinkLog.debug(TAG, "upLoadDeviceInfo,deviceInfoBody: " + deviceInfoBody);
            HttpRequestBuilder builder = new HttpRequestBuilder();
            // The builder produces both the body and the headers, and the same builder instance is
            // then passed to the listener together with this updater.
            AsyncHttpParameter parameter = new AsyncHttpParameter(CloudApiConfig.sdkInfoUploadUrl, builder.buildBody(deviceInfoBody));
            parameter.in.requestMethod = 1;
            parameter.in.requestHeaders = builder.buildHeaders();
            DeviceInfoUploadListener listener = new DeviceInfoUploadListener(this, builder);
            // The job already held in httpJob is not cancelled here; its reference is simply
            // replaced.
            httpJob = AsyncManager.getInstance().exeHttpTask("upLod", parameter, listener);
        }
    }

    /**
     * 周期更新服务信息
     */
    public void scheduleUpdate() {
        // Each call drops a pending MSG_UPDATE and posts a new one 5000 ms later, so calls at 0 s,
        // 2 s and 3 s yield a single message at 8 s.
        if (handler != null) {
            handler.removeMessages(MSG_UPDATE);
            handler.sendEmptyMessageDelayed(MSG_UPDATE, UPDATE_DELAY_MS);
        }
    }

    /**
     * 上传实时服务信息
     */
    final void upLoadServiceInfo() {
        String deviceCode = PreferenceStore.getDeviceCode();
        int port = PreferenceStore.getTeleControlPort();
        // Both a non-empty device code and a port above zero are required; otherwise the method
        // only logs and sends nothing.
        if (!TextUtils.isEmpty(deviceCode) && port > 0) {
            Session session = Session.getInstance();
            String ip = Session.getInstance().getIPAddress(context);
            String hostname = DeviceUtils.getDomain(context);
            Map<String, String> map = new HashMap<>();
            map.put("id", deviceCode);
            map.put("ipAddress", ip);
            map.put("networkModel", NetworkUtil.getNetType(context) + "");
            map.put("openBluetooth", BleController.getInstance().isPublished() ? "true" : "false");
            map.put("openVoiceprint", SonicProxy.isPublished() ? "true" : "false");
            map.put("routeMac", NetworkUtil.getWifiBSSID(context));
            map.put("routeName", NetworkUtil.getNetWorkName(context));
            // The DataBean is serialized to JSON and stored as a string under serviceBody, so the
            // outer JSON carries a JSON document inside a string value.
            DataBean data = new DataBean();
            data.ip = ip;
            // The single tele-control port fills every protocol port field; only remote_port comes
            // from its own preference.
            data.port = port + "";
            data.raop_port = port + "";
            data.airplay_port = port + "";
            data.mirror_port = port + "";
            data.link_port = port + "";
            data.agent_port = port + "";
            data.remote_port = PreferenceStore.getRemotePort() + "";
            data.mac = MacAddressUtil.getMacAddress(context);
            data.version = Utils.getAllVersion();
            // Send time in epoch milliseconds, as text.
            data.tmp = System.currentTimeMillis() + "";
            data.hostname = hostname;
            data.name = PreferenceStore.getDeviceName();
            data.extendStr = "";
            data.uid = session.getUid();
            data.hid = session.getHid();
            data.a = Session.getInstance().mAppId;
            data.pt = "2";
            data.tunnels = MultiChannelUtils.isMultiChannelEnabled() ? "3" : "0";
            data.wr = "" + Feature.getWrState();
            data.mtr = Feature.isSupportImMonitor() ? "1" : "0";
            map.put("serviceBody", data.toJson().toString());

            String serviceUpdateBody = Utils.transformMapToJson(map);
            HttpRequestBuilder builder = new HttpRequestBuilder();
            AsyncHttpParameter parameter = new AsyncHttpParameter(CloudApiConfig.serviceUploadUrl, builder.buildBody(serviceUpdateBody));
            SinkLog.debug(TAG, "upLoadServiceInfo deviceServiceBody :" + serviceUpdateBody
                    + ", requestUrl:" + parameter.in.requestUrl);
            parameter.in.requestMethod = 1;
            parameter.in.requestHeaders = builder.buildHeaders();
            ServiceInfoUploadListener listener = new ServiceInfoUploadListener(this, builder);

            // A job left from an earlier upload of either kind is cancelled before this one is
            // queued.
            if (httpJob != null) {
                httpJob.cancel(true);
            }
            httpJob = AsyncManager.getInstance().exeHttpTask("upSerInf", parameter, listener);
        } else {
            SinkLog.i(TAG, "upLoadServiceInfo invalid deviceCode:" + deviceCode + ", port:" + port);
        }
    }

    /**
     * Returns total memory as text in MB, or an empty string when MemoryInfoUtil reports 0;
     * dividing by 1024 twice treats the value as bytes, e.g. 2147483648 gives "2048.0 MB".
     */
    private String getRamInfo() {
        String totalMem = "";
        // Refreshes MemoryInfoUtil's static fields so totalMemory reflects the current reading
        // before it is read.
        MemoryInfoUtil.update(context);
        if (MemoryInfoUtil.totalMemory != 0) {
            float memSize = ((float) MemoryInfoUtil.totalMemory) / 1024 / 1024;
            totalMem = "" + memSize + " MB";
        }
        return totalMem;
    }

    /**
     * Debounce delay used by scheduleUpdate.
     */
    private static final int UPDATE_DELAY_MS = 5000;
    /**
     * Bound to the main looper, so MSG_UPDATE is handled on the UI thread; each instance gets its
     * own handler.
     */
    private LBHandler handler = new LBHandler(Looper.getMainLooper(), "ServiceUpdater", new ServiceUpdateCallback(this));
    private static final int MSG_UPDATE = 1;

    /**
     * Removes every pending message and callback of the handler before the singleton reference is
     * dropped.
     */
    public static void release() {
        if (getInstance().handler != null) {
            getInstance().handler.removeCallbacksAndMessages(null);
        }
        instance = null;
    }
}
