/*
 * Recomputes the signature of a VIP auth response so it can be compared with the sign the server
 * sent. Every authinfo object is rebuilt with its keys in ascending order and all of its values as
 * strings, then serialized. The result is hashed with EncryptUtil.md5EncryData together with the
 * package name, stime and app secret. There are two variants: one serializes a JSONArray, the
 * other joins SortJSONObject texts by hand.
 */
package com.hpplay.sdk.sink.rights;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.jsonwrapper.SortJSONObject;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipUtils {

    private static final String TAG = "VipUtils";

    /**
     * 计算签名
     */
    public static String getVipAuthInfoSign(Context context, String stime, String result) {
        // Returns an empty string when context is null, result is empty, authinfo is missing or
        // has no entries, or the JSON can't be parsed. Otherwise it hashes the sorted array text
        // followed by the package name, stime and app secret.
        if (context == null || TextUtils.isEmpty(result)) {
            return "";
        }
        try {
            JSONArray array = new JSONObject(result).optJSONObject("data").optJSONArray("authinfo");
            if (array != null && array.length() > 0) {
                String json = getSortJsonArray(array, false).toString();
                if (!TextUtils.isEmpty(json)) {
                    String sign = json + context.getPackageName() + stime + Utils.getAppSecret();
                    return EncryptUtil.md5EncryData(sign);
                }
            }
        } catch (JSONException e) {
            SinkLog.w(TAG, "getVipAuthInfoSign " + "JSONException: " + e);
        }
        return "";
    }

    /**
     * Uses the same inputs and the same concatenation order as getVipAuthInfoSign, but builds each
     * object with getLeboSortJson and builds the array text itself; VipAuthSDK accepts a match
     * with either sign.
     */
    public static String getVipAuthInfoLeBoSign(Context context, String stime, String result) {
        if (context == null || TextUtils.isEmpty(result)) {
            return "";
        }
        try {
            JSONObject allJsonObject = new JSONObject(result);
            JSONObject data = allJsonObject.optJSONObject("data");
            data.opt("authinfo");
            JSONArray array = data.optJSONArray("authinfo");
            if (array != null && array.length() > 0) {
                JSONArray sortJsonArray = getSortJsonArray(array, true);
                int sortJsonArrayLength = sortJsonArray.length();
                StringBuilder stringBuilder = new StringBuilder();
                // Elements are joined by hand: for three elements the text is "[" plus s0, then
                // "," plus s1, then "," plus s2 plus "]".
                for (int i = 0; i < sortJsonArrayLength; i++) {
                    String s = sortJsonArray.get(i).toString();
                    if (i == 0) {
                        stringBuilder.append("[").append(s);
                    } else if (i == sortJsonArray.length() - 1) {
                        stringBuilder.append(",").append(s).append("]");
                    } else {
                        stringBuilder.append(",").append(s);
                    }
                }
                String json = stringBuilder.toString();
                if (!TextUtils.isEmpty(json)) {
                    String sign = json + context.getPackageName() + stime + Utils.getAppSecret();
                    return EncryptUtil.md5EncryData(sign);
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "getVipAuthInfoSign " + "Exception: " + e);
        }
        return "";
    }

    /**
     * A null array gives an empty array. Elements that are not JSONObjects are skipped, so
     * [{"a":"1"},"x",5] keeps only the first element. isLebo selects getLeboSortJson over
     * getSortJson.
     */
    public static JSONArray getSortJsonArray(JSONArray jsonArray, boolean isLebo) {
        JSONArray sortJsonArray = new JSONArray();
        if (jsonArray == null) {
            return sortJsonArray;
        }
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            Object obj = jsonArray.opt(i);
            if (obj instanceof JSONObject) {
                if (isLebo) {
                    sortJsonArray.put(getLeboSortJson((JSONObject) obj));
                } else {
                    sortJsonArray.put(getSortJson((JSONObject) obj));
                }
            }
        }
        return sortJsonArray;
    }

    /**
     * 换成TreeMap 自动按照字典排序
     *
     * @param data jsonObject
     * @return 排序后的 jsonobject
     */
    private static JSONObject getSortJson(JSONObject data) {
        // optString turns every value into a string, so {"b":2,"a":"x"} is rebuilt as a then b,
        // with the value "2" quoted. That changes the serialized text, and with it the sign.
        Iterator<String> keys = data.keys();
        SortedMap<String, String> mapData = new TreeMap<>();
        while (keys.hasNext()) {
            String key = keys.next();
            mapData.put(key, data.optString(key));
        }
        try {
            JSONObject sortObject = new JSONObject();
            Set<String> keySet = mapData.keySet();
            // Keys are put in the ascending order of the TreeMap.
            for (String key : keySet) {
                sortObject.put(key, mapData.get(key));
            }
            return sortObject;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return null;
        }
    }

    /**
     * Same key sorting and string conversion as getSortJson, but the result is built as a
     * SortJSONObject, whose text is the one the Lebo-style sign hashes.
     */
    private static JSONObject getLeboSortJson(JSONObject data) {
        Iterator<String> keys = data.keys();
        SortedMap<String, String> mapData = new TreeMap<>();
        while (keys.hasNext()) {
            String key = keys.next();
            mapData.put(key, data.optString(key));
        }
        try {
            SortJSONObject sortJSONObject = new SortJSONObject();
            Set<String> keySet = mapData.keySet();
            for (String key : keySet) {
                sortJSONObject.put(key, mapData.get(key));
            }
            return sortJSONObject;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return null;
        }
    }


}
