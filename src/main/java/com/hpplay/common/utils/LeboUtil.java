package com.hpplay.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.hpplay.common.log.LeLog;

/**
 * Local ids of this device, used until the cloud hands out its own, and the wake-up of a companion
 * app's service.
 */
public class LeboUtil {
    private static final String TAG = "LeboUtil";

    private static String getDeviceKey(Context context) {
        return DeviceUtil.getAndroidID(context) + DeviceUtil.getUniqueMc(context);
    }

    /** A 31-bit positive id made from the device's android id and MAC, so it stays the same. */
    public static int getUid(Context context) {
        return (int) (getUid64(context) & 0x7fffffffL);
    }

    /** A 63-bit positive id: the first 8 bytes of the MD5 of the device key. */
    public static long getUid64(Context context) {
        String md5 = EncryptUtil.md5EncryData(getDeviceKey(context));
        if (TextUtils.isEmpty(md5)) {
            return 0;
        }
        return ((Long.parseLong(md5.substring(0, 8), 16) << 32) | Long.parseLong(md5.substring(8, 16), 16)) & Long.MAX_VALUE;
    }

    /** The hardware id: upper-case MD5 of the MAC, the CPU serial and the android serial. */
    public static String getHID(Context context) {
        return EncryptUtil.md5EncryData(DeviceUtil.getUniqueMc(context) + DeviceUtil.getCPUSerial()
                + DeviceUtil.getAndroidSerial()).toUpperCase();
    }

    /**
     * Wakes up the companion app pkg: starts its service by class name and service action, then
     * sends it a broadcast with receiverAction.
     */
    public static void wu(Context context, String pkg, String serviceClass, String serviceAction, String receiverAction) {
        try {
            Intent service = new Intent(serviceAction);
            service.setComponent(new ComponentName(pkg, serviceClass));
            context.startService(service);
        } catch (Exception e) {
            LeLog.w(TAG, "wu service " + e);
        }
        try {
            Intent broadcast = new Intent(receiverAction);
            broadcast.setPackage(pkg);
            context.sendBroadcast(broadcast);
        } catch (Exception e) {
            LeLog.w(TAG, "wu receiver " + e);
        }
    }
}
