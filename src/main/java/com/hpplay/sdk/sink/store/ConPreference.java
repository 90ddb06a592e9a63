/*
 * Keeps a bounded string cache in the private "connectdevice" SharedPreferences file behind a
 * lazily created singleton. save prefixes each message with the current time in milliseconds and
 * "###", writes it, and trims when the file holds 100 or more keys; get strips that prefix again.
 * Trimming parses each prefix, sorts the keys with ConnectTimeComparator and removes the first
 * half of that order.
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
import java.util.Set;

public class ConPreference {
    private static final String TAG = "ConPreference";
    //分隔符
    private static final String SEPARATOR = "###";
    private static ConPreference sInstance;

    private SharedPreferences mPreferences;
    //缓存的总条数
    private int mMaxCount = 100;
    private StringBuffer mBuffer;

    private ConPreference(Context context) {
        mPreferences = context.getSharedPreferences("connectdevice", Context.MODE_PRIVATE);
    }

    /**
     * Builds the instance from Utils.getApplication() on the first call; being synchronized,
     * concurrent first calls share one instance.
     */
    public static synchronized ConPreference getInstance() {
        if (sInstance == null) {
            Context context = Utils.getApplication();
            sInstance = new ConPreference(context);
        }
        return sInstance;
    }

    /**
     * 当前缓存数量
     *
     * @return 当前缓存数量
     */
    public int getCount() {
        return mPreferences.getAll().size();
    }

    /**
     * 添加缓存
     *
     * @param key     参数
     * @param message 参数
     */
    public void save(String key, String message) {
        // Example: save("k", "m") at time 1000 stores "1000###m", and get("k") then returns "m".
        mBuffer = new StringBuffer();
        mBuffer.append(System.currentTimeMillis());
        mBuffer.append(SEPARATOR);
        mBuffer.append(message);
        putAndTrim(key, mBuffer.toString());
    }

    /**
     * 取出缓存
     *
     * @param key 参数
     * @return String
     */
    public String get(String key) {
        return readValue(key);
    }

    /**
     * 添加键值对，并且控制key的数量
     *
     * @param key     参数
     * @param message 参数
     */
    private void putAndTrim(String key, String message) {
        // apply() updates the in-memory map before returning, so getCount() on the next line
        // already includes the new key.
        mPreferences.edit().putString(key, message).apply();
        int currentCount = getCount();
        // Example: a write that brings the file to 100 keys triggers a trim that removes 50 of
        // them.
        if (currentCount >= mMaxCount) {
            trimOldEntries();
        }
    }

    /**
     * 剔除旧的数据
     */
    public void trimOldEntries() {
        Map<String, ?> all = mPreferences.getAll();
        int size = all.size();
        if (size <= 0) {
            return;
        }
        //按key记录写入时间
        Map<String, Long> countMap = new HashMap<>();
        Set<? extends Map.Entry<String, ?>> entries = all.entrySet();
        for (Map.Entry<String, ?> entry : entries) {
            String value = (String) entry.getValue();
            // Only values with a non-empty prefix before the separator are collected; any other
            // value is neither sorted nor removed.
            if (value.indexOf(SEPARATOR) <= 0) {
                continue;
            }
            String newPath = value.substring(0, value.indexOf(SEPARATOR));
            countMap.put(entry.getKey(), Long.valueOf(newPath));
        }
        List<Map.Entry<String, Long>> arrayList = new LinkedList<>(countMap.entrySet());
        Collections.sort(arrayList, new ConnectTimeComparator(this));
        if (arrayList.size() > 0) {
            // Removes size/2 entries, rounded down: 101 timestamped keys lose 50, and a single key
            // loses none.
            for (int i = 0; i < arrayList.size() / 2; i++) {
                String key = arrayList.get(i).getKey();
                mPreferences.edit().remove(key).apply();
            }
        }
    }

    /**
     * 取出缓存，去掉时间戳和分隔符
     */
    private String readValue(String key) {
        String value = mPreferences.getString(key, null);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String s = "";
        try {
            // 3 is the length of SEPARATOR; for "1000###m" the separator is at 4, so start is 7
            // and the result is "m".
            int start = value.indexOf(SEPARATOR) + 3;
            s = value.substring(start);
        } catch (Exception e) {
            SinkLog.e(TAG, "getFromCache:" + e);
        }
        return s;
    }
}
