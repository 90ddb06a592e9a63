/*
 * Caches device identity and hardware facts in static fields, filling each one on first request
 * from Build, DeviceUtil, ModelUtil or android.os.SystemProperties. String getters treat an empty
 * value as not yet loaded, so the lookup runs again on every call until it yields something
 * non-empty. Int getters use -1 as that marker. getAvcName hands its lookup to AsyncManager and
 * returns the value cached at call time without waiting. The model and manufacturer have &, < and
 * > stripped before caching.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.common.utils.ModelUtil;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.decoder.DecoderManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DeviceProperties {
    private static final String TAG = "DeviceProperties";
    private static String aid = "";
    private static String serialNo = "";
    private static String board = "";
    private static String brand = "";
    private static String model = "";
    private static String product = "";
    private static String manufacturer = "";
    private static String device = "";
    private static String hardware = "";
    /**
     * Package-private, so other code in this package can fill it; getAvcName only reads it.
     */
    static String avcName = "";
    /**
     * -1 marks numCores and sdkInt as not loaded yet.
     */
    private static int numCores = -1;
    private static int sdkInt = -1;
    private static DecoderManager extraInfo;
    /**
     * Caches SystemProperties lookups by name. Empty results may be stored, but the isEmpty check
     * means they are looked up again on the next call.
     */
    private static Map<String, String> propertyCache = new HashMap<String, String>();

    public static String getAid(Context context) {
        // Empty also means not loaded, so a device that reports an empty AID is queried again on
        // each call.
        if (TextUtils.isEmpty(aid)) {
            aid = DeviceUtil.getAID(context);
        }
        return aid;
    }

    public static String getSerialNo() {
        if (TextUtils.isEmpty(serialNo)) {
            serialNo = DeviceUtil.getAndroidSerial();
        }
        return serialNo;
    }

    public static String getBoard() {
        if (TextUtils.isEmpty(board)) {
            board = Build.BOARD;
        }
        return board;
    }


    public static String getBrand() {
        if (TextUtils.isEmpty(brand)) {
            brand = Build.BRAND;
        }
        return brand;
    }

    public static String getModel() {
        if (TextUtils.isEmpty(model)) {
            // If the lookup yields null, the first replace throws, the warning is logged and the
            // null check on return turns it into "", so the lookup repeats on the next call.
            model = ModelUtil.getMode();
            try {
                // For example, "A<B>&C" becomes "ABC".
                model = model.replace("&", "");
                model = model.replace(">", "");
                model = model.replace("<", "");
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return model == null ? "" : model;
    }

    public static String getProduct() {
        if (TextUtils.isEmpty(product)) {
            product = Build.PRODUCT;
        }
        return product;
    }

    public static String getManufacturer() {
        if (TextUtils.isEmpty(manufacturer)) {
            manufacturer = Build.MANUFACTURER;
            try {
                // Same stripping as the model, e.g. "X&Y" becomes "XY".
                manufacturer = manufacturer.replace("&", "");
                manufacturer = manufacturer.replace(">", "");
                manufacturer = manufacturer.replace("<", "");
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return manufacturer;
    }

    public static String getDevice() {
        if (TextUtils.isEmpty(device)) {
            device = Build.DEVICE;
        }
        return device;
    }

    public static String getHardware() {
        if (TextUtils.isEmpty(hardware)) {
            hardware = Build.HARDWARE;
        }
        return hardware;
    }

    public static String getAvcName() {
        if (TextUtils.isEmpty(avcName)) {
            // Each call made while the value is still empty queues another task under the key
            // "avcName".
            AsyncManager.getInstance().exeRunnable("avcName", new AvcNameTask(), null);
        }
        return avcName;
    }

    public static int getNumCores() {
        if (numCores == -1) {
            numCores = DeviceUtil.getNumCores();
        }
        return numCores;
    }

    public static DecoderManager getExtraInfo() {
        // Created lazily on first use and reused afterwards.
        if (extraInfo == null) {
            extraInfo = new DecoderManager();
        }
        return extraInfo;
    }

    public static String getSystemProperty(Context context, String propertyName) {
        String property = "";
        try {
            // A non-empty cache hit skips the reflection path entirely.
            property = propertyCache.get(propertyName);
            if (TextUtils.isEmpty(property)) {
                // SystemProperties is not part of the public SDK, so it is loaded by name and its
                // static get(String) is called through reflection. The class object passed as
                // receiver is ignored for a static method.
                ClassLoader cl = context.getClassLoader();
                @SuppressWarnings("rawtypes")
                Class SystemProperties = cl.loadClass("android.os.SystemProperties");
                //参数类型
                @SuppressWarnings("rawtypes")
                Class[] paramTypes = new Class[1];
                paramTypes[0] = String.class;
                Method get = SystemProperties.getMethod("get", paramTypes);
                //参数
                Object[] params = new Object[1];
                params[0] = propertyName;
                property = (String) get.invoke(SystemProperties, params);
                // A null name or a null result returns at once without touching the cache.
                if (propertyName == null || property == null) {
                    return property;
                }
                propertyCache.put(propertyName, property);
            }
        } catch (Exception ex) {
            // Any failure, such as the class or method not being found, yields "" instead of an
            // exception.
            property = "";
            SinkLog.w(TAG, ex.getMessage());
        }
        return property;
    }

    public static int getSdkInt() {
        if (sdkInt == -1) {
            // SDK_INT is fixed for the process, so this only caches a constant.
            sdkInt = Build.VERSION.SDK_INT;
        }
        return sdkInt;
    }
}
