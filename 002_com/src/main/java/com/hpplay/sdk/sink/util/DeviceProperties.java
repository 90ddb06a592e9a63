/*
 * Collects device identity and capability values and caches each one in a static field, so
 * repeated calls skip the system lookups. String fields use empty as the not-yet-loaded marker and
 * int fields use -1, so a lookup that yields empty or -1 is simply retried on the next call. The
 * device ID is a random value made once and kept in Preference. The AVC decoder name is filled in
 * later by a background task. System properties are read by reflection and kept in a map.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.media.MediaFormat;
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
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DeviceProperties {

    /**
     * Preference key under which the generated ID is stored, so later runs reuse it rather than
     * making a new one.
     */
    private static final String KEY_LB_FAKE_ANDROID_ID = "key_lb_new_ai";
    private static final String TAG = "DeviceProperties";
    /**
     * Written by the background task started in getAVCName; stays empty until that task finds a
     * software AVC decoder.
     */
    static String sAVCName = "";
    private static Decoder sDecoder;
    private static String sAndroidID = "";
    private static String sBoard = "";
    private static String sBrand = "";
    private static String sMode = "";
    private static String sProduct = "";
    private static String sHardWare = "";
    private static String sManufacturer = "";
    private static String sDevice = "";
    private static int sNumCores = -1;
    private static int sSDKVersion = -1;
    private static String sSerial = "";
    /**
     * Property values by key; entries holding an empty value are read again, because
     * getSystemProperties treats empty as a miss.
     */
    private static Map<String, String> sSystemProperties = new HashMap<>();

    /**
     * The context is not used; the value comes from getFakeAid and is then kept for the life of
     * the process.
     */
    public static String getAndroidID(Context context) {
        if (TextUtils.isEmpty(sAndroidID)) {
            sAndroidID = getFakeAid();
        }
        return sAndroidID;
    }

    public static String getFakeAid() {
        // A stored ID is returned unchanged, so every later call and run reports the same value.
        String fakeAid = Preference.getInstance().getString(KEY_LB_FAKE_ANDROID_ID, "");
        if (!TextUtils.isEmpty(fakeAid)) {
            return fakeAid;
        }
        try {
            // Makes a fresh ID: the bytes of a random UUID are Base64 encoded, hashed with
            // SHA-256, and that string is hashed again, then upper-cased and saved.
            String sha256 = EncryptUtil.encryptSHA256ToString(EncryptUtil.encryptSHA256ToString(Base64.
                    encodeToString(UUID.randomUUID().toString().getBytes(), Base64.DEFAULT)));
            String newAid = sha256.toUpperCase();
            Preference.getInstance().putString(KEY_LB_FAKE_ANDROID_ID, newAid);
            return newAid;
        } catch (Exception e) {
            SinkLog.i(TAG, "getFakeAid " + e);
        }
        // Reached only when generation fails; it returns the empty value read above and saves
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
            // If ModelUtil returns null, the first replace throws, the catch logs it and sMode
            // stays null; the return then gives an empty string and the next call retries.
            sMode = ModelUtil.getMode();
            try {
                // Removes every &, > and < character, so a model "A<B>&C" becomes "ABC".
                sMode = sMode.replace("&", "");
                sMode = sMode.replace(">", "");
                sMode = sMode.replace("<", "");
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return null != sMode ? sMode : "";
    }

    public static String getProduct() {
        if (TextUtils.isEmpty(sProduct)) {
            sProduct = Build.PRODUCT;
        }
        return sProduct;
    }

    public static String getManufacturer() {
        if (TextUtils.isEmpty(sManufacturer)) {
            // Same stripping of &, > and < as in getMode.
            sManufacturer = Build.MANUFACTURER;
            try {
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
            // The lookup runs on a worker, not the caller's thread, so the first call usually
            // returns empty and later calls see the name once the task has set it. Every call made
            // while the name is still empty queues another lookup.
            AsyncManager.getInstance().exeRunnable("avcName", new Runnable() {
                @Override
                public void run() {
                    try {
                        DecoderInfo decoderInfo = CapabilityDetector.getDecoderInfo(MediaFormat.MIMETYPE_VIDEO_AVC);
                        if (decoderInfo != null) {
                            //find the first software codec
                            List<String> softwareCodecs = CapabilityDetector.filterCodecName(decoderInfo.softwareCodecs, MediaFormat.MIMETYPE_VIDEO_AVC);
                            if (softwareCodecs != null && softwareCodecs.size() > 0) {
                                // Takes the first name in the filtered list of software decoders.
                                sAVCName = softwareCodecs.get(0);
                                if (DebugUtil.DEV) {
                                    SinkLog.d(TAG, "getAVCName:" + sAVCName);
                                }
                            }
                        }
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                }
            }, null);
        }
        return sAVCName;
    }

    public static int getNumCores() {
        // A count of -1 from DeviceUtil would leave the marker in place and cause a re-read on
        // each call.
        if (sNumCores == -1) {
            sNumCores = DeviceUtil.getNumCores();
        }
        return sNumCores;
    }

    public static Decoder getDecoder() {
        if (sDecoder == null) {
            // Created on first use and shared by all later callers.
            sDecoder = new Decoder();
        }
        return sDecoder;
    }

    public static String getSystemProperties(Context context, String key) throws IllegalArgumentException {
        String result = "";
        try {
            result = sSystemProperties.get(key);
            // Missing or empty cached values fall through to a fresh read.
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
            // android.os.SystemProperties is not public API, so its static get(String) is found
            // and called by reflection; for a static method, invoke ignores its first argument.
            Class<?> systemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            result = (String) get.invoke(systemProperties, key);
            // Null keys and null results are not cached.
            if (key != null && result != null) {
                sSystemProperties.put(key, result);
            }
        } catch (Exception e) {
            // Any reflection failure, such as a missing class or method, is logged and yields an
            // empty string.
            SinkLog.w(TAG, e.getMessage());
            result = "";
        }
        return result;
    }

    public static int getSDKVersion() {
        if (sSDKVersion == -1) {
            sSDKVersion = Build.VERSION.SDK_INT;
        }
        return sSDKVersion;
    }
}
