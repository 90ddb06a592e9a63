package com.hpplay.sdk.sink.jsonwrapper;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSONArray whose indexed puts don't throw (a rejected value is logged and left out) and whose
 * object getter hands back a wrapper, null when the element is no object.
 */
public class JsonArrayWrapper extends JSONArray {
    private static final String TAG = "JsonArrayWrapper";

    public JsonArrayWrapper() {
        super();
    }

    public JsonArrayWrapper(String json) throws JSONException {
        super(json);
    }

    @Override
    public JSONArray put(int index, Object value) {
        try {
            return super.put(index, value);
        } catch (JSONException e) {
            SinkLog.w(TAG, e);
            return this;
        }
    }

    public JsonArrayWrapper putObject(int index, JSONObject object) {
        put(index, (Object) object);
        return this;
    }

    /** The object at index as a wrapper (a copy), null when it is no object. */
    @Override
    public JsonObjectWrapper optJSONObject(int index) {
        return JsonObjectWrapper.wrap(super.optJSONObject(index));
    }

    public JsonObjectWrapper getJsonObject(int index) {
        return optJSONObject(index);
    }
}
