/*
 * A plain holder for a key type, a key and a URL, with a toString for logging.
 */
package com.hpplay.sdk.sink.business.ads.data;

public class AdKeys {
    public int keyType;
    public int key;
    public String url;

    @Override
    public String toString() {
        return "Keys{" +
                "keyType=" + keyType +
                ", key=" + key +
                ", url='" + url + '\'' +
                '}';
    }

}
