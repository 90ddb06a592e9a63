/*
 * Uploads device and service records to the cloud in two steps. uploadDeviceInfo runs only while
 * no device code is stored and sends encrypted hardware and SDK details. DeviceInfoUploadListener
 * then stores the returned code and calls scheduleServiceUpload. That method posts message 1 on a
 * main-looper handler with a 5 s delay, replacing any pending one. ServiceUpdaterHandlerCallback
 * then calls uploadServiceInfo, which sends the address, ports and publish state tied to that
 * code. Both uploads share uploadJob, which each listener clears on reply.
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
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.api.BleAdvertisePublishState;
import com.hpplay.sdk.sink.cloud.CloudAPI;
import com.hpplay.sdk.sink.pincode.bean.DataBean;
import com.hpplay.sdk.sink.service.publish.BlueToothManager;
import com.hpplay.sdk.sink.service.publish.DeviceService;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DeviceProperties;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.HttpEncrypt;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.MacUtil;
import com.hpplay.sdk.sink.util.Memory;
import com.hpplay.sdk.sink.util.MultiChannel;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class ServiceUpdater {
    private static final String TAG = "ServiceUpdater";
    private static final int MSG_UPLOAD_SERVICE = 1;
    /**
     * Created lazily under the class lock; release sets it back to null, so the next getInstance
     * builds a new one with a fresh handler.
     */
    private static ServiceUpdater instance;
    Context context = Utils.getApplication();
    /**
     * Holds the running HTTP job; uploadServiceInfo cancels it before starting, and both listeners
     * reset it to null when their reply arrives.
     */
    AsyncHttpJob uploadJob = null;
    /**
     * Built on the main looper, so delayed service uploads are started from the UI thread.
     */
    private LBHandler handler = new LBHandler(Looper.getMainLooper(), TAG, new ServiceUpdaterHandlerCallback(this));
    private static final int UPLOAD_DELAY_MS = 5000;

    private ServiceUpdater() {
    }

    public static synchronized ServiceUpdater getInstance() {
        if (instance == null) {
            instance = new ServiceUpdater();
        }
        return instance;
    }

    public void uploadDeviceInfo() {
        String deviceCode = PreferenceStore.getDeviceCode();
        // A stored device code skips this upload entirely, so the request is only sent until
        // DeviceInfoUploadListener has saved a code.
        if (!TextUtils.isEmpty(deviceCode)) {
            SinkLog.i(TAG, "upLoadDeviceInfo ignore, " + deviceCode);
            return;
        }

        Session session = Session.getInstance();
        String requestUrl = CloudAPI.sDEVICE_INFO_UPLOAD_URL;
        SinkLog.i(TAG, "upLoadDeviceInfo url = " + requestUrl);
        Map<String, String> map = new HashMap<>();
        map.put("androidId", DeviceProperties.getAndroidID(context));
        map.put("androidSn", DeviceProperties.getAndroidSerial());
        map.put("appId", session.mAppId);
        map.put("brand", DeviceProperties.getBrand());
        map.put("cpu", DeviceUtil.getCPUSerial());
        map.put("deviceModel", session.getModel());
        map.put("hid", session.getHid());
        String mac = DeviceUtil.getMcNoneColon(context);
        // The MAC is sent without colons and in upper case.
        map.put("mac", mac.toUpperCase());
        map.put("manufacturer", Session.getInstance().getManufacturer());
        map.put("sdkVersion", Utils.getAllVersion());
        map.put("uid", session.getUid());
        map.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
        map.put("cpuCore", String.valueOf(DeviceProperties.getNumCores()));
        // The decoder's maximum H.264 size is sent as "width*height", for example 1920*1080, or as
        // an empty string when fewer than two values come back.
        int[] resolution = Session.getInstance().getDecoder().getMaxResolution(MediaFormat.MIMETYPE_VIDEO_AVC);
        if (resolution != null && resolution.length >= 2) {
            map.put("decodeResolution", resolution[0] + "*" + resolution[1]);
        } else {
            map.put("decodeResolution", "");
        }
        map.put("displayResolution", Utils.getScreenWidth(context) + "*" + Utils.getScreenHeight(context));
        map.put("ram", getRamInfo());
        boolean supportBle = Feature.isDevicePublishBlueToothEnable(context) == BleAdvertisePublishState.BLE_ADVERTISE_SUPPORTED;
        map.put("supportBluetooth", String.valueOf(supportBle));
        map.put("supportH265", !Session.getInstance().getDecoder().isSupportHevc() ? "false" : "true");
        String deviceInfoBody = Utils.transformMapToJson(map);
        SinkLog.debug(TAG, "upLoadDeviceInfo,deviceInfoBody: " + deviceInfoBody);
        HttpEncrypt httpEncrypt = new HttpEncrypt();
        // The body is encoded with this HttpEncrypt instance, and the same instance goes to the
        // listener, which needs it to decode the reply.
        AsyncHttpParameter in = new AsyncHttpParameter(requestUrl, httpEncrypt.encode(deviceInfoBody));
        in.in.requestMethod = 1;
        in.in.requestHeaders = httpEncrypt.buildHeader();
        DeviceInfoUploadListener httpCallback = new DeviceInfoUploadListener(this, httpEncrypt);
        uploadJob = AsyncManager.getInstance().exeHttpTask("upLod", in, httpCallback);
    }

    public void scheduleServiceUpload() {
        if (handler == null) {
            return;
        }
        // Removing the pending message first debounces: several calls within 5 seconds yield one
        // upload, 5 s after the last call.
        handler.removeMessages(MSG_UPLOAD_SERVICE);
        handler.sendEmptyMessageDelayed(MSG_UPLOAD_SERVICE, UPLOAD_DELAY_MS);
    }

    final void uploadServiceInfo() {
        String deviceCode = PreferenceStore.getDeviceCode();
        int publishTrunkPort = PreferenceStore.getTeleControlPort();
		// Needs both a device code and a positive tele-control port; otherwise it logs and returns
		// without sending.
		if (TextUtils.isEmpty(deviceCode) || publishTrunkPort <= 0) {
			SinkLog.i(TAG, "upLoadServiceInfo invalid deviceCode:" + deviceCode + ", port:" + publishTrunkPort);
			return;
		}
        Session session = Session.getInstance();
		String ip = Session.getInstance().getIPAddress(context);
		String domain = DeviceUtils.getDomain(context);

		Map<String, String> deviceServiceMap = new HashMap<>();
		deviceServiceMap.put("id", deviceCode);
		deviceServiceMap.put("ipAddress", ip);
		deviceServiceMap.put("networkModel", "" + NetworkUtil.getNetType(context));
		deviceServiceMap.put("openBluetooth", BlueToothManager.getInstance().isPublished() ? "true" : "false");
		deviceServiceMap.put("openVoiceprint", !DeviceService.isVoiceprintOpen() ? "false" : "true");
		deviceServiceMap.put("routeMac", NetworkUtil.getWifiBSSID(context));
		deviceServiceMap.put("routeName", NetworkUtil.getNetWorkName(context));
		DataBean data = new DataBean();
		data.ip = ip;
		// The same tele-control port is reported in every port field here; only remote_port comes
		// from a separate stored value.
		data.port = "" + publishTrunkPort;
		data.raop_port = "" + publishTrunkPort;
		data.airplay_port = "" + publishTrunkPort;
		data.mirror_port = "" + publishTrunkPort;
		data.link_port = "" + publishTrunkPort;
		data.agent_port = "" + publishTrunkPort;
		data.remote_port = "" + PreferenceStore.getRemotePort();
		data.mac = MacUtil.getMacMd5(context);
		data.version = Utils.getAllVersion();
		data.tmp = "" + System.currentTimeMillis();
		data.hostname = domain;
		data.name = PreferenceStore.getDeviceName();
		data.extendStr = "";
		data.uid = session.getUid();
		data.hid = session.getHid();
		data.a = Session.getInstance().mAppId;
		data.pt = "2";
		// tunnels is "3" with multi-channel support and "0" otherwise; mtr and appRightsSync are
		// likewise 1 or 0 flags.
		data.tunnels = MultiChannel.isSupportMultiChannel() ? "3" : "0";
		data.wr = "" + Feature.getWrState();
		data.mtr = Feature.isSupportImMonitor() ? "1" : "0";
		data.appRightsSync = "" + (ConfigControl.isLeboApk ? 1 : 0);
		// The service data is turned into a JSON string and stored as a string value in the outer
		// map, so serviceBody is JSON text nested inside JSON.
		deviceServiceMap.put("serviceBody", data.toJson().toString());
		String deviceServiceBody = Utils.transformMapToJson(deviceServiceMap);

		String requestUrl = CloudAPI.sDEVICE_SERVICE_UPLOAD_URL;
		HttpEncrypt httpEncrypt = new HttpEncrypt();
		AsyncHttpParameter in = new AsyncHttpParameter(requestUrl, httpEncrypt.encode(deviceServiceBody));
		SinkLog.debug(TAG, "upLoadServiceInfo deviceServiceBody :"+deviceServiceBody+", requestUrl:" + in.in.requestUrl);

		in.in.requestMethod = 1;
		in.in.requestHeaders = httpEncrypt.buildHeader();
		ServiceInfoUploadListener httpCallback = new ServiceInfoUploadListener(this, httpEncrypt);
		// A job still in flight, including a device-info upload, is cancelled before the new one
		// is stored in uploadJob.
		if (uploadJob != null) {
			uploadJob.cancel(true);
		}
		uploadJob = AsyncManager.getInstance().exeHttpTask("upSerInf", in, httpCallback);
	}

    private String getRamInfo() {
        Memory.update(context);
        if (Memory.RAM != 0) {
            // RAM is divided by 1024 twice as a float; 2,147,483,648 gives "2048.0 MB", and zero
            // gives an empty string.
            return Memory.RAM / 1024.0f / 1024.0f + " MB";
        } else {
            return "";
        }
    }

    public static void release() {
        // Clears every pending message, including a scheduled service upload, before dropping the
        // singleton.
        if (getInstance().handler != null) {
            getInstance().handler.removeCallbacksAndMessages(null);
        }
        instance = null;
    }

}
