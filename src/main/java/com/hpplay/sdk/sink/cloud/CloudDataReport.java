/*
 * Builds analytics events for a casting receiver and hands them to shared reporters. The events
 * cover daily login and logout, cloud connection, each stage of mirror and push sessions, ad
 * requests and displays, the installed-app list, and accepted connections. Each event method fills
 * a map of short keys, with "st" and "sn" marking the event, and passes it to ShareDataReporter,
 * to SinkDataCache for end-of-session events, or to WrSinkDataReport. One instance is created by
 * init or lazily by getInstance. onMirrorReceive sets mirrorStartTime and mirrorDropped, and
 * onMirrorDecodeFirst reads them; reportConnect fills connectSids, which getConnectSid reads.
 */
package com.hpplay.sdk.sink.cloud;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.datareport.DataReport;
import com.hpplay.common.datareport.ReportBean;
import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.common.utils.NetworkUtil;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.adapter.FeatureProperty;
import com.hpplay.sdk.sink.bean.PostADBean;
import com.hpplay.sdk.sink.bean.cloud.AppListReportBean;
import com.hpplay.sdk.sink.common.datareport.WrSinkDataReport;
import com.hpplay.sdk.sink.mirror.CloudMirrorEntrance;
import com.hpplay.sdk.sink.pass.PassMessageParser;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.SinkDataCache;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.AesUtils;
import com.hpplay.sdk.sink.util.DeviceProperties;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.DramaUtil;
import com.hpplay.sdk.sink.util.FormatUtils;
import com.hpplay.sdk.sink.util.MacAddressTask;
import com.hpplay.sdk.sink.util.MacAddressUtil;
import com.hpplay.sdk.sink.util.NetworkUtils2;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.monitor.CastTimer;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps one process-wide instance in the static field instance. release clears it, and the next
 * getInstance then rebuilds it through init, which re-runs the DataReport setup and the
 * report-switch read in the constructor.
 */
public class CloudDataReport {
    private static final String logTag = "SinkDataReport";
    private static final int OFF = 0;
    private static final int ON = 1;
    private static CloudDataReport instance = null;
    /**
     * Maps a caller uid to the connect session id created for it by reportConnect. A later
     * accepted connection for the same uid replaces the earlier id. The map is read back through
     * getConnectSid.
     */
    private Map<String, String> connectSids = new HashMap<>();
    /**
     * Holds the wall-clock millisecond time of the latest onMirrorReceive. It stays 0 until the
     * first receive, and onMirrorDecodeFirst then reports a first-frame delay of 0.
     */
    private long mirrorStartTime = 0;
    /**
     * onMirrorReceive resets this to false, and onMirrorDecodeFirst reports it as "ndb" (1 when
     * true, 0 when false). Any other code may set it in between, since the field is public.
     */
    public boolean mirrorDropped = false;

    /**
     * Copies the current CloudSwitch data-report permission into ShareDataReporter when the
     * singleton is built, so the switch holds from the first event; refreshSwitch re-applies it
     * later.
     */
    private CloudDataReport() {
        ShareDataReporter.getInstance().setReportSwitch(CloudSwitch.getInstance().isDataReportAllowed());
    }

    /**
     * Sets up DataReport with the application context rather than the caller's context, then
     * returns the singleton. A second call runs the DataReport setup again but keeps any existing
     * instance.
     */
    public static CloudDataReport init(Context context) {
        SinkLog.i("SinkDataReport", "initDataReport");
        DataReport.initDataReport(context.getApplicationContext(), "YOUR_DATA_REPORT_KEY");
        return ensureInstance();
    }

    /**
     * Returns the singleton and builds it on first use from Utils.getApplication(). If no
     * application is available yet it throws NullPointerException, so some earlier setup must have
     * made the application reachable.
     */
    public static CloudDataReport getInstance() {
        synchronized (CloudDataReport.class) {
            if (instance == null) {
                Context context = Utils.getApplication();
                if (context == null) {
                    throw new NullPointerException("must call after initDataReport");
                }
                // init calls ensureInstance, which locks the same class monitor again. Java
                // monitors are reentrant, so this nested locking does not block.
                return init(context);
            }
        }
        return instance;
    }

