/*
 * Caches system property values so repeated lookups skip DeviceUtil. The first use of the class
 * starts PropertyPrefetcher in the background, and getProperty fills in any key the prefetch has
 * not stored yet. A concurrent map is used because the prefetch thread and callers write to it at
 * the same time.
 */
package com.hpplay.sdk.sink.config;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.DeviceUtil;

import java.util.concurrent.ConcurrentHashMap;

public class SystemPropertyCache {
    static ConcurrentHashMap<String, String> cache = new ConcurrentHashMap();

    public static String getProperty(String propName) {
        String value = "";
        // ConcurrentHashMap rejects null keys, so a null name returns "" without touching the map.
        if (cache == null || propName == null) {
            return value;
        }
        value = cache.get(propName);
        if (TextUtils.isEmpty(value)) {
            value = DeviceUtil.getProperty(propName);
            if (!TextUtils.isEmpty(value)) {
                cache.put(propName, value);
            }
        }
        return value;
    }

    public static String getCachedProperty(String propName) {
        // Never reads the device, so a key that neither the prefetch nor getProperty has stored
        // comes back as null.
        return (cache == null || propName == null) ? "" : cache.get(propName);
    }

    static {
        // Runs once, when the class first loads; getProperty calls made before the prefetch
        // finishes read the device directly.
        AsyncManager.getInstance().exeRunnable("GetPro", new PropertyPrefetcher(), null);
    }
}
