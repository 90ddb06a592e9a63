/*
 * Data holder for one resource position entry; ResPositionManager stores these by sourceId.
 */
package com.hpplay.sdk.sink.resource;

public class ResPositionInfo {
    public String sourceId;
    public String sourceName;
    public String url;
    public int noadTime;
    public int id;

    public String imageUrl;
    public String context;
    public String button;

    public int adStasecond;
    public int adEndsecond;

}
