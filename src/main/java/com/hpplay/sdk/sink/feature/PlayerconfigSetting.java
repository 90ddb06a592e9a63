/*
 * Round-trips the frame insertion choice through a one-key json object. Unlike PinCodeSetting and
 * ScrollTextSetting, formJson returns null for unreadable text instead of a default object.
 */
package com.hpplay.sdk.sink.feature;

import org.json.JSONObject;

/**
 * Player settings from the app, kept as json under player_config_obj_json_str.
 */
public class PlayerconfigSetting {
    public static final int FRAME_INSERT_DEFAULT = 0;
    public static final int FRAME_INSERT_OPEN = 1;
    public static final int FRAME_INSERT_CLOSE = 2;

    /**
     * Frame insertion (MEMC); FRAME_INSERT_DEFAULT leaves it to the cloud config
     */
    public int frameInsertType = FRAME_INSERT_DEFAULT;

    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("frameInsertType", frameInsertType);
            return object.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static PlayerconfigSetting formJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            PlayerconfigSetting setting = new PlayerconfigSetting();
            // The explicit fallback makes a missing key read as FRAME_INSERT_DEFAULT, so "{}"
            // gives 0.
            setting.frameInsertType = object.optInt("frameInsertType", FRAME_INSERT_DEFAULT);
            return setting;
        } catch (Exception e) {
            // Null or non-json input lands here, so callers must check for null.
            return null;
        }
    }
}
