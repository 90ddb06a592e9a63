/*
 * Rebuilds the signature a server puts on a rights response so the listeners can check it. Both
 * sign methods parse the response and take the data.authinfo array. They rewrite each entry with
 * its keys in ascending order through sortAuthInfo and turn the result into text. They then append
 * the app package name, the stime value and SinkUtils.getSdkSecret(), and return the MD5 of that
 * text. The two differ only in how the sorted entries become text, and callers accept a match with
 * either; empty input yields an empty string, which callers treat as a failed check.
 */
package com.hpplay.sdk.sink.auth;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.jsonwrapper.SortJSONObject;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipSignUtils {
    private final static String TAG = "VipUtils";

    /**
     * 获取签名信息
     * <p>
     * txt: 验证原文 + packageName(AndroidMenifest中的APP包名) + stime + sdkSecret
     *
     * @param stime 时间戳
     * @return 为空时验证无法通过
     */
    public static String getAuthInfoSign(Context context, String stime, String authResult) {
        if (context == null || TextUtils.isEmpty(authResult))
            return "";
        String txt = "";

        try {

            JSONObject jsonObject = new JSONObject(authResult);
            JSONObject dataObject = jsonObject.optJSONObject("data");
            JSONArray authInfosArray = dataObject.optJSONArray("authinfo");
            // Entries are rebuilt with sorted keys and serialized by JSONArray.toString(); a
            // missing or empty array leaves txt empty, which returns "" below.
            if (authInfosArray != null
                    && authInfosArray.length() > 0) {
                JSONArray authInfos = sortAuthInfo(authInfosArray, false);
                //验证原文
                txt += authInfos.toString();
            }

            if (TextUtils.isEmpty(txt))
                return "";
            //package_name + stime
            txt += context.getPackageName() + stime;
            //sdkSecret
            txt += SinkUtils.getSdkSecret();
            // The hashed text is sorted entries, then package name, then stime, then SDK secret;
            // any change to this order changes every signature produced.
            return EncryptUtil.md5EncryData(txt);
        } catch (JSONException e) {
            SinkLog.w(TAG, "getVipAuthInfoSign JSONException: " + e);
        }
        return "";
    }

    /**
     * 获取签名信息，权益条目以排序后的包装对象逐个拼接
     * <p>
     * txt: 验证原文 + packageName(AndroidMenifest中的APP包名) + stime + sdkSecret
     *
     * @return 为空时验证无法通过
     */
    public static String getAuthInfoSignSorted(Context context, String stime, String authResult) {
        if (context == null || TextUtils.isEmpty(authResult))
            return "";
        String txt = "";

        try {
            JSONObject jsonObject = new JSONObject(authResult);
            JSONObject dataObject = jsonObject.optJSONObject("data");
            dataObject.opt("authinfo");
            JSONArray authInfosArray = dataObject.optJSONArray("authinfo");
            if (authInfosArray == null || authInfosArray.length() <= 0) {
                return "";
            }
            // Here each entry is a SortJSONObject, and the array text is assembled by hand from
            // each entry's own toString(), e.g. three entries A, B, C give "[A,B,C]".
            authInfosArray = sortAuthInfo(authInfosArray, true);
            int len = authInfosArray.length();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < len; i++) {
                String param = authInfosArray.get(i).toString();
                if (i == 0) {
                    builder.append("[").append(param);
                } else if (i == authInfosArray.length() - 1) {
                    builder.append(",").append(param).append("]");
                } else {
                    builder.append(",").append(param);
                }
            }
            txt = builder.toString();

            if (TextUtils.isEmpty(txt))
                return "";
            //package_name + stime
            txt += context.getPackageName() + stime;
            //sdkSecret
            txt += SinkUtils.getSdkSecret();
            return EncryptUtil.md5EncryData(txt);
        } catch (Exception e) {
            // Any exception here, such as a missing data object, is logged and ends as an empty
            // string.
            SinkLog.w(TAG, "getVipAuthInfoSign Exception: " + e);
        }
        return "";
    }

    /**
     * 将包含权益数据的json串按字段排序
     */
    public static JSONArray sortAuthInfo(JSONArray authInfosArray, boolean toWrapper) {
        // Returns a new array holding a key-sorted copy of each JSONObject entry, using
        // SortJSONObject copies when toWrapper is true. Entries that are not JSONObjects are
        // skipped, and a null input gives an empty array.
        JSONArray sortedArray = new JSONArray();
        if (authInfosArray == null)
            return sortedArray;
        int len = authInfosArray.length();
        Object object = null;
        for (int index = 0; index < len; ++index) {
            object = authInfosArray.opt(index);
            if (object instanceof JSONObject) {
                JSONObject order = toWrapper ? sortJsonKeysToWrapper((JSONObject) object) :
                        sortJsonKeys((JSONObject) object);
                sortedArray.put(order);
            }
        }
        return sortedArray;
    }


    /**
     * Copies every value through optString into a TreeMap, so the copy holds string values
     * inserted in ascending key order; e.g. {"b":1,"a":"x"} becomes an object filled with a="x"
     * then b="1". On failure it returns null.
     */
    private static JSONObject sortJsonKeys(final JSONObject json) {
        Iterator<String> keys = (Iterator<String>) json.keys();
        SortedMap<String, Object> sortMap = new TreeMap<>();

        while (keys.hasNext()) {
            String key = keys.next();
            sortMap.put(key, json.optString(key));
        }

        JSONObject sortedJson = null;
        try {
            sortedJson = new JSONObject();
            for (String key : sortMap.keySet()) {
                sortedJson.put(key, sortMap.get(key));
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            sortedJson = null;
        }
        return sortedJson;
    }

    /**
     * Same key sorting and string conversion as sortJsonKeys, but fills a SortJSONObject, whose
     * rendering decides the text signed by getAuthInfoSignSorted.
     */
    private static JSONObject sortJsonKeysToWrapper(final JSONObject json) {
        Iterator<String> keys = (Iterator<String>) json.keys();
        SortedMap<String, Object> sortMap = new TreeMap<>();

        while (keys.hasNext()) {
            String key = keys.next();
            sortMap.put(key, json.optString(key));
        }

        SortJSONObject sortedJson = null;
        try {
            sortedJson = new SortJSONObject();
            for (String key : sortMap.keySet()) {
                sortedJson.put(key, sortMap.get(key));
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            sortedJson = null;
        }
        return sortedJson;
    }
}