    /**
     * Formats today's date as yyyy-MM-dd using the default time zone. reportLogin and reportLogout
     * compare this string with a stored one to send at most one report per calendar day.
     */
    public String getDateString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(Calendar.getInstance().getTime());
    }

    public void refreshSwitch() {
        ShareDataReporter.getInstance().setReportSwitch(CloudSwitch.getInstance().isDataReportAllowed());
        BatchDataReport.getInstance().updateSwitch();
    }

    /**
     * Sends the daily login event with device identity, hardware, codec and network details. A day
     * is counted once its date is stored, and later calls that day return early.
     */
    public void reportLogin() {
        String date = getDateString();
        SinkLog.i("SinkDataReport", "login,data: " + date);
        // report the login at most once a day
        if (!TextUtils.isEmpty(date) && date.equalsIgnoreCase(Preference.getInstance().getString("key_sdk_new_login_time", ""))) {
            SinkLog.i("SinkDataReport", "login,no need repeat report data");
            return;
        }
        // The date is written before the report is built. If anything later in this method throws,
        // that day still counts as reported and no retry happens until the date changes.
        Preference.getInstance().putString("key_sdk_new_login_time", date);
        // The new-install flag defaults to 1 when never stored and is cleared to 0 right away.
        // Only the first login ever reports new_in=1; every later day reports new_in=0.
        int flag = Preference.getInstance().getInt("key_new_installation", 1);
        SinkLog.i("SinkDataReport", "login,new_in: " + flag);
        if (flag == 1) {
            Preference.getInstance().putInt("key_new_installation", 0);
        }
        String wlan = DeviceUtil.getMc("wlan0");
        // This one fixed address value is treated as no address and replaced with an empty string
        // before hashing. The eth0 address gets the same handling below.
        if ("02:00:00:00:00:00".equals(wlan)) {
            wlan = "";
        }
        String eth = DeviceUtil.getMc("eth0");
        if ("02:00:00:00:00:00".equals(eth)) {
            eth = "";
        }
        StringBuilder ret = new StringBuilder();
        // The query string starts with '&' and is passed unencoded as the request body. The wlan,
        // aid, serial-number, eth, BSSID and SSID values go through the Utils anonymize helpers
        // before being appended, and the serial number is URL-field-encoded first. cpuid is
        // appended as DeviceUtil returns it.
        ret.append("&st=").append(4).append("&sn=").append(1).append("&cpuid=").append(DeviceUtil.getCPUSerial()).append("&mdc=").append(Utils.anonymizeByMD5(ShareDataReporter.getInstance().stripColons(wlan))).append("&mds=").append(Utils.anonymizeBySHA256(ShareDataReporter.getInstance().stripColons(wlan))).append("&aidc=").append(Utils.anonymizeByMD5(DeviceProperties.getAid(Utils.getApplication()))).append("&aids=").append(Utils.anonymizeBySHA256(DeviceProperties.getAid(Utils.getApplication()))).append("&slndc=").append(Utils.anonymizeByMD5(Utils.encodeUrlField(DeviceProperties.getSerialNo()))).append("&slnds=").append(Utils.anonymizeBySHA256(Utils.encodeUrlField(DeviceProperties.getSerialNo()))).append("&mldc=").append(Utils.anonymizeByMD5(ShareDataReporter.getInstance().stripColons(eth))).append("&mlds=").append(Utils.anonymizeByMD5(ShareDataReporter.getInstance().stripColons(eth))).append("&bssdc=").append(Utils.anonymizeByMD5(NetworkUtil.getWifiBSSID(Utils.getApplication()))).append("&bssds=").append(Utils.anonymizeBySHA256(NetworkUtil.getWifiBSSID(Utils.getApplication()))).append("&bsswidc=").append(Utils.anonymizeByMD5(NetworkUtil.getWifiSSID(Utils.getApplication()))).append("&bsswids=").append(Utils.anonymizeBySHA256(NetworkUtil.getWifiSSID(Utils.getApplication())));
        ret.append("&j=").append(Session.getInstance().getModel()).append("&br=").append(DeviceProperties.getBrand()).append("&bo=").append(DeviceProperties.getBoard()).append("&av=").append(Session.getInstance().getAVCName()).append("&f=").append(Session.getInstance().getManufacturer()).append("&pk=").append(Utils.getApplication().getPackageName()).append("&cpu=").append(Session.getInstance().getNumCores()).append("&ecjs=").append(Session.getInstance().getDecoder().getCodecInfo()).append("&udn=").append(PreferenceStore.getStoredDlnaUuid()).append("&new_in=").append(flag);
        // The firmware-version and dongle-serial fields are appended only when both the feature
        // check and the config flag are true.
        if (Feature.isHisiDongle() && ConfigControl.IS_LEBO_APK) {
            ret.append("&dgfv=").append(FeatureProperty.getProperty("ro.build.version.lebover")).append("&dgsn=").append(DeviceUtils.getDongleSn());
        }
        // The language comes from the default Locale, for example "en". The network type comes
        // from NetworkUtils2.
        ret.append("&l=").append(Locale.getDefault().getLanguage()).append("&n=").append(NetworkUtils2.getNetType(Utils.getApplication()));
        ReportBean bean = new ReportBean();
        // Unlike the map-based events, login builds its own request from the login URL and the
        // prebuilt body string, using request method 1 as the other body-carrying requests in this
        // class do.
        bean.httpParameter = new AsyncHttpParameter(CloudApiConfig.loginUrl, ret.toString());
        bean.httpParameter.in.requestMethod = 1;
        // The bean is given to prepareParams with true. Afterwards the shared reporter's stCode
        // and snCode are set to "4" and "1", and its sCode and reportUri are set to empty strings.
        ShareDataReporter.getInstance().prepareParams(true, bean);
        ShareDataReporter.getInstance().stCode = "4";
        ShareDataReporter.getInstance().snCode = "1";
        ShareDataReporter.getInstance().sCode = "";
        ShareDataReporter.getInstance().reportUri = "";
    }

    /**
     * Sends logout as st 4 and sn 3 at most once per day. It uses its own stored-date key, so a
     * login and a logout can both be sent on the same day.
     */
    public void reportLogout() {
        String date = getDateString();
        SinkLog.i("SinkDataReport", "logout,data: " + date);
        if (!TextUtils.isEmpty(date) && date.equalsIgnoreCase(Preference.getInstance().getString("key_sdk_logout_time", ""))) {
            SinkLog.i("SinkDataReport", "logout,no need repeat report data");
            return;
        }
        Preference.getInstance().putString("key_sdk_logout_time", date);
        Map<String, String> params = new HashMap<>();
        params.put("st", "4");
        params.put("sn", "3");
        ShareDataReporter.getInstance().reportDefault(CloudApiConfig.logoutUrl, params);
    }

    /**
     * Reports the result of one cloud connection attempt. "sta" is "1" on success and "0" on
     * failure, and "ls" is the current time in milliseconds. sid is sent as given.
     */
    public void reportCloudConnect(String sid, boolean success) {
        SinkLog.i("SinkDataReport", "onCloudConnect ");
        Map<String, String> params = new HashMap<>();
        params.put("st", "4");
        params.put("sn", "406");
        params.put("ls", "" + System.currentTimeMillis());
        params.put("s", sid);
        params.put("sta", success ? "1" : "0");
        ShareDataReporter.getInstance().reportDefault(CloudApiConfig.connUrl, params);
    }

    /**
     * Reports that a mirror session was received (st 2, sn 3), starts the timing used by
     * onMirrorDecodeFirst, and stores the start time in SinkDataCache. A null playInfo only logs a
     * warning and leaves the timing state unchanged.
     */
    public void onMirrorReceive(OutParameters playInfo, String lbid, String roomId, int castHandle) {
        if (playInfo == null) {
            SinkLog.w("SinkDataReport", "onMirrorReceive empty playInfo");
            return;
        }
        // Resetting both fields here scopes them to the newest mirror session, because
        // onMirrorDecodeFirst measures from this point.
        mirrorDropped = false;
        mirrorStartTime = System.currentTimeMillis();
        // This single value is used both as "ls" and as the start time saved to SinkDataCache, so
        // the report and the cache hold the same number.
        long timer = System.currentTimeMillis();
        Map<String, String> params = new HashMap<>();
        params.put("st", "2");
        params.put("sn", "3");
        params.put("s", ShareDataReporter.getInstance().getSessionIdOf(playInfo));
        params.put("ks", playInfo.getKey());
        params.put("uri", playInfo.urlID);
        params.put("se", playInfo.getSubSession());
        params.put("ls", "" + timer);
        params.put("p", getProtocolType(playInfo));
        params.put("mt", "" + playInfo.mimeType);
        params.put("dt", String.valueOf(playInfo.sourceDeviceType));
        params.put("cdi", "" + castHandle);
        params.put("sta", "1");
        // Reading the BSSID is wrapped so that a failure only drops the two BSSID digests; the
        // rest of the event is still sent.
        try {
            params.put("bssdc", Utils.anonymizeByMD5(NetworkUtils2.getWifiBssid(Utils.getApplication())));
            params.put("bssds", Utils.anonymizeBySHA256(NetworkUtils2.getWifiBssid(Utils.getApplication())));
        } catch (Exception e) {
            SinkLog.w("SinkDataReport", e);
        }
        params.put("cm", Utils.anonymizeByMD5(playInfo.sourceMac));
        // Looks up the sender's MAC from the source IP and reports it only as MD5 and SHA-256
        // digests, next to the digest of the MAC the sender declared ("cm").
        String arpMac = MacAddressTask.getArpMac(playInfo.sourceIp);
        params.put("arp_mdc", Utils.anonymizeByMD5(arpMac));
        params.put("arp_mds", Utils.anonymizeBySHA256(arpMac));
        params.put("clip", playInfo.sourceIp);
        params.put("pt", "" + playInfo.castHandleType);
        // Protocol 103 sessions also carry the room id as "lnb" and the url id as "mci"; other
        // protocols omit both keys.
        if (playInfo.protocol == 103) {
            params.put("lnb", roomId);
            params.put("mci", playInfo.urlID);
        }
        params.put("lbid", lbid);
        // The device model is URL-encoded as UTF-8 and sent only when non-empty. An encoding
        // failure drops just "cdm".
        if (!TextUtils.isEmpty(playInfo.sourceDeviceModel)) {
            try {
                params.put("cdm", URLEncoder.encode(playInfo.sourceDeviceModel, "utf-8"));
            } catch (Exception e2) {
                SinkLog.w("SinkDataReport", e2);
            }
        }
        if (!TextUtils.isEmpty(playInfo.sourceOSVersion)) {
            params.put("cds", playInfo.sourceOSVersion);
        }
        SinkLog.i("SinkDataReport", "onMirrorReceive: " + Utils.getMapParams(params));
        SinkDataCache.getInstance().saveMirrorStartTime(playInfo, timer);
        // Unlike most events here, the receive event goes through reportWithListener with a
        // MirrorReportListener bound to this reporter and the same playInfo.
        ShareDataReporter.getInstance().reportWithListener(CloudApiConfig.mirrorUrl, params, new MirrorReportListener(this, playInfo));
    }

    /**
     * Reports the first decoded mirror frame (st 2, sn 90). "lt" is the caller's decode time and
     * "first_fps_timer" is measured from the last onMirrorReceive. There is no null guard, so
     * playInfo must be non-null.
     */
    public void onMirrorDecodeFirst(OutParameters playInfo, int decodeFirstTime) {
        Map<String, String> params = new HashMap<>();
        params.put("st", "2");
        params.put("sn", "90");
        params.put("s", ShareDataReporter.getInstance().getSessionIdOf(playInfo));
        params.put("ks", playInfo.getKey());
        params.put("uri", playInfo.urlID);
        params.put("se", playInfo.getSubSession());
        params.put("ls", "" + System.currentTimeMillis());
        params.put("lt", "" + decodeFirstTime);
        params.put("p", getProtocolType(playInfo));
        params.put("mt", "" + playInfo.mimeType);
        params.put("sta", "1");
        long firstFpsTimer = 0;
        // For example, a receive at 1000 ms and a first decode at 1450 ms give "450". If no
        // receive has happened since load, mirrorStartTime is 0 and the value stays 0.
        if (mirrorStartTime != 0) {
            firstFpsTimer = System.currentTimeMillis() - mirrorStartTime;
        }
        params.put("first_fps_timer", "" + firstFpsTimer);
        // The room-join time comes from QualityCollector and is sent as given.
        params.put("group_checkin_timer", "" + QualityCollector.getInstance().getJoinRoomTime());
        params.put("ndb", "" + (mirrorDropped ? 1 : 0));
        params.put("pt", "" + playInfo.castHandleType);
        if (playInfo.protocol == 103) {
            // Here "lnb" comes from the live cloud-mirror entrance, not from a parameter. It is
            // left out when there is no entrance, while "mci" is still sent.
            CloudMirrorEntrance entrance = PublicCastClient.getInstance().getCloudMirrorEntrance();
            if (entrance != null) {
                params.put("lnb", entrance.getRoomID());
            }
            params.put("mci", playInfo.urlID);
        }
        SinkLog.i("SinkDataReport", "onMirrorDecodeFirst: " + Utils.transformMapToJson(params));
        ShareDataReporter.getInstance().reportDefault(CloudApiConfig.mirrorUrl, params);
    }

    /**
     * Reports a mirror session that started (st 2, sn 100, sta 1) with first-frame time and
     * resolution. onMirrorError uses the same st/sn pair with sta 2, so the two outcomes share one
     * event number.
     */
    public void onMirrorSuccess(OutParameters playInfo, int firstFrameTime, String resolution, String lbid, String spaceId) {
        if (playInfo == null) {
            SinkLog.w("SinkDataReport", "onMirrorSuccess empty playInfo");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("st", "2");
        params.put("sn", "100");
        params.put("s", ShareDataReporter.getInstance().getSessionIdOf(playInfo));
        params.put("ks", playInfo.getKey());
        params.put("uri", playInfo.urlID);
        params.put("se", playInfo.getSubSession());
        params.put("ls", "" + System.currentTimeMillis());
        params.put("p", getProtocolType(playInfo));
        params.put("mt", "" + playInfo.mimeType);
        params.put("fp", "" + firstFrameTime);
        params.put("sr", resolution);
        params.put("sta", "1");
        params.put("pt", "" + playInfo.castHandleType);
        if (playInfo.protocol == 103) {
            params.put("mci", playInfo.urlID);
            params.put("lnb", spaceId);
        }
        params.put("lbid", lbid);
        params.put("dt", String.valueOf(playInfo.sourceDeviceType));
        ShareDataReporter.getInstance().reportDefault(CloudApiConfig.mirrorUrl, params);
        SinkLog.i("SinkDataReport", "onMirrorSuccess: " + Utils.transformMapToJson(params));
        // The session is first marked started in SinkDataCache, then an end-event map with default
        // values is stored as type 2. onMirrorEnd later uploads a map with measured values for the
        // same session.
        SinkDataCache.getInstance().markStarted(playInfo);
        Map<String, String> data = getMirrorEndData(playInfo, null);
        SinkDataCache.getInstance().saveEvent(playInfo, data, 2, true);
    }

    /**
     * Reports a failed mirror start (sta 2) with error type and optional code, then forwards the
     * code and url id to SinkErrorLog. A null playInfo only logs a warning and nothing is sent.
     */
    public void onMirrorError(OutParameters playInfo, int firstFrameTime, String errorType, String errorCode, String lbid, String spaceId) {
        if (playInfo == null) {
            SinkLog.w("SinkDataReport", "onMirrorError empty playInfo");
            return;
        }
        SinkLog.i("SinkDataReport", "onMirrorError " + errorType + "/" + errorCode);
        Map<String, String> params = new HashMap<>();
        params.put("st", "2");
        params.put("sn", "100");
        params.put("s", ShareDataReporter.getInstance().getSessionIdOf(playInfo));
        params.put("ks", playInfo.getKey());
        params.put("uri", playInfo.urlID);
        params.put("se", playInfo.getSubSession());
        params.put("ls", "" + System.currentTimeMillis());
        params.put("p", getProtocolType(playInfo));
        params.put("mt", "" + playInfo.mimeType);
        params.put("fp", "" + firstFrameTime);
        params.put("sta", "2");
        params.put("et", errorType);
        // "ec" is left out when the code is null or empty, but "et" is always put, even when it is
        // null.
        if (!TextUtils.isEmpty(errorCode)) {
            params.put("ec", errorCode);
        }
        params.put("pt", "" + playInfo.castHandleType);
        if (playInfo.protocol == 103) {
            params.put("mci", playInfo.urlID);
            params.put("lnb", spaceId);
        }
        params.put("lbid", lbid);
        params.put("dt", String.valueOf(playInfo.sourceDeviceType));
        SinkLog.i("SinkDataReport", "onMirrorError: " + Utils.transformMapToJson(params));
        ShareDataReporter.getInstance().reportDefault(CloudApiConfig.mirrorUrl, params);
        SinkErrorLog.getInstance().reportError(errorCode, playInfo.urlID);
    }

    /**
     * Completes a mirror session by taking the default end map and overwriting it with measured
     * values, then giving it to SinkDataCache.uploadEvent as type 2.
     */
    public void onMirrorEnd(OutParameters playInfo, int playTime, int conTime, String uri, long buffAvg, long buffMax, int endType, int capStep, String lbid, String spaceId) {
        if (playInfo == null) {
            SinkLog.w("SinkDataReport", "onMirrorEnd empty playInfo");
            return;
        }
        // An end type of 0 or less, or 1, is logged at error level. The event is still built and
        // uploaded.
        if (endType <= 1) {
            SinkLog.e("SinkDataReport", "onMirrorEnd stopReason:" + endType);
        }
        FormatUtils.printStopReason(endType, capStep);
        // getMirrorEndData supplies session keys and -1 defaults, and the puts below replace "ls",
        // "nd", "cd", "acd", "ab", "mab", "etc" and "etp". The passed lbid also replaces the one
        // derived from sourceUid.
        Map<String, String> params = getMirrorEndData(playInfo, null);
        params.put("ls", "" + System.currentTimeMillis());
        params.put("nd", "" + playTime);
        params.put("cd", "" + conTime);
        params.put("acd", uri);
        params.put("ab", "" + buffAvg);
        params.put("mab", "" + buffMax);
        params.put("etc", "" + endType);
        params.put("etp", "" + capStep);
        // Only protocol 103 replaces "lnb" with spaceId. For other cloud-mirror sessions the room
        // id set by getMirrorEndData stays.
        if (playInfo.protocol == 103) {
            params.put("lnb", spaceId);
        }
        params.put("lbid", lbid);
        SinkLog.i("SinkDataReport", "onMirrorEnd: " + Utils.transformMapToJson(params));
        SinkDataCache.getInstance().uploadEvent(playInfo, params, 2, false);
    }

    /**
     * Uploads the default end map for playInfo as type 2 with the flag true, which is the opposite
     * flag from onMirrorEnd. No measured values are added.
     */
    public void saveMirrorEndData(OutParameters playInfo) {
        Map<String, String> params = getMirrorEndData(playInfo, null);
        SinkDataCache.getInstance().uploadEvent(playInfo, params, 2, true);
    }

    /**
     * Builds the end event (st 2, sn 102) with -1 for every measured field and an empty "acd". It
     * returns null for a null playInfo. Callers either upload it as is or overwrite the measured
     * keys.
     */
    public Map<String, String> getMirrorEndData(OutParameters playInfo, String errorCode) {
        if (playInfo == null) {
            SinkLog.w("SinkDataReport", "getMirrorEndData empty playInfo");
            return null;
        }
        Map<String, String> params = new HashMap<>();
        params.put("st", "2");
        params.put("sn", "102");
        params.put("s", ShareDataReporter.getInstance().getSessionIdOf(playInfo));
        params.put("ks", playInfo.getKey());
        params.put("uri", playInfo.urlID);
        params.put("se", playInfo.getSubSession());
        params.put("ls", "" + System.currentTimeMillis());
        params.put("p", getProtocolType(playInfo));
        params.put("mt", "" + playInfo.mimeType);
        params.put("cm", Utils.anonymizeByMD5(playInfo.sourceMac));
        params.put("pt", "" + playInfo.castHandleType);
        params.put("dt", String.valueOf(playInfo.sourceDeviceType));
        params.put("sta", "1");
        // The cloud-mirror branch uses SinkUtils.isCloudMirror instead of the protocol == 103 test
        // used by the other mirror events. It also records the mailing type looked up by session
        // id.
        if (SinkUtils.isCloudMirror(playInfo)) {
            params.put("mci", playInfo.urlID);
            CloudMirrorEntrance entrance = PublicCastClient.getInstance().getCloudMirrorEntrance();
            if (entrance != null) {
                params.put("lnb", entrance.getRoomID());
            }
            params.put("mailing_type", String.valueOf(CloudMirrorEntrance.getMailType(playInfo.sessionID)));
        }
        // "lbid" is derived from the sender uid here, whereas other events use an lbid passed in
        // by the caller.
        params.put("lbid", SinkUtils.getVuuid(playInfo.sourceUid));
        // "lt" is the duration SinkDataCache keeps for this session, so it depends on the start
        // time saved in onMirrorReceive.
        params.put("lt", String.valueOf(SinkDataCache.getInstance().getMirrorDuration(playInfo)));
        params.put("nd", "-1");
        params.put("cd", "-1");
        params.put("acd", "");
        params.put("ab", "-1");
        params.put("mab", "-1");
        params.put("etc", "-1");
        params.put("etp", "-1");
        if (!TextUtils.isEmpty(errorCode)) {
            params.put("ec", errorCode);
        }
        return params;
    }

    /**
     * Older keep-alive event (st 2, sn 101) sent as flat map parameters to the keep-alive URL. It
     * has no protocol code, room id or batch fields; onMirrorAliveReport sends those as a JSON
     * body.
     */
    @Deprecated
    public void onMirrorAlive(OutParameters playInfo, CastTimer timer, int bandWidth, int videoWidth, int videoHeight, int bitRate, int cdnType) {
        if (playInfo == null) {
            SinkLog.w("SinkDataReport", "onMirrorAlive empty playInfo");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("st", "2");
        params.put("sn", "101");
        params.put("s", ShareDataReporter.getInstance().getSessionIdOf(playInfo));
        params.put("ks", playInfo.getKey());
        params.put("uri", playInfo.urlID);
        params.put("mt", "" + playInfo.mimeType);
        // The bitrate and frame-rate keys are sent only when a CastTimer is given; the other keys
        // are sent either way.
        if (timer != null) {
            params.put("ab", "" + timer.getAverageBitrate());
            params.put("mab", "" + timer.getMaxBitrate());
            params.put("mib", "" + timer.getMinBitrate());
            params.put("fp", "" + timer.getFrameRate());
        }
        params.put("lag", "" + bandWidth);
        // Resolution is written as width, a capital X, then height. For example, 1920 and 1080
        // give "1920X1080".
        params.put("sr", videoWidth + "X" + videoHeight);
        params.put("bi", "" + bitRate);
        params.put("suc", playInfo.sourceUid);
        params.put("csc", playInfo.sourceChannel);
        params.put("srt", "" + cdnType);
        ShareDataReporter.getInstance().reportDefault(CloudApiConfig.keepaliveUrl, params);
    }

    /**
     * Sends one keep-alive with batched quality samples as a JSON body. The body holds stream
     * stats, the plugin-based "sn", cloud-mirror frame size and room, the records taken from
     * QualityCollector, and the shared device parameters.
     */
    public void onMirrorAliveReport(OutParameters playInfo, CastTimer timer, int bandWidth, int videoWidth, int videoHeight, int bitRate, int cdnType, long nc) {
        if (playInfo == null) {
            SinkLog.w("SinkDataReport", "onMirrorAliveReport empty playInfo");
            return;
        }
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("st", "2");
            // "sn" depends on the plugin: plugin 1 gives "301", 3 gives "401", 4 gives "501", 5
            // gives "601", and any other plugin gives "101".
            jsonObj.put("sn", getPluginSn(playInfo));
            jsonObj.put("s", ShareDataReporter.getInstance().getSessionIdOf(playInfo));
            jsonObj.put("ks", playInfo.getKey());
            jsonObj.put("uri", playInfo.urlID);
            jsonObj.put("p", getProtocolType(playInfo));
            jsonObj.put("mt", "" + playInfo.mimeType);
            if (timer != null) {
                jsonObj.put("ab", "" + timer.getAverageBitrate());
                jsonObj.put("mab", "" + timer.getMaxBitrate());
                jsonObj.put("mib", "" + timer.getMinBitrate());
                jsonObj.put("fp", "" + timer.getFrameRate());
            }
            jsonObj.put("lag", "" + bandWidth);
            jsonObj.put("sr", videoWidth + "X" + videoHeight);
            jsonObj.put("mci", playInfo.urlID);
            jsonObj.put("bi", "" + bitRate);
            jsonObj.put("suc", playInfo.sourceUid);
            jsonObj.put("csc", playInfo.sourceChannel);
            long cb = 0;
            CloudMirrorEntrance entrance = PublicCastClient.getInstance().getCloudMirrorEntrance();
            // "cb" stays 0 and "lnb" is left out unless the session is a cloud mirror and an
            // entrance exists. Then "cb" is the entrance frame size for the current mime type.
            if (SinkUtils.isCloudMirror(playInfo) && entrance != null) {
                cb = entrance.getFrameSize(playInfo.mimeType);
                jsonObj.put("lnb", entrance.getRoomID());
            }
            jsonObj.put("cb", "" + cb);
            jsonObj.put("srt", "" + cdnType);
            jsonObj.put("nc", String.valueOf(nc));
            jsonObj.put("batch_flag", "1");
            // The sample interval is multiplied by 1000 before sending. For example, an interval
            // of 5 gives "5000".
            jsonObj.put("data_period_times", "" + (QualityCollector.getInstance().getSampleInterval() * 1000));
            // takeRecords is called once per keep-alive, and its result goes into the body as
            // "batch_array".
            jsonObj.put("batch_array", QualityCollector.getInstance().takeRecords());
            // copy the shared "key=value&..." device parameters into the json body
            String deviceInfo = ShareDataReporter.getInstance().getDeviceParams();
            // Splitting on '&' yields an empty first item when the string starts with '&'. That
            // item, and items such as "k=" that split into a single part, are skipped by the
            // length check below.
            String[] infos = deviceInfo.split("&");
            for (String str : infos) {
                // Only the text between the first and second '=' is kept as the value. For
                // example, "a=b=c" stores key "a" with value "b".
                String[] infoitem = str.split("=");
                if (infoitem.length >= 2) {
                    jsonObj.put(infoitem[0], infoitem[1]);
                }
            }
        } catch (Exception e) {
            SinkLog.w("SinkDataReport", e);
        }
        // The request is built after the try block, so if a JSON put throws, the body still holds
        // every key added before the failure and is sent.
        ReportBean bean = new ReportBean();
        String json = jsonObj.toString();
        SinkLog.i("SinkDataReport", "onMirrorAliveReport:" + json);
        AsyncHttpParameter aHP = new AsyncHttpParameter(CloudApiConfig.keepaliveUrl, json);
        aHP.in.requestMethod = 1;
        bean.httpParameter = aHP;
        // This request skips reportDefault and goes straight to sendReport with the ready-made
        // JSON bean.
        ShareDataReporter.getInstance().sendReport(bean);
    }

    /**
     * Reports the mirror dispatch stage (st 2, sn 70) with protocol, mime type, sender device type
     * and lbid. Protocol 103 also adds "lnb" and "mci".
     */
    public void onMirrorDispatch(OutParameters playInfo, String lbid, String spaceId) {
        if (playInfo == null) {
            SinkLog.w("SinkDataReport", "onMirrorDispatch empty playInfo");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("st", "2");
        params.put("sn", "70");
        params.put("s", ShareDataReporter.getInstance().getSessionIdOf(playInfo));
        params.put("ks", playInfo.getKey());
        params.put("ls", "" + System.currentTimeMillis());
        params.put("uri", playInfo.urlID);
        params.put("p", getProtocolType(playInfo));
        params.put("mt", "" + playInfo.mimeType);
        params.put("pt", "" + playInfo.castHandleType);
        if (playInfo.protocol == 103) {
            params.put("lnb", spaceId);
            params.put("mci", playInfo.urlID);
        }
        params.put("lbid", lbid);
        params.put("dt", String.valueOf(playInfo.sourceDeviceType));
        SinkLog.i("SinkDataReport", "onMirrorDispatch params:" + params.toString());
        ShareDataReporter.getInstance().reportDefault(CloudApiConfig.mirrorUrl, params);
    }

    /**
     * Reports the mirror player-init stage (st 2, sn 80). Its keys match onMirrorDispatch, and
     * only "sn" differs.
     */
    public void onMirrorPlayerInit(OutParameters playInfo, String lbid, String spaceId) {
        if (playInfo == null) {
            SinkLog.w("SinkDataReport", "onMirrorPlayerInit empty playInfo");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("st", "2");
        params.put("sn", "80");
        params.put("s", ShareDataReporter.getInstance().getSessionIdOf(playInfo));
        params.put("ks", playInfo.getKey());
        params.put("ls", "" + System.currentTimeMillis());
        params.put("uri", playInfo.urlID);
        params.put("p", getProtocolType(playInfo));
        params.put("mt", "" + playInfo.mimeType);
        params.put("pt", "" + playInfo.castHandleType);
        if (playInfo.protocol == 103) {
            params.put("lnb", spaceId);
            params.put("mci", playInfo.urlID);
        }
        params.put("lbid", lbid);
        params.put("dt", String.valueOf(playInfo.sourceDeviceType));
        SinkLog.i("SinkDataReport", "onMirrorPlayerInit params:" + params.toString());
        ShareDataReporter.getInstance().reportDefault(CloudApiConfig.mirrorUrl, params);
    }

    /**
     * Reports a received push (st 1, sn 3) with network digests, sender MAC and IP, the
     * URL-encoded play URL, user agent and playlist keys. It is sent with a PushReportListener for
     * this playInfo.
     */
    public void onPushReceive(OutParameters playInfo, String lbid, int castHandle) {
        if (playInfo == null) {
            SinkLog.w("SinkDataReport", "onPushReceive empty playInfo");
            return;
        }
        SinkLog.i("SinkDataReport", "onPushReceive");
        Map<String, String> params = new HashMap<>();
        params.put("st", "1");
        params.put("sn", "3");
        params.put("s", ShareDataReporter.getInstance().getSessionIdOf(playInfo));
        params.put("ks", playInfo.getKey());
        params.put("ls", "" + System.currentTimeMillis());
        params.put("uri", playInfo.urlID);
        params.put("p", getProtocolType(playInfo));
        params.put("mt", "" + playInfo.mimeType);
        params.put("dt", "" + playInfo.sourceDeviceType);
        params.put("cdi", "" + castHandle);
        params.put("sta", "1");
        try {
            params.put("bssdc", Utils.anonymizeByMD5(NetworkUtils2.getWifiBssid(Utils.getApplication())));
            params.put("bssds", Utils.anonymizeBySHA256(NetworkUtils2.getWifiBssid(Utils.getApplication())));
        } catch (Exception e) {
            SinkLog.w("SinkDataReport", e);
        }
        params.put("cm", Utils.anonymizeByMD5(playInfo.sourceMac));
        String arpMac = MacAddressTask.getArpMac(playInfo.sourceIp);
        params.put("arp_mdc", Utils.anonymizeByMD5(arpMac));
        params.put("arp_mds", Utils.anonymizeBySHA256(arpMac));
        params.put("clip", playInfo.sourceIp);
        try {
            // If encoding the play URL throws, only "i" is left out and the rest of the event is
            // still sent.
            params.put("i", URLEncoder.encode(playInfo.getPlayUrl(), "utf-8"));
        } catch (Exception e2) {
            SinkLog.w("SinkDataReport", e2);
        }
        params.put("ua", playInfo.userAgent);
        params.put("pt", "" + playInfo.castHandleType);
        params.put("lbid", lbid);
        if (!TextUtils.isEmpty(playInfo.sourceDeviceModel)) {
            try {
                params.put("cdm", URLEncoder.encode(playInfo.sourceDeviceModel, "utf-8"));
            } catch (Exception e22) {
                SinkLog.w("SinkDataReport", e22);
            }
        }
        if (!TextUtils.isEmpty(playInfo.sourceOSVersion)) {
            params.put("cds", playInfo.sourceOSVersion);
        }
        addPlaylistParams(playInfo, params);
        ShareDataReporter.getInstance().reportWithListener(CloudApiConfig.pushUrl, params, new PushReportListener(this, playInfo));
    }

    /**
     * Adds playlist keys only when playInfo carries a non-empty urls array. "ipl" is then "1",
     * "pli" is the first index from DramaUtil when it finds one, and "plj" and "plid" come from
     * DramaUtil and dramaID.
     */
    private void addPlaylistParams(OutParameters playInfo, Map<String, String> params) {
        if (playInfo.urls != null && playInfo.urls.length > 0) {
            params.put("ipl", String.valueOf(1));
            int[] drama = DramaUtil.findDramaIndex(playInfo);
            if (drama != null && drama.length > 0) {
                params.put("pli", String.valueOf(drama[0]));
            }
            params.put("plj", DramaUtil.chooseDramaId(playInfo.urls));
            params.put("plid", playInfo.dramaID);
        }
    }

    /**
     * Reports a push that started (st 1, sn 100, sta 1) with resolution and a shortened title. It
     * then stores a default push end map as type 1 for onPushEnd to replace.
     */
    public void onPushSuccess(OutParameters playInfo, String pushResolution) {
        if (playInfo == null) {
            SinkLog.w("SinkDataReport", "onPushSuccess empty playInfo");
            return;
        }
        SinkLog.i("SinkDataReport", "onPushSuccess");
        Map<String, String> params = new HashMap<>();
        params.put("st", "1");
        params.put("sn", "100");
        params.put("s", ShareDataReporter.getInstance().getSessionIdOf(playInfo));
        params.put("ks", playInfo.getKey());
        params.put("ls", "" + System.currentTimeMillis());
        params.put("uri", playInfo.urlID);
        params.put("p", getProtocolType(playInfo));
        params.put("sta", "1");
        params.put("sr", pushResolution);
        params.put("pt", "" + playInfo.castHandleType);
        if (!TextUtils.isEmpty(playInfo.mediaTitle)) {
            try {
                // Titles are cut to 200 characters before URL encoding. For example, a
                // 250-character title sends only its first 200; the encoded text can be longer
                // than 200.
                int size = playInfo.mediaTitle.length();
                if (size > 200) {
                    size = 200;
                }
                params.put("vd", URLEncoder.encode(playInfo.mediaTitle.substring(0, size), "utf-8"));
            } catch (Exception e) {
                SinkLog.w("SinkDataReport", e);
            }
        }
        addPlaylistParams(playInfo, params);
        ShareDataReporter.getInstance().reportDefault(CloudApiConfig.pushUrl, params);
        // The order matches onMirrorSuccess: mark the session started, then store the default end
        // map with type 1 for push.
        SinkDataCache.getInstance().markStarted(playInfo);
        Map<String, String> data = getPushEndData(playInfo, null);
        SinkDataCache.getInstance().saveEvent(playInfo, data, 1, true);
    }

    /**
     * Reports a failed push (st 1, sn 100, sta 2) with error type, optional code, player choice,
     * shortened title, play URL and optional message. The code is then forwarded to SinkErrorLog.
     */
    public void onPushError(OutParameters playInfo, String errorType, String errorCode, String errorMessage) {
        if (playInfo == null) {
            SinkLog.w("SinkDataReport", "onPushError empty playInfo");
            return;
        }
        SinkLog.i("SinkDataReport", "onPushError " + errorType + "/" + errorCode + "/" + errorMessage);
        Map<String, String> params = new HashMap<>();
        params.put("st", "1");
        params.put("sn", "100");
        params.put("s", ShareDataReporter.getInstance().getSessionIdOf(playInfo));
        params.put("ks", playInfo.getKey());
        params.put("ls", "" + System.currentTimeMillis());
        params.put("uri", playInfo.urlID);
        params.put("p", getProtocolType(playInfo));
        params.put("sta", "2");
        params.put("et", errorType);
        if (!TextUtils.isEmpty(errorCode)) {
            params.put("ec", errorCode);
        }
        params.put("pt", "" + playInfo.castHandleType);
        params.put("pm", "" + playInfo.playerChoice);
        if (!TextUtils.isEmpty(playInfo.mediaTitle)) {
            try {
                int size = playInfo.mediaTitle.length();
                if (size > 200) {
                    size = 200;
                }
                params.put("vd", URLEncoder.encode(playInfo.mediaTitle.substring(0, size), "utf-8"));
            } catch (Exception e) {
                SinkLog.w("SinkDataReport", e);
            }
        }
        // The play URL and the error message share one try block. If encoding the URL throws,
        // "erm" is left out as well.
        try {
            params.put("i", URLEncoder.encode(playInfo.getPlayUrl(), "utf-8"));
            if (!TextUtils.isEmpty(errorMessage)) {
                params.put("erm", URLEncoder.encode(errorMessage, "utf-8"));
            }
        } catch (Exception e2) {
            SinkLog.w("SinkDataReport", e2);
        }
        addPlaylistParams(playInfo, params);
        ShareDataReporter.getInstance().reportDefault(CloudApiConfig.pushUrl, params);
        SinkErrorLog.getInstance().reportError(errorCode, playInfo.urlID);
    }

    /**
     * Completes a push session from getPushEndData with measured buffer, end-type, lag and
     * duration values, then uploads it as type 1. A null playInfo yields a null map, and nothing
     * is sent.
     */
    public void onPushEnd(OutParameters playInfo, long buffAvg, long buffMax, int endType, int capStep, int duration, int lagTimes, int lagCount) {
        Map<String, String> params = getPushEndData(playInfo, null);
        if (params != null) {
            params.put("ls", "" + System.currentTimeMillis());
            params.put("ab", "" + buffAvg);
            params.put("mab", "" + buffMax);
            params.put("etc", "" + endType);
            params.put("etp", "" + capStep);
            params.put("vlt", "" + lagTimes);
            params.put("lt", "" + duration);
            // A lag count of -1 leaves "lgc" out; any other value is sent.
            if (lagCount != -1) {
                params.put("lgc", "" + lagCount);
            }
            // getPushEndData has already added these playlist keys, so this call puts the same
            // values again.
            addPlaylistParams(playInfo, params);
            SinkDataCache.getInstance().uploadEvent(playInfo, params, 1, false);
        }
    }

    /**
     * Builds the push end event (st 1, sn 102) with 0 for buffer, lag and duration and -1 for end
     * type and step. It returns null for a null playInfo.
     */
    final Map<String, String> getPushEndData(OutParameters playInfo, String errorCode) {
        if (playInfo == null) {
            SinkLog.w("SinkDataReport", "onPushEnd empty playInfo");
            return null;
        }
        Map<String, String> params = new HashMap<>();
        params.put("st", "1");
        params.put("sn", "102");
        params.put("s", ShareDataReporter.getInstance().getSessionIdOf(playInfo));
        params.put("ks", playInfo.getKey());
        params.put("ls", "" + System.currentTimeMillis());
        params.put("uri", playInfo.urlID);
        params.put("p", getProtocolType(playInfo));
        params.put("ab", "0");
        params.put("mab", "0");
        params.put("etc", "-1");
        params.put("etp", "-1");
        params.put("pt", "" + playInfo.castHandleType);
        params.put("vlt", "0");
        params.put("lt", "0");
        params.put("sta", "1");
        if (!TextUtils.isEmpty(errorCode)) {
            params.put("ec", errorCode);
        }
        addPlaylistParams(playInfo, params);
        return params;
    }

    /**
     * Reports the push dispatch stage (st 1, sn 70) with protocol, handle type, the title cut to
     * 200 characters, and playlist keys.
     */
    public void onPushDispatch(OutParameters playInfo) {
        if (playInfo == null) {
            SinkLog.w("SinkDataReport", "onPushDispatch empty playInfo");
            return;
        }
        SinkLog.i("SinkDataReport", "onPushDispatch");
        Map<String, String> params = new HashMap<>();
        params.put("st", "1");
        params.put("sn", "70");
        params.put("s", ShareDataReporter.getInstance().getSessionIdOf(playInfo));
        params.put("ks", playInfo.getKey());
        params.put("ls", "" + System.currentTimeMillis());
        params.put("uri", playInfo.urlID);
        params.put("p", getProtocolType(playInfo));
        params.put("pt", "" + playInfo.castHandleType);
        if (!TextUtils.isEmpty(playInfo.mediaTitle)) {
            try {
                int size = playInfo.mediaTitle.length();
                if (size > 200) {
                    size = 200;
                }
                params.put("vd", URLEncoder.encode(playInfo.mediaTitle.substring(0, size), "utf-8"));
            } catch (Exception e) {
                SinkLog.w("SinkDataReport", e);
            }
        }
        addPlaylistParams(playInfo, params);
        ShareDataReporter.getInstance().reportDefault(CloudApiConfig.pushUrl, params);
    }

    /**
     * Reports the push player-init stage (st 1, sn 80). Its keys match onPushDispatch, and only
     * "sn" differs.
     */
    public void onPushPlayerInit(OutParameters playInfo) {
        if (playInfo == null) {
            SinkLog.w("SinkDataReport", "onPushPlayerInit empty playInfo");
            return;
        }
        SinkLog.i("SinkDataReport", "onPushPlayerInit");
        Map<String, String> params = new HashMap<>();
        params.put("st", "1");
        params.put("sn", "80");
        params.put("s", ShareDataReporter.getInstance().getSessionIdOf(playInfo));
        params.put("ks", playInfo.getKey());
        params.put("ls", "" + System.currentTimeMillis());
        params.put("uri", playInfo.urlID);
        params.put("p", getProtocolType(playInfo));
        params.put("pt", "" + playInfo.castHandleType);
        if (!TextUtils.isEmpty(playInfo.mediaTitle)) {
            try {
                int size = playInfo.mediaTitle.length();
                if (size > 200) {
                    size = 200;
                }
                params.put("vd", URLEncoder.encode(playInfo.mediaTitle.substring(0, size), "utf-8"));
            } catch (Exception e) {
                SinkLog.w("SinkDataReport", e);
            }
        }
        addPlaylistParams(playInfo, params);
        ShareDataReporter.getInstance().reportDefault(CloudApiConfig.pushUrl, params);
    }

    /**
     * A successful ad request: delegates with isSuccess true and a null error code, so "et" is
     * never put.
     */
    public void onADRequest(OutParameters playInfo, String version, String adxInfo, int adExist, int adCount, boolean isMainAd, int type) {
        onADRequestComplete(playInfo, version, adxInfo, adExist, adCount, isMainAd, true, null, type);
    }

    /**
     * Reports an ad request result (st 100, sn 3) with ad counts, position, device and sender
     * identifier digests, and IMEI and IDFA values taken from playInfo. A null playInfo only logs
     * a warning.
     */
    public void onADRequestComplete(OutParameters playInfo, String version, String adxInfo, int adExist, int adCount, boolean isMainAd, boolean isSuccess, String errorCode, int type) {
        if (playInfo == null) {
            SinkLog.w("SinkDataReport", "onADRequestComplete empty playInfo");
            return;
        }
        SinkLog.i("SinkDataReport", "onADRequestComplete adPos: " + adxInfo + "  " + errorCode);
        Map<String, String> params = new HashMap<>();
        params.put("st", "100");
        params.put("sn", "3");
        params.put("s", ShareDataReporter.getInstance().getSessionIdOf(playInfo));
        params.put("uri", playInfo.urlID);
        params.put("amid", "" + adExist);
        params.put("subamid", "" + adCount);
        params.put("ads", version);
        params.put("bssdc", Utils.anonymizeByMD5(NetworkUtil.getWifiBSSID(Utils.getApplication())));
        params.put("bssds", Utils.anonymizeBySHA256(NetworkUtil.getWifiBSSID(Utils.getApplication())));
        params.put("mds", Utils.anonymizeByMD5(MacAddressUtil.getMacAddress(Utils.getApplication())));
        params.put("mldc", Utils.anonymizeBySHA256(MacAddressUtil.getMacAddress(Utils.getApplication())));
        params.put("cmds", Utils.anonymizeByMD5(playInfo.sourceMac));
        params.put("cmldc", Utils.anonymizeBySHA256(playInfo.sourceMac));
        params.put("raidc", Utils.anonymizeByMD5(DeviceProperties.getAid(Utils.getApplication())));
        params.put("raids", Utils.anonymizeBySHA256(DeviceProperties.getAid(Utils.getApplication())));
        params.put("adpos", adxInfo);
        params.put("im", Utils.getIMEI(playInfo));
        params.put("id", Utils.getIDFA(playInfo));
        params.put("itc", isMainAd ? "1" : "0");
        params.put("apv", "7.1");
        params.put("sta", isSuccess ? "1" : "0");
        // The error code is added as "et" only on failure; "etp" carries the request type either
        // way.
        if (!isSuccess) {
            params.put("et", errorCode);
        }
        params.put("etp", String.valueOf(type));
        ShareDataReporter.getInstance().reportDefault(CloudApiConfig.adReportUrl, params);
    }

    /**
     * Reports an ad touch (st 100, sn 101). The caller's sn becomes "touch_type", and "lt" is the
     * current time in milliseconds.
     */
    public void onADTouch(OutParameters playInfo, String version, String adxInfo, int adExist, int adCount, boolean isMainAd, String errorMessage, int sn) {
        if (playInfo == null) {
            SinkLog.w("SinkDataReport", "onADTouch empty playInfo");
            return;
        }
        SinkLog.i("SinkDataReport", "onADTouch " + sn);
        Map<String, String> params = new HashMap<>();
        params.put("st", "100");
        params.put("sn", "101");
        params.put("s", ShareDataReporter.getInstance().getSessionIdOf(playInfo));
        params.put("amid", "" + adExist);
        params.put("subamid", "" + adCount);
        params.put("ads", version);
        params.put("uri", playInfo.urlID);
        params.put("adpos", adxInfo);
        params.put("itc", isMainAd ? "1" : "0");
        params.put("apv", "7.1");
        params.put("raidc", Utils.anonymizeByMD5(DeviceProperties.getAid(Utils.getApplication())));
        params.put("raids", Utils.anonymizeBySHA256(DeviceProperties.getAid(Utils.getApplication())));
        params.put("er", errorMessage);
        params.put("touch_type", String.valueOf(sn));
        params.put("lt", String.valueOf(System.currentTimeMillis()));
        ShareDataReporter.getInstance().reportDefault(CloudApiConfig.adReportUrl, params);
    }

    /**
     * Reports a post-video ad stage with st 300, the caller's sn and a fixed ad position of 12. A
     * null bean sends empty ad id, item id and extra report.
     */
    public void onVideoPostADReport(OutParameters playInfo, PostADBean.ADBean bean, String sn, boolean success) {
        if (playInfo == null) {
            SinkLog.w("SinkDataReport", "onVideoPostADReport empty playInfo");
            return;
        }
        SinkLog.i("SinkDataReport", "onVideoPostADReport,sn: " + sn);
        Map<String, String> params = new HashMap<>();
        params.put("adpos", String.valueOf(12));
        params.put("st", "300");
        params.put("sn", sn);
        params.put("s", ShareDataReporter.getInstance().getSessionIdOf(playInfo));
        params.put("uri", playInfo.urlID);
        params.put("ads", bean == null ? "" : bean.iden);
        params.put("amid", bean == null ? "" : bean.item_id);
        params.put("sta", success ? "1" : "0");
        // On failure both "et" and "ec" get the same fixed code. On success both are empty strings
        // rather than left out.
        params.put("et", success ? "" : "208012");
        params.put("ec", success ? "" : "208012");
        params.put("lt", String.valueOf(System.currentTimeMillis()));
        params.put("id", playInfo.sourceID);
        params.put("mds", Utils.anonymizeByMD5(MacAddressUtil.getMacAddress(Utils.getApplication())));
        params.put("mldc", Utils.anonymizeBySHA256(MacAddressUtil.getMacAddress(Utils.getApplication())));
        params.put("cmds", Utils.anonymizeByMD5(playInfo.sourceMac));
        params.put("cmldc", Utils.anonymizeBySHA256(playInfo.sourceMac));
        params.put("raidc", Utils.anonymizeByMD5(DeviceProperties.getAid(Utils.getApplication())));
        params.put("raids", Utils.anonymizeBySHA256(DeviceProperties.getAid(Utils.getApplication())));
        params.put("asv", Build.VERSION.RELEASE);
        params.put("apv", "1.2");
        params.put("csk", playInfo.sourceChannel);
        params.put("csv", playInfo.sourceSDKVersion);
        params.put("chid", playInfo.sourceHID);
        params.put("er", bean == null ? "" : bean.ext_report);
        // "cuid" is taken from the pass-message header when a player info is registered for this
        // url id. If that gives nothing, or there is no url id, the sender uid is used.
        if (!TextUtils.isEmpty(playInfo.urlID) && PassMessageParser.getInstance().getPlayerInfo(playInfo.urlID) != null) {
            params.put("cuid", PassMessageParser.getInstance().getHeaderCuid(playInfo.urlID));
        }
        if (TextUtils.isEmpty(params.get("cuid"))) {
            params.put("cuid", playInfo.sourceUid);
        }
        ShareDataReporter.getInstance().reportDefault(CloudApiConfig.adReportUrl, params);
    }

    /**
     * Reports a main ad shown (st 100, sn 100) with success flag, script URL and message. Unlike
     * onADRequestComplete, "et" is put even when success is true.
     */
    public void onMainADShown(OutParameters playInfo, String version, String adxInfo, int adExist, int adCount, boolean success, String errorCode, boolean isMainAd, String javascriptUrl, String errorMessage) {
        if (playInfo == null) {
            SinkLog.w("SinkDataReport", "onMainADShown empty playInfo");
            return;
        }
        SinkLog.i("SinkDataReport", "onMainADShown " + success);
        Map<String, String> params = new HashMap<>();
        params.put("st", "100");
        params.put("sn", "100");
        params.put("s", ShareDataReporter.getInstance().getSessionIdOf(playInfo));
        params.put("amid", "" + adExist);
        params.put("subamid", "" + adCount);
        params.put("ads", version);
        params.put("uri", playInfo.urlID);
        params.put("sta", success ? "1" : "0");
        params.put("et", errorCode);
        params.put("adpos", adxInfo);
        params.put("itc", isMainAd ? "1" : "0");
        params.put("apv", "7.1");
        params.put("raidc", Utils.anonymizeByMD5(DeviceProperties.getAid(Utils.getApplication())));
        params.put("raids", Utils.anonymizeBySHA256(DeviceProperties.getAid(Utils.getApplication())));
        params.put("cst", javascriptUrl);
        params.put("er", errorMessage);
        ShareDataReporter.getInstance().reportDefault(CloudApiConfig.adReportUrl, params);
    }

    /**
     * Reports a main ad end (st 100, sn 102) with the display duration as "dr" and the end type as
     * "etp"; "sta" is always "1".
     */
    public void onMainADEnd(OutParameters playInfo, String version, String adxInfo, int adExist, int adCount, int duration, boolean isMainAd, String errorMessage, int type) {
        if (playInfo == null) {
            SinkLog.w("SinkDataReport", "onMainADEnd empty playInfo");
            return;
        }
        SinkLog.i("SinkDataReport", "onMainADEnd ");
        Map<String, String> params = new HashMap<>();
        params.put("st", "100");
        params.put("sn", "102");
        params.put("s", ShareDataReporter.getInstance().getSessionIdOf(playInfo));
        params.put("dr", "" + duration);
        params.put("amid", "" + adExist);
        params.put("subamid", "" + adCount);
        params.put("ads", version);
        params.put("uri", playInfo.urlID);
        params.put("sta", "1");
        params.put("adpos", adxInfo);
        params.put("itc", isMainAd ? "1" : "0");
        params.put("apv", "7.1");
        params.put("raidc", Utils.anonymizeByMD5(DeviceProperties.getAid(Utils.getApplication())));
        params.put("raids", Utils.anonymizeBySHA256(DeviceProperties.getAid(Utils.getApplication())));
        params.put("er", errorMessage);
        params.put("etp", String.valueOf(type));
        ShareDataReporter.getInstance().reportDefault(CloudApiConfig.adReportUrl, params);
    }

    /**
     * Reports a sub ad shown (st 100, sn 105) with the app id and the reporter uid. A null
     * playInfo returns without a log, unlike the other ad events.
     */
    public void onSubADShown(OutParameters playInfo, String adPos, String adxInfo, int amid, int subid, boolean success, String errorCode, boolean isMainAd, String errorMessage) {
        if (playInfo == null) {
            return;
        }
        SinkLog.i("SinkDataReport", "onSubADShown");
        Map<String, String> params = new HashMap<>();
        params.put("st", "100");
        params.put("sn", "105");
        params.put("sc", Session.getInstance().mAppId);
        params.put("amid", "" + amid);
        params.put("subamid", "" + subid);
        params.put("ads", adPos);
        params.put("adpos", adxInfo);
        params.put("im", Utils.getIMEI(playInfo));
        params.put("id", Utils.getIDFA(playInfo));
        params.put("itc", isMainAd ? "1" : "0");
        params.put("sta", success ? "1" : "0");
        if (!success) {
            params.put("et", errorCode);
        }
        params.put("apv", "7.1");
        params.put("sur", ShareDataReporter.getInstance().uid);
        params.put("v", "2.1");
        params.put("er", errorMessage);
        params.put("mds", Utils.anonymizeByMD5(MacAddressUtil.getMacAddress(Utils.getApplication())));
        params.put("mldc", Utils.anonymizeBySHA256(MacAddressUtil.getMacAddress(Utils.getApplication())));
        params.put("cmds", Utils.anonymizeByMD5(playInfo.sourceMac));
        params.put("cmldc", Utils.anonymizeBySHA256(playInfo.sourceMac));
        params.put("raidc", Utils.anonymizeByMD5(DeviceProperties.getAid(Utils.getApplication())));
        params.put("raids", Utils.anonymizeBySHA256(DeviceProperties.getAid(Utils.getApplication())));
        // This event goes through reportWithParams with false and null to its own URL, instead of
        // reportDefault.
        ShareDataReporter.getInstance().reportWithParams(CloudApiConfig.subAdReportUrl, params, false, null);
    }

    /**
     * Runs the installed-app upload on AsyncManager under the "insRpt" task only when the feature
     * flag allows it. Otherwise it just logs.
     */
    public void reportInstalledApps() {
        SinkLog.i("SinkDataReport", "inARAysnc");
        if (!Feature.isReportInstallAppList()) {
            SinkLog.i("SinkDataReport", "inARAysnc return");
        } else {
            AsyncManager.getInstance().exeRunnable("insRpt", new ReportRefreshTask(this), null);
        }
    }

    /**
     * Uploads the encrypted installed-app list unless its digest matches the stored one. It
     * collects ids and versions, encrypts the JSON, strips the payload, hashes it, and sends only
     * when the hash differs from the value from PreferenceStore.getInstallAppList().
     */
    final void uploadAppList() {
        Map<String, String> params = new HashMap<>();
        params.put("v", "2.0");
        params.put("appid", Session.getInstance().mAppId);
        // The endpoint is the app-list URL followed by the "v" and "appid" query parameters from
        // Utils.getMapParams.
        StringBuffer sb = new StringBuffer(CloudApiConfig.appListUrl).append(Utils.getMapParams(params));
        AppListReportBean bean = new AppListReportBean();
        bean.hid = Session.getInstance().getHid();
        bean.uid = Session.getInstance().getUid();
        bean.appVer = String.valueOf(Utils.getVersionCode(Utils.getApplication()));
        bean.sdkVer = Utils.getAllVersion();
        bean.cloneAppsList(Utils.getApplication());
        JSONObject jb = bean.toJson();
        // A null JSON result stops the upload with a warning.
        if (jb == null) {
            SinkLog.w("SinkDataReport", "inAR,value is invalid 1");
        } else {
            // An empty encryption result also stops the upload with a warning.
            String enString = AesUtils.encryptAESByAppListReport(jb.toString());
            if (TextUtils.isEmpty(enString)) {
                SinkLog.w("SinkDataReport", "inAR,value is invalid 2");
            } else {
                // The character class removes whitespace characters and also literal '*', since
                // '*' has no special meaning inside brackets. The same stripped text is both
                // hashed and sent.
                String enString2 = enString.replaceAll("[\\s*\t\n\r]", "");
                // skip the upload when the list is unchanged since the last report
                String md5Value = EncryptUtil.md5EncryData(enString2);
                // The digest is compared case-insensitively. A null digest never matches, so the
                // upload goes ahead.
                if (md5Value != null && md5Value.equalsIgnoreCase(PreferenceStore.getInstallAppList())) {
                    SinkLog.i("SinkDataReport", "inAR,md5 is the same ");
                } else {
                    AsyncHttpParameter headParams = new AsyncHttpParameter(sb.toString(), enString2);
                    headParams.in.requestMethod = 1;
                    // The listener gets the stripped payload that was hashed above. The HTTP task
                    // runs under the "insRpt2" name.
                    Md5SaveListener listener = new Md5SaveListener(this, enString2);
                    AsyncManager.getInstance().exeHttpTask("insRpt2", headParams, listener);
                }
            }
        }
    }

    /**
     * Reports a post-SDK ad request with st 200, the caller's pId as "sn", and fixed ad position
     * and ad id. playInfo is read without a null check, so it must be non-null.
     */
    public void onPostSDKRequest(String pId, OutParameters playInfo, boolean isSuccess, String errorType, String errorCode, String touchType) {
        SinkLog.i("SinkDataReport", "onPostSDKRequest: " + pId + "/" + errorType + "/" + errorCode);
        Map<String, String> params = new HashMap<>();
        params.put("sn", pId);
        params.put("st", "200");
        params.put("adpos", "15");
        params.put("amid", "10040");
        params.put("lt", String.valueOf(System.currentTimeMillis()));
        params.put("rav", String.valueOf(Utils.getVersionCode(Utils.getApplication())));
        params.put("sta", isSuccess ? "1" : "0");
        // Error type and code are added only on failure.
        if (!isSuccess) {
            params.put("et", errorType);
            params.put("ec", errorCode);
        }
        params.put("s", ShareDataReporter.getInstance().getSessionIdOf(playInfo));
        params.put("uri", playInfo.urlID);
        params.put("im", Utils.getIMEI(playInfo));
        params.put("id", Utils.getIDFA(playInfo));
        params.put("bssdc", Utils.anonymizeByMD5(NetworkUtil.getWifiBSSID(Utils.getApplication())));
        params.put("bssds", Utils.anonymizeBySHA256(NetworkUtil.getWifiBSSID(Utils.getApplication())));
        params.put("mdc", Utils.anonymizeByMD5(MacAddressUtil.getMacAddress(Utils.getApplication())));
        params.put("mds", Utils.anonymizeBySHA256(MacAddressUtil.getMacAddress(Utils.getApplication())));
        params.put("cmdc", Utils.anonymizeByMD5(playInfo.sourceMac));
        params.put("cmlds", Utils.anonymizeBySHA256(playInfo.sourceMac));
        params.put("raidc", Utils.anonymizeByMD5(DeviceProperties.getAid(Utils.getApplication())));
        params.put("raids", Utils.anonymizeBySHA256(DeviceProperties.getAid(Utils.getApplication())));
        params.put("csc", playInfo.sourceChannel);
        params.put("csv", playInfo.sourceSDKVersion);
        params.put("chid", playInfo.sourceHID);
        // The protocol code is taken through getInstance, so this call needs the singleton, which
        // getInstance builds when it is missing.
        params.put("p", getInstance().getProtocolType(playInfo));
        if (!TextUtils.isEmpty(touchType)) {
            params.put("touch_type", touchType);
        }
        ShareDataReporter.getInstance().reportDefault(CloudApiConfig.adReportUrl, params);
    }

    /**
     * Maps the internal protocol number to the reported protocol code. For example, 3 gives "1"
     * and 100 gives "4". Unknown protocols give "-1", and protocol 103 also depends on the plugin.
     */
    public String getProtocolType(OutParameters playInfo) {
        String protocol;
        switch (playInfo.protocol) {
            case 2:
                protocol = "2";
                break;
            case 3:
                protocol = "1";
                break;
            case 5:
                protocol = "3";
                break;
            case 6:
                protocol = "5";
                break;
            case 7:
                protocol = "6";
                break;
            case 100:
                protocol = "4";
                break;
            case 102:
                protocol = "102";
                break;
            case 103:
                // For protocol 103, plugins 1, 3, 4 and 5 give "7", "200", "300" and "400". Any
                // other plugin, such as 2, falls into case 104 and gives "9".
                if (playInfo.plugin == 1) {
                    protocol = "7";
                    break;
                }
                if (playInfo.plugin == 3) {
                    protocol = "200";
                    break;
                }
                if (playInfo.plugin == 4) {
                    protocol = "300";
                    break;
                }
                if (playInfo.plugin == 5) {
                    protocol = "400";
                    break;
                }
                // other plugins fall through and are reported like 104
            case 104:
                protocol = "9";
                break;
            default:
                protocol = "-1";
                break;
        }
        return protocol;
    }

    /**
     * Chooses the keep-alive "sn" from the plugin number. Values not listed, including 0, give
     * "101".
     */
    private String getPluginSn(OutParameters playInfo) {
        String sn;
        switch (playInfo.plugin) {
            case 1:
                sn = "301";
                break;
            case 3:
                sn = "401";
                break;
            case 4:
                sn = "501";
                break;
            case 5:
                sn = "601";
                break;
            default:
                sn = "101";
                break;
        }
        return sn;
    }

    /**
     * Queues a connection-accept event on WrSinkDataReport unless Feature.getWrState() is 0, in
     * which case nothing is done. On success it creates and stores a connect session id for the
     * uid; on failure it adds "connection" as the error type with the given code.
     */
    public void reportConnect(boolean isSuccess, String uid, String errorCode) {
        if (Feature.getWrState() == 0) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("st", "app_connection");
        params.put("sn", "receiver_accept");
        params.put("sta", isSuccess ? "1" : "0");
        if (!isSuccess) {
            params.put("et", "connection");
            params.put("ec", errorCode);
        } else {
            String sid = createConnectSid();
            // A null sid from createConnectSid is neither stored nor sent; the event still goes
            // out without "cnsid".
            if (!TextUtils.isEmpty(sid)) {
                connectSids.put(uid, sid);
                params.put("cnsid", sid);
            } else {
                SinkLog.w("SinkDataReport", "reportConnect connectSid is null");
            }
        }
        if (!TextUtils.isEmpty(uid)) {
            params.put("cauid", uid);
        }
        // A stored mode of 5 gives verify_type "1" and 0 leaves it out. Any other value, including
        // the default 100 used when nothing is stored, gives "2".
        int mode = PreferenceStore.getConnectVerifyMode(100);
        if (5 == mode) {
            params.put("verify_type", "1");
        } else if (0 != mode) {
            params.put("verify_type", "2");
        }
        // This is the sink-side ReportBean built from the map, a different class from the
        // ReportBean imported at the top of the file.
        com.hpplay.sdk.sink.common.datareport.ReportBean reportBean = new com.hpplay.sdk.sink.common.datareport.ReportBean(params);
        WrSinkDataReport.getInstance().addTask(reportBean);
    }

    /**
     * Hashes the current millisecond time joined with the session uid, upper-cased, with SHA-256,
     * then upper-cases the hash. For example, time 123 and uid "ab" hash "123AB"; a null uid
     * becomes the text "null", giving "123NULL". Any exception returns null.
     */
    private String createConnectSid() {
        String connectSid = null;
        try {
            connectSid = EncryptUtil.encryptSHA256ToString((System.currentTimeMillis() + Session.getInstance().getUid()).toUpperCase()).toUpperCase();
        } catch (Exception e) {
            SinkLog.w("SinkDataReport", e);
        }
        return connectSid;
    }

    /**
     * Returns null for an empty uid, and otherwise the latest id stored by reportConnect, or null
     * if that uid was never accepted.
     */
    public String getConnectSid(String uid) {
        return TextUtils.isEmpty(uid) ? null : connectSids.get(uid);
    }

    /**
     * The synchronized static method and the inner block use the same class monitor, so creation
     * happens only once under concurrent calls.
     */
    private static synchronized CloudDataReport ensureInstance() {
        synchronized (CloudDataReport.class) {
            if (instance == null) {
                instance = new CloudDataReport();
            }
        }
        return instance;
    }

    /**
     * Starts ShareDataReporter's report loop.
     */
    public void startBatchReport() {
        ShareDataReporter.getInstance().startReport();
    }

    /**
     * Stopping delegates to ShareDataReporter.refreshUid.
     */
    public void stopBatchReport() {
        ShareDataReporter.getInstance().refreshUid();
    }

    /**
     * Only the static reference is cleared. Code that already holds the old instance keeps its
     * connectSids and mirror timing state.
     */
    public static void release() {
        SinkLog.i("SinkDataReport", "release");
        instance = null;
    }
}
