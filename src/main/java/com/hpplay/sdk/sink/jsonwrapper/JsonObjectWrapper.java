package com.hpplay.sdk.sink.jsonwrapper;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSONObject whose puts don't throw (a rejected value is logged and left out) and whose nested
 * getters hand back wrappers, null when the key holds no object or array.
 */
public class JsonObjectWrapper extends JSONObject {
    private static final String TAG = "JsonObjectWrapper";

    public JsonObjectWrapper() {
        super();
    }

    public JsonObjectWrapper(String json) throws JSONException {
        super(json);
    }

    @Override
    public JSONObject put(String name, Object value) {
        try {
            return super.put(name, value);
        } catch (JSONException e) {
            SinkLog.w(TAG, e);
            return this;
        }
    }

    @Override
    public JSONObject put(String name, int value) {
        return put(name, (Object) value);
    }

    @Override
    public JSONObject put(String name, long value) {
        return put(name, (Object) value);
    }

    @Override
    public JSONObject put(String name, double value) {
        return put(name, (Object) value);
    }

    @Override
    public JSONObject put(String name, boolean value) {
        return put(name, (Object) value);
    }

    public JsonObjectWrapper set(String name, Object value) {
        put(name, value);
        return this;
    }

    public JsonObjectWrapper putInt(String name, int value) {
        put(name, (Object) value);
        return this;
    }

    public JsonObjectWrapper putArray(String name, JSONArray array) {
        put(name, (Object) array);
        return this;
    }

    /** The object under name as a wrapper (a copy), null when there is none. */
    @Override
    public JsonObjectWrapper optJSONObject(String name) {
        return wrap(super.optJSONObject(name));
    }

    /** The object as a wrapper: itself when it is one, else a copy; null for null or a bad copy. */
    static JsonObjectWrapper wrap(JSONObject object) {
        if (object == null || object instanceof JsonObjectWrapper) {
            return (JsonObjectWrapper) object;
        }
        try {
            return new JsonObjectWrapper(object.toString());
        } catch (JSONException e) {
            SinkLog.w(TAG, e);
            return null;
        }
    }

    /** The array under name as a wrapper (a copy), null when there is none. */
    @Override
    public JsonArrayWrapper optJSONArray(String name) {
        JSONArray array = super.optJSONArray(name);
        if (array == null || array instanceof JsonArrayWrapper) {
            return (JsonArrayWrapper) array;
        }
        try {
            return new JsonArrayWrapper(array.toString());
        } catch (JSONException e) {
            SinkLog.w(TAG, e);
            return null;
        }
    }

    public JsonObjectWrapper getJsonObject(String name) {
        return optJSONObject(name);
    }

    public JsonArrayWrapper getJsonArray(String name) {
        return optJSONArray(name);
    }
}
