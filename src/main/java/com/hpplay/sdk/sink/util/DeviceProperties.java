/*
 * Caches device identity and hardware details in static fields, filling each on first request from
 * Build constants, helper utilities, preferences or reflection. Most string getters treat an empty
 * cached value as unset, so a source that yields an empty string is queried again on every call.
 * The android id is a random value persisted in preferences, not the platform id. The AVC name is
 * filled by a background task, so early calls may return an empty string until that task has run.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.common.utils.ModelUtil;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.decoder.Decoder;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DeviceProperties {
    private static final String TAG = "DeviceProperties";
    private static String sAndroidID = "";
    private static String sSerial = "";
    private static String sBoard = "";
    private static String sBrand = "";
    private static String sMode = "";
    private static String sProduct = "";
    private static String sManufacturer = "";
    /**
     * -1 means not yet read; any other value, including 0, is kept for the life of the process.
     */
    private static int sNumCores = -1;
    private static String sDevice = "";
    private static Decoder sDecoder;
    private static String sHardWare = "";
    static String sAVCName = "";
    private static final String KEY_LB_FAKE_ANDROID_ID = "key_lb_new_ai";
    /**
     * -1 means not yet read, as with sNumCores.
     */
    private static int sSDKVersion = -1;
    /**
     * Holds reflective property lookups per key; an empty cached string counts as a miss, so such
     * keys are looked up again.
     */
    private static Map<String, String> sSystemProperties = new HashMap<>();

    public static String getAndroidID(Context context) {
        // The context is not used; the value always comes from getFakeAid.
        if (TextUtils.isEmpty(sAndroidID)) {
            sAndroidID = getFakeAid();
        }
        return sAndroidID;
    }

    /**
     * Returns a randomly generated android id, stored in preferences so it stays the same.
     */
    public static String getFakeAid() {
        String fakeAid = Preference.getInstance().getString(KEY_LB_FAKE_ANDROID_ID, "");
        if (!TextUtils.isEmpty(fakeAid)) {
            return fakeAid;
        }
        try {
            String newAid = EncryptUtil.encryptSHA256ToString(EncryptUtil.encryptSHA256ToString
                    (Base64.encodeToString(UUID.randomUUID().toString().getBytes(), Base64.DEFAULT))).toUpperCase();
            Preference.getInstance().putString(KEY_LB_FAKE_ANDROID_ID, newAid);
            return newAid;
        } catch (Exception e) {
            SinkLog.i(TAG, "getFakeAid " + e);
        }
        // Reached only when generation fails; returns the empty preference value and stores
        // nothing, so the next call tries again.
        return fakeAid;
    }

    public static String getAndroidSerial() {
        if (TextUtils.isEmpty(sSerial)) {
            sSerial = DeviceUtil.getAndroidSerial();
        }
        return sSerial;
    }

    public static String getBoard() {
        if (TextUtils.isEmpty(sBoard)) {
            sBoard = Build.BOARD;
        }
        return sBoard;
    }

    public static String getBrand() {
        if (TextUtils.isEmpty(sBrand)) {
            sBrand = Build.BRAND;
        }
        return sBrand;
    }

    public static String getMode() {
        if (TextUtils.isEmpty(sMode)) {
            sMode = ModelUtil.getMode();
            try {
                sMode = sMode.replace("&", "");
                sMode = sMode.replace(">", "");
                sMode = sMode.replace("<", "");
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return sMode == null ? "" : sMode;
    }

    public static String getProduct() {
        if (TextUtils.isEmpty(sProduct)) {
            sProduct = Build.PRODUCT;
        }
        return sProduct;
    }

    public static String getManufacturer() {
        if (TextUtils.isEmpty(sManufacturer)) {
            sManufacturer = Build.MANUFACTURER;
            try {
                // Same stripping as getMode; if it throws, whatever value was assigned so far is
                // returned.
                sManufacturer = sManufacturer.replace("&", "");
                sManufacturer = sManufacturer.replace(">", "");
                sManufacturer = sManufacturer.replace("<", "");
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return sManufacturer;
    }

    public static String getDevice() {
        if (TextUtils.isEmpty(sDevice)) {
            sDevice = Build.DEVICE;
        }
        return sDevice;
    }

    public static String getHardWare() {
        if (TextUtils.isEmpty(sHardWare)) {
            sHardWare = Build.HARDWARE;
        }
        return sHardWare;
    }

    public static String getAVCName() {
        if (TextUtils.isEmpty(sAVCName)) {
            // The lookup runs asynchronously, so this call returns the current, possibly empty,
            // value, and every call made before the task finishes schedules another lookup.
            AsyncManager.getInstance().exeRunnable("avcName", new Runnable() {
                @Override
                public void run() {
                    sAVCName = DeviceUtils.getAVCName();
                }
            }, null);
        }
        return sAVCName;
    }

    public static int getNumCores() {
        if (sNumCores == -1) {
            sNumCores = DeviceUtil.getNumCores();
        }
        return sNumCores;
    }

    public static Decoder getDecoder() {
        if (sDecoder == null) {
            // One shared Decoder is created on first use and reused afterwards.
            sDecoder = new Decoder();
        }
        return sDecoder;
    }


    public static String getSystemProperties(Context context, String key)
            throws IllegalArgumentException {
        String systemProperties = "";
        try {
            systemProperties = sSystemProperties.get(key);
            if (!TextUtils.isEmpty(systemProperties)) {
                return systemProperties;
            }
            ClassLoader cl = context.getClassLoader();
            // Loads the hidden android.os.SystemProperties class through the context's class
            // loader and calls its static get(String); the Class object passed as receiver is
            // ignored for a static method.
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            Class[] paramTypes = new Class[1];
            paramTypes[0] = String.class;
            Method get = SystemProperties.getMethod("get", paramTypes);
            Object[] params = new Object[1];
            params[0] = key;
            systemProperties = (String) get.invoke(SystemProperties, params);
            if (key != null && systemProperties != null) {
                sSystemProperties.put(key, systemProperties);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e.getMessage());
            // Any failure, including a failed class load or invocation, yields an empty string and
            // caches nothing.
            systemProperties = "";
        }
        return systemProperties;
    }


    public static int getSDKVersion() {
        if (sSDKVersion == -1) {
            sSDKVersion = Build.VERSION.SDK_INT;
        }
        return sSDKVersion;
    }
}
