package com.hpplay.sdk.sink.jsonwrapper;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * A JSONObject that is written out with its keys in sorted order, so that the text of the same
 * content is always the same (as needed for signing it).
 */
public class SortJSONObject extends JSONObject {

    @Override
    public String toString() {
        try {
            TreeSet<String> sorted = new TreeSet<>();
            Iterator<String> keys = keys();
            while (keys.hasNext()) {
                sorted.add(keys.next());
            }
            JSONStringer stringer = new JSONStringer().object();
            for (String key : sorted) {
                stringer.key(key).value(opt(key));
            }
            return stringer.endObject().toString();
        } catch (JSONException e) {
            return super.toString();
        }
    }
}
