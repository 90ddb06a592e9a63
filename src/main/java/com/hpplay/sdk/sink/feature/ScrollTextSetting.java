/*
 * Round-trips the scrolling text settings through json, writing each of the eight fields under its
 * own name. formJson reads them with opt getters and always returns an object, so unreadable text
 * or missing keys leave zero values.
 */
package com.hpplay.sdk.sink.feature;

import org.json.JSONObject;

/**
 * A scrolling text over the player, kept as json by PreferenceStore.setScrollTextObjJson.
 */
public class ScrollTextSetting {
    public String contentText;
    public int rollingSpeed;
    /**
     * 0: hidden, 1: shown for showTime ms
     */
    public int showType;
    public long showTime;
    /**
     * 0: bottom, 1: top
     */
    public int showPosition;
    public int textSize;
    public int textColor;
    public int bgColor;

    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            // On Android, putting a null value removes the key, so a null contentText comes back
            // from formJson as an empty string.
            object.put("contentText", contentText);
            object.put("rollingSpeed", rollingSpeed);
            object.put("showType", showType);
            object.put("showTime", showTime);
            object.put("showPosition", showPosition);
            object.put("textSize", textSize);
            object.put("textColor", textColor);
            object.put("bgColor", bgColor);
            return object.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static ScrollTextSetting formJson(String json) {
        ScrollTextSetting setting = new ScrollTextSetting();
        try {
            // Only this parse can throw; when it fails, every field keeps its default.
            JSONObject object = new JSONObject(json);
            // optString returns an empty string rather than null when the key is missing.
            setting.contentText = object.optString("contentText");
            setting.rollingSpeed = object.optInt("rollingSpeed");
            setting.showType = object.optInt("showType");
            setting.showTime = object.optLong("showTime");
            setting.showPosition = object.optInt("showPosition");
            setting.textSize = object.optInt("textSize");
            setting.textColor = object.optInt("textColor");
            setting.bgColor = object.optInt("bgColor");
        } catch (Exception e) {
            // a broken json gives the defaults
        }
        return setting;
    }
}
