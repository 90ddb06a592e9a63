/*
 * Round-trips the pairing code display settings through json: toJson writes each field under its
 * own name, and formJson reads them back with opt getters, so a missing key gives 0 or false. The
 * point array is written only when set and rebuilt only when present, so a null point stays null
 * across a round trip. toJson returns null on a json error, while formJson always returns an
 * object.
 */
package com.hpplay.sdk.sink.feature;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * How the pairing code is shown, kept as json by PreferenceStore.setPinShowObjJson.
 */
public class PinCodeSetting {
    /**
     * 0: hidden, 1: shown for pinCodeShowTime ms, 2: always shown
     */
    public int showType;
    public boolean isShow;
    /**
     * 1 left top, 2 middle top, 3 right top ...
     */
    public int pinCodePosition;
    public long pinCodeShowTime;
    public int leftMargin;
    public int rightMargin;
    public int[] point;
    public int contentTextSize;
    public int contentTextColor;
    public int titleTextSize;
    public int titleTextColor;
    public int bgColor;

    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("showType", showType);
            object.put("isShow", isShow);
            object.put("pinCodePosition", pinCodePosition);
            object.put("pinCodeShowTime", pinCodeShowTime);
            object.put("leftMargin", leftMargin);
            object.put("rightMargin", rightMargin);
            // A null point adds no key, so formJson finds no array and leaves point null.
            if (point != null) {
                JSONArray array = new JSONArray();
                for (int p : point) {
                    array.put(p);
                }
                object.put("point", array);
            }
            object.put("contentTextSize", contentTextSize);
            object.put("contentTextColor", contentTextColor);
            object.put("titleTextSize", titleTextSize);
            object.put("titleTextColor", titleTextColor);
            object.put("bgColor", bgColor);
            return object.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static PinCodeSetting formJson(String json) {
        PinCodeSetting setting = new PinCodeSetting();
        try {
            // Only this parse can throw, because the opt reads below never do; a bad or null text
            // leaves every field at its default.
            JSONObject object = new JSONObject(json);
            setting.showType = object.optInt("showType");
            setting.isShow = object.optBoolean("isShow");
            setting.pinCodePosition = object.optInt("pinCodePosition");
            setting.pinCodeShowTime = object.optLong("pinCodeShowTime");
            setting.leftMargin = object.optInt("leftMargin");
            setting.rightMargin = object.optInt("rightMargin");
            JSONArray array = object.optJSONArray("point");
            if (array != null) {
                setting.point = new int[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    // A non-numeric element reads as 0, so [5, "x"] comes back as {5, 0}.
                    setting.point[i] = array.optInt(i);
                }
            }
            setting.contentTextSize = object.optInt("contentTextSize");
            setting.contentTextColor = object.optInt("contentTextColor");
            setting.titleTextSize = object.optInt("titleTextSize");
            setting.titleTextColor = object.optInt("titleTextColor");
            setting.bgColor = object.optInt("bgColor");
        } catch (Exception e) {
            // a broken json gives the defaults
        }
        return setting;
    }
}
