/*
 * Parses redirect JSON into an ordered list of RedirectRule. The expected shape is an object with
 * a configList array. Each entry needs a domainList and may have flagList, appFlagID, appPackage
 * and versionCode.
 */
package com.hpplay.sdk.sink.redirect;

import android.text.TextUtils;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedirectConfig {
    private static final String logTag = "RedirectConfigBean";
    /**
     * Null when configList is missing or empty, or when the JSON is invalid. matchRedirectRule
     * treats null as no rules.
     */
    public  List<RedirectRule> rules;

    /**
     * Returns null only for empty input. Otherwise it returns a config even when parsing fails
     * partway.
     */
    public static RedirectConfig parse(String value) {
        if (TextUtils.isEmpty(value)) {
            SinkLog.w(logTag, "parseJson,value is invalid 1");
            return null;
        }

        RedirectConfig config = new RedirectConfig();
        try {
            JSONObject jsonObject = new JSONObject(value);
            JSONArray jsonArray = jsonObject.optJSONArray("configList");
            if (jsonArray != null && jsonArray.length() != 0) {
                config.rules = new ArrayList<>();
                int configLen = jsonArray.length();
                for (int i = 0; i < configLen; i++) {
                    RedirectRule rule = new RedirectRule();
                    JSONObject json = jsonArray.getJSONObject(i);
                    // getJSONArray throws when domainList is missing or not an array. The catch
                    // then ends the whole loop, keeping rules already added and dropping later
                    // ones.
                    JSONArray domainJson = json.getJSONArray("domainList");
                    if (domainJson == null || domainJson.length() == 0) {
                        continue;
                    }

                    int domainLen = domainJson.length();
                    rule.domainList = new ArrayList<>();
                    for (int j = 0; j < domainLen; j++) {
                        rule.domainList.add(domainJson.optString(j));
                    }
                    // With flagList absent or empty, flagList stays null and the rule matches on
                    // domain alone.
                    JSONArray flagJson = json.optJSONArray("flagList");
                    if (flagJson != null && flagJson.length() > 0) {
                        rule.flagList = new ArrayList<>();
                        int flagLen = flagJson.length();
                        for (int j = 0; j < flagLen; j++) {
                            rule.flagList.add(flagJson.optString(j));
                        }
                    }
                    // Missing numbers default to 0, so a versionCode of 0 accepts any installed
                    // version.
                    rule.appFlagID = json.optInt("appFlagID");
                    rule.appPackage = json.optString("appPackage");
                    rule.versionCode = json.optInt("versionCode");
                    config.rules.add(rule);
                }
            } else {
                SinkLog.i(logTag, "parseJson,value is invalid 2");
            }
        } catch (Exception e) {
            SinkLog.w(logTag, e);
        }

        return config;
    }
}
