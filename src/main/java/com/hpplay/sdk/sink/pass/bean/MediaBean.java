package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;

import org.json.JSONObject;

/**
 * Media asset of a cast: title, artist and other metadata.
 */
public class MediaBean extends BaseBean {
    public String uri;
    public String name;
    public String actor;
    public String director;
    public String albumArtURI;
    public String metaData;

    public JSONObject toJson() {
        return JsonWrapper.toJsonObject(this);
    }
}
