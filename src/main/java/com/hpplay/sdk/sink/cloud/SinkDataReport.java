/*
 * Builds analytics records and queues them for upload: daily login and logout, mirror (st 2) and
 * push (st 1) events, ad, vip and page events, the installed-app list and connection events. Most
 * methods fill a string map with st, sn, the session id and playInfo fields and pass it to
 * DataReportShare.addTask; login and the alive report send a JSON body instead. After a successful
 * receive report or start event, an end record is cached in ReportCache, and the end report later
 * sends measured values in place of its placeholders. One shared instance keeps per-uid connection
 * sids and the receive time read at first decode.
 */
package com.hpplay.sdk.sink.cloud;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.datareport.DataReport;
import com.hpplay.common.datareport.ReportBean;
import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.common.utils.NetworkUtil;
import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.adapter.SystemPropertyCache;
import com.hpplay.sdk.sink.bean.PostADBean;
import com.hpplay.sdk.sink.bean.cloud.AppListReportBean;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.common.datareport.WrSinkDataReport;
import com.hpplay.sdk.sink.mirror.CloudMirrorEntrance;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.ReportCache;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.AesUtils;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.DeviceProperties;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.DramaUtil;
import com.hpplay.sdk.sink.util.FormatUtils;
import com.hpplay.sdk.sink.util.MacTask;
import com.hpplay.sdk.sink.util.MacUtil;
import com.hpplay.sdk.sink.util.NetworkUtils;
import com.hpplay.sdk.sink.util.ScreenSizeHelper;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.bandwidth.BandWidth;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// 事件报表&性能日志&播放过程上报
public class SinkDataReport {
    private final static String TAG = "SinkDataReport";
    /**
     * The single shared instance. initLocalInstance sets it under the class lock and release sets
     * it back to null, after which getInstance builds a fresh one with an empty connection-sid map
     * and a zero receive time.
     */
    private static SinkDataReport instance;

    /**
     * Values stored under key_new_installation and sent as new_in: 1 until the first login has
     * run, 0 from then on.
     */
    private static final int IS_NEW_INSTALLATION_TRUE = 1;
    private static final int IS_NEW_INSTALLATION_FALSE = 0;

    /**
     * Connection sids keyed by source uid. They are only added, never removed, except when release
     * drops the whole instance.
     */
    private Map<String, String> mConnectSidMap = new HashMap<>();

    /**
     * Sets up DataReport with the application context rather than the given one, then returns the
     * shared instance. A second call sets DataReport up again but keeps any instance that already
     * exists, so per-instance state such as the connection sids survives.
     */
    public static SinkDataReport initDataReport(Context context) {
        SinkLog.i(TAG, "initDataReport");
        DataReport.initDataReport(context.getApplicationContext(), "YOUR_DATA_REPORT_KEY");
        return initLocalInstance();
    }

