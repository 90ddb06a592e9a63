/*
 * Reads a fixed list of system property keys through DeviceUtil and copies each non-empty value
 * into SystemPropertyCache.cache. SystemPropertyCache starts it on a background task when that
 * class first loads. Keys whose value is empty are not stored, so a later
 * SystemPropertyCache.getProperty call reads them again.
 */
package com.hpplay.sdk.sink.config;

import android.text.TextUtils;

import com.hpplay.common.utils.DeviceUtil;

final class PropertyPrefetcher implements Runnable {
    PropertyPrefetcher() {
    }

    String[] prefetchKeys = new String[]{"ro.hardware", "ro.build.TPV.SCALER", "ro.build.TPV.OS", "ro.build.firmwaretag", "ro.factory.name", "sys.wifi.fake_standby.mode", "persist.sys.hotel_menu_mode", "persist.B2B.multiscreen.switch", "ro.B2B.product.name", "xgimi.product.name", "ro.product.device", "ro.his.rotation_support", "ro.product.series", "sys.tvbox.state", "sys.jamdeo.tv.scanning", "sys.HiJian.is_running", "ro.build.version.lebover", "ro.product.firmware", "ro.sw.version", "ro.product.hisense.model"};

    @Override
    public void run() {
        for (String key : this.prefetchKeys) {
            String value = DeviceUtil.getProperty(key);
            if (SystemPropertyCache.cache != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                SystemPropertyCache.cache.put(key, value);
            }
        }
    }
}
