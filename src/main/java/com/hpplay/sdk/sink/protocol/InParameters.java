/*
 * Collects the sink's start-up settings: device identity, network, DLNA descriptor fields, feature
 * bits, storage paths and timeouts, most with defaults set in field initializers. Paths come from
 * ContextPath at construction, and the constructor replaces the default feature value with one
 * computed by CreateUtils. clone gives a shallow copy, so arrays such as serverPorts, txtKeys and
 * txtValues stay shared with the original.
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

    public String deviceName;
    public String domain;
    public String host;
    public String regType;
    public String ip;
    public int port;
    public int width;
    public int height;
    public String appInfo;
    public String uid;
    public int[] serverPorts;
    public String deviceId;
    /**
     * Fallback kept only when computing the feature in the constructor throws.
     */
    public String feature = "223";
    @Deprecated
    public int preemptMode = 0;
    public int authMode = 0;
    public String authPwd = null;
    public int netPubMode = 2;
    public String mac;
    public int fps = 30;
    public String netCastVer;
    public String[] txtKeys = null;
    public String[] txtValues = null;
    public String channel;
    public String appKey;

    public int dlna;
    public int dlnaLelinkSwitch;
    @Deprecated
    public int dlnaManufacturer = MANUFACTURER_LEBO;
    public String dlnaName;
    public String dlnaCompanyURL;
    public String dlnaCompany;
    public String dlnaDeviceName;
    public String dlnaDeviceDescribe;
    public String dlnaDeviceURL;
    public String dlnaUUID;
    public String dlnaUPC;
    public int mdnsEnable = 1;
    public int lelinkfp;
    public int lelinkfp2 = 0;
    public int tunnels = 0;
    public String packageName;
    /**
     * Three levels above the data_file path: for /a/b/c/d this is /a.
     */
    public String packagePath = new File(ContextPath.getPath("data_file")).getParentFile().getParentFile().getParent();
    public String keyPath = ContextPath.getPath("data_file");
    public String logPath = ContextPath.getPath("sdcard_common");
    public String cachePhotoPath = ContextPath.getPath("cache_data_img");
    public String cacheAVPath = ContextPath.getPath("cache_data_av");
    public String desPath = "";
    public String buildType = "release";
    public int logBaseState = 0;
    public int permissionMode = 0;
    public String permissionDid = "";
    public String permissionPreSN = "";
    public int videoFrameType = 0;
    public int broadcastTimeout = 3;
    public int sockWaitTimeOut = 45;
    public int broadcastDirection = 0;
    public int teleControlPort = -1;
    public int broadcastState = 0;
    public int mirrorSyncType = 0;
    public int drainage = 0;

    public InParameters() {
        // Field initializers have already run here; a binary string 101, for example, would be
        // stored as 5, and on any error the initializer value stays.
        try {
            // the feature bits come as a binary string and are kept in decimal form
            feature = "" + new BigInteger(CreateUtils.createFeature(), 2);
            SinkLog.i(TAG, "InParameters " + feature);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * If cloning fails the same instance is returned, so the caller then shares it rather than
     * holding a copy.
     */
    @Override
    public InParameters clone() throws CloneNotSupportedException {
        try {
            return (InParameters) super.clone();
        } catch (Exception e) {
            SinkLog.w(TAG, "clone failed", e);
        }
        return this;
    }

    /**
     * Ends with Object.toString, so the class name and identity hash tell instances apart in logs.
     */
    @Override
    public String toString() {
        return "InParameters{" +
                Utils.obj2String(this) + "}"
                + super.toString();
    }
}
