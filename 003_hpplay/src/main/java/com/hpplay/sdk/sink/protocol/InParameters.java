/*
 * Holds the settings handed to the sink server, including screen size, storage paths derived from
 * ContextPath, identity strings, DLNA fields, ports, timeouts and assorted integer switches. Most
 * fields are public and mutable and are filled in by callers. The constructor only replaces the
 * default feature string. clone() is a shallow Object copy, so arrays such as serverPorts, txtKeys
 * and txtValues stay shared between a copy and its original.
 */
package com.hpplay.sdk.sink.protocol;

import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.Utils;

import java.io.File;
import java.math.BigInteger;

public class InParameters implements Cloneable {

    private static final String TAG = "InParameters";
    public static final int MANUFACTURER_LEBO = 0;
    public static final int MANUFACTURER_XIAOMI = 1;
    public int width;
    public int height;
    public String packageName;
    /**
     * Climbs three levels above the "data_file" path: for /a/b/c/d/e, the two getParentFile calls
     * give /a/b/c, and getParent then yields "/a/b".
     */
    public String packagePath = new File(ContextPath.getPath("data_file")).getParentFile().getParentFile().getParent();
    public String keyPath = ContextPath.getPath("data_file");
    public String logPath = ContextPath.getPath("sdcard_common");
    public String cachePhotoPath = ContextPath.getPath("cache_data_img");
    public String cacheAVPath = ContextPath.getPath("cache_data_av");
    public String desPath = "";
    public String appKey;
    public String host;
    public String uid;
    public String ip;
    public String deviceId;
    public String appInfo;
    public String deviceName;
    public String regType;
    /**
     * 是否正在被投屏
     */
    public int permissionMode = 0;
    /**
     * 正在使用投屏的移动端设备名
     */
    public String permissionDid = "";
    /**
     * 正在使用投屏的移动端设备名唯一ID
     */
    public String permissionPreSN = "";
    public String feature = "223";
    public int fps = 30;
    @Deprecated
    public int preemptMode = 0;
    public int authMode = 0;//authentication: 0: none; 1: password
    public String authPwd = null;

    public String channel;
    /**
     * 协议是否支持dlna
     */
    public int dlna;
    public String dlnaName;
    /**
     * dlna发现设备开关
     */
    public int dlnaLelinkSwitch;
    public String dlnaDeviceName;
    public String dlnaUUID;
    public String dlnaUPC;
    public String dlnaCompanyURL;
    public String dlnaCompany;
    public String dlnaDeviceURL;
    public String dlnaDeviceDescribe;
    public String[] txtKeys = null;
    public String[] txtValues = null;
    public int lelinkfp;
    /**
     * dlna厂商
     */
    @Deprecated
    public int dlnaManufacturer = 0;
    /**
     * 设备的内部版本号 此版本号用于其他设备区分用户版本
     */
    public String netCastVer;
    /**
     * 是否启用mdns
     */
    public int mdnsEnable = 1;
    public int videoFrameType = 0;
    public String domain;
    public int port;
    public int[] serverPorts;
    public String mac;
    /**
     * 此项用于打包版本是 debug 还是 release
     */
    public String buildType = "release";
    public int broadcastTimeout = 3;//seconds
    public int sockWaitTimeOut = 45;//seconds
    public int broadcastDirection = 0;
    public int teleControlPort = -1;

    public int broadcastState = 0;

    public int logBaseState = 0;

    public int mirrorSyncType = 0;

    public int tunnels = 0;

    public int lelinkfp2 = 0;

    public int drainage = 0;

    public InParameters() {
        try {
            // createFeature's text is read as a base-2 number and stored in decimal, so "1101"
            // becomes "13". If that call or the parse throws, the exception is only logged and
            // feature keeps its "223" default.
            feature = "" + new BigInteger(CreateUtils.createFeature(), 2);
            SinkLog.i(TAG, "InParameters " + feature);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    @Override
    public InParameters clone() {
        // Starts from this, so when super.clone throws, the caller gets the same instance back
        // rather than a separate copy.
        InParameters in = this;
        try {
            in = (InParameters) super.clone();
        } catch (Exception e) {
            SinkLog.w(TAG, "clone failed", e);
        }
        return in;
    }

    @Override
    public String toString() {
        // Appends Object.toString (class name and hash) after the closing brace, so two instances
        // with equal fields still print differently.
        return "InParameters{" + Utils.obj2String(this) +
                '}' + super.toString();
    }
}
