package com.hpplay.sdk.sink.jsonwrapper;

/**
 * JsonWrapper under the name the 004 callers use, with the forms they call it in.
 */
public class JsonMapper extends JsonWrapper {

    /** Fills the given bean's flat fields from data. */
    public static void fromJson(String data, Object bean) {
        fillObjectFields(data, bean);
    }

    public static <T> T parseJson(String data, Class<T> type) {
        return fromJson(data, type);
    }

    public static String toJson(Object bean) {
        return toJsonObject(bean).toString();
    }
}
