/*
 * Caches selected Android system properties in a concurrent map shared with PropertyPrefetcher.
 * Loading the class hands the prefetcher to AsyncManager, and the prefetcher stores the keys that
 * isPropertyPrefetchNeeded selects for this device. getProperty serves from the map, falls back to
 * a direct read and stores non-empty results, so callers get a value whether or not prefetching
 * has finished. getCachedProperty looks only at the map.
 */
package com.hpplay.sdk.sink.adapter;

import android.os.Build;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.util.Constants;

import java.util.concurrent.ConcurrentHashMap;

public class SystemPropertyCache {
    private static final String TAG = "FeatureProperty";

    /**
     * Keys the prefetcher walks; isPropertyPrefetchNeeded ties each one to a device condition.
     */
    public static final String PROP_HARDWARE = "ro.hardware";
    public static final String PROP_FIRMWARE_TAG = "ro.build.firmwaretag";
    public static final String PROP_FAKE_STANDBY_MODE = "sys.wifi.fake_standby.mode";
    public static final String PROP_HOTEL_MENU_MODE = "persist.sys.hotel_menu_mode";
    public static final String PROP_B2B_MULTISCREEN_SWITCH = "persist.B2B.multiscreen.switch";
    public static final String PROP_B2B_PRODUCT_NAME = "ro.B2B.product.name";
    public static final String PROP_XGIMI_PRODUCT_NAME = "xgimi.product.name";
    public static final String PROP_PRODUCT_DEVICE = "ro.product.device";
    public static final String PROP_ROTATION_SUPPORT = "ro.his.rotation_support";
    public static final String PROP_PRODUCT_SERIES = "ro.product.series";
    public static final String PROP_TVBOX_STATE = "sys.tvbox.state";
    public static final String PROP_JAMDEO_SCANNING = "sys.jamdeo.tv.scanning";
    public static final String PROP_LEBOVER_VERSION = "ro.build.version.lebover";
    public static final String PROP_PRODUCT_FIRMWARE = "ro.product.firmware";
    public static final String PROP_SW_VERSION = "ro.sw.version";
    public static final String PROP_HISENSE_MODEL = "ro.product.hisense.model";
    public static final String PROP_BOARD_PLATFORM = "ro.board.platform";


    /**
     * Concurrent because the prefetcher can write while getProperty reads and writes; only
     * non-empty values are stored.
     */
    static ConcurrentHashMap<String, String> propertyCache =
            new ConcurrentHashMap<String, String>();

    static {
        // Runs once per class load, so first use of any member of this class starts the prefetch.
        AsyncManager.getInstance().exeRunnableWithoutParallel("GetPro",new PropertyPrefetcher(),null);
    }


     /**
      * Returns true at the first rule that ties this key to a device condition: API level, the AVC
      * codec name from Session, the manufacturer or model, or a Feature or ConfigControl flag;
      * otherwise it returns false. For example, ro.hardware is needed only on API level 19 when
      * the codec name equals Constants.CODEC_RK, ignoring case. All key comparisons ignore case.
      */
     static boolean isPropertyPrefetchNeeded(String prop) {
        if (prop.equalsIgnoreCase(PROP_HARDWARE) &&
                Build.VERSION.SDK_INT == 19) {
            Session session = Session.getInstance();
            String avcName = session.getAVCName();
            if (!TextUtils.isEmpty(avcName) &&
                    Constants.CODEC_RK.equalsIgnoreCase(avcName)) {
                return true;
            }
        }
        if (prop.equalsIgnoreCase(PROP_FIRMWARE_TAG) &&
                Feature.isChangHong() &&Build.VERSION.SDK_INT > 15) {
            return true;
        }
        // A single flag enables this whole group of seven keys at once, on any API level.
        if (Feature.FEATURE_SIGNAL_SOURCE_CHANGE_HISENSE && (
                prop.equalsIgnoreCase(PROP_FAKE_STANDBY_MODE) ||
                        prop.equalsIgnoreCase(PROP_TVBOX_STATE) ||
                        prop.equalsIgnoreCase(PROP_HOTEL_MENU_MODE) ||
                        prop.equalsIgnoreCase(PROP_B2B_MULTISCREEN_SWITCH) ||
                        prop.equalsIgnoreCase(PROP_B2B_PRODUCT_NAME) ||
                        prop.equalsIgnoreCase(PROP_ROTATION_SUPPORT) ||
                        prop.equalsIgnoreCase(PROP_JAMDEO_SCANNING))) {
            return true;
        }
        if (prop.equalsIgnoreCase(PROP_XGIMI_PRODUCT_NAME) &&
                Feature.isGIMI()) {
            return true;
        }
        if (prop.equalsIgnoreCase(PROP_PRODUCT_DEVICE) &&
                Build.VERSION.SDK_INT > 15) {
            Session session = Session.getInstance();
            String avcName = session.getAVCName();
            if (!TextUtils.isEmpty(avcName) && (
                    Constants.CODEC_HISI.equalsIgnoreCase(avcName) ||
                            Constants.CODEC_MTK.equalsIgnoreCase(avcName))) {
                return true;
            }
        }
        // The manufacturer is compared ignoring case, and this key is needed on any API level.
        if ("hisense".equalsIgnoreCase(Session.getInstance().getManufacturer()) && prop.equalsIgnoreCase(PROP_PRODUCT_SERIES)) {
            return true;
        }
        // Needs both a device check and the channel flag that ConfigControl fixes at class load.
        if (Feature.isHisiDongle() && ConfigControl.isLeboApk &&
                prop.equalsIgnoreCase(PROP_LEBOVER_VERSION)) {
            return true;
        }
        if ((prop.equalsIgnoreCase(PROP_PRODUCT_FIRMWARE) ||
                prop.equalsIgnoreCase(PROP_SW_VERSION)) &&
                Build.VERSION.SDK_INT > 15) {
            Session session = Session.getInstance();
            String avcName = session.getAVCName();
            if (!TextUtils.isEmpty(avcName) &&
                    Constants.CODEC_ALLWINNER.equalsIgnoreCase(avcName)) {
                return true;
            }
        }
        // Needed only for one exact model name, compared ignoring case.
        if(prop.equalsIgnoreCase(PROP_HISENSE_MODEL)){
            Session session = Session.getInstance();
            String model = session.getModel();
            if(!TextUtils.isEmpty(model) &&
                    "HZ32E35A".equalsIgnoreCase(model)){
                return true;
            }
        }

        return false;
    }



    /**
     * Returns "" only for a null key; for a key unset on the device it returns whatever
     * DeviceUtil.getProperty gives without caching it, so every such call reads the system again.
     */
    public static String getProperty(String prop) {
        if (propertyCache == null || prop == null) return "";
        String value = propertyCache.get(prop);
        if (TextUtils.isEmpty(value)) {
            value = DeviceUtil.getProperty(prop);
            if (!TextUtils.isEmpty(value)) {
                propertyCache.put(prop, value);
            }
        }
        return value;
    }

    /**
     * Never reads the system; unlike getProperty, it returns null when the key has not been
     * cached.
     */
    public static String getCachedProperty(String prop) {
        if (propertyCache == null || prop == null) return "";
        return propertyCache.get(prop);
    }

}
