/*
 * Answers device-specific system property questions. needsFeatureOverride decides whether a
 * property key applies on this device, judging from the key, the SDK level, and the codec name,
 * manufacturer and model held in Session, together with Feature flags. getProperty reads values
 * through DeviceUtil and keeps non-empty results in a shared ConcurrentHashMap, while
 * getCachedProperty only reads that map. Loading the class creates the map and submits a
 * PassConfig task to AsyncManager.
 */
package com.hpplay.sdk.sink.adapter;

import android.os.Build;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.util.Constants;

import java.util.concurrent.ConcurrentHashMap;

public class FeatureProperty {
    private static final String TAG = "FeatureProperty";
    /**
     * Holds non-empty values only. ConcurrentHashMap rejects null values, and empty ones are left
     * out so they are read again next time.
     */
    static ConcurrentHashMap<String, String> propertyCache;
    public static final String hardwarePropKey = "ro.hardware";

    public static final String firmwareTagProp = "ro.build.firmwaretag";

    public static final String fakeStandbyModeProp = "sys.wifi.fake_standby.mode";
    public static final String hotelMenuModeProp = "persist.sys.hotel_menu_mode";
    public static final String b2bMultiscreenSwitchProp = "persist.B2B.multiscreen.switch";
    public static final String b2bProductNameProp = "ro.B2B.product.name";
    public static final String xgimiProductNameProp = "xgimi.product.name";
    public static final String deviceProp = "ro.product.device";
    public static final String rotationSupportProp = "ro.his.rotation_support";
    public static final String seriesProp = "ro.product.series";
    public static final String tvboxStateProp = "sys.tvbox.state";
    public static final String jamdeoScanningProp = "sys.jamdeo.tv.scanning";
    public static final String lebOverVersionProp = "ro.build.version.lebover";
    public static final String firmwareProp = "ro.product.firmware";
    public static final String swVersionProp = "ro.sw.version";
    public static final String hisenseModelProp = "ro.product.hisense.model";

    static {
        propertyCache = new ConcurrentHashMap<>();
        // Submitted under the name "GetPro" once, during class initialization, after the map has
        // been created.
        AsyncManager.getInstance().exeRunnableWithoutParallel("GetPro", new PassConfig(), null);
    }

    /**
     * check need override feature
     *
     * @param key
     * @return
     */
    static boolean needsFeatureOverride(String key) {
        // Returns true as soon as one rule matches the key, and false when none does. Keys are
        // compared ignoring case, but key must not be null because key.equalsIgnoreCase is called
        // before any other check. For example, "ro.hardware" on SDK 19 with an AVC name equal to
        // Constants.CODEC_RK gives true, while the same key on SDK 21 falls through to false.
        boolean result = true;

        //Android 4.4的RK设备
        if (key.equalsIgnoreCase(hardwarePropKey) && Build.VERSION.SDK_INT == 19) {
            String avcName = Session.getInstance().getAVCName();
            if (!TextUtils.isEmpty(avcName) && Constants.CODEC_RK.equalsIgnoreCase(avcName)) {
                return result;
            }
        }

        //长虹设备
        if (key.equalsIgnoreCase(firmwareTagProp) && Feature.isChangHong() && Build.VERSION.SDK_INT > 15) {
            return result;
        }
        // The seven keys in this group count only while
        // Feature.FEATURE_SIGNAL_SOURCE_CHANGE_HISENSE is set.
        if (Feature.FEATURE_SIGNAL_SOURCE_CHANGE_HISENSE) {
            if (key.equalsIgnoreCase(fakeStandbyModeProp) || key.equalsIgnoreCase(tvboxStateProp)
                    || key.equalsIgnoreCase(hotelMenuModeProp) || key.equalsIgnoreCase(b2bMultiscreenSwitchProp)
                    || key.equalsIgnoreCase(b2bProductNameProp) || key.equalsIgnoreCase(rotationSupportProp)
                    || key.equalsIgnoreCase(jamdeoScanningProp)) {
                return result;
            }
        }
        //极米设备
        if (key.equalsIgnoreCase(xgimiProductNameProp) && Feature.isGIMI()) {
            return result;
        }
        //海思或MTK设备
        if (key.equalsIgnoreCase(deviceProp) && Build.VERSION.SDK_INT > 15) {
            String avcName = Session.getInstance().getAVCName();
            if (!TextUtils.isEmpty(avcName)) {
                if (Constants.CODEC_HISI.equalsIgnoreCase(avcName) || Constants.CODEC_MTK.equalsIgnoreCase(avcName)) {
                    return result;
                }
            }
        }
        //海信设备
        if ("hisense".equalsIgnoreCase(Session.getInstance().getManufacturer()) && key.equalsIgnoreCase(seriesProp)) {
            return result;
        }

        if (Feature.isHisiDongle() && ConfigControl.IS_LEBO_APK && key.equalsIgnoreCase(lebOverVersionProp)) {
            return result;
        }
        //全志设备
        if (key.equalsIgnoreCase(firmwareProp) || key.equalsIgnoreCase(swVersionProp)) {
            if (Build.VERSION.SDK_INT > 15) {
                String avcName = Session.getInstance().getAVCName();
                if (!TextUtils.isEmpty(avcName) && Constants.CODEC_ALLWINNER.equalsIgnoreCase(avcName)) {
                    return result;
                }
            }
        }
        //指定海信型号
        if (key.equalsIgnoreCase(hisenseModelProp)) {
            String model = Session.getInstance().getModel();
            // Matches only the model "HZ32E35A", compared ignoring case.
            if (!TextUtils.isEmpty(model) && "HZ32E35A".equalsIgnoreCase(model)) {
                return result;
            }
        }

        result = false;
        return result;
    }


    /**
     * get property
     *
     * @param key
     * @return
     */
    public static String getProperty(String key) {
        // A non-empty cached value is returned directly; otherwise DeviceUtil.getProperty is
        // queried, and a non-empty answer is stored. As a result, a property that reads empty is
        // queried again on every call. A null key returns "" without touching the map.
        String property = "";
        if (propertyCache != null && key != null) {
            property = propertyCache.get(key);
            if (TextUtils.isEmpty(property)) {
                property = DeviceUtil.getProperty(key);
                if (!TextUtils.isEmpty(property)) {
                    propertyCache.put(key, property);
                }
            }
        }
        return property;
    }

    /**
     * get cached property
     *
     * @param key
     * @return
     */
    public static String getCachedProperty(String key) {
        // Never reads the device. Returns "" for a null key and null for a key that is not cached
        // yet.
        String property = "";
        if (propertyCache != null && key != null) {
            property = propertyCache.get(key);
        }
        return property;
    }


}
