/*
 * Keeps a connection record cache in the private SharedPreferences file "connectdevice", where
 * each value is stored with its write time in milliseconds and "###" in front of it. put stamps
 * the value and saves it, and saveAndTrim then calls trimOldest once the entry count reaches
 * maxCount. get and readValue strip the stamp off again. getInstance lazily builds one shared
 * instance from the application context.
 */
package com.hpplay.sdk.sink.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 连接记录缓存
 */
public class ConPreference {
    private static final String TAG = "ConPreference";
    private SharedPreferences preferences;
    /**
     * Entry count at or above which a save triggers trimming.
     */
    private int maxCount = 100;

    private static ConPreference instance;
    private StringBuffer buffer;
    private static final String SEPARATOR = "###";

    private ConPreference(Context context) {
        preferences = context.getSharedPreferences("connectdevice", Context.MODE_PRIVATE);
    }

    public static synchronized ConPreference getInstance() {
        if (instance == null) {
            Context context = Utils.getApplication();
            instance = new ConPreference(context);
        }
        return instance;
    }

    public int getCount() {
        return preferences.getAll().size();
    }


    public void put(String key, String value) {
        // For example, put("a", "x") at time 5000 stores "5000###x" under key "a".
        buffer = new StringBuffer();
        buffer.append(System.currentTimeMillis());
        buffer.append(SEPARATOR);
        buffer.append(value);
        saveAndTrim(key, buffer.toString());
    }

    public String get(String key) {
        return readValue(key);
    }

    private void saveAndTrim(String key, String value) {
        preferences.edit().putString(key, value).apply();
        // apply() updates the in-memory map at once, so this count already includes the key just
        // written.
        int cahceSize = getCount();
        if (cahceSize >= maxCount) {
            trimOldest();
        }
    }

    public void trimOldest() {
        Map<String, ?> result = preferences.getAll();
        if (result.size() > 0) {
            Map<String, Long> map = new HashMap<String, Long>();
            for (Map.Entry<String, ?> entry : result.entrySet()) {
                String value = (String) entry.getValue();
                // Only values with text before the separator are ranked, so other entries are
                // never removed here.
                if (value.indexOf(SEPARATOR) > 0) {
                    String keyStr = value.substring(0, value.indexOf(SEPARATOR));
                    Long longKey = Long.valueOf(keyStr);
                    map.put(entry.getKey(), longKey);
                }
            }
            List<Map.Entry<String, Long>> list = new LinkedList<Map.Entry<String, Long>>(map.entrySet());
            // EntryValueComparator decides the order, and the first half of the sorted list is
            // what gets deleted.
            Collections.sort(list, new EntryValueComparator(this));
            if (list.size() > 0) {
                // For 100 ranked entries, i runs from 0 to 49 and removes 50 keys; for a single
                // entry, 1/2 is 0, so nothing is removed.
                for (int i = 0; i < list.size() / 2; i++) {
                    String delKey = list.get(i).getKey();
                    preferences.edit().remove(delKey).apply();
                }
            }
        }
    }

    private String readValue(String key) {
        String value = "";
        String temp = preferences.getString(key, null);
        // A missing or empty stored value makes get return null.
        if (TextUtils.isEmpty(temp)) {
            value = null;
        } else {

            try {
                int index = temp.indexOf(SEPARATOR);
                // Adding 3 skips the three-character separator, so "5000###x" gives "x".
                value = temp.substring(index + 3);
            } catch (Exception e) {
                SinkLog.e(TAG, "getFromCache:" + e);
            }
        }
        return value;
    }

}
