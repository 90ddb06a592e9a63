/*
 * Fills SystemPropertyCache ahead of use: it walks a fixed list of property keys, asks the cache
 * which ones this device needs, and reads each needed one from the system. SystemPropertyCache's
 * static initializer starts it, and it writes into that class's shared map. Only non-empty values
 * are stored, so an unset property is read again on a later getProperty call.
 */
package com.hpplay.sdk.sink.adapter;

import android.text.TextUtils;

import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 获取系统属性
 *
 */
final class PropertyPrefetcher implements Runnable{

    @Override
    public void run() {
        String[] allProperties = new String[]{
                SystemPropertyCache.PROP_HARDWARE,
                SystemPropertyCache.PROP_FIRMWARE_TAG,
                SystemPropertyCache.PROP_FAKE_STANDBY_MODE,
                SystemPropertyCache.PROP_HOTEL_MENU_MODE,
                SystemPropertyCache.PROP_B2B_MULTISCREEN_SWITCH,
                SystemPropertyCache.PROP_B2B_PRODUCT_NAME,
                SystemPropertyCache.PROP_XGIMI_PRODUCT_NAME,
                SystemPropertyCache.PROP_PRODUCT_DEVICE,
                SystemPropertyCache.PROP_ROTATION_SUPPORT,
                SystemPropertyCache.PROP_PRODUCT_SERIES,
                SystemPropertyCache.PROP_TVBOX_STATE,
                SystemPropertyCache.PROP_JAMDEO_SCANNING,
                SystemPropertyCache.PROP_LEBOVER_VERSION,
                SystemPropertyCache.PROP_PRODUCT_FIRMWARE,
                SystemPropertyCache.PROP_SW_VERSION,
                SystemPropertyCache.PROP_HISENSE_MODEL,
                SystemPropertyCache.PROP_BOARD_PLATFORM};

        for (String prop : allProperties) {
            boolean isNeeded = false;
            try {
                // A failing check is logged and the property is treated as not needed, so one bad
                // key does not stop the rest of the loop.
                isNeeded = SystemPropertyCache.isPropertyPrefetchNeeded(prop);
            } catch (Exception ex) {
                SinkLog.w("FeatureProperty", prop + ":" + ex);
            }
            if (isNeeded) {
                String value = DeviceUtil.getProperty(prop);
                // Empty results are not cached, which leaves getProperty to retry a direct read
                // later.
                if (SystemPropertyCache.propertyCache != null
                        && !TextUtils.isEmpty(prop) && !TextUtils.isEmpty(value)) {
                    SystemPropertyCache.propertyCache.put(prop, value);
                }
            }
        }
    }
}
