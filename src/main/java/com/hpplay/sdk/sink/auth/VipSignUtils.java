/*
 * Recomputes the MD5 signature of a rights reply so callers can compare it with the reply's sign
 * field. Both public digests parse the raw reply, take data.authinfo, and rebuild each entry with
 * its keys in alphabetical order and its values as strings. They then hash that text followed by
 * the package name, stime and the app secret. They differ only in how the array becomes text:
 * org.json's form versus SortJSONObject entries joined by hand.
 */
package com.hpplay.sdk.sink.auth;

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

public class VipSignUtils {

    private static final String tag = "VipUtils";

    /**
     * Returns "" for a null context, an empty reply, a missing or empty authinfo, or bad JSON.
     * Otherwise it returns the MD5 of the sorted array's toString plus the package name, stime and
     * secret.
     */
    public static String getAuthInfoSign(Context context, String stime, String vipResponse) {
        if (context == null || TextUtils.isEmpty(vipResponse)) {
            return "";
        }
        try {
            JSONObject jsonResponse = new JSONObject(vipResponse);
            JSONObject jsonData = jsonResponse.optJSONObject("data");
            Object authinfo = jsonData.optJSONArray("authinfo");
            // sortAuthInfo drops entries that are not objects, so they take no part in the digest.
            if (authinfo != null && authinfo instanceof JSONArray && ((JSONArray) authinfo).length() > 0) {
                JSONArray newArray = sortAuthInfo((JSONArray) authinfo, false);
                String authinfoContent = newArray.toString();
                StringBuilder strBuild = new StringBuilder();
                strBuild.append(authinfoContent);
                strBuild.append(context.getPackageName());
                // stime is appended as given; a null stime becomes the text null through
                // StringBuilder.
                strBuild.append(stime);
                strBuild.append(Utils.getAppSecret());
                if (!TextUtils.isEmpty(authinfoContent)) {
                    return EncryptUtil.md5EncryData(strBuild.toString());
                }
            }
        } catch (JSONException e) {
            SinkLog.w(tag, "getVipAuthInfoSign JSONException: " + e);
        }
        return "";
    }

    public static String getSortedAuthInfoSign(Context context, String stime, String vipResponse) {
        if (context == null || TextUtils.isEmpty(vipResponse)) {
            return "";
        }
        try {
            JSONObject jsonResponse = new JSONObject(vipResponse);
            JSONObject jsonData = jsonResponse.optJSONObject("data");
            jsonData.opt("authinfo");
            JSONArray jArray = jsonData.optJSONArray("authinfo");
            if (jArray != null && jArray.length() > 0) {
                JSONArray newArray = sortAuthInfo(jArray, true);
                int authCount = newArray.length();
                StringBuilder authinfoContent = new StringBuilder();
                // Builds the array text by hand from each entry's own toString. The first entry
                // opens the bracket and the last closes it, so three entries give [e0,e1,e2].
                for (int i = 0; i < authCount; i++) {
                    String obj = newArray.get(i).toString();
                    if (i == 0) {
                        authinfoContent.append("[").append(obj);
                    } else if (i == authCount - 1) {
                        authinfoContent.append(",").append(obj).append("]");
                    } else {
                        authinfoContent.append(",").append(obj);
                    }
                }
                StringBuilder strBuild = new StringBuilder();
                strBuild.append(authinfoContent.toString());
                strBuild.append(context.getPackageName());
                strBuild.append(stime);
                strBuild.append(Utils.getAppSecret());
                if (!TextUtils.isEmpty(authinfoContent.toString())) {
                    return EncryptUtil.md5EncryData(strBuild.toString());
                }
            }
        } catch (Exception e) {
            // This catches every Exception, not just JSONException, so any failure while building
            // the text yields "".
            SinkLog.w(tag, "getVipAuthInfoSign Exception: " + e);
        }
        return "";
    }

    /**
     * Keeps the array order but rebuilds each object entry with sorted keys; is53 chooses
     * SortJSONObject entries over plain JSONObject ones. A null input gives an empty array.
     */
    public static JSONArray sortAuthInfo(JSONArray authInfoArray, boolean is53) {
        JSONArray newArray = new JSONArray();
        if (authInfoArray != null) {
            int len = authInfoArray.length();
            for (int i = 0; i < len; i++) {
                Object item = authInfoArray.opt(i);
                if (item instanceof JSONObject) {
                    newArray.put(is53 ? sortKeysToSortJson((JSONObject) item) : sortKeys((JSONObject) item));
                }
            }
        }
        return newArray;
    }

    /**
     * Values are read with optString, so numbers and booleans become strings: {"b":1,"a":true}
     * becomes {"a":"true","b":"1"}, with keys put in TreeMap order.
     */
    private static JSONObject sortKeys(JSONObject jsonObject) {
        Iterator<String> keys = jsonObject.keys();
        SortedMap<String, String> sortedMap = new TreeMap<String, String>();
        while (keys.hasNext()) {
            String key = keys.next();
            sortedMap.put(key, jsonObject.optString(key));
        }
        JSONObject newObject = null;
        try {
            newObject = new JSONObject();
            Set<String> keySet = sortedMap.keySet();
            for (String key : keySet) {
                newObject.put(key, sortedMap.get(key));
            }
        } catch (Exception e) {
            SinkLog.w(tag, e);
            newObject = null;
        }
        return newObject;
    }

    /**
     * Applies the same string flattening as sortKeys but builds a SortJSONObject; its text form is
     * what getSortedAuthInfoSign hashes.
     */
    private static JSONObject sortKeysToSortJson(JSONObject jsonObject) {
        Iterator<String> keys = jsonObject.keys();
        SortedMap<String, String> sortedMap = new TreeMap<String, String>();
        while (keys.hasNext()) {
            String key = keys.next();
            sortedMap.put(key, jsonObject.optString(key));
        }
        SortJSONObject newObject = null;
        try {
            newObject = new SortJSONObject();
            Set<String> keySet = sortedMap.keySet();
            for (String key : keySet) {
                newObject.put(key, sortedMap.get(key));
            }
        } catch (Exception e) {
            SinkLog.w(tag, e);
            newObject = null;
        }
        return newObject;
    }
}