    /**
     * Returns today's local date as yyyy-MM-dd, the key that login and logout compare with the
     * stored one so each is sent once per day. A new formatter is made per call, and it uses the
     * default time zone, so the day changes at the device's local midnight.
     */
    public String getCurrentData() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        return formatter.format(calendar.getTime());
    }

    /**
     * Lazily creates the instance from the application context. It throws NullPointerException if
     * neither initDataReport nor the application context is available.
     */
    public static SinkDataReport getInstance() {
        // The null check and the creation both run under the class lock. initDataReport takes the
        // same lock again inside initLocalInstance, which Java allows because the monitor is
        // re-entrant, so no deadlock arises.
        synchronized (SinkDataReport.class) {
            if (instance == null) {
                Context context = Utils.getApplication();
                if (context == null) {
                    throw new NullPointerException("must call after initDataReport");
                }
                return initDataReport(context);
            }
        }
        return instance;
    }

    /**
     * The report switch is read once here; later changes in Switch reach the queues only through
     * updateSwitch.
     */
    private SinkDataReport() {
        DataReportShare.getInstance().setReportSwitch(Switch.getInstance().isDataReportEnable());
    }

    /**
     * Re-reads the data-report switch and passes it to both the immediate queue in DataReportShare
     * and the batch queue, so the two are updated together.
     */
    public void updateSwitch() {
        DataReportShare.getInstance().setReportSwitch(Switch.getInstance().isDataReportEnable());
        BatchDataReport.getInstance().updateSwitch();
    }

    /**
     * Wall-clock time of the last onMirrorReceive, used by onMirrorDecodeFirst as the start of
     * first_fps_timer. 0 means no receive has been seen by this instance. It is not cleared after
     * a decode, so a second decode-first call measures from the same receive.
     */
    private long mFirstFrameToScreen = 0;
    /**
     * Reset to false by onMirrorReceive and sent as ndb, 1 or 0, by onMirrorDecodeFirst. It is
     * public, and this class itself only ever assigns false to it.
     */
    public boolean isMirrorShowHarass = false;

    // 登录
    public void login() {
        // Login is reported at most once per calendar day. The date string "yyyy-MM-dd" is
        // compared with the last stored login date, and it is stored before the report is queued.
        // So if the upload fails later, the login is still not sent again that day.
        String data = getCurrentData();
        SinkLog.i(TAG, "login,data: " + data);
        if (!TextUtils.isEmpty(data)
                && data.equalsIgnoreCase(Preference.getInstance().getString("key_sdk_new_login_time", ""))) {
            SinkLog.i(TAG, "login,no need repeat report data");
            return;
        } else {
            Preference.getInstance().putString("key_sdk_new_login_time", data);
        }
        // The new-install flag defaults to 1 when nothing is stored, then is set to 0 at once.
        // Only the first login after install reports new_in=1; every later login reports 0.
        int new_in = Preference.getInstance().getInt("key_new_installation", IS_NEW_INSTALLATION_TRUE);
        SinkLog.i(TAG, "login,new_in: " + new_in);
        if (new_in == IS_NEW_INSTALLATION_TRUE) {
            Preference.getInstance().putInt("key_new_installation", IS_NEW_INSTALLATION_FALSE);
        }
        // 获取无线mac地址
        String wlanMac = DeviceUtil.getMc("wlan0");
        if (TextUtils.isEmpty(wlanMac)) {
            // Falls back to the synchronous lookup only when the quick lookup gives nothing; the
            // eth0 address below uses the same two steps.
            wlanMac = DeviceUtil.getMcSync("wlan0");
        }
        // 系统返回的默认无效mac置空
        if ("02:00:00:00:00:00".equals(wlanMac)) {
            SinkLog.i(TAG, "login,wlanMac: " + wlanMac + " set null");
            wlanMac = "";
        }
        // 获取有线mac地址
        String ethMac = DeviceUtil.getMc("eth0");
        if (TextUtils.isEmpty(ethMac)) {
            ethMac = DeviceUtil.getMcSync("eth0");
        }
        if ("02:00:00:00:00:00".equals(ethMac)) {
            SinkLog.i(TAG, "login,ethMac: " + ethMac + " set null");
            ethMac = "";
        }
        // The ability value is read before the body is built and sent near its end as
        // ability_type.
        String ability_type = BuFeature.getSdkAbility();
        SinkLog.i(TAG, "login,ability_type: " + ability_type);
        JSONObject object = new JSONObject();
        try {
            // st 4 with sn 1 marks a login; logout sends st 4 with sn 3 and the cloud connect
            // event st 4 with sn 406.
            object.put("st", "4");
            object.put("sn", "1");
            object.put("cpuid", DeviceUtil.getCPUSerial());
            // The Wi-Fi MAC is sent only as hashes: mdc holds the MD5 and mds the SHA-256 of the
            // same MAC with its colons removed. The Android ID, serial, BSSID and SSID below are
            // likewise sent only as hash pairs.
            object.put("mdc", Utils.anonymizeByMD5(DataReportShare.getInstance().getNoneColonValue(wlanMac)));
            object.put("mds", Utils.anonymizeBySHA256(DataReportShare.getInstance().getNoneColonValue(wlanMac)));
            object.put("aidc", Utils.anonymizeByMD5(DeviceProperties.getAndroidID(Utils.getApplication())));
            object.put("aids", Utils.anonymizeBySHA256(DeviceProperties.getAndroidID(Utils.getApplication())));
            // The serial is URL-encoded before hashing, so both hashes are of the encoded form of
            // the serial.
            object.put("slndc", Utils.anonymizeByMD5(Utils.encodeUrlField(DeviceProperties.getAndroidSerial())));
            object.put("slnds", Utils.anonymizeBySHA256(Utils.encodeUrlField(DeviceProperties.getAndroidSerial())));
            object.put("mldc", Utils.anonymizeByMD5(DataReportShare.getInstance().getNoneColonValue(ethMac)));
            object.put("mlds", Utils.anonymizeByMD5(DataReportShare.getInstance().getNoneColonValue(ethMac)));
            object.put("bssdc", Utils.anonymizeByMD5(NetworkUtil.getWifiBSSID(Utils.getApplication())));
            object.put("bssds", Utils.anonymizeBySHA256(NetworkUtil.getWifiBSSID(Utils.getApplication())));
            object.put("bsswidc", Utils.anonymizeByMD5(NetworkUtil.getWifiSSID(Utils.getApplication())));
            object.put("bsswids", Utils.anonymizeBySHA256(NetworkUtil.getWifiSSID(Utils.getApplication())));
            object.put("j", Session.getInstance().getModel());
            object.put("br", DeviceProperties.getBrand());
            object.put("bo", DeviceProperties.getBoard());
            object.put("av", Session.getInstance().getAVCName());
            object.put("f", Session.getInstance().getManufacturer());
            object.put("pk", Utils.getApplication().getPackageName());
            object.put("cpu", Session.getInstance().getNumCores());
            // ecjs carries the decoder information from the session's decoder; udn is the DLNA
            // uuid as returned by peekDlnaUuid.
            object.put("ecjs", Session.getInstance().getDecoder().getDeCoderInfo());
            object.put("udn", PreferenceStore.peekDlnaUuid());
            object.put("new_in", new_in);
            object.put("l", Locale.getDefault().getLanguage());
            object.put("n", NetworkUtils.getNetType(Utils.getApplication()));
            // The two dongle fields are added only when both the hardware check and the app flag
            // hold; on other devices the keys are absent rather than empty.
            if (Feature.isHisiDongle() && ConfigControl.isLeboApk) {
                object.put("dgfv", SystemPropertyCache.getProperty("ro.build.version.lebover"));
                object.put("dgsn", DeviceUtils.getDongleDSN());
            }
            object.put("ms", "1");
            JSONArray extDataArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            // panel_size is added before the inner try, so it stays in device_ext_data even when
            // reading one of the later device properties fails.
            jsonObject.put("panel_size", ScreenSizeHelper.getScreenSize());
            extDataArray.put(jsonObject);
            // A separate try means one failing device property only drops the entries not yet
            // added. The rest of the login payload, including device_ext_data with the entries
            // already in it, is still sent.
            try {
                JSONObject deviceName = new JSONObject();
                deviceName.put("device_name", DeviceProperties.getProduct());
                extDataArray.put(deviceName);
                JSONObject device = new JSONObject();
                device.put("device", DeviceProperties.getDevice());
                extDataArray.put(device);
                JSONObject platForm = new JSONObject();
                platForm.put("device_platform", SystemPropertyCache.getProperty("ro.board.platform"));
                extDataArray.put(platForm);
                JSONObject firmwareTag = new JSONObject();
                firmwareTag.put("firmwaretag", SystemPropertyCache.getProperty("ro.build.firmwaretag"));
                extDataArray.put(firmwareTag);
                JSONObject clientType = new JSONObject();
                clientType.put("clientType", Session.getInstance().getClientType(null));
                extDataArray.put(clientType);
                SinkLog.i(TAG, "login,extDataArray: " + extDataArray);
            } catch (Exception e) {
                SinkLog.w(TAG, "set device info " + e);
            }
            object.put("device_ext_data", extDataArray);
            object.put("ability_type", ability_type);
            // Common parameters come as "k1=v1&k2=v2" and are copied into the JSON body. A pair
            // with no "=" or an empty value splits into fewer than 2 parts and is skipped. A value
            // holding a further "=" keeps only the text up to that "="; for example "a=b=c" gives
            // a="b". A key already set above is overwritten.
            String[] pars = DataReportShare.getInstance().getPreParameter().split("&");
            for (String s : pars) {
                String[] p = s.split("=");
                if (p.length >= 2) {
                    object.put(p[0], p[1]);
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        ReportBean reportBean = new ReportBean();
        // The object is serialized once here; any key put into it after this line would not reach
        // the request.
        String requestParams = object.toString();
        SinkLog.i(TAG, "login,requestParams: " + requestParams);
        SinkLog.i(TAG, "login,device_ext_data: " + object.optString("device_ext_data"));
        AsyncHttpParameter httpParameter = new AsyncHttpParameter(CloudAPI.sReportLogIn, requestParams);
        // requestMethod 1 makes this a request that carries a body, because the parameters go as a
        // JSON string rather than a query map.
        httpParameter.in.requestMethod = 1;
        reportBean.httpParameter = httpParameter;
        // addTask only queues the bean; this method returns without waiting for the upload or its
        // result.
        DataReportShare.getInstance().addTask(reportBean);

        // This records login as the last event. mLastSessionId and mLastUri are cleared, so later
        // reports do not inherit the previous cast's session or uri.
        DataReportShare.getInstance().mLastST = "4";
        DataReportShare.getInstance().mLastSN = "1";
        DataReportShare.getInstance().mLastSessionId = "";
        DataReportShare.getInstance().mLastUri = "";
    }

    // 登出
    public void logout() {
        // Logout uses its own per-day key, so one logout report is sent per calendar day,
        // independent of the login key.
        String data = getCurrentData();
        SinkLog.i(TAG, "logout,data: " + data);
        if (!TextUtils.isEmpty(data)
                && data.equalsIgnoreCase(Preference.getInstance().getString("key_sdk_logout_time", ""))) {
            SinkLog.i(TAG, "logout,no need repeat report data");
            return;
        } else {
            Preference.getInstance().putString("key_sdk_logout_time", data);
        }
        // Logout sends only st 4 and sn 3 in a map, with none of the device fields that login puts
        // in its JSON body.
        Map<String, String> regs = new HashMap<>();
        regs.put("st", "4");
        regs.put("sn", "3");
        DataReportShare.getInstance().addTask(CloudAPI.sReportLogOut, regs);
    }

    // 云连接事件
    public void onCloudConnect(String sessionID, boolean isSuccess) {
        // Sent on every call with no daily or duplicate check; sta follows isSuccess as 1 or 0,
        // and ls is the wall-clock time in milliseconds.
        SinkLog.i(TAG, "onCloudConnect ");
        Map<String, String> regs = new HashMap<>();
        regs.put("st", "4");
        regs.put("sn", "406");
        regs.put("ls", "" + System.currentTimeMillis());
        regs.put("s", sessionID);
        regs.put("sta", isSuccess ? "1" : "0");
        DataReportShare.getInstance().addTask(CloudAPI.sReportConnect, regs);
    }

    // 投屏画面接收事件
    public void onMirrorReceive(OutParameters playInfo, String userStamp, String roomId, int archDeviceIndex) {
        // A null playInfo returns before the per-cast fields are reset, so the previous receive
        // time and harass flag stay as they were.
        if (playInfo == null) {
            SinkLog.w(TAG, "onMirrorReceive empty playInfo");
            return;
        }
        // These reset the per-cast state read later by onMirrorDecodeFirst. mFirstFrameToScreen is
        // the start point of first_fps_timer, and the harass flag starts as false.
        isMirrorShowHarass = false;
        mFirstFrameToScreen = System.currentTimeMillis();
        // current is read separately from mFirstFrameToScreen, so the two can differ by a
        // millisecond; current is the value sent as ls and saved as the mirror start time.
        long current = System.currentTimeMillis();
        Map<String, String> regs = new HashMap<>();
        regs.put("st", "2");
        regs.put("sn", "3");
        // s, ks and uri are sent by every mirror event in this class, so each event carries the
        // same session id from DataReportShare and the same key and uri of this cast.
        regs.put("s", DataReportShare.getInstance().getSessionID(playInfo));
        regs.put("ks", playInfo.getKey());
        regs.put("uri", playInfo.urlID);
        regs.put("se", playInfo.getSubSession());
        regs.put("ls", current + "");
        regs.put("p", getProtocol(playInfo));
        regs.put("mt", playInfo.mimeType + "");
        regs.put("dt", String.valueOf(playInfo.sourceDeviceType));
        // cdi is the caller's device index as a decimal string, and dt is the source device type.
        regs.put("cdi", archDeviceIndex + "");
        regs.put("sta", "1");
        // The BSSID lookup is wrapped on its own, so a failure drops only bssdc and bssds; the MAC
        // and IP fields below are still added.
        try {
            regs.put("bssdc", Utils.anonymizeByMD5(NetworkUtils.getWifiBSSID(Utils.getApplication())));
            regs.put("bssds", Utils.anonymizeBySHA256(NetworkUtils.getWifiBSSID(Utils.getApplication())));
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        // The source MAC goes only as an MD5 in cm, while the ARP-resolved MAC for the source IP
        // gets both an MD5 and a SHA-256; clip is the source IP as given.
        regs.put("cm", Utils.anonymizeByMD5(playInfo.sourceMac));
        String arpMac = MacTask.getArpMac(playInfo.sourceIp);
        regs.put("arp_mdc", Utils.anonymizeByMD5(arpMac));
        regs.put("arp_mds", Utils.anonymizeBySHA256(arpMac));
        regs.put("clip", playInfo.sourceIp);
        regs.put("pt", playInfo.castHandleType + "");
        // Protocol 103 reports also carry the room id and use urlID as the cloud-mirror id.
        if (playInfo.protocol == Bridge.PROTOCOL_CLOUD_MIRROR) {
            regs.put("lnb", roomId);
            regs.put("mci", playInfo.urlID);
        }
        regs.put("lbid", userStamp);
        if (!TextUtils.isEmpty(playInfo.sourceDeviceModel)) {
            try {
                // The model is URL-encoded, so a model named Model X 2 is sent as Model+X+2. An
                // encoding failure drops only cdm.
                String sourceDeviceModel = URLEncoder.encode(playInfo.sourceDeviceModel, "utf-8");
                regs.put("cdm", sourceDeviceModel);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        if (!TextUtils.isEmpty(playInfo.sourceOSVersion)) {
            // The OS version is sent as given, without URL encoding, and only when it is not
            // empty.
            regs.put("cds", playInfo.sourceOSVersion);
        }
        SinkLog.i(TAG, "onMirrorReceive: " + Utils.getMapParams(regs));
        // The start time is saved before the report is queued. ReportCache measures mirror
        // duration from it whether or not the upload succeeds.
        ReportCache.getInstance().saveMirrorStartTime(playInfo, current);
        DataReportShare.getInstance().addTask(CloudAPI.sReportMirror, regs, new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter param) {
                // A fallback end record with ec=001 is cached only after the receive report is
                // accepted (resultType 0). If the session ends without a normal end report, this
                // cached record stands in for it.
                if (param.out != null && param.out.resultType == 0) {
                    // 上报成功后缓存一份结束数据(ec=001)
                    Map<String, String> badInfoRegs = getMirrorEndData(playInfo, "001");
                    // Type 2 here matches this record's st value; the push path saves its records
                    // with type 1.
                    ReportCache.getInstance().saveEvent(playInfo, badInfoRegs, 2, true);
                } else {
                    SinkLog.w(TAG, "onMirrorReceive fail");
                }
            }
        });
    }

    /**
     * playInfo is not null-checked here. Callers must pass a valid one, because getKey() and
     * getProtocol() read it directly.
     */
    public void onMirrorDecodeFirst(OutParameters playInfo, int mcs) {
        Map<String, String> regs = new HashMap<>();
        regs.put("st", "2");
        // sn 90 is the first-decoded-frame event; the mcs argument is sent in lt.
        regs.put("sn", "90");
        regs.put("s", DataReportShare.getInstance().getSessionID(playInfo));
        regs.put("ks", playInfo.getKey());
        regs.put("uri", playInfo.urlID);
        regs.put("se", playInfo.getSubSession());
        regs.put("ls", System.currentTimeMillis() + "");
        regs.put("lt", mcs + "");
        regs.put("p", getProtocol(playInfo));
        regs.put("mt", playInfo.mimeType + "");
        regs.put("sta", "1");
        // Time from the receive event to the first decoded frame, in ms. For example, receive at
        // 1000 and decode at 1450 report 450. It reports 0 if no receive was seen since start.
        regs.put("first_fps_timer", "" + (mFirstFrameToScreen !=
                0 ? (System.currentTimeMillis() - mFirstFrameToScreen) : 0));
        // The room join time comes from QualityCollection, not from a field of this class.
        regs.put("group_checkin_timer", "" + QualityCollection.getInstance().getJoinRoomTime());
        regs.put("ndb", isMirrorShowHarass ? "1" : "0");
        regs.put("pt", playInfo.castHandleType + "");
        if (playInfo.protocol == Bridge.PROTOCOL_CLOUD_MIRROR) {
            // The room id comes from the current cloud-mirror entrance rather than from a
            // parameter as in onMirrorReceive; with no entrance lnb is left out while mci is still
            // sent.
            CloudMirrorEntrance mirrorEntrance = PublicCastClient.getInstance().getCloudMirrorEntrance();
            if (mirrorEntrance != null) {
                regs.put("lnb", mirrorEntrance.getRoomID());
            }
            regs.put("mci", playInfo.urlID);
        }
        SinkLog.online(TAG, "onMirrorDecodeFirst: " + Utils.getMapParams(regs));
        DataReportShare.getInstance().addTask(CloudAPI.sReportMirror, regs);
    }

    //开始投屏成功
    public void onMirrorSuccess(OutParameters playInfo, int frameRate, String resolution, String uid, String room_id) {
        if (playInfo == null) {
            SinkLog.w(TAG, "onMirrorSuccess empty playInfo");
            return;
        }
        Map<String, String> regs = new HashMap<>();
        regs.put("st", "2");
        regs.put("sn", "100");
        regs.put("s", DataReportShare.getInstance().getSessionID(playInfo));
        regs.put("ks", playInfo.getKey());
        regs.put("uri", playInfo.urlID);
        regs.put("se", playInfo.getSubSession());
        regs.put("ls", System.currentTimeMillis() + "");
        regs.put("p", getProtocol(playInfo));
        regs.put("mt", playInfo.mimeType + "");
        // fp and sr carry the frame rate and resolution string given by the caller, and lbid below
        // is the uid argument.
        regs.put("fp", frameRate + "");
        regs.put("sr", resolution);
        regs.put("sta", "1");
        regs.put("pt", playInfo.castHandleType + "");
        if (playInfo.protocol == Bridge.PROTOCOL_CLOUD_MIRROR) {
            regs.put("mci", playInfo.urlID);
            regs.put("lnb", room_id);
        }
        regs.put("lbid", uid);
        regs.put("dt", String.valueOf(playInfo.sourceDeviceType));
        // The success report is queued before the end template is cached, and unlike
        // onMirrorReceive the caching does not wait for the server's answer.
        DataReportShare.getInstance().addTask(CloudAPI.sReportMirror, regs);
        SinkLog.i(TAG, "onMirrorSuccess" + Utils.getMapParams(regs));
        //投屏成功后缓存一份结束数据
        ReportCache.getInstance().markStarted(playInfo);
        Map<String, String> badInfoRegs = getMirrorEndData(playInfo, null);
        ReportCache.getInstance().saveEvent(playInfo, badInfoRegs, 2, true);
    }

    //投屏错误
    public void onMirrorError(OutParameters playInfo, int fl,
                              String errorType, String errorCode, String userStamp, String roomID) {
        // Shorter overload. ljs and lrjs are 0 and lextra is empty, and those fields are only
        // added for protocol 103.
        onMirrorError(playInfo, fl, errorType, errorCode, userStamp, roomID, 0, 0, "");
    }

    /**
     * The full error report. ljsCode, lrjsCode and extra are sent only for the cloud-mirror
     * protocol; for any other protocol they are ignored.
     */
    public void onMirrorError(OutParameters playInfo, int fl,
                              String errorType, String errorCode, String userStamp, String roomID,
                              int ljsCode, int lrjsCode, String extra) {
        if (playInfo == null) {
            SinkLog.w(TAG, "onMirrorError empty playInfo");
            return;
        }
        SinkLog.online(TAG, "onMirrorError " + errorType + "/" + errorCode);
        Map<String, String> regs = new HashMap<>();
        regs.put("st", "2");
        // Errors share sn "100" with success; sta "2" marks the failure. ec is added only when a
        // code is given, and the same code then goes to the error log.
        regs.put("sn", "100");
        regs.put("s", DataReportShare.getInstance().getSessionID(playInfo));
        regs.put("ks", playInfo.getKey());
        regs.put("uri", playInfo.urlID);
        regs.put("se", playInfo.getSubSession());
        regs.put("ls", "" + System.currentTimeMillis());
        regs.put("p", getProtocol(playInfo));
        regs.put("mt", "" + playInfo.mimeType);
        // fl is sent as fp, the same key that onMirrorSuccess uses for the frame rate.
        regs.put("fp", "" + fl);
        regs.put("sta", "2");
        // errorType is put as given; a null value stays in the map as a null entry, which HashMap
        // permits.
        regs.put("et", errorType);
        if (!TextUtils.isEmpty(errorCode)) {
            regs.put("ec", errorCode);
        }
        regs.put("pt", playInfo.castHandleType + "");
        if (playInfo.protocol == Bridge.PROTOCOL_CLOUD_MIRROR) {
            regs.put("mci", playInfo.urlID);
            regs.put("lnb", roomID);
            regs.put("ljs", ljsCode + "");
            regs.put("lrjs", lrjsCode + "");
            regs.put("lextra", extra);
        }
        regs.put("lbid", userStamp);
        regs.put("dt", String.valueOf(playInfo.sourceDeviceType));
        SinkLog.i(TAG, "onMirrorError: " + Utils.transformMapToJson(regs));
        DataReportShare.getInstance().addTask(CloudAPI.sReportMirror, regs);
        // The error log receives errorCode even when it was empty and therefore left out of ec.
        SinkErrorLog.getInstance().handleErrorCode(errorCode, playInfo.urlID);
    }

    /**
     * This is the real end report. It starts from the template in getMirrorEndData and overwrites
     * the -1 placeholders with measured values. ReportCache sends it with the final flag false,
     * unlike the cached versions.
     */
    public void onMirrorEnd(OutParameters playInfo, int nd, int cd, String acd,
                            long ab, long mab, int etc, int etp, String userStamp, String room_id) {
        if (playInfo == null) {
            SinkLog.w(TAG, "onMirrorEnd empty playInfo");
            return;
        }
        FormatUtils.printStopReason(etc, etp);
        Map<String, String> regs = getMirrorEndData(playInfo, null);
        // ls is refreshed to the end time; the template set it when it was built just before.
        regs.put("ls", System.currentTimeMillis() + "");
        regs.put("nd", nd + "");
        regs.put("cd", cd + "");
        // acd replaces the template's empty string and may itself be null.
        regs.put("acd", acd);
        regs.put("ab", ab + "");
        regs.put("mab", mab + "");
        regs.put("etc", etc + "");
        regs.put("etp", etp + "");
        if (playInfo.protocol == Bridge.PROTOCOL_CLOUD_MIRROR) {
            // For the cloud-mirror protocol the room_id argument replaces any lnb the template
            // took from the entrance; for other protocols the template's value, if any, stays.
            regs.put("lnb", room_id);
        }
        regs.put("lbid", userStamp);
        SinkLog.online(TAG, "onMirrorEnd, stopReason:" + etc + ",stopDetail:" + etp);
        ReportCache.getInstance().reportEvent(playInfo, regs, 2, false);
    }

    /**
     * This sends the current end template as a cached event (flag true) with placeholders of -1.
     * "lt" holds the duration measured so far.
     */
    public void updateMirrorDuration(OutParameters playInfo) {
        // Each call rebuilds the template, so lt reflects the duration at the time of this call
        // and ls the current time; repeated calls send a fresh record each time.
        Map<String, String> badInfoRegs = getMirrorEndData(playInfo, null);
        ReportCache.getInstance().reportEvent(playInfo, badInfoRegs, 2, true);
    }

    /**
     * Builds the mirror end record (sn 102). Metrics not yet known are set to -1 and acd to empty
     * so the record can be cached and sent before the real end. It returns null when playInfo is
     * null, and callers that use the result directly would then fail. resetType, when not empty,
     * becomes "ec", for example "001".
     */
    public Map<String, String> getMirrorEndData(OutParameters playInfo, String resetType) {
        if (playInfo == null) {
            SinkLog.w(TAG, "getMirrorEndData empty playInfo");
            return null;
        }
        Map<String, String> regs = new HashMap<>();
        regs.put("st", "2");
        regs.put("sn", "102");
        regs.put("s", DataReportShare.getInstance().getSessionID(playInfo));
        regs.put("ks", playInfo.getKey());
        regs.put("uri", playInfo.urlID);
        regs.put("se", playInfo.getSubSession());
        // ls is the build time; onMirrorEnd overwrites it, while the cached copies keep it.
        regs.put("ls", System.currentTimeMillis() + "");
        regs.put("p", getProtocol(playInfo));
        regs.put("mt", playInfo.mimeType + "");
        regs.put("cm", Utils.anonymizeByMD5(playInfo.sourceMac));
        regs.put("pt", playInfo.castHandleType + "");
        regs.put("dt", String.valueOf(playInfo.sourceDeviceType));
        regs.put("sta", "1");

        // Cloud-mirror sessions also report the room id, when an entrance exists, and the mailing
        // type for this session id.
        if (BuUtils.isCloudMirror(playInfo)) {
            regs.put("mci", playInfo.urlID);
            CloudMirrorEntrance cloudMirrorEntrance = PublicCastClient.getInstance().getCloudMirrorEntrance();
            if (cloudMirrorEntrance != null) {
                regs.put("lnb", cloudMirrorEntrance.getRoomID());
            }
            // The mailing type is looked up by the session id of playInfo rather than by its
            // urlID.
            regs.put("mailing_type", String.valueOf(CloudMirrorEntrance.getMailType(playInfo.sessionID)));
        }
        // lbid is derived from sourceUid here, whereas the other mirror events take it from a
        // caller argument; onMirrorEnd overwrites it with its userStamp.
        regs.put("lbid", BuUtils.getVuuid(playInfo.sourceUid));
        regs.put("lt", String.valueOf(ReportCache.getInstance().getMirrorDuration(playInfo)));
        regs.put("nd", "-1");
        regs.put("cd", "-1");
        regs.put("acd", "");
        regs.put("ab", "-1");
        regs.put("mab", "-1");
        regs.put("etc", "-1");
        regs.put("etp", "-1");
        // With resetType "001" the record carries ec=001; with null or empty no ec key is added at
        // all.
        if (!TextUtils.isEmpty(resetType)) {
            regs.put("ec", resetType);
        }
        return regs;
    }

    //投屏中日志
    @Deprecated
    public void onMirrorAlive(OutParameters playInfo, BandWidth bandwidth,
                              int lags, int srcWidth, int srcHeight, int bitRate, int srcType) {
        if (playInfo == null) {
            SinkLog.w(TAG, "onMirrorAlive empty playInfo");
            return;
        }
        Map<String, String> regs = new HashMap<>();
        regs.put("st", "2");
        regs.put("sn", "101");
        regs.put("s", DataReportShare.getInstance().getSessionID(playInfo));
        regs.put("ks", playInfo.getKey());
        regs.put("uri", playInfo.urlID);
        regs.put("mt", playInfo.mimeType + "");
        // The bandwidth and fps keys are omitted entirely when no BandWidth object is given.
        if (bandwidth != null) {
            regs.put("ab", bandwidth.getAvgBandWidth() + "");//平均带宽
            regs.put("mab", bandwidth.getMaxBandWidth() + "");//最大下载带宽
            regs.put("mib", bandwidth.getMinBandWidth() + "");//最小下载带宽
            regs.put("fp", bandwidth.getFps() + "");//当前帧率
        }
        regs.put("lag", lags + "");
        // sr joins the source size with an upper-case X; a width of 1920 and a height of 1080 give
        // 1920X1080.
        regs.put("sr", srcWidth + "X" + srcHeight);
        regs.put("bi", bitRate + "");//视频码率
        regs.put("suc", playInfo.sourceUid);
        regs.put("csc", playInfo.sourceChannel);
        regs.put("srt", srcType + "");
        DataReportShare.getInstance().addTask(CloudAPI.sReportMirrorAlive, regs);
    }

    //投屏中日志
    public void onMirrorAliveReport(OutParameters playInfo, BandWidth bandwidth, int lags, int srcWidth,
                                    int srcHeight, int bitRate, int srcType, long rvMsgLen) {
        if (playInfo == null) {
            SinkLog.w(TAG, "onMirrorAliveReport empty playInfo");
            return;
        }
        // This report goes as one JSON body, unlike the map-based reports, so the batch_array of
        // samples can be nested. Common parameters are merged in the same way as at login.
        JSONObject params = new JSONObject();
        try {
            params.put("st", "2");
            params.put("sn", getCloudMirrorAliveSN(playInfo));
            params.put("s", DataReportShare.getInstance().getSessionID(playInfo));
            params.put("ks", playInfo.getKey());
            params.put("uri", playInfo.urlID);
            params.put("p", getProtocol(playInfo));
            params.put("mt", playInfo.mimeType + "");
            if (bandwidth != null) {
                params.put("ab", bandwidth.getAvgBandWidth() + "");//平均带宽
                params.put("mab", bandwidth.getMaxBandWidth() + "");//最大下载带宽
                params.put("mib", bandwidth.getMinBandWidth() + "");//最小下载带宽
                params.put("fp", bandwidth.getFps() + "");//当前帧率
            }
            params.put("lag", lags + "");
            params.put("sr", srcWidth + "X" + srcHeight);
            // mci is sent for every protocol here, while the event reports add it only for the
            // cloud-mirror protocol.
            params.put("mci", playInfo.urlID);
            params.put("bi", bitRate + "");//视频码率
            params.put("suc", playInfo.sourceUid);
            params.put("csc", playInfo.sourceChannel);
            long frameSize = 0;
            CloudMirrorEntrance cloudMirrorEntrance = PublicCastClient.getInstance().getCloudMirrorEntrance();
            // cb stays "0" unless this is a cloud mirror and an entrance exists.
            if (BuUtils.isCloudMirror(playInfo) && cloudMirrorEntrance != null) {
                // cb is the entrance's frame size for the current mime type; it stays 0 otherwise.
                frameSize = cloudMirrorEntrance.getFrameSize(playInfo.mimeType);
                params.put("lnb", cloudMirrorEntrance.getRoomID());
            }
            params.put("cb", frameSize + "");
            params.put("srt", srcType + "");
            // nc is rvMsgLen written as a decimal string.
            params.put("nc", String.valueOf(rvMsgLen));
            params.put("batch_flag", "1");
            // The sample interval is multiplied by 1000, so an interval of 5 reports "5000". This
            // treats the interval as seconds and sends milliseconds.
            params.put("data_period_times", QualityCollection.getInstance().getSampleInterval() * 1000 + "");
            // batch_array holds the samples gathered by QualityCollection, sent together with
            // batch_flag 1 and the sample period.
            params.put("batch_array", QualityCollection.getInstance().getReportMsg());
            String[] pars = DataReportShare.getInstance().getPreParameter().split("&");
            for (String s : pars) {
                String[] p = s.split("=");
                if (p.length >= 2) {
                    params.put(p[0], p[1]);
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        ReportBean reportBean = new ReportBean();
        String requestParams = params.toString();
        SinkLog.i(TAG, "onMirrorAliveReport:" + requestParams);
        AsyncHttpParameter httpParameter = new AsyncHttpParameter(CloudAPI.sReportMirrorAlive, requestParams);
        httpParameter.in.requestMethod = 1;
        reportBean.httpParameter = httpParameter;
        // Uses the same bean-based addTask as login, with the alive endpoint as the URL and the
        // JSON text as the body.
        DataReportShare.getInstance().addTask(reportBean);
    }

    // 播放器分发
    public void onMirrorDispatch(OutParameters playInfo, String userStamp, String room_id) {
        if (playInfo == null) {
            SinkLog.w(TAG, "onMirrorDispatch empty playInfo");
            return;
        }
        Map<String, String> regs = new HashMap<>();
        regs.put("st", "2");
        regs.put("sn", "70");
        regs.put("s", DataReportShare.getInstance().getSessionID(playInfo));
        regs.put("ks", playInfo.getKey());
        regs.put("ls", System.currentTimeMillis() + "");
        regs.put("uri", playInfo.urlID);
        regs.put("p", getProtocol(playInfo));
        regs.put("mt", playInfo.mimeType + "");
        regs.put("pt", playInfo.castHandleType + "");
        if (playInfo.protocol == Bridge.PROTOCOL_CLOUD_MIRROR) {
            regs.put("lnb", room_id);
            regs.put("mci", playInfo.urlID);
        }
        regs.put("lbid", userStamp);
        regs.put("dt", String.valueOf(playInfo.sourceDeviceType));
        SinkLog.i(TAG, "onMirrorDispatch params:" + regs.toString());
        DataReportShare.getInstance().addTask(CloudAPI.sReportMirror, regs);
    }

    /**
     * Same fields as onMirrorDispatch, sent with sn 80.
     */
    public void onMirrorPlayerInit(OutParameters playInfo, String userStamp, String room_id) {
        if (playInfo == null) {
            SinkLog.w(TAG, "onMirrorPlayerInit empty playInfo");
            return;
        }
        Map<String, String> regs = new HashMap<>();
        regs.put("st", "2");
        regs.put("sn", "80");
        regs.put("s", DataReportShare.getInstance().getSessionID(playInfo));
        regs.put("ks", playInfo.getKey());
        regs.put("ls", System.currentTimeMillis() + "");
        regs.put("uri", playInfo.urlID);
        regs.put("p", getProtocol(playInfo));
        regs.put("mt", playInfo.mimeType + "");
        regs.put("pt", playInfo.castHandleType + "");
        if (playInfo.protocol == Bridge.PROTOCOL_CLOUD_MIRROR) {
            regs.put("lnb", room_id);
            regs.put("mci", playInfo.urlID);
        }
        regs.put("lbid", userStamp);
        regs.put("dt", String.valueOf(playInfo.sourceDeviceType));
        SinkLog.i(TAG, "onMirrorPlayerInit params:" + regs.toString());
        DataReportShare.getInstance().addTask(CloudAPI.sReportMirror, regs);
    }

    // SDK发起拉流事件
    public void onPushReceive(OutParameters playInfo, String userStamp, int archDeviceIndex) {
        if (playInfo == null) {
            SinkLog.w(TAG, "onPushReceive empty playInfo");
            return;
        }
        SinkLog.i(TAG, "onPushReceive");
        Map<String, String> regs = new HashMap<>();
        regs.put("st", "1");
        regs.put("sn", "3");
        regs.put("s", DataReportShare.getInstance().getSessionID(playInfo));
        regs.put("ks", playInfo.getKey());
        regs.put("ls", System.currentTimeMillis() + "");
        regs.put("uri", playInfo.urlID);
        regs.put("p", getProtocol(playInfo));
        regs.put("mt", playInfo.mimeType + "");
        regs.put("dt", playInfo.sourceDeviceType + "");
        regs.put("cdi", archDeviceIndex + "");
        regs.put("sta", "1");
        try {
            regs.put("bssdc", Utils.anonymizeByMD5(NetworkUtils.getWifiBSSID(Utils.getApplication())));
            regs.put("bssds", Utils.anonymizeBySHA256(NetworkUtils.getWifiBSSID(Utils.getApplication())));
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        regs.put("cm", Utils.anonymizeByMD5(playInfo.sourceMac));
        String arpMac = MacTask.getArpMac(playInfo.sourceIp);
        regs.put("arp_mdc", Utils.anonymizeByMD5(arpMac));
        regs.put("arp_mds", Utils.anonymizeBySHA256(arpMac));
        regs.put("clip", playInfo.sourceIp);
        // A failure to encode the play URL only drops "i"; the rest of the report is still sent.
        try {
            // The play URL is fully percent-encoded, so a?x=1 is sent as a%3Fx%3D1.
            String playUrl = URLEncoder.encode(playInfo.getPlayUrl(), "utf-8");
            regs.put("i", playUrl);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        // The user agent is sent as given, without encoding.
        regs.put("ua", playInfo.userAgent);
        regs.put("pt", playInfo.castHandleType + "");
        regs.put("lbid", userStamp);
        if (!TextUtils.isEmpty(playInfo.sourceDeviceModel)) {
            try {
                String sourceDeviceModel = URLEncoder.encode(playInfo.sourceDeviceModel, "utf-8");
                regs.put("cdm", sourceDeviceModel);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        if (!TextUtils.isEmpty(playInfo.sourceOSVersion)) {
            regs.put("cds", playInfo.sourceOSVersion);
        }
        addVideoListReport(playInfo, regs);
        DataReportShare.getInstance().addTask(CloudAPI.sReportPush, regs, new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter param) {
                // This works like the mirror receive path. The push end record with ec=001 is
                // cached only after the server accepts the receive report.
                if (param.out != null && param.out.resultType == 0) {
                    // 上报成功后缓存一份结束数据(ec=001)
                    Map<String, String> badInfoRegs = getPushEndData(playInfo, "001");
                    ReportCache.getInstance().saveEvent(playInfo, badInfoRegs, 1, true);
                } else {
                    SinkLog.w(TAG, "onPushReceive fail");
                }
            }
        });
    }

    //投屏播放列表字段
    private void addVideoListReport(OutParameters playInfo, Map<String, String> regs) {
        //剧集消息上报
        if (playInfo.urls != null && playInfo.urls.length > 0) {
            regs.put("ipl", String.valueOf(1));//有剧集
            int[] index = DramaUtil.getCurrentPlayIndex(playInfo);
            if (index != null && index.length > 0) {
                regs.put("pli", String.valueOf(index[0]));//当前播放剧集的index值
            }
            regs.put("plj", DramaUtil.DramaArrayToString(playInfo.urls));//剧集列表
            regs.put("plid", playInfo.dramaID); //剧集id
        }
    }

    // 画面开始播放事件
    public void onPushSuccess(OutParameters playInfo, String resolution) {
        if (playInfo == null) {
            SinkLog.w(TAG, "onPushSuccess empty playInfo");
            return;
        }
        SinkLog.i(TAG, "onPushSuccess");
        Map<String, String> regs = new HashMap<>();
        regs.put("st", "1");
        regs.put("sn", "100");
        regs.put("s", DataReportShare.getInstance().getSessionID(playInfo));
        regs.put("ks", playInfo.getKey());
        regs.put("ls", System.currentTimeMillis() + "");
        regs.put("uri", playInfo.urlID);
        regs.put("p", getProtocol(playInfo));
        regs.put("sta", "1");
        // sr is the caller's resolution string; the push success report sends no mt, unlike the
        // push receive report.
        regs.put("sr", resolution);
        regs.put("pt", playInfo.castHandleType + "");
        if (!TextUtils.isEmpty(playInfo.mediaTitle)) {
            try {
                int length = playInfo.mediaTitle.length();
                // The title is cut to its first 200 characters before URL encoding. A
                // 350-character title sends characters 0 to 199. The encoded value can be longer
                // than 200 characters.
                String vd = URLEncoder.encode(playInfo.mediaTitle.substring(0, length > 200 ? 200 : length), "utf-8");
                regs.put("vd", vd);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }

        addVideoListReport(playInfo, regs);
        // Queued before caching, and the end template is saved without waiting for the server, as
        // in onMirrorSuccess.
        DataReportShare.getInstance().addTask(CloudAPI.sReportPush, regs);
        //拉流成功后缓存一份结束数据
        ReportCache.getInstance().markStarted(playInfo);
        Map<String, String> badInfoRegs = getPushEndData(playInfo, null);
        ReportCache.getInstance().saveEvent(playInfo, badInfoRegs, 1, true);
    }

    // 画面开始播放失败事件
    public void onPushError(OutParameters playInfo, String errorType, String errorCode, String errorMessage) {
        if (playInfo == null) {
            SinkLog.w(TAG, "onPushError empty playInfo");
            return;
        }
        SinkLog.online(TAG, "onPushError " + errorType + "/" + errorCode + "/" + errorMessage);
        Map<String, String> regs = new HashMap<>();
        regs.put("st", "1");
        regs.put("sn", "100");
        regs.put("s", DataReportShare.getInstance().getSessionID(playInfo));
        regs.put("ks", playInfo.getKey());
        regs.put("ls", System.currentTimeMillis() + "");
        regs.put("uri", playInfo.urlID);
        regs.put("p", getProtocol(playInfo));
        regs.put("sta", "2");
        regs.put("et", errorType);
        if (!TextUtils.isEmpty(errorCode)) {
            regs.put("ec", errorCode);
        }
        regs.put("pt", playInfo.castHandleType + "");
        // pm records the player choice; of the reports in this class only the push error sends it.
        regs.put("pm", playInfo.playerChoice + "");
        if (!TextUtils.isEmpty(playInfo.mediaTitle)) {
            try {
                int length = playInfo.mediaTitle.length();
                String vd = URLEncoder.encode(playInfo.mediaTitle.substring(0, length > 200 ? 200 : length), "utf-8");
                regs.put("vd", vd);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        // The URL and the message share one try, so a failure encoding the play URL also drops
        // erm.
        try {
            String i = URLEncoder.encode(playInfo.getPlayUrl(), "utf-8");
            regs.put("i", i);
            if (!TextUtils.isEmpty(errorMessage)) {
                String eri = URLEncoder.encode(errorMessage, "utf-8");
                regs.put("erm", eri);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        addVideoListReport(playInfo, regs);
        DataReportShare.getInstance().addTask(CloudAPI.sReportPush, regs);
        SinkErrorLog.getInstance().handleErrorCode(errorCode, playInfo.urlID);
    }

    // 播放结束,同一uri，播放URL不跳转的情况下
    public void onPushEnd(OutParameters playInfo, long ab, long mab,
                          int etc, int etp, int lt, int vlt, int lc) {
        // Unlike the other push events, this takes no separate null check. getPushEndData returns
        // null for a null playInfo, and that case returns here.
        SinkLog.online(TAG, "onPushEnd, stopReason:" + etc + ",stopDetail:" + etp);
        Map<String, String> badInfoRegs = getPushEndData(playInfo, null);
        if (badInfoRegs == null) {
            return;
        }
        badInfoRegs.put("ls", System.currentTimeMillis() + "");
        badInfoRegs.put("ab", ab + "");
        badInfoRegs.put("mab", mab + "");
        badInfoRegs.put("etc", etc + "");
        badInfoRegs.put("etp", etp + "");
        // vlt and lt come from the int arguments and replace the template's zeros.
        badInfoRegs.put("vlt", vlt + "");
        badInfoRegs.put("lt", lt + "");
        // lgc is added only when lc is not -1, so -1 is the value meaning "not given".
        if (lc != -1) {
            badInfoRegs.put("lgc", lc + "");
        }
        // The template already added the playlist keys; this call writes the same keys again.
        addVideoListReport(playInfo, badInfoRegs);
        // The false flag sends it as the final end record, as onMirrorEnd does.
        ReportCache.getInstance().reportEvent(playInfo, badInfoRegs, 1, false);
    }

    /**
     * Builds the push end record (sn 102). Its zero and -1 defaults let the record be cached at
     * start and replaced by measured values in onPushEnd.
     */
    final Map<String, String> getPushEndData(OutParameters playInfo, String resetType) {
        if (playInfo == null) {
            // The warning names onPushEnd whichever method called this.
            SinkLog.w(TAG, "onPushEnd empty playInfo");
            return null;
        }
        Map<String, String> regs = new HashMap<>();
        regs.put("st", "1");
        regs.put("sn", "102");
        regs.put("s", DataReportShare.getInstance().getSessionID(playInfo));
        regs.put("ks", playInfo.getKey());
        regs.put("ls", System.currentTimeMillis() + "");
        regs.put("uri", playInfo.urlID);
        regs.put("p", getProtocol(playInfo));
        // Bandwidth defaults are 0 here, while the mirror template uses -1; stop reason and detail
        // default to -1 in both templates.
        regs.put("ab", "0");
        regs.put("mab", "0");
        regs.put("etc", "-1");
        regs.put("etp", "-1");
        regs.put("pt", playInfo.castHandleType + "");
        regs.put("vlt", "0");
        regs.put("lt", "0");
        regs.put("sta", "1");
        if (!TextUtils.isEmpty(resetType)) {
            regs.put("ec", resetType);
        }
        addVideoListReport(playInfo, regs);
        return regs;
    }

    // 播放器分发事件
    public void onPushDispatch(OutParameters playInfo) {
        if (playInfo == null) {
            SinkLog.w(TAG, "onPushDispatch empty playInfo");
            return;
        }
        SinkLog.i(TAG, "onPushDispatch");
        Map<String, String> regs = new HashMap<>();
        regs.put("st", "1");
        regs.put("sn", "70");
        regs.put("s", DataReportShare.getInstance().getSessionID(playInfo));
        regs.put("ks", playInfo.getKey());
        regs.put("ls", System.currentTimeMillis() + "");
        regs.put("uri", playInfo.urlID);
        regs.put("p", getProtocol(playInfo));
        regs.put("pt", playInfo.castHandleType + "");
        if (!TextUtils.isEmpty(playInfo.mediaTitle)) {
            try {
                int length = playInfo.mediaTitle.length();
                String vd = URLEncoder.encode(playInfo.mediaTitle.substring(0, length > 200 ? 200 : length), "utf-8");
                regs.put("vd", vd);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        addVideoListReport(playInfo, regs);
        DataReportShare.getInstance().addTask(CloudAPI.sReportPush, regs);
    }

    // 播放器加载完成事件
    public void onPushPlayerInit(OutParameters playInfo) {
        if (playInfo == null) {
            SinkLog.w(TAG, "onPushPlayerInit empty playInfo");
            return;
        }
        SinkLog.i(TAG, "onPushPlayerInit");
        Map<String, String> regs = new HashMap<>();
        regs.put("st", "1");
        regs.put("sn", "80");
        regs.put("s", DataReportShare.getInstance().getSessionID(playInfo));
        regs.put("ks", playInfo.getKey());
        regs.put("ls", System.currentTimeMillis() + "");
        regs.put("uri", playInfo.urlID);
        regs.put("p", getProtocol(playInfo));
        regs.put("pt", playInfo.castHandleType + "");
        if (!TextUtils.isEmpty(playInfo.mediaTitle)) {
            try {
                int length = playInfo.mediaTitle.length();
                String vd = URLEncoder.encode(playInfo.mediaTitle.substring(0, length > 200 ? 200 : length), "utf-8");
                regs.put("vd", vd);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        addVideoListReport(playInfo, regs);
        DataReportShare.getInstance().addTask(CloudAPI.sReportPush, regs);
    }

    // 广告请求结果事件
    public void onADRequestComplete(OutParameters playInfo, String adID, String subAdID, int itn, int channelId, boolean isEmpty, int failType) {
        onADRequestComplete(playInfo, adID, subAdID, itn, channelId, isEmpty, true, null, failType);
    }

    // 广告请求结果事件
    public void onADRequestComplete(OutParameters playInfo, String adID, String subAdID, int itn, int channelId, boolean isEmpty, boolean isSuccess, String errorType, int failType) {
        if (playInfo == null) {
            SinkLog.w(TAG, "onADRequestComplete empty playInfo");
            return;
        }
        SinkLog.i(TAG, "onADRequestComplete adPos: " + subAdID + "  " + errorType);
        Map<String, String> regs = new HashMap<>();
        // st 100 with sn 3 marks the ad request result; the touch report uses sn 101, main-ad
        // shown 100 and main-ad end 102.
        regs.put("st", "100");
        regs.put("sn", "3");
        regs.put("s", DataReportShare.getInstance().getSessionID(playInfo));
        regs.put("uri", playInfo.urlID);
        regs.put("amid", itn + "");
        regs.put("subamid", channelId + "");
        regs.put("ads", adID);
        regs.put("bssdc", Utils.anonymizeByMD5(NetworkUtil.getWifiBSSID(Utils.getApplication())));
        regs.put("bssds", Utils.anonymizeBySHA256(NetworkUtil.getWifiBSSID(Utils.getApplication())));
        // Here mds holds the MD5 and mldc the SHA-256 of the active colon-free MAC, so these keys
        // do not carry the same values as at login; cmds and cmldc do the same for the source MAC.
        regs.put("mds", Utils.anonymizeByMD5(MacUtil.getActiveMacNoneColon(Utils.getApplication())));
        regs.put("mldc", Utils.anonymizeBySHA256(MacUtil.getActiveMacNoneColon(Utils.getApplication())));
        regs.put("cmds", Utils.anonymizeByMD5(playInfo.sourceMac));
        regs.put("cmldc", Utils.anonymizeBySHA256(playInfo.sourceMac));
        regs.put("raidc", Utils.anonymizeByMD5(DeviceProperties.getAndroidID(Utils.getApplication())));
        regs.put("raids", Utils.anonymizeBySHA256(DeviceProperties.getAndroidID(Utils.getApplication())));
        regs.put("adpos", subAdID);
        regs.put("im", Utils.getIMEI(playInfo));
        regs.put("id", Utils.getIDFA(playInfo));
        // itc is 1 when isEmpty is true and 0 otherwise.
        regs.put("itc", isEmpty ? "1" : "0");
        // apv is a fixed value; the other ad reports use the same "7.4". The post-video ad report
        // sends "1.2".
        regs.put("apv", "7.4");
        // sta is 0 on failure, and only then is et added; etp is sent in both cases.
        regs.put("sta", !isSuccess ? "0" : "1");

        if (!isSuccess) {
            regs.put("et", errorType);
        }
        regs.put("etp", String.valueOf(failType));
        DataReportShare.getInstance().addTask(CloudAPI.sReportAD, regs);
    }

    // 广告点击事件
    public void onADTouch(OutParameters playInfo, String adID, String subAdID, int itn, int channelId, boolean isEmpty, String type, int errorCode) {
        if (playInfo == null) {
            SinkLog.w(TAG, "onADTouch empty playInfo");
            return;
        }
        SinkLog.i(TAG, "onADTouch " + errorCode);
        Map<String, String> regs = new HashMap<>();
        regs.put("st", "100");
        regs.put("sn", "101");
        regs.put("s", DataReportShare.getInstance().getSessionID(playInfo));
        regs.put("amid", itn + "");
        regs.put("subamid", channelId + "");
        regs.put("ads", adID);
        regs.put("uri", playInfo.urlID);
        regs.put("adpos", subAdID);
        regs.put("itc", isEmpty ? "1" : "0");
        regs.put("apv", "7.4");
        regs.put("raidc", Utils.anonymizeByMD5(DeviceProperties.getAndroidID(Utils.getApplication())));
        regs.put("raids", Utils.anonymizeBySHA256(DeviceProperties.getAndroidID(Utils.getApplication())));
        regs.put("er", type);
        regs.put("touch_type", String.valueOf(errorCode));
        regs.put("lt", String.valueOf(System.currentTimeMillis()));
        DataReportShare.getInstance().addTask(CloudAPI.sReportAD, regs);
    }

    // 视频完播后发送的广告调度结果上报
    public void onVideoPostADReport(OutParameters playInfo, PostADBean.ADBean ad, String adBindSN, boolean isSuccess) {
        if (playInfo == null) {
            SinkLog.w(TAG, "onVideoPostADReport empty playInfo");
            return;
        }
        SinkLog.i(TAG, "onVideoPostADReport,sn: " + adBindSN);
        Map<String, String> regs = new HashMap<>();
        // adpos is fixed at 12 and st at 300, while sn comes from adBindSN. A null ad sends empty
        // strings for ads, amid and er.
        regs.put("adpos", String.valueOf(12));
        regs.put("st", "300");
        regs.put("sn", adBindSN);
        regs.put("s", DataReportShare.getInstance().getSessionID(playInfo));
        regs.put("uri", playInfo.urlID);
        regs.put("ads", ad == null ? "" : ad.iden);
        regs.put("amid", ad == null ? "" : ad.item_id);
        regs.put("sta", isSuccess ? "1" : "0");
        // A failure sets both et and ec to the same code, and a success sends both as empty
        // strings.
        regs.put("et", isSuccess ? "" : "208012");
        regs.put("ec", isSuccess ? "" : "208012");
        regs.put("lt", String.valueOf(System.currentTimeMillis()));
        regs.put("id", playInfo.sourceID);

        regs.put("mds", Utils.anonymizeByMD5(MacUtil.getActiveMacNoneColon(Utils.getApplication())));
        regs.put("mldc", Utils.anonymizeBySHA256(MacUtil.getActiveMacNoneColon(Utils.getApplication())));
        regs.put("cmds", Utils.anonymizeByMD5(playInfo.sourceMac));
        regs.put("cmldc", Utils.anonymizeBySHA256(playInfo.sourceMac));
        regs.put("raidc", Utils.anonymizeByMD5(DeviceProperties.getAndroidID(Utils.getApplication())));
        regs.put("raids", Utils.anonymizeBySHA256(DeviceProperties.getAndroidID(Utils.getApplication())));
        // asv is the Android release string from Build.VERSION.
        regs.put("asv", Build.VERSION.RELEASE);
        regs.put("apv", "1.2");
        regs.put("csk", playInfo.sourceChannel);
        regs.put("csv", playInfo.sourceSDKVersion);
        regs.put("chid", playInfo.sourceHID);
        regs.put("er", ad == null ? "" : ad.ext_report);
        // The player cuid is taken from PassParser only when a player entry exists for this urlID.
        // If it is missing or empty, sourceUid is used.
        if (!TextUtils.isEmpty(playInfo.urlID) && PassParser.getInstance().findPlayerInfo(playInfo.urlID) != null) {
            regs.put("cuid", PassParser.getInstance().getPlayerCuid(playInfo.urlID));
        }
        if (TextUtils.isEmpty(regs.get("cuid"))) {
            regs.put("cuid", playInfo.sourceUid);
        }
        DataReportShare.getInstance().addTask(CloudAPI.sReportAD, regs);
    }

    //开屏广告是否展示成功事件
    public void onMainADShown(OutParameters playInfo, String adID, String subAdID, int itn, int channelId, boolean isSuccess, String type, boolean isEmpty, String cos, String erType) {
        if (playInfo == null) {
            SinkLog.w(TAG, "onMainADShown empty playInfo");
            return;
        }
        SinkLog.i(TAG, "onMainADShown " + isSuccess);
        Map<String, String> regs = new HashMap<>();
        regs.put("st", "100");
        regs.put("sn", "100");
        regs.put("s", DataReportShare.getInstance().getSessionID(playInfo));
        regs.put("amid", itn + "");
        regs.put("subamid", channelId + "");
        regs.put("ads", adID);
        regs.put("uri", playInfo.urlID);
        regs.put("sta", isSuccess ? "1" : "0");
        regs.put("et", type);
        regs.put("adpos", subAdID);
        regs.put("itc", !isEmpty ? "0" : "1");
        regs.put("apv", "7.4");
        regs.put("raidc", Utils.anonymizeByMD5(DeviceProperties.getAndroidID(Utils.getApplication())));
        regs.put("raids", Utils.anonymizeBySHA256(DeviceProperties.getAndroidID(Utils.getApplication())));
        regs.put("cst", cos);
        regs.put("er", erType);
        DataReportShare.getInstance().addTask(CloudAPI.sReportAD, regs);
    }

    //开屏广告播放结束
    public void onMainADEnd(OutParameters playInfo, String adID, String subAdID, int itn, int channelId, int duration, boolean isEmpty, String type, int failType) {
        if (playInfo == null) {
            SinkLog.w(TAG, "onMainADEnd empty playInfo");
            return;
        }
        SinkLog.i(TAG, "onMainADEnd ");
        Map<String, String> regs = new HashMap<>();
        regs.put("st", "100");
        regs.put("sn", "102");
        regs.put("s", DataReportShare.getInstance().getSessionID(playInfo));
        regs.put("dr", duration + "");
        regs.put("amid", itn + "");
        regs.put("subamid", channelId + "");
        regs.put("ads", adID);
        regs.put("uri", playInfo.urlID);
        regs.put("sta", "1");
        regs.put("adpos", subAdID);
        regs.put("itc", !isEmpty ? "0" : "1");
        regs.put("apv", "7.4");
        regs.put("raidc", Utils.anonymizeByMD5(DeviceProperties.getAndroidID(Utils.getApplication())));
        regs.put("raids", Utils.anonymizeBySHA256(DeviceProperties.getAndroidID(Utils.getApplication())));
        regs.put("er", type);
        regs.put("etp", String.valueOf(failType));
        DataReportShare.getInstance().addTask(CloudAPI.sReportAD, regs);
    }

    //点播购买页停留时长上报
    public void vodBuyPageFinish(String event_id, String page_ext_data, long loadTime) {
        // Reports a vip page exit under st app_vip with the page's ext data and loadTime as lt;
        // buty is fixed at 1002 and uid comes from the session.
        Map<String, String> regs = new HashMap<>();
        regs.put("st", "app_vip");
        regs.put("sn", "vip_order_pay_leave");
        regs.put("event_id", event_id);
        regs.put("page_ext_data", page_ext_data);
        regs.put("lt", loadTime + "");
        regs.put("uid", Session.getInstance().getUid());
        regs.put("buty", "1002");
        // The log shows the parameters as JSON, while the report itself is queued as a map.
        SinkLog.i(TAG, "vodBuyPageFinish,value: " + Utils.getJsonParams(regs));
        // The version and app id are added to the URL as a query string, so sReportWR must end
        // where "v=" can follow directly.
        DataReportShare.getInstance().addTask(CloudAPI.sReportWR + "v=2.1&sc=" + Session.getInstance().mAppId, regs);
    }

    // 点播前贴片广告是否展示成功事件
    public void onSubADShown(OutParameters playInfo, String adID, String subAdID, int itn, int channelId, boolean isSuccess,
                             String type, boolean isEmpty, String erType) {
        // Unlike the other ad reports, a null playInfo returns here without a log line.
        if (playInfo == null) {
            return;
        }
        SinkLog.i(TAG, "onSubADShown");
        Map<String, String> reportParams = new HashMap<>();
        reportParams.put("st", "100");
        reportParams.put("sn", "105");
        // sc, v and sur are put in the body here, whereas vodBuyPageFinish sends v and sc in the
        // URL.
        reportParams.put("sc", Session.getInstance().mAppId);
        reportParams.put("amid", itn + "");
        reportParams.put("subamid", channelId + "");
        reportParams.put("ads", adID);
        reportParams.put("adpos", subAdID);
        reportParams.put("im", Utils.getIMEI(playInfo));
        reportParams.put("id", Utils.getIDFA(playInfo));
        reportParams.put("itc", isEmpty ? "1" : "0");
        reportParams.put("sta", !isSuccess ? "0" : "1");
        if (!isSuccess) {
            reportParams.put("et", type);
        }
        reportParams.put("apv", "7.4");
        reportParams.put("sur", DataReportShare.getInstance().mUid64);
        reportParams.put("v", "2.1");
        reportParams.put("er", erType);
        reportParams.put("mds", Utils.anonymizeByMD5(MacUtil.getActiveMacNoneColon(Utils.getApplication())));
        reportParams.put("mldc", Utils.anonymizeBySHA256(MacUtil.getActiveMacNoneColon(Utils.getApplication())));
        reportParams.put("cmds", Utils.anonymizeByMD5(playInfo.sourceMac));
        reportParams.put("cmldc", Utils.anonymizeBySHA256(playInfo.sourceMac));
        reportParams.put("raidc", Utils.anonymizeByMD5(DeviceProperties.getAndroidID(Utils.getApplication())));
        reportParams.put("raids", Utils.anonymizeBySHA256(DeviceProperties.getAndroidID(Utils.getApplication())));
        // This is the only call here that uses the four-argument addTask with false and no
        // listener.
        DataReportShare.getInstance().addTask(CloudAPI.sReportSubAD, reportParams, false, null);
    }

    /**
     * Checks the feature gate on the calling thread, then runs installAppListReport through
     * AsyncManager under the name insRpt.
     */
    public void onInstallAppListReportAsyn() {
        SinkLog.i(TAG, "inARAysnc");
        if (!Feature.isReportInstallAppList()) {
            SinkLog.i(TAG, "inARAysnc return");
            return;
        }
        // The app list is gathered and encrypted off the calling thread.
        AsyncManager.getInstance().exeRunnable("insRpt", new Runnable() {
            @Override
            public void run() {
                installAppListReport();
            }
        }, null);
    }

    /**
     * Builds the app-list report, encrypts it, and uploads it only when its hash differs from the
     * last stored one. A null JSON or an empty encrypted text ends the method with only a log
     * line.
     */
    final void installAppListReport() {
        Map<String, String> params = new HashMap<>();
        params.put("v", "2.0");
        params.put("appid", Session.getInstance().mAppId);
        // The URL is the app-list endpoint followed by the v and appid query that getMapParams
        // builds.
        StringBuffer sb = new StringBuffer(CloudAPI.sReportAppList).append(Utils.getMapParams(params));
        AppListReportBean appListReportBean = new AppListReportBean();
        appListReportBean.hid = Session.getInstance().getHid();
        appListReportBean.uid = Session.getInstance().getUid();
        appListReportBean.appVer = String.valueOf(Utils.getVersionCode(Utils.getApplication()));// 应用版本
        appListReportBean.sdkVer = Utils.getAllVersion();// sdk版本
        // cloneAppsList fills the bean with the installed apps before toJson serializes it.
        appListReportBean.cloneAppsList(Utils.getApplication());
        JSONObject jsonObject = appListReportBean.toJson();
        if (jsonObject == null) {
            SinkLog.w(TAG, "inAR,value is invalid 1");
            return;
        }
        // The JSON text is encrypted by AesUtils; an empty result stops the report.
        final String value = AesUtils.encryptAESByAppListReport(jsonObject.toString());
        if (TextUtils.isEmpty(value)) {
            SinkLog.w(TAG, "inAR,value is invalid 2");
            return;
        }
        // All whitespace and literal '*' characters are removed from the encrypted text. The same
        // compact string is both sent and hashed, so the stored hash matches what the server
        // received.
        final String compact = value.replaceAll("[\\s*\t\n\r]", "");
        String md5 = EncryptUtil.md5EncryData(compact);// 与上次上报内容的md5比较，相同则不再上报
        // An unchanged app list, meaning the same hash as the last stored one, is not sent again.
        // A null hash never matches, so it always sends.
        if (md5 != null && md5.equalsIgnoreCase(PreferenceStore.getInstallAppList())) {
            SinkLog.i(TAG, "inAR,md5 is the same ");
            return;
        }

        // The compact encrypted text is the request body; v and appid stay in the URL.
        AsyncHttpParameter httpParameter = new AsyncHttpParameter(sb.toString(), compact);
        httpParameter.in.requestMethod = 1;
        AsyncManager.getInstance().exeHttpTask("insRpt2", httpParameter,
                new AsyncHttpRequestListener() {
                    @Override
                    public void onRequestResult(AsyncHttpParameter param) {
                        // The hash is stored in the result callback without checking resultType. A
                        // failed upload still records the hash, so an unchanged list is not
                        // retried.
                        PreferenceStore.setInstallAppList(EncryptUtil.md5EncryData(compact));
                    }
                });
    }

    /**
     * playInfo is used without a null check, so it must not be null.
     */
    public void onPostSDKRequest(String sn, OutParameters playInfo, boolean success, String et, String ec, String touchType) {
        SinkLog.i(TAG, "onPostSDKRequest: " + sn + "/" + et + "/" + ec);
        Map<String, String> regs = new HashMap<>();
        regs.put("sn", sn);
        // st 200, adpos 15 and amid 10040 are fixed; sn comes from the caller.
        regs.put("st", "200");
        regs.put("adpos", "15");
        regs.put("amid", "10040");
        regs.put("lt", String.valueOf(System.currentTimeMillis()));
        // rav is the app's version code as a string.
        regs.put("rav", String.valueOf(Utils.getVersionCode(Utils.getApplication())));
        regs.put("sta", success ? "1" : "0");
        // et and ec are added only when success is false; on success neither key exists.
        if (!success) {
            regs.put("et", et);
            regs.put("ec", ec);
        }
        regs.put("s", DataReportShare.getInstance().getSessionID(playInfo));
        regs.put("uri", playInfo.urlID);
        regs.put("im", Utils.getIMEI(playInfo));
        regs.put("id", Utils.getIDFA(playInfo));
        regs.put("bssdc", Utils.anonymizeByMD5(NetworkUtil.getWifiBSSID(Utils.getApplication())));
        regs.put("bssds", Utils.anonymizeBySHA256(NetworkUtil.getWifiBSSID(Utils.getApplication())));
        regs.put("mdc", Utils.anonymizeByMD5(MacUtil.getActiveMacNoneColon(Utils.getApplication())));
        regs.put("mds", Utils.anonymizeBySHA256(MacUtil.getActiveMacNoneColon(Utils.getApplication())));
        // The source MAC hashes go under cmdc and cmlds here, not the cmds and cmldc names of the
        // other ad reports.
        regs.put("cmdc", Utils.anonymizeByMD5(playInfo.sourceMac));
        regs.put("cmlds", Utils.anonymizeBySHA256(playInfo.sourceMac));
        regs.put("raidc", Utils.anonymizeByMD5(DeviceProperties.getAndroidID(Utils.getApplication())));
        regs.put("raids", Utils.anonymizeBySHA256(DeviceProperties.getAndroidID(Utils.getApplication())));
        regs.put("csc", playInfo.sourceChannel);
        regs.put("csv", playInfo.sourceSDKVersion);
        regs.put("chid", playInfo.sourceHID);
        // This goes through getInstance(), which requires the singleton to exist or an application
        // context to be available.
        regs.put("p", SinkDataReport.getInstance().getProtocol(playInfo));
        // touch_type is added only when a non-empty value is given.
        if (!TextUtils.isEmpty(touchType)) {
            regs.put("touch_type", touchType);
        }
        DataReportShare.getInstance().addTask(CloudAPI.sReportAD, regs);
    }

    /**
     * Reports entry to the cast loading page for the player the UI layer holds as current; with
     * none, nothing is sent. st 2001 with sn 1 is the page start, and reportPageEnd sends sn 2.
     */
    public void reportPageStart() {
        OutParameters playInfo = UILife.getInstance().getCurrentPlayerInfo();
        if (playInfo == null) {
            SinkLog.i(TAG, "reportPageStart ignore");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("st", "2001");
        params.put("sn", "1");
        params.put("uri", playInfo.urlID);
        params.put("s", DataReportShare.getInstance().getSessionID(playInfo));
        params.put("pid", "cast_loading_page");
        SinkLog.i(TAG, "reportPageStart");
        DataReportShare.getInstance().addTask(CloudAPI.sReportPage, params);
    }

    public void reportPageEnd(long duration) {
        OutParameters playInfo = UILife.getInstance().getCurrentPlayerInfo();
        if (playInfo == null) {
            SinkLog.i(TAG, "reportPageEnd ignore");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("st", "2001");
        params.put("sn", "2");
        params.put("uri", playInfo.urlID);
        params.put("s", DataReportShare.getInstance().getSessionID(playInfo));
        params.put("pid", "cast_loading_page");
        // vdu is the stay duration as given; the page id matches the one in reportPageStart.
        params.put("vdu", String.valueOf(duration));

        SinkLog.i(TAG, "reportPageEnd:" + duration);
        DataReportShare.getInstance().addTask(CloudAPI.sReportPage, params);
    }

    /**
     * 点播广告 loading,页面开始上报
     */
    public void reportVodLoadingPageStart(String uri, String s) {
        // uri and s come from the caller rather than from a playInfo, and the page id is
        // cast_trans_page instead of cast_loading_page.
        Map<String, String> param = new HashMap<>();
        param.put("st", "2001");
        param.put("sn", "1");
        param.put("uri", uri);
        param.put("s", s);
        param.put("pid", "cast_trans_page");
        param.put("uid", Session.getInstance().getUid());
        SinkLog.i(TAG,
            "reportVodLoadingPageStart CloudAPI.sReportPage: " + CloudAPI.sReportPage + ",params:" + param);
        DataReportShare.getInstance().addTask(CloudAPI.sReportPage, param);
    }

    /**
     * 点播广告 loading,页面离开上报
     */
    public void reportVodLoadingPageEnd(String uri, String s, long duration, int leaveMethod, String msPartnerId) {
        Map<String, String> param = new HashMap<>();
        param.put("st", "2001");
        param.put("sn", "2");
        param.put("uri", uri);
        param.put("s", s);
        param.put("pid", "cast_trans_page");
        param.put("uid", Session.getInstance().getUid());
        param.put("vdu", String.valueOf(duration)); // 页面停留时长
        try {
            // page_ext_data is a JSON string; leave method 2 with partner p1 gives
            // {"leave_method":2,"ms_partner_id":"p1"}. A null partner id leaves that key out,
            // because org.json's put removes the mapping for a null value.
            JSONObject leaveObject = new JSONObject();
            leaveObject.put("leave_method", leaveMethod);
            leaveObject.put("ms_partner_id", msPartnerId);
            SinkLog.i(TAG, "reportVodLoadingPageEnd leaveObject : " + leaveObject);
            param.put("page_ext_data", leaveObject.toString());
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        SinkLog.i(TAG, "reportVodLoadingPageEnd CloudAPI.sReportPage: " + CloudAPI.sReportPage + ",params:" + param);
        DataReportShare.getInstance().addTask(CloudAPI.sReportPage, param);
    }

    // 将投屏协议映射为上报用的协议值，未知协议返回 -1
    public String getProtocol(OutParameters playInfo) {
        // Maps the internal protocol value to the value sent in the "p" field. Protocol 103 is
        // split further by plugin (1 gives "7", 3 gives "200", 4 gives "300", 5 gives "400", 6
        // gives "500"), and any other plugin reports "9", the same as protocol 104. Unknown
        // protocols report "-1". playInfo must not be null, because this reads its fields
        // directly.
        switch (playInfo.protocol) {
            case Bridge.PROTOCOL_LELINK:
                return "1";
            case Bridge.PROTOCOL_LELINK_FP:
                return "2";
            case Bridge.PROTOCOL_DLNA:
                return "3";
            case Bridge.PROTOCOL_LELINK2:
                return "5";
            case Bridge.PROTOCOL_ANDLINK:
                return "6";
            case Bridge.PROTOCOL_NET_CAST:
                return "4";
            case Bridge.PROTOCOL_USB:
                return "102";
            case Bridge.PROTOCOL_CLOUD_MIRROR:
                if (playInfo.plugin == 1) {
                    return "7";
                } else if (playInfo.plugin == 3) {
                    return "200";
                } else if (playInfo.plugin == 4) {
                    return "300";
                } else if (playInfo.plugin == 5) {
                    return "400";
                } else if (playInfo.plugin == 6) {
                    return "500";
                }
                return "9";
            case Bridge.PROTOCOL_NET_DING:
                return "9";
            default:
                return "-1";
        }
    }

    /**
     * Picks the event number for a periodic cloud-mirror alive report from the plugin value, e.g.
     * plugin 1 gives "301" and plugin 6 gives "701"; any other plugin, including 2, falls back to
     * the plain mirror alive number "101".
     */
    private String getCloudMirrorAliveSN(OutParameters playInfo) {
        switch (playInfo.plugin) {
            case 1:
                return "301";
            case 3:
                return "401";
            case 4:
                return "501";
            case 5:
                return "601";
            case 6:
                return "701";
        }
        return "101";
    }


    /**
     * 连接数据上报
     */
    public void reportConnect(boolean success, String uid, String errorCode) {
        // When the wr state is 0, connection events are not reported and no cnsid is created.
        if (Feature.getWrState() == 0) {
            return;
        }
        // The record uses named st and sn values and goes to WrSinkDataReport rather than
        // DataReportShare.
        Map<String, String> map = new HashMap<>();
        map.put("st", "app_connection");
        map.put("sn", "receiver_accept");
        map.put("sta", success ? "1" : "0");
        // A connection sid is made only on success and stored per uid for getConnectSid. A later
        // success for the same uid replaces it, and a null uid is kept as a map key.
        if (!success) {//连接失败，不需要生成cnsid
            map.put("et", "connection");
            map.put("ec", errorCode);
        } else {
            String connectSid = createConnectSid();
            if (!TextUtils.isEmpty(connectSid)) {
                mConnectSidMap.put(uid, connectSid);
                map.put("cnsid", connectSid);
            } else {
                SinkLog.w(TAG, "reportConnect connectSid is null");
            }
        }
        if (!TextUtils.isEmpty(uid)) {
            map.put("cauid", uid);
        }
        // Preempt mode 5 reports verify_type 1, mode 0 sends no verify_type, and any other mode
        // reports 2. The stored mode defaults to 100, which reports 2.
        int verifyMode = PreferenceStore.getPreemptMode(100);
        if (5 == verifyMode) {
            map.put("verify_type", "1");
        } else if (verifyMode != 0) {
            map.put("verify_type", "2");
        }

        // This ReportBean is a different class from the imported one, so it is written with its
        // full name.
        com.hpplay.sdk.sink.common.datareport.ReportBean reportBean =
                new com.hpplay.sdk.sink.common.datareport.ReportBean(map);
        WrSinkDataReport.getInstance().addTask(reportBean);
    }

    private String createConnectSid() {
        String connectSid;
        try {
            // The sid is the upper-case SHA-256 of the current millis followed by the uid. Two
            // calls in the same millisecond for the same uid give the same sid. Any failure
            // returns null.
            connectSid = EncryptUtil.encryptSHA256ToString((System.currentTimeMillis() + Session.getInstance().getUid())
                    .toUpperCase()).toUpperCase();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            connectSid = null;
        }
        return connectSid;
    }

    /**
     * Returns the sid that reportConnect stored for uid, or null when none was stored or uid is
     * empty; a sid stored under a null or empty uid can therefore not be read back.
     */
    public String getConnectSid(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        } else {
            return mConnectSidMap.get(uid);
        }
    }

    /**
     * This creates the singleton once under the class lock. The inner lock is on the same monitor
     * and is re-entrant, so it adds nothing.
     */
    private static SinkDataReport initLocalInstance() {
        synchronized (SinkDataReport.class) {
            synchronized (SinkDataReport.class) {
                if (instance == null) {
                    instance = new SinkDataReport();
                }
            }
            return instance;
        }
    }

    /**
     * The uid and hid refresh is left to DataReportShare; this class reads them from Session when
     * it builds each report.
     */
    public void updateUID() {
        DataReportShare.getInstance().updateUID();
    }

    public void updateHID() {
        DataReportShare.getInstance().updateHID();
    }

    /**
     * This clears the singleton without the class lock. The next getInstance call builds a new
     * one, with the switch read again.
     */
    /**
     * The vip purchase page (ad business "100"): sn is the entry it was opened from (031, 032, 050).
     */
    public void reportEnterVipPage(String sn) {
        reportVipPage("reportEnterVipPage", sn);
    }

    /**
     * Load start, fail and success send sn 028, 026 and 029 through the same helper.
     */
    public void reportBuyVipPageLoadStart() {
        reportVipPage("reportBuyVipPageLoadStart", "028");
    }

    public void reportBuyVipPageLoadFail() {
        reportVipPage("reportBuyVipPageLoadFail", "026");
    }

    public void reportBuyVipPageLoadSuccess() {
        reportVipPage("reportBuyVipPageLoadSuccess", "029");
    }

    /**
     * Sends only st 100 and sn, with no session or device fields added here; event only names the
     * log line.
     */
    private void reportVipPage(String event, String sn) {
        SinkLog.i(TAG, event);
        Map<String, String> regs = new HashMap<>();
        regs.put("st", "100");
        regs.put("sn", sn);
        DataReportShare.getInstance().addTask(CloudAPI.sReportAD, regs);
    }

    /**
     * Only the static reference is cleared. The old object, with its connection sids and receive
     * time, stays usable by any caller that still holds it.
     */
    public static void release() {
        SinkLog.i(TAG, "release");
        instance = null;
    }
}
