/*
 * Builds the json body that lists the devices mirroring to this receiver in a conference, with
 * manifest version 1. toJson writes the header fields first, then puts each device, turned into
 * its own json object, in an array under the data key.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Devices that mirror to this receiver in a conference.
 */
public class ConferenceMultiMirrorDeviceBean extends BaseBean {
    public List<ConferenceMultiMirrorDeviceItem> data;

    public ConferenceMultiMirrorDeviceBean() {
        manifestVer = 1;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = JsonWrapper.toJsonObject(this);
        try {
            JSONArray array = new JSONArray();
            // A null list still writes data as an empty array, so the key is sent even when no
            // device mirrors.
            if (data != null) {
                for (ConferenceMultiMirrorDeviceItem item : data) {
                    array.put(JsonWrapper.toJsonObject(item));
                }
            }
            jsonObject.put("data", array);
        } catch (Exception e) {
            // the header fields are still sent
        }
        return jsonObject;
    }

    public static class ConferenceMultiMirrorDeviceItem {
        public String ip;
        public String name;
        public String pinCode;
    }
}
